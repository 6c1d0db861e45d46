/*
 * Checks that four kinds of print job, sent through LandiTrans and BaseExtendTrans.baseTrans,
 * reach the reader as request frames. ReaderEnd reads, parses and answers each one and collects
 * the outcome. Each single job is answered with code 00 before "ok" is expected. The
 * MPosPrintNewData receipt becomes three requests in line order (text, image, text) with one
 * outcome at the end, and text print data is checked by a round trip through MPosPrintData.
 */
package com.landicorp.android.basetran;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.landicorp.ReaderEnd;
import com.landicorp.android.basetran.landi.LandiTrans;
import com.landicorp.android.core.TlvPacket;
import com.landicorp.android.misposprinter.MPosPrintData;
import com.landicorp.android.misposprinter.MPosPrintLine;
import com.landicorp.android.misposprinter.MPosPrintNewData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Text, dot-matrix, bitmap and MPosPrintNewData prints reach the reader as frames and finish when it answers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrintTest {

    @Test
    public void printJobsGoToTheReader() throws Exception {
        ReaderEnd reader = ReaderEnd.open();
        LandiTrans trans = LandiTrans.getInstance();

        trans.printBmptran(2, "燃气 receipt", reader);
        byte[] request = reader.read();
        TlvPacket sent = ReaderEnd.tlv(request);
        // Text printing goes out with transType 32.
        assertEquals("32", sent.transType.getHex());
        assertPrintsText(sent.printData.getBytes(), "燃气 receipt");
        reader.answer(request);
        assertEquals("ok", reader.outcome());

        // The dot-matrix bytes are expected in printData exactly as given.
        byte[] dots = {0x1B, 0x4B, 0x7F, 0x41};
        trans.m36PrintTran(reader, dots);
        request = reader.read();
        assertArrayEquals(dots, ReaderEnd.tlv(request).printData.getBytes());
        reader.answer(request);
        assertEquals("ok", reader.outcome());

        Bitmap black = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        black.eraseColor(Color.BLACK);
        trans.printBmptran(0, 40, 64, black, reader);
        request = reader.read();
        byte[] image = ReaderEnd.tlv(request).printBitmapData.getBytes();
        // The head holds the three int arguments as two-byte big-endian values. The rest is one
        // bit per dot for 40 × 64 dots: 2560 bits, 320 bytes, 326 in all. The black image sets the
        // first eight dots, so the first data byte is 0xFF.
        assertArrayEquals(new byte[] {0, 0, 0, 40, 0, 64}, Arrays.copyOf(image, 6));
        assertEquals(6 + 64 * 40 / 8, image.length);
        assertEquals((byte) 0xFF, image[6]);
        reader.answer(request);
        assertEquals("ok", reader.outcome());

        MPosPrintNewData receipt = new MPosPrintNewData();
        receipt.addTextLine(MPosPrintLine.LEFT, MPosPrintLine.NORMAL, 0, (byte) 0, "head");
        receipt.addImageLine(0, 32, 8, black, false);
        receipt.addTextLine(MPosPrintLine.MID, MPosPrintLine.F_24_24, 2, (byte) 1, "tail");
        BaseExtendTrans.baseTrans.printNewData(new TlvPacket(), receipt, reader);
        request = reader.read();
        // Each request must be answered before the next is read. Only the last answer produces the
        // single outcome.
        assertPrintsText(ReaderEnd.tlv(request).printData.getBytes(), "head");
        reader.answer(request);
        request = reader.read();
        // The image line goes out as signatureData, whose head starts with 32 and 8 as two-byte
        // values.
        byte[] sign = ReaderEnd.tlv(request).signatureData.getBytes();
        assertArrayEquals(new byte[] {0, 32, 0, 8}, Arrays.copyOf(sign, 4));
        reader.answer(request);
        request = reader.read();
        assertPrintsText(ReaderEnd.tlv(request).printData.getBytes(), "tail");
        reader.answer(request);
        assertEquals("ok", reader.outcome());
        trans.closeDevice();
    }

    /** The print data decodes into one line holding the text, and encodes back to the same bytes. */
    private static void assertPrintsText(byte[] data, String text) throws Exception {
        MPosPrintData decoded = new MPosPrintData();
        decoded.resolveData(data);
        assertEquals(1, decoded.lines.size());
        assertArrayEquals(data, decoded.toData());
        byte[] gbk = text.getBytes("GBK");
        assertTrue(Arrays.equals(gbk, Arrays.copyOfRange(data, data.length - gbk.length, data.length)));
    }
}
