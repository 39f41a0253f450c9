/*
 * Plain holder pairing a data string with an hour, minute and second, which are all zero by
 * default.
 */
package cn.telvobex.feoa.location.model;

public class LocationSignData {
    public String data;
    public int hour;
    public int minute;
    public int second;
}
