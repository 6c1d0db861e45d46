/*
 * Holds one print line (type, alignment, font, page, degree, format and raw content bytes) and
 * converts it to and from a framed record. The record is ESC, 0x06, six attribute bytes, a
 * two-byte high-first content length, then the content. The String constructors store content as
 * GBK bytes. init checks that page is 0 to 4, clamps degree into 0 to 10 and rejects content
 * longer than 1000 bytes. resolveData assigns the fields straight from the bytes without those
 * checks.
 */
package com.landicorp.android.misposprinter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;

/** MPOS打印行对象 */
public class MPosPrintLine implements Serializable 
{

	private static final long serialVersionUID = 1L;
	
	/** 普通文本 */
	public static final byte TEXT = 0;
	/** 二维码 */
	public static final byte QRCODE = 1;
	/** 电子签名缓存 */
	public static final byte ELEC_SIGN_CACHE = 2;
	/** 条形码 */
	public static final byte BARCODE = 3;

	// 对齐方式
	/** 居中  */
	public static final byte MID = 0;
	/** 向左 */
	public static final byte LEFT = 1;
	/** 向右 */
	public static final byte RIGHT = 2;

	// 字体
	/** 普通字体 */
	public static final byte NORMAL = 0;
	/** 16x16 */
	public static final byte F_16_16 = 0x11;
	/** 24x16 */
	public static final byte F_24_16 = 0x21;
	/** 24x24 */
	public static final byte F_24_24 = 0x22;
	/** 32x24 */
	public static final byte F_32_24 = 0x32;

	// 二维码放大倍数
	/** 放大2倍 */
	public static final byte ZOME2X2 = 1;
	/** 放大3倍 */
	public static final byte ZOME3X3 = 2;

	/// 行类型
	protected byte type;
	/// 对齐方式
	protected byte alignPos;
	/// 字体（针对TEXT类型），二维码放大倍数（针对QRCODE）
	protected byte font;
	/// 当前页
	protected byte page;
	/// 程度值，范围0~10
	protected byte degree;
	/// 打印样式
	protected byte format;
	/// 内容
	protected byte[] content;

	/**
	 * 用于从字节流数据中恢复打印行对象
	 */
	public MPosPrintLine() 
	{
		
	}
	
	public MPosPrintLine(byte type, byte alignPos, byte font, byte page, byte[] content) throws Exception 
	{
		init(type, alignPos, font, page, content);
	}

	public MPosPrintLine(byte type, byte alignPos, byte font, byte page, String content) throws Exception 
	{
		// A null content string throws NullPointerException before init runs.
		init(type, alignPos, font, page, content.getBytes("GBK"));
	}

	public MPosPrintLine(byte type, byte alignPos, byte font, byte page, byte degree, byte format, byte[] content) throws Exception 
	{
		init(type, alignPos, font, page, content, degree, format);
	}

	public MPosPrintLine(byte type, byte alignPos, byte font, byte page, byte degree, byte format, String content) throws Exception 
	{
		init(type, alignPos, font, page, content.getBytes("GBK"), degree, format);
	}

	public void init(byte type, byte alignPos, byte font, byte page, byte[] content) throws Exception 
	{
		// Lines built without degree and format get 0 for both.
		init(type, alignPos, font, page, content, (byte) 0, (byte) 0);
	}
	
	public void init(byte type, byte alignPos, byte font, byte page, byte[] content, byte degree, byte format) throws Exception 
	{
		// Page is checked before any field is set, so a bad page leaves the object unchanged.
		if ((page < 0) || (page > 4))
			throw new Exception("Wrong Page, Page Scope : 0 ~ 4");

		this.type = type;
		this.alignPos = alignPos;
		this.font = font;
		this.page = page;
		this.content = content;
		// Degree is clamped, not rejected: -3 becomes 0 and 15 becomes 10.
		if (degree < 0)
		{
			degree = 0;
		}
		else if (degree > 10)
		{
			degree = 10;
		}
		this.degree = degree;
		this.format = format;
		// This check runs after the fields are assigned, so the object already holds the oversized
		// content when the exception is thrown. The 1000-byte limit fits within the two-byte
		// length field.
		if (this.content.length > 1000)
			throw new Exception("Content too long! Length Scope: 0 ~ 1000");
	}


	public byte[] toByteArray() 
	{
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		outputStream.write(0x1b);// 包头，固定为ESC
		outputStream.write(0x06); // 包头长度，固定为0x06

		// write(int) keeps only the low 8 bits, so each attribute takes exactly one byte.
		outputStream.write(this.page);
		outputStream.write(this.type);// 类型
		outputStream.write(this.alignPos);// 对齐
		outputStream.write(this.font);// 字体
		outputStream.write(this.degree);// 程度值
		outputStream.write(this.format);// 格式
		try 
		{
			// Content of 300 bytes writes the length as 0x01 0x2C.
			outputStream.write(intToByte(this.content.length, 2));
			outputStream.write(this.content);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return outputStream.toByteArray();
	}
	
	/**
	 * Expects the 10-byte head toByteArray writes: 0x1b, 0x06, page, type, align, font, degree,
	 * format, then a 2-byte length. Returns 10 + len so the caller can move to the next line;
	 * bytes after that are ignored.
	 */
	public int resolveData(byte[] pInData) throws Exception
	{
		if ((pInData == null) || (pInData.length < 10))
			throw new Exception("打印数据有误，打印数据段长度错误");
		if (pInData[0] != 0x1b)
			throw new Exception("打印数据段固定位错误");
		if (pInData[1] != 0x06)
			throw new Exception("打印格式错误");
		
		// These fields are taken as read, so a page or degree outside the ranges init enforces is
		// accepted here.
		this.page = pInData[2];
		this.type = pInData[3];
		this.alignPos = pInData[4];
		this.font = pInData[5];
		this.degree = pInData[6];
		this.format = pInData[7];

		// 长度
		int len = byteToInt(Arrays.copyOfRange(pInData, 8, 10));
		// For example, len 5 needs at least 15 bytes.
		if (pInData.length >= (10 + len))
		{
			this.content = Arrays.copyOfRange(pInData, 10, 10 + len);
			return 10 + len;
		}
		throw new Exception("打印数据有误，数据长度错误");
	}

 
	/**
	 * 转化int为指定长度的byte数组（高位在前）
	 */
	public static byte[] intToByte(int n, int dataLen) 
	{
		byte[] b = new byte[dataLen];
		for (int i = 0; i < b.length; i++) 
		{
			// For n=300 and dataLen=2: i=0 sets b[1]=0x2C and i=1 sets b[0]=0x01. Bits above
			// dataLen*8 are dropped.
			b[b.length - i - 1] = (byte) ((n >> 8 * i) & 0xff);
		}
		return b;
	}

	/**
	 * byte数组转成int型
	 */
	public static int byteToInt(byte[] bytes) 
	{
		int addr = 0;
		for (int i = 0; i < bytes.length; i++) 
		{
			// Each byte is masked to unsigned before it is shifted: {0x01, 0x2C} gives 256 + 44 =
			// 300.
			addr += (bytes[i] & 0xFF) << (8 * (bytes.length - 1 - i));
		}
		return addr;
	}
}
