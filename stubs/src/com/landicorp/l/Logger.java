/* Stand-in for the card-reader maker's helper com.landicorp.l.Logger, which cannot be had: logs to android.util.Log. */
package com.landicorp.l;

import android.util.Log;

public class Logger {
    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
