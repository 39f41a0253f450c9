/*
 * Adapter for a letter-grouped contact list in which each bean is either a section header or a
 * name row. Rows are recycled through convertView, with the widget references kept in the view
 * tag. setItems swaps the backing list and redraws.
 */
package cn.telvobex.feoa.addressbook.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvobex.feoa.R;
import cn.telvobex.feoa.addressbook.bean.AddressBookListBean;

import java.util.List;

public class AddressBookListAdapter extends BaseAdapter {
    private Context context;
    private List<AddressBookListBean> items;

    public AddressBookListAdapter(Context context, List<AddressBookListBean> items) {
        super();
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so setItems(null) empties the view.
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
        LetterViewHolder holder;
        // The first use inflates the layout and stores a holder in the tag; recycled views reuse
        // that holder and skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.addressbooklistview_item_withletter, null);
            holder = new LetterViewHolder();
            
            holder.nameView = (TextView) convertView.findViewById(R.id.le_name);
            holder.lineView = (ImageView) convertView.findViewById(R.id.le_line);
            
            convertView.setTag(holder);
        } else{
            holder = (LetterViewHolder) convertView.getTag();
        }
        
        // Header rows get a light grey background, show the letter from getCharType and hide the
        // divider. Name rows restore the item background and the divider, which is needed because
        // a recycled view may have been a header.
        if (items.get(position).getIsChar()) {
            convertView.setBackgroundColor(Color.parseColor("#F2F2F2"));
            holder.nameView.setText(items.get(position).getCharType());
            holder.lineView.setVisibility(View.GONE);
        } else {
            convertView.setBackgroundResource(R.drawable.listview_item_bg);
            holder.nameView.setText(items.get(position).getName());
            holder.lineView.setVisibility(View.VISIBLE);
        }
        
        return convertView;
    }

    public void setItems(List<AddressBookListBean> items) {
        // Both branches store the given list, null included, and notify the list view.
        if (items == null) {
            this.items = null;
            notifyDataSetChanged();
        } else {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    class LetterViewHolder {
        TextView nameView;
        ImageView lineView;
    }
}
