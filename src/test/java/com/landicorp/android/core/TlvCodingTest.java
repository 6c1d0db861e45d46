/*
 * Builds TLV packets, frames them into transaction requests and maps them to transaction-data
 * objects, then decodes the bytes just produced and checks that every field comes back. The TLV
 * round trip runs under both length codings, which a global flag switches; the test restores the
 * flag afterwards.
 */
package com.landicorp.android.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.landicorp.android.basetran.TlvTransData;
import com.landicorp.android.basetran.landi.LandiTransData;
import com.landicorp.android.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** TLV, frame and transaction-data coding, each read back from what it wrote. */
@RunWith(RobolectricTestRunner.class)
public class TlvCodingTest {

    @Test
    public void tlvPacketRoundTripsInBothLengthCodings() throws Exception {
        // 300 bytes needs more than one length byte in either coding, and the non-zero last byte
        // shows the value was not cut short.
        byte[] big = new byte[300];
        big[299] = 7;
        try {
            for (boolean ber : new boolean[] {true, false}) {
                GlobalConfig.logEnabled = ber; // true: TlvUtils' BER lengths; false: the packet's own 1- or 2-byte lengths
                TlvPacket sent = new TlvPacket();
                sent.transType.setHex("11");
                sent.amount.setHex("000000001234");
                sent.merchantName.setText("燃气公司");
                sent.printData.setBytes(big);
                TlvPacket read = new TlvPacket();
                // A fresh packet parses only what encode wrote, so a field dropped by either side
                // fails the assertions below.
                read.parse(sent.encode());
                assertEquals("11", read.transType.getHex());
                assertEquals("000000001234", read.amount.getHex());
                assertEquals("燃气公司", read.merchantName.getText());
                assertArrayEquals(big, read.printData.getBytes());
            }
        } finally {
            // The loop ends on false, so the flag is put back to true and later tests run with BER
            // lengths.
            GlobalConfig.logEnabled = true;
        }
        // 300 is 0x012C; the BER long form writes 0x82 (two length bytes follow), then 0x01 and
        // 0x2C.
        assertArrayEquals(new byte[] {(byte) 0x82, 1, 0x2C}, TlvUtils.encodeLength(300));
        // Input case is not kept: hex always comes back in lower case.
        assertEquals("00ff", ByteUtils.bytesToHexString(ByteUtils.hexStringToBytes("00FF")));
        // G is not a hex digit, so the whole conversion yields null rather than partial bytes.
        assertNull(ByteUtils.hexStringToBytes("0G"));
    }

    @Test
    public void transPacketFramesRequestsAndChecksReplies() throws Exception {
        // Clearing first gives this test a fresh session id instead of one left by another test.
        TransPacket.clearSessionId();
        TlvPacket tlv = new TlvPacket();
        tlv.transType.setHex("10");
        byte[] body = tlv.encode();
        byte[] request = new TransPacket(tlv).buildRequest();
        // The first 4 bytes of the frame are the session id and the next 4 a big-endian body
        // length; the body is well under 128 bytes, so one low byte holds it.
        assertEquals(TransPacket.sessionId, ByteUtils.bytesToHexString(Arrays.copyOf(request, 4)));
        assertArrayEquals(new byte[] {0, 0, 0, (byte) body.length}, Arrays.copyOfRange(request, 4, 8));

        // a path-1 reply: the ISO 8583 block with its own 2-byte length, then the TLV
        byte[] reply = AppUtils.concat(Arrays.copyOf(request, 4), new byte[] {1, 0, 0, (byte) (4 + body.length), 0, 2, 0x60, 1});
        // The length word counts the 4-byte ISO block (length 0002, then 60 01) plus the TLV body.
        reply = AppUtils.concat(reply, body);
        TransPacket read = new TransPacket();
        assertTrue(read.parseResponse(reply));
        // The ISO block is returned with its own length prefix, hence 0002 before 6001.
        assertEquals("00026001", read.iso8583Data.getHex());
        assertEquals("10", read.terminal.transType.getHex());
        reply[0] ^= 1; // another session's reply is refused
        // Flipping one bit of the echoed session id is enough for parseResponse to return false.
        assertFalse(new TransPacket().parseResponse(reply));
    }

    @Test
    public void transDataRoundTripsThroughTlv() throws Exception {
        TlvPacket detail = new TlvPacket();
        detail.traceNo.setText("000007");
        TlvTransData details = new TlvTransData();
        details.onlineCount.setText("1");
        details.transDetails.setBytes(detail.encode());
        TlvPacket tlv = new TlvPacket();
        tlv.transType.setHex("11");
        tlv.amount.setHex("000000001234");
        tlv.refNo.setText("123456789012");
        tlv.tpdu.setText("6000030000");
        // One encoded TlvPacket becomes the detail list and the whole TlvTransData becomes
        // userDefinedLong2, so changeData must unpack two levels.
        tlv.userDefinedLong2.setBytes(details.buildTlv());

        LandiTransData data = LandiTransData.changeData(tlv);
        assertEquals("000000001234", data.amount);
        assertEquals("1", data.onlineCount);
        // The nested detail comes back as the first element of transDetail.
        assertEquals("000007", data.transDetail.get(0).traceNo);
        GlobalConfig.connected = true; // fields left null stay unset while a reader is connected too
        // An all-null LandiTransData still yields a packet whose refNo is an empty string rather
        // than null.
        assertTrue(LandiTransData.unChangeData(new LandiTransData()).refNo.isEmpty());
        GlobalConfig.connected = false;
        // connected is reset before the full data is converted back.
        TlvPacket back = LandiTransData.unChangeData(data);
        assertEquals("11", back.transType.getHex());
        assertEquals("000000001234", back.amount.getHex());
        assertEquals("123456789012", back.refNo.getText());
        assertEquals("6000030000", back.tpdu.getText());
    }
}
