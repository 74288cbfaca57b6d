/*
 * Reads byte ranges from files in the app's assets and keeps one open stream in a singleton, so
 * repeated reads of the same asset avoid reopening it. checkStream reopens only when the requested
 * name differs from curFile. release closes the stream and clears the name, and destroy also drops
 * the singleton so the next getInstance starts fresh. checkFileExists is separate and opens and
 * closes its own stream.
 */
package com.engine.openglesengine.tool;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.engine.openglesengine.base.GlobalData;

import java.io.IOException;
import java.io.InputStream;

/**
 * assets文件操作 处理获取实际assets下byte信息相关
 */
public class AssetsUtils {
    private final String TAG = "FileUtil";
    private static AssetsUtils instance;
    private InputStream fis;
    private String curFile;

    private AssetsUtils() {
        fis = null;
        curFile = "";
    }

    /**
     * 检查流信息, 如果改变了正在使用的文件, 则关闭原流, 并重置流信息
     *
     */
    private void checkStream(Context context, String f) {
        // When the name is the same, the cached stream is reused; each read rewinds it itself.
        if(curFile.equals(f)) {
            return;
        }
        release();
        AssetManager am = context.getAssets();
        try {
            fis = am.open(f);
            // curFile is set only after open succeeds. A failed open leaves fis null and the name
            // empty, so the next call tries again.
            curFile = f;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取单例对象
     *
     */
    public static AssetsUtils getInstance() {
        if(instance == null ) {
            instance = new AssetsUtils();
        }
        return instance;
    }

    /**
     * 关闭原流信息
     *
     */
    private void release() {
        // Clearing the name forces the next checkStream to reopen the file.
        curFile = "";
        if (fis != null) {
            try {
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            fis = null;
        }
    }

    public boolean checkFileExists(Context context, String path) {
        InputStream is = null;
        boolean result = false;
        try {
            AssetManager am = context.getAssets();
            is = am.open(path);
            result = true;
        } catch (Exception e) {
            System.out.println("asset file not exist: " + path);
        } finally {
            if(is != null) {
                try {
                    is.close();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 销毁
     *
     */
    public void destroy() {
        release();
        instance = null;
    }

    /**
     * 获取byte
     *
     * @param path 路径
     * @param pos 读取流起始位置
     * @param len 读取长度
     *
     */
    public byte[] getByteFromAssets(Context context, String path, int pos, int len) {
        long a = System.currentTimeMillis();

        // The ".png" suffix is added here, so callers pass the asset name without it.
        checkStream(context, path + ".png");
        if(fis == null) {
            return null;
        }
        try {
            // The read relies on reset returning the cached stream to its start, so pos always
            // counts from the beginning of the asset and not from the previous read.
            fis.reset();
            long skipped = 0;
            // skip may move fewer bytes than asked, so it loops. A zero or negative result means
            // the asset is shorter than pos, and null is returned.
            while (skipped < pos) {
                long n = fis.skip(pos - skipped);
                if (n <= 0) {
                    throw new IOException("unexpected end of asset stream: " + path);
                }
                skipped += n;
            }
            // A len of -1 reads whatever available reports from pos onward.
            byte[] data = GlobalData.createByteArray(len == -1 ? fis.available() : len);
            int off = 0;
            // Reading continues until the buffer is full. An early end of stream is printed and
            // null is returned.
            while (off < data.length) {
                int n = fis.read(data, off, data.length - off);
                if (n < 0) {
                    throw new IOException("unexpected end of asset stream: " + path);
                }
                off += n;
            }
            Log.d(TAG, "getByteFromAssets: " + (System.currentTimeMillis() - a) + "");
            return data;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
