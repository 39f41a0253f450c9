/*
 * Shows supplementary content entries as rows of send time, sender and text. The list is supplied
 * through setSupplyContents, which must run before the adapter is attached because getCount reads
 * the list's size directly. Setting a new list does not refresh the view, so notifyDataSetChanged
 * is needed after a later change.
 */
package cn.telvobex.feoa.collaboration.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.telvobex.android.protocol.model.SupplyContent;
import cn.telvobex.feoa.R;

import java.util.List;

public class SupplyContentAdapter extends BaseAdapter {

    private List<SupplyContent> supplyContents;
    private Context context;

    public SupplyContentAdapter(Context context) {
        this.context = context;
    }

    public int getCount() {
        return supplyContents.size();
    }

    public Object getItem(int position) {
        return supplyContents.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Without a context no row can be inflated, so null is returned.
            if (context == null) {
                return convertView;
            }
            convertView = LayoutInflater.from(context).inflate(R.layout.collaboration_supplycontent_listitem, null);
            SupplyContentViewHolder holder = new SupplyContentViewHolder();
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            holder.sendUserView = (TextView) convertView.findViewById(R.id.sendUser);
            holder.contentView = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        }
        SupplyContentViewHolder holder = (SupplyContentViewHolder) convertView.getTag();

        holder.timeView.setText(supplyContents.get(position).getSendTime());
        holder.sendUserView.setText(supplyContents.get(position).getSendUser());
        holder.contentView.setText(supplyContents.get(position).getContent());
        return convertView;
    }

    private static class SupplyContentViewHolder {
        public TextView timeView;
        public TextView sendUserView;
        public TextView contentView;
    }

    /**
     * 更新补充数据
     *
     * @param supplyContents
     */
    public void setSupplyContents(List<SupplyContent> supplyContents) {
        // Stores the given reference without copying it here or notifying observers.
        this.supplyContents = supplyContents;
    }
}
