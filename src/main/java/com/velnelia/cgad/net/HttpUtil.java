/*
 * Wraps HttpURLConnection for the SDK's API calls. get, post and postWithJson join getBaseUrl with
 * a path and hand off to createRequest, which posts onStart, runs the request in the background,
 * parses a 200 body with CgGsonUtil and reports through NetCallback via doOnUiThread.
 * setHttpCommonParams is shared by every request and by downloadFile and applies timeouts, the
 * content type and any TLS objects from CgAdSdkConfig. paramEncrypt turns a payload into
 * URL-encoded Base64 RSA ciphertext using the configured public key.
 */
package com.velnelia.cgad.net;

import android.util.Base64;
import android.util.Log;

import com.velnelia.cgad.CgAdSdk;
import com.velnelia.cgad.functions.Func0;
import com.velnelia.cgad.util.CgGsonUtil;
import com.velnelia.cgad.util.CgInitContentProvider;
import com.velnelia.cgad.util.ThreadSwitchHelper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;

import javax.crypto.Cipher;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HttpUtil {

    /**
     * These two values select the request style in createRequest.
     */
    public static int REQUEST_TYPE_GET = 0x11;
    public static int REQUEST_TYPE_POST = 0x12;

    public static <T> void createRequest(final int requestType,
                                          final String url,
                                          final String param,
                                          final Type type,
                                          final NetCallback<T> callback,
                                          boolean formType) {
        Log.d(CgAdSdk.logTag, "url: " + url);
        ThreadSwitchHelper helper = new ThreadSwitchHelper();

        // onStart is posted before the background work is queued, so it comes ahead of onNext or
        // onError.
        helper.doOnUiThread(new Func0() {
            @Override
            public void call() {
                callback.onStart();
            }
        });

        helper.doInBackGround(new Func0() {
            @Override
            public void call() {
                StringBuilder sb = new StringBuilder();
                HttpURLConnection connection = null;
                try {
                    // A POST sends param in the body; any other type appends it as a query string,
                    // e.g. url + "?a=1&b=2".
                    connection = (HttpURLConnection) new URL((requestType == REQUEST_TYPE_POST) ? url : url + "?" + param).openConnection();
                    setHttpCommonParams(connection, formType);
                    // Output is only enabled for POST, which is needed before getOutputStream can
                    // be used.
                    connection.setDoOutput(requestType == REQUEST_TYPE_POST);
                    connection.setRequestMethod(requestType == REQUEST_TYPE_GET ? "GET" : "POST");
                    connection.connect();
                    if (requestType == REQUEST_TYPE_POST) {
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(),
                                "UTF-8"));
                        writer.write(param);
                        writer.flush();
                    }
                    // Only 200 is read as success; any other code, redirects included, becomes
                    // onError with the code in the message.
                    int responseCode = connection.getResponseCode();
                    if (responseCode == HttpsURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        String line;
                        // readLine drops line breaks, so the body is joined into one line before
                        // JSON parsing.
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                        final T result = CgGsonUtil.fromJson(sb.toString(), type);
                        helper.doOnUiThread(new Func0() {
                            @Override
                            public void call() {
                                // An unparsable or empty body gives a null result, which is
                                // reported as an error, so onNext never receives null.
                                if(result == null) {
                                    callback.onError(new Exception("结果为空"));
                                } else {
                                    callback.onNext(result);
                                }
                            }
                        });
                    } else {
                        connection.disconnect();
                        helper.doOnUiThread(new Func0() {
                            @Override
                            public void call() {
                                callback.onError(new Exception("错误响应:" + responseCode));
                            }
                        });
                    }
                } catch (final Exception e) {
                    Log.e("net error", "网络请求错误");
                    helper.doOnUiThread(new Func0() {
                        @Override
                        public void call() {
                            callback.onError(e);
                        }
                    });
                } finally {
                    // connection is still null if the URL could not be opened, so disconnect only
                    // runs when it was created.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    public static <T> void get(String path, String param, Type type, NetCallback<T> callback) {
        // The GET also sends the form content type header.
        createRequest(REQUEST_TYPE_GET, getBaseUrl() + path, param, type, callback, true);
    }

    public static <T> void post(String path, String param, Type type, NetCallback<T> callback) {
        createRequest(REQUEST_TYPE_POST, getBaseUrl() + path, param, type, callback, true);
    }

    /**
     * Same as post, but the body is labelled as UTF-8 JSON instead of form data.
     */
    public static <T> void postWithJson(String path, String param, Type type, NetCallback<T> callback) {
        createRequest(REQUEST_TYPE_POST, getBaseUrl() + path, param, type, callback, false);
    }

    /**
     * Runs on its own thread with no callback, and the file is written only on a 200 response.
     * isForce is passed straight to setUseCaches, overriding the false set by setHttpCommonParams.
     */
    public static void downloadFile(final String url, final boolean isForce) {

        new Thread() {
            @Override
            public void run() {
                InputStream is = null;
                BufferedInputStream bis = null;
                FileOutputStream fos = null;
                HttpURLConnection conn = null;
                File savePath = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    setHttpCommonParams(conn, true);
                    conn.setUseCaches(isForce);
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("Charset", "utf-8");
                    //开始连接
                    conn.connect();

                    // The file name comes from the URL's path and query, e.g. "/res/a.png?v=2"
                    // gives "a.png?v=2", placed in the external cache dir.
                    savePath = getFileByUrl(conn.getURL().getFile());
                    if (savePath == null) {
                        return;
                    }
                    File parentFile = savePath.getParentFile();
                    if (parentFile != null && parentFile.exists()) {
                        File[] files = parentFile.listFiles();
                        // When the folder holds more than 20 entries, the first ten returned by
                        // listFiles are deleted, and that order is not defined by the File API.
                        if (files != null && files.length > 20) {
                            for (int i = 0; i < 10; i++) {
                                if (files[i] != null && files[i].exists())
                                    files[i].delete();
                            }
                        }
                    }
                    int responseCode = conn.getResponseCode();
                    conn.getHeaderFields();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        is = conn.getInputStream();
                        conn.getContentLength();
                        bis = new BufferedInputStream(is);
                        fos = new FileOutputStream(savePath);
                        byte[] bt = new byte[1024];
                        int leng;
                        while ((leng = bis.read(bt)) != -1) {
                            fos.write(bt, 0, leng);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A file that was opened but failed mid-download is deleted, so no partial
                    // file remains under that name.
                    if (fos != null && savePath != null) {
                        savePath.delete();
                    }
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                        if (bis != null) {
                            bis.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }.start();
    }

    /**
     * The part after the last separator becomes the name; any exception, such as a null url,
     * returns null.
     */
    public static File getFileByUrl(String url) {
        try {
            String fileName = url.substring(url.lastIndexOf(File.separatorChar) + 1);
            return new File(CgInitContentProvider.globalContext.getExternalCacheDir(),fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setHttpCommonParams(HttpURLConnection connection, boolean formType) {
        // Read timeout is 8 s and connect timeout 15 s.
        connection.setReadTimeout(8000);
        connection.setConnectTimeout(15000);
        connection.setDoInput(true);
        connection.setUseCaches(false);
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.setRequestProperty("Accept-Charset", "UTF-8");


        if (formType) {
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        } else {
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        }

        if (CgAdSdk.getInstance().getConfig() != null) {
            HostnameVerifier hostnameVerifier = CgAdSdk.getInstance().getConfig().getHostnameVerifier();
            SSLSocketFactory sslSocketFactory = CgAdSdk.getInstance().getConfig().getSslSocketFactory();
            // Custom TLS applies only to HTTPS connections and only when both objects are
            // configured.
            if (connection instanceof HttpsURLConnection && hostnameVerifier != null && sslSocketFactory != null) {
                HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
                httpsConnection.setHostnameVerifier(hostnameVerifier);
                httpsConnection.setSSLSocketFactory(sslSocketFactory);
            }
        }

    }


    /**
     * Pairs are joined as key=value with "&" in the map's iteration order, without URL encoding;
     * an empty map gives "" and a null value becomes the text null.
     */
    public static String formatQueryData(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (String key : map.keySet()) {
            if (sb.length() != 0) {
                sb.append("&");
            }
            sb.append(key)
                    .append("=")
                    .append(map.get(key));
        }
        return sb.toString();
    }

    public static <T> String paramEncrypt(T data) {
        try {
            // The configured public key is Base64 X.509 (SubjectPublicKeyInfo) data.
            byte[] publicKeyBytes = Base64.decode(CgAdSdk.getInstance().getConfig().getPublicKey(), Base64.DEFAULT);
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(publicKeyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            String uploadJson = CgGsonUtil.toJson(data);
            Log.v(CgAdSdk.logTag, "uploadJson: " + uploadJson);
            byte[] decrypt = uploadJson.getBytes("UTF-8");
            // The JSON is encrypted in 117-byte chunks, the PKCS#1 v1.5 limit for a 1024-bit key
            // (128 - 11). For example, 250 bytes gives dlen 2, len 3 and chunks of 117, 117 and
            // 16.
            int dlen = decrypt.length / 117;
            int len = decrypt.length % 117 == 0 ? dlen : dlen + 1;
            ByteArrayOutputStream out = new ByteArrayOutputStream(len * 117);

            int temp = 0;
            int i = 0;
            while (temp < decrypt.length) {
                int r = decrypt.length - temp;
                int j = 117;
                if (r <= 117) {
                    j = r;
                }
                // Each chunk is encrypted on its own, and the ciphertext blocks are concatenated
                // in order.
                byte[] res = cipher.doFinal(decrypt, temp, j);
                out.write(res);
                i++;
                temp = i * 117;
            }
            out.close();
            byte[] resultB = out.toByteArray();
            // The ciphertext is Base64-encoded and then URL-encoded, which also escapes the line
            // breaks that Base64.DEFAULT inserts.
            return URLEncoder.encode(Base64.encodeToString(resultB, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(CgAdSdk.logTag, "param encrypt fail." + e.toString());
        }
        // Any failure, such as a missing or malformed key, returns null instead of throwing.
        return null;
    }

    public static String getBaseUrl() {
        String env = CgAdSdk.getInstance().getConfig().getEnv();
        // A non-empty env is put in front of the host with a hyphen, and the result is passed
        // through ServerSetting.rewrite before it is returned.
        return calbevan.ServerSetting.rewrite("https://" + ((env == null || env.isEmpty()) ? "" : (env + "-")) + "api.ads.example/advertisement/");
    }

}
