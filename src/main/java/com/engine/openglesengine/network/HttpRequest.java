/*
 * Sends one GET or POST from its own thread, started by the constructor, and fills the inherited
 * param array. The status comes first (200 on success, -1 otherwise), then the body as a
 * JSONObject when responseType is 2 or as a string otherwise. With needSave, a successful body is
 * cached through ResManager as type 1. A later needSave request for an already-cached URL is then
 * answered from disk inside the constructor, without any network call. isFinish is set when either
 * path ends, so the inherited executeCallback delivers param once. Request exceptions are appended
 * to network.txt under resPath.
 */
package com.engine.openglesengine.network;

import com.engine.openglesengine.base.EngineCallback;
import com.engine.openglesengine.base.GlobalData;
import com.engine.openglesengine.tool.FileUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/*
 * post请求方式有两种。
 * 第一种是 application/json   {param1:"",param2:{},param3:[]}
 * 第二种是 application/x-www-form-urlencoded  value01=123&value02=456
 * */
public class HttpRequest extends NetworkTask{
    private int requestType;//请求类型，0是get，1是post
    private int responseType;//响应类型，2是json，其他为字符串
    private String requestURL;
    /**
     * A HashMap is appended as a query string for GET. For POST, a String or a HashMap becomes the
     * request body.
     */
    private Object requestParam;//字符串或者HashMap参数
    private boolean needSave;

    //header数据
    private HashMap<String,String> headerParam;

    /*
     * requestURL：请求地址
     * requestType：请求类型
     * responseType：响应类型
     * listener：响应回调
     * requestParam：请求参数
     * headerParam：头部内容
     * needSave：是否需要缓存
     * */
    public HttpRequest(String requestURL,int requestType,int responseType,EngineCallback listener, Object requestParam, HashMap<String,String> headerParam,boolean needSave){
        callback = listener;
        this.requestURL = requestURL;
        this.requestType = requestType;
        this.responseType = responseType;
        this.requestParam = requestParam;
        this.headerParam = headerParam;
        this.needSave = needSave;
        // The cache hit is handled synchronously, so the task is already finished when the
        // constructor returns.
        if(needSave && FileUtil.getInstance().checkResDownloaded(requestURL)){
            parseLocalData();
            isFinish = true;
        }else{
            new Thread(new Runnable() {
                public void run() {
                    // With an empty URL or an unknown requestType, no request is sent, but
                    // isFinish is still set and param stays empty.
                    if(HttpRequest.this.requestURL != null && HttpRequest.this.requestURL.length() > 0){
                        if(HttpRequest.this.requestType == 0){
                            sendGetRequest();
                        }else if(HttpRequest.this.requestType == 1){
                            sendPostRequest();
                        }
                    }
                    isFinish = true;
                }
            }).start();
        }
    }

    //解析返回数据
    private void parseData(Response response){
        try {
            String ret = "";
            int status = -1;
            if (response.isSuccessful()) {
                ret = response.body().string();
                //判断是否需要缓存返回的数据
                if(needSave){
                    ResManager.getInstance().saveData(requestURL,ret.getBytes(),1,false);
                }
                status = 200;
            }else{
                // On a non-success response, ret stays empty, so param holds only -1.
                response.close();
            }

            // Invalid JSON throws before the status is put, so param stays empty.
            JSONObject result = (responseType == 2 && ret.length() > 0) ? new JSONObject(ret) : null;
            // The status is always written first so callers can read it at index 0.
            param.put(status);
            // An empty successful body yields only the status.
            if(ret.length() > 0){
                if(responseType == 2){
                    param.put(result);
                }else{
                    param.put(ret);
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    //解析本地缓存数据
    private void parseLocalData(){
        try {
            String ret = "";
            byte[] data = FileUtil.getInstance().getData(requestURL);

            if(data != null && data.length > 0){
                ret = new String(data);
                // Invalid cached JSON throws here before 200 is put, so param stays empty.
                JSONObject result = responseType == 2 ? new JSONObject(ret) : null;
                param.put(200);
                if(responseType == 2){
                    param.put(result);
                }else{
                    param.put(ret);
                }
            }else{
                // A missing or empty cache entry reports -1 with no body.
                param.put(-1);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void destroy() {
        super.destroy();
        requestParam = null;
    }

    //get请求
    public void sendGetRequest(){
        String url = requestURL;

        // Keys and values are joined without URL encoding, in HashMap iteration order. Example:
        // {a:1, b:2} on a URL that already contains "?" appends "&a=1&b=2"; otherwise it appends
        // "?a=1&b=2".
        if(requestParam != null && requestParam instanceof HashMap){
            HashMap<String,String> param = (HashMap<String,String>)requestParam;
            if(param.size() > 0){
                StringBuffer sb = new StringBuffer();
                Set<String> keys = param.keySet();
                String key;
                Iterator<String> iterator = keys.iterator();
                while(iterator.hasNext()){
                    key = iterator.next();
                    if(sb.length() > 0){
                        sb.append("&");
                    }
                    sb.append(key);
                    sb.append("=");
                    sb.append(param.get(key));
                }

                if(requestURL.contains("?")){
                    url += "&";
                }else{
                    url += "?";
                }
                url += sb.toString();
            }
        }

        try {
            Request request = NetworkClient.getInstance().getBuilder(url,headerParam).build();
            Response response = NetworkClient.getInstance().getClient().newCall(request).execute();
            parseData(response);
        } catch (Exception e) {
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
        }
    }

    //post请求
    public void sendPostRequest(){
        try{
            // Any Content-Type header, whatever its value, selects the JSON media type for the
            // body.
            boolean json = headerParam != null && headerParam.containsKey("Content-Type");
            // getRequestBody returns null when requestParam is neither a String nor a HashMap.
            RequestBody body = NetworkClient.getInstance().getRequestBody(requestParam,json ? 1 : 0);
            Request request = NetworkClient.getInstance().getBuilder(requestURL,headerParam).post(body).build();
            Response response = NetworkClient.getInstance().getClient().newCall(request).execute();
            parseData(response);
        } catch (Exception e) {
            e.printStackTrace();

            //将错误整理到日志
            String info = GlobalData.getErrorInfo(e);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            StringBuffer sb = new StringBuffer();
            sb.append(formatter.format(new Date()));
            sb.append(" ");
            sb.append(requestURL);
            sb.append("\n");
            sb.append(info);
            sb.append("\n");
            FileUtil.getInstance().saveFile(GlobalData.resPath + "network.txt", sb.toString(), true,false);
        }
    }
}
