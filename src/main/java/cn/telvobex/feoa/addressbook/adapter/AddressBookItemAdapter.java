/*
 * Adapter for one level of the address book list. It is filled through setItems and draws each row
 * as either a person or an organisational unit. Person rows show the head image, name and
 * position, plus the number and a dial button when a phone exists. Other rows show a fixed company
 * or department icon and an arrow. An external empty view is shown or hidden from the item count
 * whenever the list is set or refreshed.
 */
package cn.telvobex.feoa.addressbook.adapter;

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
import cn.telvobex.feoa.detail.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录的级别列表
 */
public class AddressBookItemAdapter extends AddressBookAdapter {
    private Context context;
    private List<AddressBookListItem> items = new ArrayList<AddressBookListItem>();
    /**
     * Placeholder view toggled by updateEmptyView, which dereferences it without a null check.
     */
    private View emptyView;

    public AddressBookItemAdapter(Context context, View emptyView) {
        super();
        this.context = context;
        this.emptyView = emptyView;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view draws nothing.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getListItem(position);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // A fresh row is inflated on every call and convertView is ignored, so no widget state
        // carries over between rows.
        View listItemView = inflater.inflate(R.layout.addressbook_listitem, null);
        
        AddressBookViewHolder holder = new AddressBookViewHolder();
        holder.headImage = (ImageView) listItemView.findViewById(R.id.address_list_item_headimage);
        holder.arrowImage = (ImageView) listItemView.findViewById(R.id.address_list_item_arrow);
        holder.phoneView = (TextView) listItemView.findViewById(R.id.address_list_item_phone);
        holder.positionView = (TextView) listItemView.findViewById(R.id.address_list_item_position);
        holder.nameView = (TextView) listItemView.findViewById(R.id.address_list_item_name);
        holder.callButton = (ImageView) listItemView.findViewById(R.id.address_list_item_callbnt);
        
        listItemView.setTag(holder);
        listItemView.setBackgroundResource(R.drawable.listview_item_bg);
        
        // Empty or missing data returns the bare inflated row with no content.
        if (items == null || items.size() == 0) 
            return listItemView;

        AddressBookItem item = items.get(position).getAddressBookItem();
        if (item == null) 
            return listItemView;
        
        FEEnum.AddressBookItemType type = item.getType();
        final String imageHref = item.getImageHref();
        // Only the person type gets contact details; every other type, including unknown ones,
        // takes the else branch.
        if (FEEnum.AddressBookItemType.AddressBookItemTypePerson.equals(type)) {
            ImageLoader.loadServerImage(context, holder.headImage, imageHref, item.getId());
            holder.nameView.setText(item.getName());
            holder.arrowImage.setVisibility(View.INVISIBLE);
            holder.positionView.setVisibility(View.VISIBLE);
            holder.positionView.setText(item.getPosition());
            
            final String phone = item.getPhone();
            // A null or empty phone collapses the number text and hides the call button while
            // keeping its space.
            if (phone == null || phone.length() == 0) {
                holder.phoneView.setVisibility(View.GONE);
                holder.callButton.setVisibility(View.INVISIBLE);
            } else {
                holder.phoneView.setVisibility(View.VISIBLE);
                holder.phoneView.setText(phone);
                holder.callButton.setVisibility(View.VISIBLE);
                holder.callButton.setImageResource(R.drawable.private_telephone_icon);
                // A background colour of 0 is transparent, which clears any pressed-state
                // background left over from a touch.
                holder.callButton.setBackgroundColor(0);
            }

            // Gives press feedback: the pressed look on ACTION_DOWN and the normal look on any
            // other action. Returning false lets the click listener still fire.
            holder.callButton.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ImageView tel = (ImageView) v;
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        tel.setImageResource(R.drawable.silvery_tel_fe);
                        tel.setBackgroundResource(R.drawable.address_bnt_background_selected);
                    } else {
                        tel.setImageResource(R.drawable.blue_tel_fe);
                        tel.setBackgroundColor(0);
                    }
                    return false;
                }
            });
            holder.callButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 用intent启动拨打电话
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // ACTION_DIAL opens the dialer prefilled with the number captured for this
                    // row; it does not place the call itself.
                    intent.setData(Uri.parse("tel:" + phone));
                    context.startActivity(intent);
                }
            });
        } else {
            // Default and company types share the corporation icon; any other type gets the
            // department icon.
            if (FEEnum.AddressBookItemType.AddressBookItemTypeDefault.equals(type)) {
                holder.headImage.setImageResource(R.drawable.head_corporation_fe);
            } else if (FEEnum.AddressBookItemType.AddressBookItemTypeCompany.equals(type)) {
                holder.headImage.setImageResource(R.drawable.head_corporation_fe);
            } else {
                holder.headImage.setImageResource(R.drawable.head_department_fe);
            }
            holder.nameView.setText(item.getName());
            
            // Unit rows show only the icon, name and arrow; position and phone collapse while the
            // call button keeps its space.
            holder.arrowImage.setVisibility(View.VISIBLE);
            holder.callButton.setVisibility(View.INVISIBLE);
            holder.phoneView.setVisibility(View.GONE);
            holder.positionView.setVisibility(View.GONE);
        }
        return listItemView;
    }

    /**
     * 更新空view的状态
     */
    public void updateEmptyView() {
        // A null or empty list shows the empty view; any items hide it.
        if(items == null || items.size() == 0){
            emptyView.setVisibility(View.VISIBLE);
        }else{
            emptyView.setVisibility(View.GONE);
        }
    }
    /**
     * Redraws the rows and the empty view after a load.
     */
    public void refresh() {
        updateEmptyView();
        notifyDataSetChanged();
    }

    @Override
    public void setItems(ArrayList<AddressBookListItem> items) {
        // The list is stored as given, not copied, so later changes to it appear after the next
        // refresh.
        this.items = items;
        updateEmptyView();
        notifyDataSetChanged();
    }
    
    /**
     * Holds the row's widget references; it is set as the row tag, but getView never reads it
     * back.
     */
    class AddressBookViewHolder {
        ImageView headImage;
        ImageView arrowImage;
        ImageView callButton;
        TextView nameView;
        TextView positionView;
        TextView phoneView;
    }

}
