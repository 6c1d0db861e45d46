/*
 * Implements the communication callback with an optional watchdog. When timeout is positive,
 * startTimeout arms a TimeoutHelper that calls onTimeout; onProgress restarts it, and onError,
 * onReceive and onTimeout cancel it and set timeout to zero. getErrorMessage turns numeric error
 * types into Chinese text under a Chinese locale and otherwise returns the given message.
 */
package com.landicorp.android.devicecomm;

import com.landicorp.android.util.Logger;
import com.landicorp.android.util.TimeoutHelper;
import com.landicorp.robert.comm.api.CommunicationCallBack;

import java.util.ArrayList;
import java.util.List;

public class CommCallback implements CommunicationCallBack {
    private TimeoutHelper timer = new TimeoutHelper();

    public CommCallback() {
    }

    /**
     * Zero or negative disables every timer action in this class; it stays zero after any terminal
     * callback until setTimeout is called again.
     */
    private int timeout;

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public void onError(int type, String msg) {
        Logger.log("onError  " + type + "  " + msg);
        if (this.timeout > 0) {
            timer.cancel();
            // Zeroing here makes later callbacks skip the timer and makes startTimeout a no-op
            // until a new timeout is set.
            timeout = 0;
        }
    }

    @Override
    public void onProgress(byte[] prompt) {
        Logger.log("onProgress");
        if (this.timeout > 0) {
            // Restarting on each progress message means the limit applies to silence between
            // messages, not to the whole exchange.
            timer.restart();
        }
    }

    @Override
    public void onReceive(byte[] msg) {
        Logger.log("onReceive");
        if (this.timeout > 0) {
            timer.cancel();
            timeout = 0;
        }
    }

    @Override
    public void onSendOK() {
    }

    /**
     * Not called from onSendOK, so a caller must invoke it explicitly to arm the timer.
     */
    public void startTimeout() {
        Logger.log("onSendOK timeout = " + timeout);
        if (this.timeout > 0) {
            timer.start(new Runnable() {
                @Override
                public void run() {
                    // Goes through the overridable onTimeout, so a subclass override receives the
                    // expiry.
                    onTimeout();
                }
            }, timeout);
        }
    }

    @Override
    public void onTimeout() {
        Logger.log("onTimeout");
        if (this.timeout > 0) {
            timer.cancel();
            timeout = 0;
        }
    }

    public String getErrorMessage(int type, String msg) {
        // Outside a Chinese locale the original message is returned unchanged for every type.
        if (!LanguageUtil.isChineseLocale()) {
            return msg;
        }
        // Types outside this list return msg unchanged; for example type 5 yields "通信超时", while
        // type 16 falls through and returns msg.
        List<Integer> errorTypeList = new ArrayList<>();
        errorTypeList.add(3);
        errorTypeList.add(4);
        errorTypeList.add(5);
        errorTypeList.add(6);
        errorTypeList.add(7);
        errorTypeList.add(8);
        errorTypeList.add(9);
        errorTypeList.add(10);
        errorTypeList.add(11);
        errorTypeList.add(12);
        errorTypeList.add(13);
        errorTypeList.add(14);
        errorTypeList.add(15);
        errorTypeList.add(20);
// 此列表决定了该错误是否会被翻译成中文。

        if (errorTypeList.contains(type)) {
            switch (type) {
                case 10:// 音频录音异常
                    return "音频录音异常";
                case 11:// 数据交互状态异常
                    return "数据交互状态异常";
                case 5:// 通信超时
                    return "通信超时";
                case 6:// 字节格式错误
                    return "字节格式错误";
                case 7:// 帧格式错误
                    return "帧格式错误";
                case 3:// 音频波形解码失败
                    return "音频波形解码失败";
                case 4:// 内存不足
                    return "内存不足";
                case 8:// 未知错误
                    return "未知错误";
                case 9:// 音频播放异常
                    return "音频播放异常";
                case 12:// 取消操作成功
                    return "取消操作成功";
                case 13:// 取消操作失败
                    return "取消操作失败";
                case 14:// 未检测到可用设备
                    return "未检测到可用设备";
                case 15:// 音频资源被其他应用抢占
                    return "音频资源被其他应用抢占";
                case 20:// 蓝牙连接已断开
                    return "蓝牙连接已断开";
                default:
                    break;

            }
        }
        return msg;
    }

}
