/*
 * Base for BaseAdapters that receive their whole data set at once as an FEListInfo.
 */
package cn.telvobex.feoa.commonality.adapter;

import android.widget.BaseAdapter;

import cn.telvobex.feoa.commonality.bean.FEListInfo;

public abstract class ListInfoAdapter extends BaseAdapter {

    public abstract void setListInfo(FEListInfo info);

}
