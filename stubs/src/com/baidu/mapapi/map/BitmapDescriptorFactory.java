// Stand-in for the Baidu Map SDK's BitmapDescriptorFactory (com.baidu.mapapi.map): icons from resources.
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
