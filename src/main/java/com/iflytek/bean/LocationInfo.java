/*
 * Plain holder of a location as three strings (address, getlatitude and longitude), with a getter
 * and a setter for each and no checks.
 */
package com.iflytek.bean;

/**
 * 定位信息
 */
public class LocationInfo {

    private String address;
    private String getlatitude;
    private String longitude;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getGetlatitude() {
        return getlatitude;
    }

    public void setGetlatitude(String getlatitude) {
        this.getlatitude = getlatitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
