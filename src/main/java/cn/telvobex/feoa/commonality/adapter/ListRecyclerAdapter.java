/*
 * RecyclerView counterpart of ListItemAdapter, built on HeaderFooterAdapter. It shows FEListItem
 * rows with title, sender and send time and greys out system requests. setListInfo swaps in the
 * list from an FEListInfo and notifies, and getContentCount feeds the base class's item count.
 * Each bind attaches a click handler that reports the row's item and position to the listener
 * registered through setOnItemClickListener.
 */
package cn.telvobex.feoa.commonality.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.telvobex.android.library.utility.FELog;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.ClickListeners;
import cn.telvobex.feoa.commonality.bean.FEListInfo;
import cn.telvobex.feoa.commonality.bean.FEListItem;

import java.util.ArrayList;
import java.util.List;

public class ListRecyclerAdapter extends HeaderFooterAdapter {

    private Context context;
    private List<FEListItem> items = new ArrayList<>();
    /**
     * Raw listener type; the item it receives is the bound FEListItem.
     */
    private ClickListeners.OnItemClickListener itemClickListener;

    //constructor
    public ListRecyclerAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public int getContentCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, final int position) {

        RecyclerItemViewHolder recyclerViewHolder = (RecyclerItemViewHolder) holder;

        //初始化数据
        recyclerViewHolder.itemLayout.setBackgroundResource(R.drawable.listview_item_bg);
        if (items == null || items.size() == 0) {
            return;
        }
        // position indexes items directly, which matches the content only while no header layout
        // is set, because the base class passes adapter positions through.
        final FEListItem item = items.get(position);
        // The title is shown as stored, without the title-mark stripping that ListItemAdapter
        // does.
        recyclerViewHolder.titleView.setText(item.getTitle());
        // System requests get grey text and the disabled background; others get dark text over the
        // normal background set above.
        if (items.get(position).getRequestType() == FEEnum.ListRequestType.ListRequestTypeSystem) {
            recyclerViewHolder.titleView.setTextColor(Color.parseColor("#999999"));
            recyclerViewHolder.itemLayout.setBackgroundResource(R.drawable.listview_item_disenable_bg);
        } else {
            recyclerViewHolder.titleView.setTextColor(Color.parseColor("#333333"));
        }
        // A missing or empty sender falls back to the message type.
        if (item.getSendUser() == null || "".equals(item.getSendUser())) {
            recyclerViewHolder.nameView.setText(item.getMsgType());
        } else {
            recyclerViewHolder.nameView.setText(item.getSendUser());
        }
        recyclerViewHolder.timeView.setText(item.getSendTime());
        // A fresh listener is set on every bind, capturing this row's item and position. The
        // listener field is read at click time, so a listener registered later still receives
        // clicks.
        recyclerViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item, position);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {

        // Inflating with the parent and attachToRoot false applies the RecyclerView's layout
        // params to the row without adding it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fe_list_item, parent, false);
        return new RecyclerItemViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 列表项的ViewHolder
     */
    class RecyclerItemViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView nameView;
        TextView timeView;
        RelativeLayout itemLayout;

        public RecyclerItemViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.fe_list_item_title);
            nameView = (TextView) view.findViewById(R.id.fe_list_item_name);
            timeView = (TextView) view.findViewById(R.id.fe_list_item_time);
            // itemLayout is the RelativeLayout in fe_list_item that takes the row background and
            // the clicks.
            itemLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout1);
        }
    }

    public void setListInfo(FEListInfo info) {
        FELog.infoTag("FeLista", "-->>>>list-4");
        // A null info leaves items null, and getContentCount then reports zero.
        if (info == null) {
            items = null;
        } else {
            items = info.getListItems();
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ClickListeners.OnItemClickListener listener) {
        itemClickListener = listener;
    }
}
