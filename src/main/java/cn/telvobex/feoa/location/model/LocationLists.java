package cn.telvobex.feoa.location.model;

/**
 * One point of a track (Gson). Latitude and longitude are decimal degrees as text.
 */
public class LocationLists {
    /**
     * Decimal degrees.
     */
    private String latitude;
    /**
     * Decimal degrees.
     */
    private String longitude;
    /**
     * Where the point was reported.
     */
    private String address;
    /**
     * When the point was reported.
     */
    private String time;
    /**
     * Weekday of the point, e.g. "星期一".
     */
    private String whatDay;

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getWhatDay() {
        return whatDay;
    }

    public void setWhatDay(String whatDay) {
        this.whatDay = whatDay;
    }
}
