/*
 * Manages the engine's resource storage. Two pack pairs hold the data: an index file of
 * length-prefixed, encoded records, and a data file of concatenated byte slices. They are parsed
 * into name-keyed maps, one for common resources under commonResPath and one for level resources
 * under resPath. getData turns a URL into a save name and tries the common map, then the level
 * map, then a loose file; the bitmap, font, media and Spine helpers build on it. Writes go through
 * saveDataAndMap, which appends or patches both the slice and its index record and keeps the
 * in-memory FileData in step. The maps start empty, so initMap, or initPrimMap after setPrimData,
 * must run before lookups.
 */
package com.engine.openglesengine.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.Base64;

import com.engine.openglesengine.base.FileData;
import com.engine.openglesengine.base.GlobalData;
import com.engine.openglesengine.data.SpineConfig;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileUtil {
    /**
     * Lazily created by getInstance and dropped by release, so the first getInstance after release
     * builds a new object with empty maps and a freshly computed savePath.
     */
    private static FileUtil instance;
    /**
     * Directory for save files, to which getFilePath joins names with "/". It defaults to resPath
     * + "save" and is replaced by GlobalData.savePath when that is non-empty.
     */
    private String savePath;
    // 加密存储扩展名
    private final String ENCRYPTION_EXT = "_en";

    //公共资源数据，根据文件名索引
    private HashMap<String, FileData> commonResMap = new HashMap<>();
    //关卡自有资源数据，根据文件名索引
    private HashMap<String, FileData> primResMap = new HashMap<>();
    /**
     * Name of the level data file under resPath. setPrimData replaces it, which changes where
     * getPrimData reads and which file initPrimMap deletes when the index is bad.
     */
    private String primResFileName = "resource.dat";

    public static FileUtil getInstance() {
        if (instance == null) {
            instance = new FileUtil();
        }
        return instance;
    }

    private FileUtil() {
        savePath = GlobalData.resPath + "save";
        if (GlobalData.savePath != null && GlobalData.savePath.length() > 0)
            savePath = GlobalData.savePath;
    }

    /**
     * 初始化资源索引
     */
    public void initMap() {
        File touch_log = new File(GlobalData.commonResPath + "touch_log.txt");
        if (touch_log.exists()) touch_log.delete();
        // The common index is built first, then the level index. Each clears its map before
        // parsing, so calling initMap again rebuilds from the files rather than merging.
        initCommon(null);
        initPrimMap();
        System.gc();
    }

    /**
     * 初始化资源索引，并校验指定的公共资源图片是否可读
     */
    public void initMap(final String[] keys) {
        File touch_log = new File(GlobalData.commonResPath + "touch_log.txt");
        if (touch_log.exists()) touch_log.delete();
        // keys are save names of common images. In disk mode initCommon test-decodes each one that
        // is present in the index, and a single failure discards the whole common pack.
        initCommon(keys);
        initPrimMap();
        System.gc();
    }

    /**
     * 生成文件,</br>
     * 此函数不会覆盖已存在的数据文件。
     *
     * @param filepath 文件路径
     * @return 是否成功
     */
    public boolean createFile(String filepath) {
        File f = new File(filepath);
        try {
            // A path with no parent directory makes getParentFile return null, which ends in the
            // catch and returns false.
            if (!f.getParentFile().exists()) {
                f.getParentFile().mkdirs();
            }
            // createNewFile returns false when the file already exists, so an existing file is
            // left untouched and reported as not created.
            return f.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sal create file fail, path: " + filepath);
            return false;
        }
    }

    /**
     * 保存字节数组数据到文件 </br>
     * 如果文件夹不存在，并且保存文件，则会创建文件夹
     */
    public void saveFile(String path, byte[] data, boolean field,
                         boolean needEncrypt) {
        // The encoded variant is stored under the same name plus "_en", the name that loadFile and
        // getAllFile look for.
        if (needEncrypt) path += ENCRYPTION_EXT;
        File f = new File(path);
        File parent = f.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // field is the append flag. When it is set, an existing file is kept and data goes on its
        // end; when it is clear, the old file is deleted so the write starts from an empty file.
        boolean newFile = !f.exists();
        if (!newFile) {
            if (!field) {
                f.delete();
                newFile = true;
            }
        }
        if (newFile) {
            createFile(path);
        }
        try {
            if (needEncrypt) {
                EngineEncryption.getInstance().encodeData(data);
            }
            // The FileOutputStream append mode follows field, so a kept file is extended rather
            // than truncated.
            try (OutputStream os = new DataOutputStream(new FileOutputStream(f, field))) {
                os.write(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存字符串数据到文件 </br>
     * 如果文件夹不存在，并且保存文件，则会创建文件夹
     */
    public void saveFile(String path, String data, boolean field,
                         boolean needEncrypt) {
        // getBytes() uses the platform default charset, the same one parseFileData uses to turn
        // names back into strings.
        saveFile(path, data.getBytes(), field, needEncrypt);
    }

    /**
     * 根据图片保存路径或网络链接，保存图片
     */
    public void saveBitmap(String path, Bitmap bitmap, Bitmap.CompressFormat format) {
        // The path is mapped through getSavePath first, so a URL is saved at the same location
        // that getData and getBitmapSize later read as a loose file.
        path = getSavePath(path);
        try {
            File f = new File(path);
            if (!f.exists()) {
                createFile(path);
            }
            try (FileOutputStream out = new FileOutputStream(f)) {
                bitmap.compress(format, 100, out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将图片按最大边长等比缩放后，转为PNG格式的Base64字符串（会回收传入的图片）
     */
    public String convertBitmapToBase64(Bitmap bitmap, int maxSize) {
        if (bitmap == null) return "";
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The scale is the smaller of the two ratios, so both sides fit within maxSize and the
        // aspect ratio is kept. For example, 400x200 with maxSize 100 gives ratios 0.25 and 0.5,
        // so 0.25 is used and the result is 100x50.
        if (width > maxSize || height > maxSize) {
            float scale = maxSize * 1.0f / width;
            float scaleY = maxSize * 1.0f / height;
            if (scale > scaleY)
                scale = scaleY;
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            // The passed bitmap is recycled here when scaled, or at the end otherwise, so the
            // caller must not use it after this call.
            bitmap.recycle();
            bitmap = scaled;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] bytes = baos.toByteArray();
        // The result is a PNG data URI. Base64.DEFAULT inserts line breaks, which are stripped so
        // the string stays on one line.
        String result = bytes != null
                ? "data:image/png;base64," + Base64.encodeToString(bytes, Base64.DEFAULT).replaceAll("\n", "")
                : "";
        bitmap.recycle();
        return result;
    }


    /**
     * 读取字节数组数据
     */
    public byte[] getFileData(String path, int start, int len) {
        // Returns null when the file does not exist or when an exception occurs before the buffer
        // is allocated.
        byte[] buffer = null;
        try {
            File file = new File(path);
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(path);
                // len -1 asks for the whole file, sized by available() on the freshly opened
                // stream.
                if (len == -1) {
                    len = fis.available();
                }
                buffer = GlobalData.createByteArray(len);
                // start is a byte offset into the file, used by pack reads to reach a slice inside
                // resource.data or the level data file.
                if (start > 0) {
                    fis.skip(start);
                }
                // A single read call fills the buffer, which has the length taken from the index
                // entry or from available().
                fis.read(buffer);
                fis.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * 获取资源路径
     */
    public String getFilePath(String name) {
        return savePath + "/" + name;
    }

    /**
     * 释放资源
     */
    public void release() {
        if (commonResMap == null || primResMap == null) return;
        // Afterwards lookups through this object find no pack entries, so getData falls through to
        // loose files until the maps are rebuilt.
        if (commonResMap.size() > 0) commonResMap.clear();
        if (primResMap.size() > 0) primResMap.clear();
        instance = null;
    }

    /**
     * 读取文件内容，返回字符串
     */
    public String loadFile(String path) {
        // Reads only the encoded variant: the name is resolved under savePath, "_en" is appended,
        // and the whole file is decoded into a string.
        path = getFilePath(path) + ENCRYPTION_EXT;
        byte[] bfs = getFileData(path, -1, -1);
        return EngineEncryption.getInstance().decodeString(bfs);
    }

    /**
     * 根据文件名，删除存储的数据文件
     */
    public void deleteFile(String path, boolean needEncrypt) {
        // Unlike saveFile, the name is resolved under savePath here, and "_en" is added only when
        // needEncrypt is set.
        path = getFilePath(path);
        if (needEncrypt) path += ENCRYPTION_EXT;
        File f = new File(path);
        f.delete();
    }

    /**
     * The names of the saves under savePath, as saveFile/loadFile/deleteFile take them (without "_en").
     */
    public String[] getAllFile() {
        // listFiles returns null for a missing directory, and the loop condition turns that into
        // an empty array.
        File[] files = new File(savePath).listFiles();
        List<String> names = new ArrayList<>();
        for (int i = 0; files != null && i < files.length; i++) {
            String name = files[i].getName();
            if (files[i].isFile() && name.endsWith(ENCRYPTION_EXT))
                names.add(name.substring(0, name.length() - ENCRYPTION_EXT.length()));
        }
        return names.toArray(new String[0]);
    }

    public byte[] getData(String url) {
        // The common pack takes precedence over the level pack for the same save name. If neither
        // holds a downloaded entry, the loose file at getSavePath is read, which gives null when
        // that file is absent.
        String saveName = getSaveName(url);
        byte[] data;
        if (checkCommonAvailable(saveName))
            data = getCommonData(saveName);
        else if (checkPrimAvailable(saveName))
            data = getPrimData(saveName);
        else
            data = getFileData(getSavePath(url), -1, -1);

        return data;
    }

    /**
     * 获取Bitmap，需保存路径或网络地址
     */
    public Bitmap getBitmap(String url, boolean isLocal, boolean preMultipilied) {
        Bitmap img = null;
        try {
            byte[] data;
            // With isLocal, url is treated as a file path and read as it is; otherwise it is
            // resolved through getData.
            if (isLocal)
                data = getFileData(url, -1, -1);
            else
                data = getData(url);
            if (data != null) {
                //设置Options==>不进行预乘处理
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // With preMultipilied false the decoder is told not to premultiply color channels
                // by alpha.
                if (!preMultipilied)
                    opt.inPremultiplied = false;
                img = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
                // Undecodable data makes decodeByteArray return null; the getConfig call then
                // throws into the catch, so the method returns null.
                if(Bitmap.Config.ARGB_8888 != img.getConfig()) {
                    img = convertToARGB8888(img);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return img;
    }

    public Bitmap getBitmap(String url, boolean isLocal) {
        return getBitmap(url, isLocal, true);
    }

    /**
     * Draws the source onto a new ARGB_8888 bitmap of the same size and recycles the source. An
     * ARGB_8888 input is returned as it is.
     */
    private Bitmap convertToARGB8888(Bitmap source) {
        if(null == source) return null;

        if(Bitmap.Config.ARGB_8888 == source.getConfig()) {
            return source;
        }

        Bitmap target = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        canvas.drawBitmap(source, 0, 0, null);
        source.recycle();
        return target;
    }

    //-----------------------------------------资源数据处理------------------------------------------

    /**
     * check公共资源相关数据
     */
    private boolean checkCommonAvailable(String url) {
        // An entry counts only when its download flag is set; names listed in the index but not
        // yet downloaded are treated as absent.
        if (!commonResMap.containsKey(url)) return false;
        FileData data = commonResMap.get(url);
        return data.download;
    }

    /**
     * check关卡自有资源相关数据
     */
    private boolean checkPrimAvailable(String url) {
        if (!primResMap.containsKey(url)) return false;
        return primResMap.get(url).download;
    }

    /**
     * Returns true for an empty list and stops at the first name that is not a downloaded level
     * entry.
     */
    public boolean checkPrimListAvailable(List<String> list) {
        boolean result = true;
        for (int i = 0; i < list.size(); i++) {
            String key = list.get(i);
            if (!checkPrimAvailable(key)) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * 获取公共资源相关数据
     */
    private byte[] getCommonData(String url) {
        // Repeats the availability check, so a missing or not-downloaded entry yields null.
        if (!checkCommonAvailable(url)) return null;
        Object obj = commonResMap.get(url);
        byte[] data = null;
        if (obj != null) {
            FileData fileData = (FileData) obj;
            // An entry with a negative start or a zero length yields null instead of a read.
            if (fileData.start >= 0 && fileData.len > 0) {
                // In assets mode the common pack is read from the app's assets through AssetsUtils
                // with the same start and len; otherwise it is read from resource.data on disk.
                if (GlobalData.commonFromAssets) {
                    data = AssetsUtils.getInstance().getByteFromAssets(
                            GlobalData.context,
                            GlobalData.commonResPath + "resource.data", fileData.start,
                            fileData.len);
                } else {
                    data = getFileData(GlobalData.commonResPath + "resource.data",
                            fileData.start, fileData.len);
                }
                // The encode flag stored with each entry decides whether the slice goes through
                // decodeData before it is returned.
                if (fileData.encode) {
                    EngineEncryption.getInstance().decodeData(data);
                }
            }
        }
        return data;
    }

    /**
     * 获取关卡自有资源相关数据
     */
    private byte[] getPrimData(String url) {
        if (!checkPrimAvailable(url)) return null;
        Object obj = primResMap.get(url);
        byte[] data = null;
        if (obj != null) {
            FileData fileData = (FileData) obj;
            if (fileData.start >= 0 && fileData.len > 0) {
                // Level slices are always read from disk, from the file named by primResFileName
                // under resPath.
                data = getFileData(GlobalData.resPath + primResFileName, fileData.start,
                        fileData.len);
                if (fileData.encode) {
                    EngineEncryption.getInstance().decodeData(data);
                }
            }
        }
        return data;
    }

    /**
     * 获取公共资源文件名
     */
    public String getSaveName(String url) {
        String[] pathParts = url.split("://");
        String saveName = "unknown";
        if (pathParts.length > 1)
            saveName = pathParts[pathParts.length - 1];
        if (saveName.contains("?v=")) {
            int index = saveName.indexOf("?v=");
            saveName = saveName.substring(0, index);
        }
        return saveName;
    }

    /**
     * 获取资源所在路径
     */
    public String getSavePath(String url) {
        int ver = url.indexOf("Cap");
        String path;
        if (ver > -1) {
            int index = url.indexOf("?v=");
            if (index > 0) {
                path = url.substring(ver, index);
            } else {
                path = url.substring(ver);
            }
            path = getFilePath(path);
        } else {
            String saveName = getSaveName(url);
            path = GlobalData.resPath + saveName;
        }
        return path;
    }

    /**
     * 获取图片尺寸
     */
    public int[] getBitmapSize(String url) {
        // Returns {0, 0} when no file exists at the save path. Only the bounds are decoded, so no
        // pixel memory is allocated.
        int[] size = {0, 0};
        try {
            String savePath = getSavePath(url);
            File file = new File(savePath);
            if (file.exists()) {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(savePath, opt);
                size[0] = opt.outWidth;
                size[1] = opt.outHeight;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 获取FileData数据
     */
    public FileData parseFileData(byte[] data) {
        // The record is decoded first. Its body holds the name bytes, then start and len as 4-byte
        // big-endian ints, then an encode byte and a download byte, so the name takes all but the
        // last 10 bytes. In a 15-byte record the name is bytes 0-4, start is 5-8, len is 9-12,
        // encode is 13 and download is 14.
        EngineEncryption.getInstance().decodeData(data);
        int nameLen = data.length - 4 - 4 - 2;
        byte[] btname = GlobalData.createByteArray(nameLen);
        System.arraycopy(data, 0, btname, 0, nameLen);

        FileData fileData = new FileData();
        fileData.name = new String(btname);
        fileData.start = ((data[nameLen] & 0xff) << 24)
                | ((data[nameLen + 1] & 0xff) << 16)
                | ((data[nameLen + 2] & 0xff) << 8)
                | (data[nameLen + 3] & 0xff);

        nameLen += 4;
        fileData.len = ((data[nameLen] & 0xff) << 24)
                | ((data[nameLen + 1] & 0xff) << 16)
                | ((data[nameLen + 2] & 0xff) << 8) | (data[nameLen + 3] & 0xff);

        nameLen += 4;
        fileData.encode = data[nameLen] == 1;

        nameLen += 1;
        fileData.download = data[nameLen] == 1;
        return fileData;
    }

    /**
     * 根据数据原始名称，判断fnt文件是否下载完成
     */
    public boolean checkFontDownloaded(String url) {
        String name = getFontName(url);
        boolean downloaded = false;
        // In assets mode the font is first looked for among the assets under commonResPath. If it
        // is not found there, or in disk mode, a file is checked: under resPath in assets mode,
        // under commonResPath in disk mode.
        if (GlobalData.commonFromAssets) {
            downloaded = AssetsUtils.getInstance().checkFileExists(
                    GlobalData.context, GlobalData.commonResPath + name);
        }
        if (!downloaded) {
            String path = GlobalData.commonFromAssets ? GlobalData.resPath
                    + name : GlobalData.commonResPath + name;
            File file = new File(path);
            if (file.exists() && file.isFile())
                downloaded = true;
            // When no copy exists, bytes found through getData are written to path without
            // encoding, replacing nothing, and the font is reported as downloaded.
            if (!downloaded) {
                byte[] fontData = getData(url);
                if (fontData != null) {
                    saveFile(path, fontData, false, false);
                    downloaded = true;
                }
            }
        }
        return downloaded;
    }

    public FileInputStream getMediaStream(String url) {
        try {
            // The bytes are copied into a temporary file in the cache directory so that a
            // FileInputStream can be returned. The file is marked for deletion at JVM exit and is
            // removed at once when no data is found. The caller owns the returned stream and must
            // close it.
            File file = File.createTempFile("temp", "mp3", GlobalData.context.getCacheDir());
            file.deleteOnExit();
            byte[] data = getData(url);
            if (data == null) {
                file.delete();
                return null;
            }
            try (FileOutputStream fileOS = new FileOutputStream(file)) {
                fileOS.write(data);
            }
            return new FileInputStream(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取字体名字
     */
    public String getFontName(String name) {
        String[] names = name.split("/");
        name = names.length > 1 ? names[names.length - 1] : "unknown";
        if (name.contains("?v=")) {
            name = name.substring(0, name.indexOf("?v="));
        }
        return name;
    }

    public void getResFilePath(SpineConfig spine) {
        // Either field ends up null when its URL resolves to nothing in the packs or on disk.
        spine.atlasData = getData(spine.atlasURL);
        spine.skeletonData = getData(spine.skeletonURL);
    }

    /**
     * 根据数据原始名称，判断资源是否下载完成
     */
    public boolean checkResDownloaded(String url) {
        // Any URL carrying a "?v=" version, checked case-insensitively, is reported as not
        // downloaded before any lookup.
        if (url.toLowerCase().contains("?v="))
            return false;
        String saveName = getSaveName(url);
        if (checkCommonAvailable(saveName) || checkPrimAvailable(saveName))
            return true;
        // For save URLs the check uses the relative path "save/" plus the save name, which File
        // resolves against the working directory rather than savePath.
        if (url.contains("save/Cap")) {
            String path = "save/" + saveName;
            File file = new File(path);
            if (file.exists() && file.isFile())
                return true;
        }

        return false;
    }

    //----------------------------------数据解析与处理操作------------------------------

    private void initCommon(String[] keys) {
        // Clearing first means entries from an earlier call never survive a rebuild.
        commonResMap.clear();
        // 从assets文件中初始化
        int fileLen = -1;
        ByteReader reader;
        if (GlobalData.commonFromAssets) {
            reader = new ByteReader(AssetsUtils.getInstance()
                    .getByteFromAssets(GlobalData.context,
                            GlobalData.commonResPath + "map.data", -1, -1));
        } else {
            reader = new ByteReader(getFileData(GlobalData.commonResPath
                    + "map.data", -1, -1));
            // fileLen is known only in disk mode. In assets mode it stays -1, which makes
            // initMapData skip its bounds and overlap checks.
            fileLen = (int) new File(GlobalData.commonResPath + "resource.data")
                    .length();
        }
        /**读不了图片的特殊处理*/
        boolean needReLoad = initMapData(commonResMap, reader, fileLen);
        // 索引正常时，再逐个校验指定的图片能否解码，任一失败则清除公共资源
        if (!GlobalData.commonFromAssets) {
            // The decode test runs only when the index itself passed and keys were given; keys
            // missing from the index are skipped.
            if (!needReLoad && keys != null) {
                int len = keys.length;
                for (int i = 0; i < len; i++) {
                    if (commonResMap.containsKey(keys[i])) {
                        byte[] bmpData = getCommonData(keys[i]);
                        Bitmap bmp = bmpData == null ? null
                                : BitmapFactory.decodeByteArray(bmpData, 0, bmpData.length);
                        if (bmp == null || bmp.getWidth() <= 0) {
                            needReLoad = true;
                            break;
                        }
                    }
                }
            }
            // A bad common pack is discarded by emptying the map and deleting both files. In
            // assets mode nothing is deleted and the map keeps whatever was parsed.
            if (needReLoad) {
                commonResMap.clear();
                new File(GlobalData.commonResPath + "map.data").delete();
                new File(GlobalData.commonResPath + "resource.data").delete();
            }
        }
    }

    // 初始化关卡数据
    public void initPrimMap() {
        primResMap.clear();
        // The level index uses the two-argument initMapData, so fileLen is -1 and slices are not
        // checked against the data file length or against each other.
        ByteReader reader = new ByteReader(getFileData(GlobalData.resPath
                + "head.dat", -1, -1));
        // A malformed level index empties the map and deletes head.dat and the level data file.
        if (initMapData(primResMap, reader)) {
            primResMap.clear();
            new File(GlobalData.resPath + "head.dat").delete();
            new File(GlobalData.resPath + primResFileName).delete();
        }
    }

    /**
     * 存取公共资源数据
     */
    private void saveCommonData(String url, byte[] data, boolean encode) {
        // Null data, a null url and an empty url are ignored.
        if (data == null || url == null || url.length() <= 0) return;

        boolean canWrite = true;
        // For a downloaded entry, the stored slice is read back decoded and its MD5 is compared
        // with that of the new plain bytes; equal hashes skip the write. A null old slice hashes
        // to "", which never equals a 32-character hash, so the write goes ahead.
        if (checkCommonAvailable(url)) {
            byte[] old = getCommonData(url);
            String oldMd5 = getMD5(old);
            String newMd5 = getMD5(data);
            // 内容未变化时不重复写入
            canWrite = !newMd5.equals(oldMd5);
        }

        if (canWrite) {
            String mapFile = GlobalData.commonResPath + "map.data";
            String dataFile = GlobalData.commonResPath + "resource.data";
            saveDataAndMap(mapFile, dataFile, commonResMap, url, data, encode);
        }
    }

    private String getMD5(byte[] obuf) {
        if (obuf == null) return "";
        String md5s = "";
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(obuf);
            BigInteger bigInt = new BigInteger(1, md.digest());
            // BigInteger drops leading zero digits, so the hex string is left-padded to 32
            // characters. A digest whose first byte is 0x0f would otherwise print as 31
            // characters.
            md5s = bigInt.toString(16);
            int offset = 32 - md5s.length();
            for (int i = 0; i < offset; i++) {
                md5s = "0" + md5s;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5s;
    }

    /**
     * 存取关卡自有资源数据
     */
    private void savePrimData(String url, byte[] data, boolean encode) {
        if (data == null || url == null || url.length() <= 0) return;

        boolean canWrite = true;
        // Uses the same MD5 comparison as for common data, against the level pack.
        if (checkPrimAvailable(url)) {
            byte[] old = getPrimData(url);
            String oldMd5 = getMD5(old);
            String newMd5 = getMD5(data);
            // 内容未变化时不重复写入
            canWrite = !newMd5.equals(oldMd5);
        }
        if (canWrite) {
            String mapFile = GlobalData.resPath + "head.dat";
            String dataFile = GlobalData.resPath + primResFileName;
            saveDataAndMap(mapFile, dataFile, primResMap, url, data, encode);
        }
    }

    /**
     * 修改资源数据文件，并保存索引文件 注意：修改后数据变长时，会造成数据浪费
     */
    public void saveDataAndMap(String mapPath, String dataPath,
                               HashMap<String, FileData> resMap, String fileName, byte[] data,
                               boolean encode) {
        // modified decides where the slice goes. When true, the slice is appended to the data file
        // and start is set to the old file length; when false, the existing slice is overwritten
        // at its current start.
        boolean modified = true;
        File mapFile = new File(mapPath);
        File dataFile = new File(dataPath);

        if (!mapFile.exists()) createFile(mapPath);
        if (!dataFile.exists()) createFile(dataPath);

        FileData fileData;
        // Encoding happens before the length comparison, so len records the size of the bytes
        // actually stored.
        if (encode)
            data = EngineEncryption.getInstance().encodeData(data);

        boolean exists = resMap.containsKey(fileName);
        if (exists) {
            fileData = resMap.get(fileName);
            // An existing entry keeps its slice only when it is not yet marked downloaded and the
            // new bytes have exactly its length. A downloaded entry always gets a fresh slice at
            // the end, and its old bytes stay in the file, no longer referenced by the entry.
            if (fileData.download || data.length != fileData.len) {
            } else {
                modified = false;
            }
        } else {
            fileData = new FileData();
            resMap.put(fileName, fileData);
            fileData.name = fileName;
            // A new record will be appended, so its position is the current index file length,
            // which is the offset of its 4-byte length prefix.
            fileData.mapPos = (int) mapFile.length();
        }

        if (modified) {
            fileData.start = (int) dataFile.length();
            fileData.len = data.length;
        }

        // 保存之后二进制数据默认就是可用的
        fileData.encode = encode;
        // Setting download here makes the entry visible to checkCommonAvailable and
        // checkPrimAvailable at once, before the index is read again.
        fileData.download = true;

        byte[] bytes = fileData.name.getBytes();
        if (!exists) {
            // 新条目追加到索引文件末尾
            byte[] btByte = GlobalData.createByteArray(bytes.length + 4 + 4 + 2);
            // A record is a 4-byte length prefix written low byte first, followed by the encoded
            // body. For the name "a.png" the body is 15 bytes, so the prefix is 15, 0, 0, 0 and 19
            // bytes are appended in total; a start of 300 is stored as 0, 0, 1, 44.
            byte[] len = GlobalData.createByteArray(4);
            len[0] = (byte) (btByte.length & 0xff);
            len[1] = (byte) ((btByte.length >> 8) & 0xff);
            len[2] = (byte) ((btByte.length >> 16) & 0xff);
            len[3] = (byte) ((btByte.length >> 24) & 0xff);
            System.arraycopy(bytes, 0, btByte, 0, bytes.length);
            btByte[bytes.length] = (byte) ((fileData.start >> 24) & 0xff);
            btByte[bytes.length + 1] = (byte) ((fileData.start >> 16) & 0xff);
            btByte[bytes.length + 2] = (byte) ((fileData.start >> 8) & 0xff);
            btByte[bytes.length + 3] = (byte) (fileData.start & 0xff);
            btByte[bytes.length + 4] = (byte) ((fileData.len >> 24) & 0xff);
            btByte[bytes.length + 5] = (byte) ((fileData.len >> 16) & 0xff);
            btByte[bytes.length + 6] = (byte) ((fileData.len >> 8) & 0xff);
            btByte[bytes.length + 7] = (byte) (fileData.len & 0xff);
            btByte[bytes.length + 8] = (byte) (fileData.encode ? 1 : 0);
            btByte[bytes.length + 9] = (byte) (fileData.download ? 1 : 0);

            try {
                try (OutputStream os = new DataOutputStream(new FileOutputStream(mapFile, true))) {
                    os.write(len);
                    os.write(EngineEncryption.getInstance().encodeData(btByte));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // 已有条目在索引文件中原位更新
            byte[] btByte = GlobalData.createByteArray(10);
            // Only the 10-byte tail is rewritten. The seek skips the length prefix and the
            // unchanged name to land on the start field, and the name length is passed to the
            // encoder along with the tail.
            btByte[0] = (byte) ((fileData.start >> 24) & 0xff);
            btByte[1] = (byte) ((fileData.start >> 16) & 0xff);
            btByte[2] = (byte) ((fileData.start >> 8) & 0xff);
            btByte[3] = (byte) (fileData.start & 0xff);
            btByte[4] = (byte) ((fileData.len >> 24) & 0xff);
            btByte[5] = (byte) ((fileData.len >> 16) & 0xff);
            btByte[6] = (byte) ((fileData.len >> 8) & 0xff);
            btByte[7] = (byte) (fileData.len & 0xff);
            btByte[8] = (byte) (fileData.encode ? 1 : 0);
            btByte[9] = (byte) (fileData.download ? 1 : 0);

            try {
                try (RandomAccessFile raf = new RandomAccessFile(mapFile,
                        "rw")) {
                    raf.seek(fileData.mapPos + 4 + bytes.length);
                    raf.write(EngineEncryption.getInstance().encodeData(btByte,
                            bytes.length));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A new slice is appended; otherwise the slice is overwritten at start, and the check
        // above guarantees it has the same length.
        if (modified) {
            try {
                try (OutputStream os = new DataOutputStream(new FileOutputStream(dataFile, true))) {
                    os.write(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                try (RandomAccessFile raf = new RandomAccessFile(dataFile, "rw")) {
                    raf.seek(fileData.start);
                    raf.write(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存网络路径和二进制数据
     */
    public void saveResData(String url, byte[] data, boolean encode,
                            boolean hasCommonData) {
        // hasCommonData selects the pack, and both paths key the entry by the save name derived
        // from the URL.
        String saveName = getSaveName(url);
        if (hasCommonData)
            saveCommonData(saveName, data, encode);
        else
            savePrimData(saveName, data, encode);
    }

    /**
     * 保存数据与索引集
     */
    public boolean setPrimData(HashMap<String, FileData> resMap,
                               String filename, boolean savemap) {
        // The file name is replaced even when savemap is false, so later level reads use it.
        primResFileName = filename;
        if (savemap) {
            // head.dat is rebuilt from an empty file, with one record per entry of resMap.
            File fileDisk = new File(GlobalData.resPath + "head.dat");
            if (fileDisk.exists()) fileDisk.delete();
            createFile(GlobalData.resPath + "head.dat");
            FileOutputStream fis = null;
            OutputStream os = null;
            try {
                fis = new FileOutputStream(fileDisk, true);
                os = new DataOutputStream(fis);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Returns false only when the index file cannot be opened; write errors are printed
            // and the result stays true.
            if (fis == null || os == null)
                return false;

            byte[] btByte = null;
            byte[] len = GlobalData.createByteArray(4);
            // Record order follows HashMap iteration, which is unspecified; the stored mapPos
            // keeps each record reachable.
            for (String key : resMap.keySet()) {
                FileData file = resMap.get(key);
                // Entries are merged as follows. A new key is taken from resMap, an existing entry
                // not yet downloaded is replaced, and a downloaded entry is kept and its own
                // values are written, so downloaded slices survive a new index.
                if (!primResMap.containsKey(key)) {
                    primResMap.put(key, file);
                } else {
                    FileData old = primResMap.get(key);
                    if (!old.download) {
                        primResMap.put(key, file);
                    } else {
                        file = old;
                    }
                }
                byte[] bt = file.name.getBytes();
                /* 数据：名称根据网络地址生成,长度+起始位置+长度+标志 */
                btByte = GlobalData.createByteArray(bt.length + 4 + 4 + 2);
                // DataOutputStream over FileOutputStream writes through without buffering, so the
                // file length here counts every record written so far and equals this record's
                // offset.
                file.mapPos = (int) fileDisk.length();
                len[0] = (byte) (btByte.length & 0xff);
                len[1] = (byte) ((btByte.length >> 8) & 0xff);
                len[2] = (byte) ((btByte.length >> 16) & 0xff);
                len[3] = (byte) ((btByte.length >> 24) & 0xff);
                // Uses the same record layout as saveDataAndMap: name, big-endian start and len,
                // encode byte and download byte, behind an unencoded little-endian length.
                System.arraycopy(bt, 0, btByte, 0, bt.length);
                btByte[bt.length] = (byte) ((file.start >> 24) & 0xff);
                btByte[bt.length + 1] = (byte) ((file.start >> 16) & 0xff);
                btByte[bt.length + 2] = (byte) ((file.start >> 8) & 0xff);
                btByte[bt.length + 3] = (byte) (file.start & 0xff);

                btByte[bt.length + 4] = (byte) ((file.len >> 24) & 0xff);
                btByte[bt.length + 5] = (byte) ((file.len >> 16) & 0xff);
                btByte[bt.length + 6] = (byte) ((file.len >> 8) & 0xff);
                btByte[bt.length + 7] = (byte) (file.len & 0xff);
                btByte[bt.length + 8] = (byte) (file.encode ? 1 : 0);
                btByte[bt.length + 9] = (byte) (file.download ? 1 : 0);

                try {
                    os.write(len);
                    os.write(EngineEncryption.getInstance().encodeData(btByte));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                fis.close();
                os.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public boolean initMapData(HashMap<String, FileData> model,
                               ByteReader reader) {
        return initMapData(model, reader, -1);
    }

    /**
     * 解析索引数据到model中
     *
     * @return 索引数据异常、需要重新加载时返回true
     */
    public boolean initMapData(HashMap<String, FileData> model,
                               ByteReader reader, int fileLen) {
        /**读不了图片的特殊处理*/
        boolean needReLoad = false;
        // A null reader or a null map counts as a broken index.
        if (reader == null || model == null)
            return true;

        int start;
        int len;
        boolean available;
        List<FileData> validSortedFds = new ArrayList<FileData>();
        int total = reader.getDataLength();
        while (!reader.isEnd()) {
            // offset is the position of the length prefix. It is stored as mapPos so that
            // saveDataAndMap can later seek past the prefix and the name to patch the tail.
            int offset = reader.curPos();
            int i = reader.readInt();
            // A valid record needs at least one name byte plus the 10-byte tail. A length of 10 or
            // less, or one not below the whole index length, marks the index as broken.
            if (i <= 10 || i >= total) {
                needReLoad = true;
                break;
            }

            byte[] data = reader.read(i);
            // Fewer bytes than announced means the index ends in the middle of a record.
            if (i != data.length) {
                needReLoad = true;
                break;
            }

            FileData fileData = parseFileData(data);
            fileData.mapPos = offset;
            available = false;
            // A record with an empty name, or with a name already seen, is not added, so the first
            // record for a name wins. Such records are still bounds-checked but skip the overlap
            // check.
            if (fileData.name.length() > 0 && !model.containsKey(fileData.name)) {
                available = true;
                model.put(fileData.name, fileData);
            }
            // Without a data file length, as in assets mode or for the level index, no range
            // checks are made.
            if (fileLen == -1)
                continue;
            start = fileData.start;
            len = fileData.len;
            // A slice ending past the data file marks the index as broken; for example, start 90
            // with len 20 against a 100-byte file.
            if (start + len > fileLen) {
                needReLoad = true;
                break;
            }

            /**读不了图片的特殊处理*/
            if (available) {
                // validSortedFds stays sorted by start. The new slice is inserted before the first
                // entry that starts after it, and is rejected if that entry starts inside it or the
                // entry before it ends past its start.
                // Otherwise it is appended, and rejected if the last entry ends past its start.
                // For example, [0,100) followed by [50,80) is rejected.
                boolean repeat = false;
                int tempStart;
                for (int j = 0; j < validSortedFds.size(); ++j) {
                    tempStart = validSortedFds.get(j).start;
                    if (tempStart <= start) continue;

                    if (tempStart < start + len || (j > 0
                            && validSortedFds.get(j - 1).start + validSortedFds.get(j - 1).len > start)) {
                        repeat = true;
                        break;
                    }
                    // Inserting at j keeps the list sorted, and clearing available skips the
                    // append branch below.
                    validSortedFds.add(j, fileData);
                    available = false;
                    break;
                }

                if (!repeat) {
                    if (available) {
                        // Reached when no entry starts after this one, so the new slice must begin
                        // at or after the end of the last slice.
                        int lastIndex = validSortedFds.size() - 1;
                        if (lastIndex >= 0) {
                            FileData lastFD = validSortedFds.get(lastIndex);
                            int lastEndPos = lastFD.start + lastFD.len;
                            if (lastEndPos > start) {
                                repeat = true;
                            }
                        }
                        if (!repeat) {
                            validSortedFds.add(fileData);
                        }
                    }
                    if (repeat) {
                        needReLoad = true;
                        break;
                    }
                    continue;
                } else {
                    needReLoad = true;
                    break;
                }
            }
        }
        // Breaking out of the loop still reaches this line, so the reader is closed on every path
        // except the null check above.
        reader.close();
        return needReLoad;
    }
}
