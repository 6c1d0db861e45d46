/*
 * Sends blocking HTTP GET and form-encoded POST requests with HttpURLConnection and returns the
 * response body as a string. Both methods set only a connect timeout and throw IOException for any
 * status other than 200, so callers see a failed request only as an exception. readStream drains
 * the response stream into memory before it is decoded. On Android these calls must run off the
 * main thread, or the platform throws NetworkOnMainThreadException.
 */
package com.landicorp.android.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Http请求工具类
 */
public class HttpUtil2 {

    private static final int httpOkCode = 200;
    /**
     * 3 * 60 * 1000 = 180000 ms, used only as the connect timeout; no read timeout is set.
     */
    private static final int httpTimeout = 3 * 60 * 1000;
    private static final String getMethod = "GET";
    private static final String postMethod = "POST";

    /**
     * Http的Get请求
     *
     * @param url 请求地址
     * @return Get请求的返回结果
     */
    public static String httpGet(String url) throws IOException {
        HttpURLConnection conn = null;
        String content = "";
        int responseCode;
        conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setDoInput(true);
        conn.setConnectTimeout(httpTimeout);
        conn.setRequestMethod(getMethod);
        conn.setRequestProperty("accept", "*/*");
        conn.connect();
        responseCode = conn.getResponseCode();
        // Only exactly 200 passes, so other 2xx codes such as 204 also throw, and the code is
        // included in the message.
        if (responseCode != httpOkCode) {
            throw new IOException("请求失败:" + responseCode);
        }
        content = readStream(conn.getInputStream());

        conn.disconnect();
        return content;
    }

    /**
     * Http的Post请求
     *
     * @param reqPostData 请求参数
     * @param url         发送地址
     * @return Post请求的返回结果
     */
    public static String httpPost(String url, String reqPostData) throws IOException {
        String content;
        int responseCode;
        HttpURLConnection conn = null;
        // The body is encoded to UTF-8 before the headers are set, so Content-Length counts bytes,
        // not characters. For example, "a=中" is 5 bytes.
        byte[] postData = reqPostData.getBytes("utf-8");
        DataOutputStream outputStream = null;
        conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(httpTimeout);
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod(postMethod);
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Charset", "UTF-8");
        conn.setRequestProperty("Content-Length", String.valueOf(postData.length));
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.connect();
        outputStream = new DataOutputStream(conn.getOutputStream());
        outputStream.write(postData);
        outputStream.flush();
        // The output is closed before getResponseCode, which finishes sending the request and then
        // reads the status line.
        outputStream.close();
        responseCode = conn.getResponseCode();
        if (responseCode != httpOkCode) {
            throw new IOException("请求失败,responseCode:" + responseCode);
        }
        content = readStream(conn.getInputStream());
        conn.disconnect();
        return content;
    }

    /**
     * 读取http请求结果
     */
    private static String readStream(InputStream inputStream) throws IOException {
        int count;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        try {
            // Reads in 1024-byte chunks until read returns -1; the buffer grows as needed.
            while ((count = inputStream.read(data)) != -1) {
                outputStream.write(data, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The read failure is printed and then rethrown, so the caller still gets the
            // IOException.
            throw e;
        }
        byte[] dataAll = outputStream.toByteArray();
        // Decodes with the platform default charset, which is UTF-8 on Android.
        return new String(dataAll);

    }

}
