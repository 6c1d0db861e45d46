// Stand-in for the Baidu Map SDK's BaiduMap (com.baidu.mapapi.map): keeps the map centre and zoom,
// shows markers and the info window as views inside the MapView (Web Mercator placement) and hands
// marker taps to the listener.
package com.baidu.mapapi.map;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView mapView;
    private final List<Pin> pins = new ArrayList<>();
    private int mapType = MAP_TYPE_NORMAL;
    private LatLng center;
    private float zoom = 12;
    private OnMarkerClickListener markerClickListener;
    private View infoWindowView;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        // The SDK's animateMapStatus moves the camera in an animation; this stub jumps to the new
        // centre and zoom at once and only asks the MapView for a new layout, which places every
        // pinned view again.
        center = update.target;
        zoom = update.zoom;
        mapView.requestLayout();
    }

    public Overlay addOverlay(OverlayOptions options) {
        // Only MarkerOptions are handled here: any other OverlayOptions subclass fails this cast
        // with a ClassCastException, while the SDK's BaiduMap also draws polylines, polygons,
        // circles and other overlays.
        MarkerOptions markerOptions = (MarkerOptions) options;
        final Marker marker = new Marker();
        ImageView iconView = new ImageView(mapView.getContext());
        if (markerOptions.icon != null) {
            iconView.setImageResource(markerOptions.icon.resourceId);
        }
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markerClickListener != null) {
                    markerClickListener.onMarkerClick(marker);
                }
            }
        });
        pin(iconView, markerOptions.position, 0);
        return marker;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void showInfoWindow(InfoWindow infoWindow) {
        hideInfoWindow();
        if (infoWindow.view.getParent() != null) {
            ((ViewGroup) infoWindow.view.getParent()).removeView(infoWindow.view);
        }
        infoWindowView = infoWindow.view;
        pin(infoWindow.view, infoWindow.position, infoWindow.yOffset);
    }

    public void hideInfoWindow() {
        if (infoWindowView == null) {
            return;
        }
        for (int i = pins.size() - 1; i >= 0; i--) {
            if (pins.get(i).view == infoWindowView) {
                pins.remove(i);
            }
        }
        mapView.removeView(infoWindowView);
        infoWindowView = null;
    }

    private void pin(View view, LatLng position, int yOffset) {
        pins.add(new Pin(view, position, yOffset));
        mapView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Puts each pinned view with its bottom centre on its point (raised by its y offset). */
    void placeViews(int width, int height) {
        for (Pin pin : pins) {
            LatLng middle = center != null ? center : pin.position;
            int x = width / 2 + (int) Math.round(worldX(pin.position) - worldX(middle));
            int y = height / 2 + (int) Math.round(worldY(pin.position) - worldY(middle)) + pin.yOffset;
            int w = pin.view.getMeasuredWidth();
            int h = pin.view.getMeasuredHeight();
            pin.view.layout(x - w / 2, y - h, x - w / 2 + w, y);
        }
    }

    private double worldSize() {
        return 256 * Math.pow(2, zoom);
    }

    private double worldX(LatLng point) {
        return (point.longitude + 180) / 360 * worldSize();
    }

    private double worldY(LatLng point) {
        double sin = Math.sin(Math.toRadians(point.latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
    }

    private static class Pin {
        final View view;
        final LatLng position;
        final int yOffset;

        Pin(View view, LatLng position, int yOffset) {
            this.view = view;
            this.position = position;
            this.yOffset = yOffset;
        }
    }
}
