package cn.telvobex.feoa.location.model;

/**
 * One day that has a track, as offered in the date picker (Gson).
 */
public class LocusDates {
    /**
     * Label shown, e.g. "12月15日".
     */
    private String name;
    /**
     * Value sent back when asking for that day's track.
     */
    private String date;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
