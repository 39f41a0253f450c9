/*
 * Feeds a ViewPager from a given list of GuideFragment pages, in list order. A null list gives
 * zero pages, and getItem then returns null; otherwise getItem returns the stored fragment at that
 * position rather than creating a new one.
 */
package cn.telvobex.feoa.more.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.telvobex.feoa.more.GuideFragment;

import java.util.List;

public class GuidePagerAdapter extends FragmentPagerAdapter {

    private List<GuideFragment> guideFragments;

    public GuidePagerAdapter(FragmentManager fm, List<GuideFragment> guideFragments) {
        super(fm);
        this.guideFragments = guideFragments;
    }

    @Override
    public Fragment getItem(int position) {
        return guideFragments == null ? null : guideFragments.get(position);
    }

    @Override
    public int getCount() {
        return guideFragments == null ? 0 : guideFragments.size();
    }


}
