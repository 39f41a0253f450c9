package cn.telvobex.android.protocol.entity;

import cn.telvobex.android.protocol.entity.base.ResponseContent;
import cn.telvobex.feoa.location.model.LocationLists;
import cn.telvobex.feoa.location.model.LocationWorkingTimes;
import cn.telvobex.feoa.location.model.LocusDates;
import cn.telvobex.feoa.location.model.LocusPersonLists;

import java.util.List;

/**
 * Location data for one LocationType: the working times, the persons and dates that can be
 * shown, and the positions of one person on one date.
 */
public class LocationLocusResponse extends ResponseContent {
    /**
     * The LocationType code the answer is for; "0" is a locus.
     */
    private String requestType;
    private String userId;
    private String userName;
    private String phone;
    private List<LocationWorkingTimes> workingTimes;
    private List<LocusPersonLists> personList;
    private List<LocusDates> dateList;
    private List<LocationLists> locationList;

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public List<LocationWorkingTimes> getWorkingTimes() {
        return workingTimes;
    }

    public void setWorkingTimes(List<LocationWorkingTimes> workingTimes) {
        this.workingTimes = workingTimes;
    }

    public List<LocusPersonLists> getPersonList() {
        return personList;
    }

    public void setPersonList(List<LocusPersonLists> personList) {
        this.personList = personList;
    }

    public List<LocusDates> getDateList() {
        return dateList;
    }

    public void setDateList(List<LocusDates> dateList) {
        this.dateList = dateList;
    }

    public List<LocationLists> getLocationList() {
        return locationList;
    }

    public void setLocationList(List<LocationLists> locationList) {
        this.locationList = locationList;
    }
}
