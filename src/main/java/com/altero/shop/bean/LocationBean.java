/*
 * Holds a geographic position together with its administrative names and street address, as plain
 * accessors with no checks.
 */
package com.altero.shop.bean;

import java.io.Serializable;

public class LocationBean implements Serializable {

    private static final long serialVersionUID = -5959176640149679876L;

    /**
     * Both coordinates default to 0, and TopicBean.findDistance treats exactly (0, 0) as no
     * position, returning an empty string.
     */
    private double latitude;
    private double longitude;
    private String city;
    private String province;
    private String district;
    /**
     * A String like the place names above; nothing here checks it against city, province or
     * district.
     */
    private String adCode;
    /**
     * Free text, independent of latitude and longitude; setting one does not update the other.
     */
    private String address;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
