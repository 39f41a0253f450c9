/*
 * Shows address book entries in either check mode or delete mode. In check mode checkStates runs
 * in parallel with items: setItems rebuilds it from the callback's selected items, matched through
 * isSameItem, and toggleCheck changes it. In delete mode each row shows a confirming delete button
 * instead. Taps on either control are reported to callback.onItemAction with the item and the
 * mode; the listeners themselves change no state.
 */
package cn.telvobex.feoa.form.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.telvobex.android.library.view.DeleteButton;
import cn.telvobex.android.library.view.addressbooklistview.adapter.AddressBookAdapter;
import cn.telvobex.android.library.view.addressbooklistview.been.AddressBookListItem;
import cn.telvobex.android.protocol.model.AddressBookItem;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.view.ThreeStateCheckBox;
import cn.telvobex.feoa.form.FormPersonChooseActivity;

import java.util.ArrayList;

public class PersonListAdapter extends AddressBookAdapter {

    /**
     * Static but not final, so both mode values can be reassigned from outside.
     */
    public static int MODE_CHECK = 0;

    public static int MODE_DELETE = 1;

    class ViewHolder {
        DeleteButton deleteButton;
        ThreeStateCheckBox checkBox;
        TextView nameView;
    }

    private int mode = MODE_CHECK;
    private ArrayList<AddressBookListItem> items = new ArrayList();

    /**
     * Filled only in check mode; it has to match items in size before getView runs in that mode.
     */
    private ArrayList<Boolean> checkStates = new ArrayList();
    private Context context;
    private FormPersonChooseActivity.PersonChooseCallback callback;
    private boolean singleSelect;

    /**
     * With a person or position type, rows of another type get no controls; any other type leaves
     * every row checkable.
     */
    private FEEnum.AddressBookItemType itemType;

    /**
     * True paints rows transparent instead of the list item background.
     */
    private boolean transparentBackground = false;

    @Override
    public Object getItem(int position) {
        // Delegates to getListItem, so it returns the AddressBookListItem at that position.
        return getListItem(position);
    }

    public PersonListAdapter(Context context, int mode, boolean singleSelect, FEEnum.AddressBookItemType itemType, FormPersonChooseActivity.PersonChooseCallback callback) {
        this.context = context;
        this.mode = mode;
        this.singleSelect = singleSelect;
        this.itemType = itemType;
        this.callback = callback;
    }

    public PersonListAdapter(Context context, int mode, FormPersonChooseActivity.PersonChooseCallback callback, boolean transparent) {
        // This constructor always uses the person type with singleSelect false.
        this(context, mode, false, FEEnum.AddressBookItemType.AddressBookItemTypePerson, callback);
        this.transparentBackground = transparent;
    }

    @Override
    public int getCount() {
        return null == items ? 0 : items.size();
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.form_list_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.form_list_item_name);
            holder.checkBox = (ThreeStateCheckBox) convertView.findViewById(R.id.form_list_item_checkbox);
            holder.deleteButton = (DeleteButton) convertView.findViewById(R.id.form_list_item_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AddressBookListItem item = items.get(position);
        AddressBookItem bookItem = item.getAddressBookItem();
        if (bookItem != null) {
            holder.nameView.setText(bookItem.getName());
        }

        if (transparentBackground) {
            convertView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            convertView.setBackgroundResource(R.drawable.listview_item_bg);
        }

        if (mode == MODE_CHECK) {
            // Items of another type than the chosen person/position type cannot be checked
            if (itemType != bookItem.getType() && isSelectableType()) {
                holder.deleteButton.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.GONE);
            } else {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.INVISIBLE);
            }
            // Requires a state at this index, which setItems or toggleCheck supplied.
            boolean check = checkStates.get(position);
            holder.checkBox.setCheckStateType(check ? ThreeStateCheckBox.STATE_CHECKED : ThreeStateCheckBox.STATE_UNCHECKED);
            // A new listener is set on each bind so it reports the item at this row's current
            // position.
            holder.checkBox.setOnCheckStateListener(new ThreeStateCheckBox.OnCheckStateListener() {
                @Override
                public void onCheckStateChanged(View view, int state) {
                    // The adapter does not flip checkStates here; they change only in setItems and
                    // toggleCheck.
                    callback.onItemAction(items.get(position), mode);
                }
            });
        } else if (mode == MODE_DELETE) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.INVISIBLE);
            holder.deleteButton.setOnConfirmClickListener(new DeleteButton.OnConfirmClickListener() {
                @Override
                public void onConfirmClick(View view) {
                    callback.onItemAction(items.get(position), mode);
                }
            });
        }

        return convertView;
    }

    @Override
    public void setItems(ArrayList<AddressBookListItem> items) {
        // In check mode all states are reset to false, then each item is matched against the
        // callback's selected items. Example: items [A, B, C] with selected [C] give [false,
        // false, true].
        this.items = items;
        if (mode == MODE_CHECK) {
            resetCheckStates();
            if (this.items != null) {
                for (int index = 0; index < this.items.size(); index++) {
                    AddressBookListItem item = items.get(index);
                    // The selected list is fetched again for every item, not once per call.
                    ArrayList<AddressBookListItem> selectedItems = callback.getSelectedItems();
                    if (selectedItems != null) {
                        for (AddressBookListItem selectedItem : selectedItems) {
                            if (callback.isSameItem(selectedItem, item)) {
                                checkStates.set(index, true);
                            }
                        }
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * With null items the old states are kept, not cleared.
     */
    private void resetCheckStates() {
        if (items != null) {
            checkStates.clear();
            for (int i = 0; i < items.size(); i++) {
                checkStates.add(false);
            }
        }
    }

    public void toggleCheck(AddressBookListItem item) {
        // The index comes from callback.indexOf, which decides what counts as the same item.
        int index = callback.indexOf(items, item);
        if (index != -1) {
            boolean state = checkStates.get(index);
            // With singleSelect false every state is cleared before the flip. Example: [true,
            // false, false] toggling index 2 gives [false, false, true]; with singleSelect true
            // the other states stay as they are.
            if (!singleSelect) {
                resetCheckStates();
            }
            checkStates.set(index, !state);
        } else {
            if (checkStates != null) {
                // When the item is not in the list, only the first checked state, if any, is
                // cleared.
                int position = checkStates.indexOf(true);
                if (position != -1) {
                    checkStates.set(position, false);
                }
            }
        }
        notifyDataSetChanged();
    }

    private boolean isSelectableType() {
        // True only for the person and position types.
        return itemType == FEEnum.AddressBookItemType.AddressBookItemTypePerson || itemType == FEEnum.AddressBookItemType.AddressBookItemTypePosition;
    }
}
