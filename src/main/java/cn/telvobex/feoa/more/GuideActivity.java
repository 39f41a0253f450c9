/*
 * Shows a five-page guide in a ViewPager built in code, with a start button that appears only on
 * the last page. The "Category" extra decides what the button does. Category 1 saves GUIDE_STATE
 * as 1 and opens FEMainActivity with CLEAR_TOP and SINGLE_TOP before finishing; other categories
 * just finish. initData and bindListeners use the pager and button created in onCreate, so
 * onCreate must run first. The back key is swallowed except for categories 2 and 3 or when opened
 * with "isMore".
 */
package cn.telvobex.feoa.more;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.android.library.utility.DensityUtil;
import cn.telvobex.feoa.FEMainActivity;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.util.PreferenceHelper;
import cn.telvobex.feoa.more.adapter.GuidePagerAdapter;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 新应用引导界面
 *
 */
public class GuideActivity extends FEActivity {

    private ViewPager viewPager;

    private GuidePagerAdapter pagerAdapter;

    private Button startButton;
    private List<GuideFragment> guidePages = new ArrayList<>();
    /**
     * Defaults to 1 when the extra is missing, but stays 0 when there is no intent, and 0 behaves
     * like neither 1, 2 nor 3.
     */
    private int category;

    private boolean fromMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            category = intent.getIntExtra("Category", 1);
        }
        guidePages.add(GuideFragment.newInstance(R.drawable.guide01_fe));
        guidePages.add(GuideFragment.newInstance(R.drawable.guide02_fe));
        guidePages.add(GuideFragment.newInstance(R.drawable.guide03_fe));
        guidePages.add(GuideFragment.newInstance(R.drawable.guide04_fe));
        guidePages.add(GuideFragment.newInstance(R.drawable.guide05_fe));

        RelativeLayout relativeLayout = new RelativeLayout(this);
        viewPager = new ViewPager(this);
        // The pager needs an id because FragmentPagerAdapter uses the container id when it adds
        // and tags its fragments.
        viewPager.setId(R.id.viewpager);
        relativeLayout.addView(viewPager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        startButton = new Button(this);
        // The button is 200 by 60 dp converted to pixels, centred at the bottom with a 64 dp
        // margin.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(200), DensityUtil.dip2px(60));
        startButton.setBackgroundResource(R.drawable.use_guide_button);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams.bottomMargin = DensityUtil.dip2px(64);
        relativeLayout.addView(startButton, layoutParams);

        startButton.setVisibility(View.GONE);
        setContentView(relativeLayout);
    }

    @Override
    public void initData() {
        fromMore = getIntent().getBooleanExtra("isMore", false);
        pagerAdapter = new GuidePagerAdapter(getSupportFragmentManager(), guidePages);
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to 3 pages on each side alive, so from page index 2 all five pages stay loaded.
        viewPager.setOffscreenPageLimit(3);
    }

    @Override
    public void bindListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Index 4 is the fifth and last page; the index has to change if pages are added
                // or removed.
                startButton.setVisibility(position == 4 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only category 1 stores the guide state and opens the main screen; every category
                // finishes this activity.
                if (category == 1) {
                    PreferenceHelper.getInstance().put("GUIDE_STATE", 1);
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.setClass(GuideActivity.this, FEMainActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key, not just back, finishes the activity when it was opened with "isMore".
        if (fromMore) {
            finish();
        }
        // For other categories, super is skipped and false is returned, so the default back
        // handling never runs and back does not close the guide.
        if (category == 2 || category == 3) {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics page tracking for "Help", ended here and started again in onResume.
        MobclickAgent.onPageEnd("Help");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Help");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The page fragment list is cleared when the activity is destroyed.
        if (guidePages != null)
            guidePages.clear();
    }
}
