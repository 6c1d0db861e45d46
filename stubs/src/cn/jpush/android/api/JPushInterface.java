// Stand-in for JPush's JPushInterface (cn.jpush.android.api): the push service is not reachable here,
// so the device never registers and its registration id stays empty, as JPush's is before registration.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static String getRegistrationID(Context context) {
        return "";
    }
}
