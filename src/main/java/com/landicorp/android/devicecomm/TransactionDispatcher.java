/*
 * Carries transactions between the app and the terminal: requests are wrapped in a TransPacket and
 * sent through the DeviceManager singleton, and replies come back into dispatchResponse and
 * handleProgressMessage, which decode them and route them to callbacks held in GlobalConfig. Two
 * pieces of static state tie the steps together. GlobalConfig.ready is set true when
 * sendTransaction starts, and false when a transaction finishes, is rejected or fails to send.
 * TransPacket's session id is reused by outgoing packets and cleared by finish, rejection and path
 * 2. notifyResult, notifyProgress and path 3 leave both unchanged.
 */
package com.landicorp.android.devicecomm;

import android.text.TextUtils;

import com.landicorp.android.core.GlobalConfig;
import com.landicorp.android.core.ResultCodes;
import com.landicorp.android.core.TlvPacket;
import com.landicorp.android.core.TransPacket;
import com.landicorp.android.util.AppUtils;
import com.landicorp.android.util.Logger;

import java.util.Arrays;

public class TransactionDispatcher {

    public static interface FinishCallback {

        void onFinish(TlvPacket data);
    }


    public static interface ResponseCallback {

        /**
         * 通知上位机消息，为TLV格式
         */
        void onResponse(TlvPacket data);
    }


    public interface TransactionCallback {

        void onComplete(TlvPacket data);

        void onResult(String signData, TlvPacket data);

        void onReject(String code, String message, TlvPacket data);

        void onProgress(String progressCode, String message, TlvPacket data);
    }



    /**
     * A failed parse rejects with an empty code and no data. Otherwise a nonzero first return-code
     * byte means rejection, and a zero one lets the path byte choose the handler.
     */
    public static void dispatchResponse(byte[] data) {
        TransPacket transPacket = new TransPacket();
        if (!transPacket.parseResponse(data)) {
            notifyRejected("", LanguageUtil.chooseText("解析终端返回报文出错", "fail to resolve message"), null);
            return;
        }

        String returnCode = AppUtils.bytesToHex(transPacket.returnCode.getValue());

        if (transPacket.returnCode.getValue()[0] != 0) {
            // Rejection text is chosen in this order: byte 2 with terminal return code 00 gives a
            // fixed message; otherwise the terminal's own description if present; otherwise
            // ResultCodes for the byte plus 30, so byte 5 looks up 35, and because the byte is
            // signed, 0x80 looks up -98.
            if ((transPacket.returnCode.getValue()[0] == 2)
                    && (transPacket.terminal.returnCode.getText().equalsIgnoreCase("00"))) {
                notifyRejected(returnCode, LanguageUtil.chooseText("终端交易拒绝", "terminal reject tran"), transPacket.terminal);
            }
            else if (!transPacket.terminal.transDesc.isEmpty()) {
                notifyRejected(returnCode, transPacket.terminal.transDesc.getText(), transPacket.terminal);
            }
            else {
                notifyRejected(returnCode, ResultCodes.getResultMessage(transPacket.returnCode.getValue()[0] + 30), transPacket.terminal);
            }

            return;
        }

        switch (transPacket.path.getValue()[0]) {
            case 0:
                notifyFinish(transPacket.terminal);
                break;
            // Path 1 hands over the ISO 8583 data as hex and leaves the session id and ready flag
            // as they are.
            case 1:
                notifyResult(transPacket.iso8583Data.getHex(), transPacket.terminal);
                break;
            // Path 2 clears the session and ready flag itself and reports to
            // GlobalConfig.deviceManager instead of commCore.
            case 2:
                TransPacket.clearSessionId();
                GlobalConfig.ready = false;
                if (GlobalConfig.deviceManager != null) {
                    GlobalConfig.deviceManager.onFinish(transPacket.terminal);
                }
                break;
            // Path 3 passes the terminal data to GlobalConfig.transSession with no state change.
            case 3:
                if (GlobalConfig.transSession != null) {
                    GlobalConfig.transSession.onResponse(transPacket.terminal);
                }
                break;
            default:
                notifyRejected("", "返回路径不正确", null);
                break;
        }

    }

    /**
     * 处理终端过程消息，末两字节为状态码
     */
    public static void handleProgressMessage(byte[] message) {
        // Null, empty and one-byte messages produce no notification, since neither branch below
        // matches them.
        if (message == null) {
            return;
        }

        Logger.logBytes("过程消息", message);
        TlvPacket resultData = new TlvPacket();
        // A 2-byte message holds only a status. The code passed on keeps all four hex digits, so
        // {0x01, 0x23} gives "0123", as in the branch below.
        if (message.length == 2) {
            String statusCode = AppUtils.bytesToHex(message);
            notifyProgress(statusCode.toUpperCase(), StatusMessages.getMessage(statusCode), resultData);
        }
        else if (message.length > 2) {
            String statusCode = AppUtils.bytesToHex(Arrays.copyOfRange(message, message.length - 2, message.length));
            // A TLV parse failure is swallowed, and the progress notice still goes out with
            // whatever resultData holds.
            try {
                byte[] tlvData = Arrays.copyOfRange(message, 0, message.length - 2);
                resultData.parse(tlvData);
                Logger.log(resultData.toDisplayString());
            } catch (Exception ex) {
            }

            String processMessage = null;
            String defaultMessage = StatusMessages.getMessage(statusCode.toUpperCase());
            // Text carried in the TLV takes priority; the StatusMessages entry for the code is
            // used only when that text is empty.
            if (!TextUtils.isEmpty(resultData.processMessage.getText())) {
                processMessage = resultData.processMessage.getText();
            }
            else {
                processMessage = defaultMessage;
            }

            notifyProgress(statusCode.toUpperCase(), processMessage, resultData);
        }


    }


    /**
     * 发送交易请求到接口模块
     * @param request 请求生成的TLV报文
     * @param timeout 等待交易完成时间（秒）
     */
    public static boolean sendTransaction(TlvPacket request, int timeout, String firstNotice) {
        // When not connected it shows a toast and returns false before touching the ready flag.
        if (!DeviceManager.getInstance().hasConnect()) {
            AppUtils.showToast(LanguageUtil.chooseText("未连接不能交易！", "cant trans without connected!"));
            return false;
        }

        // ready is raised before the send and lowered again below if the send fails, including
        // when building the packet throws.
        GlobalConfig.ready = true;
        if (!TextUtils.isEmpty(firstNotice)) {
            notifyProgress("", firstNotice, null);
        }

        boolean transResult = false;
        try {
            TransPacket packet = new TransPacket(request);
            byte[] data = packet.buildRequest();
            transResult = DeviceManager.getInstance().sendData(data, timeout);
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        if (!transResult) {
            GlobalConfig.ready = false;
        }

        return transResult;
    }
    /**
     * 通知接口模块 终端交易拒绝
     */
    public static boolean sendRejection(String code, String message, boolean clearSession, int timeout) {
        Logger.log("交易拒绝：CODE=" + code + "  REASON=" + message + "  ENDTRAN=" + clearSession + "  timeout=" +timeout);
        boolean result = false;
        try {
            TlvPacket requestData = new TlvPacket();
            requestData.transDesc.setText(message);
            // The packet is built with the session id in effect before clearSession clears it.
            TransPacket rejection = new TransPacket(TransPacket.sessionId, "01", code, requestData);
            if (clearSession) {
                TransPacket.clearSessionId();
                GlobalConfig.ready = false;
            }
            result = DeviceManager.getInstance().sendData(rejection.buildRequest(), timeout);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }


    /**
     * The result of sendRequest is dropped here, so callers get no signal of a failed send.
     */
    public static void sendMessage(byte[] data) {
        String hex = AppUtils.bytesToHex(data);
        sendRequest(hex, null, GlobalConfig.retryLimit);
    }

    public static void sendMessageWithFields(byte[] commands, TlvPacket requestData) {
        String hex = AppUtils.bytesToHex(commands);
        sendRequest(hex, requestData, GlobalConfig.retryLimit);
    }

    /**
     * Builds a packet with the current session id and the fixed fields 01 and 00; a null request
     * becomes an empty TlvPacket, and any exception yields false.
     */
    public static boolean sendRequest(String code, TlvPacket requestData, int timeout) {
        boolean sendResult = false;
        try {
            if (requestData == null) {
                requestData = new TlvPacket();
            }
            TransPacket packet = new TransPacket(TransPacket.sessionId, "01", "00", code, requestData);
            sendResult = DeviceManager.getInstance().sendData(packet.buildRequest(), timeout);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return sendResult;
    }



    /**
     * Same shape as sendRequest but with 03 in place of 01; failures, whether thrown or returned,
     * are reported through notifyRejected instead of a return value.
     */
    public static void sendDataToTerminal(String hexPacket, TlvPacket requestData, int timeout) {
        try {
            if (requestData == null) {
                requestData = new TlvPacket();
            }

            TransPacket packet = new TransPacket(TransPacket.sessionId, "03", "00", hexPacket, requestData);
            if (!DeviceManager.getInstance().sendData(packet.buildRequest(), timeout)) {
                notifyRejected("", LanguageUtil.chooseText("发送数据失败", "fail to send data"), requestData);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            notifyRejected("", LanguageUtil.chooseText("发送数据失败", "fail to receive data"), requestData);
        }
    }


    public static void notifyResult(String signData, TlvPacket data) {
        if (GlobalConfig.commCore != null) {
            GlobalConfig.commCore.onResult(signData, data);
        }

    }

    /**
     * State is cleared before the callback runs, so onComplete already sees no session and ready
     * false; it is cleared even when no commCore is set.
     */
    public static void notifyFinish(TlvPacket data) {
        GlobalConfig.ready = false;
        TransPacket.clearSessionId();
        if (GlobalConfig.commCore != null) {
            GlobalConfig.commCore.onComplete(data);
        }


    }

    /**
     * Clears the same state as notifyFinish, even when no commCore is set.
     */
    public static void notifyRejected(String code, String reason, TlvPacket data) {
        TransPacket.clearSessionId();
        GlobalConfig.ready = false;
        if (GlobalConfig.commCore != null) {
            GlobalConfig.commCore.onReject(code, reason, data);
        }

    }

    public static void notifyProgress(String code, String message, TlvPacket data) {
        if (GlobalConfig.commCore != null) {
            GlobalConfig.commCore.onProgress(code, message, data);
        }

    }
}
