package cn.telvobex.feoa.location.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.telvobex.feoa.R;
import cn.telvobex.feoa.location.model.LocationPopup;

import java.util.List;

/**
 * Entries of the location screen's menu, one name per row.
 */
public class LocationPopupAdapter extends BaseAdapter {
    private Context context;
    private List<LocationPopup> items;

    public LocationPopupAdapter(Context context, List<LocationPopup> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.location_popup_item, parent, false);
        }
        TextView nameView = (TextView) convertView.findViewById(R.id.location_popup_item_name);
        nameView.setText(items.get(position).getName());
        return convertView;
    }
}
