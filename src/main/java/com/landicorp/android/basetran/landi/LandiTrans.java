/*
 * A singleton front end that turns app-level payment, card, print and terminal calls into
 * TlvPacket requests for baseTrans, and turns the TlvPacket replies back into LandiTransData for a
 * LandiTransResult callback. Most transaction methods start from getTLVField, which stamps the
 * current date and time. They add a few request-specific fields and pass a listener built by
 * getResultListener. init must run before any transaction: it initialises baseTrans, then the
 * bootstrap, then the extended fields, and installs PinNotifyHandler as GlobalConfig.transSession.
 * When the terminal asks for a PIN, PinNotifyHandler stores the key bytes in appPinEncRandom and
 * notifies the LandiRequestData listener; sendPin then uses those bytes to triple-DES encrypt the
 * PIN before sending it.
 */
package com.landicorp.android.basetran.landi;

import android.content.Context;
import android.graphics.Bitmap;

import com.landicorp.android.basetran.BaseExtendTrans;
import com.landicorp.android.basetran.BaseTrans;
import com.landicorp.android.core.CommandCodes;
import com.landicorp.android.core.GlobalConfig;
import com.landicorp.android.core.TlvPacket;
import com.landicorp.android.devicecomm.FirmwareUpdater;
import com.landicorp.android.devicecomm.TransactionDispatcher;
import com.landicorp.android.util.AppUtils;
import com.landicorp.android.util.BitmapUtil;
import com.landicorp.android.util.Logger;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 二次开发交易接口
 */
public class LandiTrans extends BaseExtendTrans {
    /**
     * Listener told when the terminal requests a PIN, set through setLandiRequestData; while it is
     * null, PinNotifyHandler only logs the request.
     */
    private LandiRequestData mRequestDataListener;
    private static LandiTrans instance;
    /**
     * Key bytes from the latest PIN request. They stay null until the first request arrives, and
     * while null sendPin sends the PIN as plain text.
     */
    private byte[] appPinEncRandom;

    private LandiTrans() {
        super(new LandiTransBootstrap());
    }

    /**
     * Creates the instance on the first call and returns the same object afterwards, so every
     * caller shares appPinEncRandom and the PIN listener.
     */
    public static LandiTrans getInstance() {
        if (instance == null) {
            instance = new LandiTrans();
        }
        return instance;
    }

    /**
     * Order matters: baseTrans is initialised before prepare and initExtendField run, and PIN
     * notifications only reach this class after transSession is replaced with PinNotifyHandler.
     */
    @Override
    public void init(Context context) {
        // 基础库初始化
        baseTrans.init(context);

        // 业务引导程序初始化，在baseTrans初始化后进行
        LandiTransBootstrap.prepare();

        // 业务字段扩展，在业务引导程序初始化后进行
        LandiTransData.initExtendField();

        // 接收终端的密码请求通知
        GlobalConfig.transSession = new PinNotifyHandler();
    }

    public void setLandiRequestData(LandiRequestData requestData) {
        mRequestDataListener = requestData;
    }

    /**
     * 发送PIN密码到POS
     *
     * @param appPin 用户输入的密码
     * @return 发送是否成功
     */
    public boolean sendPin(String appPin) {
        String hostPin = appPin;
        byte[] hostPinCipher = null;

        // Encryption happens only when a PIN request has supplied key bytes and the PIN is
        // non-empty. An empty PIN goes out as an empty string even when a key exists.
        if (appPinEncRandom != null) {
            if (appPin.length() != 0) {
                try {
                    // 生成工作密钥
                    SecretKeySpec key = new SecretKeySpec(appPinEncRandom, "DESede");

                    // 加密Cipher准备
                    Cipher c = Cipher.getInstance("DESede");
                    c.init(Cipher.ENCRYPT_MODE, key);

                    // 数据加密 & 转换
                    hostPinCipher = c.doFinal(hostPin.getBytes(Charset.forName("GB2312")));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any encryption failure returns false before a packet is built, so nothing
                    // reaches the terminal.
                    return false;
                }
            }
        }

        TlvPacket requestPacket = new TlvPacket();
        try {
            // The same hostPinCipher field carries either the raw ciphertext bytes or, when there
            // is no key or the PIN is empty, the PIN string itself.
            if (hostPinCipher != null) {
                requestPacket.hostPinCipher.setBytes(hostPinCipher);
            } else {
                requestPacket.hostPinCipher.setString(hostPin);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // true means only that the packet was handed to baseTrans, not that the terminal accepted
        // the PIN.
        baseTrans.sendPinPacket(requestPacket);
        return true;
    }

    /**
     * 终端参数下载
     *
     * @param transResult 回调函数
     * @param typeData    终端类型
     * @param cityData    城市选择
     * @param lineData    行业选择
     * @param downloadStr 当前未使用
     */
    public void setTermParaTran(LandiTransResult transResult, String typeData, String cityData, String lineData, String downloadStr) {
        // Starts from an empty packet rather than getTLVField, so no date or time fields are
        // filled in for this download.
        TlvPacket requestPacket = new TlvPacket();
        baseTrans.downloadTermPara(requestPacket, typeData, cityData, lineData, getResultListener(transResult));
    }

    /**
     * 终端参数设置
     *
     * @param transResult 回调函数
     * @param data      待设置的参数
     */
    public void setTermParaTran(LandiTransResult transResult, LandiTransData data) {

        // perform converts the caller's data back into a TlvPacket and sends it with
        // SET_PARA_CODE. execute receives the packet that perform returns, together with the
        // listener that reports the outcome.
        baseTrans.execute(new BaseTrans.TransAction() {
            @Override
            public TlvPacket perform() throws Exception {
                //获取待填充数据
                TlvPacket reqPacket = LandiTransData.unChangeData(data);
                //访问底层接口设置参数
                return baseTrans.sendCommand(reqPacket, CommandCodes.SET_PARA_CODE);
            }
        }, getResultListener(transResult));
    }

    /**
     * Builds a fresh packet stamped with the local time. The 14-character yyyyMMddHHmmss string is
     * split at index 8: the first 8 characters (year, month, day) go to transDate and the last 6
     * (hour, minute, second) go to transTime. A failing setString is only logged, and the packet
     * is still returned.
     */
    public TlvPacket getTLVField() {
        TlvPacket field = new TlvPacket();
        // A new formatter is made on every call, so no SimpleDateFormat instance is shared between
        // threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateTime = format.format(new Date(System.currentTimeMillis()));
        String date = dateTime.substring(0, 8);
        String time = dateTime.substring(8);
        try {
            // 填充交易日期和时间
            field.transDate.setString(date);
            field.transTime.setString(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return field;
    }

    /**
     * 取消交易
     */
    public void cancelTrans() {
        baseTrans.cancel();
    }

    /**
     * 登入交易
     *
     * @param transResult 回调函数
     */
    public void loginTran(LandiTransResult transResult) {
        // Like the other plain transactions below, this sends only the dated packet; the result
        // comes back through transResult by way of getResultListener.
        baseTrans.login(getTLVField(), getResultListener(transResult));
    }

    /**
     * IC卡上电
     *
     * @param transResult 回调函数
     */
    public void icPowerUp(LandiTransResult transResult) {
        baseTrans.icPowerUp(getTLVField(), getResultListener(transResult));
    }

    /**
     * 发送APDU
     *
     * @param asPdu       发送报文
     * @param transResult 回调函数
     */
    public void icSendApdu(final byte[] asPdu, LandiTransResult transResult) {

        baseTrans.icSendApdu(getTLVField(), asPdu, getResultListener(transResult));

    }

    /**
     * 下电
     *
     * @param transResult 回调函数
     */
    public void icPowerDown(LandiTransResult transResult) {

        baseTrans.icPowerDown(getTLVField(), getResultListener(transResult));
    }

    /**
     * 签退
     *
     * @param transResult 回调函数
     */
    public void checkOutTran(LandiTransResult transResult) {
        baseTrans.checkOut(getTLVField(), getResultListener(transResult));
    }

    /**
     * 余额查询
     *
     * @param transResult 回调函数
     */
    public void balanceTran(LandiTransResult transResult) {
        baseTrans.balance(getTLVField(), getResultListener(transResult));
    }

    /**
     * 消费交易
     *
     * @param transResult 回调函数
     * @param amount    交易金额
     */
    public void consumeTran(LandiTransResult transResult, double amount) {
        baseTrans.consume(getTLVField(), getResultListener(transResult), amount);

    }

    /**
     * 订单消费交易
     *
     * @param transResult 回调函数
     * @param orderNO   用户自定义订单号
     * @param amount    交易金额
     */
    public void orderConsumeTran(LandiTransResult transResult, double amount, String orderNO) {
        // Same path as consumeTran, except that the caller's order number is added to the dated
        // packet first.
        TlvPacket requestPacket = getTLVField();
        requestPacket.orderNo.setString(orderNO);
        baseTrans.consume(requestPacket, getResultListener(transResult), amount);
    }

    /**
     * 取消消费
     *
     * @param transResult 回调函数
     * @param origCallRef 参照号
     * @param OrigAmount  原单交易金额
     * @param origBatch 原交易批次号
     * @param orderNo   订单号
     * @param AuthCode  授权码
     */
    public void cancelTran(LandiTransResult transResult, String origCallRef, double OrigAmount, String origBatch, String orderNo, String AuthCode) {
        TlvPacket tlvField = getTLVField();
        // Only the authorization code goes into the packet here. The reference number, amount,
        // batch and order number are passed as arguments, and the last argument is always null.
        tlvField.origAuthCode.setString(AuthCode);
        baseTrans.cancelConsume(tlvField, getResultListener(transResult), origCallRef, OrigAmount, origBatch, orderNo, null);

    }

    /**
     * 快速消费
     *
     * @param transResult 回调函数
     * @param amount    交易金额
     */
    public void quickPayTran(LandiTransResult transResult, double amount) {
        baseTrans.quickPay(getTLVField(), getResultListener(transResult), amount);
    }

    /**
     * 电子现金查询
     *
     * @param transResult 回调函数
     */
    public void electonicCashQueryTran(LandiTransResult transResult) {
        baseTrans.eCashQuery(getTLVField(), getResultListener(transResult));
    }

    /**
     * 电子现金充值交易
     *
     * @param transResult 回调函数
     * @param amount    交易金额
     */
    public void eCashLoadingTran(LandiTransResult transResult, double amount) {
        baseTrans.eCashLoad(getTLVField(), getResultListener(transResult), amount);

    }

    /**
     * 上送脱机交易
     *
     * @param transResult 回调函数
     */
    public void uploadOffTran(LandiTransResult transResult) {
        baseTrans.uploadOffline(getTLVField(), getResultListener(transResult));
    }

    /**
     * 结算交易
     *
     * @param transResult 回调函数
     */
    public void settleTran(LandiTransResult transResult) {
        baseTrans.settle(getTLVField(), getResultListener(transResult));
    }

    /**
     * 获取终端信息
     *
     * @param transResult 回调函数
     */
    public void getTerminalMsgTran(LandiTransResult transResult) {
        baseTrans.getTerminalMsg(getTLVField(), getResultListener(transResult));
    }

    /**
     * 签名图片上送
     *
     * @param transResult 回调函数
     */
    public void signUpTran(LandiTransData data, Bitmap bitmap, LandiTransResult transResult) {
        //获取TlvPacket数据包
        TlvPacket packet = LandiTransData.unChangeData(data);
        // The packet comes from the caller's data object rather than getTLVField, so its date and
        // time are whatever that data holds.
        baseTrans.signUp(packet, bitmap, 600, getResultListener(transResult));
    }

    /**
     * 签名数据上送
     *
     * @param transResult 回调函数
     */
    public void signUpTran(LandiTransData data, byte[] pic, LandiTransResult transResult) throws Exception {
        //获取TlvPacket数据包
        TlvPacket packet = LandiTransData.unChangeData(data);
        // A failing setBytes propagates to the caller through the throws clause instead of
        // reaching transResult.
        packet.signatureData.setBytes(pic);

        baseTrans.uploadSignature(packet, getResultListener(transResult));

    }

    /**
     * 退货交易
     *
     * @param transResult 回调函数
     * @param amount    原单交易金额
     * @param txId      参照号
     * @param origDate    原交易日期
     * @param origTraceNo 原交易序列号
     * @param origBatchNo 原交易批次号
     */
    public void refundTran(LandiTransResult transResult, String txId, double amount, String origDate, String origTraceNo, String origBatchNo) {
        TlvPacket tlvField = getTLVField();
        // Original date, trace number and batch number identify the trade being refunded; the
        // reference number and amount are passed separately.
        tlvField.origTransDate.setString(origDate);
        tlvField.origTraceNo.setString(origTraceNo);
        tlvField.origBatchNo.setString(origBatchNo);
        baseTrans.refund(tlvField, getResultListener(transResult), txId, amount);

    }


    /**
     * 参数下载
     *
     * @param transResult 回调函数
     */
    public void paraDownloadTran(LandiTransResult transResult) {
        // Both downloads send an empty packet with no date or time fields.
        baseTrans.paraDownload(new TlvPacket(), getResultListener(transResult));
    }

    /**
     * 密钥下载
     *
     * @param transResult 回调函数
     */
    public void kEKDownloadTran(LandiTransResult transResult) {
        baseTrans.kekDownload(new TlvPacket(), getResultListener(transResult));
    }

    /**
     * 图片打印
     *
     * @param transResult 回调函数
     * @param times     打印次数
     * @param prinLength  打印长度
     * @param prinWidth   图片打印宽度
     * @param bitmap      待打印的图片
     */
    public void printBmptran(int times, int prinLength, int prinWidth, Bitmap bitmap, LandiTransResult transResult) {

        // The bitmap is scaled to prinLength by prinWidth before printing, and the scaled copy is
        // what gets printed.
        Bitmap newBitmap = BitmapUtil.scale(bitmap, prinLength, prinWidth);
        baseTrans.printBitmap(new TlvPacket(), times, newBitmap, false, getResultListener(transResult));
    }

    /**
     * 本地字符串打印
     *
     * @param transResult 回调函数
     * @param times     打印次数
     * @param logo        待打印的字符串(换行\n)
     */
    public void printBmptran(int times, String logo, LandiTransResult transResult) {
        baseTrans.printText(new TlvPacket(), times, logo, getResultListener(transResult));
    }

    // 打印点阵
    public void m36PrintTran(LandiTransResult transResult, byte[] pdata) {
        baseTrans.printDotMatrix(new TlvPacket(), pdata, getResultListener(transResult));
    }

    // 查找黑标位置
    public void findBlackPosTran(LandiTransResult transResult, int timeOut) {
        baseTrans.findBlackPos(new TlvPacket(), getResultListener(transResult), timeOut);
    }

    /**
     * 固件升级
     *
     * @param path        升级文件路径
     * @param transResult 回调函数
     */
    public void updateFirmware(String path, final LandiTransResult transResult) {

        // The updater callbacks are mapped onto transResult by hand rather than through
        // getResultListener, so the LandiTransData argument is always null here.
        FirmwareUpdater.upgrade(path, new FirmwareUpdater.UpdateListener() {

            @Override
            public void onSuccess() {
                transResult.onProgress("", "固件下载成功！\n终端重启中，请稍后。", null);
                try {
                    // onSucc follows the restart message only after a 10-second pause on the
                    // calling thread. An interrupt ends the pause early and is only logged, and
                    // onSucc is still called.
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                transResult.onSucc(null);
            }

            @Override
            public void onFailure(String code, String message) {
                transResult.onFail("", message, null);
            }

            @Override
            public void onProgress2(int updatedFrames, int totalFrames) {
                TlvPacket params = new TlvPacket();
                // Integer percentage that truncates toward zero. For example, 37 of 120 frames
                // gives 3700 / 120 = 30.
                String percent = String.valueOf(updatedFrames * 100 / totalFrames);
                try {
                    params.getField(116).setString(percent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                transResult.onProgress("", "已更新" + updatedFrames + "帧，总帧数" + totalFrames + ".", null);
            }
        });

    }

    /**
     * Adapts BaseTrans.TransListener to LandiTransResult: onComplete becomes onSucc, onProgress
     * stays onProgress, and onReject becomes onFail. Each one converts its TlvPacket with the
     * key-less changeData.
     */
    BaseTrans.TransListener getResultListener(final LandiTransResult transResult) {

        return new BaseTrans.TransListener() {

            @Override
            public void onComplete(TlvPacket tlvPacket) {
                transResult.onSucc(LandiTransData.changeData(tlvPacket));

            }

            @Override
            public void onProgress(String errCode, String errMsg, TlvPacket res) {
                transResult.onProgress(errCode, errMsg, LandiTransData.changeData(res));
            }

            @Override
            public void onReject(String errCode, String errMsg, TlvPacket res) {
                transResult.onFail(errCode, errMsg,
                        LandiTransData.changeData(res));
            }

        };
    }

    public interface LandiTransResult {
        void onProgress(String code, String msg, LandiTransData transData);

        void onFail(String errCode, String errMsg, LandiTransData transData);

        void onSucc(LandiTransData transData);
    }

    /**
     * Receives terminal-initiated PIN requests as converted data; the PIN itself goes back through
     * sendPin.
     */
    public interface LandiRequestData {
        void onNotifyNeedPin(LandiTransData transData);
    }

    /**
     * Inner rather than static, so it can write appPinEncRandom and read mRequestDataListener of
     * the enclosing singleton.
     */
    class PinNotifyHandler implements TransactionDispatcher.ResponseCallback {

        @Override
        public void onResponse(TlvPacket packet) {

            LandiTransData transData = LandiTransData.changeData(packet);
            //判断消息来源
            if (transData.transType.equals(CommandCodes.APP_INPUT_PIN_CODE)) {
                // The key is stored before the listener is notified, so a sendPin made from inside
                // onNotifyNeedPin already encrypts with it.
                appPinEncRandom = AppUtils.hexToBytes(transData.appPinEncRandom);
                if (mRequestDataListener != null) {
                    // The listener gets a second, separate conversion of the same packet, not the
                    // transData object checked above.
                    mRequestDataListener.onNotifyNeedPin(LandiTransData.changeData(packet));
                } else {
                    Logger.log("dataTrans is null");
                }
            }
        }
    }
}
