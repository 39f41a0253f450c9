package cn.telvobex.feoa.location.model;

/**
 * One working-time setting of the current user, from the location locus answer (Gson).
 * Times are full date-times "yyyy-MM-dd HH:mm:ss" on the server clock.
 */
public class LocationWorkingTimes {
    /**
     * Sign-in window "start,end"; empty when the user has none.
     */
    private String times;
    /**
     * "1" when the user has subordinates whose locations they may see.
     */
    private String hasSubordinate;
    /**
     * "2" when a sign-in needs a photo.
     */
    private String forced;
    /**
     * Send type the sign-in request carries.
     */
    private String type;
    /**
     * The server clock when the answer was made.
     */
    private String serviceTime;
    /**
     * Minutes between two automatic uploads; "0" or empty turns them off.
     */
    private String eachTime;
    /**
     * Automatic upload window "start,end".
     */
    private String beTime;

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public String getHasSubordinate() {
        return hasSubordinate;
    }

    public void setHasSubordinate(String hasSubordinate) {
        this.hasSubordinate = hasSubordinate;
    }

    public String getForced() {
        return forced;
    }

    public void setForced(String forced) {
        this.forced = forced;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getServiceTime() {
        return serviceTime;
    }

    public void setServiceTime(String serviceTime) {
        this.serviceTime = serviceTime;
    }

    public String getEachTime() {
        return eachTime;
    }

    public void setEachTime(String eachTime) {
        this.eachTime = eachTime;
    }

    public String getBeTime() {
        return beTime;
    }

    public void setBeTime(String beTime) {
        this.beTime = beTime;
    }
}
