/*
 * Maps four-character device status codes to display text picked by LanguageUtil.chooseText from a
 * Chinese and an English variant. Texts are stored when initMessages runs, so until then every
 * lookup gives the unknown text, and a later language change needs another call.
 */
package com.landicorp.android.devicecomm;

import java.util.HashMap;

public class StatusMessages {
	public static final String WAIT_CONFIRM_CARD_NO = "CE01";
	public static final String WAIT_CONFIRM_AMOUNT = "CE02";
	public static final String WAIT_INPUT_AMOUNT = "CE03";
	public static final String WAIT_SHOW_CARD = "CEC0";
	public static final String WAIT_CONFIRM = "CECF";
	public static final String WAIT_INPUT_PIN = "CEE0";
	public static final String PIN_ERROR_RETRY = "CEE1";
	public static final String WAIT_INPUT = "CEE3";
	/**
	 * No text is registered for this code, so getMessage returns the unknown text for it.
	 */
	public static final String CODE_CEE4 = "CEE4";
	public static final String UPGRADING = "CEFE";
	public static final String EXCHANGING_SERVICE = "CEFF";
	/**
	 * Static and filled only by initMessages; calling it again overwrites the same keys.
	 */
	private static HashMap<String,String> messages = new HashMap<String,String>();
	
	public static void initMessages(){
		messages.put(WAIT_CONFIRM_CARD_NO, LanguageUtil.chooseText("等待用户确认卡号", "waiting user to ensure the card number"));
		messages.put(WAIT_CONFIRM_AMOUNT, LanguageUtil.chooseText("等待用户确认金额", "waiting user to ensure the amount"));
		messages.put(WAIT_INPUT_AMOUNT, LanguageUtil.chooseText("等待用户输入金额", "waiting user to input the amount"));
		messages.put(WAIT_SHOW_CARD, LanguageUtil.chooseText("等待用户出示卡片……", "waiting user to operation the card number"));
		messages.put(WAIT_CONFIRM, LanguageUtil.chooseText("等待用户确认……", "waiting user to ensure"));
		messages.put(WAIT_INPUT_PIN, LanguageUtil.chooseText("等待用户输入密码……", "waiting user to input the password"));
		messages.put(PIN_ERROR_RETRY, LanguageUtil.chooseText("密码错误，请重新输入……", "error password,please input again"));
		messages.put(WAIT_INPUT, LanguageUtil.chooseText("等待用户输入……", "waiting user to input"));
		messages.put(UPGRADING, LanguageUtil.chooseText("固件升级中", "is upgrading"));
		messages.put(EXCHANGING_SERVICE, LanguageUtil.chooseText("与服务器交互中", "exchanging with service"));
	}
	
	public static String getMessage(String key){
		// Unregistered keys, including null, fall back to the unknown text rather than returning
		// null.
		if (messages.containsKey(key)) {
			return messages.get(key);
		}else {
			return LanguageUtil.chooseText("未知定义", "unknow define");
		}
	}
}
