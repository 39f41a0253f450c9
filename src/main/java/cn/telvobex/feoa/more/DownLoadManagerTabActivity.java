/*
 * Hosts the download screens as two pages in a ViewPager linked to a TabLayout. The first page is
 * a DownloadManagerFragment. The second is an AttachmentFragment in "more" and download-manager
 * mode, which scans the local attachment directory and rescans it when a download finishes. The
 * back key clears the static attachment data the two screens share.
 */
package cn.telvobex.feoa.more;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.view.FEToolbar;

import java.util.Arrays;
import java.util.List;

public class DownLoadManagerTabActivity extends FEActivity {

    private static final String[] tabTitles = new String[]{"下载中", "已完成"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_and_attachment_manager);
        FEToolbar toolbar = (FEToolbar) findViewById(R.id.toolBar);
        toolbar.setTitle(getString(R.string.more_download_manager));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The list is built once, and FragmentPagerAdapter calls getItem only for pages whose
        // fragment the manager does not already hold.
        List<Fragment> fragments = Arrays.asList(new Fragment[]{new DownloadManagerFragment(), AttachmentFragment.newInstance(true, true)});

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.newTab().setText(tabTitles[0]);
        tabLayout.newTab().setText(tabTitles[1]);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }
        });

        // setupWithViewPager builds the tabs from the adapter, labels each one from getPageTitle,
        // and keeps the selected tab and page in step.
        tabLayout.setupWithViewPager(viewPager);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The shared list is cleared only if the attachment page ran in "more" mode; the key
            // still goes to super, so the default back handling proceeds.
            if (AttachmentFragment.fromMoreActivity && AttachmentFragment.fileManagerData != null) {
                AttachmentFragment.fileManagerData.clearData();
            }
            AttachmentFragment.pending = false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
