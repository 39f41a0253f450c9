package cn.telvobex.feoa.location;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.util.PreferenceHelper;
import cn.telvobex.feoa.commonality.view.FEToolbar;

/**
 * 位置设置：turns the automatic location upload on or off. The choice is kept in the preference
 * LOCATION_LOCUS_IS_REPORT, which LocationService reads (true when never set). Switching on asks
 * the service to fetch the working time and plan the uploads; switching off stops it.
 */
public class LocationSettingActivity extends FEActivity {

    private FEToolbar toolbar;
    private CompoundButton reportSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_setting);
    }

    @Override
    public void initViews() {
        toolbar = (FEToolbar) findViewById(R.id.toolBar);
        toolbar.setTitle(R.string.location_setting);
        reportSwitch = (CompoundButton) findViewById(R.id.location_setting_report);
    }

    @Override
    public void initData() {
        Boolean isReport = PreferenceHelper.getInstance().get("LOCATION_LOCUS_IS_REPORT", true);
        reportSwitch.setChecked(isReport);
    }

    @Override
    public void bindListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        reportSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceHelper.getInstance().put("LOCATION_LOCUS_IS_REPORT", isChecked);
                Intent intent;
                if (isChecked) {
                    intent = new Intent("cn.telvobex.feoa.location.service.action.LOCATION_SERVICE");
                    intent.putExtra("id", 102);
                } else {
                    intent = new Intent("cn.telvobex.feoa.location.service.action.LOCATION_STOP_SERVICE");
                }
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }
        });
    }
}
