// Stand-in for the Baidu Map SDK's Overlay (com.baidu.mapapi.map): the base of what addOverlay returns.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
