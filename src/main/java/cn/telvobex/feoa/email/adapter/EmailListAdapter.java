/*
 * Supplies ListView rows for a list of emails, each showing title, sender and send time, plus an
 * open or closed envelope icon that appears only when showReadStatus is on. The adapter keeps the
 * list it is given by reference: setItems replaces it, addItems appends into it, and markAsRead
 * changes an item's status, each followed by notifyDataSetChanged so the list redraws. addItems,
 * markAsRead and getView need setItems to have supplied a list first, since they index into it
 * directly.
 */
package cn.telvobex.feoa.email.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvobex.feoa.R;
import cn.telvobex.feoa.email.bean.EmailListItemBean;

import java.util.ArrayList;

public class EmailListAdapter extends BaseAdapter {
    /**
     * 数据列表
     */
    private ArrayList<EmailListItemBean> items;
    /**
     * 是否显示已读标记
     */
    private boolean showReadStatus;
    /**
     * 当前运行Context
     */
    private Context context;

    /**
     * Holds a row's four child views in the row's tag, so a recycled row is rebound without
     * calling findViewById again.
     */
    private static class ViewHolder {
        public TextView titleView;

        public TextView nameView;

        public TextView timeView;

        public ImageView iconView;
    }

    /**
     * 构造方法
     *
     * @param context 调用它的context
     */
    public EmailListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Reports zero rows until setItems has supplied a list.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();

        // Only a fresh row is inflated and tagged; a recycled convertView already carries its
        // holder, which is read back just below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fe_list_item, null);

            holder.titleView = (TextView) convertView.findViewById(R.id.fe_list_item_title);
            holder.nameView = (TextView) convertView.findViewById(R.id.fe_list_item_name);
            holder.timeView = (TextView) convertView.findViewById(R.id.fe_list_item_time);
            holder.iconView = (ImageView) convertView.findViewById(R.id.read);

            convertView.setTag(holder);

        }

        holder = (ViewHolder) convertView.getTag();

        convertView.setBackgroundResource(R.drawable.listview_item_bg);

        // The icon is chosen on every bind, because a recycled row may still show the icon of
        // another email.
        if (items.get(position).isRead()) {
            holder.iconView.setImageResource(R.drawable.mailopen);
        } else {
            holder.iconView.setImageResource(R.drawable.mail);
        }

        holder.titleView.setText(items.get(position).getTitle());
        holder.nameView.setText(items.get(position).getSendUser());
        holder.timeView.setText(items.get(position).getSendTime());

        // Both branches set visibility, since a recycled row keeps whatever visibility it was last
        // given.
        if (showReadStatus) {
            holder.iconView.setVisibility(View.VISIBLE);
        } else {
            holder.iconView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * 获取数据列表
     *
     * @return 邮件列表
     */
    public ArrayList<EmailListItemBean> getItems() {
        return items;
    }

    /**
     * 设置数据列表，会刷新列表
     *
     * @param items 邮件列表
     */
    public void setItems(ArrayList<EmailListItemBean> items) {
        // A null argument is ignored and the current list stays; otherwise the given list itself
        // is kept, so later changes the caller makes to it show up on the next redraw.
        if (items != null) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    /**
     * 添加数据列表到已有列表后面，会刷新列表
     *
     * @param items 邮件列表
     */
    public void addItems(ArrayList<EmailListItemBean> items) {
        if (items != null) {
            // Appends into the list kept by setItems, so the caller's original list grows as well.
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * 把邮件标记为已读
     *
     * @param position 邮件在列表中的索引
     */
    public void markAsRead(int position) {
        // Items that already count as read are left alone and trigger no redraw.
        if (!items.get(position).isRead()) {
            items.get(position).setStatus("1");
            notifyDataSetChanged();
        }
    }

    /**
     * 设置是否显示已读标记
     *
     * @param showReadStatus 是否显示
     */
    public void setShowReadStatus(boolean showReadStatus) {
        // No redraw is requested here, so the change appears only when the rows are next bound.
        this.showReadStatus = showReadStatus;
    }
}
