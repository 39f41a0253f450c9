/*
 * Shows MenuInfo entries as icon-and-name rows in a RecyclerView and reports taps to a listener.
 * onCreateViewHolder and onBindViewHolder delegate to createMenuViewHolder and bindItem. Since
 * creation only ever returns a MenuViewHolder, the cast when binding holds. Each bind attaches a
 * click listener that passes that row's MenuInfo to the current listener.
 */
package cn.telvobex.feoa.more.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.bean.MenuInfo;

import java.util.List;

public class MenuListAdapter extends RecyclerView.Adapter {

    private List<MenuInfo> menuItems;
    private Context context;
    /**
     * Read when a row is tapped, not when it is bound, so setMenuItemListener may be called after
     * the rows are shown; with none set, taps do nothing.
     */
    private MenuItemListener listener;

    public MenuListAdapter(Context context, List<MenuInfo> menuItems) {
        this.menuItems = menuItems;
        this.context = context;
    }

    public MenuViewHolder createMenuViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent without being attached, so RecyclerView can
        // attach it while the layout's params still apply.
        return new MenuViewHolder(LayoutInflater.from(context).inflate(R.layout.extend_module_listitem, parent, false));
    }

    public void bindItem(MenuViewHolder holder, int position) {
        final MenuInfo menuInfo = menuItems.get(position);

        // An image resource of 0 means none, and the default form icon is shown instead.
        if (menuInfo.getImageRes() != 0) {
            holder.icon.setImageResource(menuInfo.getImageRes());
        } else {
            holder.icon.setImageResource(R.drawable.icon_header_newform_fe);
        }
        holder.nameView.setText(menuInfo.getName());
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(menuInfo);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Requires a non-null list, since its size is read directly.
        return menuItems.size();
    }

    public void setMenuItemListener(MenuItemListener listener) {
        this.listener = listener;
    }

    class MenuViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView icon;
        public LinearLayout layout;

        MenuViewHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.layout);
            icon = (ImageView) itemView.findViewById(R.id.extendmodule_image);
            nameView = (TextView) itemView.findViewById(R.id.extendmodule_text);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((MenuViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMenuViewHolder(parent, viewType);
    }

    public interface MenuItemListener {
        void onItemClick(MenuInfo menuInfo);
    }
}
