// Stand-in for the Baidu Map SDK's GeoCoder (com.baidu.mapapi.search.geocode): there is no Baidu
// search service here, so addresses are looked up in the table baidu/geocode.txt on the class path
// (lines "city|address|latitude|longitude"). The answer comes later on the main thread, as the
// service's would.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class GeoCoder {

    private static final String TABLE = "baidu/geocode.txt";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean geocode(GeoCodeOption option) {
        if (destroyed) {
            return false;
        }
        // The table is read on the calling thread and only the answer is posted, while the Baidu
        // SDK returns at once and searches on its service.
        final GeoCodeResult result = new GeoCodeResult(lookUp(option.city, option.address));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    /**
     * Here this only silences answers still queued, as no service connection is held.
     */
    public void destroy() {
        destroyed = true;
    }

    private static LatLng lookUp(String city, String address) {
        if (address == null) {
            return null;
        }
        InputStream in = GeoCoder.class.getClassLoader().getResourceAsStream(TABLE);
        if (in == null) {
            return null;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split("\\|");
                if (line.startsWith("#") || parts.length != 4) {
                    continue;
                }
                if (parts[0].trim().equals(city == null ? "" : city.trim()) && parts[1].trim().equals(address.trim())) {
                    return new LatLng(Double.parseDouble(parts[2].trim()), Double.parseDouble(parts[3].trim()));
                }
            }
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }
}
