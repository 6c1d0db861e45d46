/*
 * Thin wrapper over android.util.Log at debug level, with a default tag and a byte-dump helper.
 */
package com.landicorp.android.util;

import android.util.Log;

import com.landicorp.android.core.ByteUtils;

/**
 * The library's log: everything goes to android.util.Log under the tag "landi" unless a tag is given.
 */
public class Logger {
    private static final String TAG = "landi";

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        // A null tag falls back to the default, and a null message is logged as the text null.
        Log.d(tag == null ? TAG : tag, String.valueOf(msg));
    }

    public static void logBytes(String title, byte[] data) {
        // Logs the title followed by null, or by the length in brackets and
        // ByteUtils.bytesToSpacedHex of the bytes.
        log(TAG, title + (data == null ? " null" : " (" + data.length + ") " + ByteUtils.bytesToSpacedHex(data)));
    }
}
