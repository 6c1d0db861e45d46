/*
 * Drives a firmware update against ReaderEnd, which the test reads and writes as the reader's side
 * of the link: it checks each frame the updater sends and answers it by hand. Listener callbacks
 * land as strings in a shared queue, and the tests poll that queue with timeouts because the
 * update runs off the test thread. One case sends a whole file, one suspends the downloader
 * midway, and one leaves the reader silent until the updater gives up.
 */
package com.landicorp.android.devicecomm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.landicorp.ReaderEnd;
import com.landicorp.download.FirmwareDownloader;
import com.landicorp.liu.comm.api.DownloadCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The update puts the reader in update mode, then the downloader sends the file in frames with progress. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FirmwareUpdaterTest {
    /**
     * The exact frame the updater must send first; it is compared byte for byte.
     */
    private static final byte[] UPDATE_MODE = {(byte) 0xF6, 0, 7, 'S', 'D', (byte) 0xDD, 'Z', (byte) 0xA5, 0, (byte) 0xFF, (byte) 0xCA, 3};
    /**
     * Filled from the updater's threads; a blocking queue lets the test wait for each event
     * instead of sleeping.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final FirmwareUpdater.UpdateListener listener = new FirmwareUpdater.UpdateListener() {
        public void onSuccess() {
            events.add("success");
        }

        public void onFailure(String code, String msg) {
            events.add("failure " + code);
        }

        // Progress arrives as cur/total, for example 1/2.
        public void onProgress2(int cur, int total) {
            events.add(cur + "/" + total);
        }
    };

    private File write(byte[] firmware) throws Exception {
        // The name is the same every time, so each call overwrites the previous file.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "firmware.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(firmware);
        }
        return file;
    }

    /**
     * Takes the update through the shared opening: the mode frame, the 0x90 answer, a frame
     * starting 0x70, then {0x50, 'N'}. The caller continues by replying to that last frame.
     */
    private ReaderEnd startUpdate(byte[] firmware) throws Exception {
        ReaderEnd reader = ReaderEnd.open();
        FirmwareUpdater.upgrade(write(firmware).getPath(), listener);
        assertArrayEquals(UPDATE_MODE, reader.read());
        reader.write(new byte[] {(byte) 0x90, 0});
        assertEquals(0x70, reader.read()[0]);
        assertArrayEquals(new byte[] {0x50, 'N'}, reader.read());
        return reader;
    }

    @Test
    public void firmwareGoesOutInFrames() throws Exception {
        byte[] firmware = new byte[5000];
        for (int i = 0; i < firmware.length; i++) {
            // i * 7 fills the file with a repeating pattern, so a frame sent twice or out of order
            // changes the bytes collected.
            firmware[i] = (byte) (i * 7);
        }
        ReaderEnd reader = startUpdate(firmware);
        reader.write(new byte[] {0x50, 0, 0, (byte) 0xFF, (byte) 0xFF});
        byte[] head = reader.read();
        assertEquals(6, head[0]);
        // 5000 is 0x1388, sent as four big-endian bytes from index 3.
        assertArrayEquals(new byte[] {0, 0, 0x13, (byte) 0x88}, Arrays.copyOfRange(head, 3, 7));
        reader.write(new byte[] {6});
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        for (int i = 0; i < 3; i++) {
            byte[] packet = reader.read();
            // Byte 1 of the three data frames must read 0, 0, then 1.
            assertEquals(i / 2, packet[1]);
            // Each frame carries a 4-byte header before its slice of the file.
            received.write(packet, 4, packet.length - 4);
        }
        assertArrayEquals(firmware, received.toByteArray());
        // An empty read means nothing further was sent after the last frame.
        assertEquals(0, reader.read().length);
        Set<String> seen = new HashSet<>();
        // Progress and success can arrive in any order, so they are gathered in a set; a missed
        // event polls as null and breaks the equality.
        for (int i = 0; i < 3; i++) {
            seen.add(events.poll(10, TimeUnit.SECONDS));
        }
        assertEquals(new HashSet<>(Arrays.asList("1/2", "2/2", "success")), seen);
    }

    @Test
    public void suspendStopsTheDownload() throws Exception {
        ReaderEnd reader = ReaderEnd.open();
        String path = write(new byte[5000]).getPath();
        FirmwareDownloader downloader = new FirmwareDownloader();
        DownloadCallback callback = new DownloadCallback() {
            public void onDownloadProgress(int now, int total) {
            }

            public void onDownloadError(int code) {
                events.add("error " + code);
            }

            public void onDownloadComplete() {
                events.add("complete");
            }
        };
        // download blocks until it finishes, so it runs on its own thread while the test plays the
        // reader.
        new Thread(() -> downloader.download(DeviceManager.getInstance().communicationManager, path, callback)).start();
        assertEquals(0x70, reader.read()[0]);
        assertArrayEquals(new byte[] {0x50, 'N'}, reader.read());
        reader.write(new byte[] {0x50, 0, 0, (byte) 0xFF, (byte) 0xFF});
        assertEquals(6, reader.read()[0]);
        // Suspending between the header and its acknowledgement makes the downloader send the stop
        // frame below instead of data.
        downloader.suspendDownload();
        reader.write(new byte[] {6});
        assertArrayEquals(new byte[] {-1, -1, -1, -1, 'S'}, reader.read());
        reader.write(new byte[] {6, 'S'});
        // Once the reader confirms the stop, the callback gets error -14 instead of complete.
        assertEquals("error -14", events.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void silentReaderFailsTheUpdate() throws Exception {
        // The reader never answers the last frame of startUpdate.
        startUpdate(new byte[100]);
        String outcome = null;
        for (int i = 0; i < 30 && outcome == null; i++) {
            // Each pass moves the emulated clock 11 s and waits up to one real second, so the
            // updater's timeouts can elapse without real waiting; 30 passes bound the test.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
            outcome = events.poll(1, TimeUnit.SECONDS);
        }
        assertEquals("failure -3", outcome);
    }
}
