package com.landicorp.android.basetran.landi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.landicorp.android.basetran.BaseTrans;
import com.landicorp.android.core.TlvPacket;
import com.landicorp.robert.comm.api.CommunicationManagerBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A balance enquiry goes to the reader as a frame on the Bluetooth socket; the reader's answer comes back as LandiTransData. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LandiTransTest {
    private static final String MAC = "00:15:83:68:DB:C3";

    @Test
    public void balanceEnquiryRoundTrip() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        LandiTrans trans = LandiTrans.getInstance();
        trans.init(RuntimeEnvironment.getApplication());
        trans.setCommnucation(new BaseTrans.Commnunication() {
            public byte[] exchangeDataWithService(byte[] data) {
                return data;
            }
        });
        assertTrue(trans.openDevice(MAC));
        BluetoothSocket socket = adapter.getRemoteDevice(MAC).createRfcommSocketToServiceRecord(CommunicationManagerBase.SPP_UUID);

        final LandiTransData[] result = new LandiTransData[1];
        final String[] failure = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        trans.balanceTran(new LandiTrans.LandiTransResult() {
            public void onProgress(String code, String msg, LandiTransData data) {
            }

            public void onFail(String code, String msg, LandiTransData data) {
                failure[0] = code + " " + msg;
                done.countDown();
            }

            public void onSucc(LandiTransData data) {
                result[0] = data;
                done.countDown();
            }
        });

        DataInputStream sink = new DataInputStream(shadowOf(socket).getOutputStreamSink());
        assertEquals(0x02, sink.read());
        assertEquals('D', sink.read());
        byte[] request = new byte[sink.readUnsignedShort()];
        sink.readFully(request);
        assertEquals(lrc('D', request), sink.readByte());
        assertEquals(0x03, sink.read());
        TlvPacket sent = new TlvPacket();
        sent.parse(Arrays.copyOfRange(request, 8, request.length));
        assertEquals("10", sent.transType.getHex());

        TlvPacket answer = new TlvPacket();
        answer.transType.setHex("10");
        answer.returnCode.setText("00");
        answer.amount.setHex("000000012345");
        byte[] tlv = answer.encode();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        reply.write(request, 0, 4);
        reply.write(new byte[] {0, 0, (byte) (tlv.length >> 8), (byte) tlv.length});
        reply.write(tlv);
        byte[] payload = reply.toByteArray();
        OutputStream reader = shadowOf(socket).getInputStreamFeeder();
        reader.write(new byte[] {0x02, 'D', (byte) (payload.length >> 8), (byte) payload.length});
        reader.write(payload);
        reader.write(new byte[] {lrc('D', payload), 0x03});
        reader.flush();

        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertNull(failure[0]);
        assertEquals("10", result[0].transType);
        assertEquals("00", result[0].resCode);
        assertEquals("000000012345", result[0].amount);
        trans.closeDevice();
    }

    private static byte lrc(int type, byte[] payload) {
        int sum = type ^ (payload.length >> 8) ^ (payload.length & 0xFF);
        for (byte b : payload) {
            sum ^= b;
        }
        return (byte) sum;
    }
}
