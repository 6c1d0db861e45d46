/* Stand-in for the card-reader maker's helper com.landicorp.log.Logger, which cannot be had: logs to android.util.Log. */
package com.landicorp.log;

import android.util.Log;

public class Logger {
    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
