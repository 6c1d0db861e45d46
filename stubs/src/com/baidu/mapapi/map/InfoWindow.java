// Stand-in for the Baidu Map SDK's InfoWindow (com.baidu.mapapi.map): a view shown above a point,
// raised by yOffset pixels (negative = up).
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

    final View view;
    final LatLng position;
    final int yOffset;

    public InfoWindow(View view, LatLng position, int yOffset) {
        this.view = view;
        this.position = position;
        this.yOffset = yOffset;
    }
}
