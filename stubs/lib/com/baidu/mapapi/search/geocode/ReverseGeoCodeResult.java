// Stand-in for the Baidu search SDK's ReverseGeoCodeResult (a map service's answer): the looked-up
// point with the address taken from the setting "baidu.location"
// ("latitude,longitude,province,city,district,adcode,address"); RESULT_NOT_FOUND when it has no address.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    private final LatLng location;
    private final AddressComponent addressDetail = new AddressComponent();

    ReverseGeoCodeResult(LatLng location, String setting) {
        this.location = location;
        String[] parts = setting == null ? new String[0] : setting.split(",", 7);
        if (parts.length < 6) {
            error = ERRORNO.RESULT_NOT_FOUND;
            return;
        }
        addressDetail.province = parts[2];
        addressDetail.city = parts[3];
        addressDetail.district = parts[4];
        addressDetail.adcode = Integer.parseInt(parts[5].trim());
    }

    public LatLng getLocation() {
        return location;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    public static class AddressComponent {
        public String province;
        public String city;
        public String district;
        public int adcode;
    }
}
