/*
 * Fetches one URL synchronously through the shared OkHttp client and stores the body with
 * ResManager. It skips URLs that are already on disk, using the resource check for saveType below
 * 2 and the font check for saveType 2. When GlobalData.enableDownloadInfo is set, it sends the
 * URL, size and elapsed time as a JSON message through SALInterface. Exceptions are appended to
 * network.txt under resPath and are not thrown to the caller.
 */
package com.engine.openglesengine.network;

import com.engine.openglesengine.base.GlobalData;
import com.engine.openglesengine.tool.FileUtil;
import com.engine.sal.SALInterface;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class DownloadTool {
    private int saveType;

    public DownloadTool(int saveType){
        this.saveType = saveType;
    }

    //下载文件并保存
    public void downloadFile(String url){
        // A null or empty URL returns without any request or save.
        if(url == null || url.length() <= 0){
            return;
        }

        //检查文件是否下载过，如果下载过，直接返回
        if(saveType < 2 && FileUtil.getInstance().checkResDownloaded(url)){
            return;
        }

        if(saveType == 2 && FileUtil.getInstance().checkFontDownloaded(url)){
            return;
        }

        InputStream inputStream = null;
        byte[] data = null;
        Response response;

        try{
            long nowTime = 0;
            if(GlobalData.enableDownloadInfo){
                nowTime = System.currentTimeMillis();
            }
            Request request = NetworkClient.getInstance().getBuilder(url,null).build();
            response = NetworkClient.getInstance().getClient().newCall(request).execute();
            // On a non-success status, data stays null; the body is still closed and saveData is
            // still called.
            if (response.isSuccessful()) {
                long contentLength = response.body().contentLength();
                // A known length is read in UNIT_DOWN_STREAM_SIZE chunks. An unknown length (-1)
                // is read whole as raw bytes.
                if(contentLength >= 0){
                    inputStream = response.body().byteStream();
                    // Chunk buffer of GlobalData.UNIT_DOWN_STREAM_SIZE bytes. Each read appends
                    // only the bytes it returned.
                    byte[] temp = GlobalData.createByteArray(GlobalData.UNIT_DOWN_STREAM_SIZE);
                    ByteArrayOutputStream output = new ByteArrayOutputStream(temp.length);
                    int tempReadedSize;
                    while ((tempReadedSize = inputStream.read(temp)) != -1) {
                        output.write(temp,0,tempReadedSize);
                    }
                    data = output.toByteArray();

                    inputStream.close();
                }else{
                    //长度未知时一次读取全部字节
                    data = response.body().bytes();
                }
            }

            // Closing the body releases the connection back to the client.
            response.body().close();

            //流量数据上报，评估下载速度
            if(GlobalData.enableDownloadInfo){
                nowTime = System.currentTimeMillis() - nowTime;
                JSONObject info = new JSONObject();
                info.put("url",url);
                // A failed response reports a size of 0.
                info.put("size",data == null ? 0 : data.length);
                info.put("time",nowTime);

                JSONObject param = new JSONObject();
                param.put("type","upload_td");
                param.put("data",info);

                SALInterface.getInstance().sendMessage(param.toString());
            }
            // Encryption is always off on this path.
            ResManager.getInstance().saveData(url, data, saveType,false);
        }catch(Exception e){
            e.printStackTrace();
            //将错误整理到日志
            String info = GlobalData.getErrorInfo(e);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            StringBuffer sb = new StringBuffer();
            sb.append(formatter.format(new Date()));
            sb.append(" ");
            sb.append(url);
            sb.append("\n");
            sb.append(info);
            sb.append("\n");
            FileUtil.getInstance().saveFile(GlobalData.resPath + "network.txt", sb.toString(), true,false);
        }finally{
            // Closes the stream even when an exception skipped the close inside the try block.
            if(inputStream != null){
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
