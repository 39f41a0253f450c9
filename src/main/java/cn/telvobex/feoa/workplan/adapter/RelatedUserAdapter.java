/*
 * Shows a list of users as single centered names on a shared list-item layout. It hides that
 * layout's name, time and arrow views, and hides the divider under the last row. setUsers replaces
 * the data and invalidates the list. getView then binds rows from the copied display list, reusing
 * recycled views through a ViewHolder stored as the view tag.
 */
package cn.telvobex.feoa.workplan.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.telvobex.android.protocol.model.User;
import cn.telvobex.feoa.R;

import java.util.ArrayList;

public class RelatedUserAdapter extends BaseAdapter {
    private ArrayList<User> displayUsers = new ArrayList<User>();

    private ArrayList<User> sourceUsers = new ArrayList<User>();

    private Context context;

    /**
     * Holds the child views found once per inflated row, kept as the row's tag so recycled rows
     * skip findViewById.
     */
    private static class ViewHolder {
        public TextView titleView;

        public TextView nameView;

        public TextView timeView;

        public ImageView arrowView;

        public View lineView;
    }

    public RelatedUserAdapter(Context context) {
        this.context = context;
    }

    public int getCount() {
        return displayUsers.size();
    }

    public Object getItem(int position) {
        return displayUsers.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.fe_list_item,
                    null);
            holder.titleView = (TextView) convertView.findViewById(R.id.fe_list_item_title);
            holder.nameView = (TextView) convertView.findViewById(R.id.fe_list_item_name);
            holder.timeView = (TextView) convertView.findViewById(R.id.fe_list_item_time);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.fe_list_item_icon_arrow);
            holder.lineView = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind because a recycled row keeps its earlier background.
        convertView.setBackgroundResource(R.drawable.listview_item_bg);

        // Full width, wrapped height and centered in a RelativeLayout parent, so with
        // Gravity.CENTER the name sits in the middle of the row.
        RelativeLayout.LayoutParams layoutPrams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutPrams.addRule(RelativeLayout.CENTER_IN_PARENT);

        holder.titleView.setText(displayUsers.get(position).getName());
        holder.titleView.setGravity(Gravity.CENTER);
        holder.titleView.setLayoutParams(layoutPrams);
        holder.nameView.setVisibility(View.GONE);
        holder.timeView.setVisibility(View.GONE);
        holder.arrowView.setVisibility(View.GONE);
        // Only the last row hides its divider: for 3 users, position 2 (3 == 2 + 1) hides it. Both
        // branches set the visibility because recycled rows keep their old state.
        if (displayUsers.size() == position + 1) {
            holder.lineView.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    public void setUsers(ArrayList<User> users) {
        this.sourceUsers = users;
        // ArrayList.clone copies the list but shares the User objects, so later adds or removes on
        // the caller's list don't change the rows until setUsers runs again.
        this.displayUsers = (ArrayList<User>) sourceUsers.clone();
        notifyDataSetInvalidated();
    }
}
