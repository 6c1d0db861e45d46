/*
 * Decodes and encodes a flat list of single-byte-tag entries into a fixed set of named TlvItem
 * fields, each registered by tag in the per-instance fields map. parse routes every entry to the
 * item with the same tag, and encode joins the encodings of every item that holds a value. Both
 * methods pick one of two paths: this class's own splitter, which uses a fixed one- or two-byte
 * length per tag, or TlvUtils, whose lengths use the 0x80-prefixed multi-byte form. Extra tags
 * defined through defineItem live in a static registry and are copied into every packet built
 * afterwards.
 */
package com.landicorp.android.core;

import com.landicorp.android.util.AppUtils;
import com.landicorp.android.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

public class TlvPacket {
	
	public byte[] rawData;

	/**
	 * Shared by all packets. Only defineItem fills it, and only the constructor reads it.
	 */
	private static HashMap<Integer, TlvItem> registry = new HashMap<Integer, TlvItem>();
	/**
	 * Maps tag to item for this packet. Each named field below registers itself here as it is
	 * initialized, which happens before the constructor body runs.
	 */
	public HashMap<Integer, TlvItem> fields = new HashMap<Integer, TlvItem>();

	public TlvItem posMachineNo = new TlvItem("收银机号", 0x01, fields);
	public TlvItem operatorNo = new TlvItem("操作员号", 0x02, fields);
	/**
	 * Items given a non-zero length make TlvItem.parse reject an entry whose length matches
	 * neither that value nor the bytes actually present. Items built with the three-argument
	 * constructor accept any length.
	 */
	public TlvItem transType = new TlvItem("交易类型", 0x03, 0x01, fields);
	public TlvItem amount = new TlvItem("交易金额", 0x04, 6, fields);
	public TlvItem tipAmount = new TlvItem("小费金额", 0x05, 6, fields);
	public TlvItem transDate = new TlvItem("交易日期", 0x06, 6, fields);
	public TlvItem transTime = new TlvItem("交易时间", 0x07, 6, fields);
	public TlvItem refNo = new TlvItem("交易参考号", 0x08, 12, fields);
	public TlvItem authCode = new TlvItem("授权码", 0x09, 6, fields);
	public TlvItem installmentCount = new TlvItem("分期付款期数", 0x0A, 1, fields);
	public TlvItem returnCode = new TlvItem("交易返回码", 0x0B, 2, fields);
	public TlvItem cardNo1 = new TlvItem("卡号1(交易卡)", 0x0C, fields);
	public TlvItem cardNo2 = new TlvItem("卡号2", 0x0D, fields);
	public TlvItem expiryDate = new TlvItem("有效期", 0x0E, 4, fields);
	public TlvItem traceNo = new TlvItem("交易流水号", 0x0F, 0x06, fields);
	public TlvItem merchantCode = new TlvItem("商户代码", 0x10, fields); 
	public TlvItem merchantName = new TlvItem("商户名称", 0x11, fields); 
	public TlvItem issuerCode = new TlvItem("发卡行代码", 0x12, fields);
	public TlvItem origTransDate = new TlvItem("原交易日期", 0x13, 8, fields);
	public TlvItem acquirerCode = new TlvItem("收单行代码", 0x14, fields);
	public TlvItem transDesc = new TlvItem("交易说明", 0x15, fields);
	public TlvItem terminalNo = new TlvItem("终端号", 0x16, fields);
	public TlvItem chineseTransName = new TlvItem("中文交易名称", 0x17, fields);
	public TlvItem cardOrgCode = new TlvItem("卡组织代码", 0x18, fields);
	public TlvItem remark = new TlvItem("备注信息", 0x19, fields);
	public TlvItem transMedium = new TlvItem("交易介质", 0x1A, 0x1, fields);
	public TlvItem operatorPassword = new TlvItem("操作员密码", 0x1B, 4, fields);
	public TlvItem apduCommand = new TlvItem("APDU指令", 0x1C, fields);
	public TlvItem batchNo = new TlvItem("批次号", 0x1D, 0x06, fields);
	public TlvItem hardwareSerial = new TlvItem("硬件序列号", 0x1E, 8, fields);
	public TlvItem tpdu = new TlvItem("TPDU", 0x1F, fields);
	public TlvItem processingCode = new TlvItem("交易处理码", 0x20, 6, fields);
	public TlvItem messageType = new TlvItem("消息类型", 0x21, 4, fields);
	public TlvItem transTypeCode = new TlvItem("交易类型码", 0x22, 2, fields);
	public TlvItem networkMgmtCode = new TlvItem("网络管理码", 0x23, 3, fields);
	public TlvItem ecBalance = new TlvItem("电子现金余额", 0x24, 3, fields);
	public TlvItem orderNo = new TlvItem("订单号", 0x28, fields);
	public TlvItem field8583Config = new TlvItem("8583设置域", 0x33, fields);
	public TlvItem printData = new TlvItem("打印数据", 0x39, fields);
	public TlvItem printResult = new TlvItem("打印结果", 0x3A, 1, fields);
	public TlvItem version = new TlvItem("版本", 0x3B, fields);
	public TlvItem clearDate = new TlvItem("清算日期", 0x3D, fields);
	/**
	 * An alias of clearDate, not a separate item: both names read and write the same value under
	 * tag 0x3D.
	 */
	public TlvItem settleDate = clearDate;
	public TlvItem longitude = new TlvItem("经度", 0x3E, fields);
	public TlvItem latitude = new TlvItem("纬度", 0x3F, fields);
	public TlvItem customDeviceSerial = new TlvItem("客户定制的设备序列号", 0x42, fields);
	public TlvItem fullHardwareSerial = new TlvItem("完整硬件序列号", 0x43, fields);
	public TlvItem manufacturerName = new TlvItem("厂商名称", 0x45, fields);
	public TlvItem productModel = new TlvItem("产品型号", 0x47, fields);
	public TlvItem sessionId = new TlvItem("会话ID", 0x48, fields);
	public TlvItem processMessage = new TlvItem("过程消息", 0x49, fields);
	public TlvItem txnDetail = new TlvItem("交易记录明细", 0x4A, fields);
	public TlvItem appName = new TlvItem("应用名称", 0x4B, fields);
	public TlvItem hostPinCipher = new TlvItem("上位机PIN密文", 0x4C, fields);
	public TlvItem hostPinRandom = new TlvItem("上位机PIN加密随机数", 0x4D, fields);
	public TlvItem transMode = new TlvItem("交易方式", 0x4E, fields);
	public TlvItem fallbackFlag = new TlvItem("FALL BACK标识", 0x4F, fields);
	public TlvItem blackLabelLength = new TlvItem("黑标长度", 0x50, fields);
	public TlvItem printBitmapData = new TlvItem("打印位图数据", 0x51, fields);
	public TlvItem batteryLevel = new TlvItem("电量", 0x53, fields);
	public TlvItem icApduResponse = new TlvItem("IC卡APDU报文", 0x54, fields);
	public TlvItem cardAtr = new TlvItem("卡片上电ATR", 0x55, fields);
	public TlvItem userLayerVersion = new TlvItem("USER层版本信息", 0x5A, fields);
	public TlvItem ctrlLayerVersion = new TlvItem("CTRL层版本信息", 0x5B, fields);
	public TlvItem bootLayerVersion = new TlvItem("BOOT层版本信息", 0x5C, fields);
	public TlvItem hardwareVersion = new TlvItem("硬件版本号", 0x5D, fields);
	public TlvItem hardwareConfig = new TlvItem("硬件配置信息", 0x5E, fields);
	public TlvItem masterKeyLoadStatus = new TlvItem("主密钥下装状态", 0x5F, fields);
	public TlvItem origMerchantNo = new TlvItem("原交易商户号", 0xA0, 15, fields);
	public TlvItem origTerminalNo = new TlvItem("原交易终端号", 0xA6, 8, fields);
	public TlvItem origRefNo = new TlvItem("原交易参考号", 0xA8, 12, fields);
	public TlvItem origAuthCode = new TlvItem("原交易授权码", 0xA9, fields);
	public TlvItem origBatchNo = new TlvItem("原交易批次号", 0xAE, 6, fields);
	public TlvItem origTraceNo = new TlvItem("原交易流水", 0xAF, 6, fields);
	public TlvItem icCardData = new TlvItem("IC卡数据域", 0xB0, fields);
	public TlvItem signatureData = new TlvItem("签名数据", 0xB1, fields);
	public TlvItem featureCode = new TlvItem("特征码", 0xB2, fields);
	public TlvItem reservedTag192 = new TlvItem("fieldC0", 0xC0, fields);
	public TlvItem printFlag = new TlvItem("打印", 0xF0, 1, fields);
	public TlvItem reversalFlag = new TlvItem("冲正标志", 0xF1, 1, fields);
	public TlvItem settlementData = new TlvItem("结算数据", 0xF2, fields);
	public TlvItem masterKey = new TlvItem("主密钥", 0xF3, fields);
	public TlvItem certPassword = new TlvItem("证书密码", 0xF4, fields);
	public TlvItem randomNum = new TlvItem("随机数", 0xF5, 16, fields);
	public TlvItem signUploadFailPrint = new TlvItem("签名上传失败打印", 0xF8, fields);
	public TlvItem txnSyncData = new TlvItem("交易同步数据", 0xF9, fields);
	public TlvItem userDefined1 = new TlvItem("用户自定义域1", 0xFA, fields);
	public TlvItem userDefined2 = new TlvItem("用户自定义域2", 0xFB, fields);
	public TlvItem userDefined3 = new TlvItem("用户自定义域3", 0xFC, fields);
	public TlvItem userDefined4 = new TlvItem("用户自定义域4", 0xFD, fields);
	public TlvItem userDefinedLong1 = new TlvItem("用户自定义长域1", 0xFE, fields);
	public TlvItem userDefinedLong2 = new TlvItem("用户自定义长域2", 0xFF, fields);

	//初始化时为true，第一次初始化后设置为false。定义此变量后，仅在初始化打印一次新增的TAG。
	private static boolean firstInit = true;

	/**
	 * Each registry entry gets a fresh item in this packet's fields, so values set on one packet
	 * never reach another. When the tag matches a named field, the map then holds the new item for
	 * that tag, not the object the named field refers to.
	 */
	public TlvPacket() {
		Iterator<Integer> iter = registry.keySet().iterator();
		while (iter.hasNext()) {
			TlvItem item = registry.get(iter.next());
			if (fields.containsKey(item.tag)) {
				fields.remove(item.tag);
			}
			if (firstInit) Logger.log("新增" + item.name + "TAG：" + item.tag);
			item = new TlvItem(item.name, item.tag, item.length, fields);
		}
		// The flag is static, so registry tag names are logged only while the first packet in the
		// process is built.
		firstInit = false;
	}


	/**
	 * Entries with these tags carry a two-byte big-endian length, both in the splitter and in
	 * TlvItem; every other tag carries one length byte. Adding a tag here changes how its entries
	 * are framed on both the parse and encode sides.
	 */
	static byte[] twoByteLengthTags = {
		(byte)0x39,	//57	打印数据
		(byte)0xB1,	//177	签名数据
		(byte)0xB5,	//181
		(byte)0xF8,	//248	签名上传失败打印
		(byte)0xF9,	//249	交易同步数据
		(byte)0xFE,	//254	用户自定义长域1
		(byte)0xFF,	//255	用户自定义长域2
		(byte)0xC1	//193
	};

	public static boolean isItemEmpty(TlvItem item) {
		return item == null || item.getValue() == null || item.getValue().length <= 0;
	}

	/**
	 * An unknown tag gets a new zero-length item that is also added to fields. Repeated lookups
	 * therefore return that same item, and a value set on it later is included by encode.
	 */
	public TlvItem getItem(int tag) {
		TlvItem item = fields.get(tag);

		if (item == null) {
			item = new TlvItem("未知TAG", tag, fields);
			Logger.log("未知TAG：" + tag);
		}

		return item;
	}

	public TlvItem getField(int tag) {
		return getItem(tag);
	}

	/**
	 * Takes effect only for packets constructed after the call. Defining the same tag again
	 * replaces the earlier definition.
	 */
	public static void defineItem(String name, int tag, int length) {
		TlvItem item = new TlvItem(name, tag, length, registry);
	}

	//根据配置开关使用不同的方式实现
	public void parse(byte[] data) throws Exception {
		if (data == null) return;

		// The two branches read different length formats. With logEnabled false, a two-byte-length
		// tag is followed by exactly two length bytes; otherwise the length is in the TlvUtils
		// form, such as 82 01 2C.
		if (!GlobalConfig.logEnabled) {
			ArrayList<byte[]> entries = splitTlv(data);
			for (int i = 0; i < entries.size(); i++) {

				if (entries.get(i) == null) continue;
				
				TlvItem item = fields.get(entries.get(i)[0] & 0xFF);
				if (item == null) {
					Logger.log("不存在此TAG：" + (entries.get(i)[0] & 0xFF));
					// Unknown tags are skipped. An exception from item.parse stops parsing, and
					// items filled before it keep their values.
					continue;
				}
				item.parse(entries.get(i));
			}
		} else {

			// The map is keyed by tag hex, so if a tag repeats only its last entry is kept. Values
			// are set without the declared-length check.
			Hashtable<String, TlvEntry> map = TlvUtils.parseToMap(data);
			Iterator<String> iter = map.keySet().iterator();

			while (iter.hasNext()) {
				TlvEntry entry = map.get(iter.next());
				if (entry.getTag().length != 1) {
					throw new Exception("TAG：的字节数不为1 " + entry.getTag());
				}

				TlvItem item = fields.get(entry.getTag()[0] & 0xFF);
				if (item != null) {
					item.setValue(entry.getValue());
				} else {
					Logger.log("解析TLV数据," + "没有" + (entry.getTag()[0] & 0xFF) + "TAC");
				}
			}
		}
	}

	//根据配置开关使用不同的方式实现
	public byte[] encode() {
		// Items with no value contribute nothing. Entry order follows HashMap iteration, not the
		// order of the declarations above.
		if (!GlobalConfig.logEnabled) {
			byte[] result = null;
			Iterator<Integer> iter = fields.keySet().iterator();

			while (iter.hasNext()) {
				TlvItem item = fields.get(iter.next());
				result = AppUtils.concat(result, item.encode());
			}

			return result;
		} else {
			ArrayList<TlvEntry> tlvList = new ArrayList<TlvEntry>();

			Iterator<Integer> iter = fields.keySet().iterator();

			while (iter.hasNext()) {
				TlvItem item = fields.get(iter.next());
				item.addTo(tlvList);
			}
			return TlvUtils.encodeList(tlvList);
		}
	}

	public String toDisplayString() {
		StringBuffer sb = new StringBuffer();
		int count = 0;
		Iterator<Integer> iter = fields.keySet().iterator();

		while (iter.hasNext()) {
			TlvItem item = fields.get(iter.next());
			if (item.getValue() == null || item.getValue().length <= 0) continue;
			count++;
			// Tag 3 is shown with its hex and the description CommandCodes gives for that hex.
			// Every other tag shows its name, the tag in hex, the value in hex and the value
			// decoded as GB2312, and each line is also logged.
			if(item.tag == 3) {
				sb.append(item.name + "  " + AppUtils.bytesToHex(item.value) + "    中文:" + CommandCodes.getDescription(item.getHex()) + "\n");
				Logger.log(item.name, AppUtils.bytesToHex(item.value) + "    中文:" + CommandCodes.getDescription(item.getHex()));
			} else {
				sb.append(item.name + "(" + Integer.toHexString(item.tag) + ")" + "  " + AppUtils.bytesToHex(item.value) + "    中文:" + new String(item.value, Charset.forName("GB2312")) + "\n");
				Logger.log(item.name + "(" + Integer.toHexString(item.tag) + ")", AppUtils.bytesToHex(item.value) + "    中文:" + new String(item.value, Charset.forName("GB2312")));
			}
			
		}

		if (count > 0) Logger.log("TLV count = ", "" + count);

		return sb.toString();
	}

	/**
	 * A plain tag and value pair, used as input to pack.
	 */
	public static class TagValue {
		public int tag;
		public byte[] value;
		public TagValue(int tag, byte[] value) {
			super();
			this.tag = tag;
			this.value = value;
		}
	}

	//首字节为条目个数，其后为各条目的TLV编码
	public static byte[] pack(ArrayList<TagValue> entries) {
		// The output's first byte is the entry count cast to a byte, so only the low 8 bits of
		// size() are kept. The entries follow in list order, as TlvUtils.encodeList writes them.
		if (entries == null) return null;

		ArrayList<TlvEntry> tlvList = new ArrayList<TlvEntry>();
		for (int i = 0; i < entries.size(); i++) {
			tlvList.add(new TlvEntry(new byte[] {(byte) entries.get(i).tag}, entries.get(i).value));
		}

		ByteArrayOutputStream ms = new ByteArrayOutputStream();
		try {
			ms.write(new byte[] {(byte) entries.size()});
			ms.write(TlvUtils.encodeList(tlvList));
		} catch (IOException e) {
			e.printStackTrace();
		}

		return ms.toByteArray();
	}

	/**
	 * Cuts rawData into whole entries using nextOffset. For 01 02 AA BB 03 01 05, the first end is
	 * 0+2+2 = 4, giving 01 02 AA BB; the next end is 4+1+2 = 7, which equals the length, so 03 01
	 * 05 is added after the loop. A final entry whose length runs past the end is dropped, and
	 * input of two bytes or fewer yields an empty list.
	 */
	ArrayList<byte[]> splitTlv(byte[] rawData) {
		ArrayList<byte[]> list = new ArrayList<byte[]>();
		if (rawData == null || rawData.length <= 2) {
			return list;
		}

		int beginIndex = 0;
		int endIndex = nextOffset(0, rawData);

		while (endIndex < rawData.length) {
			list.add(Arrays.copyOfRange(rawData, beginIndex, endIndex));
			beginIndex = endIndex;
			endIndex = nextOffset(endIndex, rawData);
		}
		if (endIndex == rawData.length) list.add(Arrays.copyOfRange(rawData, beginIndex, endIndex)); 

		return list;
	}

	//判断是否是双字节标识，如果是新增的TAG，这个地方要重写
	static boolean isTwoByteLengthTag(byte tag) {
		for (int i = 0; i < twoByteLengthTags.length; i++) {
			if ((tag & 0xFF) == (twoByteLengthTags[i] & 0xFF)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the offset just past the entry that starts at index, which is the header size plus
	 * the encoded length. When the header itself is cut off, it returns length + 1, which ends
	 * splitTlv's loop without adding that entry.
	 */
	int nextOffset(int index, byte[] buffer) {
		int result = 0;
		if (isTwoByteLengthTag(buffer[index])) {
			if (index + 2 >= buffer.length) return buffer.length + 1;
			result = (buffer[index + 1] & 0xFF) * 256 + (buffer[index + 2] & 0xFF) + index + 3;
		} else {
			if (index + 1 >= buffer.length) return buffer.length + 1;
			result = (buffer[index + 1] & 0xFF) + index + 2;
		}

		return result;
	}

}
