package cn.telvobex.feoa.form;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.android.library.utility.LoadingDialog;
import cn.telvobex.android.library.view.addressbooklistview.AddressBookListView;
import cn.telvobex.android.library.view.addressbooklistview.been.AddressBookListItem;
import cn.telvobex.android.library.view.pulltorefreshlistview.FEPullToRefreshListView;
import cn.telvobex.android.protocol.model.AddressBookItem;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.view.FEToolbar;
import cn.telvobex.feoa.form.adapter.PersonListAdapter;

import java.util.ArrayList;

/**
 * 选择人员：the address book with a check per person (departments open their level), and the
 * chosen persons below it, each with a delete button. "确定" returns the chosen persons' ids and
 * names (extras "personIDs" and "personNames") with RESULT_OK.
 */
public class FormPersonChooseActivity extends FEActivity {

    /**
     * What the person rows ask of the screen that holds the selection.
     */
    public interface PersonChooseCallback {
        /** A row's check (PersonListAdapter.MODE_CHECK) or delete (MODE_DELETE) was used. */
        void onItemAction(AddressBookListItem item, int mode);

        ArrayList<AddressBookListItem> getSelectedItems();

        boolean isSameItem(AddressBookListItem item1, AddressBookListItem item2);

        /** Index of the item in the list by isSameItem, or -1. */
        int indexOf(ArrayList<AddressBookListItem> items, AddressBookListItem item);
    }

    protected FEToolbar toolbar;
    private AddressBookListView addressBookListView;
    private ListView selectedListView;
    private TextView selectedTitleView;
    private PersonListAdapter checkAdapter;
    private PersonListAdapter selectedAdapter;
    protected final ArrayList<AddressBookListItem> selectedItems = new ArrayList<AddressBookListItem>();

    private final PersonChooseCallback chooseCallback = new PersonChooseCallback() {
        @Override
        public void onItemAction(AddressBookListItem item, int mode) {
            if (mode == PersonListAdapter.MODE_CHECK) {
                togglePerson(item);
            } else if (mode == PersonListAdapter.MODE_DELETE) {
                int index = indexOf(selectedItems, item);
                if (index != -1) {
                    selectedItems.remove(index);
                }
                refreshSelection();
            }
        }

        @Override
        public ArrayList<AddressBookListItem> getSelectedItems() {
            return selectedItems;
        }

        @Override
        public boolean isSameItem(AddressBookListItem item1, AddressBookListItem item2) {
            if (item1 == null || item2 == null) {
                return false;
            }
            AddressBookItem bookItem1 = item1.getAddressBookItem();
            AddressBookItem bookItem2 = item2.getAddressBookItem();
            return bookItem1 != null && bookItem2 != null && bookItem1.getId() != null
                    && bookItem1.getId().equals(bookItem2.getId()) && bookItem1.getType() == bookItem2.getType();
        }

        @Override
        public int indexOf(ArrayList<AddressBookListItem> items, AddressBookListItem item) {
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    if (isSameItem(items.get(i), item)) {
                        return i;
                    }
                }
            }
            return -1;
        }
    };

    private final AddressBookListView.OnLoadListener loadListener = new AddressBookListView.OnLoadListener() {
        @Override
        public void onLoadStart(AddressBookListItem item) {
            LoadingDialog.showDefault(FormPersonChooseActivity.this);
        }

        @Override
        public void onLoadComplete(AddressBookListItem item) {
            if (LoadingDialog.isShowing()) {
                LoadingDialog.dismiss();
            }
            updateTitle();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_person_choose);
    }

    @Override
    public void initViews() {
        super.initViews();
        toolbar = (FEToolbar) findViewById(R.id.toolBar);
        addressBookListView = (AddressBookListView) findViewById(R.id.form_person_choose_addressbook);
        addressBookListView.initialize();
        selectedTitleView = (TextView) findViewById(R.id.form_person_choose_selected_title);
        selectedListView = (ListView) findViewById(R.id.form_person_choose_selected);
    }

    @Override
    public void initData() {
        super.initData();
        toolbar.setTitle(getChooseTitle());
        toolbar.setRightText(getString(R.string.form_person_done));
        // singleSelect true keeps the other checks when one is toggled, so several persons can be
        // chosen.
        checkAdapter = new PersonListAdapter(this, PersonListAdapter.MODE_CHECK, true,
                FEEnum.AddressBookItemType.AddressBookItemTypePerson, chooseCallback);
        addressBookListView.setAdapter(checkAdapter);
        addressBookListView.setMode(AddressBookListView.MODE_TREE);
        selectedAdapter = new PersonListAdapter(this, PersonListAdapter.MODE_DELETE, true,
                FEEnum.AddressBookItemType.AddressBookItemTypePerson, chooseCallback);
        selectedListView.setAdapter(selectedAdapter);
        refreshSelection();
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        toolbar.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChooseDone(v, selectedItems);
            }
        });
        addressBookListView.setOnLoadListener(loadListener);
        // Departments are opened by the list itself; a person row toggles the person.
        addressBookListView.setOnItemClickListener(new FEPullToRefreshListView.OnItemClickListener() {
            @Override
            public void onItemClick(FEPullToRefreshListView listView, View view, int position, long id) {
                AddressBookListItem item = checkAdapter.getListItem(position);
                if (item != null && item.getAddressBookItem() != null
                        && item.getAddressBookItem().getType() == FEEnum.AddressBookItemType.AddressBookItemTypePerson) {
                    togglePerson(item);
                } else {
                    updateTitle();
                }
            }
        });
    }

    protected String getChooseTitle() {
        return getString(R.string.form_person_choose_title);
    }

    /**
     * Returns the chosen persons to the caller.
     */
    protected void onChooseDone(View view, ArrayList<AddressBookListItem> chosenItems) {
        ArrayList<String> ids = new ArrayList<String>();
        ArrayList<String> names = new ArrayList<String>();
        for (AddressBookListItem item : chosenItems) {
            ids.add(item.getAddressBookItem().getId());
            names.add(item.getAddressBookItem().getName());
        }
        Intent data = new Intent();
        data.putStringArrayListExtra("personIDs", ids);
        data.putStringArrayListExtra("personNames", names);
        setResult(RESULT_OK, data);
        finish();
    }

    private void togglePerson(AddressBookListItem item) {
        if (item == null || item.getAddressBookItem() == null
                || item.getAddressBookItem().getType() != FEEnum.AddressBookItemType.AddressBookItemTypePerson) {
            return;
        }
        int index = chooseCallback.indexOf(selectedItems, item);
        if (index == -1) {
            selectedItems.add(item);
        } else {
            selectedItems.remove(index);
        }
        refreshSelection();
    }

    /**
     * Redraws both lists from selectedItems: the checks of the rows shown, and the chosen list.
     */
    private void refreshSelection() {
        ArrayList<AddressBookListItem> shownItems = new ArrayList<AddressBookListItem>();
        for (int i = 0; i < checkAdapter.getCount(); i++) {
            shownItems.add(checkAdapter.getListItem(i));
        }
        checkAdapter.setItems(shownItems);
        selectedAdapter.setItems(new ArrayList<AddressBookListItem>(selectedItems));
        selectedTitleView.setText(getString(R.string.form_person_chosen) + "（" + selectedItems.size() + "）");
    }

    private void updateTitle() {
        AddressBookListItem current = addressBookListView.getCurrentItem();
        String title = current == null ? null : current.getTitle();
        toolbar.setTitle(title == null || title.length() == 0 ? getChooseTitle() : title);
    }

    /**
     * Up one address-book level, or leave the screen at the top level.
     */
    private void goBack() {
        if (addressBookListView.canGoBack()) {
            addressBookListView.goBack();
            updateTitle();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
