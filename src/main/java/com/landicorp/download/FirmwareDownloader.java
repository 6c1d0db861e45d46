package com.landicorp.download;

import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.landicorp.liu.comm.api.BluetoothLog;
import com.landicorp.liu.comm.api.CRC16;
import com.landicorp.liu.comm.api.DownloadCallback;
import com.landicorp.robert.comm.api.CommunicationCallBack;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.util.LogUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements CommunicationCallBack so the object itself is passed as the listener to every
 * exchangeData call. Each manager event is then routed through the receive thread's Handler to the
 * waiting caller.
 */
public class FirmwareDownloader implements CommunicationCallBack {
    /**
     * Type codes chosen from a file's 16-byte header. sendFileBody maps each one to the second
     * byte of its start command, and TYPE_OTHER is used for files sent with no header check.
     */
    public static final int TYPE_BTFW = 8;
    public static final int TYPE_CTRL = 0;
    public static final int TYPE_DBCFG = 6;
    public static final int TYPE_FONT = 4;
    public static final int TYPE_GM = 9;
    public static final int TYPE_OTHER = 50;
    public static final int TYPE_PARA = 2;
    public static final int TYPE_PROMPT = 7;
    public static final int TYPE_UNS = 3;
    public static final int TYPE_USCFG = 5;
    public static final int TYPE_USER = 1;
    private static final String LOG_TAG = "download";
    private static final int STEP_ONE = 1;
    private static final int STEP_TWO = 2;
    private static final int STEP_THREE = 3;
    /**
     * Negative codes passed to onDownloadError. ERROR_SUSPEND_OK also goes through this error
     * callback, so a suspend that worked is reported as -14 and not as a completion.
     */
    public static final int ERROR_BAD_FILE = -1;
    public static final int ERROR_BAD_PARA_FILE = -2;
    public static final int ERROR_HANDSHAKE = -3;
    public static final int ERROR_FILE_NOT_FOUND = -4;
    public static final int ERROR_FILE_READ = -5;
    public static final int ERROR_DEVICE_NOT_OPEN = -6;
    public static final int ERROR_SPARE_7 = -7;
    public static final int ERROR_SPARE_8 = -8;
    public static final int ERROR_SPARE_9 = -9;
    public static final int ERROR_SPARE_10 = -10;
    public static final int ERROR_SEND_TIMEOUT = -11;
    public static final int ERROR_SPARE_12 = -12;
    public static final int ERROR_CRC_MISMATCH = -13;
    public static final int ERROR_SUSPEND_OK = -14;
    public static final int ERROR_SUSPEND_FAILED = -15;
    public static final int ERROR_CLEAR_BUFFER = -16;
    public static final int ERROR_WRONG_COMM_MODE = -17;
    public static final int ERROR_NO_MATCHING_FILE = -18;
    public static final int ERROR_TRANSFER_FAILED = -100;
    /**
     * Chooses the protocol in download and downloadWithConfig. False goes straight to the legacy
     * path through downloadLegacyFile or downloadConfigFile. True first probes the device with a
     * one-byte command.
     */
    private boolean bAbroadVersion;
    private final int frameSize;
    private final int halfFrameSize;
    private final int zeroIndex;
    private final int oneIndex;
    /**
     * 0 means the type comes from the file's 16-byte header. 1 means the file is sent as
     * TYPE_OTHER with no header or package parsing. Each legacy entry point resets this field.
     */
    private int fileMode;
    /**
     * Set by each entry point and read by the short-lived reporting threads. When it is null,
     * every report is dropped, because each thread checks it before calling.
     */
    private DownloadCallback callback;
    /**
     * Holds the command or packet for the next exchangeData call. It is cleared and rebuilt before
     * every send, so no bytes carry over between exchanges.
     */
    private List<Byte> sendBuffer;
    /**
     * Holds the latest device reply, written on the receive thread; it is 512 bytes long. It is
     * zeroed before each exchange so that the checks on bytes 0 to 4 do not read bytes left from
     * an earlier reply.
     */
    private byte[] receiveBuffer;
    /**
     * Opened by the receive handler when a reply arrives. Each wait calls block with a timeout and
     * then close, so the next exchange waits for its own reply.
     */
    private ConditionVariable dataReadCondition;
    /**
     * Opened on a send acknowledgement and also on an error. A waiter therefore has to check
     * sendErrorCode as well as the result of block.
     */
    private ConditionVariable sendOkCondition;
    private ReceiveLooperThread receiveThread;
    /**
     * Written by ReceiveLooperThread and polled by the entry points, which is why it is volatile.
     * Null means no receive thread runs, and the callback methods then drop the manager's events.
     */
    private volatile Handler receiveHandler;
    /**
     * Last code passed to onError, and 0 when there is none. It is reset at the start of download
     * and downloadWithConfig, and every send check treats a non-zero value as a failed send.
     */
    private int sendErrorCode;
    private int receivedLength;
    /**
     * True only while downloadWithDeviceClear runs. It makes sendUnsFile clear the device buffer
     * before sending the package header.
     */
    private boolean clearRequested;
    /**
     * Set from any thread by suspendDownload and read before each data packet, so it has to be
     * volatile. The upload clears it once it has acted on it.
     */
    private volatile boolean suspendRequested;
    private int progressFrame;
    private int progressTotal;
    /**
     * Closing command sent after the last frame of an upload. It is copied into sendBuffer byte by
     * byte each time.
     */
    private byte[] trailerBytes;
    /**
     * True while sendFilePackage uploads the sub files of a package. It makes sendFileBody report
     * progress across the whole package instead of per file.
     */
    private boolean unsFile;
    /**
     * totalFrames is the frame count of every sub file together. frameCount is the number of
     * frames that finished sub files already used. sendFileBody adds them up to report progress
     * across a package.
     */
    private int totalFrames;
    private int frameCount;
    /**
     * Wait in milliseconds for the acknowledgement of each data packet. download and
     * downloadWithConfig set it from the channel type before any frame is sent.
     */
    private int sendTimeout;

    /**
     * Sets the defaults. sendTimeout starts at 3000 ms and is replaced on each run, and the
     * 512-byte receiveBuffer is reused by every exchange.
     */
    public FirmwareDownloader() {
        this.bAbroadVersion = false;
        this.frameSize = 4096;
        this.halfFrameSize = 2048;
        this.zeroIndex = 0;
        this.oneIndex = 1;
        this.fileMode = 0;
        this.callback = null;
        this.sendBuffer = new ArrayList<>();
        this.receiveBuffer = new byte[512];
        this.dataReadCondition = null;
        this.sendOkCondition = null;
        this.receiveThread = null;
        this.receiveHandler = null;
        this.sendErrorCode = 0;
        this.receivedLength = 0;
        this.clearRequested = false;
        this.suspendRequested = false;
        this.progressFrame = 0;
        this.progressTotal = 0;
        this.trailerBytes = new byte[]{};
        this.unsFile = false;
        this.totalFrames = 0;
        this.frameCount = 0;
        this.sendTimeout = 3000;
    }

    /**
     * Asks a running upload to stop. The flag is seen before the next 2048-byte packet: a suspend
     * command then goes to the device, and the result is reported through onDownloadError as
     * ERROR_SUSPEND_OK (-14) or ERROR_SUSPEND_FAILED (-15). The flag is volatile, so a thread
     * other than the uploading one can set it.
     */
    public void suspendDownload() {
        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "set bDownloadSuspend = true");
        this.suspendRequested = true;
    }

    /**
     * Runs download with clearRequested set and clears the flag once download returns. download
     * blocks until its upload ends, so the flag covers the whole run. In this class sendUnsFile is
     * the reader of the flag.
     */
    public void downloadWithDeviceClear(CommunicationManagerBase manager, String filePath, DownloadCallback callback) {
        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "set bDownloadClear = true");
        this.clearRequested = true;
        download(manager, filePath, callback);
        this.clearRequested = false;
    }

    /**
     * Blocking entry point. It checks the link, starts the receive thread, picks the protocol,
     * runs the upload on the caller's thread and stops the receive thread before it returns.
     * Results do not come back as a return value. They come through callback on separate threads,
     * which may run after download has returned, and their order of arrival is not fixed.
     */
    public void download(final CommunicationManagerBase manager, String filePath, final DownloadCallback callback) {
        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "downLoad(mManager, path, dlCB) begin");
        // Stored before the checks, so the early errors below also reach this callback.
        this.callback = callback;
        // An early failure reports on a new thread and returns before any receive thread exists,
        // so there is nothing to stop.
        if (!manager.isConnected()) {
            BluetoothLog.e(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "device is not open");
            new Thread() {
                @Override
                public void run() {
                    if (FirmwareDownloader.this.callback != null) {
                        FirmwareDownloader.this.callback.onDownloadError(ERROR_DEVICE_NOT_OPEN);
                    }
                }
            }.start();
            return;
        }
        // The manager must report communication mode 1, which the log names duplex. Any other mode
        // reports ERROR_WRONG_COMM_MODE.
        if (manager.getCommunicationMode() != 1) {
            BluetoothLog.e(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "Communication Mode is not MODE_DUPLEX");
            new Thread() {
                @Override
                public void run() {
                    if (FirmwareDownloader.this.callback != null) {
                        FirmwareDownloader.this.callback.onDownloadError(ERROR_WRONG_COMM_MODE);
                    }
                }
            }.start();
            return;
        }
        // Audio jack links wait up to 25000 ms for each data packet and other channels 3000 ms.
        // sendTimeout applies only to frame packets; commands keep their fixed waits.
        if (manager.getDeviceCommunicationChannel() == CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK) {
            this.sendTimeout = 25000;
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "sendTimeout=" + this.sendTimeout);
        } else {
            this.sendTimeout = 3000;
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "sendTimeout=" + this.sendTimeout);
        }
        // Clears any error code left by an earlier run. Without this, the first send check would
        // fail at once.
        this.sendErrorCode = 0;
        // New conditions start closed, so the first block waits for a fresh event and not for one
        // left from an earlier run.
        this.dataReadCondition = new ConditionVariable();
        this.sendOkCondition = new ConditionVariable();
        BluetoothLog.e(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "creat receiveDataThread");
        this.receiveThread = new ReceiveLooperThread();
        this.receiveThread.start();
        // the manager may call back as soon as the first frame is out, so its handler must exist first
        while (this.receiveHandler == null) {
            Thread.yield();
        }
        // With bAbroadVersion false there is no probe: downloadLegacyFile parses the file and
        // uploads it through sendFilePackage.
        if (!this.bAbroadVersion) {
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "bAbroadVersion=false,old protocal");
            downloadLegacyFile(manager, filePath, callback);
            stopReceiveThread();
            return;
        }
        // The probe is a one-byte command. A device that answers within 3000 ms gets the
        // sendUnsFile path, and one that stays silent gets the legacy path.
        this.sendBuffer.clear();
        this.sendBuffer.add((byte) -128);
        // Zeroes the reply buffer and its length before sending, so the length and byte checks
        // below cannot see a reply from an earlier exchange.
        int i = 0;
        while (true) {
            if (i >= this.receiveBuffer.length) {
                break;
            }
            this.receiveBuffer[i] = 0;
            i++;
        }
        this.receivedLength = 0;
        manager.exchangeData(this.sendBuffer, 3000L, this);
        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "mSendOkCondition block");
        // block returns false on timeout. close resets the condition so that a later block does
        // not return at once.
        boolean isSendOk = this.sendOkCondition.block(3000L);
        this.sendOkCondition.close();
        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "mSendOkCondition close");
        // onError also opens sendOkCondition, so a true block with a non-zero sendErrorCode still
        // means the send failed.
        if (!isSendOk || this.sendErrorCode != 0) {
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "onSendOk not called,failed...");
            stopReceiveThread();
            new Thread() {
                @Override
                public void run() {
                    if (FirmwareDownloader.this.callback != null) {
                        // A manager error code of 20 is reported as -11 (ERROR_SEND_TIMEOUT).
                        // Every other send failure is reported as a handshake error.
                        if (FirmwareDownloader.this.sendErrorCode == 20) {
                            FirmwareDownloader.this.callback.onDownloadError(-11);
                        } else {
                            FirmwareDownloader.this.callback.onDownloadError(ERROR_HANDSHAKE);
                        }
                    }
                }
            }.start();
            return;
        }
        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "mDataReadCondition block");
        // Silence for 3000 ms is not an error here. The device is treated as one that needs the
        // legacy path, and that path reuses the same receive thread.
        boolean isDataRead = this.dataReadCondition.block(3000L);
        this.dataReadCondition.close();
        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "mDataReadCondition close");
        if (!isDataRead) {
            BluetoothLog.e(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "old protocal");
            downloadLegacyFile(manager, filePath, callback);
            stopReceiveThread();
        } else if (this.receivedLength < 2) {
            BluetoothLog.e(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "downloadRcvLen<2");
            stopReceiveThread();
            new Thread() {
                @Override
                public void run() {
                    if (FirmwareDownloader.this.callback != null) {
                        FirmwareDownloader.this.callback.onDownloadError(ERROR_HANDSHAKE);
                    }
                }
            }.start();
        } else {
            // The first two reply bytes decide whether the package path runs or a handshake error
            // is reported.
            byte tmprcv0 = this.receiveBuffer[0];
            byte tmprcv1 = this.receiveBuffer[1];
            if (tmprcv0 != 128 && tmprcv1 != 1) {
                BluetoothLog.e(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "");
                stopReceiveThread();
                new Thread() {
                    @Override
                    public void run() {
                        if (FirmwareDownloader.this.callback != null) {
                            FirmwareDownloader.this.callback.onDownloadError(ERROR_HANDSHAKE);
                        }
                    }
                }.start();
            } else {
                // sendUnsFile reports its own outcome through callback. The receive thread is
                // stopped only after it returns, because every exchange inside it needs the
                // handler.
                sendUnsFile(manager, filePath, callback);
                stopReceiveThread();
            }
        }
    }

    /**
     * Runs the same checks and setup as download, then uploads only the sub files of a package
     * that match config. When bAbroadVersion is true, nothing is uploaded and no callback is made;
     * the receive thread is just stopped.
     */
    public void downloadWithConfig(final CommunicationManagerBase manager, String filePath, final DownloadCallback callback, String config) {
        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "downLoad(mManager, path, dlCB, hardcfg) begin");
        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "filePath=" + filePath + "" + config);
        this.callback = callback;
        if (!manager.isConnected()) {
            BluetoothLog.e(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "device is not open");
            new Thread() {
                @Override
                public void run() {
                    if (FirmwareDownloader.this.callback != null) {
                        FirmwareDownloader.this.callback.onDownloadError(ERROR_DEVICE_NOT_OPEN);
                    }
                }
            }.start();
            return;
        }
        if (manager.getCommunicationMode() != 1) {
            BluetoothLog.e(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "Communication Mode is not MODE_DUPLEX");
            new Thread() {
                @Override
                public void run() {
                    if (FirmwareDownloader.this.callback != null) {
                        FirmwareDownloader.this.callback.onDownloadError(ERROR_WRONG_COMM_MODE);
                    }
                }
            }.start();
            return;
        }
        if (manager.getDeviceCommunicationChannel() == CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK) {
            this.sendTimeout = 25000;
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "sendTimeout=" + this.sendTimeout);
        } else {
            this.sendTimeout = 3000;
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "sendTimeout=" + this.sendTimeout);
        }
        this.sendErrorCode = 0;
        this.dataReadCondition = new ConditionVariable();
        this.sendOkCondition = new ConditionVariable();
        BluetoothLog.e(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "creat receiveDataThread");
        this.receiveThread = new ReceiveLooperThread();
        this.receiveThread.start();
        // as in download: the handler must exist for the first frame's callbacks and for stopReceiveThread
        while (this.receiveHandler == null) {
            Thread.yield();
        }
        // The legacy path reads the package, cuts it down to the matching sub files and uploads
        // the result through sendFilePackage.
        if (!this.bAbroadVersion) {
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "bAbroadVersion=false,old protocal");
            downloadConfigFile(manager, filePath, callback, config);
            stopReceiveThread();
        } else {
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "no support");
            stopReceiveThread();
        }
    }

    /**
     * Uploads a whole package as one file. It reads the file, checks the header tag, optionally
     * clears the device buffer, sends the size and CRC, reads back the device's CRC and last frame
     * number, exchanges a confirmation, then streams frames and a trailer. Each failure sends one
     * error to callback and returns. Success reports onDownloadComplete and calls
     * manager.closeResource().
     */
    private void sendUnsFile(CommunicationManagerBase manager, String filePath, DownloadCallback callback) {
        this.callback = callback;
        this.receivedLength = 0;
        int i = 0;
        while (true) {
            if (i >= this.receiveBuffer.length) {
                break;
            }
            this.receiveBuffer[i] = 0;
            i++;
        }
        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "filePath=" + filePath);
        FileInputStream is;
        // The whole file is read with a single read call sized by available(). A short read is
        // treated as a read error and is not retried, and each error path closes the stream before
        // it reports.
        try {
            is = new FileInputStream(filePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "downLoad FileNotFoundException--1");
            this.sendBuffer.clear();
            this.receivedLength = 0;
            new Thread() {
                @Override
                public void run() {
                    if (FirmwareDownloader.this.callback != null) {
                        FirmwareDownloader.this.callback.onDownloadError(ERROR_FILE_NOT_FOUND);
                    }
                }
            }.start();
            return;
        }
        int readTmp;
        try {
            readTmp = is.available();
        } catch (IOException e) {
            e.printStackTrace();
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "downLoad IOException--1");
            this.sendBuffer.clear();
            this.receivedLength = 0;
            try {
                is.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            new Thread() {
                @Override
                public void run() {
                    if (FirmwareDownloader.this.callback != null) {
                        FirmwareDownloader.this.callback.onDownloadError(ERROR_FILE_READ);
                    }
                }
            }.start();
            return;
        }
        byte[] fileData = new byte[readTmp];
        int readLen;
        try {
            readLen = is.read(fileData);
        } catch (IOException e) {
            e.printStackTrace();
            BluetoothLog.e(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "is.read failed--IOException--");
            this.sendBuffer.clear();
            this.receivedLength = 0;
            try {
                is.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            new Thread() {
                @Override
                public void run() {
                    if (FirmwareDownloader.this.callback != null) {
                        FirmwareDownloader.this.callback.onDownloadError(ERROR_FILE_READ);
                    }
                }
            }.start();
            return;
        }
        if (readLen != readTmp) {
            BluetoothLog.e(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "file size!=readLen,size=" + readTmp + ",readLen=" + readLen);
            this.sendBuffer.clear();
            this.receivedLength = 0;
            try {
                is.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            new Thread() {
                @Override
                public void run() {
                    if (FirmwareDownloader.this.callback != null) {
                        FirmwareDownloader.this.callback.onDownloadError(ERROR_FILE_READ);
                    }
                }
            }.start();
            return;
        }
        // A file under 16 bytes has no header to check and reports ERROR_BAD_FILE. This check also
        // keeps the 16-byte header copy below inside the array.
        if (readLen < 16) {
            BluetoothLog.e(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "fileLen<16, no surport this file");
            this.sendBuffer.clear();
            this.receivedLength = 0;
            try {
                is.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            new Thread() {
                @Override
                public void run() {
                    if (FirmwareDownloader.this.callback != null) {
                        FirmwareDownloader.this.callback.onDownloadError(ERROR_BAD_FILE);
                    }
                }
            }.start();
            return;
        }
        // The stream is closed before any device traffic, so no file handle stays open during the
        // transfer. A failed close still aborts with ERROR_FILE_READ.
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            BluetoothLog.e(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "is.close() failed--IOException--11--");
            this.sendBuffer.clear();
            this.receivedLength = 0;
            new Thread() {
                @Override
                public void run() {
                    if (FirmwareDownloader.this.callback != null) {
                        FirmwareDownloader.this.callback.onDownloadError(ERROR_FILE_READ);
                    }
                }
            }.start();
            return;
        }
        // Only the first 16 bytes are decoded, and the package tag may appear anywhere within
        // them.
        byte[] fileHeader = new byte[16];
        for (int i2 = 0; i2 < 16; i2++) {
            fileHeader[i2] = fileData[i2];
        }
        try {
            String fileTypeString = new String(fileHeader, new String("UTF-8"));
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "fileTypeString=" + fileTypeString);
            if (!fileTypeString.contains("LANDI-UNS")) {
                BluetoothLog.e(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "no surport type");
                this.sendBuffer.clear();
                this.receivedLength = 0;
                new Thread() {
                    @Override
                    public void run() {
                        if (FirmwareDownloader.this.callback != null) {
                            FirmwareDownloader.this.callback.onDownloadError(ERROR_BAD_FILE);
                        }
                    }
                }.start();
                return;
            }
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "file is UNS file");
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
            BluetoothLog.e(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "UnsupportedEncodingException");
        }
        // Sends [48, 67] and expects a reply starting [48, 5] within 10000 ms. Any failure reports
        // ERROR_CLEAR_BUFFER and clears clearRequested before returning.
        if (this.clearRequested) {
            BluetoothLog.d(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "clear device buffer");
            this.sendBuffer.clear();
            this.sendBuffer.add((byte) 48);
            this.sendBuffer.add((byte) 67);
            this.receivedLength = 0;
            int i3 = 0;
            while (true) {
                if (i3 >= this.receiveBuffer.length) {
                    break;
                }
                this.receiveBuffer[i3] = 0;
                i3++;
            }
            manager.exchangeData(this.sendBuffer, 3000L, this);
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "mSendOkCondition block");
            boolean isSendOk = this.sendOkCondition.block(3000L);
            this.sendOkCondition.close();
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "mSendOkCondition close");
            if (!isSendOk || this.sendErrorCode != 0) {
                BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "onSendOk not called, failed");
                this.sendBuffer.clear();
                this.receivedLength = 0;
                this.clearRequested = false;
                new Thread() {
                    @Override
                    public void run() {
                        if (FirmwareDownloader.this.callback != null) {
                            FirmwareDownloader.this.callback.onDownloadError(ERROR_CLEAR_BUFFER);
                        }
                    }
                }.start();
                return;
            }
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "mDataReadCondition block");
            boolean isDataRead = this.dataReadCondition.block(10000L);
            this.dataReadCondition.close();
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "mDataReadCondition close");
            if (!isDataRead) {
                BluetoothLog.e(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "read data timeout");
                this.sendBuffer.clear();
                this.receivedLength = 0;
                this.clearRequested = false;
                new Thread() {
                    @Override
                    public void run() {
                        if (FirmwareDownloader.this.callback != null) {
                            FirmwareDownloader.this.callback.onDownloadError(ERROR_CLEAR_BUFFER);
                        }
                    }
                }.start();
                return;
            }
            if (this.receiveBuffer[0] != 48 || this.receiveBuffer[1] != 5) {
                BluetoothLog.e(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "clear device buf failed");
                this.sendBuffer.clear();
                this.receivedLength = 0;
                this.clearRequested = false;
                new Thread() {
                    @Override
                    public void run() {
                        if (FirmwareDownloader.this.callback != null) {
                            FirmwareDownloader.this.callback.onDownloadError(ERROR_CLEAR_BUFFER);
                        }
                    }
                }.start();
                return;
            }
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "clear device buf successful");
        }
        // The CRC covers the whole file, header included. It is split into high and low bytes and
        // sent high byte first.
        short sMakeCrc = new CRC16().getCrc(fileData);
        byte crcLow = (byte) (sMakeCrc & 255);
        byte crcHigh = (byte) ((sMakeCrc >> 8) & 255);
        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "" + (crcHigh & 0xff) + "" + (crcLow & 0xff) + "" + (sMakeCrc & 0xffff));
        // Ceiling division: 10000 bytes give (10000 + 4095) / 4096 = 3 frames, and 8192 bytes give
        // exactly 2.
        int totalFrame = ((readTmp + 4096) - 1) / 4096;
        // Header command: [112, crcHigh, crcLow], then the size as four big-endian bytes. For
        // 10000 bytes these are 0, 0, 39 and 16. Only the first 7 of the 20 bytes are sent.
        byte[] sendDataTmp2 = new byte[20];
        sendDataTmp2[0] = 112;
        sendDataTmp2[1] = crcHigh;
        sendDataTmp2[2] = crcLow;
        sendDataTmp2[3] = (byte) ((readTmp >> 24) & 255);
        sendDataTmp2[4] = (byte) ((readTmp >> 16) & 255);
        sendDataTmp2[5] = (byte) ((readTmp >> 8) & 255);
        sendDataTmp2[6] = (byte) (readTmp & 255);
        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "size=" + readTmp + ",data[3]=" + (sendDataTmp2[3] & 0xff) + ",data[4]=" + (sendDataTmp2[4] & 0xff) + ",data[5]=" + (sendDataTmp2[5] & 0xff) + ",data[6]=" + (sendDataTmp2[6] & 0xff));
        this.sendBuffer.clear();
        for (int i5 = 0; i5 < 7; i5++) {
            this.sendBuffer.add(Byte.valueOf(sendDataTmp2[i5]));
        }
        this.receivedLength = 0;
        int i6 = 0;
        while (true) {
            if (i6 >= this.receiveBuffer.length) {
                break;
            }
            this.receiveBuffer[i6] = 0;
            i6++;
        }
        manager.exchangeData(this.sendBuffer, 3000L, this);
        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "mSendOkCondition block");
        boolean isSendOk2 = this.sendOkCondition.block(3000L);
        this.sendOkCondition.close();
        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "mSendOkCondition close");
        if (!isSendOk2 || this.sendErrorCode != 0) {
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "onSendOk not called,failed");
            this.sendBuffer.clear();
            this.receivedLength = 0;
            new Thread() {
                @Override
                public void run() {
                    if (FirmwareDownloader.this.callback != null) {
                        FirmwareDownloader.this.callback.onDownloadError(ERROR_HANDSHAKE);
                    }
                }
            }.start();
            return;
        }
        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "mDataReadCondition block");
        boolean isDataRead2 = this.dataReadCondition.block(10000L);
        this.dataReadCondition.close();
        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "mDataReadCondition close");
        if (!isDataRead2) {
            BluetoothLog.e(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "read data timeout");
            this.sendBuffer.clear();
            this.receivedLength = 0;
            new Thread() {
                @Override
                public void run() {
                    if (FirmwareDownloader.this.callback != null) {
                        FirmwareDownloader.this.callback.onDownloadError(ERROR_HANDSHAKE);
                    }
                }
            }.start();
            return;
        }
        // Reply layout: byte 0 echoes 112, bytes 1 and 2 hold the CRC the device already has, and
        // bytes 3 and 4 hold its last frame number, high byte first.
        if (this.receiveBuffer[0] != 112) {
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "hand shake failed,tmprcv!=0x70");
            this.sendBuffer.clear();
            this.receivedLength = 0;
            new Thread() {
                @Override
                public void run() {
                    if (FirmwareDownloader.this.callback != null) {
                        FirmwareDownloader.this.callback.onDownloadError(ERROR_HANDSHAKE);
                    }
                }
            }.start();
            return;
        }
        byte tmpCrc0 = this.receiveBuffer[1];
        byte tmpCrc1 = this.receiveBuffer[2];
        // The & 0xff00 stops the signed byte from spreading its sign: byte -1 gives -256, and -256
        // & 0xff00 = 65280.
        int tmprcvd2 = (this.receiveBuffer[3] * 256) & 0xff00;
        // frame number the device already holds; 0xFFFF means none
        int deviceFrameNo = (this.receiveBuffer[4] & 0xff) + tmprcvd2;
        if (deviceFrameNo == 65535) {
            deviceFrameNo = 0;
        }
        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "" + tmpCrc0 + "" + tmpCrc1 + ",rcvFrameno=" + deviceFrameNo);
        int crcChanged;
        // A matching CRC means the device holds part of this same file, so frames below
        // deviceFrameNo are skipped. If the CRC differs, every frame is sent from frame 0.
        if (crcHigh == tmpCrc0 && crcLow == tmpCrc1) {
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + " receive crc==send crc");
            crcChanged = 0;
        } else {
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + " receive crc!=send crc");
            crcChanged = 1;
        }
        // Confirmation [6, 66]: the device must echo both bytes before any data goes out.
        this.sendBuffer.clear();
        this.sendBuffer.add((byte) 6);
        this.sendBuffer.add((byte) 66);
        this.receivedLength = 0;
        int i7 = 0;
        while (true) {
            if (i7 >= this.receiveBuffer.length) {
                break;
            }
            this.receiveBuffer[i7] = 0;
            i7++;
        }
        manager.exchangeData(this.sendBuffer, 3000L, this);
        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "mSendOkCondition block");
        boolean isSendOk3 = this.sendOkCondition.block(3000L);
        this.sendOkCondition.close();
        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "mSendOkCondition close");
        if (!isSendOk3 || this.sendErrorCode != 0) {
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "onSendOk not called, failed");
            this.sendBuffer.clear();
            this.receivedLength = 0;
            new Thread() {
                @Override
                public void run() {
                    if (FirmwareDownloader.this.callback != null) {
                        FirmwareDownloader.this.callback.onDownloadError(ERROR_HANDSHAKE);
                    }
                }
            }.start();
            return;
        }
        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "mDataReadCondition block");
        boolean isDataRead3 = this.dataReadCondition.block(10000L);
        this.dataReadCondition.close();
        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "mDataReadCondition close");
        if (!isDataRead3) {
            BluetoothLog.e(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "read data timeout");
            this.sendBuffer.clear();
            this.receivedLength = 0;
            new Thread() {
                @Override
                public void run() {
                    if (FirmwareDownloader.this.callback != null) {
                        FirmwareDownloader.this.callback.onDownloadError(ERROR_HANDSHAKE);
                    }
                }
            }.start();
            return;
        }
        if (this.receiveBuffer[0] != 6 || this.receiveBuffer[1] != 66) {
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "hand shake failed,downloadRcvData[0]!=0x06||downloadRcvData[1]!=B");
            this.sendBuffer.clear();
            this.receivedLength = 0;
            new Thread() {
                @Override
                public void run() {
                    if (FirmwareDownloader.this.callback != null) {
                        FirmwareDownloader.this.callback.onDownloadError(ERROR_HANDSHAKE);
                    }
                }
            }.start();
            return;
        }
        // A fixed 100 ms pause sits between the confirmation and the first packet. An interrupt
        // here aborts with ERROR_TRANSFER_FAILED.
        try {
            Thread.sleep(100L);
        } catch (InterruptedException e4) {
            e4.printStackTrace();
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "downLoad IOException");
            this.sendBuffer.clear();
            this.receivedLength = 0;
            new Thread() {
                @Override
                public void run() {
                    if (FirmwareDownloader.this.callback != null) {
                        FirmwareDownloader.this.callback.onDownloadError(ERROR_TRANSFER_FAILED);
                    }
                }
            }.start();
            return;
        }
        // sendData holds a 4-byte packet header in front of up to 2048 data bytes. sendDataTmp3
        // stages the slice of the file for the current packet.
        byte[] sendDataTmp3 = new byte[2048];
        byte[] sendData = new byte[2052];
        // sendLen counts the bytes consumed, skipped frames included, so the offset into fileData
        // stays in step with frameNo.
        int sendLeft = readTmp;
        int frameNo = 0;
        int sendLen = 0;
        for (; frameNo < totalFrame; frameNo++) {
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "totalFrame=" + totalFrame + ",rcvFrameno=" + deviceFrameNo + "" + frameNo);
            // each 4096-byte frame goes out in two 2048-byte packets
            for (int offset = 0; offset < 4096; offset += 2048) {
                // The suspend flag is checked before every packet. The result goes through
                // onDownloadError even on success, and the flag is cleared so that the next run
                // does not stop at once.
                if (this.suspendRequested) {
                    int mRet = sendSuspendCommand(manager);
                    if (mRet == 0) {
                        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + " downLoadSuspend ok");
                        new Thread() {
                            @Override
                            public void run() {
                                if (FirmwareDownloader.this.callback != null) {
                                    FirmwareDownloader.this.callback.onDownloadError(ERROR_SUSPEND_OK);
                                }
                            }
                        }.start();
                    } else {
                        BluetoothLog.e(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "downLoadSuspend failed");
                        new Thread() {
                            @Override
                            public void run() {
                                if (FirmwareDownloader.this.callback != null) {
                                    FirmwareDownloader.this.callback.onDownloadError(ERROR_SUSPEND_FAILED);
                                }
                            }
                        }.start();
                    }
                    this.sendBuffer.clear();
                    this.receivedLength = 0;
                    this.suspendRequested = false;
                    return;
                }
                // Trace for 10000 bytes: frames 0 and 1 each send 2048 + 2048 bytes. Frame 2's
                // first packet carries the last 1808 bytes and leaves sendLeft at 0.
                int realSize;
                if (sendLeft > 2048) {
                    realSize = 2048;
                } else {
                    realSize = sendLeft;
                }
                BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "" + 0 + ",sendLen=" + sendLen + ",sendLeft=" + sendLeft);
                // Bytes are copied even for skipped frames, because sendLen has to advance either
                // way.
                for (int j = 0; j < realSize; j++) {
                    sendDataTmp3[j] = fileData[j + sendLen];
                }
                sendLen += realSize;
                sendLeft = readTmp - sendLen;
                // A packet is sent only when the CRC differed or the frame is at or past the
                // device's last frame. With equal CRCs and deviceFrameNo 2, frames 0 and 1 are
                // skipped and sending starts at frame 2.
                if (crcChanged != 0 || frameNo >= deviceFrameNo) {
                    // Packet header: frame number high byte, frame number low byte, a flag byte,
                    // then 0. Frame 258 gives 1 and 2.
                    sendData[0] = (byte) (frameNo / 256);
                    sendData[1] = (byte) (frameNo % 256);
                    // Flag 0 marks a full first half of a frame. -128 marks a second half or any
                    // short packet. In the 10000-byte trace, frame 2's 1808-byte packet gets -128.
                    if (offset != 2048 && realSize >= 2048) {
                        sendData[2] = 0;
                    } else {
                        sendData[2] = -128;
                    }
                    sendData[3] = 0;
                    BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "sendData[2]=" + sendData[2] + ",sendData[3]=" + sendData[3] + ",realsize=" + realSize);
                    System.arraycopy(sendDataTmp3, 0, sendData, 4, realSize);
                    this.sendBuffer.clear();
                    for (int i8 = 0; i8 < realSize + 4; i8++) {
                        this.sendBuffer.add(Byte.valueOf(sendData[i8]));
                    }
                    // Each packet waits up to sendTimeout for the send acknowledgement. No device
                    // reply is awaited between packets, so the device answers only after the
                    // trailer.
                    manager.exchangeData(this.sendBuffer, this.sendTimeout, this);
                    BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "mSendOkCondition block");
                    boolean isSendOk4 = this.sendOkCondition.block(this.sendTimeout);
                    this.sendOkCondition.close();
                    BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "mSendOkCondition close");
                    if (!isSendOk4 || this.sendErrorCode != 0) {
                        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "onSendOk not called, failed");
                        this.sendBuffer.clear();
                        this.receivedLength = 0;
                        new Thread() {
                            @Override
                            public void run() {
                                if (FirmwareDownloader.this.callback != null) {
                                    FirmwareDownloader.this.callback.onDownloadError(ERROR_TRANSFER_FAILED);
                                }
                            }
                        }.start();
                        return;
                    }
                    BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "mDownLoadCondition block");
                    // A 30 ms pause follows each acknowledged packet. An interrupt during it
                    // aborts with ERROR_TRANSFER_FAILED.
                    try {
                        Thread.sleep(30L);
                    } catch (InterruptedException e3) {
                        e3.printStackTrace();
                        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "downLoad IOException");
                        this.sendBuffer.clear();
                        this.receivedLength = 0;
                        new Thread() {
                            @Override
                            public void run() {
                                if (FirmwareDownloader.this.callback != null) {
                                    FirmwareDownloader.this.callback.onDownloadError(ERROR_TRANSFER_FAILED);
                                }
                            }
                        }.start();
                        return;
                    }
                }
            }
            // Progress is reported only for frames that were actually sent, one report per frame,
            // counting from 1. After a resume from frame 2 of 3, the only report is 3 of 3.
            if (crcChanged != 0 || frameNo >= deviceFrameNo) {
                this.progressFrame = frameNo;
                this.progressTotal = totalFrame;
                // the thread may start after the next frame, so it reports the values of this one
                final int reportedFrame = this.progressFrame + 1;
                final int reportedTotal = this.progressTotal;
                new Thread() {
                    @Override
                    public void run() {
                        if (FirmwareDownloader.this.callback != null) {
                            FirmwareDownloader.this.callback.onDownloadProgress(reportedFrame, reportedTotal);
                        }
                    }
                }.start();
            }
        }
        // After the last frame, the trailer is sent and the final reply gets a wait that grows
        // with the file size.
        if (frameNo == totalFrame) {
            this.sendBuffer.clear();
            int tmp = 0;
            while (true) {
                if (tmp >= this.trailerBytes.length) {
                    break;
                }
                this.sendBuffer.add(Byte.valueOf(this.trailerBytes[tmp]));
                tmp++;
            }
            this.receivedLength = 0;
            int i9 = 0;
            while (true) {
                if (i9 >= this.receiveBuffer.length) {
                    break;
                }
                this.receiveBuffer[i9] = 0;
                i9++;
            }
            // Wait budget in milliseconds: 0.04 per byte plus 6000. For 100000 bytes this is 4000
            // + 6000 = 10000, and the block below adds 5.
            long timeout = ((long) (readTmp * 0.04d)) + 6000L;
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "size=" + readTmp + ",timeout=" + timeout);
            manager.exchangeData(this.sendBuffer, 3000L, this);
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "mSendOkCondition block");
            boolean isSendOk5 = this.sendOkCondition.block(3000L);
            this.sendOkCondition.close();
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "mSendOkCondition close");
            if (isSendOk5 && this.sendErrorCode == 0) {
                BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "mDownLoadCondition block");
                boolean isDataRead4 = this.dataReadCondition.block(timeout + 5);
                this.dataReadCondition.close();
                BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "mDownLoadCondition close");
                if (!isDataRead4) {
                    BluetoothLog.e(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "DOWNLOAD_TIMEOUT");
                    this.sendBuffer.clear();
                    this.receivedLength = 0;
                    new Thread() {
                        @Override
                        public void run() {
                            if (FirmwareDownloader.this.callback != null) {
                                FirmwareDownloader.this.callback.onDownloadError(ERROR_TRANSFER_FAILED);
                            }
                        }
                    }.start();
                    return;
                }
                // Success needs reply bytes [96, 5]. Complete is then reported and
                // manager.closeResource() is called, before download stops the receive thread.
                if (this.receiveBuffer[0] == 96 && this.receiveBuffer[1] == 5) {
                    BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "Download successful");
                    this.sendBuffer.clear();
                    this.receivedLength = 0;
                    new Thread() {
                        @Override
                        public void run() {
                            if (FirmwareDownloader.this.callback != null) {
                                FirmwareDownloader.this.callback.onDownloadComplete();
                            }
                        }
                    }.start();
                    manager.closeResource();
                    return;
                }
                BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "download failed,downloadRcvData[0]!=0x60||downloadRcvData[1]!=0x05");
                this.sendBuffer.clear();
                this.receivedLength = 0;
                new Thread() {
                    @Override
                    public void run() {
                        if (FirmwareDownloader.this.callback != null) {
                            FirmwareDownloader.this.callback.onDownloadError(ERROR_TRANSFER_FAILED);
                        }
                    }
                }.start();
                return;
            }
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "onSendOk not called, failed");
            this.sendBuffer.clear();
            this.receivedLength = 0;
            new Thread() {
                @Override
                public void run() {
                    if (FirmwareDownloader.this.callback != null) {
                        FirmwareDownloader.this.callback.onDownloadError(ERROR_TRANSFER_FAILED);
                    }
                }
            }.start();
            return;
        }
        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "Download failed--" + frameNo + " files downloaded");
        this.sendBuffer.clear();
        this.receivedLength = 0;
        new Thread() {
            @Override
            public void run() {
                if (FirmwareDownloader.this.callback != null) {
                    FirmwareDownloader.this.callback.onDownloadError(ERROR_TRANSFER_FAILED);
                }
            }
        }.start();
    }

    /**
     * Reads the file through readFileBytes, turns its one-byte status results into errors, rejects
     * files under 16 bytes and passes the rest to sendFilePackage. The receive thread is already
     * running, and download stops it after this returns.
     */
    private void downloadLegacyFile(final CommunicationManagerBase manager, String filePath, DownloadCallback callback) {
        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "filePath=" + filePath);
        // fileMode is reset on each call, then switched to 1 for paths ending with the suffixes
        // tested here. Mode 1 skips header parsing and sends the file as TYPE_OTHER.
        this.fileMode = 0;
        this.callback = callback;
        if (filePath.endsWith("") || filePath.endsWith("")) {
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "newLand download--0");
            this.fileMode = 1;
        }
        byte[] fileData = readFileBytes(filePath);
        int fileLen = fileData.length;
        // Any one-byte result is read as a status from readFileBytes. 1 reports
        // ERROR_FILE_NOT_FOUND, 2 reports ERROR_FILE_READ, and any other value returns with no
        // callback.
        if (fileLen == 1) {
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "downLoad FileNotFoundException");
            byte b = fileData[0];
            switch (b) {
                case 1:
                    new Thread() {
                        @Override
                        public void run() {
                            if (FirmwareDownloader.this.callback != null) {
                                FirmwareDownloader.this.callback.onDownloadError(ERROR_FILE_NOT_FOUND);
                            }
                        }
                    }.start();
                    return;
                case 2:
                    new Thread() {
                        @Override
                        public void run() {
                            if (FirmwareDownloader.this.callback != null) {
                                FirmwareDownloader.this.callback.onDownloadError(ERROR_FILE_READ);
                            }
                        }
                    }.start();
                    return;
                default:
                    return;
            }
        } else {
            // This check also covers an empty file: length 0 reports ERROR_BAD_FILE.
            if (fileLen < 16) {
                BluetoothLog.e(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "fileLen<16, no surport this file");
                new Thread() {
                    @Override
                    public void run() {
                        if (FirmwareDownloader.this.callback != null) {
                            FirmwareDownloader.this.callback.onDownloadError(ERROR_BAD_FILE);
                        }
                    }
                }.start();
                return;
            }
            sendFilePackage(manager, fileData, callback);
        }
    }

    /**
     * Finds the file type from its 16-byte header, then uploads each sub file of a package through
     * sendFileBody, or uploads the whole file as one sub file, and finishes with the trailer.
     * sendFileBody reports its own errors. A failed sub file here only stops the loop, and
     * completion needs every sub file to return 0.
     */
    private void sendFilePackage(CommunicationManagerBase manager, byte[] fileData, DownloadCallback callback) {
        int fileLen = fileData.length;
        // Clears the reply state before the first exchange of this upload, as every exchange in
        // this class does.
        this.receivedLength = 0;
        int i2 = 0;
        while (true) {
            if (i2 >= this.receiveBuffer.length) {
                break;
            }
            this.receiveBuffer[i2] = 0;
            i2++;
        }
        byte[] fileHeader = new byte[16];
        int type;
        // The header tags are tested in order and the first match wins. A header that holds
        // several tags gets the earliest type in this chain.
        if (this.fileMode == 0) {
            for (int i4 = 0; i4 < 16; i4++) {
                fileHeader[i4] = fileData[i4];
            }
            try {
                String fileTypeString = new String(fileHeader, new String("UTF-8"));
                BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "fileTypeString=" + fileTypeString);
                if (fileTypeString.contains("")) {
                    BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "file is CTRL file");
                    type = TYPE_CTRL;
                } else if (fileTypeString.contains("USER")) {
                    BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "file is USER file");
                    type = TYPE_USER;
                } else if (fileTypeString.contains("")) {
                    BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "file is PARA file");
                    type = TYPE_PARA;
                } else if (fileTypeString.contains("LANDI-UNS")) {
                    BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "file is UNS file");
                    type = TYPE_UNS;
                } else if (fileTypeString.contains("FONT")) {
                    BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "file is FONT file");
                    type = TYPE_FONT;
                } else if (fileTypeString.contains("")) {
                    BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "file is USCFG file");
                    type = TYPE_USCFG;
                } else if (fileTypeString.contains("")) {
                    BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "file is DBCFG file");
                    type = TYPE_DBCFG;
                } else if (fileTypeString.contains("")) {
                    BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "file is PROMPT file");
                    type = TYPE_PROMPT;
                } else if (fileTypeString.contains("")) {
                    BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "file is BTFW file");
                    type = TYPE_BTFW;
                } else if (fileTypeString.contains("")) {
                    BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "file is GM file");
                    type = TYPE_GM;
                } else {
                    BluetoothLog.e(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "no surport type");
                    this.sendBuffer.clear();
                    this.receivedLength = 0;
                    new Thread() {
                        @Override
                        public void run() {
                            if (FirmwareDownloader.this.callback != null) {
                                FirmwareDownloader.this.callback.onDownloadError(ERROR_BAD_FILE);
                            }
                        }
                    }.start();
                    return;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                BluetoothLog.e(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "download:UnsupportedEncodingException");
                type = -1;
            }
        } else if (this.fileMode == 1) {
            type = TYPE_OTHER;
        } else {
            type = -1;
        }
        int fileNum;
        int fileRet;
        // Package layout read here: bytes 16 and 17 hold the CRC, low byte first; bytes 18 and 19
        // hold the sub-file count, little-endian; from byte 128 comes a table of 32-byte entries.
        if (type == TYPE_UNS) {
            this.unsFile = true;
            // Below 128 bytes the table would start past the end of the data, so the package is
            // rejected with ERROR_BAD_FILE before any field is read.
            if (fileLen < 128) {
                BluetoothLog.e(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "uns file header is incomplete, fileLen=" + fileLen);
                this.sendBuffer.clear();
                this.receivedLength = 0;
                new Thread() {
                    @Override
                    public void run() {
                        if (FirmwareDownloader.this.callback != null) {
                            FirmwareDownloader.this.callback.onDownloadError(ERROR_BAD_FILE);
                        }
                    }
                }.start();
                return;
            }
            byte crcLow2 = fileData[16];
            byte crcHigh = fileData[17];
            // Builds the count from bytes 18 and 19: 0x03, 0x00 gives 3 sub files, and 0x00, 0x01
            // gives 256.
            int fileNumHigh = (fileData[19] * 256) & 0xff00;
            fileNum = (fileData[18] & 0xff) + fileNumHigh;
            // The table has to fit inside the file: 3 entries need 128 + 96 = 224 bytes. The
            // product is computed as a long, matching isRangeInside.
            if (!isRangeInside(128, (long) fileNum * 32, fileLen)) {
                BluetoothLog.e(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "sub file table exceeds file, fileNum=" + fileNum + ",fileLen=" + fileLen);
                this.sendBuffer.clear();
                this.receivedLength = 0;
                new Thread() {
                    @Override
                    public void run() {
                        if (FirmwareDownloader.this.callback != null) {
                            FirmwareDownloader.this.callback.onDownloadError(ERROR_BAD_FILE);
                        }
                    }
                }.start();
                return;
            }
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "rawFileData[16]=" + ((int) fileData[16]) + ",rawFileData[17]=" + ((int) fileData[17]) + ",rawFileData[18]=" + ((int) fileData[18]) + ",rawFileData[19]=" + ((int) fileData[19]));
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "((int)rawFileData[18])&0xff=" + (fileData[18] & 0xff));
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "fileNum=" + fileNum);
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "" + ((int) crcHigh) + "" + ((int) crcLow2));
            // the package CRC covers everything after the two CRC bytes
            byte[] rawData = new byte[fileLen - 18];
            for (int i6 = 18; i6 < fileLen; i6++) {
                rawData[i6 - 18] = fileData[i6];
            }
            // The computed CRC is compared byte by byte with the stored one. A mismatch reports
            // ERROR_CRC_MISMATCH before anything is sent.
            short sMakeCrc2 = new CRC16().getCrc(rawData);
            byte crcLow4 = (byte) (sMakeCrc2 & 255);
            byte crcHigh2 = (byte) ((sMakeCrc2 >> 8) & 255);
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "" + (crcHigh2 & 0xff) + "" + (crcLow4 & 0xff) + "" + (sMakeCrc2 & 0xffff));
            if (crcLow4 != crcLow2 || crcHigh2 != crcHigh) {
                BluetoothLog.e(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "");
                this.sendBuffer.clear();
                this.receivedLength = 0;
                new Thread() {
                    @Override
                    public void run() {
                        if (FirmwareDownloader.this.callback != null) {
                            FirmwareDownloader.this.callback.onDownloadError(ERROR_CRC_MISMATCH);
                        }
                    }
                }.start();
                return;
            }
            // First pass over the table. It checks every entry and adds up frame counts into
            // totalFrames before any byte reaches the device, so a bad entry fails early and
            // progress totals are known in advance.
            this.totalFrames = 0;
            this.frameCount = 0;
            for (int i7 = 0; i7 < fileNum; i7++) {
                int subFileHead = i7 * 32;
                // Entry bytes 0 to 3 give the sub file's offset and bytes 4 to 7 its length, both
                // little-endian. The masks drop the sign bits that each byte's promotion would
                // add. Bytes 0x00, 0x10, 0x00, 0x00 give offset 4096.
                int fileOffSet2 = ((fileData[subFileHead + 131] * 256 * 256 * 256) & ~0xffffff) + ((fileData[subFileHead + 130] * 256 * 256) & 0xff0000) + ((fileData[subFileHead + 129] * 256) & 0xff00) + (fileData[subFileHead + 128] & 0xff);
                int fileLen3 = ((fileData[subFileHead + 135] * 256 * 256 * 256) & ~0xffffff) + ((fileData[subFileHead + 134] * 256 * 256) & 0xff0000) + ((fileData[subFileHead + 133] * 256) & 0xff00) + (fileData[subFileHead + 132] & 0xff);
                BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "" + i7 + ",fileOffSet=" + fileOffSet2 + ",fileLen=" + fileLen3);
                // Each sub file must hold at least its 16-byte header and lie inside the package.
                // Otherwise the upload stops with ERROR_BAD_PARA_FILE (-2).
                if (fileLen3 < 16 || !isRangeInside(fileOffSet2, fileLen3, fileLen)) {
                    BluetoothLog.e(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "" + i7 + ",sub file range exceeds file");
                    this.sendBuffer.clear();
                    this.receivedLength = 0;
                    new Thread() {
                        @Override
                        public void run() {
                            if (FirmwareDownloader.this.callback != null) {
                                FirmwareDownloader.this.callback.onDownloadError(-2);
                            }
                        }
                    }.start();
                    return;
                }
                for (int j = 0; j < 16; j++) {
                    fileHeader[j] = fileData[j + fileOffSet2];
                }
                try {
                    String fileTypeString2 = new String(fileHeader, new String("UTF-8"));
                    BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "" + i7 + ",fileTypeString=" + fileTypeString2);
                    if (fileTypeString2.contains("")) {
                        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "" + i7 + ",file is CTRL file");
                    } else if (fileTypeString2.contains("USER")) {
                        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "" + i7 + ",file is USER file");
                    } else if (fileTypeString2.contains("")) {
                        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "" + i7 + ",file is PARA file");
                        // A PARA sub file counts as at most 8192 bytes, the same cap the second
                        // pass applies when it sends the file.
                        if (fileLen3 > 8192) {
                            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "" + i7 + ",PARA file--fileLen=" + fileLen3 + ",set it to 8192");
                            fileLen3 = 8192;
                        } else {
                            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "" + i7 + ",PARA file--fileLen=" + fileLen3);
                        }
                    } else if (fileTypeString2.contains("FONT")) {
                        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "" + i7 + ",file is FONT file");
                    } else if (fileTypeString2.contains("")) {
                        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "" + i7 + ",file is USCFG file");
                    } else if (fileTypeString2.contains("")) {
                        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "" + i7 + ",file is DBCFG file");
                    } else if (fileTypeString2.contains("")) {
                        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "" + i7 + ",file is PROMPT file");
                    } else if (fileTypeString2.contains("")) {
                        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "" + i7 + ",file is BTFW file");
                    } else if (fileTypeString2.contains("")) {
                        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "" + i7 + ",file is GM file");
                    } else {
                        BluetoothLog.e(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "" + i7 + ",no surport type--0");
                        this.sendBuffer.clear();
                        this.receivedLength = 0;
                        new Thread() {
                            @Override
                            public void run() {
                                if (FirmwareDownloader.this.callback != null) {
                                    FirmwareDownloader.this.callback.onDownloadError(-2);
                                }
                            }
                        }.start();
                        return;
                    }
                } catch (UnsupportedEncodingException e2) {
                    e2.printStackTrace();
                    BluetoothLog.e(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "" + 0 + ",UnsupportedEncodingException--11");
                }
                // A 5000-byte sub file counts (5000 + 4095) / 4096 = 2 frames toward totalFrames.
                int singleFileTotalFrame = ((fileLen3 + 4096) - 1) / 4096;
                this.totalFrames += singleFileTotalFrame;
                BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "" + i7 + ",fileLen=" + fileLen3 + ",singleFileTotalFrame=" + singleFileTotalFrame);
            }
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "AllFileTotalFrame=" + this.totalFrames);
            // Start command [112, crcHigh, crcLow] with the CRC stored in the package. Only the
            // send acknowledgement is awaited; no device reply is read.
            this.sendBuffer.clear();
            this.sendBuffer.add((byte) 112);
            this.sendBuffer.add(Byte.valueOf(crcHigh));
            this.sendBuffer.add(Byte.valueOf(crcLow2));
            manager.exchangeData(this.sendBuffer, 3000L, this);
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "mSendOkCondition block");
            boolean isSendOk = this.sendOkCondition.block(3000L);
            this.sendOkCondition.close();
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "mSendOkCondition close");
            if (!isSendOk || this.sendErrorCode != 0) {
                BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "onSendOk not called, failed");
                this.sendBuffer.clear();
                this.receivedLength = 0;
                new Thread() {
                    @Override
                    public void run() {
                        if (FirmwareDownloader.this.callback != null) {
                            FirmwareDownloader.this.callback.onDownloadError(ERROR_HANDSHAKE);
                        }
                    }
                }.start();
                return;
            }
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "mDownLoadCondition block");
            // Second pass. It reads each entry again, relying on the range checks of the first
            // pass, and uploads the sub files in table order. fileRet counts those that were sent.
            for (fileRet = 0; fileRet < fileNum; fileRet++) {
                int subFileHead2 = fileRet * 32;
                int fileOffSet4 = ((fileData[subFileHead2 + 131] * 256 * 256 * 256) & ~0xffffff) + ((fileData[subFileHead2 + 130] * 256 * 256) & 0xff0000) + ((fileData[subFileHead2 + 129] * 256) & 0xff00) + (fileData[subFileHead2 + 128] & 0xff);
                int fileLen5 = ((fileData[subFileHead2 + 135] * 256 * 256 * 256) & ~0xffffff) + ((fileData[subFileHead2 + 134] * 256 * 256) & 0xff0000) + ((fileData[subFileHead2 + 133] * 256) & 0xff00) + (fileData[subFileHead2 + 132] & 0xff);
                BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "" + fileRet + ",fileOffSet=" + fileOffSet4 + ",fileLen=" + fileLen5);
                // Copies the sub file out, so sendFileBody computes its CRC and frames over this
                // sub file alone.
                byte[] singleFileData = new byte[fileLen5];
                for (int j2 = fileOffSet4; j2 < fileOffSet4 + fileLen5; j2++) {
                    singleFileData[j2 - fileOffSet4] = fileData[j2];
                }
                for (int j3 = 0; j3 < 16; j3++) {
                    fileHeader[j3] = singleFileData[j3];
                }
                int subFileType = -1;
                try {
                    String fileTypeString3 = new String(fileHeader, new String("UTF-8"));
                    BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "" + fileRet + ",fileTypeString=" + fileTypeString3);
                    if (fileTypeString3.contains("")) {
                        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "" + fileRet + ",file is CTRL file");
                        subFileType = TYPE_CTRL;
                    } else if (fileTypeString3.contains("USER")) {
                        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "" + fileRet + ",file is USER file");
                        subFileType = TYPE_USER;
                    } else if (fileTypeString3.contains("")) {
                        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "" + fileRet + ",file is PARA file");
                        if (fileLen5 > 8192) {
                            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "" + fileRet + ",PARA file--fileLen=" + fileLen5 + ",set it to 8192");
                            subFileType = TYPE_PARA;
                            fileLen5 = 8192;
                        } else {
                            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "" + fileRet + ",PARA file--fileLen=" + fileLen5);
                            subFileType = TYPE_PARA;
                        }
                    } else if (fileTypeString3.contains("FONT")) {
                        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "" + fileRet + ",file is FONT file");
                        subFileType = TYPE_FONT;
                    } else if (fileTypeString3.contains("")) {
                        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "" + fileRet + ",file is USCFG file");
                        subFileType = TYPE_USCFG;
                    } else if (fileTypeString3.contains("")) {
                        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "" + fileRet + ",file is DBCFG file");
                        subFileType = TYPE_DBCFG;
                    } else if (fileTypeString3.contains("")) {
                        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "" + fileRet + ",file is PROMPT file");
                        subFileType = TYPE_PROMPT;
                    } else if (fileTypeString3.contains("")) {
                        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "" + fileRet + ",file is BTFW file");
                        subFileType = TYPE_BTFW;
                    } else if (fileTypeString3.contains("")) {
                        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "" + fileRet + ",file is GM file");
                        subFileType = TYPE_GM;
                    } else {
                        BluetoothLog.e(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "" + fileRet + ",no surport type--0");
                        this.sendBuffer.clear();
                        this.receivedLength = 0;
                        new Thread() {
                            @Override
                            public void run() {
                                if (FirmwareDownloader.this.callback != null) {
                                    FirmwareDownloader.this.callback.onDownloadError(-2);
                                }
                            }
                        }.start();
                        return;
                    }
                } catch (UnsupportedEncodingException e3) {
                    e3.printStackTrace();
                    BluetoothLog.e(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "" + fileRet + ",UnsupportedEncodingException--11");
                }
                // A PARA sub file longer than 8192 bytes has only its first 8192 bytes sent. Its
                // CRC is computed over those bytes.
                if (subFileType == TYPE_PARA) {
                    byte[] sendData3 = new byte[fileLen5];
                    for (int j4 = 0; j4 < fileLen5; j4++) {
                        sendData3[j4] = singleFileData[j4];
                    }
                    // sendFileBody has already reported the error, so the loop just stops and
                    // fileRet stays below fileNum.
                    if (sendFileBody(manager, sendData3, subFileType, fileLen5) != 0) {
                        break;
                    }
                } else if (sendFileBody(manager, singleFileData, subFileType, fileLen5) != 0) {
                    break;
                }
                // Adds this sub file's frames, so the next sub file's progress continues from
                // here. With sub files of 3 and 2 frames, the first frame of the second one
                // reports 4 of 5.
                this.frameCount += ((fileLen5 + 4096) - 1) / 4096;
            }
        } else {
            // Single file: the CRC covers the whole file and is sent as [112, crcHigh, crcLow]. As
            // in the package path, only the send acknowledgement is awaited.
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "not uns file");
            short sMakeCrc3 = new CRC16().getCrc(fileData);
            byte crcLow7 = (byte) (sMakeCrc3 & 255);
            byte crcHigh4 = (byte) ((sMakeCrc3 >> 8) & 255);
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "" + (sMakeCrc3 & 0xffff) + "" + (crcHigh4 & 0xff) + "" + (crcLow7 & 0xff));
            this.sendBuffer.clear();
            this.sendBuffer.add((byte) 112);
            this.sendBuffer.add(Byte.valueOf(crcHigh4));
            this.sendBuffer.add(Byte.valueOf(crcLow7));
            manager.exchangeData(this.sendBuffer, 3000L, this);
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "mSendOkCondition block");
            boolean isSendOk = this.sendOkCondition.block(3000L);
            this.sendOkCondition.close();
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "mSendOkCondition close");
            if (!isSendOk || this.sendErrorCode != 0) {
                BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "onSendOk not called, failed-");
                this.sendBuffer.clear();
                this.receivedLength = 0;
                new Thread() {
                    @Override
                    public void run() {
                        if (FirmwareDownloader.this.callback != null) {
                            FirmwareDownloader.this.callback.onDownloadError(ERROR_HANDSHAKE);
                        }
                    }
                }.start();
                return;
            }
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "mDownLoadCondition block");
            // Resets the package-wide progress, so sendFileBody reports this file's own frame
            // counts.
            this.frameCount = 0;
            this.unsFile = false;
            // A PARA file sends at most its first 8192 bytes: a 10000-byte file sends 8192 bytes
            // in 2 frames, and a 5000-byte file sends all of it in 2 frames.
            if (type == TYPE_PARA) {
                int fileLen6 = 8192;
                if (fileLen > 8192) {
                    BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "PARA file--size=" + fileLen + ",set it to 8192");
                } else {
                    BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "PARA file--fileLen=" + fileLen);
                    fileLen6 = fileLen;
                }
                this.totalFrames = ((fileLen6 + 4096) - 1) / 4096;
                BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "AllFileTotalFrame=" + this.totalFrames);
                byte[] sendData4 = new byte[fileLen6];
                for (int i11 = 0; i11 < fileLen6; i11++) {
                    sendData4[i11] = fileData[i11];
                }
                // fileRet 1 against fileNum 1 marks success for the check below, and 0 marks
                // failure.
                if (sendFileBody(manager, sendData4, type, fileLen6) == 0) {
                    fileRet = 1;
                    fileNum = 1;
                } else {
                    fileNum = 1;
                    fileRet = 0;
                }
            } else {
                fileNum = 1;
                this.totalFrames = ((fileLen + 4096) - 1) / 4096;
                BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "AllFileTotalFrame=" + this.totalFrames);
                if (sendFileBody(manager, fileData, type, fileLen) == 0) {
                    fileRet = 1;
                } else {
                    fileRet = 0;
                }
            }
        }
        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "fileNum=" + fileNum + "" + fileRet);
        // Completion needs every sub file sent. Then come the trailer and its send
        // acknowledgement, followed by onDownloadComplete and closeResource. Unlike sendUnsFile,
        // no device reply is awaited here.
        if (fileRet == fileNum) {
            this.sendBuffer.clear();
            int i13 = 0;
            while (true) {
                if (i13 >= this.trailerBytes.length) {
                    break;
                }
                this.sendBuffer.add(Byte.valueOf(this.trailerBytes[i13]));
                i13++;
            }
            manager.exchangeData(this.sendBuffer, 3000L, this);
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "mSendOkCondition block");
            boolean isSendOk2 = this.sendOkCondition.block(3000L);
            this.sendOkCondition.close();
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "mSendOkCondition close");
            if (!isSendOk2 || this.sendErrorCode != 0) {
                BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "onSendOk not called, failed");
                this.sendBuffer.clear();
                this.receivedLength = 0;
                new Thread() {
                    @Override
                    public void run() {
                        if (FirmwareDownloader.this.callback != null) {
                            FirmwareDownloader.this.callback.onDownloadError(ERROR_TRANSFER_FAILED);
                        }
                    }
                }.start();
                return;
            }
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "mDownLoadCondition block");
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "Download successful");
            this.sendBuffer.clear();
            this.receivedLength = 0;
            new Thread() {
                @Override
                public void run() {
                    if (FirmwareDownloader.this.callback != null) {
                        FirmwareDownloader.this.callback.onDownloadComplete();
                    }
                }
            }.start();
            manager.closeResource();
            return;
        }
        // sendFileBody reports its own failures, so this path only logs and clears state.
        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "Download failed--" + fileRet + " files downloaded");
        this.sendBuffer.clear();
        this.receivedLength = 0;
    }

    /**
     * Works like downloadLegacyFile, but after the read it replaces the package with the result of
     * extractConfigFiles, which keeps only the sub files whose name matches config, and sends that
     * through sendFilePackage.
     */
    private void downloadConfigFile(final CommunicationManagerBase manager, String filePath, DownloadCallback callback, String config) {
        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "filePath=" + filePath);
        this.fileMode = 0;
        this.callback = callback;
        if (filePath.endsWith("") || filePath.endsWith("")) {
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "newLand download--0");
            this.fileMode = 1;
        }
        byte[] fileData = readFileBytes(filePath);
        int fileLen = fileData.length;
        if (fileLen == 1) {
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "downLoad FileNotFoundException");
            byte b = fileData[0];
            switch (b) {
                case 1:
                    new Thread() {
                        @Override
                        public void run() {
                            if (FirmwareDownloader.this.callback != null) {
                                FirmwareDownloader.this.callback.onDownloadError(ERROR_FILE_NOT_FOUND);
                            }
                        }
                    }.start();
                    return;
                case 2:
                    new Thread() {
                        @Override
                        public void run() {
                            if (FirmwareDownloader.this.callback != null) {
                                FirmwareDownloader.this.callback.onDownloadError(ERROR_FILE_READ);
                            }
                        }
                    }.start();
                    return;
                default:
                    return;
            }
        } else {
            if (fileLen < 16) {
                BluetoothLog.e(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "fileLen<16, no surport this file");
                new Thread() {
                    @Override
                    public void run() {
                        if (FirmwareDownloader.this.callback != null) {
                            FirmwareDownloader.this.callback.onDownloadError(ERROR_BAD_FILE);
                        }
                    }
                }.start();
                return;
            }
            // A one-byte {1} result means no usable match and reports ERROR_NO_MATCHING_FILE. The
            // rebuilt package carries its own recomputed CRC at bytes 16 and 17, where
            // sendFilePackage reads it.
            byte[] fileDataNew = extractConfigFiles(fileData, config);
            if (fileDataNew.length == 1 && fileDataNew[0] == 1) {
                BluetoothLog.e(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "NOT_FIND_MATCH_FILE");
                new Thread() {
                    @Override
                    public void run() {
                        if (FirmwareDownloader.this.callback != null) {
                            FirmwareDownloader.this.callback.onDownloadError(ERROR_NO_MATCHING_FILE);
                        }
                    }
                }.start();
                return;
            }
            sendFilePackage(manager, fileDataNew, callback);
        }
    }

    /**
     * Uploads one file of the given type. It returns 0 when every frame was handled and -1 after
     * it has reported an error itself. The steps are a start command naming the type, a reply with
     * the device's CRC and last frame, a size and CRC command, a short pause, and then frames of
     * two packets with progress reports.
     */
    private int sendFileBody(final CommunicationManagerBase manager, byte[] fileData, int type, int fileLen) {
        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "begin,type=" + type);
        this.receivedLength = 0;
        int i = 0;
        while (true) {
            if (i >= this.receiveBuffer.length) {
                break;
            }
            this.receiveBuffer[i] = 0;
            i++;
        }
        // Start command: 80 followed by one byte chosen by type. An unknown type reports
        // ERROR_BAD_FILE and returns -1 without sending.
        this.sendBuffer.clear();
        this.sendBuffer.add((byte) 80);
        if (type == TYPE_CTRL) {
            this.sendBuffer.add((byte) 67);
        } else if (type == TYPE_USER) {
            this.sendBuffer.add((byte) 85);
        } else if (type == TYPE_PARA) {
            this.sendBuffer.add((byte) 80);
        } else if (type == TYPE_FONT) {
            this.sendBuffer.add((byte) 68);
        } else if (type == TYPE_USCFG) {
            this.sendBuffer.add((byte) 71);
        } else if (type == TYPE_DBCFG) {
            this.sendBuffer.add((byte) 72);
        } else if (type == TYPE_PROMPT) {
            this.sendBuffer.add((byte) 79);
        } else if (type == TYPE_BTFW) {
            this.sendBuffer.add((byte) 81);
        } else if (type == TYPE_GM) {
            this.sendBuffer.add((byte) 73);
        } else if (type == TYPE_OTHER) {
            this.sendBuffer.add((byte) 78);
        } else {
            BluetoothLog.e(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "no surport type");
            this.sendBuffer.clear();
            this.receivedLength = 0;
            new Thread() {
                @Override
                public void run() {
                    if (FirmwareDownloader.this.callback != null) {
                        FirmwareDownloader.this.callback.onDownloadError(ERROR_BAD_FILE);
                    }
                }
            }.start();
            return -1;
        }
        manager.exchangeData(this.sendBuffer, 3000L, this);
        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "mSendOkCondition block");
        boolean isSendOk = this.sendOkCondition.block(3000L);
        this.sendOkCondition.close();
        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "mSendOkCondition close");
        if (!isSendOk || this.sendErrorCode != 0) {
            BluetoothLog.e(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "onSendOk not called, failed");
            this.sendBuffer.clear();
            this.receivedLength = 0;
            new Thread() {
                @Override
                public void run() {
                    if (FirmwareDownloader.this.callback != null) {
                        FirmwareDownloader.this.callback.onDownloadError(ERROR_HANDSHAKE);
                    }
                }
            }.start();
            return -1;
        }
        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "mDataReadCondition block");
        // The device gets 10000 ms to answer the start command. A timeout is reported as a
        // handshake error.
        boolean isDataRead = this.dataReadCondition.block(10000L);
        this.dataReadCondition.close();
        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "mDataReadCondition close");
        if (!isDataRead) {
            BluetoothLog.e(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "read data timeout");
            this.sendBuffer.clear();
            this.receivedLength = 0;
            new Thread() {
                @Override
                public void run() {
                    if (FirmwareDownloader.this.callback != null) {
                        FirmwareDownloader.this.callback.onDownloadError(ERROR_HANDSHAKE);
                    }
                }
            }.start();
            return -1;
        } else if (this.receiveBuffer[0] != 80) {
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "hand shake failed,tmprcv!=0x50");
            this.sendBuffer.clear();
            this.receivedLength = 0;
            new Thread() {
                @Override
                public void run() {
                    if (FirmwareDownloader.this.callback != null) {
                        FirmwareDownloader.this.callback.onDownloadError(ERROR_HANDSHAKE);
                    }
                }
            }.start();
            return -1;
        } else {
            byte tmprcv0 = this.receiveBuffer[1];
            byte tmprcv1 = this.receiveBuffer[2];
            int tmprcvd2 = (this.receiveBuffer[3] * 256) & 0xff00;
            int rcvFrameno2 = tmprcvd2 + (this.receiveBuffer[4] & 0xff);
            // frame number the device already holds; 0xFFFF means none
            int deviceFrameNo = rcvFrameno2 == 65535 ? 0 : rcvFrameno2;
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "" + tmprcv0 + "" + tmprcv1 + ",rcvFrameno=" + deviceFrameNo);
            this.sendBuffer.clear();
            // Size and CRC command: [6, crcHigh, crcLow] followed by four big-endian size bytes.
            // 8192 bytes give 0, 0, 32 and 0.
            byte[] sendDataTmp2 = new byte[20];
            sendDataTmp2[0] = 6;
            short sMakeCrc = new CRC16().getCrc(fileData);
            byte crcLow = (byte) (sMakeCrc & 255);
            byte crcHigh = (byte) ((sMakeCrc >> 8) & 255);
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "" + (sMakeCrc & 0xffff) + "" + (crcHigh & 0xff) + "" + (crcLow & 0xff));
            // The CRC covers only the bytes passed in, so a capped PARA file is compared on the
            // 8192 bytes actually sent.
            int crcChanged = (crcHigh == tmprcv0 && crcLow == tmprcv1) ? 0 : 1;
            sendDataTmp2[1] = crcHigh;
            sendDataTmp2[2] = crcLow;
            int totalFrame = ((fileLen + 4096) - 1) / 4096;
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + " size = " + fileLen + ",totalframe=" + totalFrame + ",rcvFrameno=" + deviceFrameNo);
            sendDataTmp2[3] = (byte) ((fileLen >> 24) & 255);
            sendDataTmp2[4] = (byte) ((fileLen >> 16) & 255);
            sendDataTmp2[5] = (byte) ((fileLen >> 8) & 255);
            sendDataTmp2[6] = (byte) (fileLen & 255);
            for (int i2 = 0; i2 < 7; i2++) {
                this.sendBuffer.add(Byte.valueOf(sendDataTmp2[i2]));
            }
            manager.exchangeData(this.sendBuffer, 3000L, this);
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "mSendOkCondition block");
            boolean isSendOk2 = this.sendOkCondition.block(3000L);
            this.sendOkCondition.close();
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "mSendOkCondition close");
            if (!isSendOk2 || this.sendErrorCode != 0) {
                BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "onSendOk not called,failed");
                this.sendBuffer.clear();
                this.receivedLength = 0;
                new Thread() {
                    @Override
                    public void run() {
                        if (FirmwareDownloader.this.callback != null) {
                            FirmwareDownloader.this.callback.onDownloadError(ERROR_HANDSHAKE);
                        }
                    }
                }.start();
                return -1;
            }
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "mDataReadCondition block");
            boolean isDataRead2 = this.dataReadCondition.block(10000L);
            this.dataReadCondition.close();
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "mDataReadCondition close");
            if (!isDataRead2) {
                BluetoothLog.e(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "read data timeout");
                this.sendBuffer.clear();
                this.receivedLength = 0;
                new Thread() {
                    @Override
                    public void run() {
                        if (FirmwareDownloader.this.callback != null) {
                            FirmwareDownloader.this.callback.onDownloadError(ERROR_HANDSHAKE);
                        }
                    }
                }.start();
                return -1;
            } else if (this.receiveBuffer[0] != 6) {
                BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "hand shake failed,tmprcv!=0x06");
                this.sendBuffer.clear();
                this.receivedLength = 0;
                new Thread() {
                    @Override
                    public void run() {
                        if (FirmwareDownloader.this.callback != null) {
                            FirmwareDownloader.this.callback.onDownloadError(ERROR_HANDSHAKE);
                        }
                    }
                }.start();
                return -1;
            } else {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "downLoad IOException");
                    this.sendBuffer.clear();
                    this.receivedLength = 0;
                    new Thread() {
                        @Override
                        public void run() {
                            if (FirmwareDownloader.this.callback != null) {
                                FirmwareDownloader.this.callback.onDownloadError(ERROR_TRANSFER_FAILED);
                            }
                        }
                    }.start();
                    return -1;
                }
                byte[] sendDataTmp22 = new byte[2048];
                byte[] sendData = new byte[2052];
                int sendLeft = fileLen;
                int frameNo = 0;
                int sendLen = 0;
                for (; frameNo < totalFrame; frameNo++) {
                    BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "totalFrame=" + totalFrame + ",rcvFrameno=" + deviceFrameNo + "" + frameNo);
                    // each 4096-byte frame goes out in two 2048-byte packets
                    for (int offset = 0; offset < 4096; offset += 2048) {
                        if (this.suspendRequested) {
                            // Handles a suspend like sendUnsFile, but returns -1 so that
                            // sendFilePackage also stops its sub-file loop.
                            final int suspendError = sendSuspendCommand(manager) == 0 ? ERROR_SUSPEND_OK : ERROR_SUSPEND_FAILED;
                            this.sendBuffer.clear();
                            this.receivedLength = 0;
                            this.suspendRequested = false;
                            new Thread() {
                                @Override
                                public void run() {
                                    if (FirmwareDownloader.this.callback != null) {
                                        FirmwareDownloader.this.callback.onDownloadError(suspendError);
                                    }
                                }
                            }.start();
                            return -1;
                        }
                        int realSize;
                        if (sendLeft > 2048) {
                            realSize = 2048;
                        } else {
                            realSize = sendLeft;
                        }
                        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "" + 0 + ",sendLen=" + sendLen + ",sendLeft=" + sendLeft);
                        for (int j = 0; j < realSize; j++) {
                            sendDataTmp22[j] = fileData[j + sendLen];
                        }
                        sendLen += realSize;
                        sendLeft = fileLen - sendLen;
                        // realSize > 0 skips the empty second packet of a frame whose data ended
                        // in the first half. A 2048-byte file sends one packet.
                        if ((crcChanged != 0 || frameNo >= deviceFrameNo) && realSize > 0) {
                            sendData[0] = (byte) (frameNo / 256);
                            sendData[1] = (byte) (frameNo % 256);
                            // Flag 0 only for a full first half with more data after it, and 1
                            // otherwise. For 8192 bytes the flags are 0, 1, 0, 1. A 2048-byte
                            // file's single packet gets 1, because sendLeft is then 0.
                            if (offset != 2048 && realSize >= 2048 && sendLeft >= 1) {
                                sendData[2] = 0;
                            } else {
                                sendData[2] = 1;
                            }
                            sendData[3] = 0;
                            System.arraycopy(sendDataTmp22, 0, sendData, 4, realSize);
                            this.sendBuffer.clear();
                            for (int i4 = 0; i4 < realSize + 4; i4++) {
                                this.sendBuffer.add(Byte.valueOf(sendData[i4]));
                            }
                            // Unlike sendUnsFile, no pause follows the acknowledgement, so the
                            // next packet is queued at once.
                            manager.exchangeData(this.sendBuffer, this.sendTimeout, this);
                            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "mSendOkCondition block");
                            boolean isSendOk3 = this.sendOkCondition.block(this.sendTimeout);
                            this.sendOkCondition.close();
                            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "mSendOkCondition close");
                            if (!isSendOk3 || this.sendErrorCode != 0) {
                                BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "onSendOk not called,failed");
                                this.sendBuffer.clear();
                                this.receivedLength = 0;
                                new Thread() {
                                    @Override
                                    public void run() {
                                        if (FirmwareDownloader.this.callback != null) {
                                            FirmwareDownloader.this.callback.onDownloadError(ERROR_TRANSFER_FAILED);
                                        }
                                    }
                                }.start();
                                return -1;
                            }
                            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "mDownLoadCondition block");
                        }
                    }
                    if (crcChanged != 0 || frameNo >= deviceFrameNo) {
                        // Package uploads count frames across every sub file. The first frame of a
                        // sub file after 3 finished frames reports 4 out of totalFrames.
                        if (this.unsFile) {
                            this.progressFrame = frameNo;
                            this.progressTotal = this.frameCount;
                            // the thread may start after the next frame, so it reports the values of this one
                            final int reportedFrame = this.progressFrame + 1 + this.progressTotal;
                            final int reportedTotal = this.totalFrames;
                            new Thread() {
                                @Override
                                public void run() {
                                    if (FirmwareDownloader.this.callback != null) {
                                        FirmwareDownloader.this.callback.onDownloadProgress(reportedFrame, reportedTotal);
                                    }
                                }
                            }.start();
                        } else {
                            this.progressFrame = frameNo;
                            this.progressTotal = totalFrame;
                            final int reportedFrame = this.progressFrame + 1;
                            final int reportedTotal = this.progressTotal;
                            new Thread() {
                                @Override
                                public void run() {
                                    if (FirmwareDownloader.this.callback != null) {
                                        FirmwareDownloader.this.callback.onDownloadProgress(reportedFrame, reportedTotal);
                                    }
                                }
                            }.start();
                        }
                    }
                }
                // 0 lets sendFilePackage count this sub file as sent and move on to the next
                // entry.
                if (frameNo == totalFrame) {
                    return 0;
                }
                return -1;
            }
        }
    }

    /**
     * Sends the 5-byte suspend command [-1, -1, -1, -1, 83]. It returns 0 when the device replies
     * with [6, 83] within 10000 ms, and -1 on a failed send, a timeout or any other reply. It
     * reports nothing to callback; its callers do.
     */
    private int sendSuspendCommand(CommunicationManagerBase manager) {
        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "download suspend");
        byte[] sendDataTmp = new byte[20];
        sendDataTmp[0] = -1;
        sendDataTmp[1] = -1;
        sendDataTmp[2] = -1;
        sendDataTmp[3] = -1;
        sendDataTmp[4] = 83;
        this.sendBuffer.clear();
        for (int i = 0; i < 5; i++) {
            this.sendBuffer.add(Byte.valueOf(sendDataTmp[i]));
        }
        this.receivedLength = 0;
        // Zeroes all 512 reply bytes first. The exchange runs once the loop reaches the end of
        // receiveBuffer.
        int i2 = 0;
        while (true) {
            int i3 = this.receiveBuffer.length;
            if (i2 >= i3) {
                manager.exchangeData(this.sendBuffer, 3000L, this);
                BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "mSendOkCondition block");
                boolean isSendOk = this.sendOkCondition.block(3000L);
                this.sendOkCondition.close();
                BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "mSendOkCondition close");
                if (!isSendOk || this.sendErrorCode != 0) {
                    BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "onSendOk not called, failed");
                    this.sendBuffer.clear();
                    this.receivedLength = 0;
                    return -1;
                }
                BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "mDataReadCondition block");
                boolean isDataRead = this.dataReadCondition.block(10000L);
                this.dataReadCondition.close();
                BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "mDataReadCondition close");
                if (!isDataRead) {
                    BluetoothLog.e(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "read data timeout");
                    this.sendBuffer.clear();
                    this.receivedLength = 0;
                    return -1;
                } else if (this.receiveBuffer[0] == 6 && this.receiveBuffer[1] == 83) {
                    return 0;
                } else {
                    BluetoothLog.e(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "downloadRcvData[0]!=0x06||downloadRcvData[1]!='S'");
                    return -1;
                }
            } else {
                this.receiveBuffer[i2] = 0;
                i2++;
            }
        }
    }

    /** Returns the file bytes, or {1} when the file is missing and {2} on a read error. */
    private byte[] readFileBytes(String filePath) {
        // Callers treat any length-1 result as a status code, so a real one-byte file cannot be
        // told apart from {1} or {2}.
        BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "filePath=" + filePath);
        FileInputStream is;
        try {
            is = new FileInputStream(filePath);
        } catch (FileNotFoundException e5) {
            e5.printStackTrace();
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "downLoad FileNotFoundException--1");
            return new byte[]{1};
        }
        int readTmp;
        try {
            readTmp = is.available();
        } catch (IOException e3) {
            e3.printStackTrace();
            BluetoothLog.w(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "downLoad IOException--1");
            try {
                is.close();
            } catch (IOException e4) {
                e4.printStackTrace();
            }
            return new byte[]{2};
        }
        // available() sizes the buffer and one read must fill it. A shorter read returns {2}.
        byte[] fileReader = new byte[readTmp];
        int readLen;
        try {
            readLen = is.read(fileReader);
        } catch (IOException e) {
            e.printStackTrace();
            BluetoothLog.e(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "is.read failed--IOException--");
            try {
                is.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            return new byte[]{2};
        }
        if (readLen != readTmp) {
            BluetoothLog.e(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + " file size!=readLen,size=" + readTmp + ",readLen=" + readLen);
            try {
                is.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return new byte[]{2};
        }
        // A failed close discards the data already read and returns {2}.
        try {
            is.close();
            return fileReader;
        } catch (IOException e2) {
            e2.printStackTrace();
            BluetoothLog.e(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + " is.close() failed--IOException--");
            return new byte[]{2};
        }
    }

    /** Builds a new package holding only the sub files that match the given hardware config, or {1} if none match. */
    private byte[] extractConfigFiles(byte[] fileData, String config) {
        // Uses the layout sendFilePackage reads: count at bytes 18 and 19, and 32-byte entries
        // from byte 128 with offset and length little-endian. The output is the first 128 input
        // bytes with a new count and CRC, a table of only the matching entries, and then their
        // data in table order.
        BluetoothLog.d(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "config=" + config);
        int readLen = fileData.length;
        // Too short for the header, so it returns {1}, which downloadConfigFile reports as no
        // matching file.
        if (readLen < 128) {
            BluetoothLog.d(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "file header is incomplete, readLen=" + readLen);
            return new byte[]{1};
        }
        int fileNum2 = (fileData[18] & 0xff) | ((fileData[19] & 0xff & 0xff) << 8);
        if (!isRangeInside(128, (long) fileNum2 * 32, readLen)) {
            BluetoothLog.d(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "sub file table exceeds file, fileNum2=" + fileNum2);
            return new byte[]{1};
        }
        BluetoothLog.d(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "readLen=" + readLen + ",fileNum2=" + fileNum2);
        // Both work arrays have the input's length. The check on the kept data below keeps the
        // rebuilt table plus data within readLen, so they are large enough.
        byte[] sendDataTmp = new byte[readLen];
        byte[] newFileData = new byte[readLen];
        // The first 128 bytes are carried over unchanged, except the count and CRC fields
        // rewritten at the end.
        System.arraycopy(fileData, 0, sendDataTmp, 0, 128);
        String expectFileName;
        int fileNameLen;
        // Picks the expected sub-file name and its length from config. A config that matches none
        // of the tests returns {1}.
        if (config.contains("")) {
            expectFileName = "";
            fileNameLen = 4;
        } else if (!config.contains("")) {
            if (!config.contains("")) {
                BluetoothLog.d(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "the parameter config is illegal");
                return new byte[]{1};
            }
            // In this branch config needs at least 7 characters. The name is config from index 5,
            // padded with one space when shorter than 3: a 7-character config gives 2 characters
            // plus a space.
            if (config.length() < 7) {
                BluetoothLog.d(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "the parameter config is illegal--config.length()<7");
                return new byte[]{1};
            }
            String expectFileName2 = config.substring(5);
            if (expectFileName2.length() < 3) {
                expectFileName = String.valueOf(expectFileName2) + " ";
            } else {
                expectFileName = expectFileName2;
            }
            fileNameLen = 3;
        } else {
            expectFileName = "";
            fileNameLen = 4;
        }
        BluetoothLog.d(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "" + expectFileName);
        byte[] subFileName = new byte[fileNameLen];
        int fileNum3 = 0;
        int newFileOffSet = 128;
        int newFileOffSet2 = 0;
        for (int newFileNum = 0; newFileNum < fileNum2; newFileNum++) {
            // Entry i starts at 128 + 32 × i, so entry 2 starts at byte 192.
            int subFileHead2 = (newFileNum * 32) + 128;
            BluetoothLog.d(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "subFileHead=" + subFileHead2);
            int addr4 = (((((fileData[subFileHead2 + 3] & 0xff & 0xff) << 8) | (fileData[subFileHead2 + 2] & 0xff)) << 8) | (fileData[subFileHead2 + 1] & 0xff)) << 8 | (fileData[subFileHead2] & 0xff);
            BluetoothLog.d(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "addr=" + addr4);
            int singleFileLen = (((((fileData[subFileHead2 + 7] & 0xff & 0xff) << 8) | (fileData[subFileHead2 + 6] & 0xff)) << 8) | (fileData[subFileHead2 + 5] & 0xff)) << 8 | (fileData[subFileHead2 + 4] & 0xff);
            BluetoothLog.d(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "singleFileLen=" + singleFileLen);
            int nameOffset;
            // The name is read 5 bytes into the sub file for the two config values tested here,
            // and 48 bytes in otherwise.
            if (config.compareTo("") == 0 || config.compareTo("") == 0) {
                nameOffset = 5;
            } else {
                nameOffset = 48;
            }
            // Both the sub file and its name bytes must lie inside the input. Any violation aborts
            // with {1}.
            if (!isRangeInside(addr4, singleFileLen, readLen) || !isRangeInside(addr4, (long) nameOffset + fileNameLen, readLen)) {
                BluetoothLog.d(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "sub file range exceeds file");
                return new byte[]{1};
            }
            System.arraycopy(fileData, addr4 + nameOffset, subFileName, 0, fileNameLen);
            try {
                String strFileName = new String(subFileName, new String("UTF-8"));
                BluetoothLog.d(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "strFileName=" + strFileName + ".");
                // Only an exact match of the whole decoded name is kept. Its 32-byte entry is
                // copied to the next free slot of the new table.
                if (strFileName.compareTo(expectFileName) == 0) {
                    System.arraycopy(fileData, subFileHead2, sendDataTmp, newFileOffSet, 32);
                    // the entry's offset becomes its position within the extracted data
                    for (int tmp = 0; tmp < 4; tmp++) {
                        sendDataTmp[newFileOffSet] = (byte) ((newFileOffSet2 >> (tmp * 8)) & 255);
                        newFileOffSet++;
                    }
                    // Skips the entry's other 28 bytes, which leaves newFileOffSet at the next
                    // slot.
                    newFileOffSet += 28;
                    // Table end so far plus data kept so far plus this sub file must stay within
                    // readLen. This bounds both the data copy and the final array.
                    if (!isRangeInside((long) newFileOffSet + newFileOffSet2, singleFileLen, readLen)) {
                        BluetoothLog.d(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "sub files exceed file size");
                        return new byte[]{1};
                    }
                    // The data of kept sub files is packed back to back in newFileData, and
                    // newFileOffSet2 ends as their total length.
                    System.arraycopy(fileData, addr4, newFileData, newFileOffSet2, singleFileLen);
                    newFileOffSet2 += singleFileLen;
                    fileNum3++;
                }
            } catch (UnsupportedEncodingException e) {
                BluetoothLog.d(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "get hardconfig UnsupportedEncodingException");
                e.printStackTrace();
            }
        }
        // With no match, {1} is returned and the partly built arrays are dropped.
        if (fileNum3 < 1) {
            BluetoothLog.d(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "not find bin files");
            return new byte[]{1};
        }
        // Writes the new count little-endian into bytes 18 and 19.
        sendDataTmp[18] = (byte) (fileNum3 & 255);
        sendDataTmp[19] = (byte) ((fileNum3 >> 8) & 255);
        BluetoothLog.d(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "subFileNum=" + fileNum3 + ",newFileData[18]=" + ((int) sendDataTmp[18]) + ",newFileData[19]=" + ((int) sendDataTmp[19]));
        // The data goes right after the new table, so newFileOffSet3 is the final package length.
        System.arraycopy(newFileData, 0, sendDataTmp, newFileOffSet, newFileOffSet2);
        int newFileOffSet3 = newFileOffSet + newFileOffSet2;
        BluetoothLog.d(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "subFilesLen=" + newFileOffSet2);
        // shift each entry's offset past the rebuilt header table
        for (int i = 0; i < fileNum3; i++) {
            int subFileHead5 = (i * 32) + 128;
            int addr8 = (((((sendDataTmp[subFileHead5 + 3] & 0xff & 0xff) << 8) | (sendDataTmp[subFileHead5 + 2] & 0xff)) << 8) | (sendDataTmp[subFileHead5 + 1] & 0xff)) << 8 | (sendDataTmp[subFileHead5] & 0xff);
            int subfileLen = (((((sendDataTmp[subFileHead5 + 7] & 0xff & 0xff) << 8) | (sendDataTmp[subFileHead5 + 6] & 0xff)) << 8) | (sendDataTmp[subFileHead5 + 5] & 0xff)) << 8 | (sendDataTmp[subFileHead5 + 4] & 0xff);
            // Example: two kept sub files of 5000 and 3000 bytes. The table ends at 128 + 64 =
            // 192, offsets 0 and 5000 become 192 and 5192, and the package is 8192 bytes long.
            int addr9 = addr8 + ((fileNum3 * 32) + 128);
            BluetoothLog.d(LOG_TAG, String.valueOf(LogUtils.getTracePrefix()) + "addr=" + addr9 + ",subfileLen=" + subfileLen);
            sendDataTmp[subFileHead5 + 3] = (byte) ((addr9 >> 24) & 255);
            sendDataTmp[subFileHead5 + 2] = (byte) ((addr9 >> 16) & 255);
            sendDataTmp[subFileHead5 + 1] = (byte) ((addr9 >> 8) & 255);
            sendDataTmp[subFileHead5] = (byte) (addr9 & 255);
        }
        // The CRC covers byte 18 to the end and is stored low byte at 16 and high byte at 17, the
        // order sendFilePackage compares.
        byte[] data = new byte[newFileOffSet3 - 18];
        System.arraycopy(sendDataTmp, 18, data, 0, newFileOffSet3 - 18);
        short sMakeCrc = new CRC16().getCrc(data);
        byte crcLow = (byte) (sMakeCrc & 255);
        byte crcHigh = (byte) ((sMakeCrc >> 8) & 255);
        sendDataTmp[16] = crcLow;
        sendDataTmp[17] = crcHigh;
        byte[] sendData = new byte[newFileOffSet3];
        System.arraycopy(sendDataTmp, 0, sendData, 0, newFileOffSet3);
        return sendData;
    }

    /**
     * True when offset to offset + length lies inside 0 to total. The long arithmetic stops the
     * sum from wrapping, so an offset near Integer.MAX_VALUE plus a large length is still
     * rejected. Offset 4096 with length 5000 and total 9000 gives false, since 9096 > 9000.
     */
    private static boolean isRangeInside(long offset, long length, int total) {
        return offset >= 0 && length >= 0 && offset + length <= total;
    }

    /**
     * Quits the looper so ReceiveLooperThread's run returns, then clears receiveHandler. After
     * that, onSendOK, onReceive and onError drop events because they check for null. A second call
     * finds the handler null and does nothing.
     */
    private void stopReceiveThread() {
        if (this.receiveHandler != null) {
            this.receiveHandler.removeMessages(0);
            this.receiveHandler.getLooper().quit();
            this.receiveHandler = null;
            this.receiveThread = null;
        }
    }

    /**
     * Hosts the Handler that turns the manager's callbacks into buffer updates and condition
     * signals on one thread, in the order they arrive.
     */
    private class ReceiveLooperThread extends Thread {
        private ReceiveLooperThread() {
        }

        @Override
        public void run() {
            // The looper has to be prepared before the Handler is created, because the Handler
            // binds to this thread's looper. Publishing the Handler is what ends the entry points'
            // yield loop.
            Looper.prepare();
            FirmwareDownloader.this.receiveHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    BluetoothLog.w(LOG_TAG, "NotifyEventHandler--handle event=:" + msg.what);
                    switch (msg.what) {
                        // Message 1, a send acknowledgement, opens sendOkCondition for the waiting
                        // caller.
                        case 1:
                            BluetoothLog.w(LOG_TAG, "NotifyEventHandler--send ok");
                            FirmwareDownloader.this.sendOkCondition.open();
                            return;
                        case 2:
                            BluetoothLog.w(LOG_TAG, "NotifyEventHandler--received data, len=:" + msg.arg1);
                            // Reply bytes go to the start of receiveBuffer, then the length is
                            // stored and the waiter released. Bytes past the reply keep the zeros
                            // written before the exchange.
                            byte[] data = (byte[]) msg.obj;
                            for (int i = 0; i < data.length; i++) {
                                FirmwareDownloader.this.receiveBuffer[i] = data[i];
                            }
                            FirmwareDownloader.this.receivedLength = msg.arg1;
                            FirmwareDownloader.this.dataReadCondition.open();
                            return;
                        case 3:
                            BluetoothLog.w(LOG_TAG, "NotifyEventHandler--error happen,errorCode=" + msg.arg1);
                            // An error opens sendOkCondition as well, so the waiter wakes at once
                            // and sees the non-zero code instead of waiting for the timeout.
                            FirmwareDownloader.this.sendErrorCode = msg.arg1;
                            FirmwareDownloader.this.sendOkCondition.open();
                            return;
                        default:
                            return;
                    }
                }
            };
            // Runs until stopReceiveThread quits the looper.
            Looper.loop();
        }
    }

    /**
     * Called by the manager. It posts message 1 to the receive thread instead of opening the
     * condition directly, which keeps all state changes on one thread.
     */
    @Override
    public void onSendOK() {
        BluetoothLog.w(LOG_TAG, "");
        if (this.receiveHandler != null) {
            this.receiveHandler.obtainMessage(1, -1, -1, null).sendToTarget();
        }
    }

    /**
     * Copies the data before posting, so the handler works on its own array whatever happens to
     * the caller's array later. The length travels in arg1.
     */
    @Override
    public void onReceive(byte[] data) {
        BluetoothLog.w(LOG_TAG, "onReceive-data=" + LogUtils.toHexString(data, (Boolean) true));
        byte[] temp = new byte[data.length];
        for (int i = 0; i < temp.length; i++) {
            temp[i] = data[i];
        }
        if (this.receiveHandler != null) {
            this.receiveHandler.obtainMessage(2, temp.length, -1, temp).sendToTarget();
        }
    }

    /**
     * Partial data is not used. Replies are taken only from onReceive.
     */
    @Override
    public void onProgress(byte[] data) {
    }

    /**
     * Only logged. A timed-out exchange shows up as a false result from block in the waiting
     * method.
     */
    @Override
    public void onTimeout() {
        BluetoothLog.w(LOG_TAG, "onTimeout");
    }

    /**
     * Posts message 3 with the code in arg1, so the waiter sees the code when sendOkCondition
     * opens.
     */
    @Override
    public void onError(int errorCode, String message) {
        BluetoothLog.w(LOG_TAG, "onError-code=" + errorCode + ",msg=" + message);
        if (this.receiveHandler != null) {
            this.receiveHandler.obtainMessage(3, errorCode, -1, null).sendToTarget();
        }
    }
}
