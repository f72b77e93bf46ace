// Stand-in for the Baidu location SDK (a device): one location result, read from the setting
// "latitude,longitude[,province,city,district,adcode,address]". Without a setting it is a result
// without a fix, whose coordinates are Double.MIN_VALUE as the SDK reports a failed location.
package com.baidu.location;

public class BDLocation {
    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;
    private String province;
    private String city;
    private String district;
    private String adCode;
    private String addrStr;
    private boolean hasAddr;

    BDLocation(String setting, boolean withAddress) {
        if (setting == null || setting.trim().isEmpty()) {
            return;
        }
        String[] parts = setting.split(",", 7);
        latitude = Double.parseDouble(parts[0].trim());
        longitude = Double.parseDouble(parts[1].trim());
        if (withAddress && parts.length >= 6) {
            province = parts[2];
            city = parts[3];
            district = parts[4];
            adCode = parts[5];
            addrStr = parts.length == 7 ? parts[6] : null;
            hasAddr = true;
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public boolean hasAddr() {
        return hasAddr;
    }
}
