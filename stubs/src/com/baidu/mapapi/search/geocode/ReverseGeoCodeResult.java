// Stand-in for the Baidu Map SDK's ReverseGeoCodeResult (com.baidu.mapapi.search.geocode): only a
// listener parameter type; this stand-in does no reverse geocoding.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

    ReverseGeoCodeResult(ERRORNO error) {
        super(error);
    }
}
