/*
 * Reads and writes entries whose tag is one byte and whose length takes a BER-style form: one byte
 * for 0–127, otherwise 0x80 plus the count of following big-endian length bytes. readEntry
 * combines readTag and readLength to pull one entry off a stream. parseToMap and parseList repeat
 * readEntry until the input is used up, and encodeList joins TlvEntry encodings. Failures surface
 * as TlvException.
 */
package com.landicorp.android.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

public class TlvUtils {
	private static final String logTag = "TLVUtils";

	public static class TlvException extends Exception {
		private static final long serialVersionUID = -5338216933203693041L;

		public TlvException(String message) {
			super(message);
		}

		public TlvException(String message, Throwable cause) {
			super(message, cause);
		}

		public TlvException(Throwable cause) {
			super(cause);
		}
	}

	/**
	 * To generate Length field.
	 * 
	 * @param length
	 *            value length
	 * @return TLV-Length
	 */
	public static byte[] encodeLength(int length) {
		// For 200, the hex c8 already has an even digit count, giving 81 C8. Lengths of 127 and
		// below are written as one plain byte.
		byte[] tmpL;

		// 0 - 127
		if (length < 128) {
			tmpL = new byte[1];
			tmpL[0] = (byte) length;
		} else {
			// more than 127 byte length
			int moreByte = 1;

			// convert to hex string
			String hexLen = Integer.toHexString(length);

			// pad to an even number of hex digits. eg: 1f8 -> 01f8
			if (hexLen.length() % 2 != 0) {
				hexLen = "0" + hexLen;
			}

			// convert to bytes of hexString
			byte[] l = ByteUtils.hexStringToBytes(hexLen);

			// generate a tmp length byte array
			tmpL = new byte[l.length + moreByte];
			// first byte is 0x80 | number of following length bytes
			// eg. 0x1f8 needs 2 bytes, tmpL will be [82 01 f8].
			tmpL[0] = (byte) (0x80 | (byte) l.length);
			// copy the whole L.value byte array to tmpL
			System.arraycopy(l, 0, tmpL, moreByte, l.length);// L的实际长度字节

		}
		return tmpL;
	}

	/**
	 * To extract Length from a InputStream
	 * 
	 * @param in
	 *            InputStream
	 * @return integer length
	 * @throws TlvException
	 */
	public static int readLength(ByteArrayInputStream in) throws TlvException {
		int len = 0;
		int cursor = 0;
		cursor = in.read();

		// End of Stream
		if (-1 == cursor) {
			throw new TlvException(
					"Error parsing LENGTH. Available bytes < 1 . Length="
							+ in.available());
		}

		// resolve additional length bytes; 0x80 itself is returned as is.
		if (cursor > 127 && cursor != 128) {
			int lengthBytes = cursor & 0x7f;
			for (int i = 0; i < lengthBytes; i++) {
				cursor = in.read();


				// End of Stream
				if (-1 == cursor) {
					throw new TlvException(
							"Error parsing LENGTH. LENGTH is incomplete.");
				}
				len = len << 8;
				len = len | cursor;
			}
			return len;

		}
		return cursor;
	}

	/**
	 * To extract tag from a inputSteam
	 * 
	 * @param in
	 *            inputStream
	 * @return tag byte array
	 * @throws TlvException
	 */
	public static byte[] readTag(ByteArrayInputStream in) throws TlvException {

		// Only one tag byte is read. A longer tag would therefore be read as a one-byte tag, with
		// its remaining bytes taken as length and value.
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		int cursor = 0;
		cursor = in.available();
		if (cursor < 1) {
			throw new TlvException(
					"Error parsing TAG. Available bytes < 1 . Length="
							+ in.available());
		}

		cursor = in.read();
		bo.write((byte) cursor);

		return bo.toByteArray();
	}

	/**
	 * Extract byte array from a input stream to generate a TlvEntry.
	 */
	public static TlvEntry readEntry(ByteArrayInputStream in)
			throws TlvException {
		byte[] rawData;
		byte[] tagBytes;
		byte[] lengthBytes;
		byte[] valueBytes;
		int length;
		int bytes;

		if (in.available() < 2) {
			throw new TlvException(
					"Error parsing TLV. Available bytes < 2 . Length="
							+ in.available());
		}

		// tag
		tagBytes = readTag(in);
		// Marks the stream just after the tag, so the length bytes can be reread raw after
		// readLength has decoded them. ByteArrayInputStream ignores the read limit.
		in.mark(0);
		bytes = in.available();

		length = readLength(in);

		// number of bytes taken by the length field
		bytes = bytes - in.available();

		// For 39 82 01 2C, the length field took 3 bytes, so lengthBytes becomes 82 01 2C and
		// length is 300.
		in.reset();
		lengthBytes = new byte[bytes];
		in.read(lengthBytes, 0, lengthBytes.length);

		// A length longer than what remains throws rather than returning a short value.
		if (length < 0 || length > in.available()) {
			throw new TlvException(
					"Error parsing VALUE. Length=" + length
							+ " exceeds available bytes=" + in.available());
		}

		valueBytes = new byte[length];
		in.read(valueBytes, 0, valueBytes.length);

		return new TlvEntry(tagBytes, length, lengthBytes, valueBytes);
	}

	public static Hashtable<String, TlvEntry> parseToMap(byte[] raw) throws TlvException {
		Hashtable<String, TlvEntry> table = new Hashtable<String, TlvEntry>();

		if (raw == null) {
			return table;
		}

		ByteArrayInputStream asByteArrayInputStream = new ByteArrayInputStream(raw);
		try {
			while (asByteArrayInputStream.available() != 0) {
				TlvEntry readEntry = readEntry(asByteArrayInputStream);
				// Entries are keyed by upper-case tag hex, so a repeated tag overwrites the
				// earlier entry. On failure the partly filled table is discarded, because the
				// exception is rethrown.
				String key = ByteUtils.bytesToHexString(readEntry.getTag()).toUpperCase();
				table.put(key, readEntry);
			}
		} catch (TlvException e) {
			e.printStackTrace();
			throw e;
		}

		return table;
	}

	public static ArrayList<TlvEntry> parseList(byte[] raw) throws TlvException {
		ArrayList<TlvEntry> entryList = new ArrayList<TlvEntry>();

		if (raw == null) {
			return entryList;
		}

		ByteArrayInputStream asByteArrayInputStream = new ByteArrayInputStream(raw);
		try {
			while (asByteArrayInputStream.available() != 0) {
				// Unlike parseToMap, keeps every entry in input order, duplicates included.
				entryList.add(readEntry(asByteArrayInputStream));
			}
		} catch (TlvException e) {
			e.printStackTrace();
			throw e;
		}

		return entryList;
	}

	public static byte[] encodeList(ArrayList<TlvEntry> tlvList) {
		ByteArrayOutputStream ms = new ByteArrayOutputStream();

		for (TlvEntry tlvEntry : tlvList) {
			try {
				// A failed write is printed and skipped, so the result can lack that entry.
				ms.write(tlvEntry.encode());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return ms.toByteArray();
	}
}
