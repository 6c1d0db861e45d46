package com.landicorp.android.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * HttpUtil, HttpUtil2 and SocketExchange reach hosts on 127.0.0.1 at the address kept in AppConfig;
 * AppUtils checks typed input.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HostExchangeTest {

    @Test
    public void exchangesReachTheConfiguredHost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppConfig config = AppConfig.getInstance();
        // Clearing store before init makes init build it for this application.
        config.store = null; // the singleton may still hold an earlier test's context
        config.init(app);

        // Port 0 lets the system pick a free port, which is read back before the URLs are built.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            // The answer is method, URI and body joined by spaces, so a GET with no body ends in a
            // trailing space.
            byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + new String(readAll(exchange.getRequestBody()), "UTF-8")).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        http.start();
        // The exchanges read host and port from AppConfig, so the port must be stored before the
        // calls.
        config.put(AppConfig.portKey, String.valueOf(http.getAddress().getPort()));
        String host = "http://" + config.get(AppConfig.ipKey) + ":" + config.get(AppConfig.portKey);
        try {
            assertEquals("GET /meter?id=7 ", HttpUtil.httpGet(host + "/meter?id=7"));
            assertEquals("POST /pay a=1&b=2", HttpUtil.httpPost(host + "/pay", "a=1&b=2"));
            assertEquals("GET /meter?id=8 ", HttpUtil2.httpGet(host + "/meter?id=8"));
            assertEquals("POST /pay c=3", HttpUtil2.httpPost(host + "/pay", "c=3"));
        } finally {
            http.stop(0);
        }

        // The host takes longer than 30 ms to answer: the configured timeouts are seconds.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Thread host8583 = new Thread(() -> {
                try (Socket s = server.accept()) {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    // The request starts with a 2-byte big-endian length: {0, 3, ...} announces 3
                    // payload bytes.
                    byte[] request = new byte[in.readUnsignedShort()];
                    in.readFully(request);
                    Thread.sleep(300);
                    OutputStream out = s.getOutputStream();
                    // The reply has its own 2-byte length, 3 + 1 = 4, covering the extra 0x00 byte
                    // and the 3-byte echo, so the expected answer is {0, 4, 0x00, 0x12, 0x34,
                    // 0x56}.
                    out.write(new byte[] {0, (byte) (request.length + 1), 0x00});
                    out.write(request);
                    out.flush();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            host8583.start();
            config.put(AppConfig.portKey, String.valueOf(server.getLocalPort()));
            assertArrayEquals(new byte[] {0, 4, 0x00, 0x12, 0x34, 0x56}, SocketExchange.exchange(new byte[] {0, 3, 0x12, 0x34, 0x56}));
            // Waits for the host thread to finish before the server socket closes.
            host8583.join();
        }
        // A separate PropertyFile on the same file name sees the port stored above and a receive
        // timeout of 30.
        PropertyFile kept = new PropertyFile(app, "misposappconfigpara.dat");
        assertEquals(config.get(AppConfig.portKey), kept.getValue(AppConfig.portKey));
        assertEquals("30", kept.getValue(AppConfig.receiveTimeoutKey));
    }

    @Test
    public void failedRequestsThrowIOException() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            // A length of -1 tells the JDK server to send no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        http.start();
        String host = "http://127.0.0.1:" + http.getAddress().getPort();
        try {
            assertThrows(IOException.class, () -> HttpUtil.httpGet(host + "/meter"));
            assertThrows(IOException.class, () -> HttpUtil.httpPost(host + "/pay", "a=1"));
            assertThrows(IOException.class, () -> HttpUtil2.httpGet(host + "/meter"));
            assertThrows(IOException.class, () -> HttpUtil2.httpPost(host + "/pay", "a=1"));
        } finally {
            http.stop(0);
        }

        // The connection drops in the middle of the body: one chunk, then no last chunk.
        try (ServerSocket server = new ServerSocket(0, 2, InetAddress.getByName("127.0.0.1"))) {
            Thread cut = new Thread(() -> {
                for (int i = 0; i < 2; i++) {
                    try (Socket s = server.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "US-ASCII"));
                        // Skips the request headers up to the blank line that ends them.
                        while (!in.readLine().isEmpty()) { }
                        // Declares chunked encoding and sends one 3-byte chunk; the socket then
                        // closes without the zero-length last chunk, so the client reaches end of
                        // stream inside the body.
                        s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n3\r\nabc\r\n".getBytes("US-ASCII"));
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            cut.start();
            String url = "http://127.0.0.1:" + server.getLocalPort() + "/meter";
            assertThrows(IOException.class, () -> HttpUtil.httpGet(url));
            assertThrows(IOException.class, () -> HttpUtil2.httpGet(url));
            cut.join();
        }
    }

    @Test
    public void appUtilsReadTypedInput() {
        assertTrue(AppUtils.isMobileNumber("17012345678"));
        assertTrue(AppUtils.isMobileNumber("18312345678"));
        // A comma among the digits is rejected.
        assertFalse(AppUtils.isMobileNumber("18,12345678"));
        EditText amount = new EditText(RuntimeEnvironment.getApplication());
        amount.setText(".");
        // A lone point has no digits and fails; the first argument is null here and the check
        // still returns.
        assertFalse(AppUtils.checkMinAmount(null, amount, "请输入金额", 0));
        amount.setText("12.5");
        // 12.5 is above the minimum of 0 and passes.
        assertTrue(AppUtils.checkMinAmount(null, amount, "请输入金额", 0));
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[512];
        // read returns -1 at end of stream and, with a 512-byte buffer, never 0, so the loop stops
        // only at the end.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
