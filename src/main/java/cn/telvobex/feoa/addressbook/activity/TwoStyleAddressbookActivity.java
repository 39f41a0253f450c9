/*
 * Shows the address book as two ViewPager pages with tabs: people by letter at index 0 and
 * departments at index 1. A single toolbar serves both pages. The page-change listener switches
 * the right icon between refresh and search, and isPersonPage records which page is showing for
 * the icon's click handler. Back, from the key or the toolbar arrow, closes the screen on page 0.
 * On page 1 it first offers the tap to the department fragment's onBackPressed. The static
 * isActive flag is true from initViews and onResume until onDestroy.
 */
package cn.telvobex.feoa.addressbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.addressbook.adapter.SectionPagerAdapter;
import cn.telvobex.feoa.addressbook.fragment.AddressBookListFragment;
import cn.telvobex.feoa.addressbook.fragment.AddressBookLetterFragment;
import cn.telvobex.feoa.commonality.ThecontactPersonSearchActivity;
import cn.telvobex.feoa.commonality.view.FEToolbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 通讯录
 */

public class TwoStyleAddressbookActivity extends FEActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Fragment departmentFragment, personFragment;
    private FEToolbar toolbar;
    /**
     * This flag is static, so it is shared across every instance of the screen. It is cleared only
     * in onDestroy.
     */
    public static boolean isActive;

    /**
     * Starts true because the pager opens on page 0, the person page. onPageSelected keeps it in
     * step afterwards.
     */
    private boolean isPersonPage = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addressbook_viewpager_fragment);
    }

    @Override
    public void initViews() {
        super.initViews();
        toolbar = (FEToolbar) findViewById(R.id.toolBar);
        toolbar.setTitle(getResources().getString(R.string.addressbook_default_title));
        tabLayout = (TabLayout) findViewById(R.id.address_tabLayout);
        viewPager = (ViewPager) findViewById(R.id.address_viewpager);
        isActive = true;
        // setupScreen and the listeners use these fragments, so initViews must run before initData
        // and bindListeners.
        departmentFragment = new AddressBookListFragment();
        personFragment = new AddressBookLetterFragment();
    }

    @Override
    public void initData() {
        setupScreen();
    }

    private void setupScreen() {
        // The list order must match the fragment order below. Index 0 is the people letter list
        // and index 1 is the department list, and the back and icon logic depend on those indices.
        List<String> titles = Arrays.asList("人员", "机构");
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(personFragment);
        fragments.add(departmentFragment);

        tabLayout.newTab().setText(titles.get(0));
        tabLayout.newTab().setText(titles.get(1));

        SectionPagerAdapter adapter = new SectionPagerAdapter(getSupportFragmentManager(), fragments);
        adapter.setTitles(titles);
        viewPager.setAdapter(adapter);
        // setupWithViewPager builds the visible tabs from the pager and its adapter. The two
        // newTab calls above create tabs that are never added.
        tabLayout.setupWithViewPager(viewPager);
    }

    //注意这个页面的退出逻辑
    @Override
    public void bindListeners() {
        super.bindListeners();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On page 0 the screen closes. On page 1 the list fragment gets the tap, and
                // finish runs if it does not consume it.
                if (viewPager != null && viewPager.getCurrentItem() == 0) {
                    TwoStyleAddressbookActivity.this.finish();
                    return;
                }

                if (departmentFragment != null) {
                    // The cast holds only while departmentFragment is an AddressBookListFragment,
                    // which initViews ensures.
                    if (!((AddressBookListFragment) departmentFragment).onBackPressed()) {
                        TwoStyleAddressbookActivity.this.finish();
                    }
                }
            }
        });
        toolbar.setRightIcon(R.drawable.addressbook_refresh);
        toolbar.setRightImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the person page the icon reloads the letter list. On the department page it
                // opens the contact search screen.
                if (isPersonPage) {
                    if (personFragment != null) {
                        ((AddressBookLetterFragment) personFragment).downloadData();
                    }
                } else {
                    if (departmentFragment != null) {
                        startActivity(new Intent(TwoStyleAddressbookActivity.this, ThecontactPersonSearchActivity.class));
                    }
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 is the person page. Any other position gets the search icon and
                // clears isPersonPage.
                if (position == 0) {
                    toolbar.setRightIcon(R.drawable.addressbook_refresh);
                    isPersonPage = true;

                } else {
                    toolbar.setRightIcon(R.drawable.ic_action_search);
                    isPersonPage = false;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActive = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back on page 0 closes the screen and consumes the key.
            if (viewPager != null && viewPager.getCurrentItem() == 0) {
                TwoStyleAddressbookActivity.this.finish();
                return true;
            }


            if (departmentFragment != null) {
                // On page 1, the department fragment may consume back itself. If it does not, the
                // screen finishes and the key still goes on to the base class.
                if (((AddressBookListFragment) departmentFragment).onBackPressed()) return true;
                else {
                    TwoStyleAddressbookActivity.this.finish();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
