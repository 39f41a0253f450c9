/*
 * Binds a list of users to rows that show only each user's name, with a divider under every row
 * but the last. setUsers swaps in a shallow copy of the given list and invalidates the view.
 * getView reuses recycled rows through a ViewHolder kept in the row tag.
 */
package cn.telvobex.feoa.workplan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.telvobex.android.protocol.model.User;
import cn.telvobex.feoa.R;

import java.util.ArrayList;

public class UserNameAdapter extends BaseAdapter{
    private ArrayList<User> displayUsers = new ArrayList<User>();

    private ArrayList<User> sourceUsers = new ArrayList<User>();

    private Context context;

    private static class ViewHolder {
        public TextView nameView;
        public View lineView;
    }

    public UserNameAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return displayUsers.size();
    }

    @Override
    public Object getItem(int position) {
        return displayUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.relate_user_item,
                    null);
            holder.nameView = (TextView) convertView.findViewById(R.id.userName);
            holder.lineView = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reset on every bind because recycled rows keep their old background.
        convertView.setBackgroundResource(R.drawable.listview_item_bg);

        RelativeLayout.LayoutParams layoutPrams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutPrams.addRule(RelativeLayout.CENTER_IN_PARENT);
        holder.nameView.setText(displayUsers.get(position).getName());
        // Set in both cases because a recycled view may come from the last position; with 4 users
        // only position 3 (4 == 3 + 1) hides its line.
        holder.lineView.setVisibility(displayUsers.size() == position + 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    public void setUsers(ArrayList<User> users) {
        this.sourceUsers = users;
        // The clone copies only the list, so the User objects are shared with the caller, but list
        // changes made later don't reach the rows.
        this.displayUsers = (ArrayList<User>) sourceUsers.clone();
        notifyDataSetInvalidated();
    }
}
