/*
 * Fills the content section of a HeaderFooterAdapter with meeting rows showing title, sender, time
 * and a coloured attendance label. MeetingList supplies rows through setItems for a first or
 * refreshed page and through appendItems for later pages, and it reads and edits them through
 * getItems. Row taps go to the registered item click listener with the row's bean and position.
 */
package cn.telvobex.feoa.meeting.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.ClickListeners;
import cn.telvobex.feoa.commonality.adapter.HeaderFooterAdapter;
import cn.telvobex.feoa.meeting.bean.MeetingListItemBean;

import java.util.ArrayList;

public class MeetingListAdapter extends HeaderFooterAdapter
{

    /**
     * May be null; getContentCount counts null as zero rows.
     */
    private ArrayList<MeetingListItemBean> items;
    private Context                        context;
    private ClickListeners.OnItemClickListener itemClickListener;
    
    public MeetingListAdapter(Context context)
    {
        super();
        this.context = context;

    }

    

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    
    @Override
    public int getContentCount()
    {
        return items == null ? 0 : items.size();
    }

    
    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, final int position)
    {

        MeetingListViewHolder listHolder = (MeetingListViewHolder) holder;
        final MeetingListItemBean listItem = items.get(position);

        // Recycled holders keep earlier settings, so each bind resets the background, arrow and
        // label.
        listHolder.containerLayout.setBackgroundResource(R.drawable.listview_item_bg);
        listHolder.titleView.setText(listItem.getTitle());
        listHolder.nameView.setText(listItem.getSendUser());
        listHolder.timeView.setText(listItem.getTime());
        listHolder.arrowView.setVisibility(View.GONE);
        listHolder.attendView.setVisibility(View.VISIBLE);
        String attStatus = listItem.getStatus();

        // Status "1" uses the attend colour and text, "2" not-attend, "3" unknown and "0"
        // untreated. Any other value shows the meeting_manager string in black. The status must be
        // non-null because equals is called on it.
        if (attStatus.equals("1"))
        {
            listHolder.attendView.setTextColor(context.getResources()
                                                      .getColor(R.color.meeting_attend));
            listHolder.attendView.setText(context.getString(R.string.meeting_attend));
        }
        else if (attStatus.equals("2"))
        {
            listHolder.attendView.setTextColor(context.getResources()
                                                      .getColor(R.color.meeting_not_attend));
            listHolder.attendView.setText(context.getString(R.string.meeting_not_attend));
        }
        else if (attStatus.equals("3"))
        {
            listHolder.attendView.setTextColor(context.getResources()
                                                      .getColor(R.color.meeting_unknown));
            listHolder.attendView.setText(context.getString(R.string.meeting_unknown));
        }
        else if (attStatus.equals("0"))
        {
            listHolder.attendView.setTextColor(context.getResources()
                                                      .getColor(R.color.meeting_untreated_show));
            listHolder.attendView.setText(context.getString(R.string.meeting_untreated_show));
        }
        else
        {
            listHolder.attendView.setTextColor(Color.BLACK);
            listHolder.attendView.setText(context.getString(R.string.meeting_manager));
        }

        // A new listener is attached on every bind, capturing this bind's bean and position.
        listHolder.containerLayout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // With no listener registered, taps are ignored.
                if (itemClickListener != null)
                {
                	itemClickListener.onItemClick(listItem, position);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.meeting_list_item,
                                         parent,
                                         false);
        return new MeetingListViewHolder(itemView);
    }

    /**
     * Returns the live list, not a copy, so MeetingList's status edits and cached lists share
     * storage with the adapter.
     */
    public ArrayList<MeetingListItemBean> getItems()
    {
        return items;
    }

    /**
     * Adopts the caller's list as the adapter's storage; later appends and edits change that same
     * list.
     */
    public void setItems(ArrayList<MeetingListItemBean> items)
    {
        if (this.items == null)
        {
            this.items = new ArrayList<MeetingListItemBean>();
        }
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Adds the new rows in place to the current list, creating one if none exists. A list
     * previously returned by getItems grows as well.
     */
    public void appendItems(ArrayList<MeetingListItemBean> items)
    {
        if (this.items == null)
        {
            this.items = new ArrayList<MeetingListItemBean>();
        }
        if (items == null)
        {
            this.items = items;
        }
        else
        {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Stored as a raw type and called with the bound MeetingListItemBean and its position.
     */
    public void setOnItemClickListener(ClickListeners.OnItemClickListener itemClickListeners) {
		this.itemClickListener = itemClickListeners;
	}
    

    /**
     * Caches the row's views so binding does not search the layout each time.
     */
    class MeetingListViewHolder extends RecyclerView.ViewHolder
    {
        RelativeLayout containerLayout;
        TextView titleView;
        TextView nameView;
        TextView timeView;
        ImageView arrowView;
        TextView  attendView;

        public MeetingListViewHolder(View itemView)
        {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.fe_list_item_title);
            nameView = (TextView) itemView.findViewById(R.id.fe_list_item_name);
            timeView = (TextView) itemView.findViewById(R.id.fe_list_item_time);
            attendView = (TextView) itemView.findViewById(R.id.attend);
            arrowView = (ImageView) itemView.findViewById(R.id.fe_list_item_icon_arrow);
            containerLayout = (RelativeLayout) itemView.findViewById(R.id.relativeLayout1);

        }
    }

}
