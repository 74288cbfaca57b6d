/*
 * Sends HTTPS requests to a base URL that depends on the environment and reports the JSON-parsed
 * result through a NetCallback. post joins getBaseUrl with the given uri and hands it to execute.
 * execute posts onStart to the UI thread and then runs the request in the background. There it
 * opens and configures the connection through configureConnection, writes the body for a POST,
 * reads the response on HTTP 200 and parses it with CgGsonUtil into the requested Type. Every
 * outcome, success or error, is delivered back on the UI thread. Only post is public, so callers
 * outside the class can only send POST requests.
 */
package calbevan;

import android.util.Log;

import com.velnelia.opalyer.antiaddictionkit.CgAntiAddiction;
import com.velnelia.opalyer.antiaddictionkit.util.CgGsonUtil;
import com.velnelia.opalyer.antiaddictionkit.util.Func0;
import com.velnelia.opalyer.antiaddictionkit.util.NetCallback;
import com.velnelia.opalyer.antiaddictionkit.util.ThreadSwitchHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class HttpUtil2 {
    private static String TAG = "HttpUtil";

    private static int METHOD_GET = 0x11;
    private static int METHOD_POST = 0x12;


    /**
     * For a POST, paramStr is sent as the request body. For a GET, it is appended to the path as a
     * query string.
     */
    private static <T> void execute(final int method, final String path, final String paramStr, final Type type, final NetCallback<T> callback) {
        Log.d(TAG, "url: " + path);


        // onStart is queued on the UI thread before the network work is scheduled.
        ThreadSwitchHelper.getInstance().doOnUiThread(new Func0() {
            @Override
            public void call() {
                callback.onStart();
            }
        });


        ThreadSwitchHelper.getInstance().doInBackGround(new Func0() {
            @Override
            public void call() {
                HttpURLConnection conn = null;
                try {
                    //默认get请求，使用url+参数的方式
                    String paramUrl = path;
                    if (method == METHOD_POST) {
                        paramUrl = path;
                    } else {
                        // Example: path p with paramStr k=v becomes the URL p?k=v. paramStr is
                        // appended exactly as given, with no encoding.
                        paramUrl = path + "?" + paramStr;
                    }
                    URL url = new URL(paramUrl);
                    conn = (HttpURLConnection) url.openConnection();

                    boolean isPost = (method == METHOD_POST);
                    // configureConnection casts the connection to HttpsURLConnection, so a plain
                    // http URL throws here. That exception is caught below and reported through
                    // onError.
                    configureConnection(conn, isPost);
                    conn.setDoOutput(method == METHOD_POST);
                    conn.setRequestMethod(method == METHOD_GET ? "GET" : "POST");
                    conn.connect();

                    if (method == METHOD_POST) {
                        // The body is written as UTF-8 to match the JSON Content-Type that
                        // configureConnection sets for POST.
                        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
                        out.write(paramStr);
                        out.flush();
                    }

                    int responseCode = conn.getResponseCode();
                    // Only 200 counts as success. Any other status, including other 2xx codes, is
                    // reported to onError with the numeric code.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String line;
                        StringBuilder sb = new StringBuilder();
                        while ((line = in.readLine()) != null) {
                            // readLine strips line breaks, so the body is joined into one line
                            // before parsing.
                            sb.append(line);
                        }
                        // result is final so the UI-thread callback can capture it. A null parse
                        // result goes to onError rather than onNext.
                        final T result = CgGsonUtil.fromJson(sb.toString(), type);

                        ThreadSwitchHelper.getInstance().doOnUiThread(new Func0() {
                            @Override
                            public void call() {
                                if (result == null) {
                                    callback.onError(new Exception("结果为空"));
                                } else {
                                    callback.onNext(result);
                                }
                            }
                        });


                    } else {
                        conn.disconnect();
                        ThreadSwitchHelper.getInstance().doOnUiThread(new Func0() {
                            @Override
                            public void call() {
                                callback.onError(new Exception("错误响应:" + responseCode));
                            }
                        });
                    }
                } catch (final Exception e) {
                    Log.e("net error", "网络请求错误");
                    ThreadSwitchHelper.getInstance().doOnUiThread(new Func0() {
                        @Override
                        public void call() {
                            callback.onError(e);
                        }
                    });

                } finally {
                    // Runs on every path, so the connection is released whether the request
                    // succeeded or failed.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }

            }
        });


    }


    /**
     * The read timeout is 8 seconds and the connect timeout 15 seconds. The JSON Content-Type
     * header is added only when post is true.
     */
    private static void configureConnection(HttpURLConnection conn, boolean post) {
        conn.setReadTimeout(8 * 1000);
        conn.setConnectTimeout(15 * 1000);
        conn.setDoInput(true);
        conn.setUseCaches(false);
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Accept-Charset", "UTF-8");
        if (post) {
            conn.setRequestProperty("Content-Type", "application/json");
        }
        ((HttpsURLConnection) conn).setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        ((HttpsURLConnection) conn).setSSLSocketFactory(createSslSocketFactory());
    }

    /**
     * Passing null trust and key managers makes the context use the platform defaults. If creating
     * the context fails, the exception is swallowed and null is returned.
     */
    private static SSLSocketFactory createSslSocketFactory() {
        SSLSocketFactory sSLSocketFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // null trust managers: use the platform's default certificate validation
            sc.init(null, null, new SecureRandom());
            sSLSocketFactory = sc.getSocketFactory();
        } catch (Exception e) {
        }
        return sSLSocketFactory;
    }

    private static String getBaseUrl() {
        CgAntiAddiction instance = CgAntiAddiction.getInstance();
        String env = instance.getEnv();
        return ServerSetting.rewrite("https://" + ((env == null || env.isEmpty()) ? "" : (env + "-")) + "api.service.example/");
    }

    /**
     * uri is appended directly after the base URL, which ends in a slash. For example, v1/check
     * yields base + v1/check.
     */
    public static <T> void post(String uri, String para, Type type, NetCallback<T> callback) {
        execute(METHOD_POST, getBaseUrl() + uri, para, type, callback);
    }
}
