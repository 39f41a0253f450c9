/*
 * Shows three toggles for push notifications (push on or off, sound, vibration) and stores each
 * one in preferences that NotificationReceiver also reads. Each item's initial state comes from
 * its preference key, defaulting to true. A tap flips the item at its list position and writes the
 * matching key. The first item also pauses or resumes push delivery, and every tap rebuilds the
 * push library's notification builder from the current sound and vibration values.
 */
package cn.telvobex.feoa.notification;

import android.app.Notification;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.telvobex.android.library.component.FEListActivity;
import cn.telvobex.android.library.view.pulltorefreshlistview.FEPullToRefreshListView;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.util.PreferenceHelper;
import cn.telvobex.feoa.commonality.view.FEToolbar;
import cn.telvobex.feoa.notification.adapter.NotificationSettingAdapter;
import cn.telvobex.feoa.notification.bean.ItemInfo;
import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 通知设置
 */
public class NotificationSettingsActivity extends FEListActivity {
    private FEToolbar toolbar;
    private FEPullToRefreshListView settingsListView;
    private NotificationSettingAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fe_list);

        toolbar = (FEToolbar) findViewById(R.id.toolBar);
        settingsListView = (FEPullToRefreshListView) findViewById(R.id.fe_list_listview);
        settingsListView.init();

        setupViews();
    }

    private void setupViews() {
        toolbar.setTitle("消息推送设置");
        toolbar.setNavigationOnClickListener(v->onBackClicked(v));
        // The list is built locally with fixed items, so pull-to-refresh is turned off.
        settingsListView.setMode(PullToRefreshBase.Mode.DISABLED);
        loadSettingItems();
        setEmptyVisible(false);
    }

    void onBackClicked(View view) {
        finish();
    }

    private void loadSettingItems() {
        // The insertion order here defines the positions that onSettingItemClicked branches on: 0
        // push, 1 sound, 2 vibration. Reordering these items requires changing those branches as
        // well.
        ArrayList<ItemInfo> data = new ArrayList<ItemInfo>();

        ItemInfo pushItem = new ItemInfo();
        pushItem.setTitle("启动消息推送");
        pushItem.setMessage("启动消息推送");
        pushItem.setEnable(PreferenceHelper.getInstance().get("NOTIFICATION_SETTING", true));
        data.add(pushItem);

        ItemInfo soundItem = new ItemInfo();
        soundItem.setTitle("声音设置");
        soundItem.setMessage("接收到消息提醒时使用声音通知");
        soundItem.setEnable(PreferenceHelper.getInstance().get("NOTIFICATION_SETTING_SOUND", true));
        data.add(soundItem);

        ItemInfo vibrateItem = new ItemInfo();
        vibrateItem.setTitle("振动设置");
        vibrateItem.setMessage("接收到消息提醒时使用振动通知");
        vibrateItem.setEnable(PreferenceHelper.getInstance().get("NOTIFICATION_SETTING_VIBRATE", true));
        data.add(vibrateItem);

        adapter = new NotificationSettingAdapter(this, data);
        settingsListView.setAdapter(adapter);
        settingsListView.setOnItemClickListener((parent, view, position, id) -> onSettingItemClicked(parent, view, position, id));
    }

    void onSettingItemClicked(AdapterView parent, View view, int position, long id) {
        // The new value is the inverse of the item's shown state, which the write below keeps in
        // step with the preference.
        boolean enable = !adapter.getItems().get(position).isEnable();

        if (position == 0) {
            if (enable) {
                // Toggling the first item also stops or resumes delivery in the push library, not
                // only the stored flag.
                JPushInterface.resumePush(FEApplication.getAppContext());
            } else {
                JPushInterface.stopPush(FEApplication.getAppContext());
            }
            PreferenceHelper.getInstance().put("NOTIFICATION_SETTING", enable);
        } else if (position == 1) {
            PreferenceHelper.getInstance().put("NOTIFICATION_SETTING_SOUND", enable);
        } else if (position == 2) {
            PreferenceHelper.getInstance().put("NOTIFICATION_SETTING_VIBRATE", enable);
        }

        // This runs after every toggle, including the push on/off item, so the builder always
        // matches the stored sound and vibration values.
        updatePushNotificationBuilder();

        // The item is updated after the preference write so that the redrawn list shows the new
        // state.
        adapter.getItems().get(position).setEnable(enable);
        adapter.notifyDataSetChanged();
    }

    private void updatePushNotificationBuilder() {
        boolean isSound = PreferenceHelper.getInstance().get("NOTIFICATION_SETTING_SOUND", true);
        boolean isVibrate = PreferenceHelper.getInstance().get("NOTIFICATION_SETTING_VIBRATE", true);

        int defaults = 0;
        // With both off, defaults stays 0 and pushes arrive without sound or vibration.
        if (isSound && isVibrate) {
            defaults = Notification.DEFAULT_ALL;
        } else if (isSound) {
            defaults = Notification.DEFAULT_SOUND;
        } else if (isVibrate) {
            defaults = Notification.DEFAULT_VIBRATE;
        }

        //自定义通知栏
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(this);
        builder.statusBarDrawable = R.drawable.fe_icon;
        builder.notificationDefaults = defaults;  //设置声音和震动
        // The builder is registered with the push library under builder id 1, so pushes that name
        // builder 1 use these defaults.
        JPushInterface.setPushNotificationBuilder(1, builder);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page start and end calls are paired across onResume and onPause so that analytics
        // can time this screen.
        MobclickAgent.onPageStart("NotificationSetting");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("NotificationSetting");
        MobclickAgent.onPause(this);
    }
}
