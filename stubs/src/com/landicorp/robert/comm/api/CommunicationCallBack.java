/* Stand-in for the card-reader maker's comm library (com.landicorp.robert.comm.api), which cannot be had:
 * the callbacks of one exchange with the reader. */
package com.landicorp.robert.comm.api;

public interface CommunicationCallBack {
    void onSendOK();

    void onReceive(byte[] data);

    void onProgress(byte[] data);

    void onTimeout();

    void onError(int code, String msg);
}
