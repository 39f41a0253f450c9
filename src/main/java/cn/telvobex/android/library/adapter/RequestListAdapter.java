package cn.telvobex.android.library.adapter;

import android.widget.BaseAdapter;

import cn.telvobex.android.shared.utility.FEEnum;

/**
 * Adapter for request lists that also reports each row's badge count, title and request type.
 */
abstract public class RequestListAdapter extends BaseAdapter {

	abstract public int getBadgeCount(int position);

	abstract public String getTitle(int position);

	abstract public FEEnum.ListRequestType getRequestType(int position);
}
