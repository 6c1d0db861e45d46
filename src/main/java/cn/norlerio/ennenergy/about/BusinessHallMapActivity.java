/*
 * Shows one business hall, passed in through the intent, on a Baidu map with the user's distance
 * to it and a button that opens a route. After onCreate two asynchronous lookups run side by side:
 * the location client fills localPoint, and the geocoder turns the hall's address into hallPoint.
 * Each callback checks for the other's point, so whichever finishes second reveals the go button
 * and computes the distance. The geocoded point also places a marker, and tapping that marker
 * toggles an info window built in initView.
 */
package cn.norlerio.ennenergy.about;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.norlerio.ennenergy.R;
import cn.norlerio.ennenergy.core.BaseActivity;
import cn.norlerio.ennenergy.model.BusinessHallItem;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.norlerio.ui.CustomToast;

import java.util.Locale;

public class BusinessHallMapActivity extends BaseActivity {

    /**
     * onCreate reads this extra without checking and casts it to BusinessHallItem, so the starting
     * intent must carry one under this key.
     */
    public static final String BUNDLE_BUSINESS_HALL = "BUSINESS_HALL";

    private TextView addressView;
    private TextView distanceView;
    private View goButton;

    private MapView mapView;
    private BaiduMap baiduMap;
    private LocationClient locationClient;
    private GeoCoder geoCoder;
    private InfoWindow infoWindow;
    private Marker marker;

    private BusinessHallItem hallItem;
    /**
     * Both points stay null until their lookups succeed; the route button and the distance text
     * wait for both.
     */
    private LatLng localPoint;
    private LatLng hallPoint;

    private View infoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map SDK is initialized before the layout that contains the MapView is inflated.
        SDKInitializer.initialize(getApplicationContext());
        // hallItem must be set before initView and initGeoCoder, which read its fields.
        hallItem = (BusinessHallItem) getIntent().getExtras().getSerializable(BUNDLE_BUSINESS_HALL);
        setDetaileView(View.inflate(this, R.layout.activity_business_hall_map, null));

        initToolbar();
        initView();
        //开启定位
        initLocation();

        initGeoCoder();
    }

    @Override
    protected void onDestroy() {
        // locationClient is always created during onCreate by initLocation, so it is not null
        // here.
        locationClient.stop();
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    private void initToolbar() {
        setTitleView("营业厅");
        getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    private void initView() {
        mapView = (MapView) findViewById(R.id.activity_business_hall_map_map);
        if (mapView != null) {
            baiduMap = mapView.getMap();
            baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        }

        addressView = (TextView) findViewById(R.id.activity_business_hall_map_address);
        distanceView = (TextView) findViewById(R.id.activity_business_hall_map_distance);

        goButton = findViewById(R.id.activity_business_hall_map_go);

        if (addressView != null) {
            addressView.setText(hallItem.reserve1);
        }
        if (distanceView != null) {
            // Placeholder text that calculateDistance overwrites once both points are known.
            distanceView.setText("距我————米");
        }
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing until both points exist, whatever the button's visibility.
                if (localPoint != null && hallPoint != null) {
                    CustomToast.showShort("调用百度中，请稍后...");
                    RouteParaOption para = new RouteParaOption().startPoint(localPoint).endPoint(hallPoint).busStrategyType(RouteParaOption.EBusStrategyType.bus_recommend_way);
                    try {
                        BaiduMapRoutePlan.openBaiduMapDrivingRoute(para, BusinessHallMapActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    BaiduMapRoutePlan.finish(BusinessHallMapActivity.this);
                }
            }
        });

        // The info view is built once here so setMarker can later wrap it in an InfoWindow.
        infoView = View.inflate(this, R.layout.layout_map_info_window, null);
        TextView titleView = (TextView) infoView.findViewById(R.id.map_info_window_title);
        TextView messageView = (TextView) infoView.findViewById(R.id.map_info_window_message);
        titleView.setText(hallItem.reserve1);
        messageView.setText("地址：" + hallItem.reserve2 + "\n" + "电话：" + hallItem.reserve3);

    }


    private void initLocation() {
        CustomToast.showShort("定位中...");
        locationClient = new LocationClient(getApplicationContext());

        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                int errorCode = bdLocation.getLocType();

                // These three location type codes are handled as failures, each with its own
                // toast, and localPoint stays unchanged; any other type is taken as a fix.
                if (errorCode == 167) {
                    CustomToast.showShort("服务端网络定位失败");
                } else if (errorCode == 63) {
                    CustomToast.showShort("网络不同导致定位失败，请检查网络是否通畅");
                } else if (errorCode == 62) {
                    CustomToast.showShort("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
                } else {
                    localPoint = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                    // If geocoding is still pending, hallPoint is null here and the geocode
                    // callback does this step when it arrives.
                    if (hallPoint != null) {
                        goButton.setVisibility(View.VISIBLE);
                        calculateDistance();
                    }
                }
            }
        });
        locationClient.start();
    }

    private void initGeoCoder() {
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                // On success the point is stored, the marker placed, and the geocoder destroyed
                // because no further queries are sent.
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                    hallPoint = result.getLocation();
                    setMarker(hallPoint);
                    if (hallPoint != null && localPoint != null) {
                        goButton.setVisibility(View.VISIBLE);
                        calculateDistance();
                    }
                    geoCoder.destroy();
                } else {
                    // errorCount lives in this listener, so it counts across retries: failures 1
                    // to 9 each resend the same query, and the 10th gives up, so at most 10
                    // requests go out.
                    if (++errorCount < 10) {
                        geoCoder.geocode(new GeoCodeOption().city("烟台").address(hallItem.reserve2));
                    } else {
                        CustomToast.showShort("未检索到该营业厅位置");
                        geoCoder.destroy();
                    }

                }


            }

            private int errorCount = 0;

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

            }


        });
        geoCoder.geocode(new GeoCodeOption().city("烟台").address(hallItem.reserve2));
    }


    /**
     * Centers the map on the point at zoom level 18, adds the marker and keeps a reference to it
     * so the click listener can tell it apart from other markers.
     */
    private void setMarker(LatLng latLng) {
        if (mapView == null || baiduMap == null)
            return;
        MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newLatLngZoom(latLng, 18);
        baiduMap.animateMapStatus(statusUpdate);
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.mipmap.icon_marker);
        MarkerOptions options = new MarkerOptions().position(latLng).icon(descriptor);
        marker = (Marker) baiduMap.addOverlay(options);
        // The window is created only on the first call; a later call would reuse it at the first
        // call's position.
        if (infoWindow == null)
            infoWindow = new InfoWindow(infoView, latLng, -47);
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            // Remembers whether the window is open, so each tap on the hall's marker flips between
            // showing and hiding it.
            private boolean isInfoWindowShow = false;

            @Override
            public boolean onMarkerClick(Marker marker) {
                if (BusinessHallMapActivity.this.marker == marker) {
                    if (isInfoWindowShow) {
                        baiduMap.hideInfoWindow();
                        isInfoWindowShow = false;
                    } else {
                        baiduMap.showInfoWindow(infoWindow);
                        isInfoWindowShow = true;
                    }
                }
                // Returning true consumes the click for every marker, including ones that are not
                // the hall's.
                return true;
            }
        });
    }


    /**
     * Example: 2345.6 m is over 1000, so it becomes 2.3456 and shows "距我 2.35 千米"; 850 m stays in
     * metres as "距我 850.00 米", and exactly 1000 also stays in metres.
     */
    private void calculateDistance() {
        if (localPoint != null && hallPoint != null) {
            double distance = DistanceUtil.getDistance(localPoint, hallPoint);
            String unit = "米";
            if (distance > 1000) {
                distance /= 1000;
                unit = "千米";
            }
            if (distanceView != null) {
                distanceView.setText(String.format(Locale.getDefault(), "距我 %.2f " + unit, distance));
            }
        }

    }
}
