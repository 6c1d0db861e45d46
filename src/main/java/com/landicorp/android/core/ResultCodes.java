/*
 * Defines the integer result codes used across transactions and maps them to user-facing messages,
 * each picked between Chinese and English text by LanguageUtil.chooseText. initResultMessages
 * fills a static map and must run before getResultMessage, which falls back to the UNDEFINED_ERROR
 * text for unknown codes. Two string constants sit beside the codes but have no message entries.
 */
package com.landicorp.android.core;

import java.util.HashMap;

import com.landicorp.android.devicecomm.LanguageUtil;

public class ResultCodes {

	/**
	 * Codes 0 to 20 cover device, server and terminal link outcomes; 30 to 43 cover general
	 * transaction, message-format, user and MAC errors.
	 */
	public final static int SUCCESS                 = 0;     // 交易成功
	public final static int NETWORK_UNAVAILABLE     = 1;     // 网络不可用
	public final static int DEVICE_NOT_CONNECTED    = 2;     // 设备未接入
	public final static int BUSY                    = 3;     // 正在交易，不允许新的交易
	public final static int OPEN_FAILED             = 4;     // 设备打开失败
	public final static int CANCELLED               = 5;     // 交易取消
	public final static int SEND_DATA_FAIL          = 6;     // 向服务器发送数据异常
	public final static int SEND_DATA_OK            = 7;     // 向服务器发送数据成功
	public final static int RECEIVE_DATA_FAIL_RAW   = 8;     // 接收服务器数据异常
	public final static int RECEIVE_DATA_OK         = 9;     // 接收服务器数据成功
	public final static int SERVICE_TIMEOUT         = 10;    // 服务器超时
	public final static int SERVICE_UNKNOWN_ERROR   = 11;    // 服务器未知错误
	public final static int TERMINAL_COMM_ERROR     = 12;    // 与终端通讯出错
	public final static int TERMINAL_TIMEOUT        = 13;    // APP与终端通讯超时
	public final static int TERMINAL_BAD_FORMAT     = 14;    // 终端应答数据格式错
	public final static int TERMINAL_BAD_LENGTH     = 15;    // 终端应答数据长度错
	public final static int TERMINAL_RESPONSE_NOT_00 =16;    // 终端响应码不为00
	public final static int INIT_COMM_FAIL           =17;    // 初始化通讯失败
	public final static int SERVICE_CONNECT_FAIL     =18;    // 服务器连接失败
	public final static int NOT_SAME_TRANS           =19;    // 不是同一笔交易
	public final static int TERMINAL_PATH_ERROR 	=  20;   // 终端应答数据path错
	public final static int UNDEFINED_ERROR                  = 30;    // 未定义错误
	public final static int COMMON_ERROR                     = 31;         // 通用错误
	public final static int TRANS_FAIL                       = 32;         // 交易失败
	public final static int RECEIVE_FAIL                     = 33;         // 接收数据失败
	public final static int WRONG_APP_FORMAT                 = 34;         // 客户端报文格式错误
	public final static int WRONG_APP_CONTENT                = 35;         // 客户端报文内容错误
	public final static int WRONG_POSP_FORMAT                = 36;         // POSP报文格式错误
	public final static int WRONG_POSP8583_FORMAT            = 37;         // POSP8583报文格式错误
	public final static int USER_TIMEOUT                     = 38;         // 用户操作超时
	public final static int USER_CANCELED                    = 39;         // 用户取消
	public final static int SEND_FAIL                        = 40;    // 发送数据失败
	
	public final static int MAC_CALC_ERROR                   = 41;         // MAC计算出错
	public final static int MAC_VERIFY_ERROR                   = 42;         // MAC校验出错
	/**
	 * CODE_43 gets no entry in initResultMessages, so getResultMessage reports it with the
	 * UNDEFINED_ERROR text.
	 */
	public final static int CODE_43                   = 43; 
	
	
	/**
	 * 0x73 is 115, well above the other codes, yet it still has its own message.
	 */
	public static final int WRONG_PASSWORD = 0x73;
	
	/**
	 * Plain string constants, not result codes, and never stored in the message map.
	 */
	public static final String WAIT_TIMEOUT = "WAITTIMEOUT";
	public static final String COMMON_VARIABLE = "CommonVariable";

	/**
	 * Keyed by result code; it stays empty until initResultMessages runs.
	 */
	private static HashMap<Integer, String> resultMessages = new HashMap<Integer, String>();

	/**
	 * Each put replaces any earlier text for the same key, so calling this again rebuilds every
	 * message from fresh chooseText results instead of adding duplicates.
	 */
	public static void initResultMessages() {
		resultMessages.put(SUCCESS, LanguageUtil.chooseText("交易成功", "success"));
		resultMessages.put(NETWORK_UNAVAILABLE, LanguageUtil.chooseText("网络不可用", "network unuseable"));
		resultMessages.put(DEVICE_NOT_CONNECTED, LanguageUtil.chooseText("设备未接入", ""));
		resultMessages.put(BUSY, LanguageUtil.chooseText("正在交易，不允许新的交易", "busy transing"));
		resultMessages.put(OPEN_FAILED, LanguageUtil.chooseText("设备打开失败", "open failed"));
		resultMessages.put(CANCELLED, LanguageUtil.chooseText("交易取消", "cancel trans"));
		resultMessages.put(SEND_DATA_FAIL, LanguageUtil.chooseText("向服务器发送数据异常", "fail to send data to service"));
		resultMessages.put(SEND_DATA_OK, LanguageUtil.chooseText("向服务器发送数据成功", "success to send data to service"));
		resultMessages.put(RECEIVE_DATA_FAIL_RAW, LanguageUtil.chooseText("接收服务器数据异常", "fail to recive data to service"));
		resultMessages.put(RECEIVE_DATA_OK, LanguageUtil.chooseText("接收服务器数据成功", "success to send data to service"));
		resultMessages.put(SERVICE_TIMEOUT, LanguageUtil.chooseText("服务器超时", "service timeout"));
		resultMessages.put(SERVICE_UNKNOWN_ERROR, LanguageUtil.chooseText("服务器未知错误", "unkonw service error"));
		resultMessages.put(TERMINAL_COMM_ERROR, LanguageUtil.chooseText("与终端通讯出错", "fail to communication with terminal"));
		resultMessages.put(TERMINAL_TIMEOUT, LanguageUtil.chooseText("APP与终端通讯超时", "timeout with terminal"));
		resultMessages.put(TERMINAL_BAD_FORMAT, LanguageUtil.chooseText("终端应答数据格式错", "wrong terminal data format"));
		resultMessages.put(TERMINAL_BAD_LENGTH, LanguageUtil.chooseText("终端应答数据长度错", "wrong terminal data lenth"));
		resultMessages.put(TERMINAL_RESPONSE_NOT_00, LanguageUtil.chooseText("终端响应码不为00", "response code are not 00"));
		resultMessages.put(INIT_COMM_FAIL, LanguageUtil.chooseText("初始化通讯失败", "init communication fail"));
		resultMessages.put(SERVICE_CONNECT_FAIL, LanguageUtil.chooseText("服务器连接失败", "fail to connect service"));
		resultMessages.put(NOT_SAME_TRANS, LanguageUtil.chooseText("不是同一笔交易", "not the same trans"));
		resultMessages.put(TERMINAL_PATH_ERROR, LanguageUtil.chooseText("终端应答数据path错", "terminal path error"));
		resultMessages.put(UNDEFINED_ERROR, LanguageUtil.chooseText("未定义错误", "undefine error"));
		resultMessages.put(COMMON_ERROR, LanguageUtil.chooseText("通用错误", "common error"));
		resultMessages.put(TRANS_FAIL, LanguageUtil.chooseText("交易失败", "trans fail"));
		resultMessages.put(RECEIVE_FAIL, LanguageUtil.chooseText("接收数据失败", "receive data fail"));
		resultMessages.put(WRONG_APP_FORMAT, LanguageUtil.chooseText("客户端报文格式错误", "wrong app format"));
		resultMessages.put(WRONG_APP_CONTENT, LanguageUtil.chooseText("客户端报文内容错误", "wrong app content"));
		resultMessages.put(WRONG_POSP_FORMAT, LanguageUtil.chooseText("POSP报文格式错误", "wrong posp format"));
		resultMessages.put(WRONG_POSP8583_FORMAT, LanguageUtil.chooseText("POSP8583报文格式错误", "wrong posp8583 format"));
		resultMessages.put(USER_TIMEOUT, LanguageUtil.chooseText("用户操作超时", "usrer operation timeout"));
		resultMessages.put(USER_CANCELED, LanguageUtil.chooseText("用户取消", "usrer canceled"));
		resultMessages.put(SEND_FAIL, LanguageUtil.chooseText("发送数据失败", "send data fail"));
		resultMessages.put(MAC_CALC_ERROR, LanguageUtil.chooseText("MAC计算出错", "mac error"));
		resultMessages.put(MAC_VERIFY_ERROR, LanguageUtil.chooseText("MAC校验出错", "mac error"));
		
		// Added apart from the numbered runs because its code, 115, stands outside them.
		resultMessages.put(WRONG_PASSWORD, LanguageUtil.chooseText("密码错误", "wrong password"));
		
	}
	
	
	/**
	 * A known code returns its text, while an unknown one such as 43 or 99 returns the text for
	 * 30; before initResultMessages has run, both lookups miss and null comes back.
	 */
	public static String getResultMessage(int key) {
		// new Integer(key) and the autoboxed key in get are equal Integer values, so both calls
		// find the same entry.
		if(resultMessages.containsKey(new Integer(key))) {
			return resultMessages.get(key);
		} else {
			return resultMessages.get(UNDEFINED_ERROR);
		}
	}

}
