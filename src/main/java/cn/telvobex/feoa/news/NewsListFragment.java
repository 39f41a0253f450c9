/*
 * Builds the news and announcement screen as tabs: initViews reads the child entries of one menu
 * item from MenuManager and makes a ListPageFragment for each child, shown through a ViewPager and
 * a TabLayout. The selected tab sets currentPage, the toolbar title and requestType, which the
 * search button and item clicks then use. Push events posted on EventBus reload the tab whose list
 * type matches, found through typeIndexMap. The fragment registers with EventBus in onCreateView
 * and unregisters in onDestroy.
 */
package cn.telvobex.feoa.news;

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
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.android.shared.utility.FEEnum.ListRequestType;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.addressbook.adapter.SectionPagerAdapter;
import cn.telvobex.feoa.commonality.bean.FEListItem;
import cn.telvobex.feoa.commonality.bean.MenuInfo;
import cn.telvobex.feoa.commonality.list.ListPageFragment;
import cn.telvobex.feoa.commonality.util.ListItemRouter;
import cn.telvobex.feoa.commonality.util.MenuManager;
import cn.telvobex.feoa.commonality.util.StatusBarUtils;
import cn.telvobex.feoa.commonality.view.FEToolbar;
import cn.telvobex.feoa.event.EventJPushRefreshNewsMessage;
import cn.telvobex.feoa.search.MessageSearchActivity;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 新公告新闻
 */
public class NewsListFragment extends Fragment {
    private ViewPager viewPager;
    private FEToolbar toolbar;

    /**
     * fragments and titles share indexes: position i is the tab built from the i-th child menu.
     */
    private List<Fragment> fragments;
    private List<String> titles;
    private FEEnum.ListRequestType requestType;
    /**
     * Maps each child's list type to its tab index; if two children share a type, the later index
     * wins.
     */
    private Map<ListRequestType, Integer> typeIndexMap;

    /**
     * Index of the selected tab, updated only by onPageSelected.
     */
    private int currentPage = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fe_page_list_news, container, false);
        // The check avoids a second registration when the view is created again while the fragment
        // instance stays alive, which EventBus would reject.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initViews(view);
        StatusBarUtils.applyStatusBarPadding(getActivity(), toolbar);
        return view;
    }

    private void initViews(View view) {
        toolbar = view.findViewById(R.id.toolBar);
        toolbar.setRightIcon(R.drawable.ic_action_search);
        toolbar.setRightImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MessageSearchActivity.class);
                // The search screen gets the current tab's type value and its title, each only
                // when available.
                if (requestType != null) {
                    intent.putExtra("request_type", requestType.getValue());
                }
                if (titles != null && titles.size() > currentPage) {
                    String title = titles.get(currentPage);
                    intent.putExtra("request_NAME", title);
                }
                startActivity(intent);
            }
        });

        viewPager = view.findViewById(R.id.viewpager_news);
        TabLayout pageTabLayout = view.findViewById(R.id.page_tabLayout_news);

        List<MenuInfo> menuInfos = getMenuInfos();

        // Without the menu entry no pages or tabs are built, and fragments, titles and
        // typeIndexMap stay null; the null checks elsewhere rely on this.
        if (menuInfos != null) {
            fragments = new ArrayList<>();
            titles = new ArrayList<>();
            typeIndexMap = new HashMap<>();

            int index = 0;
            for (MenuInfo info : menuInfos) {
                ListPageFragment fragment = new ListPageFragment();
                // All tabs share one click listener, which reads requestType at click time.
                fragment.setItemClickListener(itemClickListener);
                fragment.setRequestType(info.getListType());

                fragments.add(fragment);
                titles.add(info.getName());
                pageTabLayout.newTab().setText(info.getName());

                typeIndexMap.put(info.getListType(), index);
                index++;
            }

            // The first child is the tab shown at start, so the list must have at least one entry.
            requestType = menuInfos.get(0).getListType();

            SectionPagerAdapter pagerAdapter = new SectionPagerAdapter(getChildFragmentManager(), fragments);
            pagerAdapter.setTitles(titles);
            viewPager.setAdapter(pagerAdapter);
            // setupWithViewPager builds the tabs from the adapter, using the titles set on it.
            pageTabLayout.setupWithViewPager(viewPager);

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    currentPage = position;

                    updateTitle(position);
                    // requestType is read back from the fragment at that position rather than from
                    // typeIndexMap.
                    updateRequestType(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // The page listener does not fire for the initial page, so the first title is set
            // here.
            updateTitle(0);
        }
    }

    private void updateRequestType(int position) {
        if (fragments != null && fragments.size() > position) {
            ListPageFragment fragment = (ListPageFragment) fragments.get(position);
            if (fragment != null) {
                requestType = fragment.getRequestType();
            }
        }
    }

    private void updateTitle(int position) {
        // Guards against missing lists or a missing toolbar before reading the title at position.
        if (titles != null && toolbar != null && titles.size() >= position) {
            String title = titles.get(position);
            toolbar.setTitleAndBack(title, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(getActivity());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusJPushRefreshMessage(EventJPushRefreshNewsMessage event) {
        if (event != null) {
            FELog.infoTag("MessageCenterListFragment", "-->>>>type--nm-:" + event.type);
            ListRequestType type = null;
            if (event.type == ListRequestType.ListRequestTypeNews.getValue()) {
                type = ListRequestType.ListRequestTypeNews;
            }

            if (event.type == ListRequestType.ListRequestTypeAnnouncement.getValue()) {
                type = ListRequestType.ListRequestTypeAnnouncement;
            }

            reloadByType(type);
        }
    }

    private void reloadByType(ListRequestType type) {
        // Reloads only a tab that exists for this type; a type with no tab is ignored.
        if (type != null && typeIndexMap != null && fragments != null && typeIndexMap.containsKey(type)) {
            int index = typeIndexMap.get(type);
            Fragment tempFragment = fragments.get(index);
            if (tempFragment != null) {
                ListPageFragment fragment = (ListPageFragment) tempFragment;
                fragment.reload();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns the children of the menu entry named by the literal below, or null if the manager or
     * the entry is missing.
     */
    private List<MenuInfo> getMenuInfos() {
        MenuManager manager = MenuManager.getInstance(getActivity());
        if (manager != null) {
            MenuInfo menuInfo = manager.getMenu("公告新闻");

            if (menuInfo != null) {
                return menuInfo.getChildren();
            }
        }
        return null;
    }

    /**
     * Tags the clicked item with the selected tab's type value as a string before ListItemRouter
     * opens it; clicks are ignored while requestType is null.
     */
    private ListPageFragment.ItemClickListener itemClickListener = new ListPageFragment.ItemClickListener() {
        @Override
        public void onItemClick(FEListItem item) {
            if (item != null && requestType != null) {
                item.setRequestType(String.valueOf(requestType.getValue()));
                ListItemRouter.openListItem(getActivity(), item);
            }
        }
    };
}
