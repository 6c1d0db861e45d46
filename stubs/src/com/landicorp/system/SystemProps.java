/* Stand-in for the card-reader maker's helper com.landicorp.system.SystemProps, which cannot be had:
 * the phone's model name. */
package com.landicorp.system;

import android.os.Build;

public class SystemProps {
    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
