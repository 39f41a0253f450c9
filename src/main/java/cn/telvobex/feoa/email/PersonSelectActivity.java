package cn.telvobex.feoa.email;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.android.library.utility.LoadingDialog;
import cn.telvobex.android.library.view.addressbooklistview.been.AddressBookListItem;
import cn.telvobex.android.library.view.addressbooklistview.loader.AddressBookLoader;
import cn.telvobex.android.protocol.entity.AddressBookRequest;
import cn.telvobex.android.protocol.entity.AddressBookResponse;
import cn.telvobex.android.protocol.model.AddressBookItem;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.android.shared.utility.ToastUtils;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.view.FEToolbar;

import java.util.ArrayList;
import java.util.List;

/**
 * 人员选择：从通讯录中选择收件人、抄送人、密送人（或流程中的人员、岗位）。<br>
 * Picks persons from the address book, searched by name and loaded page by page. The extra
 * "PERSON_LIST" (ArrayList of AddressBookItem) is the selection to start from, "title" the
 * toolbar title, and the optional EXTRA_DATA_SOURCE_TYPE (an AddressBookItemType value) lists
 * positions instead of persons. The result always carries "PERSON_LIST": the new selection with
 * RESULT_OK after "确定", or the starting selection unchanged with RESULT_CANCELED after Back.
 */
public class PersonSelectActivity extends FEActivity {

    public static final String EXTRA_DATA_SOURCE_TYPE = "dataSourceType";
    private static final int PAGE_SIZE = 10;

    private FEToolbar toolbar;
    private EditText searchEdit;
    private Button searchButton;
    private TextView selectedView;
    private ListView listView;
    private TextView emptyView;

    private ArrayList<AddressBookItem> originalSelection;
    private final ArrayList<AddressBookItem> selection = new ArrayList<AddressBookItem>();
    private final List<AddressBookItem> items = new ArrayList<AddressBookItem>();
    private PersonAdapter adapter;
    private AddressBookLoader loader;
    private FEEnum.AddressBookItemType dataSourceType = FEEnum.AddressBookItemType.AddressBookItemTypePerson;

    private String searchKey = "";
    private int page = 0;
    private boolean loading;
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_person_select);
    }

    @Override
    public void initViews() {
        super.initViews();
        toolbar = (FEToolbar) findViewById(R.id.toolBar);
        searchEdit = (EditText) findViewById(R.id.person_select_search_edit);
        searchButton = (Button) findViewById(R.id.person_select_search_btn);
        selectedView = (TextView) findViewById(R.id.person_select_selected);
        listView = (ListView) findViewById(R.id.person_select_list);
        emptyView = (TextView) findViewById(R.id.person_select_empty);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        originalSelection = (ArrayList<AddressBookItem>) intent.getSerializableExtra("PERSON_LIST");
        if (originalSelection == null) {
            originalSelection = new ArrayList<AddressBookItem>();
        }
        selection.addAll(originalSelection);
        String title = intent.getStringExtra("title");
        toolbar.setTitle(title == null ? getString(R.string.person_select_title) : title);
        toolbar.setRightText(getString(R.string.collaboration_recorder_ok));
        FEEnum.AddressBookItemType type = FEEnum.findAddressBookItemType(intent.getIntExtra(EXTRA_DATA_SOURCE_TYPE,
                FEEnum.AddressBookItemType.AddressBookItemTypePerson.getValue()));
        if (type != null) {
            dataSourceType = type;
        }

        adapter = new PersonAdapter(this);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        showSelection();

        loader = new AddressBookLoader(this);
        loader.setListener(loadListener);
        search("");
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(RESULT_OK, selection);
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(searchEdit.getText().toString().trim());
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(searchEdit.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(items.get(position));
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The next page is asked for when the last row shows.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadNextPage();
                }
            }
        });
    }

    /**
     * Back returns the starting selection unchanged.
     */
    @Override
    public void onBackPressed() {
        finishWith(RESULT_CANCELED, originalSelection);
    }

    private void finishWith(int resultCode, ArrayList<AddressBookItem> persons) {
        Intent data = new Intent();
        data.putExtra("PERSON_LIST", new ArrayList<AddressBookItem>(persons));
        setResult(resultCode, data);
        finish();
    }

    /**
     * Starts a new list for the key; "" lists everyone.
     */
    private void search(String key) {
        // Answers of an earlier search still on the way go to its loader, which no longer listens.
        loader.setListener(null);
        loader = new AddressBookLoader(this);
        loader.setListener(loadListener);
        searchKey = key;
        page = 0;
        hasMore = true;
        loading = false;
        items.clear();
        adapter.notifyDataSetChanged();
        LoadingDialog.showDefault(this);
        loadNextPage();
    }

    private void loadNextPage() {
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        AddressBookRequest request = new AddressBookRequest();
        request.setParentItemType(FEEnum.AddressBookItemType.AddressBookItemTypeDefault);
        request.setParentItemID("");
        request.setDataSourceType(dataSourceType);
        request.setFilterType(FEEnum.AddressBookFilterType.AddressBookFilterTypeRegister);
        request.setSearchKey(searchKey);
        request.setPage(String.valueOf(page + 1));
        request.setPerPageNums(String.valueOf(PAGE_SIZE));
        loader.sendRequest(request);
    }

    private final AddressBookLoader.AddressBookLoadListener loadListener = new AddressBookLoader.AddressBookLoadListener() {
        @Override
        public void onLoadSuccess(AddressBookResponse response, int itemIndex, AddressBookListItem item) {
            // An answer for a page already shown is dropped.
            if (itemIndex != page + 1) {
                return;
            }
            loading = false;
            LoadingDialog.dismiss();
            if (response == null || !"0".equals(response.getErrorCode())) {
                hasMore = false;
                if (response != null && response.getErrorMessage() != null) {
                    ToastUtils.show(response.getErrorMessage());
                }
                return;
            }
            List<AddressBookItem> pageItems = response.getItems();
            int count = 0;
            if (pageItems != null) {
                for (AddressBookItem pageItem : pageItems) {
                    // Only entries of the listed kind can be picked.
                    if (pageItem.getType() == null || pageItem.getType() == dataSourceType) {
                        items.add(pageItem);
                    }
                    count++;
                }
            }
            page = itemIndex;
            hasMore = count >= PAGE_SIZE;
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onLoadFailure(Throwable throwable, String strMsg) {
            loading = false;
            hasMore = false;
            LoadingDialog.dismiss();
        }
    };

    private int indexInSelection(AddressBookItem item) {
        for (int i = 0; i < selection.size(); i++) {
            AddressBookItem picked = selection.get(i);
            if (picked.getId() != null && picked.getId().equals(item.getId())) {
                return i;
            }
        }
        return -1;
    }

    private void toggle(AddressBookItem item) {
        int index = indexInSelection(item);
        if (index >= 0) {
            selection.remove(index);
        } else {
            if (item.getType() == null) {
                item.setType(dataSourceType);
            }
            selection.add(item);
        }
        showSelection();
        adapter.notifyDataSetChanged();
    }

    /**
     * "已选：A、B" or the "none selected" text.
     */
    private void showSelection() {
        if (selection.isEmpty()) {
            selectedView.setText(R.string.person_select_none);
            return;
        }
        StringBuilder names = new StringBuilder();
        for (AddressBookItem item : selection) {
            if (names.length() > 0) {
                names.append("、");
            }
            names.append(item.getName());
        }
        selectedView.setText(getString(R.string.person_select_selected, names.toString()));
    }

    private class PersonAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        PersonAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.email_person_select_item, parent, false);
            }
            AddressBookItem item = items.get(position);
            TextView nameView = (TextView) convertView.findViewById(R.id.person_select_item_name);
            TextView infoView = (TextView) convertView.findViewById(R.id.person_select_item_info);
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.person_select_item_check);
            nameView.setText(item.getName());
            StringBuilder info = new StringBuilder();
            if (item.getDepartmentName() != null) {
                info.append(item.getDepartmentName());
            }
            if (item.getPosition() != null && item.getPosition().length() > 0) {
                if (info.length() > 0) {
                    info.append(" ");
                }
                info.append(item.getPosition());
            }
            infoView.setText(info.toString());
            infoView.setVisibility(info.length() == 0 ? View.GONE : View.VISIBLE);
            checkBox.setChecked(indexInSelection(item) >= 0);
            return convertView;
        }
    }
}
