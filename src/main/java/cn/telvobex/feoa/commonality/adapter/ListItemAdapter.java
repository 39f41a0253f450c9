/*
 * ListView adapter that shows each FEListItem as a row with its title, sender and send time.
 * setListInfo swaps in the item list from an FEListInfo, or null, and refreshes. getView binds
 * rows through a ListItemViewHolder kept in the view tag. System-type requests are drawn greyed
 * out with a disabled background.
 */
package cn.telvobex.feoa.commonality.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.bean.FEListInfo;
import cn.telvobex.feoa.commonality.bean.FEListItem;
import cn.telvobex.feoa.commonality.util.TitleMarkUtils;

import java.util.List;

public class ListItemAdapter extends BaseAdapter {

    private Context context;
    /**
     * Null until setListInfo supplies a list, and again after a null FEListInfo; getCount reports
     * zero then.
     */
    private List<FEListItem> items;

    //constructor
    public ListItemAdapter(Context context) {
        super();
        this.context = context;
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

        LayoutInflater inflater = LayoutInflater.from(context);
        ListItemViewHolder holder;

        if (convertView == null) {
            holder = new ListItemViewHolder();
            convertView = inflater.inflate(R.layout.fe_list_item, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.fe_list_item_title);
            holder.nameView = (TextView) convertView.findViewById(R.id.fe_list_item_name);
            holder.timeView = (TextView) convertView.findViewById(R.id.fe_list_item_time);

            // Caching the holder in the tag lets recycled rows skip the lookups.
            convertView.setTag(holder);
        } else {
            holder = (ListItemViewHolder) convertView.getTag();
        }

        //初始化数据
        convertView.setBackgroundResource(R.drawable.listview_item_bg);
        // The normal background was set first, so a row recycled from a system item does not keep
        // the disabled one.
        if (items == null || items.size() == 0) {
            return convertView;
        }
        FEListItem item = items.get(position);
        if (item != null) {
            String titleText = null;
            // A title that TitleMarkUtils finds wrapped in title marks is shown by its inner text
            // only; any other title is shown as is.
            if (TitleMarkUtils.isWrappedInTitleMarks(item.getTitle())) {
                titleText = TitleMarkUtils.extractTitle(item.getTitle());
            } else {
                titleText = item.getTitle();
            }
            // A null or empty title sets an empty string, so a recycled row drops its old title.
            if (!TextUtils.isEmpty(titleText)) {
                holder.titleView.setText(titleText);
            } else {
                holder.titleView.setText("");
            }

            // System requests get grey #999999 text and the disabled background; others get dark
            // #333333 text, which also undoes the grey on a recycled row.
            if (item.getRequestType() == FEEnum.ListRequestType.ListRequestTypeSystem) {
                holder.titleView.setTextColor(Color.parseColor("#999999"));
                convertView.setBackgroundResource(R.drawable.listview_item_disenable_bg);
            } else {
                holder.titleView.setTextColor(Color.parseColor("#333333"));
            }
            // With a null or empty sender, the message type takes its place in the name view.
            if (item.getSendUser() == null || "".equals(item.getSendUser())) {
                holder.nameView.setText(item.getMsgType());
            } else {
                holder.nameView.setText(item.getSendUser());
            }
            holder.timeView.setText(item.getSendTime());
        }
        return convertView;
    }

    /**
     * 列表的数据返回
     */
    public void setListInfo(FEListInfo info) {
        if (info == null) {
            items = null;
        } else {
            items = info.getListItems();
        }
        notifyDataSetChanged();
    }

    /**
     * 每一个项目需要的标题，消息等
     */
    class ListItemViewHolder {

        TextView titleView;
        TextView nameView;
        TextView timeView;
    }

}
