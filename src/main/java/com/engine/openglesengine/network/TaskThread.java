/*
 * Runs one background worker per instance that downloads the URL given to addTask into memory,
 * unless that file is already recorded as downloaded, and then passes [id, url] to the callback.
 * The worker polls the volatile status every 10 ms: addTask sets it to 0, the worker moves it to 1
 * while fetching and back to 2 when done, and stop sets 3, which ends the loop. Callers read the
 * bytes through getData once isTaskRunning turns false. data stays null after a skipped or
 * unsuccessful fetch.
 */
package com.engine.openglesengine.network;

import com.engine.openglesengine.base.GlobalData;
import com.engine.openglesengine.base.InnerCallback;
import com.engine.openglesengine.tool.FileUtil;
import com.engine.sal.SALInterface;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskThread {
    private int saveType;
    private volatile InnerCallback callback;
    private volatile byte[] data;
    /**
     * Status codes are 0 for queued, 1 for downloading, 2 for idle and 3 for stopped. The worker
     * starts idle, so it waits for addTask.
     */
    private volatile int status = 2;
    private volatile String url = "";
    /**
     * Index 0 holds the id for every callback. Index 1 is overwritten with the current URL before
     * each call.
     */
    private JSONArray param;

    TaskThread(int id, int sType) {
        saveType = sType;
        param = new JSONArray();
        param.put(id);
        data = null;

        new Thread(new Runnable() {
            public void run() {

                while(status < 3) {
                    // While idle, busy or without a URL, the loop sleeps instead of spinning.
                    if(url.length() <= 0 || status != 0) {
                        waiting();
                        continue;
                    }

                    if(status == 0) {
                        status = 1;
                        downloadFile();
                        if(callback != null) {
                            try {
                                // Putting at index 1 replaces the previous URL instead of growing
                                // the array.
                                param.put(1, url);
                            } catch (Exception e) {}
                            callback.callback(param);
                        }
                        // The worker returns to idle only if stop() did not set 3 during the
                        // download. Otherwise the stopped state survives and the while condition
                        // ends the thread.
                        if(status == 1) {
                            status = 2;
                        }
                    }
                }
            }
        }).start();
    }

    private void downloadFile() {
        if(url != null && url.length() > 0) {
            // saveType 0 or 1 checks the resource record and 2 checks the font record. Higher
            // values always download.
            if(saveType < 2) {
                if(FileUtil.getInstance().checkResDownloaded(url)) {
                    return;
                }
            } else if(saveType == 2) {
                if(FileUtil.getInstance().checkFontDownloaded(url)) {
                    return;
                }
            }
            InputStream is = null;
            try {
                long startTime = 0, endTime;
                if(GlobalData.enableDownloadInfo) {
                    startTime = System.currentTimeMillis();
                }
                Request request = NetworkClient.getInstance().getBuilder(url, null).build();
                Response response = NetworkClient.getInstance().getClient().newCall(request).execute();
                int length;
                if (response.isSuccessful()) {
                    // contentLength is -1 when the server sends no length, and that case falls
                    // through to bytes() below.
                    length = (int) response.body().contentLength();
                    if(length >= 0) {
                        if( length > GlobalData.MAX_DOWN_BYTE_SIZE ) {
                            // large bodies are copied chunk by chunk into a preallocated buffer
                            data = GlobalData.createByteArray(length);
                            is = response.body().byteStream();
                            byte[] fileTemp = GlobalData.createByteArray(GlobalData.UNIT_DOWN_STREAM_SIZE);
                            int offset = 0;
                            int size = 0;
                            // Each read is capped at the space left in data, so a body longer than
                            // its declared length is cut off. A stream that ends early leaves the
                            // rest of data unfilled.
                            while (offset < data.length
                                    && (size = is.read(fileTemp, 0, Math.min(fileTemp.length, data.length - offset))) != -1) {
                                System.arraycopy(fileTemp, 0, data, offset, size);
                                offset += size;
                            }
                            is.close();
                        } else {
                            data = response.body().bytes();
                        }
                    } else  {
                        data = response.body().bytes();
                    }
                }
        
                response.body().close();
                // In the timing report, size is 0 when no bytes were kept, and time is the
                // milliseconds since the request began.
                if(GlobalData.enableDownloadInfo) {
                    endTime = System.currentTimeMillis();
                    JSONObject info = new JSONObject();
                    info.put("url", url);
                    info.put("size", data != null ? data.length : 0);
                    info.put("time", (endTime - startTime));
                    JSONObject msg = new JSONObject();
                    msg.put("type", "upload_td");
                    msg.put("data", info);
                    SALInterface.getInstance().sendMessage(msg.toString());
                }
            } catch (Exception e) {
                // The failure is appended to network.txt in the resource folder as a timestamped
                // URL line followed by the error text. The callback still runs afterwards.
                e.printStackTrace();
                String errorInfo = GlobalData.getErrorInfo(e);
                StringBuffer sb = new StringBuffer();
                sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                sb.append(" ");
                sb.append(url);
                sb.append("\n");
                sb.append(errorInfo);
                sb.append("\n");
                FileUtil.getInstance().saveFile(GlobalData.resPath + "network.txt", sb.toString(), true, false);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void waiting() {
        try {
            Thread.sleep(10);
        } catch (Exception e) {}
    }

    public void addTask(String u) {
        // data is cleared and url set before status turns 0, so the worker never starts a task
        // with the previous task's bytes still in place.
        url = u;
        data = null;
        status = 0;
    }

    public byte[] getData() {
        return data;
    }

    public boolean isTaskRunning() {
        // This is true while a task is queued (0) or downloading (1).
        return status < 2;
    }

    public void setCallback(InnerCallback cb) {
        callback = cb;
    }

    public void stop() {
        // stop takes effect at the worker's next loop check, so a download already in progress
        // finishes first.
        status = 3;
    }
}
