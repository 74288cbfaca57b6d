/*
 * A lazily created singleton that holds the shared OkHttpClient and helpers for building headers
 * and bodies. getClient builds a default client on first use unless initClient has already
 * installed one. initClient, given an SSL socket factory and a hostname verifier, builds an HTTPS
 * client with optional DNS and sets protocol to "https:". When GlobalData.enableRedirect is set,
 * the builder turns off automatic redirects and adds ResInterceptor.
 */
package com.engine.openglesengine.network;

import com.engine.openglesengine.base.GlobalData;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Dns;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class NetworkClient {
    private OkHttpClient client;
    private final MediaType MEDIA_TYPE_COMMON = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    private final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Reported by getProtocol; only initClient changes it.
     */
    private String protocol = "http:";

    private static NetworkClient instance;

    private NetworkClient(){

    }

    private OkHttpClient.Builder createBuilder(Dns dns){
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        if(dns != null){
            builder.dns(dns);
        }

        if(GlobalData.enableRedirect){
            builder.followRedirects(false).addInterceptor(new ResInterceptor());
        }
        return builder;
    }

    public static NetworkClient getInstance(){
        if(instance == null){
            instance = new NetworkClient();
        }
        return instance;
    }

    /**
     * Adds every header entry from the map; a null map adds none.
     */
    public Request.Builder getBuilder(String url,HashMap<String,String> headerParam){
        Request.Builder builder = new Request.Builder().url(url);
        //headerParam
        if(headerParam != null){
            Set<String> keys = headerParam.keySet();
            String key;
            Iterator<String> iterator = keys.iterator();
            while(iterator.hasNext()){
                key = iterator.next();
                builder.addHeader(key, headerParam.get(key));
            }
        }
        return builder;
    }

    public OkHttpClient getClient(){
        // A client that initClient installed earlier is kept.
        if(client == null){
            client = createBuilder(null).build();
        }
        return client;
    }

    //获取数据请求格式
    public String getParamContent(HashMap<String,String> param){
        // A null map gives an empty body string.
        if(param == null) {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        String key,value;
        Set<String> keys = param.keySet();
        Iterator<String> it = keys.iterator();

        while(it.hasNext()){
            try {
                key = it.next();
                // Values are URL-encoded as UTF-8 but keys are not. For example, {a:"x y"} becomes
                // "a=x+y".
                value = URLEncoder.encode(param.get(key),"utf-8");
                if(sb.length() > 0){
                    sb.append("&");
                }
                sb.append(key+"="+value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public String getProtocol(){
        return protocol;
    }

    public RequestBody getRequestBody(Object param,int type){
        MediaType mediaType = MEDIA_TYPE_COMMON;
        if(type == 1){
            mediaType = MEDIA_TYPE_JSON;
        }
        RequestBody body = null;
        // Any other parameter type gives a null body.
        if(param instanceof String){
            body=RequestBody.create(mediaType, (String)param);
        }else if(param instanceof HashMap){
            body=RequestBody.create(mediaType, getParamContent((HashMap<String,String>)param));
        }
        return body;
    }

    //初始化https
    public void initClient(SSLSocketFactory factory,X509TrustManager trustManager, HostnameVerifier verifier,Dns dns){
        // A missing factory or verifier gives a plain client with no DNS or redirect settings, and
        // protocol stays unchanged.
        if(factory == null || verifier == null){
            client = new OkHttpClient();
        }else{
            // Without a trust manager, only the factory and the verifier are set.
            if(trustManager == null){
                client = createBuilder(dns).sslSocketFactory(factory).hostnameVerifier(verifier).build();
            }else{
                client = createBuilder(dns).sslSocketFactory(factory , trustManager).hostnameVerifier(verifier).build();
            }
            protocol = "https:";
        }
    }
}
