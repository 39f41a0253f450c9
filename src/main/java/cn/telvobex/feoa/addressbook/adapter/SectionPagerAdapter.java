/*
 * Supplies a fixed list of fragments to a ViewPager, with optional tab titles set through
 * setTitles. Titles are looked up by the same position as the fragments, so both lists must be in
 * the same order. Without titles, the base class title is used.
 */
package cn.telvobex.feoa.addressbook.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.telvobex.feoa.DeviceUtils;

import java.util.List;

public class SectionPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments = null;
    private List<String> titles = null;
    
    public SectionPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }
    
    public void setTitles(List<String> titles) {
        this.titles = titles;
    }
    
    @Override
    public Fragment getItem(int p) {
        // When DeviceUtils.isEmpty reports no fragments, getCount is 0 and this returns null.
        return DeviceUtils.isEmpty(fragments) ? null : fragments.get(p);
    }

    @Override
    public int getCount() {
        return DeviceUtils.isEmpty(fragments) ? 0 : fragments.size();
    }
    
    @Override
    public CharSequence getPageTitle(int pos) {
        return DeviceUtils.isEmpty(titles) ? super.getPageTitle(pos) : titles.get(pos);
    }

}
