/*
 * Sends blocking HTTP GET and POST requests with HttpURLConnection and returns the response body
 * as a string. Both methods use a three-minute connect timeout and throw IOException for any
 * status other than 200. Otherwise they read the whole body through readStream, which decodes it
 * as GBK whatever charset the server declares. POST bodies are encoded as UTF-8 and sent as
 * form-urlencoded data.
 */
package com.landicorp.android.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

public class HttpUtil {

    private static final String METHOD_POST = "POST";
    private static final String METHOD_GET = "GET";

    private static final int HTTP_OK = 200;
    /**
     * 3 × 60 × 1000 = 180000 ms, applied only as the connect timeout; no read timeout is set.
     */
    private static final int TIMEOUT_MS = 3 * 60 * 1000;

    public static String httpGet(String url) throws IOException {
        URL myURL;
        int responseCode;
        InputStream inputStream;
        HttpURLConnection con;

        myURL = new URL(url);
        con = (HttpURLConnection) myURL.openConnection();
        con.setDoInput(true); //设置可从服务器读取内容
        con.setConnectTimeout(TIMEOUT_MS); //设置超时时间
        con.setRequestMethod(METHOD_GET);  //设置请求方式为get
        con.setRequestProperty("accept", "*/*");//设置要连接的属性
        con.connect();  //建立连接
        responseCode = con.getResponseCode();

        // Any status other than exactly 200, including other 2xx codes such as 201 or 204, is
        // reported as a failure with the code in the message.
        if (responseCode != HTTP_OK) {
            throw new IOException("请求失败:" + responseCode);
        } else {
            String rtnData;

            inputStream = con.getInputStream();
            rtnData = readStream(inputStream);
            con.disconnect();

            return rtnData;
        }
    }

    public static String httpPost(String url, String content) throws IOException {
        URL myURL;
        // The body is encoded before connecting so Content-Length can carry the exact byte count.
        // For example, "a=中" is 5 bytes in UTF-8.
        byte[] data = content.getBytes("utf-8");
        HttpURLConnection con;

        myURL = new URL(url);
        con = (HttpURLConnection) myURL.openConnection();
        con.setConnectTimeout(TIMEOUT_MS);
        con.setDoOutput(true);

        con.setDoInput(true);
        con.setUseCaches(false);
        con.setRequestMethod(METHOD_POST);//设置请求方式

        con.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
        con.setRequestProperty("Charset", "UTF-8");

        con.setRequestProperty("Content-Length", String.valueOf(data.length));
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        con.connect();  //建立连接

        // The body is written and the stream closed before getResponseCode, which then waits for
        // the server's reply.
        DataOutputStream outputStream = new DataOutputStream(con.getOutputStream());
        outputStream.write(data);
        outputStream.flush();
        outputStream.close();

        int responseCode = con.getResponseCode();

        if (responseCode != HTTP_OK) {
            throw new IOException("请求失败,responseCode:" + responseCode);
        } else {
            String rtnData;
            InputStream inputStream;

            inputStream = con.getInputStream();
            rtnData = readStream(inputStream);
            con.disconnect();

            return rtnData;
        }
    }

    private static String readStream(InputStream inputStream) throws IOException {
        String rtnData;
        int len;
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        try {

            // Copies the stream in 1024-byte chunks until read returns -1. A read error is logged
            // and rethrown, so callers still see the IOException.
            while ((len = inputStream.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }

        } catch (IOException e) {

            e.printStackTrace();
            throw e;
        }

        byte[] content = os.toByteArray();
        // GBK is always used here, whatever charset the response headers name.
        rtnData = new String(content, Charset.forName("GBK"));

        return rtnData;
    }
}
