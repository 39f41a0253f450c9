package cn.telvobex.feoa.location.slide;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiItemAdapter extends BaseAdapter {

    private Context context;
    private List<PoiItem> items = new ArrayList<PoiItem>();

    public void setItems(List<PoiItem> items) {
        this.items = items;
    }

    public PoiItemAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyItemView itemView;
        if (convertView != null && convertView instanceof MyItemView) {
            itemView = (MyItemView) convertView;
        } else {
            itemView = new MyItemView(context);
        }

        itemView.bind((PoiItem) getItem(position));
        return itemView;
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
}
