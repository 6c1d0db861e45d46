/*
 * Tests LandiTrans transactions while the test acts as the reader on the RFCOMM socket opened in
 * open(). take() reads the phone's next frame. answer() writes a framed reply that reuses the
 * request's first four bytes with a chosen path and return code. Path 0 ends a job; paths 1 and 3
 * drive the host-step and PIN exchanges. The communication callback records what it gets in
 * hostSaw and always returns HOST_ANSWER. Outcome turns the listener callbacks into a latch that
 * each test awaits.
 */
package com.landicorp.android.basetran.landi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.os.Looper;

import com.landicorp.android.core.TlvPacket;
import com.landicorp.android.util.AppUtils;
import com.landicorp.robert.comm.api.CommunicationManagerBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Transactions through LandiTrans; the test plays the reader on the other end of the RFCOMM socket. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LandiTransTest {
    private static final String MAC = "00:15:83:68:DB:C3";
    /**
     * Returned for every host step, and expected unchanged after the 8-byte head of the frame the
     * phone forwards.
     */
    private static final byte[] HOST_ANSWER = {0, 2, 0x30, 0x30};
    private final LandiTrans trans = LandiTrans.getInstance();
    private BluetoothSocket socket;
    private DataInputStream sink;
    private byte[] hostSaw;

    /**
     * done counts down once, on either success or failure. fail stays null on success and data
     * stays null on failure. Progress codes go to a thread-safe list.
     */
    static class Outcome implements LandiTrans.LandiTransResult {
        final CountDownLatch done = new CountDownLatch(1);
        final List<String> progress = new CopyOnWriteArrayList<>();
        String fail;
        LandiTransData data;

        public void onProgress(String code, String msg, LandiTransData d) { progress.add(code); }
        public void onFail(String code, String msg, LandiTransData d) { fail = code + " " + msg; done.countDown(); }
        public void onSucc(LandiTransData d) { data = d; done.countDown(); }

        /**
         * Fails the test if no result arrives within 10 s, and returns itself so fields can be
         * read in one expression.
         */
        Outcome await() throws InterruptedException {
            assertTrue(done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    /**
     * Lets run() start any transaction with a fresh Outcome as its listener.
     */
    interface Job { void start(Outcome r) throws Exception; }

    @Before
    public void open() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        trans.init(RuntimeEnvironment.getApplication());
        trans.setCommnucation(data -> { hostSaw = data; return HOST_ANSWER; });
        assertTrue(trans.openDevice(MAC));
        // The test relies on this being the socket LandiTrans connected, so its sink and feeder
        // carry the phone's traffic.
        socket = adapter.getRemoteDevice(MAC).createRfcommSocketToServiceRecord(CommunicationManagerBase.SPP_UUID);
        sink = new DataInputStream(shadowOf(socket).getOutputStreamSink());
    }

    @After
    public void close() {
        // Closing after each test means the next open() starts on a closed link.
        trans.closeDevice();
    }

    @Test
    public void eachTransactionReachesTheReaderAndItsResult() throws Exception {
        LandiTransData slip = new LandiTransData();
        slip.refNo = "123456789012";
        Bitmap sign = Bitmap.createBitmap(240, 80, Bitmap.Config.ARGB_8888);
        // run() takes the expected transType hex, a TLV tag to check (0 for none) and that tag's
        // expected hex; h() gives the hex of a text's bytes.
        run(r -> trans.loginTran(r), "00", 0, null);
        run(r -> trans.balanceTran(r), "10", 0, null);
        run(r -> trans.checkOutTran(r), "23", 0, null);
        // Amounts go out in cents, padded to 12 digits: 12.34 becomes 1234, giving 000000001234,
        // and quickPay's 1 becomes 000000000100.
        run(r -> trans.consumeTran(r, 12.34), "11", 0x04, "000000001234");
        run(r -> trans.orderConsumeTran(r, 1, "A7"), "11", 0x28, h("A7"));
        run(r -> trans.cancelTran(r, "REF", 1, "000009", "A7", "AUTH"), "12", 0xAE, h("000009"));
        run(r -> trans.refundTran(r, "TX1", 1, "0101", "000002", "000003"), "30", 0xA8, h("TX1"));
        run(r -> trans.quickPayTran(r, 1), "20", 0x04, "000000000100");
        run(r -> trans.electonicCashQueryTran(r), "24", 0, null);
        run(r -> trans.eCashLoadingTran(r, 2), "13", 0x04, "000000000200");
        run(r -> trans.uploadOffTran(r), "25", 0, null);
        run(r -> trans.settleTran(r), "22", 0, null);
        // An empty expected type means the request's transType reads as an empty hex string.
        run(r -> trans.getTerminalMsgTran(r), "", 0, null);
        run(r -> trans.icPowerUp(r), "", 0, null);
        run(r -> trans.icSendApdu(new byte[] {0, (byte) 0xA4, 4, 0}, r), "", 0x54, "00A40400");
        run(r -> trans.icPowerDown(r), "", 0, null);
        run(r -> trans.setTermParaTran(r, "01", "0755", "02", null), "", 0x1F, h("01"));
        run(r -> trans.setTermParaTran(r, slip), "FA", 0x08, h(slip.refNo));
        run(r -> trans.paraDownloadTran(r), "", 0, null);
        run(r -> trans.kEKDownloadTran(r), "", 0, null);
        run(r -> trans.signUpTran(slip, sign, r), "", 0x08, h(slip.refNo));
        run(r -> trans.signUpTran(slip, new byte[] {1, 2}, r), "", 0xB1, "0102");
        run(r -> trans.findBlackPosTran(r, 30), "", 0x50, h("30"));
    }

    @Test
    public void hostStepGoesToTheCallersLinkAndItsAnswerBackToTheReader() throws Exception {
        Outcome out = new Outcome();
        trans.consumeTran(out, 5);
        byte[] iso = {0, 3, 2, 0, 0x30};
        // Path 1 with the ISO bytes ahead of the TLV makes the phone run a host step. The callback
        // must receive exactly those bytes.
        answer(take(), 1, 0, iso, reply("11"));
        byte[] forward = take();
        assertArrayEquals(iso, hostSaw);
        // Byte 4 of the head is the path, so the host's answer goes back on path 1, followed by
        // HOST_ANSWER from offset 8.
        assertEquals(1, forward[4]);
        assertArrayEquals(HOST_ANSWER, Arrays.copyOfRange(forward, 8, forward.length));
        answer(forward, 0, 0, reply("11"));
        assertNull(out.await().fail);
        assertTrue(out.progress.contains("CEFF"));
    }

    @Test
    public void pinRequestReachesTheAppAndSendPinAnswersIt() throws Exception {
        // 24 bytes, the key length DESede takes.
        byte[] key = "0123456789abcdefghijklmn".getBytes();
        CountDownLatch asked = new CountDownLatch(1);
        trans.setLandiRequestData(d -> asked.countDown());
        Outcome out = new Outcome();
        trans.consumeTran(out, 5);
        TlvPacket pinRequest = new TlvPacket();
        pinRequest.transType.setHex("49");
        pinRequest.hostPinRandom.setBytes(key);
        // Path 3 with transType 49 and the key in hostPinRandom makes the phone call the
        // request-data listener and wait for sendPin.
        answer(take(), 3, 0, pinRequest.encode());
        assertTrue(asked.await(10, TimeUnit.SECONDS));
        assertTrue(trans.sendPin("123456"));
        byte[] pin = take();
        assertEquals(3, pin[4]);
        assertEquals(0, pin[5]);
        Cipher cipher = Cipher.getInstance("DESede");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"));
        // Decrypting hostPinCipher with the same key as DESede gives back the digits, so sendPin
        // encrypts the PIN with the random the reader sent.
        assertEquals("123456", new String(cipher.doFinal(tlv(pin).hostPinCipher.getBytes())));
        answer(pin, 0, 0, reply("11"));
        assertNull(out.await().fail);
    }

    @Test
    public void rejectReachesOnFailWithItsCode() throws Exception {
        Outcome out = new Outcome();
        trans.balanceTran(out);
        TlvPacket why = new TlvPacket();
        why.transDesc.setText("card expired");
        // Code 5 comes out as "05", followed by the transDesc text.
        answer(take(), 0, 5, why.encode());
        assertEquals("05 card expired", out.await().fail);
    }

    @Test
    public void cancelEndsTheWaitThatOtherwiseTimesOut() throws Exception {
        Outcome cancelled = new Outcome();
        trans.balanceTran(cancelled);
        take();
        trans.cancelTrans();
        // After cancelTrans, 80 s of looper time pass with no callback, so the count stays 1. A
        // job left unanswered for the same time fails with WAITTIMEOUT.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(80));
        assertEquals(1, cancelled.done.getCount());
        Outcome waited = new Outcome();
        trans.balanceTran(waited);
        take();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(80));
        assertTrue(waited.await().fail.startsWith("WAITTIMEOUT"));
    }

    /** Starts the job, checks its request at the reader, answers with success and checks the result. */
    private void run(Job job, String type, int tag, String hex) throws Exception {
        Outcome out = new Outcome();
        job.start(out);
        byte[] request = take();
        TlvPacket sent = tlv(request);
        assertEquals(type, sent.transType.getHex());
        // Tag 0 skips the item check.
        if (tag != 0) assertEquals(hex, sent.getItem(tag).getHex());
        // The success answer carries the same transType, which must come back in out.data.
        answer(request, 0, 0, reply(type));
        assertNull(type, out.await().fail);
        assertEquals(type, out.data.transType);
    }

    /** The phone's next frame on the socket: its TransPacket. */
    private byte[] take() throws IOException {
        // Unlike ReaderEnd.read this blocks without a timeout. Frames always have type 'D'.
        assertEquals(2, sink.read());
        assertEquals('D', sink.read());
        byte[] payload = new byte[sink.readUnsignedShort()];
        sink.readFully(payload);
        assertEquals(lrc(payload), sink.readByte());
        assertEquals(3, sink.read());
        return payload;
    }

    /** The reader's answer on the request's session. */
    private void answer(byte[] request, int path, int code, byte[]... parts) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (byte[] part : parts) data.write(part);
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        packet.write(request, 0, 4);
        // Head layout: session bytes 0 to 3, then path, code and the data length high byte then
        // low byte. Parts are concatenated in the order given.
        packet.write(new byte[] {(byte) path, (byte) code, (byte) (data.size() >> 8), (byte) data.size()});
        data.writeTo(packet);
        byte[] payload = packet.toByteArray();
        OutputStream reader = shadowOf(socket).getInputStreamFeeder();
        reader.write(new byte[] {2, 'D', (byte) (payload.length >> 8), (byte) payload.length});
        reader.write(payload);
        reader.write(new byte[] {lrc(payload), 3});
        reader.flush();
    }

    private static byte[] reply(String type) {
        TlvPacket tlv = new TlvPacket();
        tlv.transType.setHex(type);
        tlv.returnCode.setText("00");
        return tlv.encode();
    }

    private static TlvPacket tlv(byte[] packet) throws Exception {
        TlvPacket tlv = new TlvPacket();
        tlv.parse(Arrays.copyOfRange(packet, 8, packet.length));
        return tlv;
    }

    private static String h(String text) {
        return AppUtils.bytesToHex(text.getBytes());
    }

    /**
     * Same LRC as the reader end, with type fixed to 'D'. For payload {0x10}: 0x44 ^ 0x00 ^ 0x01 ^
     * 0x10 = 0x55.
     */
    private static byte lrc(byte[] payload) {
        int sum = 'D' ^ (payload.length >> 8) ^ (payload.length & 0xFF);
        for (byte b : payload) sum ^= b;
        return (byte) sum;
    }
}
