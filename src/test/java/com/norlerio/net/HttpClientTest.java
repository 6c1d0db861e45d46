/*
 * Sends requests through HttpClient and its builders to a local server that echoes each request
 * back inside the JSON envelope the handlers parse: code, message and data. Paths ending in /list
 * get an array of two echoes, and /fail gets code 500 in the body although the HTTP status is 200.
 * Callbacks store their arguments in an AtomicReference, and await pumps the main looper until one
 * is set, because responses are delivered there. Cases cover object and array mapping, params not
 * carried over on a reused builder, an error code in the body, and a refused connection.
 */
package com.norlerio.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Request;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    /** What the test server saw; it answers with it as data. */
    static class Echo {
        /**
         * Filled from the echo JSON; query is null when the request had none.
         */
        String method, path, query, body;
    }

    private HttpServer server;

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api.php/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // Reads the body byte by byte up to -1; the bytes are decoded as UTF-8 below.
                for (int b; (b = in.read()) != -1; ) body.write(b);
                String path = exchange.getRequestURI().getPath();
                // Values go into the JSON as they are, so the requests here contain no quotes or
                // backslashes.
                String echo = String.format("{\"method\":\"%s\",\"path\":\"%s\",\"query\":\"%s\",\"body\":\"%s\"}",
                        exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(), body.toString("UTF-8"));
                String answer = path.endsWith("/fail") ? "{\"code\":500,\"message\":\"卡号不存在\",\"data\":null}"
                        : "{\"code\":200,\"message\":\"成功\",\"data\":" + (path.endsWith("/list") ? "[" + echo + "," + echo + "]" : echo) + "}";
                byte[] bytes = answer.getBytes("UTF-8");
                // The status is always 200; errors appear only in the code field.
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        // Builders append their segment and action to this base, for example other/news.
        HttpClient.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/api.php/");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static Object[] await(AtomicReference<Object[]> result) throws InterruptedException {
        // Deadline of 10 s; idling the main looper on each round runs any callback posted to it.
        long end = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer", result.get());
        return result.get();
    }

    private static JSONObjectResponseHandler<Echo> objectHandler(final AtomicReference<Object[]> result) {
        return new JSONObjectResponseHandler<Echo>(Echo.class) {
            @Override
            public void onResponse(int code, String message, Echo data) {
                // Index 0 holds the code, 1 the message, and 2 the mapped object or, on error, the
                // Throwable.
                result.set(new Object[]{code, message, data});
            }

            @Override
            public void onErrorResponse(int code, String message, Throwable error) {
                result.set(new Object[]{code, message, error});
            }
        };
    }

    @Test
    public void objectAnswerAndNoParamsCarriedOverOnTheSameBuilder() throws Exception {
        AtomicReference<Object[]> first = new AtomicReference<>();
        HttpClient.handle(HttpClient.BUILDER_OTHER.setMethod(Request.Method.POST).setAction("news")
                .setParams(new RequestParams().put("limit", 5).put("auser", "张三")).setHandler(objectHandler(first)));
        Echo echo = (Echo) await(first)[2];
        // The form body is URL-encoded UTF-8 with each pair followed by an ampersand, hence the
        // trailing ampersand after the encoded name.
        assertEquals("POST /api.php/other/news limit=5&auser=%E5%BC%A0%E4%B8%89&", echo.method + " " + echo.path + " " + echo.body);

        AtomicReference<Object[]> second = new AtomicReference<>();
        // Same builder, no setParams: the null query and empty body show that the previous params
        // did not stay.
        HttpClient.handle(HttpClient.BUILDER_OTHER.setMethod(Request.Method.GET).setAction("getBusinessHall").setHandler(objectHandler(second)));
        echo = (Echo) await(second)[2];
        assertEquals("GET /api.php/other/getBusinessHall null ", echo.method + " " + echo.path + " " + echo.query + " " + echo.body);
    }

    @Test
    public void arrayAnswerIsMappedToAList() throws Exception {
        final AtomicReference<Object[]> result = new AtomicReference<>();
        HttpClient.handle(HttpClient.BUILDER_DEFAULT.setMethod(Request.Method.GET).setAction("list")
                .setParams(new RequestParams().put("cardno", "123")).setHandler(new JSONArrayResponseHandler<Echo>(Echo.class) {
                    @Override
                    public void onResponse(int code, String message, List<Echo> data) {
                        result.set(new Object[]{code, message, data});
                    }

                    @Override
                    public void onErrorResponse(int code, String message, Throwable error) {
                        result.set(new Object[]{code, message, error});
                    }
                }));
        Object[] answer = await(result);
        List<?> data = (List<?>) answer[2];
        assertEquals(2, data.size());
        // GET puts the params in the query, and the default builder maps to user/.
        assertEquals("成功 /api.php/user/list cardno=123", answer[1] + " " + ((Echo) data.get(1)).path + " " + ((Echo) data.get(1)).query);
    }

    @Test
    public void serverErrorCodeGoesToOnErrorResponse() throws Exception {
        AtomicReference<Object[]> result = new AtomicReference<>();
        // The pay builder with the fail action gets envelope code 500, and its message reaches
        // onErrorResponse.
        HttpClient.handle(HttpClient.BUILDER_PAY.setMethod(Request.Method.POST).setAction("fail").setHandler(objectHandler(result)));
        Object[] answer = await(result);
        assertEquals(500, answer[0]);
        assertEquals("卡号不存在", answer[1]);
        assertNotNull((Throwable) answer[2]);
    }

    @Test
    public void networkErrorGoesToOnErrorResponse() throws Exception {
        // Binding to port 0 and then closing leaves a port nothing listens on, so the connection
        // is refused.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();
        HttpClient.setBaseUrl("http://127.0.0.1:" + closedPort + "/api.php/");
        AtomicReference<Object[]> result = new AtomicReference<>();
        HttpClient.handle(HttpClient.BUILDER_DEFAULT.setMethod(Request.Method.POST).setAction("login").setHandler(objectHandler(result)));
        Object[] answer = await(result);
        // With no answer from a server the code is -1.
        assertEquals(-1, answer[0]);
        assertNotNull((Throwable) answer[2]);
    }
}
