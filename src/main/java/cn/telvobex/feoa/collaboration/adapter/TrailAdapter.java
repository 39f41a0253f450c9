/*
 * Shows a list of trail entries, with one inflated row per TrailContent that puts the sender, send
 * time and content into three text views.
 */
package cn.telvobex.feoa.collaboration.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.telvobex.android.protocol.model.TrailContent;
import cn.telvobex.feoa.R;

import java.util.List;

public class TrailAdapter extends BaseAdapter {

    private Context context;

    /**
     * Null until setTrails is called, and getCount reads its size, so setTrails has to come before
     * the list queries the adapter. Setting it does not notify the list, so a change shows only
     * after notifyDataSetChanged.
     */
    private List<TrailContent> trails;

    public TrailAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return trails.size();
    }

    @Override
    public Object getItem(int position) {
        return trails.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup parent) {
        // Only a new row is inflated and has its three text views looked up; recycled rows reuse
        // the holder from the tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.collaboration_trailcontent_listitem, null);
            TrailViewHolder holder = new TrailViewHolder();
            holder.timeView = (TextView) view.findViewById(R.id.time);
            holder.contentView = (TextView) view.findViewById(R.id.content);
            holder.nameView = (TextView) view.findViewById(R.id.name);
            view.setTag(holder);
        }
        TrailViewHolder holder = (TrailViewHolder) view.getTag();
        holder.nameView.setText(trails.get(pos).getSendUser());
        holder.timeView.setText(trails.get(pos).getSendTime());
        holder.contentView.setText(trails.get(pos).getContent());
        return view;
    }

    public void setTrails(List<TrailContent> trails) {
        this.trails = trails;
    }

    private static class TrailViewHolder {
        public TextView timeView;
        public TextView contentView;
        public TextView nameView;

    }
}
