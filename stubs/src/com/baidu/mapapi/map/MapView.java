// Stand-in for the Baidu Map SDK's MapView (com.baidu.mapapi.map): a plain view, no map tiles are
// drawn. Markers and the info window are child views placed at their points around the map centre.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getBackground() == null) {
            setBackgroundColor(Color.rgb(232, 232, 224));
        }
    }

    public BaiduMap getMap() {
        return map;
    }

    /** The SDK releases the map here; this plain view has no native part and drops its markers. */
    public void onDestroy() {
        removeAllViews();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        map.placeViews(right - left, bottom - top);
    }
}
