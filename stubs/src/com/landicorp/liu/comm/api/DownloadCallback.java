/* Stand-in for the card-reader maker's comm library (com.landicorp.liu.comm.api), which cannot be had:
 * progress and outcome of a firmware download. */
package com.landicorp.liu.comm.api;

public interface DownloadCallback {
    void onDownloadProgress(int now, int total);

    void onDownloadError(int code);

    void onDownloadComplete();
}
