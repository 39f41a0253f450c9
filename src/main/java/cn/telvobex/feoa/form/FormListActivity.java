package cn.telvobex.feoa.form;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.android.library.utility.LoadingDialog;
import cn.telvobex.android.protocol.entity.FormTypeResponse;
import cn.telvobex.android.protocol.entity.FromTypeListRequest;
import cn.telvobex.android.protocol.entity.base.Response;
import cn.telvobex.android.protocol.model.FormTypeItem;
import cn.telvobex.android.shared.utility.ApiClient;
import cn.telvobex.android.shared.utility.ModelResponseHandler;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.view.FEToolbar;
import cn.telvobex.feoa.form.adapter.FormListAdapter;
import cn.telvobex.feoa.form.bean.FormListItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 新建表单：browses the form-type tree level by level. A folder (form type "0") opens its child
 * level, any other type opens NewFormActivity with the form's name and URL. The level shown is
 * kept on the application, so the list reopens where the user was after a new form is sent.
 */
public class FormListActivity extends FEActivity {

    private static final int PAGE_SIZE = 10;

    private FEToolbar toolbar;
    private ListView listView;
    private TextView emptyView;
    private FormListAdapter adapter;
    private FEApplication application;

    /** The level whose children are shown. */
    private FormListItemInfo currentItem;
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_list);
    }

    @Override
    public void initViews() {
        super.initViews();
        toolbar = (FEToolbar) findViewById(R.id.toolBar);
        listView = (ListView) findViewById(R.id.form_list_listview);
        emptyView = (TextView) findViewById(R.id.form_list_empty);
    }

    @Override
    public void initData() {
        super.initData();
        toolbar.setTitle(getString(R.string.form_list_title));
        application = (FEApplication) getApplication();
        adapter = new FormListAdapter(this);
        listView.setAdapter(adapter);

        currentItem = application.getCurrentFormItem();
        if (currentItem == null) {
            currentItem = new FormListItemInfo();
            application.setCurrentFormItem(currentItem);
        }
        showLevel(currentItem);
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
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openItem((FormListItemInfo) adapter.getItem(position));
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The last row in sight asks for the next page while the level has more rows
                // than are loaded.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && hasMore(currentItem)) {
                    loadPage(currentItem, currentItem.getPage() + 1);
                }
            }
        });
    }

    /**
     * After a new form is sent the list is brought back with CLEAR_TOP|SINGLE_TOP; the level is
     * reloaded so it shows the server's current state.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (currentItem != null) {
            loadPage(currentItem, 1);
        }
    }

    private void openItem(FormListItemInfo item) {
        if (item == null || item.getFormTypeItem() == null) {
            return;
        }
        FormTypeItem formTypeItem = item.getFormTypeItem();
        if ("0".equals(formTypeItem.getFormType())) {
            item.setParentItem(currentItem);
            if (item.getFormListId() == null) {
                item.setFormListId(formTypeItem.getFormListId());
            }
            currentItem = item;
            application.setCurrentFormItem(item);
            showLevel(item);
        } else {
            Intent intent = new Intent(this, NewFormActivity.class);
            intent.putExtra("TITLE_DATA_KEY", formTypeItem.getFormName());
            intent.putExtra("URL_DATA_KEY", formTypeItem.getFormUrl());
            startActivity(intent);
        }
    }

    /**
     * Shows a level's children, loading its first page when they are not loaded yet.
     */
    private void showLevel(FormListItemInfo item) {
        FormTypeItem formTypeItem = item.getFormTypeItem();
        if (formTypeItem != null && formTypeItem.getFormName() != null) {
            toolbar.setTitle(formTypeItem.getFormName());
        } else {
            toolbar.setTitle(getString(R.string.form_list_title));
        }
        adapter.setFormInfo(item);
        updateEmptyView();
        if (item.getChildFormTypeItems() == null) {
            loadPage(item, 1);
        }
    }

    /**
     * The level above, or finish at the top level, which is then forgotten.
     */
    private void goBack() {
        FormListItemInfo parent = currentItem == null ? null : currentItem.getParentItem();
        if (parent != null) {
            currentItem = parent;
            application.setCurrentFormItem(parent);
            showLevel(parent);
        } else {
            application.setCurrentFormItem(null);
            finish();
        }
    }

    private boolean hasMore(FormListItemInfo item) {
        List<FormListItemInfo> children = item.getChildFormTypeItems();
        return !loading && children != null && item.getTotalNums() > children.size();
    }

    private void loadPage(FormListItemInfo item, int page) {
        loading = true;
        if (page == 1) {
            LoadingDialog.showDefault(this);
        }
        FromTypeListRequest request = new FromTypeListRequest();
        request.setFormListId(item.getFormListId());
        request.setPage(String.valueOf(page));
        request.setPerPageNums(String.valueOf(PAGE_SIZE));
        request.setSearchKey(item.getSearchKey());
        ApiClient.sendRequest(request, createCallback(item, page));
    }

    /**
     * The reply lands in the level that asked for it, even when the user has moved on.
     */
    private ModelResponseHandler<FormTypeResponse> createCallback(final FormListItemInfo item, final int page) {
        return new ModelResponseHandler<FormTypeResponse>() {
            @Override
            public void onSuccess(Response<FormTypeResponse> response) {
                super.onSuccess(response);
                loading = false;
                LoadingDialog.dismiss();
                FormTypeResponse content = response.getRspContent();
                if (content == null || !"0".equals(content.getErrorCode())) {
                    updateEmptyView();
                    return;
                }
                int totalNums = 0;
                try {
                    totalNums = Integer.parseInt(content.getTotalNums());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                List<FormListItemInfo> children = item.getChildFormTypeItems();
                if (children == null || page == 1) {
                    children = new ArrayList<FormListItemInfo>();
                    item.setChildFormTypeItems(children);
                }
                if (content.getFormTypeItems() != null) {
                    for (FormTypeItem formTypeItem : content.getFormTypeItems()) {
                        FormListItemInfo child = new FormListItemInfo();
                        child.setFormTypeItem(formTypeItem);
                        children.add(child);
                    }
                }
                item.setPage(page);
                item.setTotalNums(totalNums);
                if (item == currentItem) {
                    adapter.setFormInfo(item);
                    updateEmptyView();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                loading = false;
                LoadingDialog.dismiss();
                updateEmptyView();
            }
        };
    }

    private void updateEmptyView() {
        List<FormListItemInfo> children = currentItem == null ? null : currentItem.getChildFormTypeItems();
        emptyView.setVisibility(children != null && children.size() == 0 ? View.VISIBLE : View.GONE);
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
