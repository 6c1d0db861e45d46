/*
 * Converts one payment-terminal transaction between a flat set of string fields and a TlvPacket,
 * and prints it as labelled text. changeData reads a parsed packet into an existing instance,
 * recursing into a nested session record and a list of detail records, and unChangeData builds a
 * fresh packet from the fields. Amount fields pass through getAmout on the way in and toAmount on
 * the way out. Fields read with getHexString hold hex text and are turned back into bytes with
 * AppUtils.hexToBytes. Fields are public and also exposed through getters and setters, so either
 * path can change them.
 */
package com.landicorp.android.basetran;

import android.text.TextUtils;

import com.landicorp.android.core.TlvPacket;
import com.landicorp.android.util.AppUtils;
import com.landicorp.android.util.Logger;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;

public class BaseTransData implements Serializable {
	/**
	 * Hex text of the packet's icApduResponse and cardAtr values; unChangeData converts both back
	 * to bytes with hexToBytes.
	 */
	public String ic_apdu;
	public String ic_atr;

	public String getIc_apdu() {
		return ic_apdu;
	}

	public void setIc_apdu(String ic_apdu) {
		this.ic_apdu = ic_apdu;
	}

	public String getIc_atr() {
		return ic_atr;
	}

	public void setIc_atr(String ic_atr) {
		this.ic_atr = ic_atr;
	}

	/**
	 * Instances are serialized together with the nested sessionTransData and every transDetail
	 * entry, so all of them share this version number.
	 */
	private static final long serialVersionUID = 1L;

	public String getExpDate() {
		return expDate;
	}

	public void setExpDate(String expDate) {
		this.expDate = expDate;
	}

	/**
	 * Fields filled through getString hold decoded text, while transType, ic_card_data,
	 * printRuslt, signData, ic_apdu, ic_atr, appPinEncRandom and appPinCipher hold hex text and
	 * are sent back as bytes.
	 */
	public String transType;// 交易类型
	public String resCode;// 交易返回码
	/**
	 * Holds the text from getAmout, for example "-" followed by six bytes as hex; unChangeData
	 * parses it as a number in toAmount, so it must stay numeric with an optional leading minus.
	 */
	public String amount;// 交易金额
	public String transDate;// 交易日期
	public String transTime;// 交易时间
	public String authNo;// 授权码
	public String cardNo;// 卡号
	public String refNo;// 交易参考号
	public String traceNo;// 交易流水号
	public String merchantNO;// 商户代码
	public String merchantName;// 商户名称
	public String iss_bank_no;// 发卡行代码
	public String acq_bank_no;// 收单行代码
	public String trans_result_desc;// 交易结果说明
	public String terminalNo;// 终端号
	public String batchNo;// 批次号
	public String old_transDate;// 原交易日期
	public String old_merchantNO;// 原交易商户号
	public String old_refNo;// 原交易参考号
	public String old_batchNo;// 原交易批次号
	public String old_terminalNo;// 原交易终端号
	public String old_voucherNo;// 原交易流水号
	public String ic_card_data;// IC卡数据域
	public String terVersion;// 终端版本号
	public String termType;// 终端类型
	public String sn;// 终端sn
	public String printRuslt;// 打印小票结果
	public String signData;// 电子签名
	public String eleAmount;//电子现金交易金额
	/**
	 * Holds plain text when the packet value is exactly 10 bytes, otherwise hex text of the bytes;
	 * unChangeData picks the packet encoding by the string length.
	 */
	public String tpdu;
	public String settleDate;// 结算日期
	public String longitude;//经度
	public String latitude;//纬度
	public String version;//版本
	public String specialCode;//特殊标志
	public String extraCardNo;//额外卡号
	public String fullHardwareSn;//完整硬件序列号
	public String onlineCount;//联机记录数
	public String offlineCount;//脱机记录数
	public String searchIndex;//查询的索引
	public String searchCount;//查询的记录数
	public String companyName;
	public String productType;
	public String progressMsg;
	public String sessionId;
	public String expDate;
	public String dumpEnergy;
	public String transWay;
	public String fallbackFlag;// FALL BACK标识
	/**
	 * Starts as an empty list so changeData can append detail records directly; entries are added,
	 * never cleared, so converting twice into the same object accumulates them.
	 */
	public ArrayList<BaseTransData> transDetail = new ArrayList<BaseTransData>();

	public String custDevSN;// 客户定制的设备序列号
	public String userVersionInfo_landi;// USER层版本信息
	public String ctrlVersionInfo_landi;// CTRL层版本信息
	public String bootVersionInfo_landi;// BOOT层版本信息
	public String hardwareVersionInfo_landi;// 硬件版本信息
	public String configInfo_landi;// 硬件配置信息
	public String mkeyFlag;// 主密钥下装状态
	public String orderNo;//订单号
	
	public String appPinEncRandom;//上位机PIN加密随机数
	public String appPinCipher;//上位机PIN密文

	// 会话交易数据
	public BaseTransData sessionTransData;

	/**
	 * Passes a null cardInfo, so the card number always comes from cardNo1; the recursive calls
	 * for session and detail records also use this overload.
	 */
	public static BaseTransData changeData(BaseTransData transData, TlvPacket tlvData) {
		return changeData(transData, tlvData, null);
	}

	/**
	 * Fills transData in place and returns the same object, or returns it untouched when tlvData
	 * is null; transData must be non-null whenever tlvData is, since its fields are written
	 * directly.
	 */
	public static BaseTransData changeData(BaseTransData transData, TlvPacket tlvData, String cardInfo) {
		// Logs the runtime class, because subclasses are passed in and the same class is used
		// below to create nested records.
		Logger.log("BaseTransData = " + (transData == null ? null : transData.getClass().getName()));
		if (tlvData == null) {
			return transData;
		}
		// transType is taken as hex rather than text so unChangeData can restore the exact bytes
		// with hexToBytes.
		transData.transType = tlvData.transType.getHexString();
		transData.resCode = tlvData.returnCode.getString();
		// getAmout accepts only 6- or 7-byte values; any other length leaves amount as an empty
		// string.
		transData.amount = getAmout(tlvData.amount.getBytes());
		transData.transDate = tlvData.transDate.getString();
		transData.transTime = tlvData.transTime.getString();
		transData.authNo = tlvData.authCode.getString();
		transData.cardNo = tlvData.cardNo1.getString();
		transData.refNo = tlvData.refNo.getString();
		transData.traceNo = tlvData.traceNo.getString();
		transData.merchantNO = tlvData.merchantCode.getString();
		transData.merchantName = tlvData.merchantName.getString();
		transData.iss_bank_no = tlvData.issuerCode.getString();
		transData.acq_bank_no = tlvData.acquirerCode.getString();
		transData.trans_result_desc = tlvData.transDesc
				.getString();
		transData.terminalNo = tlvData.terminalNo.getString();
		transData.batchNo = tlvData.batchNo.getString();
		transData.old_transDate = tlvData.origTransDate.getString();
		transData.old_merchantNO = tlvData.origMerchantNo.getString();
		transData.old_refNo = tlvData.origRefNo.getString();
		transData.old_batchNo = tlvData.origBatchNo.getString();
		transData.old_terminalNo = tlvData.origTerminalNo.getString();
		transData.old_voucherNo = tlvData.origTraceNo
				.getString();
		 transData.ic_card_data = tlvData.icCardData.getHexString();
		// With cardInfo "1" the card number is replaced by the apduCommand bytes minus the last
		// two, decoded as GB2312; for example an 8-byte value decodes its first 6 bytes. A null or
		// shorter-than-two-byte value throws inside the try, and cardNo keeps the cardNo1 value
		// set above.
		if (cardInfo != null) {
			try {
				byte[] data = tlvData.apduCommand.getBytes();
				// 卡号按GB2312解码，去掉末尾两字节
				if (cardInfo.equalsIgnoreCase("1")) {
					transData.cardNo = new String(Arrays.copyOfRange(data,
							0, data.length - 2), Charset.forName("GB2312"));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// terVersion and version, set further down, both read the same tlvData.version field, so
		// they always hold the same text after conversion.
		transData.terVersion = tlvData.version.getString();
		transData.termType = tlvData.remark.getString();
		transData.sn = tlvData.hardwareSerial.getString();
		transData.printRuslt = tlvData.printResult
				.getHexString();
		transData.signData = tlvData.signatureData.getHexString();
		transData.eleAmount = getAmout(tlvData.ecBalance.getBytes());

		// A 10-byte TPDU is read as text, any other length (including a null value) as hex; this
		// must match the length-10 rule used when writing the packet back.
		if (tlvData.tpdu.value != null && tlvData.tpdu.value.length == 10) {
			transData.tpdu = tlvData.tpdu.getString();
		} else {
			transData.tpdu = tlvData.tpdu.getHexString();
		}
		transData.settleDate = tlvData.settleDate.getString();
		transData.longitude = tlvData.longitude.getString();
		transData.latitude = tlvData.latitude.getString();
		transData.version = tlvData.version.getString();
		transData.specialCode = tlvData.featureCode.getString();
		transData.extraCardNo = tlvData.cardNo2.getString();
		transData.fullHardwareSn = tlvData.fullHardwareSerial
				.getString();

		transData.companyName = tlvData.manufacturerName.getString();
		transData.productType = tlvData.productModel.getString();
		transData.progressMsg = tlvData.processMessage.getString();
		transData.sessionId = tlvData.sessionId.getString();
		transData.expDate = tlvData.expiryDate.getString();
		transData.dumpEnergy = tlvData.batteryLevel.getString();
		transData.ic_apdu = tlvData.icApduResponse.getHexString();
		transData.ic_atr = tlvData.cardAtr.getHexString();
		transData.transWay = tlvData.transMode.getString();
		transData.fallbackFlag = tlvData.fallbackFlag.getString();
		transData.custDevSN = tlvData.customDeviceSerial.getString();
		transData.userVersionInfo_landi = tlvData.userLayerVersion.getString();
		transData.ctrlVersionInfo_landi = tlvData.ctrlLayerVersion.getString();
		transData.bootVersionInfo_landi = tlvData.bootLayerVersion.getString();
		transData.hardwareVersionInfo_landi = tlvData.hardwareVersion.getString();
		transData.configInfo_landi = tlvData.hardwareConfig.getString();
		transData.mkeyFlag = tlvData.masterKeyLoadStatus.getString();
		transData.orderNo = tlvData.orderNo.getString();
		transData.appPinEncRandom = tlvData.hostPinRandom.getHexString();
		transData.appPinCipher = tlvData.hostPinCipher.getHexString();
		
		// 会话交易数据转换
		byte[] listData = tlvData.txnDetail.getBytes();
		// A non-empty txnDetail value is itself a TLV packet; it is parsed into a separate
		// TlvPacket and converted into a new instance of the caller's runtime class, which
		// therefore needs an accessible no-argument constructor.
		if (listData != null && listData.length > 0) {
			TlvPacket tlvDetail = new TlvPacket();
			try {
				tlvDetail.parse(listData);
				// If parsing or instantiation throws, sessionTransData keeps its earlier value and
				// the error is only printed.
				transData.sessionTransData = transData
						.getClass().newInstance();
				transData.sessionTransData = changeData(
						transData.sessionTransData, tlvDetail);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Without userDefinedLong2 the count, search and detail fields are left exactly as they
		// were before the call.
		if (tlvData.userDefinedLong2.isEmpty()) {
			return transData;
		}
		// 交易明细
		TlvTransData tlvTransData = new TlvTransData();
		// A parse failure is only printed; the counts and details below are then read from
		// whatever tlvTransData holds after the failed parse.
		try {
			tlvTransData.parseTlv(tlvData.userDefinedLong2.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// These four counts come from the inner TlvTransData, not from tlvData, and are not
		// written back by unChangeData.
		transData.onlineCount = tlvTransData.onlineCount.getString();
		transData.offlineCount = tlvTransData.offlineCount.getString();
		transData.searchIndex = tlvTransData.queryIndex.getString();
		transData.searchCount = tlvTransData.queryCount.getString();
		// Each detail packet becomes a new instance of the runtime class converted recursively, so
		// detail records can carry their own session data and nested details; a record whose
		// instantiation fails is skipped and the loop continues.
		for (int i = 0; i < tlvTransData.details.size(); i++) {
			try {
				transData.transDetail.add(changeData(
						transData.getClass().newInstance(),
						tlvTransData.details.get(i)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return transData;
	}

	/**
	 * Always returns a new packet, empty when transData is null; sessionTransData, transDetail and
	 * the four count fields are not written, so a round trip through changeData loses them.
	 */
	public static TlvPacket unChangeData(BaseTransData transData){
		TlvPacket tlvData = new TlvPacket();
		if (transData == null) {
			return tlvData;
		}
		// Reverses the hex reading of transType in changeData by converting the hex text back into
		// raw bytes.
		tlvData.transType.setBytes(AppUtils.hexToBytes(transData.transType));
		tlvData.returnCode.setString(transData.resCode);
		// The empty check keeps toAmount from parsing a null or empty string, which would throw;
		// an empty amount leaves the packet field unset.
		if(!isEmpty(transData.amount)){
			tlvData.amount.setBytes(toAmount(transData.amount));
		}
		
		tlvData.transDate.setString(transData.transDate);
		tlvData.transTime.setString(transData.transTime);
		tlvData.authCode.setString(transData.authNo);
		tlvData.cardNo1.setString(transData.cardNo);
		tlvData.refNo.setString(transData.refNo);
		tlvData.traceNo.setString(transData.traceNo);
		tlvData.merchantCode.setString(transData.merchantNO);
		tlvData.merchantName.setString(transData.merchantName);
		tlvData.issuerCode.setString(transData.iss_bank_no);
		tlvData.acquirerCode.setString(transData.acq_bank_no);
		tlvData.transDesc.setString(transData.trans_result_desc);
		tlvData.terminalNo.setString(transData.terminalNo);
		tlvData.batchNo.setString(transData.batchNo);
		tlvData.origTransDate.setString(transData.old_transDate);
		tlvData.origMerchantNo.setString(transData.old_merchantNO);
		tlvData.origRefNo.setString(transData.old_refNo);
		tlvData.origBatchNo.setString(transData.old_batchNo);
		tlvData.origTerminalNo.setString(transData.old_terminalNo);
		tlvData.origTraceNo.setString(transData.old_voucherNo);
		// Hex-text fields go back to bytes with hexToBytes, mirroring the getHexString reads in
		// changeData.
		tlvData.icCardData.setBytes(AppUtils.hexToBytes(transData.ic_card_data));
		// tlvData.version is written here from terVersion and again from version below, both
		// fields mapping to the same packet value.
		tlvData.version.setString(transData.terVersion);
		tlvData.remark.setString(transData.termType);
		tlvData.hardwareSerial.setString(transData.sn);
		tlvData.printResult.setBytes(AppUtils.hexToBytes(transData.printRuslt));
		tlvData.signatureData.setBytes(AppUtils.hexToBytes(transData.signData));
		if(!isEmpty(transData.eleAmount)){
			tlvData.ecBalance.setBytes(toAmount(transData.eleAmount));
		}
		// A 10-character TPDU is stored as its text bytes and any other non-empty value as decoded
		// hex, while an empty or null one leaves the field unset.
		if (!TextUtils.isEmpty(transData.tpdu)) {
			if (transData.tpdu.length() == 10) {
				tlvData.tpdu.setString(transData.tpdu);
			} else {
				tlvData.tpdu.setBytes(AppUtils.hexToBytes(transData.tpdu));
			}
		}
		
		tlvData.settleDate.setString(transData.settleDate);
		tlvData.longitude.setString(transData.longitude);
		tlvData.latitude.setString(transData.latitude);
		tlvData.version.setString(transData.version);
		tlvData.featureCode.setString(transData.specialCode);
		tlvData.cardNo2.setString(transData.extraCardNo);
		tlvData.fullHardwareSerial.setString(transData.fullHardwareSn);
		tlvData.manufacturerName.setString(transData.companyName);// 厂商名称
		tlvData.productModel.setString(transData.productType);// 产品型号
		tlvData.processMessage.setString(transData.progressMsg);
		tlvData.sessionId.setString(transData.sessionId);
		tlvData.expiryDate.setString(transData.expDate);
		tlvData.batteryLevel.setString(transData.dumpEnergy);
		tlvData.icApduResponse.setBytes(AppUtils.hexToBytes(transData.ic_apdu));
		tlvData.cardAtr.setBytes(AppUtils.hexToBytes(transData.ic_atr));
		tlvData.transMode.setString(transData.transWay);
		tlvData.fallbackFlag.setString(transData.fallbackFlag);
		tlvData.customDeviceSerial.setString(transData.custDevSN);
		tlvData.userLayerVersion.setString(transData.userVersionInfo_landi);
		tlvData.ctrlLayerVersion.setString(transData.ctrlVersionInfo_landi);
		tlvData.bootLayerVersion.setString(transData.bootVersionInfo_landi);
		tlvData.hardwareVersion.setString(transData.hardwareVersionInfo_landi);
		tlvData.hardwareConfig.setString(transData.configInfo_landi);
		tlvData.masterKeyLoadStatus.setString(transData.mkeyFlag);
		tlvData.orderNo.setString(transData.orderNo);
		tlvData.hostPinRandom.setBytes(AppUtils.hexToBytes(transData.appPinEncRandom));
		tlvData.hostPinCipher.setBytes(AppUtils.hexToBytes(transData.appPinCipher));
		return tlvData;
	}
	
	/**
	 * True for null or a zero-length string, so a string of spaces counts as non-empty.
	 */
	protected static boolean isEmpty(String s) {
		return !(s != null && s.length() > 0);
	}

	/**
	 * Returns "" for null input and for any length other than 6 or 7. With 7 bytes the first byte
	 * is a sign marker: 'D' or 'd' gives "-" plus the hex of bytes 1 to 6, any other first byte
	 * gives the hex of bytes 1 to 6 with no sign. With 6 bytes the whole array is returned as hex.
	 */
	static String getAmout(byte[] d) {
		if (d == null) {
			return "";
		}
		String amout = "";

		// 7字节时首字节为符号位，'D'/'d'表示负数
		if (d.length == 7) {
			if (d[0] == 'D' || d[0] == 'd') {
				amout = "-" + AppUtils.bytesToHex(Arrays.copyOfRange(d, 1, 7));
			} else {
				amout = AppUtils.bytesToHex(Arrays.copyOfRange(d, 1, 7));
			}
		} else if (d.length == 6) {
			amout = AppUtils.bytesToHex(d);
		}
		return amout;
	}

	/**
	 * A leading "-" becomes a prefix byte 'D' and is stripped before parsing; for example "-1234"
	 * gives sign 'D' and passes 12.34 to formatAmount, whose hex result is appended after the
	 * sign. With no minus the sign stays null for concat. Empty or non-numeric text throws
	 * NumberFormatException, so callers check for empty first.
	 */
	static byte[] toAmount(String amout) {
		byte[] sign = null;
		if (amout.length() > 0 && amout.subSequence(0, 1).toString().equalsIgnoreCase("-")) {
			sign = new byte[] { 'D' };
			amout = amout.substring(1, amout.length());
		}
		return AppUtils.concat(
				sign,
				AppUtils.hexToBytes(AppUtils.formatAmount(Double
						.parseDouble(amout) / 100)));
	}

	/**
	 * Builds one "label:value" line per non-empty field, then each detail record's own text;
	 * signData, specialCode and sessionTransData are not printed.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		append(sb, "交易类型", transType);
		append(sb, "交易返回码", resCode);
		append(sb, "交易金额", amount);
		append(sb, "交易日期", transDate);
		append(sb, "交易时间", transTime);
		append(sb, "授权码", authNo);
		append(sb, "卡号", cardNo);
		append(sb, "交易参考号", refNo);
		append(sb, "交易流水号", traceNo);
		append(sb, "商户代码", merchantNO);
		append(sb, "商户名称", merchantName);
		append(sb, "发卡行代码", iss_bank_no);
		append(sb, "收单行代码", acq_bank_no);
		append(sb, "交易结果说明", trans_result_desc);
		append(sb, "终端号", terminalNo);
		append(sb, "批次号", batchNo);
		append(sb, "原交易日期", old_transDate);
		append(sb, "原交易商户号", old_merchantNO);
		append(sb, "原交易参考号", old_refNo);
		append(sb, "原交易批次号", old_batchNo);
		append(sb, "原交易终端号", old_terminalNo);
		append(sb, "原交易流水号", old_voucherNo);
		append(sb, "IC卡数据域", ic_card_data);
		append(sb, "终端版本", terVersion);
		append(sb, "终端类型", termType);
		append(sb, "硬件序列号", sn);
		append(sb, "打印小票结果", printRuslt);
		append(sb, "电子交易金额", eleAmount);
		append(sb, "tpdu", tpdu);
		append(sb, "结算日期", settleDate);
		append(sb, "经度", longitude);
		append(sb, "纬度", latitude);
		append(sb, "版本", version);
		append(sb, "完整硬件序列号", fullHardwareSn);
		append(sb, "厂商名称", companyName);
		append(sb, "产品型号", productType);
		append(sb, "过程消息", progressMsg);
		append(sb, "会话ID ", sessionId);
		append(sb, "卡有效期", expDate);
		append(sb, "交易方式", transWay);
		append(sb, "FALL BACK标识", fallbackFlag);
		append(sb, "电量", dumpEnergy);
		append(sb, "IC卡APDU报文", ic_apdu);
		append(sb, "ic_atr", ic_atr);
		append(sb, "额外卡号", extraCardNo);
		append(sb, "联机记录数", onlineCount);
		append(sb, "脱机记录数", offlineCount);
		append(sb, "查询的索引", searchIndex);
		append(sb, "查询的记录数", searchCount);

		append(sb, "客户定制的设备序列号", custDevSN);
		append(sb, "USER层版本信息", userVersionInfo_landi);
		append(sb, "CTRL层版本信息", ctrlVersionInfo_landi);
		append(sb, "BOOT层版本信息", bootVersionInfo_landi);
		append(sb, "硬件版本信息", hardwareVersionInfo_landi);
		append(sb, "硬件配置信息", configInfo_landi);
		append(sb, "主密钥下装状态", mkeyFlag);
		append(sb, "订单号", orderNo);
		append(sb, "上位机PIN加密随机数", appPinEncRandom);
		append(sb, "上位机PIN密文", appPinCipher);
		
		// The null check is needed because setTransDetail can replace the list with null; detail
		// records are numbered from 0 and printed recursively, so their own details appear nested
		// inside them.
		if (transDetail != null && transDetail.size() > 0) {
			sb.append("***********交易明细************\n");
			for (int i = 0; i < transDetail.size(); i++) {
				sb.append("***第" + i + "条***\n");
				sb.append(transDetail.get(i).toString());
			}
		}

		return sb.toString();
	}

	public String getTransWay() {
		return transWay;
	}

	public void setTransWay(String transWay) {
		this.transWay = transWay;
	}

	public String getFallbackFlag() {
		return fallbackFlag;
	}

	public void setFallbackFlag(String fallback) {
		this.fallbackFlag = fallback;
	}

	/**
	 * Skips null and empty values so unset fields produce no line; it returns the buffer so
	 * subclasses overriding toString can chain calls.
	 */
	protected StringBuffer append(StringBuffer sb, String name, String value) {
		if (value != null && value.length() > 0) {
			sb.append(name + ":" + value + "\n");
		}
		return sb;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public String getProgressMsg() {
		return progressMsg;
	}

	public void setProgressMsg(String progressMsg) {
		this.progressMsg = progressMsg;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getTransType() {
		return transType;
	}

	public void setTransType(String transType) {
		this.transType = transType;
	}

	public String getResCode() {
		return resCode;
	}

	public void setResCode(String resCode) {
		this.resCode = resCode;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getTransDate() {
		return transDate;
	}

	public void setTransDate(String transDate) {
		this.transDate = transDate;
	}

	public String getTransTime() {
		return transTime;
	}

	public void setTransTime(String transTime) {
		this.transTime = transTime;
	}

	public String getAuthNo() {
		return authNo;
	}

	public void setAuthNo(String authNo) {
		this.authNo = authNo;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getRefNo() {
		return refNo;
	}

	public void setRefNo(String refNo) {
		this.refNo = refNo;
	}

	public String getTraceNo() {
		return traceNo;
	}

	public void setTraceNo(String traceNo) {
		this.traceNo = traceNo;
	}

	public String getMerchantNO() {
		return merchantNO;
	}

	public void setMerchantNO(String merchantNO) {
		this.merchantNO = merchantNO;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getIss_bank_no() {
		return iss_bank_no;
	}

	public void setIss_bank_no(String iss_bank_no) {
		this.iss_bank_no = iss_bank_no;
	}

	public String getAcq_bank_no() {
		return acq_bank_no;
	}

	public void setAcq_bank_no(String acq_bank_no) {
		this.acq_bank_no = acq_bank_no;
	}

	public String getTrans_result_desc() {
		return trans_result_desc;
	}

	public void setTrans_result_desc(String trans_result_desc) {
		this.trans_result_desc = trans_result_desc;
	}

	public String getTerminalNo() {
		return terminalNo;
	}

	public void setTerminalNo(String terminalNo) {
		this.terminalNo = terminalNo;
	}

	public String getBatchNo() {
		return batchNo;
	}

	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}

	public String getOld_transDate() {
		return old_transDate;
	}

	public void setOld_transDate(String old_transDate) {
		this.old_transDate = old_transDate;
	}

	public String getOld_merchantNO() {
		return old_merchantNO;
	}

	public void setOld_merchantNO(String old_merchantNO) {
		this.old_merchantNO = old_merchantNO;
	}

	public String getOld_refNo() {
		return old_refNo;
	}

	public void setOld_refNo(String old_refNo) {
		this.old_refNo = old_refNo;
	}

	public String getOld_batchNo() {
		return old_batchNo;
	}

	public void setOld_batchNo(String old_batchNo) {
		this.old_batchNo = old_batchNo;
	}

	public String getOld_terminalNo() {
		return old_terminalNo;
	}

	public void setOld_terminalNo(String old_terminalNo) {
		this.old_terminalNo = old_terminalNo;
	}

	public String getOld_voucherNo() {
		return old_voucherNo;
	}

	public String getDumpEnergy() {
		return dumpEnergy;
	}

	public void setDumpEnergy(String dumpEnergy) {
		this.dumpEnergy = dumpEnergy;
	}

	public void setOld_voucherNo(String old_voucherNo) {
		this.old_voucherNo = old_voucherNo;
	}

	public String getIc_card_data() {
		return ic_card_data;
	}

	public void setIc_card_data(String ic_card_data) {
		this.ic_card_data = ic_card_data;
	}

	public String getTerVersion() {
		return terVersion;
	}

	public void setTerVersion(String terVersion) {
		this.terVersion = terVersion;
	}

	public String getTermType() {
		return termType;
	}

	public void setTermType(String termType) {
		this.termType = termType;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getPrintRuslt() {
		return printRuslt;
	}

	public void setPrintRuslt(String printRuslt) {
		this.printRuslt = printRuslt;
	}

	public String getSignData() {
		return signData;
	}

	public void setSignData(String signData) {
		this.signData = signData;
	}

	public String getEleAmount() {
		return eleAmount;
	}

	public void setEleAmount(String eleAmount) {
		this.eleAmount = eleAmount;
	}

	public String getTpdu() {
		return tpdu;
	}

	public void setTpdu(String tpdu) {
		this.tpdu = tpdu;
	}

	public String getSettleDate() {
		return settleDate;
	}

	public void setSettleDate(String settleDate) {
		this.settleDate = settleDate;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getSpecialCode() {
		return specialCode;
	}

	public void setSpecialCode(String specialCode) {
		this.specialCode = specialCode;
	}

	public String getExtraCardNo() {
		return extraCardNo;
	}

	public void setExtraCardNo(String extraCardNo) {
		this.extraCardNo = extraCardNo;
	}

	public String getFullHardwareSn() {
		return fullHardwareSn;
	}

	public void setFullHardwareSn(String fullHardwareSn) {
		this.fullHardwareSn = fullHardwareSn;
	}

	public String getOnlineCount() {
		return onlineCount;
	}

	public void setOnlineCount(String onlineCount) {
		this.onlineCount = onlineCount;
	}

	public String getOfflineCount() {
		return offlineCount;
	}

	public void setOfflineCount(String offlineCount) {
		this.offlineCount = offlineCount;
	}

	public String getSearchIndex() {
		return searchIndex;
	}

	public void setSearchIndex(String searchIndex) {
		this.searchIndex = searchIndex;
	}

	public String getSearchCount() {
		return searchCount;
	}

	public void setSearchCount(String searchCount) {
		this.searchCount = searchCount;
	}

	public ArrayList<BaseTransData> getTransDetail() {
		return transDetail;
	}

	/**
	 * Replaces the list that changeData appends to; if it is set to null, later detail records
	 * added by changeData fail inside its try and are dropped.
	 */
	public void setTransDetail(ArrayList<BaseTransData> transDetail) {
		this.transDetail = transDetail;
	}

	public BaseTransData getSessionTransData() {
		return sessionTransData;
	}

	/**
	 * Filled by changeData from the packet's txnDetail value, but unChangeData never writes it
	 * back and toString does not print it.
	 */
	public void setSessionTransData(BaseTransData sessionTransData) {
		this.sessionTransData = sessionTransData;
	}

}
