/*
 * Runs the kit's HTTP work by handing it to ThreadSwitchHelper.doInBackGround and posting every
 * callback through doOnUiThread. get and post prefix a path with getBaseUrl and go through
 * createRequest, which calls onStart, sends the request, parses a 200 body as JSON into the
 * caller's type and ends in onNext or onError. downLoadFromUrl saves a file beside a numOf_
 * sidecar holding its expected length, so a finished download is reused. The rest are helpers: a
 * network check, query-string building, and two device identifiers, one cached per process and one
 * hashed from build and settings values.
 */
package com.velnelia.opalyer.antiaddictionkit.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import com.velnelia.opalyer.antiaddictionkit.CgAntiAddiction;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.random.Random;

public class HttpUtil {

    private static String logTag = "HttpUtil";

    /**
     * Caches the value built by generatePhoneId; 0 means not yet generated, so the id is built
     * once per process and then reused.
     */
    private static AtomicLong uuid = new AtomicLong(0L);


    /**
     * These two values are only used to tell GET from POST inside createRequest.
     */
    private static int REQUEST_TYPE_GET = 0x11;
    private static int REQUEST_TYPE_POST = 0x12;


    /**
     * GET异步请求
     */
    public static <T> void get(String url, String param, Type mType, NetCallback<T> callback) {
        // The param string is appended after a question mark as given, so it must already be a
        // query string, for example one built by formatQueryData.
        createRequest(REQUEST_TYPE_GET, getBaseUrl() + url, param, mType, callback);
    }


    /**
     * POST异步请求
     */
    public static <T> void post(String url, String param, Type mType, NetCallback<T> callback) {
        // The param string becomes the UTF-8 request body, sent with a JSON content type.
        createRequest(REQUEST_TYPE_POST, getBaseUrl() + url, param, mType, callback);
    }


    /**
     * 1、对url组装
     * 2、获取repsonse
     * 3、获取number
     * 4、创建要写的file对象，获取长度比较
     * 5、下载过程
     */
    public static void downLoadFromUrl(final String path, final String savePath, final Func1<File> callback) {
        File fileDir = new File(savePath);
        if (!fileDir.exists()) {
            //创建文件夹,需要注意的是使用mkdirs()方法才能连续创建多个文件夹
            fileDir.mkdirs();
        }
        //取出路径以"/"分隔的最后一项
        final String filename = path.substring(path.lastIndexOf(File.separatorChar) + 1);
        //创建文件
        final File file = new File(savePath, filename);

        //将文件大小保存
        String numStr = "numOf_" + filename;
        // The sidecar holds the length recorded by the last download as decimal text; for a path
        // ending in /img/logo.png the file is logo.png and the sidecar numOf_logo.png, both in
        // savePath.
        File numfile = new File(savePath, numStr);
        if (numfile.exists()) {
            try {
                StringBuilder saveNumOfLengthStr = new StringBuilder();
                FileInputStream fis = new FileInputStream(numfile);
                BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                try {
                    String line;
                    while ((line = br.readLine()) != null) {
                        saveNumOfLengthStr.append(line);
                    }
                } finally {
                    br.close();
                }
                long saveNumOfLength = Long.parseLong(saveNumOfLengthStr.toString());
                // Reuses the file only when its size equals the recorded length, so a transfer cut
                // off midway leaves a shorter file and leads to a fresh download; on reuse the
                // callback runs at once on the calling thread rather than through doOnUiThread.
                if (file.exists() && file.length() == saveNumOfLength) {
                    //已经下载过了，同时长度也已经下载完了
                    callback.call(file);
                    return;
                }
            } catch (Exception e) {
                // An unreadable or non-numeric sidecar is logged and the code falls through to a
                // fresh download.
                e.printStackTrace();
            }
        }

        // Every outcome from here is posted through doOnUiThread: the file on success, null on a
        // non-200 code or any exception.
        ThreadSwitchHelper.getInstance().doInBackGround(new Func0() {
            @Override
            public void call() {
                HttpURLConnection urlConnection = null;
                try {
                    URL url = new URL(path);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    setHttpCommonParams(urlConnection, true);
                    urlConnection.setDoOutput(false);
                    urlConnection.connect();

                    int responseCode = urlConnection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = urlConnection.getInputStream();
                        //文件总大小 这个总大小也是那个请求回来的http resp中知道的
                        int filesize = urlConnection.getContentLength();

                        //将文件大小保存
                        String numStr = "numOf_" + urlConnection.getURL().getFile().substring(
                                urlConnection.getURL().getFile().lastIndexOf(File.separatorChar) + 1);
                        File numfile = new File(savePath, numStr);
                        if (!numfile.exists()) {
                            //创建文件
                            numfile.createNewFile();
                        }
                        // The length is written before the body, so the sidecar names the size a
                        // complete file must reach; when the server sends no length,
                        // getContentLength gives -1, which no file length matches, so such files
                        // are downloaded again on every call.
                        FileOutputStream fosnum = new FileOutputStream(numfile);
                        fosnum.write(("" + filesize).getBytes());
                        fosnum.close();


                        //将下载文件写入本地
                        String filename = urlConnection.getURL().getFile().substring(
                                urlConnection.getURL().getFile().lastIndexOf(File.separatorChar) + 1);
                        //创建文件
                        final File file = new File(savePath, filename);
                        if (!file.exists()) {
                            //创建文件
                            file.createNewFile();
                        }
                        // Opening the stream without append truncates any earlier partial file, so
                        // the body is always written from the start.
                        FileOutputStream fos = new FileOutputStream(file);

                        //读取
                        BufferedInputStream bis = new BufferedInputStream(inputStream);
                        // Copies in 1024-byte chunks until read returns -1; the finally closes the
                        // streams even when a read fails, and that exception then reaches the
                        // outer catch.
                        try {
                            byte[] buffer = new byte[1024];
                            int len;
                            while ((len = bis.read(buffer)) != -1) {
                                fos.write(buffer, 0, len);
                            }
                        } finally {
                            //关闭资源
                            fos.close();
                            inputStream.close();
                            bis.close();
                        }
                        //下载完成
                        ThreadSwitchHelper.getInstance().doOnUiThread(new Func0() {
                            @Override
                            public void call() {
                                callback.call(file);
                            }
                        });
                    } else {
                        //请求失败
                        ThreadSwitchHelper.getInstance().doOnUiThread(new Func0() {
                            @Override
                            public void call() {
                                callback.call(null);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    //失败
                    ThreadSwitchHelper.getInstance().doOnUiThread(new Func0() {
                        @Override
                        public void call() {
                            callback.call(null);
                        }
                    });
                } finally {
                    // Disconnect runs on every path, including after the callbacks have been
                    // posted.
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
        });
    }


    /**
     * 检测网络状态
     */
    public static boolean checkNetStatus() {
        // With no live activity or no ConnectivityManager the network counts as available; the
        // result is false only when there is no active network, otherwise it is that network's
        // isAvailable flag.
        Activity activity = (Activity) CgAntiAddiction.getInstance().getActivityWeakReference().get();
        if (activity == null) {
            return true;
        }
        boolean netStatus = true;
        ConnectivityManager mConnectivityManager = (ConnectivityManager) (activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        if (mConnectivityManager != null) {
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo == null) {
                netStatus = false;
            } else {
                netStatus = mConnectivityManager.getActiveNetworkInfo().isAvailable();
            }
        }
        return netStatus;
    }


    /**
     * 设置普通http请求参数
     */
    private static void setHttpCommonParams(HttpURLConnection urlConnection, boolean isJson) {
        // Reads time out after 8 seconds and connects after 15; isJson only adds the JSON
        // Content-Type header, and downLoadFromUrl also passes true.
        urlConnection.setReadTimeout(8000);
        urlConnection.setConnectTimeout(15000);
        // Read from the urlConnection
        urlConnection.setDoInput(true);
        // 不用缓存
        urlConnection.setUseCaches(false);
        // 设置维持长连接
        urlConnection.setRequestProperty("Connection", "Keep-Alive");
        // 设置字符集
        urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
        // 设置文件字符集:
        if (isJson) {
            urlConnection.setRequestProperty("Content-Type", "application/json");
        }
    }


    /**
     * 发起异步请求
     */
    private static <T> void createRequest(final int requestType, String server_url, final String message, Type typeOfT, final NetCallback<T> callback) {
        Log.d(logTag, "url: " + server_url);
        final String url = server_url;
        final ThreadSwitchHelper helper = ThreadSwitchHelper.getInstance();
        // onStart is posted before the background work is queued, and every path of that work then
        // ends in one posted onNext or onError.
        helper.doOnUiThread(new Func0() {
            @Override
            public void call() {
                callback.onStart();
            }
        });
        helper.doInBackGround(new Func0() {
            @Override
            public void call() {
                HttpURLConnection urlConnection = null;
                try {
                    StringBuilder response = new StringBuilder();
                    String fullUrl;
                    // GET puts the message after a question mark, so an empty message leaves a URL
                    // ending in ?; POST keeps the URL bare and sends the message as the body.
                    if (requestType == REQUEST_TYPE_POST) {
                        fullUrl = url;
                    } else {
                        fullUrl = url + "?" + message;
                    }
                    URL url = new URL(fullUrl);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    setHttpCommonParams(urlConnection, requestType == REQUEST_TYPE_POST);
                    //设置写入参数
                    urlConnection.setDoOutput(requestType == REQUEST_TYPE_POST);
                    //设置请求方式
                    urlConnection.setRequestMethod(requestType == REQUEST_TYPE_GET ? "GET" : "POST");
                    //connect
                    urlConnection.connect();

                    //处理参数
                    if (requestType == REQUEST_TYPE_POST) {
                        // The body is written after connect and flushed before getResponseCode
                        // reads the reply.
                        BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8"));
                        bufferedWriter.write(message);
                        bufferedWriter.flush();
                    }

                    //获得响应状态
                    int responseCode = urlConnection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        // readLine strips line breaks, so a multi-line body is joined into one
                        // string; the JSON stays valid because breaks there are only whitespace
                        // between tokens.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            response.append(line);
                        }

                        // A body that parses to null is reported to onError with the message 结果为空,
                        // so onNext never receives null.
                        final T result = CgGsonUtil.fromJson(response.toString(), typeOfT);
                        helper.doOnUiThread(new Func0() {
                            @Override
                            public void call() {
                                if (result == null) {
                                    callback.onError(new Exception("结果为空"));
                                } else {
                                    //在主线程里处理结果
                                    callback.onNext(result);
                                }
                            }
                        });
                    } else {
                        //请求失败
                        //在主线程里处理结果
                        urlConnection.disconnect();
                        // The error carries the HTTP status, giving 错误响应:404 for a 404 reply.
                        helper.doOnUiThread(new Func0() {
                            @Override
                            public void call() {
                                callback.onError(new Exception("错误响应:" + responseCode));
                            }
                        });

                    }
                } catch (final Exception e) {
                    // Covers URL, connection and I/O failures alike; the caught exception itself
                    // is what reaches onError.
                    Log.e("net error", "网络请求错误");
                    helper.doOnUiThread(new Func0() {
                        @Override
                        public void call() {
                            callback.onError(e);
                        }
                    });


                } finally {
                    //关闭连接
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }

                }

            }
        });

    }


    /**
     * Collects the whole stream into memory in 1024-byte chunks and leaves closing the input
     * stream to the caller.
     */
    private static byte[] readInputStream(InputStream in) throws IOException {
        byte[] buffer = new byte[1024];
        int len;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        while ((len = in.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        bos.close();
        return bos.toByteArray();
    }


    /**
     * 获取base url, 根据环境获取
     */
    public static String getBaseUrl() {
        String env = CgAntiAddiction.getInstance().getEnv();
        boolean envExist = env != null && !env.isEmpty();
        StringBuilder sb = new StringBuilder("https://");
        if (envExist) {
            sb.append(env).append("-");
        }
        sb.append("api.service.example/");
        return calbevan.ServerSetting.rewrite(sb.toString());
    }


    /**
     * 将map对象转为url参数
     */
    public static String formatQueryData(Map<String, String> param) {

        // Joins pairs in the map's iteration order without URL-encoding: a=1 and b=x y give
        // a=1&b=x y, an empty map gives an empty string, and a null value becomes the text null.
        StringBuilder sb = new StringBuilder();
        for (String key : param.keySet()
        ) {

            if (sb.length() != 0) {
                sb.append("&");
            }
            sb.append(key).append("=").append(param.get(key));

        }
        return sb.toString();
    }


    /**
     * 生成唯一的id
     */
    public static String generatePhoneId(Context context) {

        // The id is built on the first call and kept in the static field, so later calls in the
        // same process return the same value.
        if (uuid.get() == 0L) {
            //生成唯一的uuid
            String currentTime = String.valueOf(System.currentTimeMillis());
            // Appends the millisecond clock, elapsedRealtime mod 1000 and a random value mod 1000
            // as unpadded decimal text, so remainders of 7 and 42 add the digits 742 after the
            // clock digits.
            uuid.set(Long.parseLong(
                    new StringBuilder()
                            .append(currentTime) //13位长度
                            .append(SystemClock.elapsedRealtime() % 1000) //3位长度
                            .append(Random.Default.nextInt(1000000, 9999999) % 1000) // 3位
                            .toString()
            ));
        }

        String stringUuid = String.valueOf(uuid.get());
        Log.d(logTag, "生成的uuid: " + stringUuid);
        return stringUuid;
    }


    /**
     * Concatenates the build serial, a digit string derived from build fields and the ANDROID_ID
     * setting, then returns the MD5 of that text as 32 uppercase hex characters.
     */
    public static String getUUid(Context context) {
        //获取设备id
        String m_szAndroidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        String m_szDevIDShort = "serial";
        try {
            // SERIAL is read by reflection; if the lookup fails or the value is null, the
            // exception is swallowed and the text serial stays in place.
            Class<?> c = Class.forName("android.os.Build");
            Field serial = c.getField("SERIAL");
            m_szDevIDShort = serial.get(null).toString();
        } catch (Exception ignored) {

        }

        // After the prefix 38, each of the 13 build fields adds one digit, its length mod 10; a
        // MODEL of length 12, for example, adds 2.
        String m_szDevIDShorter = "38" +
                Build.BOARD.length() % 10 +
                Build.BRAND.length() % 10 +
                Build.CPU_ABI.length() % 10 +
                Build.DEVICE.length() % 10 +
                Build.DISPLAY.length() % 10 +
                Build.HOST.length() % 10 +
                Build.ID.length() % 10 +
                Build.MANUFACTURER.length() % 10 +
                Build.MODEL.length() % 10 +
                Build.PRODUCT.length() % 10 +
                Build.TAGS.length() % 10 +
                Build.TYPE.length() % 10 +
                Build.USER.length() % 10;

        String uniqueId = m_szDevIDShort + m_szDevIDShorter + m_szAndroidID;

        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // If MD5 is unavailable the unhashed concatenation is returned instead, so the result's
        // length is not fixed in that case.
        if (messageDigest == null) {
            return uniqueId;
        }
        byte[] digest = messageDigest.digest(uniqueId.getBytes());
        StringBuilder sb = new StringBuilder();
        for (byte temp :
                digest) {
            // Masks the byte to the range 0 to 255 and pads values up to 15 with a leading zero,
            // so 0x0A gives 0a and every byte gives exactly two hex digits before the
            // upper-casing.
            int b = 0xFF & temp;
            if (b <= 0xF) {
                //小于等于15，则补齐一位0
                sb.append("0");

            }
            sb.append(Integer.toHexString(b));
        }

        StringBuilder uuid = new StringBuilder(sb.toString().toUpperCase());
        Log.e("HttpUtil", "最终组合uuid： " + uuid);
        return uuid.toString();
    }


}
