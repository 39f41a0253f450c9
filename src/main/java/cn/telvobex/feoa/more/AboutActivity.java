package cn.telvobex.feoa.more;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.util.StatusBarUtils;
import cn.telvobex.feoa.commonality.view.FEToolbar;

import com.umeng.analytics.MobclickAgent;

/**
 * 关于我们: shows the application name and the installed version. Opened from the More tab
 * without extras; the back arrow closes it.
 */
public class AboutActivity extends FEActivity {

    private FEToolbar toolbar;
    private TextView appNameView;
    private TextView versionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
    }

    @Override
    public void initViews() {
        super.initViews();
        toolbar = (FEToolbar) findViewById(R.id.toolBar);
        toolbar.setTitle(getString(R.string.about_title));
        StatusBarUtils.applyStatusBarPadding(this, toolbar);
        appNameView = (TextView) findViewById(R.id.about_app_name);
        versionView = (TextView) findViewById(R.id.about_version);
    }

    @Override
    public void initData() {
        super.initData();
        appNameView.setText(getString(R.string.app_name));
        versionView.setText(getString(R.string.about_version, getVersionName()));
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * versionName from the package manager; "" when the package cannot be read.
     */
    private String getVersionName() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionName != null ? info.versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("About");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("About");
        MobclickAgent.onPause(this);
    }
}
