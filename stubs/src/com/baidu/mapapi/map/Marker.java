// Stand-in for the Baidu Map SDK's Marker (com.baidu.mapapi.map): the overlay made from MarkerOptions;
// BaiduMap shows it as an icon view and passes it to the marker-click listener.
package com.baidu.mapapi.map;

public final class Marker extends Overlay {

    Marker() {
    }
}
