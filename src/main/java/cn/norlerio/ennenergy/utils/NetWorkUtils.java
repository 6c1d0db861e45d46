/*
 * Single connectivity check: asks the system ConnectivityManager for the active network and
 * reports whether it is connected.
 */
package cn.norlerio.ennenergy.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtils {
    /**
     * true when the device has a connected network.
     */
    public static boolean isNetWorkAvalible(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and a missing active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
