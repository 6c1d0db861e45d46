// Stand-in for the Baidu Map SDK's GeoCodeResult (com.baidu.mapapi.search.geocode): the point found
// for an address, or RESULT_NOT_FOUND.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {

    private final LatLng location;

    GeoCodeResult(LatLng location) {
        super(location != null ? ERRORNO.NO_ERROR : ERRORNO.RESULT_NOT_FOUND);
        this.location = location;
    }

    public LatLng getLocation() {
        return location;
    }
}
