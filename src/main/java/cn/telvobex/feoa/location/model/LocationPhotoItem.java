/*
 * Mutable record of one sign-in location. Coordinates are kept as decimal strings that read "0.0"
 * until set, alongside photo and send options.
 */
package cn.telvobex.feoa.location.model;

public class LocationPhotoItem {
    public String title;// 定位标题
    public String address;// 定位地址
    public String time;// 定位签到时间
    public String longitude = "0.0";// 经度
    public String latitude = "0.0";// 纬度
    public int type;
    public int takePhotoType;
    public boolean takePhoto;// 是否拍照
    public String sendType = "2";// 发送方式
    public String poiId;
    public boolean isStartRobot;
}
