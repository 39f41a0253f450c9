/*
 * Holds a page size string that the constructor fixes at ten.
 */
package cn.telvobex.feoa.search.model;

public class MeetingRepository {

    private final String mPageSize;

    public MeetingRepository() {
        this.mPageSize = "10";
    }

}
