/*
 * Adapter for contact search results built on AddressBookAdapter. setItems stores the given list,
 * toggles the optional empty view and refreshes. getView binds each row through a
 * ContactViewHolder kept in the view's tag. Only person entries are filled in: name, position,
 * avatar and, when a phone number exists, the number and a call button that opens the dialer. Each
 * bind clears the holder's views first, so a recycled row never shows the previous contact's data
 * or dial action.
 */
package cn.telvobex.feoa.commonality.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvobex.android.library.view.addressbooklistview.adapter.AddressBookAdapter;
import cn.telvobex.android.library.view.addressbooklistview.been.AddressBookListItem;
import cn.telvobex.android.protocol.model.AddressBookItem;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.util.StringUtils;
import cn.telvobex.feoa.detail.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ContactSearchAdapter extends AddressBookAdapter {

    private final Context context;
    private View emptyView;
    /**
     * Replaced as a whole by setItems and may become null, which getCount treats as zero rows.
     */
    private List<AddressBookListItem> items = new ArrayList<>();

    @Override
    public Object getItem(int position) {
        return getListItem(position);
    }

    public ContactSearchAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public AddressBookListItem getListItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ContactViewHolder holder;

        if (convertView == null) {
            holder = new ContactViewHolder();
            convertView = inflater.inflate(R.layout.thecontact_search_listitem, null);
            holder.avatarIcon = (ImageView) convertView.findViewById(R.id.the_contact_search_item_icon);
            holder.iconText = (TextView) convertView.findViewById(R.id.the_contact_item_icon_tv);
            holder.phoneText = (TextView) convertView.findViewById(R.id.address_list_item_phone);
            holder.positionText = (TextView) convertView.findViewById(R.id.address_list_item_position);
            holder.nameText = (TextView) convertView.findViewById(R.id.address_list_item_name);
            holder.callButton = (ImageView) convertView.findViewById(R.id.address_list_item_callbnt);
            holder.bottomText = (TextView) convertView.findViewById(R.id.address_list_item_bottom);

            // Keeping the holder in the tag lets recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        //初始化数据
        convertView.setBackgroundResource(R.drawable.listview_item_bg);
        // With no items the row is returned with only its background set.
        if (items == null || items.size() == 0) {
            return convertView;
        }

        // Reset everything first because rows are recycled: a non-person item or a contact without
        // a phone must not keep the last contact's text, phone or click handler. INVISIBLE keeps
        // the call button's space so rows line up.
        holder.avatarIcon.setImageDrawable(null);
        holder.iconText.setText("");
        holder.nameText.setText("");
        holder.positionText.setText("");
        holder.phoneText.setVisibility(View.GONE);
        holder.callButton.setVisibility(View.INVISIBLE);
        holder.callButton.setOnClickListener(null);
        AddressBookItem item = items.get(position).getAddressBookItem();
        if (item != null) {
            FEEnum.AddressBookItemType type = item.getType();
            holder.imageHref = item.getImageHref();
            //普通人员
            if (FEEnum.AddressBookItemType.AddressBookItemTypePerson.equals(type)) {
                String id = item.getId();
                String name = item.getName();
                // The avatar is loaded into the icon view from the item's image href, with the id
                // passed along.
                ImageLoader.loadServerImage(context, holder.avatarIcon, item.getImageHref(), id);
                holder.iconText.setText("");
                holder.nameText.setText(name);
                holder.positionText.setVisibility(View.VISIBLE);
                holder.positionText.setText(item.getPosition());

                final String phone = item.getPhone();
                // StringUtils.isNotEmpty decides whether the phone and call button show; a zero
                // background color keeps the button transparent until it is pressed.
                if (StringUtils.isNotEmpty(phone)) {
                    holder.phoneText.setVisibility(View.VISIBLE);
                    holder.phoneText.setText(phone);
                    holder.callButton.setVisibility(View.VISIBLE);
                    holder.callButton.setImageResource(R.drawable.private_telephone_icon);
                    holder.callButton.setBackgroundColor(0);
                } else {
                    holder.phoneText.setVisibility(View.GONE);
                    holder.callButton.setVisibility(View.INVISIBLE);
                }
                // Pressed feedback: ACTION_DOWN sets the selected background, and any other
                // action, such as a move, up or cancel, clears it. Returning false leaves the
                // event unconsumed so the click listener below still fires.
                holder.callButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        ImageView imgView = (ImageView) v;
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            imgView.setBackgroundResource(R.drawable.address_bnt_background_selected);
                        } else {
                            imgView.setBackgroundColor(0);
                        }
                        return false;
                    }
                });
                //点击拨打电话
                holder.callButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL opens the dialer with the number filled in rather than
                        // placing the call; phone was captured as final when the row was bound.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + phone));
                        context.startActivity(intent);
                    }
                });
            }
        }
        // bottomText is hidden only when exactly one result is listed, and shown on every row
        // otherwise.
        if (items.size() == 1) {
            holder.bottomText.setVisibility(View.GONE);
        } else {
            holder.bottomText.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * emptyView, when set, is visible for a null or empty list and hidden otherwise.
     */
    private void updateEmptyView() {
        if (emptyView != null) {
            if (items == null || items.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setItems(ArrayList<AddressBookListItem> items) {
        // The list is stored as given, and the empty view is updated before the refresh.
        this.items = items;
        updateEmptyView();
        notifyDataSetChanged();
    }

    /**
     * Per-row view cache kept in the row's tag.
     */
    class ContactViewHolder {
        TextView nameText;
        TextView phoneText;
        TextView bottomText;
        TextView positionText;
        TextView iconText;
        ImageView callButton;
        ImageView avatarIcon;
        String imageHref;
    }
}
