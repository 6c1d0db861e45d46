/*
 * Plays the card reader's side of the Bluetooth link. open() turns the shadow adapter on and opens
 * LandiTrans on MAC with a pass-through communication callback, then wraps the socket the shadow
 * device hands out for that address. read() takes the phone's next framed request, tlv() parses
 * its body, and answer() and write() send a framed reply back through the socket. As listener for
 * both LandiTrans and BaseTrans jobs, it queues one outcome string per finished job, and outcome()
 * takes them in order.
 */
package com.landicorp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.landicorp.android.basetran.BaseTrans;
import com.landicorp.android.basetran.landi.LandiTrans;
import com.landicorp.android.basetran.landi.LandiTransData;
import com.landicorp.android.core.TlvPacket;
import com.landicorp.robert.comm.api.CommunicationManagerBase;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The reader's end of the RFCOMM link in tests (frames 02 type len payload LRC 03), and the outcomes of jobs. */
public class ReaderEnd implements LandiTrans.LandiTransResult, BaseTrans.TransListener {
    public static final String MAC = "00:15:83:68:DB:C3";
    /**
     * Named from the reader's side: sink holds the bytes the phone wrote to the socket, and feeder
     * supplies the bytes the phone will read.
     */
    private final DataInputStream sink;
    private final OutputStream feeder;
    private final BlockingQueue<String> outcomes = new LinkedBlockingQueue<>();

    private ReaderEnd(BluetoothSocket socket) {
        sink = new DataInputStream(shadowOf(socket).getOutputStreamSink());
        feeder = shadowOf(socket).getInputStreamFeeder();
    }

    /** Bluetooth on, LandiTrans set up and opened on the reader's MAC. */
    public static ReaderEnd open() throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        LandiTrans trans = LandiTrans.getInstance();
        trans.init(RuntimeEnvironment.getApplication());
        // The callback returns its input unchanged, so any host step a job asks for is answered
        // with the same bytes.
        trans.setCommnucation(data -> data);
        assertTrue(trans.openDevice(MAC));
        return new ReaderEnd(adapter.getRemoteDevice(MAC).createRfcommSocketToServiceRecord(CommunicationManagerBase.SPP_UUID));
    }

    /** The payload of the next frame the phone sent. */
    public byte[] read() throws Exception {
        // Up to 1500 waits of 10 ms, about 15 s, so a missing frame fails with a message instead
        // of blocking inside read().
        for (int i = 0; i < 1500 && sink.available() == 0; i++) {
            Thread.sleep(10);
        }
        assertTrue("the phone sent no frame", sink.available() > 0);
        assertEquals(0x02, sink.read());
        int type = sink.read();
        // readUnsignedShort reads the two length bytes big-endian, matching what write() emits; a
        // 300-byte payload arrives as 0x01 0x2C.
        byte[] payload = new byte[sink.readUnsignedShort()];
        sink.readFully(payload);
        assertEquals(lrc(type, payload), sink.readByte());
        assertEquals(0x03, sink.read());
        return payload;
    }

    /** The TLV of a transaction request (after its 8-byte head). */
    public static TlvPacket tlv(byte[] request) throws Exception {
        TlvPacket packet = new TlvPacket();
        packet.parse(Arrays.copyOfRange(request, 8, request.length));
        return packet;
    }

    /**
     * Always frames with type 'D'. The LRC covers the type, both length bytes and the payload.
     */
    public void write(byte[] payload) throws IOException {
        feeder.write(new byte[] {0x02, 'D', (byte) (payload.length >> 8), (byte) payload.length});
        feeder.write(payload);
        feeder.write(new byte[] {lrc('D', payload), 0x03});
        feeder.flush();
    }

    /** Answers a request as done (path 0, return code 00). */
    public void answer(byte[] request) throws Exception {
        TlvPacket answer = new TlvPacket();
        answer.returnCode.setText("00");
        byte[] tlv = answer.encode();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        // Reuses the request's first four bytes as the session head, then path 0, code 0 and the
        // TLV length as two big-endian bytes.
        reply.write(request, 0, 4);
        reply.write(new byte[] {0, 0, (byte) (tlv.length >> 8), (byte) tlv.length});
        reply.write(tlv);
        write(reply.toByteArray());
    }

    /** "ok" or "fail code message" of the next finished job. */
    public String outcome() throws InterruptedException {
        // Returns null if no job finishes within 15 s, so a test's assertEquals("ok", ...) fails
        // instead of hanging.
        return outcomes.poll(15, TimeUnit.SECONDS);
    }

    /**
     * XOR of the type, both length bytes and every payload byte. For type 'D' (0x44) and payload
     * {0x01}: 0x44 ^ 0x00 ^ 0x01 ^ 0x01 = 0x44. Sign extension of negative bytes is dropped by the
     * final cast.
     */
    private static byte lrc(int type, byte[] payload) {
        int sum = type ^ (payload.length >> 8) ^ (payload.length & 0xFF);
        for (byte b : payload) {
            sum ^= b;
        }
        return (byte) sum;
    }

    /**
     * Success from either interface queues "ok" and failure queues "fail code msg", so both kinds
     * of job are read the same way. Progress callbacks add nothing.
     */
    public void onSucc(LandiTransData data) {
        outcomes.add("ok");
    }

    public void onFail(String code, String msg, LandiTransData data) {
        outcomes.add("fail " + code + " " + msg);
    }

    public void onProgress(String code, String msg, LandiTransData data) {
    }

    public void onComplete(TlvPacket packet) {
        outcomes.add("ok");
    }

    public void onReject(String code, String msg, TlvPacket packet) {
        outcomes.add("fail " + code + " " + msg);
    }

    public void onProgress(String code, String msg, TlvPacket packet) {
    }
}
