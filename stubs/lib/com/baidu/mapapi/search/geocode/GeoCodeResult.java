// Stand-in for the Baidu search SDK's GeoCodeResult (a map service's answer to an address search,
// which this stand-in never makes).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
