/*
 * Browses the address book as a department tree inside AddressBookListView. Tapping a person opens
 * the detail screen, while tapping a department shows that department's name in the toolbar and
 * shows its back arrow. onBackPressed climbs one level per press, and at the root it asks for a
 * second press before sending the logout broadcast. A loading dialog raised in onCreate is
 * dismissed by the list's load-complete callback. After a load, the name of the first child is
 * stored once as the user's department and sent as an analytics event.
 */
package cn.telvobex.feoa.addressbook.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.android.library.utility.FELog;
import cn.telvobex.android.library.utility.JsonUtils;
import cn.telvobex.android.library.utility.LoadingDialog;
import cn.telvobex.android.library.view.addressbooklistview.AddressBookListView;
import cn.telvobex.android.library.view.addressbooklistview.been.AddressBookListItem;
import cn.telvobex.android.library.view.pulltorefreshlistview.FEPullToRefreshListView;
import cn.telvobex.android.protocol.model.AddressBookItem;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.android.shared.utility.ToastUtils;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.addressbook.activity.AddressBookDetailActivity;
import cn.telvobex.feoa.addressbook.activity.TwoStyleAddressbookActivity;
import cn.telvobex.feoa.addressbook.adapter.AddressBookItemAdapter;
import cn.telvobex.feoa.commonality.ThecontactPersonSearchActivity;
import cn.telvobex.feoa.commonality.util.PreferenceHelper;
import cn.telvobex.feoa.commonality.util.StringUtils;
import cn.telvobex.feoa.commonality.view.FEToolbar;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class AddressBookListFragment extends Fragment {

    private AddressBookListView addressBookListView;

    /**
     * Set by the first back press at the root; the next back press there logs out. Reset by
     * openItem and onPause.
     */
    private boolean backPressed;

    private View emptyView;

    private AddressBookItemAdapter adapter;

    private FEToolbar toolbar;

    private AddressBookListView.OnLoadListener onLoadListener = new AddressBookListView.OnLoadListener() {

        @Override
        public void onLoadStart(AddressBookListItem item) {
            // Each load shows the dialog; onLoadComplete dismisses it only if it is still visible.
            LoadingDialog.showDefault(getActivity());
        }

        @Override
        public void onLoadComplete(AddressBookListItem item) {
            if (LoadingDialog.isShowing()) {
                LoadingDialog.dismiss();
            }
            // Refreshes the adapter so it shows the newly loaded level, then records the
            // department, which runs only once per stored preference.
            adapter.refresh();

            recordDepartment(item);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.addressbook_list, viewGroup, false);
        initView(v);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shown before any view exists, so the first load's completion is what dismisses it.
        LoadingDialog.showDefault(getActivity());
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initAdapter();
        initListeners();
    }

    private void initView(View v) {
        toolbar = (FEToolbar) v.findViewById(R.id.toolBar);
        // With flagE set and the two-tab screen active, the toolbar is hidden entirely; onDestroy
        // resets isActive.
        if (((FEApplication) getActivity().getApplication()).flagE && TwoStyleAddressbookActivity.isActive) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.setTitleTextSize(14);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The return value is ignored; the toolbar arrow only walks up the tree.
                    if (onBackPressed()) {
                    }
                }
            });
            toolbar.setRightIcon(R.drawable.ic_action_search);
            toolbar.setRightImageClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ThecontactPersonSearchActivity.class);
                    getActivity().startActivity(intent);
                }
            });
        }

        addressBookListView = (AddressBookListView) v.findViewById(R.id.addressbook_list_addressbook);
        // Initialised here, while the adapter is attached later in initAdapter from
        // onActivityCreated.
        addressBookListView.initialize();
        emptyView = v.findViewById(R.id.addressbook_list_empty);
    }

    private void initAdapter() {
        toolbar.setTitle(getString(R.string.addressbook_default_title));
        // The root level shows the default title with no back arrow; openItem and onBackPressed
        // change both as the level changes.
        toolbar.setNavigationVisibility(View.GONE);

        adapter = new AddressBookItemAdapter(getActivity(), emptyView);
        addressBookListView.setAdapter(adapter);
        addressBookListView.setMode(1);
        addressBookListView.setAutoJudgePullRefreshAble(true);
    }

    private void initListeners() {
        addressBookListView.setOnItemClickListener(new FEPullToRefreshListView.OnItemClickListener() {

            @Override
            public void onItemClick(FEPullToRefreshListView listView, View view, int position, long id) {
                openItem(position);
            }
        });
        addressBookListView.setOnLoadListener(onLoadListener);
    }

    private void recordDepartment(AddressBookListItem item) {
        // Runs only while no department name is stored, so the first successful load fixes the
        // value for later sessions.
        if (!StringUtils.isNotEmpty(PreferenceHelper.getInstance().get("depertment_name", ""))) {
            String name = null;
            if (item != null && item.getChildren() != null && item.getChildren().size() > 0) {
                // The name of the first child of the loaded node is taken as the department.
                AddressBookListItem itemSon = item.getChildren().get(0);
                if (itemSon != null) {
                    FELog.infoTag("AddressBookListFragment", "-->>>>item:" + JsonUtils.toJson(itemSon));
                    AddressBookItem addressBookItem = itemSon.getAddressBookItem();
                    if (addressBookItem != null) {
                        name = addressBookItem.getName();
                        PreferenceHelper.getInstance().put("depertment_name", name);
                        FELog.infoTag("AddressBookListFragment", "-->>>>address:" + name);

                        Map<String, String> map = new HashMap<>();
                        map.put("deptName", name);
                        // The event carries the department name under the deptName key.
                        MobclickAgent.onEvent(getActivity(), "zh_6030001", map);
                    }
                }
            }
        }
    }

    private void openItem(int position) {
        // Any item tap cancels a pending exit confirmation.
        backPressed = false;
        AddressBookListItem item = adapter.getListItem(position);
        if (item == null) {
            return;
        }
        AddressBookItem addressBookItem = item.getAddressBookItem();
        if (addressBookItem == null) {
            return;
        }
        FEEnum.AddressBookItemType type = addressBookItem.getType();
        if (FEEnum.AddressBookItemType.AddressBookItemTypePerson.equals(type)) {
            Intent intent = new Intent(getActivity(), AddressBookDetailActivity.class);
            // The person record travels in the intent under personalInfo, with from set to
            // position.
            intent.putExtra("from", "position");
            intent.putExtra("personalInfo", addressBookItem);
            startActivity(intent);
        } else {
            String name = addressBookItem.getName();
            // For a non-person item, the toolbar takes its name and shows the back arrow that
            // leads up again.
            toolbar.setTitle(name);
            toolbar.setNavigationVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true when the press was handled here and false to let the host activity handle it.
     */
    public boolean onBackPressed() {
        if (addressBookListView == null) {
            return false;
        }
        if (addressBookListView.canGoBack()) {
            addressBookListView.goBack();
            // After going up, an empty title on the current item marks the root, which restores
            // the default title and hides the arrow.
            AddressBookListItem addressBookListItem = addressBookListView.getCurrentItem();
            String text = addressBookListItem.getTitle();
            if (toolbar != null) {
                if (StringUtils.isEmpty(text)) {
                    toolbar.setTitle(getString(R.string.addressbook_default_title));
                    toolbar.setNavigationVisibility(View.GONE);
                } else {
                    toolbar.setTitle(text);
                    toolbar.setNavigationVisibility(View.VISIBLE);
                }
            }
            return true;
        }
        if (getActivity() instanceof TwoStyleAddressbookActivity) {
            // Inside the two-tab screen the top level closes that screen, not the app.
            return false;
        }
        // While FEApplication.loading is set, no exit prompt is shown and the press passes to the
        // host.
        if (!FEApplication.loading) {
            if (!backPressed) {
                // The first press shows the exit hint and consumes the press; a second press
                // before any tap or pause sends the logout broadcast.
                ToastUtils.show(getResources().getString(R.string.list_exit));
                backPressed = true;
                return true;
            } else {
                FEActivity.logoutBroadcast(getActivity(), true);
                return false;
            }
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen clears the pending exit, so returning needs two presses again.
        backPressed = false;
        // Page tracking is paired: onPageStart in onResume, onPageEnd here, both under the same
        // page name.
        MobclickAgent.onPageEnd("AddressBookList");
        MobclickAgent.onPause(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AddressBookList");
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TwoStyleAddressbookActivity.isActive = false;
    }
}
