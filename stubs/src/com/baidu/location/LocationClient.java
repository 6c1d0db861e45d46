// Stand-in for the Baidu Location SDK's LocationClient (com.baidu.location): one fix per start(),
// taken from Android's LocationManager (the newest last known location, else a single update) and
// handed to the listeners on the main thread; code 62 when no provider can give one. stop() drops
// a fix not yet handed over.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static final int TYPE_GPS = 61;
    private static final int TYPE_NETWORK = 161;
    private static final int TYPE_NO_SOURCE = 62;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationListener update;
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            List<String> providers = manager.getProviders(true);
            Location newest = null;
            for (String provider : providers) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                    newest = last;
                }
            }
            if (newest != null) {
                deliver(newest);
            } else if (providers.isEmpty()) {
                deliver(new BDLocation(TYPE_NO_SOURCE, 0, 0));
            } else {
                String provider = providers.contains(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
                        : providers.contains(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : providers.get(0);
                update = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        deliver(location);
                    }
                };
                manager.requestSingleUpdate(provider, update, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            deliver(new BDLocation(TYPE_NO_SOURCE, 0, 0));
        }
    }

    public void stop() {
        started = false;
        if (update != null) {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(update);
            update = null;
        }
    }

    private void deliver(Location location) {
        int type = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? TYPE_GPS : TYPE_NETWORK;
        // The latitude and longitude are passed on just as Android's LocationManager gives them
        // (WGS84), without the conversion to Baidu's own coordinate systems that the SDK applies
        // to its fixes.
        deliver(new BDLocation(type, location.getLatitude(), location.getLongitude()));
    }

    private void deliver(final BDLocation location) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }
}
