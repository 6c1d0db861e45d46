/*
 * Holds one single-byte tag with its expected length and its byte value, and converts that value
 * between raw bytes, GB2312 text and hex. parse reads one complete entry made of tag, length and
 * value, and encode writes the same layout back. Both ask TlvPacket.isTwoByteLengthTag whether the
 * length takes one or two bytes. The constructors put the item into the map they are given, keyed
 * by tag, so a packet can find it when decoding.
 */
package com.landicorp.android.core;

import com.landicorp.android.util.AppUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class TlvItem {

	public int tag;
	public int length;
	public String name;
	public byte[] value;
	public boolean skipLengthCheck;

	public TlvItem(String name, int tag, int length, HashMap<Integer, TlvItem> registry) {
		init(name, tag, length, registry);
	}
	public TlvItem(String name, int tag, HashMap<Integer, TlvItem> registry) {
		init(name, tag, 0, registry);
	}


	/**
	 * A length of 0 means there is no expected length, so parse then accepts any length.
	 * Registering replaces any earlier item that has the same tag in that map.
	 */
	void init(String name, int tag, int length, HashMap<Integer, TlvItem> registry) {
		this.tag = tag;
		this.length = length;
		this.name = name;
		this.value = null;

		if (length == 0) {
			skipLengthCheck = true;
		} else {
			skipLengthCheck = false;
		}

		if (registry != null) {
			registry.put(tag, this);
		}
	}
	
	public boolean isEmpty() {
		return value == null || value.length <= 0;
	}

	public byte[] getValue() {
		return value;
	}

	public String getText() {
		if (value == null) {
			return "";
		} else {
			return new String(value, Charset.forName("GB2312"));
		}
		
	}

	public String getHex() {
		if (value == null) {
			return "";
		} else {
			return AppUtils.bytesToHex(value);
		}
	}

	public void setHex(String content) {
		setValue(AppUtils.hexToBytes(content));
	}
	
	public void setText(String content) {
		if (content == null) {
			return;
		}
		
		
		setValue(content.getBytes(Charset.forName("GB2312")));
	}

	public void setString(String content) {
		setText(content);
	}

	public String getString() {
		return getText();
	}

	public String getHexString() {
		return getHex();
	}

	public void setBytes(byte[] value) {
		setValue(value);
	}

	public byte[] getBytes() {
		return getValue();
	}

	/**
	 * Keeps length equal to the value's size, so encode writes the real length rather than the
	 * declared one. A null value resets length to 0.
	 */
	public void setValue(byte[] value) {
		this.value = value;
		if (value != null) {
			this.length = value.length;
		} else {
			this.length = 0;
		}
	}

	public void addTo(ArrayList<TlvEntry> list) {
		if (value != null) {
			list.add(new TlvEntry(new byte[] {(byte) tag }, value));
		}
	}

	public void parse(byte[] data) throws Exception {
		if (data == null) {
			throw new Exception(name + ":data = null");
		}

		if (data.length < 2) {
			throw new Exception(name + "数据长度小于２");
		}

		if ((data[0] & 0xFF) != tag) {
			throw new Exception("标签内容不为" + name);
		}

		//判断长度是不是双字节
		if (TlvPacket.isTwoByteLengthTag(data[0])) {

			// The two-byte length is big-endian and follows the tag. For example, 39 01 2C gives
			// 1*256+44 = 300 value bytes, starting at offset 3.
			int actualLength = (data[1] & 0xFF) * 256 + (data[2] & 0xFF);
			if (skipLengthCheck || actualLength == data.length - 3 || actualLength == this.length) {
				value = Arrays.copyOfRange(data, 3, actualLength + 3);
				// From here on, length holds the parsed size. Later parse calls compare against
				// that size instead of the length given at construction.
				length = value.length;
			} else {
				throw new Exception(name + "：数据长度不正确");
			}
		} else {
			if (skipLengthCheck || (data[1] & 0xFF) == data.length - 2 || (data[1] & 0xFF) == this.length) {
				value = Arrays.copyOfRange(data, 2, (data[1] & 0xFF) + 2);
				length = value.length;
			} else {
				throw new Exception(name + "：数据长度不正确");
			}
		}

	}

	public byte[] encode() {
		byte[] result = null;

		if (value != null) {
			if (TlvPacket.isTwoByteLengthTag((byte) tag)) {
				result = new byte[] {(byte) tag };
				result = AppUtils.concat(result, AppUtils.intToBytes(length, 2));
				result = AppUtils.concat(result, value);
			} else {
				result = AppUtils.concat(new byte[] {(byte) tag, (byte) length}, value);
			}
		}
		return result;
	}

}
