package cn.telvobex.feoa.location.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.telvobex.feoa.location.slide.MyItemView;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Nearby places on the location screen: name, address and distance per row. A tap on a row goes
 * to the OnItemClickListener with the row's position.
 */
public class PoiListAdapter extends BaseAdapter {

    private List<PoiItem> items = new ArrayList<PoiItem>();
    private OnItemClickListener onItemClickListener;

    public PoiListAdapter() {
    }

    /**
     * Replaces the rows, e.g. with the first page of a new search.
     */
    public void setItems(List<PoiItem> items) {
        this.items = items == null ? new ArrayList<PoiItem>() : new ArrayList<PoiItem>(items);
        notifyDataSetChanged();
    }

    /**
     * Appends rows, e.g. the next page of the same search.
     */
    public void addItems(List<PoiItem> items) {
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        return items.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyItemView itemView;
        if (convertView instanceof MyItemView) {
            itemView = (MyItemView) convertView;
        } else {
            itemView = new MyItemView(parent.getContext());
        }
        itemView.bind(items.get(position));
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });
        return itemView;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }
}
