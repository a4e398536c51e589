// Stand-in for AMap's location SDK (com.amap.api.location), which no registry serves: see AMapLocationClient.
// A device fix with the place names Android's Geocoder gives for it; error code 0 means a fix.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private final int errorCode;
    private String city;
    private String address;
    private String country;

    AMapLocation(Location location, int errorCode) {
        super(location);
        this.errorCode = errorCode;
    }

    void setPlace(String city, String address, String country) {
        this.city = city;
        this.address = address;
        this.country = country;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }

    /** The stand-in knows no city codes. */
    public String getCityCode() {
        return null;
    }

    public String getCountry() {
        return country;
    }
}
