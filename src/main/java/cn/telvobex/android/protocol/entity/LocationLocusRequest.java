package cn.telvobex.android.protocol.entity;

import cn.telvobex.android.protocol.entity.base.RequestContent;
import cn.telvobex.android.shared.utility.FEEnum;

/**
 * Asks for location data of one LocationType: the working times, the persons the user may
 * follow, the dates with positions, or the positions (locus) of userId on date. userId and date
 * may be left null for the signed-in user and today.
 */
public class LocationLocusRequest extends RequestContent {
    public static final String NAMESPACE = "LocationLocusRequest";

    private String requestType;
    private String userId;
    private String date;

    @Override
    public String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * Null when the value was never set or is not a known code.
     */
    public FEEnum.LocationType getRequestType() {
        FEEnum.LocationType value = null;
        try {
            value = FEEnum.findLocationType(Integer.parseInt(requestType));
        } catch (Exception ignored) {
        }
        return value;
    }

    public void setRequestType(FEEnum.LocationType requestType) {
        this.requestType = requestType == null ? null : "" + requestType.getValue();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
