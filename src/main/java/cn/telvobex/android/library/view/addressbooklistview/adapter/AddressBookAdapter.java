/*
 * Base adapter for the address-book list view; getItem forwards to the typed getListItem, and
 * subclasses receive their rows through setItems.
 */
package cn.telvobex.android.library.view.addressbooklistview.adapter;

import android.widget.BaseAdapter;

import cn.telvobex.android.library.view.addressbooklistview.been.AddressBookListItem;

import java.util.ArrayList;

public abstract class AddressBookAdapter extends BaseAdapter {
    public abstract void setItems(ArrayList<AddressBookListItem> items);

    @Override
    public Object getItem(int position) {
        return getListItem(position);
    }

    public abstract AddressBookListItem getListItem(int position);
}
