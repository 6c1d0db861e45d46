/*
 * Drives every button of BluetoothActivity in one test against Robolectric's Bluetooth shadows,
 * checking each step by the text it appends to logText. press() clicks and then idles the main
 * looper until the expected line appears, because the work reports back to the log asynchronously.
 * The SocketPerConnection shadow gives each RFCOMM request a fresh socket and queues it, so helper
 * threads can play the peer of each connection the communication test makes. For the server, the
 * test injects a connection into the activity's listening socket.
 */
package com.landicorp.andcomlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.landicorp.bluetooth.test.BtSignalTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Each button of the Bluetooth test screen does its work on Robolectric's Bluetooth. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = BluetoothActivityTest.SocketPerConnection.class)
public class BluetoothActivityTest {
    private static final String PEER = "00:15:83:68:DB:C3";
    /**
     * Static so that the shadow, which Robolectric creates, and the peer threads share it; sockets
     * are polled in creation order.
     */
    static final BlockingQueue<BluetoothSocket> connections = new LinkedBlockingQueue<>();

    /** Robolectric hands out one shared socket; a radio gives each connection a socket of its own. */
    @Implements(BluetoothDevice.class)
    public static class SocketPerConnection extends ShadowBluetoothDevice {
        /**
         * Each call returns a new unconnected socket and queues it, so a peer thread gets exactly
         * the socket the activity will use for that round.
         */
        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            connections.add(socket);
            return socket;
        }
    }

    private BluetoothActivity activity;

    @Test
    public void everyButtonDoesItsWork() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ActivityController<BluetoothActivity> controller = Robolectric.buildActivity(BluetoothActivity.class).setup();
        activity = controller.get();

        press(activity.openButton, "\u84dd\u7259\u6253\u5f00:true");
        assertTrue(adapter.isEnabled());
        press(activity.localInfoButton, "Local Name:" + adapter.getName());
        // The local-info output begins with the adapter-state line, so it is checked as a prefix.
        assertTrue(log().startsWith("\u84dd\u7259\u662f\u5426\u6253\u5f00:true"));

        activity.scanButton.performClick();
        assertTrue(adapter.isDiscovering());
        BluetoothDevice peer = adapter.getRemoteDevice(PEER);
        shadowOf(peer).setName("M35");
        // Sending ACTION_FOUND and idling delivers the device to the activity's receiver, so the
        // stop-scan output can list it by name and MAC.
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, peer));
        shadowOf(Looper.getMainLooper()).idle();
        press(activity.stopScanButton, "Name:M35 ; mac: " + PEER);
        assertFalse(adapter.isDiscovering());

        // setCreatedBond(true) lets the shadow's createBond report success, which the pair line
        // and BOND_BONDED then reflect.
        shadowOf(peer).setCreatedBond(true);
        press(activity.pairButton, "\u914d\u5bf9\uff1atrue");
        assertEquals(BluetoothDevice.BOND_BONDED, peer.getBondState());
        press(activity.unpairButton, "\u53d6\u6d88\u84dd\u7259\u914d\u5bf9\uff1atrue");
        assertEquals(BluetoothDevice.BOND_NONE, peer.getBondState());

        // The echo peer serves 50 rounds: it takes each round's socket, waits for a full 512-byte
        // block and feeds the same bytes back, giving the expected 50/50 tally.
        Thread echo = new Thread(() -> {
            try {
                for (int round = 0; round < 50; round++) {
                    BluetoothSocket socket = connections.poll(20, TimeUnit.SECONDS);
                    byte[] data = new byte[512];
                    new DataInputStream(shadowOf(socket).getOutputStreamSink()).readFully(data);
                    shadowOf(socket).getInputStreamFeeder().write(data);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        echo.start();
        press(activity.commTestButton, "success = 50/50");
        // Bounded so a stuck peer cannot hold the test forever.
        echo.join(20000);

        // the first round is answered, the second times out unanswered, the rest find no device
        Thread once = new Thread(() -> {
            try {
                BluetoothSocket socket = connections.poll(20, TimeUnit.SECONDS);
                byte[] data = new byte[512];
                new DataInputStream(shadowOf(socket).getOutputStreamSink()).readFully(data);
                shadowOf(socket).getInputStreamFeeder().write(data);
                // The second socket is taken but never written to. Blanking the private address
                // field by reflection is what leaves the remaining rounds without a device.
                connections.poll(20, TimeUnit.SECONDS);
                ReflectionHelpers.setField(activity, "address", "");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        once.start();
        // Matching only "/50" waits for the final tally line, whatever its count. The exact count
        // is asserted next, with the log as the failure message.
        press(activity.commTestButton, "/50");
        assertTrue(log(), log().contains("success = 1/50"));

        activity.signalTestButton.performClick();
        // The signal button only starts BtSignalTest. Building that screen from the intent shows
        // that it asks for discoverability.
        Intent signal = shadowOf(activity).getNextStartedActivity();
        assertEquals(BtSignalTest.class.getName(), signal.getComponent().getClassName());
        BtSignalTest screen = Robolectric.buildActivity(BtSignalTest.class, signal).setup().get();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, shadowOf(screen).getNextStartedActivity().getAction());

        // Closes and reopens the adapter, checking both log lines, before the server is started.
        press(activity.closeButton, "\u84dd\u7259\u5173\u95ed:true");
        assertFalse(adapter.isEnabled());
        press(activity.openButton, "\u84dd\u7259\u6253\u5f00:true");

        press(activity.serverButton, "\u5f00\u59cb\u84dd\u7259\u4fa6\u542c...");
        // The listening socket is read by reflection so its shadow can be made to accept a
        // connection.
        BluetoothServerSocket listening = ReflectionHelpers.getField(activity.server, "serverSocket");
        // deviceConnected gives the server's pending accept this socket. Its input feeder is what
        // the server reads, and its output sink is what the server writes.
        BluetoothSocket client = shadowOf(listening).deviceConnected(peer);
        OutputStream toServer = shadowOf(client).getInputStreamFeeder();
        Thread send = new Thread(() -> {
            try {
                toServer.write("ping".getBytes());
                // Closing after "ping" gives the server its data followed by end of stream.
                toServer.close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        send.start();
        send.join();
        byte[] echoed = new byte[4];
        // readFully blocks until all four echoed bytes are back, so the echo is compared whole.
        new DataInputStream(shadowOf(client).getOutputStreamSink()).readFully(echoed);
        assertArrayEquals("ping".getBytes(), echoed);
        // the peer has closed its side, so the server listens for the next one
        String listen = "\u5f00\u59cb\u84dd\u7259\u4fa6\u542c...";
        // Waits for the listen line to appear a second time: indexOf equals lastIndexOf while it
        // appears only once. The limit is 500 × 20 ms.
        for (int i = 0; i < 500 && log().indexOf(listen) == log().lastIndexOf(listen); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(log(), log().indexOf(listen) < log().lastIndexOf(listen));
        // Tearing the activity down must also stop its server, checked through isStopped.
        controller.pause().stop().destroy();
        assertTrue(activity.server.isStopped());
    }

    private String log() {
        return activity.logText.getText().toString();
    }

    /** Clicks and waits until the log shows the line. */
    private void press(Button button, String line) throws InterruptedException {
        button.performClick();
        for (int i = 0; i < 1000 && !log().contains(line); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(log(), log().contains(line));
    }
}
