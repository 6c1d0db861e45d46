// Stand-in for the Baidu Map SDK's OverlayOptions (com.baidu.mapapi.map): what addOverlay takes.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
