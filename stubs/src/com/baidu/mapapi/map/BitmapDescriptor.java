// Stand-in for the Baidu Map SDK's BitmapDescriptor (com.baidu.mapapi.map): a marker icon, kept as
// its drawable resource.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
