/*
 * Holds terminal command codes as two-character hex strings, most paired with a byte constant of
 * the same value, plus a static map from code string to a display name. initDescriptions fills
 * that map, choosing Chinese or English text through LanguageUtil at the moment it runs, so the
 * names follow the locale active at that call rather than at lookup time. addDescription can add
 * or overwrite entries afterwards, and getDescription reads the map with an empty-string fallback.
 * Until initDescriptions or addDescription has run, every lookup yields the empty string.
 */
package com.landicorp.android.core;

import com.landicorp.android.devicecomm.LanguageUtil;

import java.util.HashMap;

public class CommandCodes {

    // 打印
    public static final String PRINT_CODE = "32"; //打印
    /**
     * Each byte constant repeats its string's hex digits as a byte literal; the cast is needed for
     * values above 0x7F because Java bytes are signed.
     */
    public static final byte PRINT_CODE_BYTE = (byte) 0x32;
    /**
     * Codes 41 to 44 exist only as strings here; there is no byte constant for any of them.
     */
    public static final String TRANS_SEARCH_CODE = "41"; //流水总数查询
    public static final String ONLINE_TRANS_SEARCH_CODE = "42"; //联机流水查询
    public static final String OFFLINE_TRANS_SEARCH_CODE = "43"; //脱机流水查询
    public static final String PRINT_LAST_CODE = "44"; //末笔打印
    public static final String TRANS_ENSURE_CODE = "45"; //交易结果确认
    public static final byte TRANS_ENSURE_CODE_BYTE = (byte) 0x45;
    public static final String UPDATE_TERMINAL_CODE = "46"; //固件升级
    public static final byte UPDATE_TERMINAL_CODE_BYTE = (byte) 0x46;
    public static final String APP_INPUT_PIN_CODE = "49"; //上位机输入密码
    public static final byte APP_INPUT_PIN_CODE_BYTE = (byte) 0x49;
    /**
     * Hex letters are upper case, and map lookups compare strings exactly, so getDescription("4a")
     * finds nothing while getDescription("4A") does.
     */
    public static final String FIND_BLACK_POS_CODE = "4A"; //黑标定位
    public static final byte FIND_BLACK_POS_CODE_BYTE = (byte) 0x4A;
    public static final String PRINT_BMP_CODE = "4B"; //打印位图
    public static final byte PRINT_BMP_CODE_BYTE = (byte) 0x4B;
    public static final String PRINT_COMPRESSED_BMP_CODE = "4C"; //打印压缩位图
    public static final byte PRINT_COMPRESSED_BMP_CODE_BYTE = (byte) 0x4C;
    public static final String IC_POWER_UP_CODE = "4D"; //IC卡上电
    public static final byte IC_POWER_UP_CODE_BYTE = (byte) 0x4D;
    public static final String APDU_CODE = "4E"; //IC卡APDU指令
    public static final byte APDU_CODE_BYTE = (byte) 0x4E;
    public static final String IC_POWER_DOWN_CODE = "4F"; //IC卡下电
    public static final byte IC_POWER_DOWN_CODE_BYTE = (byte) 0x4F;

    public static final String WATER_QUERY_CODE = "C0"; //流水查询
    /**
     * 0xC0 is stored as -64 in a signed byte, so comparing a received byte with the int 192 would
     * not match, while comparing it with this constant does.
     */
    public static final byte WATER_QUERY_CODE_BYTE = (byte) 0xC0;


    /**
     * The byte form of this code is declared further down, apart from the string.
     */
    public static final String CHECKIN_CODE = "00"; // 签到
    public static final String SYNC_TRANS_CODE = "E0"; // 同步交易
    public static final byte SYNC_TRANS_CODE_BYTE = (byte) 0xE0;
    public static final String CLEAR_SYNC_TRANS_CODE = "E1"; // 清同步交易
    public static final byte CLEAR_SYNC_TRANS_CODE_BYTE = (byte) 0xE1;
    public static final String VOID_CODE = "F1"; // 冲正
    public static final byte VOID_CODE_BYTE = (byte) 0xF1;
    public static final String KEK_DOWNLOAD_CODE = "F9"; //主密钥下载
    public static final byte KEK_DOWNLOAD_CODE_BYTE = (byte) 0xF9;
    public static final String SET_PARA_CODE = "FA"; // 设置参数
    public static final byte SET_PARA_CODE_BYTE = (byte) 0xFA;
    public static final String DOWNLOAD_PARA_CODE = "FB"; // 参数下载
    public static final byte DOWNLOAD_PARA_CODE_BYTE = (byte) 0xFB;
    public static final String GET_TERMINAL_PARA_CODE = "FC"; //获取终端参数
    public static final byte GET_TERMINAL_PARA_CODE_BYTE = (byte) 0xFC;
    public static final String SIGN_CODE = "FD"; //电子签名
    public static final byte SIGN_CODE_BYTE = (byte) 0xFD;
    public static final String READ_CARD_CODE = "FE"; // 读卡
    public static final byte READ_CARD_CODE_BYTE = (byte) 0xFE;

    public static final byte CHECKIN_CODE_BYTE = (byte) 0x00;

    public static final String BALANCE_QUERY_CODE = "10"; // 余额查询
    public static final byte BALANCE_QUERY_CODE_BYTE = (byte) 0x10;
    public static final String CONSUME_CODE = "11"; // 消费
    public static final byte CONSUME_CODE_BYTE = (byte) 0x11;
    public static final String CONSUME_CANCEL_CODE = "12"; // 消费撤销
    public static final byte CONSUME_CANCEL_CODE_BYTE = (byte) 0x12;
    public static final String ECASH_LOADING_CODE = "13"; // 指定账户圈存
    public static final byte ECASH_LOADING_CODE_BYTE = (byte) 0x13;
    public static final String QPBOC_CODE = "20"; // 快速支付
    public static final byte QPBOC_CODE_BYTE = (byte) 0x20;
    public static final String ELECTRONIC_CASH_CONSUME_CODE = "21"; // 电子现金消费
    public static final byte ELECTRONIC_CASH_CONSUME_CODE_BYTE = (byte) 0x21;
    public static final String SETTLE_CODE = "22"; // 结算
    public static final byte SETTLE_CODE_BYTE = (byte) 0x22;
    public static final String CHECKOUT_CODE = "23"; // 签退
    public static final byte CHECKOUT_CODE_BYTE = (byte) 0x23;
    public static final String ELECTRONIC_CASH_QUERY_CODE = "24"; // 电子现金查询
    public static final byte ELECTRONIC_CASH_QUERY_CODE_BYTE = (byte) 0x24;
    public static final String UPLOAD_OFFTRANS_CODE = "25"; // 脱机上送
    public static final byte UPLOAD_OFFTRANS_CODE_BYTE = (byte) 0x25;
    public static final String SCRIPT_NOTICE_CODE = "27"; //脚本结果通知
    public static final byte SCRIPT_NOTICE_CODE_BYTE = (byte) 0x27;
    public static final String REFUND_CODE = "30"; // 退货
    public static final byte REFUND_CODE_BYTE = (byte) 0x30;



    /**
     * Keyed by the string codes above; each value is whatever LanguageUtil.chooseText returned
     * when the entry was put, or the text given to addDescription.
     */
    private static HashMap<String, String> CODE_DESCRIPTIONS = new HashMap<>();

    /**
     * Calling this again re-reads the locale and overwrites each entry it sets with freshly chosen
     * text, while entries added through addDescription under other keys are kept.
     */
    public static void initDescriptions() {
        CODE_DESCRIPTIONS.put(CHECKIN_CODE, LanguageUtil.chooseText("签到", "checkin"));
        CODE_DESCRIPTIONS.put(BALANCE_QUERY_CODE, LanguageUtil.chooseText("余额查询", "balance"));
        CODE_DESCRIPTIONS.put(CONSUME_CODE, LanguageUtil.chooseText("消费", "consume"));
        CODE_DESCRIPTIONS.put(CONSUME_CANCEL_CODE, LanguageUtil.chooseText("消费撤销", "cancel"));
        CODE_DESCRIPTIONS.put(ECASH_LOADING_CODE, LanguageUtil.chooseText("指定账户圈存", "ecashloading"));
        CODE_DESCRIPTIONS.put(QPBOC_CODE, LanguageUtil.chooseText("快速支付", "qpboc"));
        CODE_DESCRIPTIONS.put(ELECTRONIC_CASH_CONSUME_CODE, LanguageUtil.chooseText("电子现金消费", "electronic cash"));
        CODE_DESCRIPTIONS.put(SETTLE_CODE, LanguageUtil.chooseText("结算", "settle"));
        CODE_DESCRIPTIONS.put(CHECKOUT_CODE, LanguageUtil.chooseText("签退", "checkout"));
        CODE_DESCRIPTIONS.put(ELECTRONIC_CASH_QUERY_CODE, LanguageUtil.chooseText("电子现金查询", "electronic cash query"));
        CODE_DESCRIPTIONS.put(UPLOAD_OFFTRANS_CODE, LanguageUtil.chooseText("脱机上送", "upload offtrans"));
        CODE_DESCRIPTIONS.put(SCRIPT_NOTICE_CODE, LanguageUtil.chooseText("脚本结果通知", "script notice"));
        CODE_DESCRIPTIONS.put(REFUND_CODE, LanguageUtil.chooseText("退货", "refund"));
        CODE_DESCRIPTIONS.put(PRINT_CODE, LanguageUtil.chooseText("打印", "print"));
        CODE_DESCRIPTIONS.put(TRANS_SEARCH_CODE, LanguageUtil.chooseText("流水总数查询", "TRANSSERACH"));
        CODE_DESCRIPTIONS.put(ONLINE_TRANS_SEARCH_CODE, LanguageUtil.chooseText("联机流水查询", "ONLINETRANSSERACH"));
        CODE_DESCRIPTIONS.put(OFFLINE_TRANS_SEARCH_CODE, LanguageUtil.chooseText("脱机流水查询", "OFFLINETRANSSERACH"));
        CODE_DESCRIPTIONS.put(PRINT_LAST_CODE, LanguageUtil.chooseText("末笔打印", "print last"));
        CODE_DESCRIPTIONS.put(TRANS_ENSURE_CODE, LanguageUtil.chooseText("交易结果确认", "trans ensure"));
        CODE_DESCRIPTIONS.put(UPDATE_TERMINAL_CODE, LanguageUtil.chooseText("固件升级", "update terminal"));
        CODE_DESCRIPTIONS.put(APP_INPUT_PIN_CODE, LanguageUtil.chooseText("上位机输入密码", "App Input PIN"));
        CODE_DESCRIPTIONS.put(FIND_BLACK_POS_CODE, LanguageUtil.chooseText("黑标定位", "find black pos"));
        CODE_DESCRIPTIONS.put(PRINT_BMP_CODE, LanguageUtil.chooseText("打印位图", "print bmp"));
        CODE_DESCRIPTIONS.put(PRINT_COMPRESSED_BMP_CODE, LanguageUtil.chooseText("打印压缩位图", "print bmp"));
        CODE_DESCRIPTIONS.put(IC_POWER_UP_CODE, LanguageUtil.chooseText("IC卡上电", "ic powerup"));
        CODE_DESCRIPTIONS.put(APDU_CODE, LanguageUtil.chooseText("IC卡APDU指令", "apdu"));
        CODE_DESCRIPTIONS.put(IC_POWER_DOWN_CODE, LanguageUtil.chooseText("IC卡下电", "ic powerdown"));
        CODE_DESCRIPTIONS.put(WATER_QUERY_CODE, LanguageUtil.chooseText("流水查询", "water query"));
        CODE_DESCRIPTIONS.put(SYNC_TRANS_CODE, LanguageUtil.chooseText("交易同步", "syn trans"));
        // In a non-Chinese locale this entry's text is the empty string, which getDescription
        // returns just as it does for an unknown code.
        CODE_DESCRIPTIONS.put(CLEAR_SYNC_TRANS_CODE, LanguageUtil.chooseText("清交易同步", ""));
        CODE_DESCRIPTIONS.put(VOID_CODE, LanguageUtil.chooseText("冲正", "void"));
        CODE_DESCRIPTIONS.put(KEK_DOWNLOAD_CODE, LanguageUtil.chooseText("主密钥下载", "kek download"));
        CODE_DESCRIPTIONS.put(SET_PARA_CODE, LanguageUtil.chooseText("设置终端参数", "set para"));
        CODE_DESCRIPTIONS.put(DOWNLOAD_PARA_CODE, LanguageUtil.chooseText("参数下载", "download para"));
        CODE_DESCRIPTIONS.put(GET_TERMINAL_PARA_CODE, LanguageUtil.chooseText("获取终端参数", "get terminal para"));
        CODE_DESCRIPTIONS.put(SIGN_CODE, LanguageUtil.chooseText("电子签名", "sign"));
        CODE_DESCRIPTIONS.put(READ_CARD_CODE, LanguageUtil.chooseText("获取卡号", "read card"));
    }

    /**
     * Adds or replaces one entry without going through LanguageUtil, so the text stays as given
     * when the locale changes; a later initDescriptions call overwrites it if the code is one that
     * method sets.
     */
    public static void addDescription(String code, String description) {
        CODE_DESCRIPTIONS.put(code, description);
    }

    /**
     * Presence is checked with containsKey rather than by the value, so a code added with a null
     * description returns null, while an unknown code, or null itself unless added as a key,
     * returns the empty string.
     */
    public static String getDescription(String code) {
        if (CODE_DESCRIPTIONS.containsKey(code)) {
            return CODE_DESCRIPTIONS.get(code);
        }
        return "";
    }


}
