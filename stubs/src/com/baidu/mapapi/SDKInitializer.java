// Stand-in for the Baidu Map SDK's SDKInitializer (com.baidu.mapapi): there is no native map
// engine or API key check here, so initialising has nothing to load.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
