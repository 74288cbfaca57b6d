/*
 * Uploads a stored image file from a thread started by the constructor, using HttpURLConnection,
 * and puts the HTTP response code into param. A "method" entry equal to "put" in any case selects
 * a raw PUT of the file bytes. Otherwise a multipart POST sends every map entry as a form field,
 * including "method" and "name", and then the file part named "file" with the filename taken from
 * "name". isFinish is set after either path, and an exception leaves param empty.
 */
package com.engine.openglesengine.network;

import com.engine.openglesengine.base.EngineCallback;
import com.engine.openglesengine.base.GlobalData;
import com.engine.openglesengine.tool.FileUtil;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HttpUploadImageTask extends NetworkTask {
    private String uploadURL;
    private String imagePath;
    private HashMap<String,String> uploadParam;
    /**
     * Decided once in the constructor from the "method" entry, before the thread starts.
     */
    private int type;//0是post,1是put

    public HttpUploadImageTask(String url,String imagePath, EngineCallback callback, HashMap<String,String> param) {
        uploadURL = url;
        this.callback = callback;
        uploadParam = param;
        type = 0;
        //是否存在参数，判断是否上传方式
        if(uploadParam != null && uploadParam.containsKey("method")){
            String value = uploadParam.get("method");
            if(value.toLowerCase().equals("put")){
                type = 1;
            }
        }
        this.imagePath = imagePath;

        //开始运行
        new Thread(new Runnable() {
            @Override
            public void run() {
                //判断使用什么方式
                if(type == 0){
                    uploadByPost();
                }else{
                    uploadByPut();
                }
                isFinish = true;
            }
        }).start();
    }

    //post上传
    private void uploadByPost(){
        // POST needs the parameter map; without it, no request is made and only isFinish is set.
        if(uploadParam == null){
            return;
        }

        String photoPath = FileUtil.getInstance().getSavePath(imagePath);
        String filename = uploadParam.get("name");

        FileInputStream fis = null;
        DataOutputStream dos = null;
        try{
            fis = new FileInputStream(photoPath);
            // The buffer is sized from available() and filled with a single read.
            byte[] photobyte = GlobalData.createByteArray(fis.available());
            fis.read(photobyte);

            String BOUNDARY = "******";
            String newLine = "\r\n";
            String preFix = "--";

            URL url = new URL(uploadURL);
            HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
            // Streams the body in 1 MB chunks, so the total length does not have to be known in
            // advance.
            urlConnection.setChunkedStreamingMode(1024 * 1024);  //分段传输，每段1M
            //设置传输参数
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestMethod("POST");
            // Every part delimiter written below must use this same boundary.
            urlConnection.setRequestProperty("Content-Type","multipart/form-data;boundary="+ BOUNDARY);

            dos = new DataOutputStream(urlConnection.getOutputStream());
            StringBuffer sb = new StringBuffer();

            //上传自定义属性
            for (Map.Entry<String, String> entry : uploadParam.entrySet()) {
                sb.append(preFix + BOUNDARY + newLine);
                sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + newLine);
                sb.append(newLine);
                sb.append(entry.getValue()+ newLine);
            }

            dos.write(sb.toString().getBytes());

            sb = new StringBuffer();
            sb.append(preFix+BOUNDARY+newLine);
            sb.append("Content-Disposition: form-data; name=\"file\"; filename=\""+ filename +"\"" + newLine);
            sb.append("Content-Type: image/jpeg" + newLine);
            sb.append(newLine);

            dos.write(sb.toString().getBytes());
            dos.write(photobyte, 0, photobyte.length);
            dos.write(newLine.getBytes());

            sb = new StringBuffer();
            // The boundary followed by "--" marks the end of the multipart body.
            sb.append(preFix+BOUNDARY+preFix+newLine);

            dos.write(sb.toString().getBytes());
            dos.flush();

            //判断上传是否有响应
            int code = urlConnection.getResponseCode();
            param.put(code);

            fis.close();
            dos.close();

        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            // Closes the streams again on any path; errors from closing are ignored.
            try{ if(fis != null) fis.close(); }catch(Exception e){}
            try{ if(dos != null) dos.close(); }catch(Exception e){}
        }
    }

    //put上传
    private void uploadByPut(){
        // PUT does not use the parameter map, so it works even when that map is null.
        String photoPath = FileUtil.getInstance().getSavePath(imagePath);

        try{
            FileInputStream fis = new FileInputStream(photoPath);
            byte[] photobyte = GlobalData.createByteArray(fis.available());
            fis.read(photobyte);
            fis.close();

            URL url = new URL(uploadURL);
            HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();

            //设置传输参数
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("PUT");

            DataOutputStream sdos = new DataOutputStream(urlConnection.getOutputStream());
            // If the write or flush throws, the stream is closed and the connection dropped before
            // the exception reaches the outer catch.
            boolean sent = false;
            try{
                sdos.write(photobyte);

                //上传数据
                sdos.flush();
                sent = true;
            }finally{
                if(!sent){
                    try{ sdos.close(); }catch(Exception e){}
                    urlConnection.disconnect();
                }
            }
            sdos.close();

            //判断上传是否有响应
            int code = urlConnection.getResponseCode();
            param.put(code);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
