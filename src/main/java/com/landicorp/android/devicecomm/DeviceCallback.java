/*
 * Passes each communication event to the parent CommCallback first, then into
 * TransactionDispatcher: received bytes go to dispatchResponse, progress bytes to
 * handleProgressMessage, and a timeout becomes a rejection with code WAITTIMEOUT.
 */
package com.landicorp.android.devicecomm;

public class DeviceCallback extends CommCallback {
    @Override
    public void onError(int code, String reason) {
        String message = getErrorMessage(code, reason);
        super.onError(code, message);
        // For codes 12 and 13 the device stays open and no rejection is sent; any other error
        // closes it and rejects with an empty code.
        if (code != 12 && code != 13) {
            DeviceManager.getInstance().closeDevice();
            TransactionDispatcher.notifyRejected("", message, null);
        }
    }

    @Override
    public void onProgress(byte[] process) {
        super.onProgress(process);
        TransactionDispatcher.handleProgressMessage(process);
    }

    @Override
    public void onReceive(byte[] data) {
        super.onReceive(data);
        TransactionDispatcher.dispatchResponse(data);
    }

    @Override
    public void onSendOK() {
        super.onSendOK();
    }

    @Override
    public void onTimeout() {
        super.onTimeout();
        TransactionDispatcher.notifyRejected("WAITTIMEOUT", LanguageUtil.chooseText("等待终端数据超时", "timeout to receive terminal data"), null);
    }
}
