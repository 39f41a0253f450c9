/*
 * Builds a tabbed list screen whose tabs come from the children of a menu fetched through
 * MenuManager, each child becoming a ListPageFragment page in a ViewPager. Load callbacks from
 * those pages feed per-type counts into three badge views and post a visibility event on EventBus.
 * The fragment registers on EventBus in onCreateView and unregisters in onDestroy, and push events
 * that name list types reload the matching pages. Tab switches, onResume and onPause pair Umeng
 * page start and end calls through selectedIndex, while currentRequestType follows the visible tab
 * for item clicks and search.
 */
package cn.telvobex.feoa.collaboration.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.telvobex.android.library.utility.DensityUtil;
import cn.telvobex.android.library.view.ArrowBubblePopup;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.android.shared.utility.FEEnum.ListRequestType;
import cn.telvobex.android.shared.utility.FEUmengCfg;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.addressbook.adapter.SectionPagerAdapter;
import cn.telvobex.feoa.commonality.adapter.MenuAdapter;
import cn.telvobex.feoa.commonality.bean.FEListItem;
import cn.telvobex.feoa.commonality.bean.MenuInfo;
import cn.telvobex.feoa.commonality.list.ListPageFragment;
import cn.telvobex.feoa.commonality.util.ListDataLoader;
import cn.telvobex.feoa.commonality.util.ListItemRouter;
import cn.telvobex.feoa.commonality.util.MenuManager;
import cn.telvobex.feoa.commonality.util.StatusBarUtils;
import cn.telvobex.feoa.commonality.view.BadgeView;
import cn.telvobex.feoa.commonality.view.FEToolbar;
import cn.telvobex.feoa.event.EventJPushRefreshProceedingMenu;
import cn.telvobex.feoa.event.EventJPushRefreshProceedingMessage;
import cn.telvobex.feoa.search.MessageSearchActivity;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CollaborationListFragment extends Fragment {

    private FEToolbar toolbar;
    private ViewPager viewPager;
    /**
     * Children of the menu looked up in initMenu; if it is null or empty, the toolbar navigation
     * icon gets no click listener.
     */
    private List<MenuInfo> menuList;
    private List<Fragment> pages;
    private List<String> pageTitles;
    /**
     * Maps each tab's list type to its page position so refreshPage can find a page from a pushed
     * type; a duplicate type keeps the later index.
     */
    private Map<ListRequestType, Integer> pageIndexByType;
    /**
     * Tab whose Umeng page timing is running; it is kept apart from currentPage so onPageSelected
     * can end the old tab before overwriting it.
     */
    private int selectedIndex = 0;
    private GridView menuGrid;
    private ArrowBubblePopup popupMenu;
    private int currentPage = 0;
    /**
     * Type of the visible tab, stamped onto clicked items and passed to search; null until
     * initViews finds a menu list.
     */
    private ListRequestType currentRequestType;
    private BadgeView proceedingBadge;
    private BadgeView normalBadge;
    private BadgeView readBadge;
    /**
     * Pixel width of one tab slot, the screen width divided by the tab count.
     */
    private int badgeSpacing = 0;
    ListDataLoader.ListLoadCallback listListener = new ListDataLoader.ListLoadCallback() {

        @Override
        public void onLoadSuccess(ArrayList<FEListItem> data, int todo, ListRequestType requestType, boolean firstPage) {

            if (requestType.getValue() == ListRequestType.ListRequestTypeToDo.getValue() || requestType.getValue() == ListRequestType.ListRequestTypeToDoDispatch.getValue()) {
                updateProceedingBadge(todo);
            }
            if (requestType.getValue() == ListRequestType.ListRequestTypeToDoNornal.getValue()) {
                updateNormalBadge(todo);
            }
            if (requestType.getValue() == ListRequestType.ListRequestTypeToDoRead.getValue()) {
                updateReadBadge(todo);
            }

        }

        @Override
        public void onLoadFailed(Throwable error, String message, boolean connectFail) {

        }

    };
    /**
     * Tags the clicked item with the visible tab's type, as a decimal string, before routing it;
     * it does nothing for a null item or before a type is known.
     */
    private ListPageFragment.ItemClickListener itemListener = new ListPageFragment.ItemClickListener() {

        @Override
        public void onItemClick(FEListItem feListItem) {

            if (feListItem == null) {
                return;
            }

            if (currentRequestType == null) {
                return;
            }

            feListItem.setRequestType(String.valueOf(currentRequestType.getValue()));
            ListItemRouter.openListItem(getActivity(), feListItem);
        }

    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fe_page_list_collaboration, container, false);
        // EventBus throws if the same subscriber registers twice, and onCreateView can run again
        // on this instance when its view is recreated.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Must run before initMenu, which sets a listener on the toolbar assigned here.
        initViews(view);
        initMenu();

        //适配状态栏高度
        StatusBarUtils.applyStatusBarPadding(getActivity(), toolbar);
        return view;
    }

    private void initViews(View view) {
        toolbar = (FEToolbar) view.findViewById(R.id.toolBar);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager_collaboration);
        toolbar.setNavigationIcon(R.drawable.icon_header_new_fe);
        toolbar.setRightIcon(R.drawable.ic_action_search);
        toolbar.setRightImageClickListener(this::onSearchClick);
        proceedingBadge = (BadgeView) view.findViewById(R.id.badge_view);
        normalBadge = (BadgeView) view.findViewById(R.id.badge_view_nornal);
        readBadge = (BadgeView) view.findViewById(R.id.badge_view_Read);

        // This local list shadows the menuList field, which holds the other menu's children.
        List<MenuInfo> menuList = getAffairMenuList();
        if (menuList != null) {
            TabLayout tablayout = (TabLayout) view.findViewById(R.id.page_tabLayout_collaboration);
            pages = new ArrayList<>();
            pageIndexByType = new HashMap<>();
            pageTitles = new ArrayList<>();
            int index = 0;
            for (MenuInfo menu : menuList) {
                // Spacing depends only on the tab count, so each pass gives the same value; 3 tabs
                // on a 1080 px screen give 360.
                computeBadgeSpacing(menuList.size());
                pages.add(ListPageFragment.newInstance(itemListener, menu.getListType(), listListener));
                pageTitles.add(menu.getName());
                tablayout.newTab().setText(menu.getName());
                pageIndexByType.put(menu.getListType(), index++);
            }

            // The first tab is current until a swipe, so the menu must have at least one child
            // here.
            currentRequestType = menuList.get(0).getListType();

            SectionPagerAdapter adapter = new SectionPagerAdapter(getChildFragmentManager(), pages);
            adapter.setTitles(pageTitles);
            viewPager.setAdapter(adapter);
            // A limit equal to the page count keeps every page alive, so load callbacks and
            // refreshPage reloads reach pages that are off screen.
            viewPager.setOffscreenPageLimit(pageTitles.size());
            tablayout.setupWithViewPager(viewPager);
            selectPageTitle(0);

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageSelected(int index) {
                    currentPage = index;
                    List<MenuInfo> menus = getAffairMenuList();
                    // Timing is paired only while resumed; while paused, onPause has already ended
                    // it and onResume restarts it for selectedIndex.
                    if (isResumed() && menus != null) {
                        // Ends the tab left and starts the tab shown, so each end matches its start.
                        FEUmengCfg.endListPage(menus.get(selectedIndex).getListType());
                        FEUmengCfg.startListPage(menus.get(index).getListType());
                    }
                    // Updated only after the end call above, so that call still uses the tab being
                    // left.
                    selectedIndex = index;
                    selectPageTitle(index);
                    updateCurrentRequestType(index);
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });
        }
    }

    /**
     * Passes the tab type's int value and the tab title as extras; each is left out when it is not
     * known.
     */
    void onSearchClick(View v) {
        Intent intent = new Intent(getActivity(), MessageSearchActivity.class);
        if (currentRequestType != null) {
            intent.putExtra("request_type", currentRequestType.getValue());
        }
        if (pageTitles != null && pageTitles.size() > currentPage) {
            intent.putExtra("request_NAME", pageTitles.get(currentPage));
        }
        startActivity(intent);
    }

    /**
     * Badges are spread one per tab slot, in proceeding, normal, read order, and are skipped while
     * the screen width is unknown (0).
     */
    private void computeBadgeSpacing(int size) {
        int screeWidth = FEApplication.getScreenWidth();
        if (screeWidth > 0 && size > 0) {
            badgeSpacing = screeWidth / size;
            positionBadge(proceedingBadge, 0);
            positionBadge(normalBadge, 1);
            positionBadge(readBadge, 2);
        }

    }

    /**
     * The offset of two thirds of a slot puts each badge toward the right of its tab; with a
     * spacing of 360 the offset is 240, so the badges sit at 240, 600 and 960 px, 5 dp from the
     * top.
     */
    private void positionBadge(View badgeView, int index) {
        int offset = badgeSpacing * 2 / 3;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = offset + badgeSpacing * index;
        params.topMargin = DensityUtil.dp2px(5);
        badgeView.setLayoutParams(params);
    }

    /**
     * Reads the type back from the page fragment itself, guarding against an index past the page
     * list.
     */
    private void updateCurrentRequestType(int index) {
        if (pages != null && pages.size() > index) {
            ListPageFragment f = (ListPageFragment) pages.get(index);
            if (f != null) {
                currentRequestType = f.getRequestType();
            }
        }
    }

    /**
     * Shows the capped count when it is positive and hides the badge otherwise; every call posts
     * an event saying whether the badge is shown.
     */
    private void updateProceedingBadge(int count) {

        if (proceedingBadge != null) {
            final EventJPushRefreshProceedingMenu event = new EventJPushRefreshProceedingMenu();
            if (count > 0) {
                event.isProceedingMenuShow = true;
                proceedingBadge.setVisibility(View.VISIBLE);
                proceedingBadge.setText(formatBadgeCount(count));
            } else {
                event.isProceedingMenuShow = false;
                proceedingBadge.setVisibility(View.GONE);
            }
            //通知是否显示待办角标
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Same show-or-hide and post as the proceeding badge, for the normal to-do tab.
     */
    private void updateNormalBadge(int count) {
        if (normalBadge != null) {
            final EventJPushRefreshProceedingMenu event = new EventJPushRefreshProceedingMenu();
            if (count > 0) {
                event.isProceedingMenuShow = true;
                normalBadge.setVisibility(View.VISIBLE);
                normalBadge.setText(formatBadgeCount(count));
            } else {
                event.isProceedingMenuShow = false;
                normalBadge.setVisibility(View.GONE);
            }
            //通知是否显示待办角标
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Same show-or-hide and post again, for the read tab's badge.
     */
    private void updateReadBadge(int count) {
        if (readBadge != null) {
            final EventJPushRefreshProceedingMenu event = new EventJPushRefreshProceedingMenu();
            if (count > 0) {
                event.isProceedingMenuShow = true;
                readBadge.setVisibility(View.VISIBLE);
                readBadge.setText(formatBadgeCount(count));
            } else {
                event.isProceedingMenuShow = false;
                readBadge.setVisibility(View.GONE);
            }
            //通知是否显示待办角标
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Counts from 1 to 99 show as digits, 150 shows as "99+", and zero or a negative count gives
     * an empty string.
     */
    private String formatBadgeCount(int count) {
        return count > 0 && count <= 99 ? String.valueOf(count) : (count > 99 ? "99+" : "");
    }

    /**
     * With more than one child, it builds a popup grid of entries; with exactly one,
     * onNewMenuClick opens that child directly.
     */
    private void initMenu() {

        final MenuInfo newMenu = findMenuInfo("新建");
        if (newMenu != null) {
            menuList = newMenu.getChildren();
            if (menuList != null && menuList.size() > 1) {
                LinearLayout rootLayout = new LinearLayout(getActivity());
                menuGrid = createMenuGrid();
                rootLayout.addView(menuGrid);
                MenuAdapter adapter = new MenuAdapter(getActivity(), menuList, 1);
                menuGrid.setAdapter(adapter);
                popupMenu = new ArrowBubblePopup(rootLayout);
            }

            if (menuList != null && menuList.size() > 0) {
                toolbar.setNavigationOnClickListener(this::onNewMenuClick);
            }

            if (menuGrid != null) {
                menuGrid.setOnItemClickListener((adapterView, view, i, l) -> onMenuItemClick(adapterView, view, i, l));
            }
        }

    }

    /**
     * Reached only when menuList has at least one entry, and popupMenu exists whenever there is
     * more than one.
     */
    void onNewMenuClick(View v) {
        if (menuList.size() == 1) {
            startActivity(new Intent(getActivity(), menuList.get(0).getIntentClass()));
        } else {
            popupMenu.showAtAnchor(v);
        }
    }

    void onMenuItemClick(AdapterView<?> parent, View view, int i, long l) {
        // Dismisses the popup before starting the chosen entry's activity.
        dismissPopup();
        final MenuInfo item = (MenuInfo) parent.getItemAtPosition(i);
        startActivity(new Intent(getActivity(), item.getIntentClass()));
    }

    /**
     * Looked up again on each call rather than cached, and returns null when that menu is absent.
     */
    private List<MenuInfo> getAffairMenuList() {
        final MenuInfo affairMenu = findMenuInfo("事项");
        return affairMenu != null ? affairMenu.getChildren() : null;
    }

    private MenuInfo findMenuInfo(String name) {
        return MenuManager.getInstance(getActivity()).getMenu(name);
    }

    /**
     * One column per entry keeps all entries in a single row inside a box sized from dimension
     * resources.
     */
    private GridView createMenuGrid() {
        GridView gridView = new GridView(getActivity());
        gridView.setNumColumns(menuList.size());
        gridView.setFadingEdgeLength(0);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setSelector(new BitmapDrawable());
        int width = (int) getResources().getDimension(R.dimen.mdp_170);
        int high = (int) getResources().getDimension(R.dimen.mdp_80);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, high);
        gridView.setLayoutParams(params);
        return gridView;
    }

    /**
     * Shows the tab's title in the toolbar without a back arrow.
     */
    private void selectPageTitle(int index) {
        if (pageTitles == null)
            return;

        if (toolbar != null && pageTitles.size() >= index) {
            toolbar.setTitleAndBack(pageTitles.get(index), false);
        }
    }

    private void dismissPopup() {
        if (popupMenu != null && popupMenu.isShowing()) {
            popupMenu.dismissNow();
        }
    }

    @Override
    public void onPause() {
        // Ends the timing that onResume or the last tab switch started for selectedIndex.
        super.onPause();
        // Ends timing for the same list type that onResume or the last tab switch started.
        List<MenuInfo> menuList = getAffairMenuList();
        if (menuList != null) {
            FEUmengCfg.endListPage(menuList.get(selectedIndex).getListType());
            MobclickAgent.onPause(getActivity());
        }

    }

    @Override
    public void onResume() {
        // Restarts timing for the tab that was selected before the pause.
        super.onResume();
        List<MenuInfo> menuList = getAffairMenuList();
        if (menuList != null) {
            FEUmengCfg.startListPage(menuList.get(selectedIndex).getListType());
            MobclickAgent.onResume(getActivity());
        }
    }

    /**
     * Delivered on the main thread because it reloads fragments; each type in the event is handled
     * in turn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusJPushRefreshMessage(EventJPushRefreshProceedingMessage event) {
        if (event == null || event.types == null) {
            return;
        }

        for (Integer value : event.types) {
            ListRequestType type = FEEnum.findListRequestType(value.intValue());
            refreshPage(type);
        }
    }

    /**
     * Types that have no tab on this screen are ignored.
     */
    private void refreshPage(ListRequestType type) {
        if (type == null || pageIndexByType == null || pages == null)
            return;

        if (pageIndexByType.containsKey(type)) {
            int index = pageIndexByType.get(type).intValue();
            ListPageFragment page = (ListPageFragment) pages.get(index);
            if (page != null) {
                page.reload();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView.
        EventBus.getDefault().unregister(this);
    }

}
