package cn.telvobex.feoa.location;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.adapter.ListInfoAdapter;
import cn.telvobex.feoa.commonality.bean.FEListInfo;
import cn.telvobex.feoa.commonality.bean.FEListItem;

import java.util.List;

/**
 * Rows of the location history: a header row per day (date and weekday, inserted by ListPageView)
 * and one row per report with the place and the time it was reported.
 */
public class HistoryAdapter extends ListInfoAdapter {
    private Context context;
    private List<FEListItem> items;

    public HistoryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void setListInfo(FEListInfo info) {
        items = info == null ? null : info.getListItems();
        notifyDataSetChanged();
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
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).isOneDay() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FEListItem item = items.get(position);
        LayoutInflater inflater = LayoutInflater.from(context);
        if (item.isOneDay()) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.location_history_date_item, parent, false);
            }
            TextView dateView = (TextView) convertView.findViewById(R.id.location_history_date);
            TextView weekView = (TextView) convertView.findViewById(R.id.location_history_week);
            dateView.setText(item.getDate());
            weekView.setText(item.getWhatDay());
        } else {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.location_history_item, parent, false);
            }
            TextView titleView = (TextView) convertView.findViewById(R.id.location_history_title);
            TextView timeView = (TextView) convertView.findViewById(R.id.location_history_time);
            titleView.setText(item.getTitle());
            timeView.setText(item.getSendTime());
        }
        return convertView;
    }
}
