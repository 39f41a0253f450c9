package com.amap.api.location;

import android.location.Location;

/**
 * Stands in for the AMap SDK (a device, a renderer and AMap's servers): one fix as the AMap
 * location client reports it. Error code 0 means a usable fix: the position, and, when an address
 * was asked for, the province, city, city code, street and full address that AMap's reverse
 * geocoding adds. Any other code means the device had no fix; the text fields then stay "".
 */
public class AMapLocation extends Location {
    /**
     * No fix: no GPS signal, no Wi-Fi and no cell information (AMap's code 13).
     */
    public static final int ERROR_CODE_FAILURE_LOCATION = 13;

    private int errorCode;
    private String province = "";
    private String city = "";
    private String cityCode = "";
    private String street = "";
    private String address = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    /**
     * Copies the position and, from another AMapLocation, the error code and address fields.
     */
    public AMapLocation(Location location) {
        super(location);
        if (location instanceof AMapLocation) {
            AMapLocation other = (AMapLocation) location;
            errorCode = other.errorCode;
            province = other.province;
            city = other.city;
            cityCode = other.cityCode;
            street = other.street;
            address = other.address;
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province == null ? "" : province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city == null ? "" : city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode == null ? "" : cityCode;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street == null ? "" : street;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address == null ? "" : address;
    }
}
