/*
 * Address-book list adapter that draws each contact as an Avatar row and decides how empty results
 * are handled. listItems and contactItems are kept parallel: entry i of contactItems is the
 * AddressBookItem taken from entry i of listItems, and getView reads the contact by position.
 * setItems picks one of three outcomes from listType and AddressBookListView.isSearchMode: keep
 * the old rows and signal the handler, clear both lists, or replace them. It then notifies the
 * list.
 */
package cn.telvobex.feoa.commonality.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.telvobex.android.library.utility.DensityUtil;
import cn.telvobex.android.library.view.addressbooklistview.AddressBookListView;
import cn.telvobex.android.library.view.addressbooklistview.adapter.AddressBookAdapter;
import cn.telvobex.android.library.view.addressbooklistview.been.AddressBookListItem;
import cn.telvobex.android.protocol.model.AddressBookItem;
import cn.telvobex.android.shared.utility.ToastUtils;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.collaboration.view.Avatar;
import cn.telvobex.feoa.commonality.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public final class AddressBookListAdapter extends AddressBookAdapter {

    private final List<AddressBookListItem> listItems = new ArrayList<>();
    private final List<AddressBookItem> contactItems = new ArrayList<>();
    private final Context context;
    /**
     * listType is passed to every Avatar and also selects the empty-result rules in setItems.
     */
    private int listType = 1;
    private Handler handler;
    private boolean largeAvatar = false;

    private AddressBookListAdapter(Context context) {
        this.context = context;
        listType = 1;
    }

    public AddressBookListAdapter(Context context, Handler handler, boolean isLarge, int avatarType) {
        this(context);
        this.handler = handler;
        largeAvatar = isLarge;
        listType = avatarType;
    }

    @Override
    public int getCount() {
        return listItems == null ? 0 : listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return getListItem(position);
    }

    @Override
    public AddressBookListItem getListItem(int position) {
        return listItems == null ? null : listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Avatar avatar;
        if (convertView == null) {
            avatar = new Avatar(listType, context);
            // 复杂化一下布局
            FrameLayout row = new FrameLayout(context);
            // Rows are 56dp tall with large avatars and 48dp otherwise.
            FrameLayout.LayoutParams lp = largeAvatar ? new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(56))
                    : new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    DensityUtil.dpToPx(48));
            row.addView(avatar, lp);
            convertView = row;

        } else {
            final FrameLayout row = (FrameLayout) convertView;
            // A recycled row is the FrameLayout built above, whose only child is the Avatar.
            avatar = (Avatar) row.getChildAt(0);
        }
        AddressBookItem item = contactItems.get(position);
        avatar.setName(StringUtils.normalizePunctuation(contactItems.get(position).getName()));
        avatar.setAvatarFace(item);
        return convertView;
    }

    /**
     * 初始化联系人 设置数据
     */
    @Override
    public void setItems(ArrayList<AddressBookListItem> items) {
        if (items != null) {
            // For types 1 and 5 an empty result keeps the old rows, sends message 10011 to the
            // handler and shows a not-found toast unless largeAvatar is set, with or without
            // search mode. Type 4 takes the same path only outside search mode.
            if ((items.size() == 0) && (listType == 1 || listType == 5)) {
                if (handler != null) {
                    handler.sendEmptyMessage(10011);
                }
                if (!largeAvatar) {
                    ToastUtils.show(context.getResources().getString(R.string.result_not_found));
                }
            } else if ((items.size() == 0) && (listType == 4)
                    && !AddressBookListView.isSearchMode) {
                if (handler != null) {
                    handler.sendEmptyMessage(10011);
                }
                if (!largeAvatar) {
                    ToastUtils.show(context.getResources().getString(R.string.result_not_found));
                }
            } else if ((items.size() == 0) && AddressBookListView.isSearchMode) {
                listItems.clear();
                contactItems.clear();
            } else {
                // Both lists are cleared and refilled together so their indexes stay aligned.
                listItems.clear();
                contactItems.clear();
                listItems.addAll(items);

                for (AddressBookListItem addressBookListItem : items) {
                    contactItems.add(addressBookListItem.getAddressBookItem());
                }
            }
        } else {
            // A null list clears both lists.
            listItems.clear();
            contactItems.clear();
        }
        // Notifies in every branch, including the ones that kept the old rows.
        notifyDataSetChanged();
    }
}
