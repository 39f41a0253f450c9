/*
 * Feeds a list of ItemInfo entries to a list view as rows with a title, a message and a
 * checkbox-style icon driven by each entry's enabled flag. Every row is built fresh, and getItems
 * hands back the list object the caller passed in.
 */
package cn.telvobex.feoa.notification.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvobex.feoa.R;
import cn.telvobex.feoa.notification.bean.ItemInfo;

import java.util.ArrayList;

public class NotificationSettingAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ItemInfo> items;
	
	public NotificationSettingAdapter(Context context, ArrayList<ItemInfo> list) {
		this.context = context;
		this.items = list;
	}
	
	@Override
	public int getCount() {
		// A null list yields zero rows; an empty one also gives 0, so both cases match.
		return (null != items && items.size() != 0) ? items.size(): 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater mInflater = LayoutInflater.from(context);
		
		// convertView is ignored and a new row is inflated on each call, so no recycled row can
		// carry the previous row's background or icon.
		convertView = mInflater.inflate(R.layout.notification_setting_item, null);

		ImageView img = (ImageView) convertView.findViewById(R.id.notification_list_item_checkbox);

		TextView tvTitle = (TextView)convertView.findViewById(R.id.setting_title);
		TextView tvMessage = (TextView)convertView.findViewById(R.id.setting_message);
		
		ItemInfo info = items.get(position);
		
		tvTitle.setText(info.getTitle());
		tvMessage.setText(info.getMessage());

		//背景
		if (position == 0) {
		
			// The first row always gets the drawable background, whatever its enabled flag is.
			convertView.setBackgroundResource(R.drawable.listview_item_bg);
		} else {
			
			if (!info.isEnable()) {
				
				// Only rows after the first that are disabled get the flat colour. For example,
				// position 3 with isEnable false gets list_item_on_bg, and an enabled row gets the
				// drawable.
				convertView.setBackgroundColor(context.getResources().getColor(R.color.list_item_on_bg));
			} else {
				
				convertView.setBackgroundResource(R.drawable.listview_item_bg);
			}
		}
		
		//图标
		if (info.isEnable()) {
		
			img.setImageResource(R.drawable.login_checkbox_on_fe);
		} else {
		
			img.setImageResource(R.drawable.login_checkbox_fe);
		}
		return convertView;
	}

	/**
	 * Returns the adapter's own list object, not a copy, so the caller sees the same entries the
	 * rows are drawn from.
	 */
	public ArrayList<ItemInfo> getItems() {
		return items;
	}
}
