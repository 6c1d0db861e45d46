/*
 * Robolectric base class for tests that talk to a local GasServer through the app's real
 * HttpClient. Before each test it starts a server and points HttpClient's static base address at
 * it. Afterwards it cancels pending requests and then stops the server. waitFor drives the main
 * looper so Volley's answers reach their handlers, fetch reads a page directly, and signIn seeds
 * the stored user and card.
 */
package cn.norlerio.ennenergy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norlerio.net.HttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import cn.norlerio.ennenergy.core.DBHelper;
import server.GasServer;

/** Starts the server stand-in on 127.0.0.1 for each test and points the app's server setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Checked again and again on the test thread by waitFor.
     */
    public interface Condition {
        boolean holds();
    }

    protected GasServer server;

    @Before
    public void startServer() {
        server = GasServer.start(0);
        HttpClient.setBaseUrl(server.getBaseUrl());
    }

    @After
    public void stopServer() {
        // Pending requests are cancelled first, so none reaches a handler once the server is gone.
        HttpClient.closeAll();
        server.stop();
    }

    /** Runs the main looper until the condition holds: the answers come from network threads. */
    protected static void waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            // Fails the test after 15 s of real time.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Volley posts answers to the main looper, which Robolectric runs only when told.
            // Idling 50 ms of looper time delivers them, and the real sleep gives the network
            // threads time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The page at the address, which must answer 200. */
    protected static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Checking the code first makes any answer other than 200 fail the test before the body is
        // read.
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Stores a logged-in user and the current card as the app does after log-in and binding. */
    protected static void signIn(String user, String card) {
        DBHelper.getInstance().setUserId(RuntimeEnvironment.getApplication(), user);
        // With a null card, only the user is stored.
        if (card != null) DBHelper.getInstance().setCardId(RuntimeEnvironment.getApplication(), card);
    }
}
