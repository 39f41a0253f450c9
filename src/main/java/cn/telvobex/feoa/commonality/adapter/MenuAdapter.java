/*
 * Adapter for popup menu entries built from MenuInfo, drawn in one of three layout styles. Style 0
 * uses the menu popup row, highlights the entry at selectedIndex and can show tip badges on the
 * entries named by the menu_proceeding and menu_message strings. Style 1 uses the new-matter row
 * with a selected background, and style 2 uses the same row with black text and a wrap-content
 * icon. setSelectedIndex refreshes the list itself, while setTipsVisible only stores flags that
 * take effect at the next redraw.
 */
package cn.telvobex.feoa.commonality.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.telvobex.android.library.view.ResizeTextView;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.bean.MenuInfo;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends BaseAdapter {

    private Context context;
    private List<MenuInfo> menuItems = new ArrayList<>();
    /**
     * Position of the highlighted entry in style 0; starts at the first entry.
     */
    private int selectedIndex = 0;
    /**
     * Chooses the row layout in getView; the constructor's value replaces this default.
     */
    public int layoutStyle = 2;

    private boolean proceedingTipVisible;
    private boolean messageTipVisible;

    public MenuAdapter(Context context, List<MenuInfo> menuItems, int layoutStyle) {
        this.context = context;
        this.menuItems = menuItems;
        this.layoutStyle = layoutStyle;
    }

    @Override
    public int getCount() {
        // A null or empty list counts as zero entries.
        return (menuItems == null || menuItems.size() == 0) ? 0 : menuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // For styles 0 to 2 each call inflates a new row, so a recycled convertView is not reused.
        switch (layoutStyle) {
            case 0:
                convertView = inflater.inflate(R.layout.menu_popupwindow_item, null);
                break;
            case 1:
                convertView = inflater.inflate(R.layout.new_matter_popupwindow_item, null);
                convertView.setBackgroundResource(R.drawable.menu_item_background_selected);
                break;
            case 2:
                convertView = inflater.inflate(R.layout.new_matter_popupwindow_item, null);
                break;
        }
        ResizeTextView textView = (ResizeTextView) convertView.findViewById(R.id.menu_item_text);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.menu_item_image);
        ImageView tipsImageView;
        // Only the style 0 layout holds a tips view, so the other styles keep it null.
        if (layoutStyle == 0) {
            tipsImageView = (ImageView) convertView.findViewById(R.id.menu_item_tips);
        } else {
            tipsImageView = null;
        }

        if (menuItems != null && menuItems.size() != 0) {
            MenuInfo info = menuItems.get(position);
            switch (layoutStyle) {
                case 0:
                    // The selected entry gets the chosen-state icon and text color 0xFF3CA1FC; the
                    // others get the normal icon and the list title color.
                    if (selectedIndex == position) {
                        imageView.setBackgroundResource(info.getChooseOnImageRes());
                        textView.setTextColor(0xFF3CA1FC);
                    } else {
                        imageView.setBackgroundResource(info.getImageRes());
                        textView.setTextColor(context.getResources().getColor(R.color.list_item_title_color));
                    }
                    // Badges are matched by the entry's display name against string resources.
                    // Entries matching neither name keep the badge as the layout inflates it.
                    if (info.getName().equals(context.getResources().getString(R.string.menu_proceeding))) {
                        if (proceedingTipVisible) {
                            tipsImageView.setVisibility(View.VISIBLE);
                        } else {
                            tipsImageView.setVisibility(View.GONE);
                        }
                    }
                    if (info.getName().equals(context.getResources().getString(R.string.menu_message))) {
                        if (messageTipVisible) {
                            tipsImageView.setVisibility(View.VISIBLE);
                        } else {
                            tipsImageView.setVisibility(View.GONE);
                        }
                    }
                    break;
                case 1:
                    imageView.setImageResource(info.getImageRes());
                    break;
                case 2:
                    textView.setTextColor(Color.BLACK);
                    // The icon size is set to wrap content before the image, so the icon takes the
                    // drawable's own size.
                    imageView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    imageView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    imageView.setImageResource(info.getImageRes());
                    break;
            }
            textView.setText(info.getName());
        }
        return convertView;
    }

    /**
     * No notifyDataSetChanged here; the badges change at the next getView, for example after
     * setSelectedIndex.
     */
    public void setTipsVisible(boolean proceedingTip, boolean messageTip) {
        proceedingTipVisible = proceedingTip;
        messageTipVisible = messageTip;
    }
}
