/*
 * Static helpers convert between byte arrays, hex text, bit arrays and integers. Hex text is
 * parsed through hexCharToNibble for chars and hexByteToNibble for ASCII bytes. Bytes are printed
 * as lowercase hex by bytesToHexString and bytesToSpacedHex, and as uppercase hex by
 * bytesToUpperHex and the private bytesToHexChars. The range and list variants copy into a fresh
 * array and then reuse the whole-array formatters. Integers are packed big-endian.
 */
package com.landicorp.android.core;

import java.util.ArrayList;
import java.util.List;

public class ByteUtils {
	private static final String TAG = "ByteUtils";	

	/**
	 * Returns 0 when the first length bytes match and 1 at the first difference; both arrays must
	 * hold at least length bytes.
	 */
	public static int compareBytes(byte[] b1, byte[] b2, int length)
	{				
		for(int i = 0; i < length; i ++)
		{
		    if(b1[i] != b2[i])
		    {
		    	return 1;
		    }
		}
		return 0;
	}
	
	/**
	 * Returns null for null input, odd length or any non-hex character; e.g. "0aFF" gives {0x0A,
	 * (byte)0xFF}.
	 */
	public static byte[] hexStringToBytes(String hexString) { 
		if (hexString == null) return null; 
		if (hexString.length() % 2 != 0) return null; 
	
		byte[] result = new byte[hexString.length()/2]; 
	
		for(int i = 0; i < hexString.length()/2; i ++) 
		{ 
			char high = hexString.charAt(i*2); 
			char low = hexString.charAt(i*2 + 1); 
	
			byte highValue = hexCharToNibble(high); 
			byte lowValue = hexCharToNibble(low); 
	
			if (highValue < 0 || lowValue < 0) return null; 
	
			// e.g. 'f','3' gives 15*16+3 = 243, stored as byte -13.
			result[i] = (byte)(highValue * 16 + lowValue); 
		} 
	
		return result; 
	} 


	public static String bytesToHexString(byte[] bytes) {
		StringBuilder ret = new StringBuilder();
		for(int i = 0; i < bytes.length; i++) {
			// %02x prints a byte as two lowercase digits and treats negative bytes as unsigned, so
			// -1 prints as ff.
			ret.append(String.format("%02x", bytes[i]));
		}
		return ret.toString();
	}
	
	public static String bytesListToHexString(List<Byte> bytes) {
		byte[] ba = new byte[bytes.size()];
		for(int i = 0; i < bytes.size(); i++)
		{
			ba[i] = bytes.get(i);
		}
		return bytesToHexString(ba);
	}

	public static String bytesToSpacedHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for(byte b : bytes) {
			// The & 0xff mask makes -1 print as ff rather than ffffffff; every byte, the last
			// included, is followed by a space.
			String s = Integer.toHexString(b & 0xff);
			if (s.length() < 2) s = "0" + s;
			sb.append(s).append(" ");
		}
		return sb.toString();
	}
	
	/**
	 * start and end are both inclusive: start 2 and end 4 copy three bytes.
	 */
	public static String rangeToHexString(byte[] bytes, int start, int end)
	{
		byte[] buf = new byte[(end - start + 1)];
		System.arraycopy(bytes, start, buf, 0, buf.length);
		return bytesToHexString(buf);
	}

	public static String rangeToSpacedHex(byte[] bytes, int start, int end)
	{
		byte[] buf = new byte[(end - start + 1)];
		System.arraycopy(bytes, start, buf, 0, buf.length);
		return bytesToSpacedHex(buf);
	}

	/**
	 * Writes the low min(count, 4) bytes of val big-endian at the end of a count-byte buffer, and
	 * any extra leading bytes stay 0; e.g. 0x1234 with count 2 gives {0x12, 0x34}, and with count
	 * 1 only {0x34}.
	 */
	public static byte[] intToBytes(int val, int count)
	{
		byte[] buf = new byte[count];
		for(int i =0; i < 4 ; i++){
			if(i < count){				 
				buf[buf.length - 1 - i] = (byte) ((val >> (8 * i) & 0xFF));
			}
		}
		return buf;
	}

	// Packs ASCII hex digits two per byte; an odd trailing digit is padded with 0
	public static byte[] packAsciiHex(byte[] bytes, int len) {
		// e.g. "ABC" with len 3 gives cnt 2 and {0xAB, 0xC0}; len must not exceed bytes.length.
		int cnt = (len + 1) / 2;
		byte[] buf = new byte[cnt];
		int j = 0;
		for(int i = 0; i < cnt; i++) {
			buf[i] = hexByteToNibble(bytes[j++]);
			byte val = j >= len ?  0 : hexByteToNibble(bytes[j++]);
			buf[i] = (byte)(val + buf[i] * 16);
		}
		return buf;
	}

	/**
	 * bits[0] holds the most significant bit and bits[7] the least, so 0x05 ends with true, false,
	 * true.
	 */
	public static boolean[] byteToBits(byte b){
		boolean[] bits = new boolean[8];
		int len = 7;
		do{		
			bits[len] = ((b & 0x01) == 0x01);
			b = (byte) (b >> 1);
		}while(len-- > 0);
		return bits;
	}

	/**
	 * Reverses byteToBits: bits[0] has the highest weight, so {true, false, true} gives 5.
	 */
	public static int bitsToInt(boolean[] bits){
		int sum = 0;
		int len = bits.length;		 
		for(int i = 0 ; i < len ; i ++){
			if(bits[i])
				sum += Math.pow(2, len - i - 1);
		}
		return sum;
	}

	// Big-endian, positioned as the leading bytes of a 4-byte int
	public static int bytesToInt(byte[] bytes){
		int sum = 0;
		for(int i = 0; i < bytes.length; i++){
			// Byte i is shifted to position 3 - i, so {0x01, 0x02} yields 0x01020000, not 0x0102.
			sum += (bytes[i] & 0xFF) << (8 * (3 - i));
		}
		return sum;


	}

	/**
	 * Packs the string's ASCII hex digits two per byte, then prints them in uppercase: "a1b"
	 * becomes "A1B0".
	 */
	public static String stringToHex(String ascii) {
		byte[] bytes = ascii.getBytes();
		byte[] result = packAsciiHex(bytes, ascii.length());

		return bytesToHexChars(result);
	}

	private static String bytesToHexChars(byte[] bytes) {
		char[] result = new char[2 * bytes.length];
		char nibble;
		for (int i = 0; i < bytes.length; ++i) {
			nibble = (char)((bytes[i] & 0xF0) >> 4 & 0x0F);
			// Adding 0x41 - 10 maps 10..15 to 'A'..'F', and adding 0x30 maps 0..9 to '0'..'9'.
			result[i * 2] = (char)(nibble > 9 ? nibble + 0x41 - 10 : nibble + 0x30);
			nibble = (char)(bytes[i] & 0x0F);
			result[i * 2 + 1] = (char)(nibble > 9 ? nibble + 0x41 - 10 : nibble + 0x30);
		}
		return new String(result);
	}
	
	 /**
	   * Hex字符串转byte
	   * @param hex 待转换的Hex字符串
	   * @return  转换后的byte
	   */
	  public static byte[] parseHexBytes(String hex)
	  {
	    // A trailing odd character is ignored, and a non-hex pair throws NumberFormatException
	    // from Integer.parseInt; "ff" parses to 255, which casts to byte -1.
	    int buf_len = hex.length() / 2;
	    byte[] result = new byte[buf_len];
	    for (int i = 0; i < buf_len; i++) {
	      result[i] = ((byte)Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16));
	    }
	    return result;
	  }

	public static String bytesToUpperHex(byte[] byteData) {
		String hexString = "";
		for (int i = 0; i < byteData.length; i++) {
			// Masked to an unsigned value, zero-padded to two digits and uppercased at the end,
			// e.g. {0x0a} gives "0A".
			String strTemp = Integer.toHexString(byteData[i] & 0xFF);
			if (strTemp.length() == 1) {
				hexString = new StringBuilder(String.valueOf(hexString))
						.append("0").append(strTemp).toString();
			} else {
				hexString = new StringBuilder(String.valueOf(hexString))
						.append(strTemp).toString();
			}
			if (i < byteData.length - 1) {
				hexString = new StringBuilder(String.valueOf(hexString)).toString();
			}
		}
		hexString = hexString.toUpperCase();
		return hexString;
	}
	
	public static List<Byte> hexToByteList(String hex) {
		// hexStringToBytes returns null for odd-length or non-hex input, so data.length below then
		// throws NullPointerException.
		byte[] data = hexStringToBytes(hex);
		
		List<Byte> byteList = new ArrayList<Byte>();
		for(int i = 0; i < data.length; i++)
		{
			byteList.add(data[i]);
		}
		
		return byteList;
	}

	/**
	 * bitPos counts from 1 at the least significant bit, so getBit(0x04, 3) is true.
	 */
	public static boolean getBit(byte b, int bitPos) {
		if(bitPos < 1 || bitPos > 8)
			throw new IllegalArgumentException("parameter 'bitPos' must be between 1 and 8. bitPos=" + bitPos);
		
		byte bit = (byte)((b >> (bitPos - 1)) & 0x1);  
		
		return bit == 1;
	}
	
	/**
	 * Returns -1 for any non-hex character, which hexStringToBytes checks for.
	 */
	public static byte hexCharToNibble(char c) { 
		byte result = -1; 
		if (c >= '0' && c <= '9') result = (byte)(c - '0'); 
		else if (c >= 'a' && c <= 'f') result = (byte)(c - 'a' + 10); 
		else if (c >= 'A' && c <= 'F') result = (byte)(c - 'A' + 10); 
		return result; 
	} 

	/**
	 * Works on ASCII codes and has no failure value: bytes outside 0-9, a-f and A-F are offset by
	 * 0x30 just like digits.
	 */
	private static byte hexByteToNibble(byte b) {
		byte result;
		if (b >= 0x30 && b <= 0x39) {
			result = (byte)(b - 0x30);
		} else if (b >= 0x61 && b <= 0x66) {
			result = (byte)(b - 0x61 + 10);
		} else if (b >= 0x41 && b <= 0x46) {
			result = (byte)(b - 0x41 + 10);
		} else {
			result = (byte)(b - 0x30);
		}
		return result;
	}
}
