package cn.telvobex.feoa.location.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.telvobex.feoa.R;
import cn.telvobex.feoa.location.model.LocusDates;

import java.util.List;

/**
 * Days with a track, one label per row; the chosen day is marked.
 */
public class DateAdapter extends BaseAdapter {
    private Context context;
    private List<LocusDates> dates;
    private int selectedPosition = 0;

    public DateAdapter(Context context, List<LocusDates> dates) {
        this.context = context;
        this.dates = dates;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dates == null ? 0 : dates.size();
    }

    @Override
    public Object getItem(int position) {
        return dates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.location_select_item, parent, false);
        }
        TextView nameView = (TextView) convertView.findViewById(R.id.location_select_item_name);
        nameView.setText(dates.get(position).getName());
        nameView.setSelected(position == selectedPosition);
        return convertView;
    }
}
