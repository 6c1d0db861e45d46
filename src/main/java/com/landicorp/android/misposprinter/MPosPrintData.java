/*
 * Collects the print lines for one print job and packs them into a single byte buffer. The buffer
 * holds one page-count byte, then one line-count byte, then each line's own record in the order
 * the lines were added. resolveData reads the same layout back and rebuilds the list. Each add
 * method builds an MPosPrintLine, so that class's page and content-length checks apply as each
 * line is added.
 */
package com.landicorp.android.misposprinter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class MPosPrintData {
	/**
	 * Defaults to one page; setPageCount accepts only 1 to 5.
	 */
	int pageCount = 1;

	public void setPageCount(int pageCount) throws Exception {
		if ((pageCount <= 0) || (pageCount > 5))
			throw new Exception("Wrong PageCount, PageCount Scope : 1 ~ 5");
		this.pageCount = pageCount;
	}

	public ArrayList<MPosPrintLine> lines = new ArrayList<MPosPrintLine>();

	public void addTextLine(byte alignPos, byte font, int page, String content)
			throws Exception {
		lines.add(new MPosPrintLine(MPosPrintLine.TEXT, alignPos, font,
				(byte) page, content));
	}

	public void addTextLine(byte alignPos, byte font, int page, int degree,
			byte format, String content) throws Exception {
		lines.add(new MPosPrintLine(MPosPrintLine.TEXT, alignPos, font,
				(byte) page, (byte) degree, format, content));
	}

	public void addQRCodeLine(byte alignPos, int page, byte[] content)
			throws Exception {
		lines.add(new MPosPrintLine(MPosPrintLine.QRCODE, alignPos,
				MPosPrintLine.NORMAL, (byte) page, content));
	}

	public void addImageLine(byte alignPos, int page, byte[] content)
			throws Exception {
		lines.add(new MPosPrintLine(MPosPrintLine.ELEC_SIGN_CACHE, alignPos,
				MPosPrintLine.NORMAL, (byte) page, content));
	}

	/**
	 * For 2 pages and 3 lines, the output starts 0x02 0x03, and the three line records follow.
	 */
	public byte[] toData() {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		outputStream.write(pageCount);
		outputStream.write(lines.size());
		for (MPosPrintLine line : lines) {
			try {
				outputStream.write(line.toByteArray());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return outputStream.toByteArray();
	}

	public void resolveData(byte[] data) throws Exception {
		if ((data == null) || (data.length < 2))
			throw new Exception("打印数据有误，长度错误");
		int offset = 2;
		// data[0] is a signed byte, so values of 0x80 and above read as negative and are rejected
		// here too. That happens before lines.clear(), so the current lines remain after a bad
		// header.
		setPageCount(data[0]);
		lines.clear();
		// The line count is masked to unsigned, so counts from 128 to 255 read as positive.
		for (int i = 0; i < (data[1] & 0xFF); i++) {
			if (offset > data.length)
				throw new Exception("打印数据有误，数据长度错误");
			MPosPrintLine line = new MPosPrintLine();
			// Each line parses from its own start and returns the bytes it used, which moves
			// offset to the next record. When offset equals data.length the slice is empty, and
			// the line's length check throws.
			offset += line.resolveData(Arrays.copyOfRange(data, offset,
					data.length));
			lines.add(line);
		}

	}
}
