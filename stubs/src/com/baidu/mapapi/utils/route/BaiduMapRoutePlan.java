// Stand-in for the Baidu Map SDK's BaiduMapRoutePlan (com.baidu.mapapi.utils.route): hands the
// driving route to the Baidu Map app by a baidumap:// Intent, or to its web page when no app takes it.
package com.baidu.mapapi.utils.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

public class BaiduMapRoutePlan {

    public static boolean openBaiduMapDrivingRoute(RouteParaOption option, Context context) {
        if (option.startPoint == null || option.endPoint == null) {
            throw new IllegalArgumentException("start and end points must be set");
        }
        String points = "origin=" + point(option.startPoint) + "&destination=" + point(option.endPoint) + "&mode=driving";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?" + points));
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setData(Uri.parse("https://api.map.baidu.com/direction?" + points + "&output=html&src=" + context.getPackageName()));
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    /** Nothing stays bound to the map app after the hand-off, so there is nothing to release. */
    public static void finish(Context context) {
    }

    private static String point(LatLng point) {
        return String.format(Locale.US, "%.6f,%.6f", point.latitude, point.longitude);
    }
}
