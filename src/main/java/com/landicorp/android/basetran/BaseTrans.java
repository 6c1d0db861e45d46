/*
 * Drives payment-terminal transactions: it builds TlvPacket requests, hands them to
 * TransactionDispatcher and relays the dispatcher's callbacks to a single TransListener. The
 * constructor installs a callback in GlobalConfig.commCore that forwards host-bound data through
 * either a Commnunication or a PacketSender and feeds the reply back to the dispatcher. Every
 * transaction goes through startTrans, which checks setup, the connection and the channel, then
 * builds the packet through a TransRequest, usually with fillPacket stamping the transaction type
 * and default operator, session and location fields. One listener and one transRunning flag are
 * shared, so multi-step operations such as printing, retry and firmware update chain each step
 * from the previous step's onComplete. init(Context) must run first, because startTrans,
 * printBitmap and searchDevices read GlobalConfig.context.
 */
package com.landicorp.android.basetran;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.landicorp.android.core.CommandCodes;
import com.landicorp.android.core.GlobalConfig;
import com.landicorp.android.core.ResultCodes;
import com.landicorp.android.core.TlvPacket;
import com.landicorp.android.devicecomm.DeviceManager;
import com.landicorp.android.devicecomm.LanguageUtil;
import com.landicorp.android.devicecomm.StatusMessages;
import com.landicorp.android.devicecomm.TransactionDispatcher;
import com.landicorp.android.misposprinter.MPosPrintData;
import com.landicorp.android.misposprinter.MPosPrintLine;
import com.landicorp.android.misposprinter.MPosPrintNewData;
import com.landicorp.android.misposprinter.PrintableImage;
import com.landicorp.android.mposcomm.bitmap.JBigUtil;
import com.landicorp.android.util.AppConfig;
import com.landicorp.android.util.AppUtils;
import com.landicorp.android.util.BitmapUtil;
import com.landicorp.android.util.Logger;
import com.landicorp.audio.ConnectionStateListener;
import com.landicorp.liu.comm.api.DownloadCallback;
import com.landicorp.robert.comm.api.CommunicationManagerBase;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class BaseTrans {

    /**
     * Last transaction type written. fillPacket overwrites it on every build, and runApduTrans and
     * runSegment set it directly.
     */
    public String transType;

    public String subType;

    /**
     * Default operator number used by fillPacket when the packet has none; null or empty falls
     * back to "01".
     */
    public String operatorNo;

    /**
     * Gate for dispatcher callbacks. startTrans sets it, and complete, reject or a failed setup
     * clear it. While it is false, completion and progress callbacks are dropped and onResult
     * rejects instead of forwarding data.
     */
    private boolean transRunning = false;

    /**
     * Never null after construction, because the constructor substitutes a fresh CommandCodes for
     * a null argument.
     */
    private CommandCodes commandCodes = null;
    /**
     * Only one of communication and packetSender is set at a time, because each setter clears the
     * other; onResult tries communication first.
     */
    private Commnunication communication;

    private PacketSender packetSender;
    private TransListener listener;
    private ConnectionStateListener connectionListener;

    /**
     * When non-null and non-empty, startTrans copies it into the appName field of every packet it
     * builds; null or zero length leaves appName as the request built it.
     */
    private byte[] customData=null;

    /**
     * Public, static and not final, so callers can reassign them; runTrans41, runTlvTrans42Tagged
     * and runTlvTrans43 read the current value when the packet is built.
     */
    public static String CODE_41="41";
    public static String CODE_42="42";
    public static String CODE_43="43";
    public static String CODE_44="44";

    public void setCustomData(byte[] customData){
        this.customData=customData;
    }

    /**
     * Raw byte channel: onResult passes the dispatcher's data decoded from hex, and the returned
     * bytes go back through TransactionDispatcher.sendMessage.
     */
    public static interface Commnunication {
        public byte[] exchangeDataWithService(byte[] data) throws Exception;
    }

    /**
     * Packet channel: gets the raw bytes plus the parsed request. The returned packet's rawData
     * and the packet itself go back through sendMessageWithFields, so a null return ends in
     * onResult's catch block and a rejection.
     */
    public static interface PacketSender {
        public TlvPacket exchange(byte[] data, TlvPacket request) throws Exception;
    }

    /**
     * Adds nothing to PacketSender; setNewCommunication accepts it and installs it as the packet
     * sender.
     */
    public static interface ServiceChannel extends PacketSender {
    }

    /**
     * Blocking unit of work run by execute on a worker thread, for example a sequence of
     * sendCommand calls.
     */
    public static interface TransAction {
        public TlvPacket perform() throws Exception;
    }

    /**
     * The callback is stored in the static GlobalConfig.commCore, so the most recently constructed
     * BaseTrans receives all dispatcher callbacks and earlier instances stop hearing from the
     * dispatcher.
     */
    public BaseTrans(CommandCodes commandCodes) {
        if (commandCodes == null) {
            this.commandCodes = new CommandCodes();
        } else {
            this.commandCodes = commandCodes;
        }
        GlobalConfig.commCore = new TransactionDispatcher.TransactionCallback() {
            @Override
            public void onResult(String hexData, TlvPacket packet) {
                // Data is forwarded to the host only while a transaction runs with a listener;
                // otherwise the dispatcher gets a rejection instead.
                if ((listener != null) && (transRunning)) {
                    try {
                            listener.onProgress(StatusMessages.EXCHANGING_SERVICE, LanguageUtil.chooseText("与服务器交互中", "communicationning with service"), packet);
                            if (communication != null) {
                                // The dispatcher delivers hex text, which is converted to bytes
                                // before the exchange; the reply goes back as raw bytes.
                                byte[] response = communication.exchangeDataWithService(AppUtils.hexToBytes(hexData));
                                TransactionDispatcher.sendMessage(response);
                            } else if (packetSender != null) {
                                TlvPacket response = packetSender.exchange(AppUtils.hexToBytes(hexData), packet);
                                TransactionDispatcher.sendMessageWithFields(response.rawData, response);
                            }

                    } catch (Exception e) {
                        // Any exception thrown by the exchange is answered with
                        // TransactionDispatcher.sendRejection, so the failure reaches the
                        // dispatcher rather than propagating out of the callback.
                        e.printStackTrace();
                        if ("".equalsIgnoreCase(e.getMessage())) {
                            Logger.log("");
                            TransactionDispatcher.sendRejection("", LanguageUtil.chooseText("发送数据失败","fail to send data"), true, 60);
                        } else if ("".equalsIgnoreCase(e.getMessage())) {
                            Logger.log("");
                            TransactionDispatcher.sendRejection("", LanguageUtil.chooseText("","fail to receive data"), true, 60);
                        } else {
                            TransactionDispatcher.sendRejection("", LanguageUtil.chooseText("","communication error"), true, 60);
                        }
                    }

                } else {
                    TransactionDispatcher.sendRejection("", LanguageUtil.chooseText("发送数据失败","fail to send data"), true, 60);
                }

            }

            @Override
            public void onComplete(TlvPacket packet) {
                if ((listener != null) && (transRunning)) {

                    // The flag is cleared before the listener runs. A listener that starts the
                    // next transaction from onComplete, as printNext and printImageChunks do, sets
                    // it true again, and that new value is not overwritten afterwards.
                    transRunning = false;
                    listener.onComplete(packet);
                }

            }

            @Override
            public void onReject(String rejectCode, String rejectMessage, TlvPacket packet) {
                if ((listener != null) && (transRunning)) {

                    // Cleared before notifying for the same reason as onComplete:
                    // runTransWithRetry starts a second attempt from inside onReject.
                    transRunning = false;
                    listener.onReject(rejectCode, rejectMessage, packet);
                }


            }

            @Override
            public void onProgress(String stateCode, String stateMsg, TlvPacket packet) {
                if ((listener != null) && (transRunning)) {
                    // Progress leaves transRunning unchanged, so several progress updates may
                    // arrive before the final callback.
                    listener.onProgress(stateCode, stateMsg, packet);
                }


            }
        };
    }

    /**
     * Must run before any transaction. It stores the application context rather than the caller's
     * context, then loads the message, result-code and command descriptions and the app
     * configuration.
     */
    public void init(Context context) {
        Logger.log("" + GlobalConfig.version);
        GlobalConfig.context = context.getApplicationContext();
        StatusMessages.initMessages();
        ResultCodes.initResultMessages();
        CommandCodes.initDescriptions();
        AppConfig.getInstance().init(context);
    }

    /**
     * Static, but reads GlobalConfig.context, so init must have run first.
     */
    public static void searchDevices(CommunicationManagerBase.DeviceSearchListener deviceSearchListener, long timeout) {
        DeviceManager.getInstance().searchDevices(deviceSearchListener,false,true,timeout,GlobalConfig.context);
    }

    public boolean openDevice(String sn) {


        return DeviceManager.getInstance().openDevice(sn);
    }

    public boolean openM15Device(){
        return  DeviceManager.getInstance().openM15Device();
    }

    public void cancelExchange(){
        DeviceManager.getInstance().cancelExchange();
    }


    /**
     * Returns true whatever the device manager does; it does not report whether closing succeeded.
     */
    public boolean closeDevice() {
        DeviceManager.getInstance().closeDevice();
        return true;
    }

    public void breakOpenProcess(){
        DeviceManager.getInstance().breakOpenProcess();
    }

    public void stopSearchDevices(){
        DeviceManager.getInstance().stopSearchDevices();
    }

    public boolean hasConnect(){
        return DeviceManager.getInstance().hasConnect();
    }


    /**
     * Clears packetSender, so onResult uses the raw byte channel from now on.
     */
    public void setCommunication(Commnunication communication) {
        this.communication = communication;
        this.packetSender = null;
    }

    /**
     * Clears communication, so onResult uses the packet channel from now on.
     */
    public void setPacketSender(PacketSender packetSender) {
        this.packetSender = packetSender;
        this.communication = null;
    }

    /**
     * Sends through the dispatcher directly with a fixed command code; no listener is attached and
     * transRunning is not touched.
     */
    public void sendRequest(TlvPacket packet) {
        TransactionDispatcher.sendRequest("00", packet, GlobalConfig.retryLimit);
    }

    public void sendRequest(String commandCode,TlvPacket packet) {
        TransactionDispatcher.sendRequest(commandCode, packet, GlobalConfig.retryLimit);
    }

    public static final String EMPTY_TEXT_A = "";
    public static final String EMPTY_TEXT_B = "";

    /**
     * Uses no name and passes GlobalConfig.retryLimit as the timeout argument.
     */
    public void startTrans(final TransRequest transRequest, TransListener listener) {
        startTrans(transRequest, null, GlobalConfig.retryLimit, listener);
    }

    /**
     * The checks run in order: missing init, missing listener, no device connection, no host
     * channel. The first two only show a toast, while the last two report through
     * listener.onReject with a null packet.
     */
    public void startTrans(final TransRequest transRequest, String name, int timeout, final TransListener listener) {
        try {
            transRunning = true;
            // Replaces any previous listener, so later callbacks from an earlier transaction reach
            // this listener.
            this.listener = listener;
            if (GlobalConfig.context == null) {
                AppUtils.showToast(LanguageUtil.chooseText("","init JAR error"));
                return;
            }
            if (this.listener == null) {
                AppUtils.showToast(LanguageUtil.chooseText("","empty listener"));
                return;
            }
            if (!DeviceManager.getInstance().hasConnect()) {
                transRunning = false;
                this.listener.onReject("",LanguageUtil.chooseText("","have not connectted"), null);
                return;
            }
            if (communication == null && packetSender == null) {
                AppUtils.showToast(EMPTY_TEXT_A);
                transRunning = false;
                this.listener.onReject("", LanguageUtil.chooseText("","empty communication setting"), null);
                return;
            }

            // build runs inside the try block, so an exception from a request builder is reported
            // as a wrong-packet rejection below.
            TlvPacket tlvPacket = transRequest.build();
            if(customData!=null&&customData.length>0){
                tlvPacket.appName.setBytes(customData);
            }
            TextUtils.isEmpty(name);

            // A false return from sendTransaction means the dispatcher did not start the
            // transaction; the flag is cleared and the caller is rejected.
            if (!TransactionDispatcher.sendTransaction(tlvPacket, timeout, name)) {
                transRunning = false;
                this.listener.onReject("", LanguageUtil.chooseText("交易发起失败","start trans failed"), null);
            }
        } catch (Exception e) {
            // Catches failures from the build step and from the dispatcher call alike; both are
            // reported with the same start-failed message.
            e.printStackTrace();
            transRunning = false;
            this.listener.onReject("", LanguageUtil.chooseText("交易发起失败，打包请求报文出错","start trans failed,wrong packet"), null);
        }
    }

    /**
     * The packet is filled only when startTrans calls build, so caller changes to the packet made
     * before that moment are still picked up.
     */
    public void runPacket(final TlvPacket packet, TransListener listener) {
        startTrans(new TransRequest() {
            public TlvPacket build() throws Exception {
                return fillPacket(packet, EMPTY_TEXT_B);
            }
        }, listener);
    }



    public void runPacketWithResponse(final TlvPacket packet, final byte[] response, TransListener listener) {
        startTrans(new TransRequest() {
            public TlvPacket build() throws Exception {
                // Writes the APDU bytes into the caller's packet as icApduResponse before the
                // defaults are filled.
                packet.icApduResponse.setBytes(response);
                return fillPacket(packet, EMPTY_TEXT_B);
            }
        }, listener);
    }

    public void runPacketSimple(final TlvPacket packet, TransListener listener) {
        startTrans(new TransRequest() {
            public TlvPacket build() throws Exception {
                return fillPacket(packet,EMPTY_TEXT_B);
            }
        }, listener);
    }

    /**
     * Terminal identity fields are set on the caller's packet at build time, then defaults are
     * filled in.
     */
    public void runPacketWithTerminal(final TlvPacket packet, final String tpdu, final String terminalNO, final String merchantCode, TransListener listener) {
        startTrans(new TransRequest() {
            public TlvPacket build() throws Exception {
                packet.tpdu.setString(tpdu);
                packet.merchantCode.setString(merchantCode);
                packet.terminalNo.setString(terminalNO);
                return fillPacket(packet,EMPTY_TEXT_B);
            }
        }, listener);
    }



    public void runPacketPlain(final TlvPacket packet, TransListener listener) {
        startTrans(new TransRequest() {
            public TlvPacket build() throws Exception {
                return fillPacket(packet,EMPTY_TEXT_B);
            }
        }, listener);
    }




    public void runPacketBasic(final TlvPacket packet, TransListener listener) {
        startTrans(new TransRequest() {
            public TlvPacket build() throws Exception {



                return fillPacket(packet,EMPTY_TEXT_B);
            }
        }, listener);
    }



    public void runPacketWithDate(final TlvPacket packet, TransListener listener) {
        startTrans(new TransRequest() {
            public TlvPacket build() throws Exception {
                // Stamps transDate with the current time formatted by SimpleDateFormat, then fills
                // the packet as a check-in.
                packet.transDate.setString(new SimpleDateFormat("").format(new Date()));
                return fillPacket(packet,CommandCodes.CHECKIN_CODE);
            }
        }, listener);
    }



    /**
     * Fills the packet with CHECKOUT_CODE; checkOut calls this.
     */
    public void runTrans23(final TlvPacket packet, TransListener listener) {
        startTrans(new TransRequest() {
            public TlvPacket build() throws Exception {
                return fillPacket(packet,CommandCodes.CHECKOUT_CODE);
            }
        }, listener);
    }



    /**
     * Fills the packet with BALANCE_QUERY_CODE; balance calls this.
     */
    public void runTrans10(final TlvPacket packet, TransListener listener) {
        startTrans(new TransRequest() {
            public TlvPacket build() throws Exception {
                return fillPacket(packet,CommandCodes.BALANCE_QUERY_CODE);
            }
        }, listener);
    }




    public void runAmountTrans11(final TlvPacket packet, TransListener listener, final double amount) {
        startTrans(new TransRequest() {
            public TlvPacket build() throws Exception {
                // The amount goes through AppUtils.formatAmount and is then decoded as hex into
                // bytes, so the formatted amount must consist of hex digits.
                packet.amount.setBytes(AppUtils.hexToBytes(AppUtils.formatAmount(amount)));
                return fillPacket(packet,CommandCodes.CONSUME_CODE);
            }
        }, listener);
    }


    /**
     * Cancel of a sale: the amount and original reference, trace, batch and card number are
     * written into the packet before it is filled with CONSUME_CANCEL_CODE. cancelConsume passes
     * null for the trace number.
     */
    public void runAmountTrans12(final TlvPacket packet, TransListener listener, final String origRefNo, final double amount, final String origTraceNo, final String origBatchNo, final String cardNo) {
        startTrans(new TransRequest() {
            public TlvPacket build() throws Exception {
                packet.amount.setBytes(AppUtils.hexToBytes(AppUtils.formatAmount(amount)));
                packet.origRefNo.setString(origRefNo);
                packet.origTraceNo.setString(origTraceNo);
                packet.origBatchNo.setString(origBatchNo);
                packet.cardNo1.setString(cardNo);
                return fillPacket(packet,CommandCodes.CONSUME_CANCEL_CODE);
            }
        }, listener);
    }

    /**
     * Only origTraceNo is set before the defaults are filled.
     */
    public void runPacketWithOrigTrace(final TlvPacket packet, TransListener listener, final String origTraceNo) {
        startTrans(new TransRequest() {
            public TlvPacket build() throws Exception {
                packet.origTraceNo.setString(origTraceNo);
                return fillPacket(packet,EMPTY_TEXT_B);
            }
        }, listener);
    }


    /**
     * Refund: amount plus original reference number, filled with REFUND_CODE.
     */
    public void runAmountTrans30(final TlvPacket packet, TransListener listener, final String origRefNo, final double amount) {
        startTrans(new TransRequest() {
            public TlvPacket build() throws Exception {
                packet.amount.setBytes(AppUtils.hexToBytes(AppUtils.formatAmount(amount)));
                packet.origRefNo.setString(origRefNo);
                return fillPacket(packet,CommandCodes.REFUND_CODE);
            }
        }, listener);
    }

    /**
     * Amount transaction filled with QPBOC_CODE; quickPay calls this.
     */
    public void runAmountTrans20(final TlvPacket packet, TransListener listener, final double amount) {
        startTrans(new TransRequest() {
            public TlvPacket build() throws Exception {
                packet.amount.setBytes(AppUtils.hexToBytes(AppUtils.formatAmount(amount)));
                return fillPacket(packet,CommandCodes.QPBOC_CODE);
            }
        }, listener);
    }

    /**
     * Filled with UPLOAD_OFFTRANS_CODE; uploadOffline calls this.
     */
    public void runTrans25(final TlvPacket packet, TransListener listener) {
        startTrans(new TransRequest() {
            public TlvPacket build() throws Exception {
                return fillPacket(packet,CommandCodes.UPLOAD_OFFTRANS_CODE);
            }
        }, listener);
    }

    /**
     * Filled with SETTLE_CODE; settle calls this.
     */
    public void runTrans22(final TlvPacket packet, TransListener listener) {
        startTrans(new TransRequest() {
            public TlvPacket build() throws Exception {
                return fillPacket(packet,CommandCodes.SETTLE_CODE);
            }
        }, listener);
    }

    public void runTrans41(final TlvPacket packet, TransListener listener) {
        startTrans(new TransRequest() {
            public TlvPacket build() throws Exception {
                return fillPacket(packet,CODE_41);
            }
        }, listener);
    }


    /**
     * Delegates with a fixed name; see runTlvTrans42Tagged.
     */
    public void runTlvTrans42(final TlvPacket packet, TransListener listener,int queryIndex,int queryCount) {
        runTlvTrans42Tagged(packet,listener,queryIndex,queryCount,"");
    }

    public void runTlvTrans42Tagged(final TlvPacket packet, TransListener listener, final int queryIndex, final int queryCount, String name){
        startTrans(new TransRequest() {
            public TlvPacket build() throws Exception {
                // Index and count are written as decimal text into a TlvTransData, whose TLV
                // encoding goes into userDefinedLong2; queryIndex 3 and queryCount 10 become "3"
                // and "10".
                TlvTransData tlvTransData=new TlvTransData();
                tlvTransData.queryIndex.setString(queryIndex+"");
                tlvTransData.queryCount.setString(queryCount+"");
                packet.userDefinedLong2.setBytes(tlvTransData.buildTlv());
                return fillPacket(packet,CODE_42);
            }
        },name,GlobalConfig.retryLimit, listener);
    }


    /**
     * Same payload as runTlvTrans42Tagged but with CODE_43 and no name.
     */
    public void runTlvTrans43(final TlvPacket packet, TransListener listener,int queryIndex,int queryCount) {
        startTrans(new TransRequest() {
            public TlvPacket build() throws Exception {
                TlvTransData tlvTransData=new TlvTransData();
                tlvTransData.queryIndex.setString(queryIndex+"");
                tlvTransData.queryCount.setString(queryCount+"");
                packet.userDefinedLong2.setBytes(tlvTransData.buildTlv());
                return fillPacket(packet,CODE_43);
            }
        }, listener);
    }


    /**
     * An audio-jack link runs the packet once. Any other link, or an exception while checking the
     * link type, uses the retrying path.
     */
    public void runTransByConnection(TlvPacket packet, TransListener listener){
        try{
            if(DeviceManager.getInstance().isAudioJack()){
                Logger.log("");
                runTransDirect(packet,listener);
            }else{
                Logger.log("");
                runTransWithRetry(packet,listener);
            }
        }catch (Exception e){
            Logger.log("");
            runTransWithRetry(packet,listener);
        }
    }

    public void runTransDirect(final TlvPacket packet, TransListener listener) {
        startTrans(new TransRequest() {
            public TlvPacket build() throws Exception {
                return fillPacket(packet,EMPTY_TEXT_B);
            }
        }, listener);
    }

    /**
     * The first attempt passes 3 as the timeout argument and wraps the caller's listener, so a
     * rejection can be inspected before the caller sees it.
     */
    public void runTransWithRetry(final TlvPacket packet, final TransListener listener) {
        startTrans(new TransRequest() {
            public TlvPacket build() throws Exception {
                return fillPacket(packet,EMPTY_TEXT_B);
            }
        }, null,3, new TransListener() {


            public void onComplete(TlvPacket result) {
                listener.onComplete(result);
            }


            public void onProgress(String stateCode, String stateMsg, TlvPacket result) {
                listener.onProgress(stateCode, stateMsg, result);
            }


            @Override
            public void onReject(String rejectCode, String rejectMsg, TlvPacket result) {
                // on a wait timeout the original request is sent once more
                if(ResultCodes.WAIT_TIMEOUT.equalsIgnoreCase(rejectCode)){
                    // The second attempt gets the caller's listener directly, so there is at most
                    // one retry: a timeout on the retry reaches the caller as a rejection.
                    BaseTrans.this.startTrans(new TransRequest() {
                        public TlvPacket build() throws Exception {
                            return fillPacket(packet,EMPTY_TEXT_B);
                        }
                    }, null,3, listener);
                }else{
                    listener.onReject(rejectCode, rejectMsg, result);
                }
            }
        });
    }

    public void runAmountTrans13(final TlvPacket packet, TransListener listener, final double amount) {
        startTrans(new TransRequest() {
            public TlvPacket build() throws Exception {
                packet.amount.setBytes(AppUtils.hexToBytes(AppUtils.formatAmount(amount)));
                return fillPacket(packet,CommandCodes.ECASH_LOADING_CODE);
            }
        }, listener);
    }



    public void runTrans24(final TlvPacket packet, TransListener listener) {
        startTrans(new TransRequest() {
            public TlvPacket build() throws Exception {
                return fillPacket(packet,CommandCodes.ELECTRONIC_CASH_QUERY_CODE);
            }
        }, listener);
    }



    public void runPacketOnly(final TlvPacket packet, TransListener listener) {
        startTrans(new TransRequest() {
            public TlvPacket build() throws Exception {
                return fillPacket(packet, EMPTY_TEXT_B);
            }
        }, listener);
    }


    public void runSignature(final TlvPacket packet, Bitmap bitmap, int maxLength, TransListener listener) {
        // The bitmap is scaled to 240x80 and JBIG-compressed. If the compressed size exceeds
        // maxLength, the caller is rejected before any transaction starts; for example, 1000 bytes
        // against a maxLength of 900 is rejected.
        byte[] signData = JBigUtil.compress(BitmapUtil.scaleBitmap(bitmap, 240, 80));
        if (signData.length > maxLength) {
            listener.onReject("", LanguageUtil.chooseText("图片数据过大", "data is too bit"), null);
            return;
        }
        // Stores the signature on the caller's packet, so the packet keeps it after the call.
        packet.signatureData.setBytes(signData);
        runPacketOnly(packet, listener);
    }

    public void runPacketBare(final TlvPacket packet, TransListener listener) {
        startTrans(new TransRequest() {
            public TlvPacket build() throws Exception {
                return fillPacket(packet, EMPTY_TEXT_B);
            }
        }, listener);
    }

    public void runAmountTrans21(final TlvPacket packet, TransListener listener, final double amount) {
        startTrans(new TransRequest() {
            public TlvPacket build() throws Exception {
                packet.amount.setBytes(AppUtils.hexToBytes(AppUtils.formatAmount(amount)));
                return fillPacket(packet, CommandCodes.ELECTRONIC_CASH_CONSUME_CODE);
            }
        }, listener);
    }

    public void runTrans44(final TlvPacket packet, TransListener listener) {
        startTrans(new TransRequest() {
            public TlvPacket build() throws Exception {
                return fillPacket(packet, CommandCodes.PRINT_LAST_CODE);
            }
        }, listener);
    }


    public void runTrans45(final TlvPacket packet, final String sessionId, TransListener listener) {
        startTrans(new TransRequest() {
            public TlvPacket build() throws Exception {
                packet.sessionId.setString(sessionId);
                return fillPacket(packet, CommandCodes.TRANS_ENSURE_CODE);
            }
        }, listener);
    }

    /**
     * Prints lines and images in order. Each ImageInfo.pos is the index of the line the image is
     * printed before, and each step starts only after the previous one completes.
     */
    public void printNewData(TlvPacket request, MPosPrintNewData data, TransListener listener) {
        printNext(0, 0, request, data, listener);
    }

    private void printNext(int pos, int imageIndex, TlvPacket request, MPosPrintNewData data, TransListener listener) {
        if (imageIndex < data.imageInfos.size()) {
            int imagePos = data.imageInfos.get(imageIndex).pos;
            if (pos < imagePos) {
                printLines(pos, imagePos, imageIndex, request, data, listener);
            } else {
                printImage(pos, imageIndex, request, data, listener);
                return;
            }
        } else if (pos < data.lines.size()) {
            printLines(pos, data.lines.size(), imageIndex, request, data, listener);
            return;
        } else {
            listener.onComplete(new TlvPacket());
        }
    }

    /**
     * Lines in the range [pos, nextPos) are sent together as one print transaction, after which
     * printing continues from nextPos with the same image index.
     */
    private void printLines(final int pos, final int nextPos, final int imageIndex, final TlvPacket request, final MPosPrintNewData data, final TransListener listener) {
        MPosPrintData printData = new MPosPrintData();
        for (int i = pos; i < nextPos; i++) {
            printData.lines.add(data.lines.get(i));
        }
        runPrintData(request, printData.toData(), new TransListener() {
            public void onComplete(TlvPacket packet) {
                printNext(nextPos, imageIndex, request, data, listener);
            }

            public void onProgress(String stateCode, String stateMsg, TlvPacket packet) {
                listener.onProgress(stateCode, stateMsg, packet);
            }

            public void onReject(String rejectCode, String rejectMessage, TlvPacket packet) {
                listener.onReject(rejectCode, rejectMessage, packet);
            }
        });
    }

    /**
     * The image is sent at its declared width and height through sendBitmap. pos stays the same so
     * that the lines from the image's position onward follow it.
     */
    private void printImage(final int pos, final int imageIndex, final TlvPacket request, final MPosPrintNewData data, final TransListener listener) {
        MPosPrintNewData.ImageInfo imageInfo = data.imageInfos.get(imageIndex);
        sendBitmap(request, imageInfo.w, imageInfo.h, imageInfo.bm, new TransListener() {
            public void onComplete(TlvPacket packet) {
                printNext(pos, imageIndex + 1, request, data, listener);
            }

            public void onProgress(String stateCode, String stateMsg, TlvPacket packet) {
                listener.onProgress(stateCode, stateMsg, packet);
            }

            public void onReject(String rejectCode, String rejectMessage, TlvPacket packet) {
                listener.onReject(rejectCode, rejectMessage, packet);
            }
        });
    }

    /**
     * The raw print bytes are stored in printData at build time and sent with PRINT_CODE.
     */
    public void runPrintData(final TlvPacket packet, final byte[] rawData, TransListener listener) {
        startTrans(new TransRequest() {
            public TlvPacket build() throws Exception {
                packet.printData.setBytes(rawData);
                return fillPacket(packet, CommandCodes.PRINT_CODE);
            }
        }, listener);
    }

    /**
     * Skips fillPacket: operator "01" and password "0000" are always set here, whatever the packet
     * already holds, and no session or location defaults are applied.
     */
    public void runApduTrans(final TlvPacket packet, TransListener listener) {
        startTrans(new TransRequest() {
            public TlvPacket build() throws Exception {
                transType = "";
                subType = "1";
                packet.transType.setBytes(AppUtils.hexToBytes(transType));
                packet.operatorNo.setString("01");
                packet.operatorPassword.setString("0000");
                byte[] apduComand = AppUtils.hexToBytes("");

                packet.apduCommand.setBytes(apduComand);
                return packet;
            }
        }, listener);
    }

    public void runPacketFull(final TlvPacket packet, TransListener listener) {
        startTrans(new TransRequest() {
            public TlvPacket build() throws Exception {
                return fillPacket(packet,EMPTY_TEXT_B);
            }
        }, listener);
    }

    /**
     * The UPDATE_TERMINAL_CODE transaction runs first, and only its onComplete starts the firmware
     * download. Download progress arrives as frame counts, and a download error code becomes the
     * decimal rejectCode.
     */
    public void runFirmwareDownload(final String firmwareFile, final TlvPacket packet, final TransListener listener) {
        startTrans(new TransRequest() {
            public TlvPacket build() throws Exception {
                return fillPacket(packet, CommandCodes.UPDATE_TERMINAL_CODE);
            }
        }, new TransListener() {
            public void onComplete(TlvPacket packet) {

                DeviceManager.getInstance().downloadFirmware(firmwareFile, new DownloadCallback() {
                    @Override
                    public void onDownloadProgress(int now, int total) {
                        listener.onProgress(StatusMessages.UPGRADING, LanguageUtil.chooseText("","have update ") + now + LanguageUtil.chooseText(""," frame,total frame is") + total + ".", null);
                    }

                    @Override
                    public void onDownloadError(int error) {
                        listener.onReject(error + "", LanguageUtil.chooseText("","update failed"), null);
                    }

                    @Override
                    public void onDownloadComplete() {
                        listener.onComplete(new TlvPacket());
                    }
                });
            }


            public void onProgress(String stateCode, String stateMsg, TlvPacket packet) {
                listener.onProgress(stateCode, stateMsg, packet);
            }


            public void onReject(String rejectCode, String rejectMessage, TlvPacket packet) {

                listener.onReject(rejectCode, rejectMessage, packet);
            }
        });
    }

    /**
     * The APDU is the decoded prefix followed by a header: signData length (2 bytes), sequenceNo
     * (2), segmentNo (2), totalFileLength (2), the segment bytes and one zero byte. The header is
     * built back to front by prepending, so a 3-byte segment gives 2+2+2+2+3+1 = 12 header bytes.
     */
    public void runSegment(final TlvPacket packet, final int sequenceNo, final int segmentNo, final int totalFileLength, final byte[] signData, TransListener listener) {
        startTrans(new TransRequest() {
            public TlvPacket build() throws Exception {
                transType = "";
                subType = "2";
                byte[] signatureData = AppUtils.concat(signData, new byte[1]);
                byte[] header = AppUtils.concat(AppUtils.intToBytes(totalFileLength, 2), signatureData);
                header = AppUtils.concat(AppUtils.intToBytes(segmentNo, 2), header);
                header = AppUtils.concat(AppUtils.intToBytes(sequenceNo, 2), header);
                header = AppUtils.concat(AppUtils.intToBytes(signData.length, 2), header);
                byte[] apduCommand = AppUtils.hexToBytes(EMPTY_TEXT_B);
                apduCommand = AppUtils.concat(apduCommand, header);

                packet.transType.setBytes(AppUtils.hexToBytes(transType));
                packet.operatorNo.setString("01");
                packet.operatorPassword.setString("0000");

                packet.apduCommand.setBytes(apduCommand);
                return packet;
            }
        }, listener);
    }


    /**
     * The black-label length is sent as decimal text; 40 becomes "40".
     */
    public void runPacketWithBlackLabel(final TlvPacket packet, TransListener listener, final int length) {
        startTrans(new TransRequest() {
            public TlvPacket build() throws Exception {
                packet.blackLabelLength.setString(length+"");
                return fillPacket(packet,EMPTY_TEXT_B);
            }
        }, listener);
    }

    public void printBitmap(TlvPacket request, int x_addr, Bitmap bitmap, boolean mono, TransListener listener) {
        // The image is written to the same print.bmp in the app's files directory on every call,
        // so overlapping calls share one file.
        String dest = GlobalConfig.context.getFilesDir() + File.separator + "print.bmp";
        if (mono) {
            (new BitmapUtil()).saveMonoBitmap(bitmap, dest);
        } else {
            (new BitmapUtil()).saveColorBitmap(bitmap, dest);
        }
        Logger.log(dest);
        printImageFile(request, x_addr, dest, listener);
    }

    /**
     * Creation errors from PrintableImage are reported as a rejection carrying the exception
     * message, without starting a transaction.
     */
    public void printImageFile(TlvPacket request, int x_addr, String filePath, TransListener listener) {
        PrintableImage printableImage;
        try {
            printableImage = PrintableImage.create(filePath);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onReject("", e.getMessage(), null);
            return;
        }
        int maxHeight = printableImage.h;
        // Chunk height starts at the full height and drops by 8 until width times height is below
        // 6000 or the height is 8 or less. With w=384 and h=100, 20 rows give 7680 and 12 rows
        // give 4608, so the chunk height is 12.
        while (maxHeight > 8) {
            if (printableImage.w * maxHeight < 6000) {
                break;
            } else {
                maxHeight -= 8;
            }
        }

        printImageChunks(0, maxHeight, request, x_addr, printableImage, listener);
    }

    private void printImageChunks(final int chunkIndex, final int chunkHeight, final TlvPacket request, final int x_addr, final PrintableImage printableImage, final TransListener listener) {
        // Finishes once the next chunk would start at or past the last row; with h=100 and chunks
        // of 12, that happens at chunk index 9, where 108 >= 100.
        if (chunkIndex * chunkHeight >= printableImage.getHeight()) {
            listener.onComplete(new TlvPacket());
            return;
        }

        PrintableImage chunk = new PrintableImage();

        int chunkStartIndex = chunkIndex * chunkHeight;

        // The last chunk takes the remaining rows: with h=100 and chunks of 12, chunk 8 starts at
        // row 96 and gets 100 % 12 = 4 rows. When h is an exact multiple, the last chunk falls
        // into the full-height branch.
        if ((chunkIndex + 1) * chunkHeight > printableImage.getHeight()) {
            chunk.h = printableImage.getHeight() % chunkHeight;
        } else {
            chunk.h = chunkHeight;
        }
        chunk.w = printableImage.w;

        // One bit per pixel, with each row counted as w/8 bytes; the copy starts at
        // chunkStartIndex rows into the image data.
        byte[] dataChunk = new byte[chunk.h * chunk.w / 8];
        System.arraycopy(printableImage.getImageData(), chunkStartIndex * printableImage.w / 8, dataChunk, 0, dataChunk.length);

        chunk.imageData = dataChunk;

        printImageChunk(request, x_addr, chunk, new TransListener() {
            public void onComplete(TlvPacket packet) {
                printImageChunks(chunkIndex + 1, chunkHeight, request, x_addr, printableImage, listener);
            }

            public void onProgress(String stateCode, String stateMsg, TlvPacket packet) {
                listener.onProgress(stateCode, stateMsg, packet);
            }

            public void onReject(String rejectCode, String rejectMessage, TlvPacket packet) {
                listener.onReject(rejectCode, rejectMessage, packet);
            }
        });
    }

    private void printImageChunk(final TlvPacket request, final int x_addr, final PrintableImage printableImage, final TransListener listener) {
        // The offset plus the width must fit in 384 pixels; x_addr 100 with a width of 300 gives
        // 400 and is rejected before any transaction.
        if (printableImage.getWidth() + x_addr > 384) {
            listener.onReject("", "偏移量和打印图片宽度不能超过384个像素", null);
            return;
        }
        startTrans(new TransRequest() {
            public TlvPacket build() throws Exception {
                // Payload: x offset (2 bytes), height (2), width (2), then the packed bitmap bits.
                byte[] requestData = AppUtils.intToBytes(x_addr, 2);
                requestData = AppUtils.concat(requestData, AppUtils.intToBytes(printableImage.getHeight(), 2));
                requestData = AppUtils.concat(requestData, AppUtils.intToBytes(printableImage.getWidth(), 2));
                requestData = AppUtils.concat(requestData, printableImage.getImageData());

                request.printBitmapData.setBytes(requestData);
                return fillPacket(request,EMPTY_TEXT_B);
            }
        }, listener);
    }



    public void sendBitmap(final TlvPacket packet, final int w, final int h, final Bitmap bitmap, TransListener listener) {
        // Unlike runSignature, the size limit is a fixed 1000 compressed bytes, and the bitmap is
        // scaled to the caller's w and h.
        byte[] signData = JBigUtil.compress(BitmapUtil.scaleBitmap(bitmap, w, h));
        if (signData.length > 1000) {
            listener.onReject("", "图片数据过大", null);
            return;
        }
        packet.signatureData.setBytes(signData);
        startTrans(new TransRequest() {
            public TlvPacket build() throws Exception {
                return fillPacket(packet, EMPTY_TEXT_B);
            }
        }, listener);
    }

    public String sessionId;
    public String longitude;
    public String latitude;

    /**
     * Only fields that are still empty are filled, so values the caller set on the packet win over
     * these defaults. The transaction type is always overwritten and stored in this.transType.
     */
    public TlvPacket fillPacket(TlvPacket packet, String transType) throws Exception {
        this.transType = transType;
        packet.transType.setBytes(AppUtils.hexToBytes(this.transType));

        if(packet.operatorNo.isEmpty()){
            if(TextUtils.isEmpty(operatorNo)){
                packet.operatorNo.setString("01");
            }else{
                packet.operatorNo.setString(operatorNo);
            }
        }
        if(packet.operatorPassword.isEmpty()){
            packet.operatorPassword.setString("0000");
        }
        if(packet.sessionId.isEmpty()){
            packet.sessionId.setString(sessionId);
            // sessionId is used once: after it fills an empty packet field it is cleared, so the
            // next packet gets no session unless the field is set again. longitude and latitude
            // persist across packets.
            sessionId=null;
        }
        if(packet.longitude.isEmpty()){
            packet.longitude.setString(longitude);

        }
        if(packet.latitude.isEmpty()){
            packet.latitude.setString(latitude);

        }
        return packet;
    }


    public void setAppName(byte[] appName) {
        setCustomData(appName);
    }

    /**
     * ServiceChannel is a PacketSender, so this clears any raw Commnunication.
     */
    public void setNewCommunication(ServiceChannel channel) {
        setPacketSender(channel);
    }

    public boolean openDefaultDevice() {
        return openM15Device();
    }

    public boolean isConnected() {
        return hasConnect();
    }

    public void cancel() {
        cancelExchange();
    }

    /**
     * Sends straight to the terminal with a fixed code and no listener; transRunning and the
     * listener are left unchanged.
     */
    public void sendPinPacket(TlvPacket packet) {
        TransactionDispatcher.sendDataToTerminal("", packet, GlobalConfig.retryLimit);
    }

    /**
     * Check-in: runPacketWithDate stamps the current date and uses CHECKIN_CODE.
     */
    public void login(TlvPacket packet, TransListener listener) {
        runPacketWithDate(packet, listener);
    }

    public void icPowerUp(TlvPacket packet, TransListener listener) {
        runPacket(packet, listener);
    }

    /**
     * The APDU bytes are stored as icApduResponse on the packet.
     */
    public void icSendApdu(TlvPacket packet, byte[] apdu, TransListener listener) {
        runPacketWithResponse(packet, apdu, listener);
    }

    public void icPowerDown(TlvPacket packet, TransListener listener) {
        runPacketSimple(packet, listener);
    }

    public void checkOut(TlvPacket packet, TransListener listener) {
        runTrans23(packet, listener);
    }

    public void balance(TlvPacket packet, TransListener listener) {
        runTrans10(packet, listener);
    }

    public void consume(TlvPacket packet, TransListener listener, double amount) {
        runAmountTrans11(packet, listener, amount);
    }

    public void cancelConsume(TlvPacket packet, TransListener listener, String origRefNo, double amount, String origBatchNo, String orderNo, String cardNo) {
        // orderNo is set immediately on the caller's packet; the original trace number is passed
        // as null.
        packet.orderNo.setString(orderNo);
        runAmountTrans12(packet, listener, origRefNo, amount, null, origBatchNo, cardNo);
    }

    public void quickPay(TlvPacket packet, TransListener listener, double amount) {
        runAmountTrans20(packet, listener, amount);
    }

    public void eCashQuery(TlvPacket packet, TransListener listener) {
        runTrans24(packet, listener);
    }

    public void eCashLoad(TlvPacket packet, TransListener listener, double amount) {
        runAmountTrans13(packet, listener, amount);
    }

    public void uploadOffline(TlvPacket packet, TransListener listener) {
        runTrans25(packet, listener);
    }

    public void settle(TlvPacket packet, TransListener listener) {
        runTrans22(packet, listener);
    }

    public void getTerminalMsg(TlvPacket packet, TransListener listener) {
        runPacketPlain(packet, listener);
    }

    public void signUp(TlvPacket packet, Bitmap bitmap, int maxLength, TransListener listener) {
        runSignature(packet, bitmap, maxLength, listener);
    }

    public void uploadSignature(TlvPacket packet, TransListener listener) {
        runPacketOnly(packet, listener);
    }

    public void refund(TlvPacket packet, TransListener listener, String origRefNo, double amount) {
        runAmountTrans30(packet, listener, origRefNo, amount);
    }

    public void paraDownload(TlvPacket packet, TransListener listener) {
        runPacketBasic(packet, listener);
    }

    public void kekDownload(TlvPacket packet, TransListener listener) {
        runPacketFull(packet, listener);
    }

    public void downloadTermPara(TlvPacket packet, String tpdu, String terminalNo, String merchantCode, TransListener listener) {
        runPacketWithTerminal(packet, tpdu, terminalNo, merchantCode, listener);
    }

    public void printDotMatrix(TlvPacket packet, byte[] data, TransListener listener) {
        runPrintData(packet, data, listener);
    }

    public void findBlackPos(TlvPacket packet, TransListener listener, int length) {
        runPacketWithBlackLabel(packet, listener, length);
    }

    public void printText(TlvPacket packet, int times, String text, TransListener listener) {
        // Page-count and line errors from MPosPrintData are reported as a rejection, and no print
        // transaction starts.
        MPosPrintData printData = new MPosPrintData();
        try {
            printData.setPageCount(times);
            printData.addTextLine(MPosPrintLine.LEFT, MPosPrintLine.NORMAL, 1, text);
        } catch (Exception e) {
            listener.onReject("", e.getMessage(), null);
            return;
        }
        runPrintData(packet, printData.toData(), listener);
    }

    /**
     * Runs the action on a worker thread (it may wait on the device through sendCommand) and
     * hands its packet to the listener.
     */
    public void execute(final TransAction action, final TransListener listener) {
        // Both listener callbacks run on the new thread, not on the caller's thread.
        new Thread() {
            public void run() {
                try {
                    listener.onComplete(action.perform());
                } catch (Exception e) {
                    listener.onReject("", e.getMessage(), null);
                }
            }
        }.start();
    }

    /**
     * Sends one command and waits for the device's answer; not for the main thread.
     */
    public TlvPacket sendCommand(final TlvPacket packet, final String code) throws Exception {
        // Single-element arrays let the anonymous listener hand its result back to this method;
        // the latch releases the wait on either outcome.
        final TlvPacket[] answer = new TlvPacket[1];
        final String[] failure = new String[1];
        final boolean[] rejected = new boolean[1];
        final CountDownLatch done = new CountDownLatch(1);
        // startTrans replaces this.listener, so calling this during another transaction redirects
        // that transaction's callbacks here.
        startTrans(new TransRequest() {
            public TlvPacket build() throws Exception {
                return fillPacket(packet, code);
            }
        }, null, GlobalConfig.retryLimit, new TransListener() {
            public void onComplete(TlvPacket result) {
                answer[0] = result;
                done.countDown();
            }

            public void onProgress(String stateCode, String stateMsg, TlvPacket result) {
            }

            public void onReject(String rejectCode, String rejectReason, TlvPacket result) {
                failure[0] = rejectReason;
                rejected[0] = true;
                done.countDown();
            }
        });
        // Waits GlobalConfig.retryLimit seconds, the same value passed above as the startTrans
        // timeout; if nothing arrives in time, the method throws with ResultCodes.WAIT_TIMEOUT as
        // the message.
        if (!done.await(GlobalConfig.retryLimit, TimeUnit.SECONDS)) {
            throw new Exception(ResultCodes.WAIT_TIMEOUT);
        }
        // A rejection becomes an exception carrying the reject reason, which may be null if the
        // dispatcher gave none.
        if (rejected[0]) {
            throw new Exception(failure[0]);
        }
        return answer[0];
    }

    /**
     * Invoked inside startTrans's try block, so a thrown exception becomes a rejection rather than
     * escaping to the caller.
     */
    public static interface TransRequest {
        public TlvPacket build() throws Exception;
    }

    /**
     * onProgress may be called several times; onComplete and onReject close a step, and chained
     * operations start their next step from onComplete.
     */
    public static interface TransListener {
        public void onComplete(TlvPacket result);

        public void onProgress(String stateCode, String stateMsg, TlvPacket packet);

        public void onReject(String rejectCode, String rejectReason, TlvPacket packet);
    }


    /**
     * Synchronized with stopAdaptAudio, and it stops any earlier adaptation before starting a new
     * one, so at most one ConnectionStateListener runs from this instance. Callbacks reach the
     * listener with empty packets.
     */
    public synchronized void adaptAudio(final TransListener listener){
        stopAdaptAudio();
        connectionListener=new ConnectionStateListener(GlobalConfig.context) {
            @Override
            public void onStart(String msg) {
                listener.onProgress("", LanguageUtil.chooseText("","adaptting audio ..."),new TlvPacket());
            }

            @Override
            public void onError(int errorCode, String msg) {
                listener.onReject(errorCode+"",LanguageUtil.chooseText("","fail to adapting audio"),new TlvPacket());
            }

            @Override
            public void onComplete(String msg) {
                listener.onComplete(new TlvPacket());
            }
        };
        connectionListener.start();
    }

    public synchronized void stopAdaptAudio(){
        // The field is not cleared after stopping, so a later call stops the same listener again.
        if(connectionListener!=null){
            connectionListener.stop();
        }
    }
}
