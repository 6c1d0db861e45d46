/*
 * Stateless static helpers used by the rest of the app: a single reused toast, regex checks for
 * input, hex and byte conversions, padding, big-endian int coding, amount formatting, byte-array
 * splitting and Android screen, network and keyboard queries. Several helpers need
 * GlobalConfig.context to be set before they are called. Some helpers build on each other:
 * formatAmount pads with padBytesLeft, parseAmount reads digits through bytesToHex, and padLeft
 * and padRight use countChineseChars so that each CJK character takes two columns.
 */
package com.landicorp.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.landicorp.android.core.ByteUtils;
import com.landicorp.android.core.GlobalConfig;

import java.lang.Character.UnicodeBlock;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {

    /**
     * One shared Toast is reused, so messages shown quickly one after another replace the visible
     * text instead of stacking.
     */
    private static Toast toast;

    /**
     * 显示Toast
     *
     * @param msg 要显示的消息msg
     */
    public static void showToast(final String msg) {
        // The toast is created inside a Runnable passed to GlobalConfig.postToFront; if the
        // context is still null when the Runnable runs, the message is dropped.
        GlobalConfig.postToFront(new Runnable() {
            @Override
            public void run() {
                if (GlobalConfig.context == null)
                    return;
                if (toast == null) {
                    toast = Toast.makeText(GlobalConfig.context, msg, Toast.LENGTH_SHORT);
                } else {
                    toast.setText(msg);
                }
                toast.show();
            }
        });
    }

    /**
     * 将字符串与固定密钥逐字节异或
     *
     * @param originStr 待处理的字符串
     * @return 异或后的字节数组
     */
    public static byte[] xorWithKey(String originStr) {
        String key = "acmexacmexacmexacmexacmex";
        // The key grows in 5-character steps until it is at least as long as the input, so key
        // index i always exists. XOR undoes itself, so XORing a result byte with the same key byte
        // gives back the original byte.
        while (key.length() < originStr.length()) {
            key = key + "acmex";
        }
        byte[] result = new byte[originStr.length()];
        for (int i = 0; i < originStr.length(); i++)
            result[i] = (byte) (originStr.getBytes()[i] ^ key.getBytes()[i]);
        return result;
    }

    /**
     * 是否是手机号
     */
    public static boolean isMobileNumber(String mobiles) {
        if (mobiles == null) {
            return false;
        }
        // Matches exactly 11 digits that start with 13x, 15x except 154, 17x or 18x. For example,
        // "15912345678" matches and "15412345678" does not.
        Pattern p =
                Pattern.compile("^((13[0-9])|(15[^4\\D])|(17[0-9])|(18[0-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * 是否是ip地址
     */
    public static boolean isIpAddress(String ipAddr) {
        if (ipAddr == null) {
            return false;
        }

        String regx = "\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b";
        Pattern p1 = null;
        Matcher m1 = null;
        p1 = Pattern.compile(regx);
        m1 = p1.matcher(ipAddr);
        return m1.matches();
    }

    /**
     * 是否是电子邮件
     */
    public static boolean isEmail(String emailAddr) {
        if (emailAddr == null) {
            return false;
        }

        String regx =
                "^([-_]?[a-zA-Z0-9])*@([-_]?[a-zA-Z0-9])+[\\.][A-Za-z]{2,3}([\\.][A-Za-z]{2})?$";

        Pattern p1 = null;
        Matcher m1 = null;
        p1 = Pattern.compile(regx);
        m1 = p1.matcher(emailAddr);
        return m1.matches();
    }

    public static String bytesToHexString(byte[] data) {
        return ByteUtils.bytesToHexString(data);
    }

    public static byte[] hexStringToBytes(String hex) {
        return ByteUtils.hexStringToBytes(hex);
    }

    /**
     * 将字节数组转换为十六进制字符串，输出是大写字母
     *
     * @param data 字节数组
     * @return 十六进制字符串
     */
    public static String bytesToHex(byte[] data) {
        if (data == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // Masking with 0xFF turns a negative byte into 0-255, so (byte)-1 becomes "ff". Single
            // digits get a leading zero, so 0x0A becomes "0A".
            String s = Integer.toHexString(0xFF & b);
            if (s.length() == 1) {
                sb.append('0');
            }
            sb.append(s);
        }
        return sb.toString().toUpperCase();
    }

    /**
     * 将十六进制字符串的转换为字节数组，奇数长度时右补0
     *
     * @param hex 十六进制字符串
     * @return 字节数组
     */
    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return null;
        }

        // The output length is worked out before padding, so odd input gets a trailing zero
        // nibble. For example, "ABC" becomes "ABC0", which gives {0xAB, 0xC0}.
        byte[] bytes = new byte[(hex.length() + 1) / 2];
        if ((hex.length() & 0x1) == 1) {
            hex = hex + "0";
        }

        for (int i = 0; i < bytes.length; i++) {
            int j = i * 2;

            byte b = hexCharToNibble(hex.charAt(j + 1));
            bytes[i] = (byte) (hexCharToNibble(hex.charAt(j)) << 4 | b);
        }

        return bytes;
    }

    /**
     * 将字节数组转换为十六进制字符串，输出是大写字母
     *
     * @param bytes 字节数组
     * @return 十六进制字符串
     */
    public static String bytesToHexUpper(byte[] bytes) {
        if (bytes == null) {
            return "";
        }

        StringBuilder hexStr = new StringBuilder(bytes.length << 1);
        for (byte b : bytes) {
            byte n = (byte) ((b >> 4) & 0x0F);
            // Adding 0x37 to 10-15 gives 'A'-'F' and adding 0x30 to 0-9 gives '0'-'9'. For
            // example, 0xC5 gives "C5"; the 0x0F mask removes the sign extension of b >> 4.
            hexStr.append((char) (n + (n > 9 ? 0x37 : 0x30)));
            n = (byte) (b & 0x0F);
            hexStr.append((char) (n + (n > 9 ? 0x37 : 0x30)));
        }
        return hexStr.toString();
    }

    /**
     * 将十六进制字符串的转换为字节数组，奇数长度时左补0
     *
     * @param hex 十六进制字符串
     * @return 字节数组
     */
    public static byte[] hexToBytesPadded(String hex) {
        if (hex == null) {
            return null;
        }

        if ((hex.length() & 0x1) == 1) {
            // Odd input is padded on the left, so "ABC" becomes "0ABC", which gives {0x0A, 0xBC},
            // not the {0xAB, 0xC0} that hexToBytes returns.
            hex = "0" + hex;
        }
        byte[] hexBytes = hex.getBytes();

        byte[] bytes = new byte[hex.length() >> 1];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) ((hexCharToNibble((char) hexBytes[(i << 1)]) << 4) | (hexCharToNibble((char) hexBytes[(i << 1) + 1])));
        }
        return bytes;
    }

    /**
     * 十六进制字符转为数值，非十六进制字符返回0
     */
    public static byte hexCharToNibble(char c) {
        if (c <= 'f' && c >= 'a') {
            return (byte) (c - 'a' + 0x0A);
        }
        if (c <= 'F' && c >= 'A') {
            return (byte) (c - 'A' + 0x0A);
        }
        if (c <= '9' && c >= '0') {
            return (byte) (c - '0');
        }

        // Any character that is not hex becomes 0 without an error, so "G1" converts to 0x01.
        return 0;
    }

    private static final int maskMinLength = 10;
    private static final int maskTailLength = 4;
    private static final int maskHeadLength = 6;

    /**
     * 对字符串中间部分打码，保留前6位和后4位
     *
     * @param value 待打码的字符串
     */
    public static String maskMiddle(String value) {
        if (value == null) {
            return "";
        }
        // Values of 10 characters or fewer are returned unchanged. Longer ones keep 6 leading and
        // 4 trailing characters, and the loop adds one '*' for each character between them. For
        // example, "6222021234567890" becomes "622202******7890".
        if (value.length() <= (maskMinLength)) {
            return value;
        }

        StringBuilder buffer = new StringBuilder();
        buffer.append(value.substring(0, maskHeadLength));

        for (int i = 0; i < value.length() - 10; i++) {
            buffer.append('*');
        }
        buffer.append(value.substring(value.length() - maskTailLength, value.length()));
        return buffer.toString();
    }

    /**
     * 将两个字节数组连接起来
     */
    public static byte[] concat(byte[] first, byte[] second) {
        // If either array is null, the other array itself is returned, not a copy. If both are
        // null, the result is null.
        if (first == null) {
            return second;
        }

        if (second == null) {
            return first;
        }

        byte[] result = new byte[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /**
     * 右边填充字符
     */
    public static String padRight(String content, int length, byte subjoinByte) {
        // The width counts every char once and each char in the CJK or punctuation blocks once
        // more. For example, "中a" has width 3, so length 5 adds 2 fill chars. If the width is
        // already larger than length, the array size is negative and NegativeArraySizeException is
        // thrown.
        byte[] tmpArr =
                new byte[length - (countChineseChars(content) + content.length())];
        Arrays.fill(tmpArr, subjoinByte);
        content = content + new String(tmpArr);
        return content;
    }

    /**
     * 右边填充字符
     */
    public static byte[] padBytesRight(byte[] content, int length, byte subjoinByte) {

        // Longer content is cut to its first length bytes; shorter content is copied to the front
        // of an array filled with subjoinByte.
        if (content.length > length) {
            return Arrays.copyOf(content, length);
        } else {
            byte[] newContent = new byte[length];
            Arrays.fill(newContent, subjoinByte);
            System.arraycopy(content, 0, newContent, 0, content.length);
            return newContent;
        }
    }

    /**
     * 左边填充字符
     */
    public static String padLeft(String content, int length, byte subjoinByte) {
        // Uses the same width rule as padRight, but the fill goes before the content, so "12" with
        // length 4 and '0' gives "0012".
        byte[] tmpArr =
                new byte[length - (countChineseChars(content) + content.length())];
        Arrays.fill(tmpArr, subjoinByte);
        content = new String(tmpArr) + content;
        return content;
    }

    /**
     * 左边填充字符
     */
    public static byte[] padBytesLeft(byte[] content, int length, byte subjoinByte) {

        // Shorter content is copied to the end, so padding goes on the left. Longer content still
        // keeps its first length bytes, not the last.
        if (content.length > length) {
            return Arrays.copyOf(content, length);
        } else {
            byte[] newContent = new byte[length];
            Arrays.fill(newContent, subjoinByte);
            System.arraycopy(content, 0, newContent, length - content.length, content.length);
            return newContent;
        }
    }

    /**
     * int转byte
     */
    public static byte[] intToBytes(int Num, int bytesNum) {
        byte[] byteNum = new byte[bytesNum];
        for (int ix = 0; ix < bytesNum; ++ix) {
            int offset = 8 * ix;
            // Writes big-endian, with the least significant byte last. For example, 258 with 2
            // bytes gives {0x01, 0x02}.
            byteNum[bytesNum - ix - 1] = (byte) ((Num >> offset) & 0xff);
        }
        return byteNum;
    }

    /**
     * 字节数组转int
     */
    public static int bytesToInt(byte[] bytes) {
        int ret = 0;
        for (int ix = 0; ix < bytes.length; ++ix) {
            int offset = (bytes.length - 1 - ix) * 8;
            byte tmpByte = bytes[ix];
            // Reverses intToBytes: the first byte is most significant, so {0x01, 0x02} gives 1*256
            // + 2 = 258.
            ret += ((tmpByte & 0xff) << offset);
        }
        return ret;
    }

    /**
     * 删除空格
     */
    public static String removeSpaces(String input) {
        return input.replace(" ", "");
    }

    /**
     * 格式化时间
     */
    public static String formatTime(String time) {
        StringBuilder sb = new StringBuilder();
        // The input length chooses the layout: "0102030405" gives "01/02 03:04:05", "123456" gives
        // "12:34:56", and "0102" gives "01/02". Any other length is returned unchanged.
        switch (time.length()) {
            case 10:
                sb.append(time.substring(0, 2));
                sb.append('/');
                sb.append(time.substring(2, 4));
                sb.append(' ');
                sb.append(time.substring(4, 6));
                sb.append(':');
                sb.append(time.substring(6, 8));
                sb.append(':');
                sb.append(time.substring(8, 10));
                break;
            case 6:
                sb.append(time.substring(0, 2));
                sb.append(':');
                sb.append(time.substring(2, 4));
                sb.append(':');
                sb.append(time.substring(4, 6));
                break;
            case 4:
                sb.append(time.substring(0, 2));
                sb.append('/');
                sb.append(time.substring(2, 4));
                break;
            default:
                return time;
        }
        return sb.toString();
    }

    /**
     * 根据手机号判断运营商
     */
    public static String getOperatorCode(String phoneCellNumber) {
        // Only the first three characters are used. Input shorter than 3 characters makes
        // substring throw StringIndexOutOfBoundsException. Any prefix not listed falls to "01".
        String fistThree = phoneCellNumber.substring(0, 3);
        switch (fistThree) {
            case "133":
            case "153":
            case "180":
            case "189":
                return "03";
            case "130":
            case "131":
            case "132":
            case "152":
            case "155":
            case "156":
            case "185":
            case "186":
                return "02";
            default:
                return "01";
        }
    }

    /**
     * Luhn 校验算法校验银行卡号是否合法
     */
    public static boolean isLuhnValid(String cardNumber) {
        // Starts at the second-to-last digit and moves left two at a time: it doubles the current
        // digit, subtracting 9 when the result is 10 or more, and adds the undoubled digit to its
        // left. The i == 0 branch handles a doubled leftmost digit that has no partner. For
        // example, "79927398713" sums to 67, so the check digit (10 - 7) % 10 = 3 matches the last
        // digit.
        int i = cardNumber.length() - 2;
        int j = 0;
        while (i >= 0) {
            if (i == 0) {
                int doubled = (cardNumber.charAt(i) - '0') * 2;
                if (doubled < 10) {
                    j = j + doubled;
                } else {
                    j = j + doubled - 9;
                }
                i--;
            } else {
                int doubled = (cardNumber.charAt(i) - '0') * 2;
                if (doubled < 10) {
                    j = j + doubled;
                } else {
                    j = j + doubled - 9;
                }
                j += (cardNumber.charAt(i - 1) - '0');
                i -= 2;
            }
        }
        int checkBit = (10 - j % 10) % 10;
        if (checkBit == (cardNumber.charAt(cardNumber.length() - 1) - '0')) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否是中文字符或中文标点
     */
    private static final boolean isChineseChar(char c) {
        UnicodeBlock ub = UnicodeBlock.of(c);
        // Besides ideographs, general punctuation, CJK punctuation and the halfwidth/fullwidth
        // forms block also count. For example, a fullwidth comma counts as one of these
        // characters.
        if (ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == UnicodeBlock.GENERAL_PUNCTUATION
                || ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
            return true;
        }
        return false;
    }

    /**
     * 统计中文个数
     */
    public static final int countChineseChars(String text) {
        char[] charArray = text.toCharArray();
        int chineseChars = 0;
        for (int ix = 0; ix < charArray.length; ++ix) {
            if (isChineseChar(charArray[ix])) {
                ++chineseChars;
            }
        }
        return chineseChars;
    }

    /**
     * 验证字符串最小长度
     */
    public static boolean checkMinLength(Activity activity,
                                         EditText etText, String tipMsg, int minLen) {
        // An empty field without focus only receives focus, or a click if it cannot take focus,
        // and no toast is shown. An attempt while it already has focus shows tipMsg. Both cases
        // return false.
        if (etText == null || etText.length() <= 0) {
            if (!etText.hasFocus()) {
                if (etText.isFocusable()) {
                    etText.requestFocus();
                } else {
                    etText.performClick();
                }
                return false;
            } else {
                showToast(tipMsg);
                return false;
            }
        } else if (etText.length() < minLen) {
            showToast("最小输入长度不能小于" + minLen);
            etText.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * 验证最小值
     */
    public static boolean checkMinAmount(Activity activity,
                                         EditText etText, String tipMsg, double minValue) {
        if (etText == null || etText.length() <= 0) {
            if (!etText.hasFocus()) {
                etText.requestFocus();
                return false;
            } else {
                showToast(tipMsg);
                return false;
            }
        } else if (!etText.getText().toString().matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)")
                || Double.parseDouble(etText.getText().toString()) <= minValue) {
            if (minValue == 0) {
                showToast("输入金额需大于0");
            } else {
                showToast("输入金额需大于" + minValue);
            }
            etText.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * 将金额转换为去掉小数点、左补'0'的12位字符串
     */
    public static String formatAmount(double amount) {
        // For example, 12.5 is formatted as "12.50", the dot is removed to give "1250", and
        // left-padding gives "000000001250". More than 12 digits are cut to the first 12 by
        // padBytesLeft.
        String text = new DecimalFormat("#0.00").format(amount);
        // 去小数点
        text = text.replace(".", "");
        // 左边补'0'至12字节
        return new String(padBytesLeft(text.getBytes(), 12, (byte) '0'));
    }

    /**
     * 将字节数组表示的金额(分)转换为保留两位小数的元
     */
    public static String parseAmount(byte[] amount) {
        // The hex digits of the bytes are read as a decimal count of cents. For example,
        // {0x00,0x00,0x12,0x50} gives "00001250", which is 1250 / 100 = "12.50". bytesToHex
        // returns "" for null, which gives "" here; the hex digits A-F make parseDouble throw
        // NumberFormatException.
        String amt = AppUtils.bytesToHex(amount);
        if (amt != null && amt.length() > 0) {
            double realamt = Double.parseDouble(amt) / 100.0;
            return new DecimalFormat("##########0.00").format(realamt);
        } else {
            return "";
        }
    }

    /**
     * EDitText是否不可编辑
     */
    public static boolean isNotEditable(EditText view) {
        boolean notEditable = true;
        // The instanceof check is false only for null, so a null view counts as not editable.
        // Editable means both focus flags are set, which are the two flags setEditTextDisabled
        // switches together.
        if (view instanceof EditText) {
            if (view.isFocusable() && view.isFocusableInTouchMode()) {
                notEditable = false;
            }
        }
        return notEditable;
    }

    /**
     * 设置EDitText是否不可编辑
     */
    public static void setEditTextDisabled(EditText view, boolean disbaled) {
        if (view instanceof EditText) {
            if (disbaled) {
                view.setCursorVisible(false);//光标不可见
                view.setFocusable(false); //是否获取焦点
                view.setFocusableInTouchMode(false);
            } else {
                view.setCursorVisible(true);//光标可见
                view.setFocusable(true); //是否获取焦点
                view.setFocusableInTouchMode(true);
            }
        }
    }

    /**
     * 根据指定分隔符，切分byte数组
     *
     * @param delimiter 分隔符
     */
    public static ArrayList<byte[]> splitByDelimiter(int offset, byte[] src, byte delimiter) {
        ArrayList<byte[]> array = new ArrayList<>();
        int currentBase = offset;
        int currentIndex = currentBase;
        while (currentIndex < src.length) {
            byte by = src[currentIndex];
            if (by == delimiter) {
                // A piece is added only when a delimiter ends it. Runs of delimiters add no empty
                // pieces, and bytes after the last delimiter are not returned. For example,
                // {1,0,0,2,0,3} with delimiter 0 gives [{1},{2}].
                if (currentIndex > currentBase) {
                    array.add(Arrays.copyOfRange(src, currentBase, currentIndex));
                }
                currentBase = currentIndex + 1;
                currentIndex = currentBase;
            } else {
                currentIndex++;
            }
        }
        return array;
    }

    /**
     * 根据指定分隔符，切分byte数组
     *
     * @param indicator 分隔符
     */
    public static ArrayList<byte[]> splitByBytes(byte[] src, byte[] indicator) {
        ArrayList<byte[]> array = new ArrayList<>();
        int currentIndex;

        int len = indicator.length;
        while (true) {
            if (src.length < len) {
                break;
            } else {
                boolean found = false;
                // After each cut the search starts again at the front of the shorter remainder.
                // Empty pieces between adjacent indicators are skipped.
                for (currentIndex = 0; currentIndex < src.length - len + 1; currentIndex++) {
                    byte[] fld = Arrays.copyOfRange(src, currentIndex, currentIndex + len);
                    if (Arrays.equals(fld, indicator)) {
                        if (currentIndex > 0) {
                            array.add(Arrays.copyOfRange(src, 0, currentIndex));
                        }
                        src = Arrays.copyOfRange(src, currentIndex + len, src.length);
                        found = true;
                        break;
                    }
                }
                // 剩余部分不含分隔符时结束
                if (!found) {
                    break;
                }
            }
        }
        // Whatever follows the last indicator, or the whole input if no indicator was found,
        // becomes the final piece. For example, "a,,b" split on "," gives ["a","b"].
        if (src != null && src.length > 0) {
            array.add(src);
        }
        return array;
    }

    /**
     * 网络可用
     */
    public static boolean isNetworkAvailable(Context context) {
        // The system service is looked up through GlobalConfig.context. If there is no active
        // network, the result is false.
        ConnectivityManager connectMgr = (ConnectivityManager) GlobalConfig.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            return mNetworkInfo.isAvailable();
        }
        return false;
    }

    /**
     * 休眠ms
     */
    public static void sleepMillis(int milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            // If the thread is interrupted, the trace is printed and the method returns early
            // instead of sleeping the full time.
            e.printStackTrace();
        }
    }

    public static boolean isTablet() {
        WindowManager windowManager = (WindowManager) GlobalConfig.context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        DisplayMetrics disMetrics = new DisplayMetrics();
        display.getMetrics(disMetrics);
        // The diagonal in inches is sqrt((widthPx/xdpi)^2 + (heightPx/ydpi)^2). For example,
        // 1920x1200 at 240 dpi is 8 by 5 inches, which gives about 9.43 and so true.
        double x = Math.pow(disMetrics.widthPixels / disMetrics.xdpi, 2);
        double y = Math.pow(disMetrics.heightPixels / disMetrics.ydpi, 2);
        double screenInches = Math.sqrt(x + y);// 屏幕尺寸

        return screenInches >= 9.0; // 大于等于9英寸则为Pad
    }

    /**
     * 获取APP版本名称
     */
    public static String getAppVersionName() {
        String version = "";
        try {
            Context context = GlobalConfig.context;
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View v = activity.getWindow().peekDecorView();
        if (null != v) {
            // With no window token there is no keyboard window to hide, so the method returns;
            // peekDecorView gives null before the decor view exists.
            if (v.getWindowToken() == null) {
                return;
            }
            InputMethodManager inputManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
