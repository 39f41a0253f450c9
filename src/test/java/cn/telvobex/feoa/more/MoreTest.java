package cn.telvobex.feoa.more;

import android.app.Notification;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import cn.jpush.android.api.JPushInterface;
import cn.telvobex.android.library.view.pulltorefreshlistview.FEPullToRefreshListView;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.FEMainActivity;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.collaboration.utility.AppInfo;
import cn.telvobex.feoa.notification.NotificationSettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The More tab's entries: clear caches, about, help, push settings, the download manager.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreTest extends MoreFlow {

    private MoreFragment more(FEMainActivity main) throws Exception {
        return tabFragment(main, 5, MoreFragment.class);
    }

    @Test
    public void clearCacheEmptiesTheCheckedFoldersOnly() throws Exception {
        FEMainActivity main = loginToMain();
        File attachment = new File(AppInfo.getDownloadDir(), "(k1)旧附件.txt");
        File contact = new File(AppInfo.getContactsCachePath(), "头像.png");
        attachment.getParentFile().mkdirs();
        contact.getParentFile().mkdirs();
        Files.write(attachment.toPath(), new byte[] {1});
        Files.write(contact.toPath(), new byte[] {2});

        more(main).getView().findViewById(R.id.settings_clear).performClick();
        settle(200);
        ClearCacheDialog dialog = (ClearCacheDialog) main.getSupportFragmentManager().findFragmentByTag("100");
        ((CheckBox) dialog.getView().findViewById(R.id.clear_contacts)).setChecked(false);
        ((CheckBox) dialog.getView().findViewById(R.id.clear_attachment)).setChecked(true);
        ((CheckBox) dialog.getView().findViewById(R.id.clear_webcache)).setChecked(false);
        dialog.getView().findViewById(R.id.cache_ok).performClick();
        settle(600);
        assertFalse(attachment.exists());
        assertTrue(contact.exists());
        assertEquals(main.getString(R.string.message_clear_cache_success), toastText());
    }

    @Test
    public void aboutShowsTheAppAndItsVersion() throws Exception {
        FEMainActivity main = loginToMain();
        more(main).getView().findViewById(R.id.settings_about).performClick();
        AboutActivity about = (AboutActivity) follow(main);
        assertTrue(texts(about).contains(about.getString(R.string.app_name)));
        assertTrue(texts(about).contains(about.getString(R.string.about_title)));
    }

    @Test
    public void helpShowsTheGuideUntilAKeyIsPressed() throws Exception {
        FEMainActivity main = loginToMain();
        more(main).getView().findViewById(R.id.settings_helper).performClick();
        GuideActivity guide = (GuideActivity) follow(main);
        assertEquals(5, find(guide.getWindow().getDecorView(), ViewPager.class).getAdapter().getCount());
        guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void pushSettingsTurnSoundAndPushOff() throws Exception {
        FEMainActivity main = loginToMain();
        more(main).getView().findViewById(R.id.settings_notice).performClick();
        NotificationSettingsActivity settings = (NotificationSettingsActivity) follow(main);
        ListView rows = ((FEPullToRefreshListView) settings.findViewById(R.id.fe_list_listview)).getRefreshableView();
        assertTrue(texts(settings).contains("接收到消息提醒时使用声音通知"));
        int header = rows.getHeaderViewsCount();
        rows.performItemClick(rows.getChildAt(header + 1), header + 1, 1);
        assertEquals(Notification.DEFAULT_VIBRATE, JPushInterface.getPushNotificationBuilder(1).notificationDefaults);
        rows.performItemClick(rows.getChildAt(header), header, 0);
        assertTrue(JPushInterface.isPushStopped(settings));
        assertFalse(cn.telvobex.feoa.commonality.util.PreferenceHelper.getInstance().get("NOTIFICATION_SETTING_SOUND", true));

        // Tapped again, both come back (push is one service for the whole process).
        rows.performItemClick(rows.getChildAt(header), header, 0);
        rows.performItemClick(rows.getChildAt(header + 1), header + 1, 1);
        assertFalse(JPushInterface.isPushStopped(settings));
        assertEquals(Notification.DEFAULT_ALL, JPushInterface.getPushNotificationBuilder(1).notificationDefaults);
    }

    @Test
    public void downloadManagerOfDebugBuildsListsTheDownloadedFiles() throws Exception {
        ((FEApplication) RuntimeEnvironment.getApplication()).debugEnabled = true;
        FEMainActivity main = loginToMain();
        ListView attachments = matterAttachments(main);
        attachments.performItemClick(attachments.getChildAt(0), 0, 0);
        assertNotNull(waitForDownload(".txt"));
        ((android.app.Activity) attachments.getContext()).finish();
        MoreFragment more = more(main);
        assertEquals(android.view.View.VISIBLE, more.getView().findViewById(R.id.download_manager).getVisibility());
        more.getView().findViewById(R.id.download_manager).performClick();
        DownLoadManagerTabActivity manager = (DownLoadManagerTabActivity) follow(main);
        ViewPager pager = (ViewPager) manager.findViewById(R.id.viewPager);
        assertEquals("下载中", pager.getAdapter().getPageTitle(0));
        assertEquals("已完成", pager.getAdapter().getPageTitle(1));
        pager.setCurrentItem(1);
        settle(300);
        AttachmentFragment finished = null;
        for (Fragment f : manager.getSupportFragmentManager().getFragments()) {
            if (f instanceof AttachmentFragment) {
                finished = (AttachmentFragment) f;
            }
        }
        ListView list = (ListView) finished.getView().findViewById(R.id.choose_on_att_list);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("会议议程.txt"));
    }
}
