/*
 * Notice home screen. It builds one ListPageFragment tab for each child of a named menu, shows the
 * tabs in a ViewPager with a TabLayout, and tracks the request type of the selected tab. Loads of
 * the new-notice list feed a WaterDrop badge with the unread count and the loaded items. Dragging
 * the badge away sends a delete request for those items' message ids, after which the current tab
 * reloads or the badge is restored. Pages reload on resume and when an EventBus refresh event
 * arrives, and badge changes are broadcast on the EventBus.
 */
package cn.telvobex.feoa.notice;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.telvobex.android.library.utility.FELog;
import cn.telvobex.android.protocol.entity.NoticesManageRequest;
import cn.telvobex.android.protocol.entity.NoticesManageResponse;
import cn.telvobex.android.protocol.entity.base.Response;
import cn.telvobex.android.shared.model.user.UserInfo;
import cn.telvobex.android.shared.utility.ApiClient;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.android.shared.utility.ModelResponseHandler;
import cn.telvobex.android.shared.utility.ToastUtils;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.addressbook.adapter.SectionPagerAdapter;
import cn.telvobex.feoa.commonality.bean.FEListItem;
import cn.telvobex.feoa.commonality.bean.MenuInfo;
import cn.telvobex.feoa.commonality.list.ListPageFragment;
import cn.telvobex.feoa.commonality.util.ListDataLoader;
import cn.telvobex.feoa.commonality.util.ListItemRouter;
import cn.telvobex.feoa.commonality.util.MenuManager;
import cn.telvobex.feoa.commonality.util.StatusBarUtils;
import cn.telvobex.feoa.commonality.util.StringUtils;
import cn.telvobex.feoa.commonality.view.FEToolbar;
import cn.telvobex.feoa.event.EventJPushRefreshMessageCenter;
import cn.telvobex.feoa.event.EventJPushRefreshNewMessageMenu;
import cn.telvobex.feoa.search.MessageSearchActivity;

import com.dk.view.drop.CoverManager;
import com.dk.view.drop.DropCover;
import com.dk.view.drop.WaterDrop;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 消息首页
 */
public class NoticeListFragment extends Fragment {

    private FEToolbar toolbar;
    private List<String> tabTitles;
    private List<Fragment> pages;
    private ViewPager pager;
    private WaterDrop dropView;
    private ArrayList<FEListItem> dropItems;//要删除的items
    /**
     * Badge count from the last new-notice load, reused to redraw the badge when a delete fails.
     */
    private int dropCount;

    /**
     * Index of the selected tab, updated in onPageSelected and used to pick the search screen's
     * title.
     */
    private int currentPage = 0;

    /**
     * List type of the selected page. It starts as the first menu's type and drives badge
     * dragging, reloads and the search extras.
     */
    private FEEnum.ListRequestType requestType;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fe_page_list_notice, container, false);
        // Registration happens each time a view is created, but unregistering waits for onDestroy,
        // so this check avoids a second register, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        initViews(view);

        // Must follow initViews, which looks up dropView.
        bindDragListener();

        StatusBarUtils.applyStatusBarPadding(getActivity(), toolbar);
        return view;
    }

    private void initViews(View view) {
        toolbar = (FEToolbar) view.findViewById(R.id.toolBar);
        toolbar.setRightIcon(R.drawable.ic_action_search);
        toolbar.setRightImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MessageSearchActivity.class);
                // Extras are added only when known, so the search screen may receive neither the
                // type nor the name.
                if (requestType != null)
                    intent.putExtra("request_type", requestType.getValue());
                if (tabTitles != null && currentPage < tabTitles.size())
                    intent.putExtra("request_NAME", tabTitles.get(currentPage));

                startActivity(intent);
            }
        });
        pager = (ViewPager) view.findViewById(R.id.viewpager_notice);
        TabLayout tabLayoutPage = (TabLayout) view.findViewById(R.id.page_tabLayout_notice);

        dropView = (WaterDrop) view.findViewById(R.id.drop);
        List<MenuInfo> listMenu = getMenuList();
        // Without the menu, no pages are built and the pager is left without an adapter.
        if (listMenu != null) {
            pages = new ArrayList<>();
            tabTitles = new ArrayList<>();
            for (MenuInfo info : listMenu) {
                // Every page shares the same click listener and load callback and differs only in
                // its list type.
                ListPageFragment fragment = new ListPageFragment();
                fragment.setItemClickListener(itemClickListener);
                fragment.setRequestType(info.getListType());
                fragment.setCallback(refreshCallback);
                pages.add(fragment);
                tabTitles.add(info.getName());
                tabLayoutPage.newTab().setText(info.getName());
            }

            // Page 0 is shown first, so requestType starts from the first menu entry.
            requestType = listMenu.get(0).getListType();
            SectionPagerAdapter pagerAdapter = new SectionPagerAdapter(getChildFragmentManager(), pages);
            pagerAdapter.setTitles(tabTitles);
            pager.setAdapter(pagerAdapter);
            // The visible tabs come from setupWithViewPager, which takes their labels from the
            // adapter's page titles.
            tabLayoutPage.setupWithViewPager(pager);

            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    currentPage = position;
                    updateToolbarTitle(position);
                    // Selecting a page both retitles the toolbar and decides whether the badge can
                    // be dragged.
                    updateTouchEnable(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // The first page's title is set directly here, because no page selection has happened
            // yet.
            updateToolbarTitle(0);
        }

    }

    /**
     * 更新新消息无法滑动的元素
     */
    private void updateTouchEnable(int position) {
        // Only the new-notice page lets the badge be dragged. The cast relies on every page being
        // a ListPageFragment, as initViews builds them.
        if (dropView != null && pages != null && pages.size() > position) {
            ListPageFragment page = (ListPageFragment) pages.get(position);
            if (page != null) {
                // This is also where requestType follows the selected tab.
                requestType = page.getRequestType();
                if (requestType == FEEnum.ListRequestType.ListRequestTypeNewNotice)
                    dropView.setTouchEnable(true);
                else
                    dropView.setTouchEnable(false);
            }
        }
    }

    /**
     * 监听
     */
    private void bindDragListener() {
        if (dropView != null)
            dropView.setOnDragCompeteListener(new DropCover.OnDragCompeteListener() {
                @Override
                public void onDrag() {
                    // A completed drag deletes the items from the last new-notice load.
                    removeSelectedMessages();
                }
            });
    }

    private void updateToolbarTitle(int index) {
        if (tabTitles != null && toolbar != null && tabTitles.size() >= index) {
            String title = tabTitles.get(index);
            toolbar.setTitleAndBack(title, false);
        }
    }

    /**
     * 当前选中页对应的菜单
     */
    public MenuInfo getCurrentMenu() {
        List<MenuInfo> listMenu = getMenuList();
        if (listMenu == null) {
            return null;
        }

        // The menu list is fetched again and indexed by the pager position, which matches only
        // because the pages were built from that list in the same order.
        return listMenu.get(pager.getCurrentItem());
    }

    private ListPageFragment.ItemClickListener itemClickListener = new ListPageFragment.ItemClickListener() {
        @Override
        public void onItemClick(FEListItem item) {
            // Items open only while a menu for the current tab can be resolved.
            if (getCurrentMenu() != null) {
                ListItemRouter.openListItem(getActivity(), item);
            }
        }
    };

    private ListDataLoader.ListLoadCallback refreshCallback = new ListDataLoader.ListLoadCallback() {
        @Override
        public void onLoadSuccess(ArrayList<FEListItem> child, int hasDrops, FEEnum.ListRequestType type, boolean finish) {
            FELog.infoTag("ListDataResponse", "-->>>>drop:" + hasDrops + "-->>type:" + type.getValue());
            // Only ListRequestTypeNewNotice loads touch the badge. The loaded list replaces dropItems, so
            // a later drag deletes exactly those items.
            if (type == FEEnum.ListRequestType.ListRequestTypeNewNotice && dropView != null) {
                dropItems = child;
                dropCount = hasDrops;
                showDropCount(dropCount);
            }
        }

        // Failed loads leave the badge and dropItems unchanged.
        @Override
        public void onLoadFailed(Throwable t, String rspCode, boolean finish) {
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusJPushRefreshMessage(EventJPushRefreshMessageCenter event) {
        if (event != null) {
            FELog.infoTag("MessageCenterListFragment", "-->>>>type--mc-:" + event.type);
            // Any non-negative event type reloads only the new-notice page; negative types are
            // ignored.
            if (event.type >= 0) {
                refreshList(FEEnum.ListRequestType.ListRequestTypeNewNotice);
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshNotices();
    }

    private void refreshNotices() {
        // On every resume both tabs reload, but only while the current request type is ListRequestTypeNewNotice.
        if (requestType == FEEnum.ListRequestType.ListRequestTypeNewNotice) {
            refreshList(FEEnum.ListRequestType.ListRequestTypeNewNotice);
            refreshList(FEEnum.ListRequestType.ListRequestTypeHistoryNotice);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 获取通知列表
     */
    public List<MenuInfo> getMenuList() {
        MenuManager menuManager = MenuManager.getInstance(getActivity());
        if (menuManager != null) {
            // Looks up the top-level menu by this fixed name; its children become the tabs.
            MenuInfo info = menuManager.getMenu("\u901a\u77e5");

            if (info != null)
                return info.getChildren();
        }
        return null;
    }

    private void removeSelectedMessages() {
        if (dropItems != null) {
            List<String> ids = new ArrayList<String>();
            // Assumes the application object is an FEApplication that holds the logged-in user.
            UserInfo userInfo = ((FEApplication) getActivity().getApplication()).getUserInfo();
            NoticesManageRequest removeRequest = new NoticesManageRequest();
            // Items with blank message ids are skipped; for example, ids a, blank, b give [a, b].
            // The request is still sent if no id remains.
            for (FEListItem item : dropItems) {
                String msgId = item.getMsgId();
                if (StringUtils.isBlank(msgId)) {
                    continue;
                }
                ids.add(msgId);
            }
            removeRequest.setMsgIds(ids);
            removeRequest.setUserId(userInfo.getUserID());
            ApiClient.sendRequest(removeRequest, new NoticeRemoveCallback());
        }
    }

    class NoticeRemoveCallback extends ModelResponseHandler<NoticesManageResponse> {

        @Override
        public void onSuccess(Response<NoticesManageResponse> response) {
            // Error code "0" means success. Only the new-notice page allows dragging, so the
            // current page is that page, and its reload refreshes dropItems and the badge through
            // the load callback.
            if ("0".equals(response.getRspContent().getErrorCode())) {
                ToastUtils.show(getResources().getString(R.string.message_remove_succ));
                reloadCurrent();
            } else {
                ToastUtils.show(getResources().getString(R.string.message_remove_fail));
                // Other codes and transport failures redraw the badge from the unchanged
                // dropCount.
                showDropCount(dropCount);
            }
        }

        @Override
        public void onFailure(Throwable e, String rspContent) {
            super.onFailure(e, rspContent);
            showDropCount(dropCount);
        }
    }

    /**
     * 显示水珠
     */
    private void showDropCount(int count) {
        if (dropView != null) {
            // The cover manager is configured on every call, with a maximum drag distance of 150
            // and an explosion time of 150.
            CoverManager.getInstance().init(getActivity());
            CoverManager.getInstance().setMaxDragDistance(150);
            CoverManager.getInstance().setExplosionTime(150);


            EventJPushRefreshNewMessageMenu eventMessage = new EventJPushRefreshNewMessageMenu();
            // A positive count shows the badge and flags new messages in the posted event; zero or
            // a negative count hides the badge and clears the flag.
            if (count > 0) {
                eventMessage.isNewMessageMenuShow = true;
                dropView.setVisibility(View.VISIBLE);
                dropView.setText(formatCount(count));
            } else {
                eventMessage.isNewMessageMenuShow = false;
                dropView.setVisibility(View.GONE);
            }
            // Other subscribers learn through this event whether the new-message menu marker
            // should show.
            EventBus.getDefault().post(eventMessage);

        }
    }

    private String formatCount(int count) {
        // Counts cap at 99: 5 gives "5", 120 gives "99", and 0 or less gives an empty string.
        if (count > 0 && count <= 99)
            return String.valueOf(count);
        else if (count > 99)
            return "99";
        else
            return "";
    }

    private void reloadCurrent() {
        // Reloads whichever page requestType points at; nothing happens before the pages exist.
        if (pages != null && requestType != null) {
            refreshList(requestType);
        }
    }

    /**
     * 根据Type刷新对应的界面
     */
    private void refreshList(FEEnum.ListRequestType type) {
        // Works only with exactly two pages. The new-notice list is assumed to be at index 0 and
        // history at index 1, whatever the menu order; other types change nothing.
        if (type == null || pages == null || pages.size() != 2) {
            return;
        }
        ListPageFragment fragment = null;
        if (type == FEEnum.ListRequestType.ListRequestTypeNewNotice) {
            fragment = (ListPageFragment) pages.get(0);
        } else if (type == FEEnum.ListRequestType.ListRequestTypeHistoryNotice) {
            fragment = (ListPageFragment) pages.get(1);
        }

        if (fragment != null)
            fragment.reload();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
