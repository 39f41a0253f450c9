package cn.telvobex.feoa.more;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cn.telvobex.android.library.utility.crypto.FileEncryptor;
import cn.telvobex.android.library.utility.download.model.DownloadTaskInfo;
import cn.telvobex.android.library.utility.download.store.DownloadDataKeeper;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.FEMainActivity;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.collaboration.utility.AppInfo;
import cn.telvobex.feoa.commonality.ShowDocumentActivity;
import cn.telvobex.feoa.commonality.ShowphotoActivity;
import cn.telvobex.feoa.dbmodel.utils.DownLoadFileNameTableUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A detail's attachment rows: download, resume after a restart, and opening text, images, office
 * files, audio and encrypted copies.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentRowTest extends MoreFlow {
    private static final String AGENDA = "一、年度工作回顾\n二、明年工作计划\n";

    /** Taps the row twice: the first tap downloads, the second opens; returns what was started. */
    private Intent downloadAndOpen(ListView rows, String name, String ending) throws Exception {
        tapRow(rows, name);
        assertNotNull(waitForDownload(ending));
        tapRow(rows, name);
        settle(300);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void gbkTextOpensAsTextInItsCharset() throws Exception {
        addAttachment("春节放假.txt", "关于春节放假的通知\n全体员工：春节期间放假七天，请做好安排。\n".getBytes("GBK"));
        ListView rows = matterAttachments(loginToMain());
        Intent view = downloadAndOpen(rows, "春节放假.txt", ".txt");
        assertEquals("application/msword", view.getType());
        ShowDocumentActivity document = open(ShowDocumentActivity.class, view);
        settle(300);
        assertTrue(texts(document).contains("关于春节放假的通知\n全体员工：春节期间放假七天，请做好安排。\n"));
    }

    @Test
    public void imageOpensFullScreen() throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(4, 3, java.awt.image.BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        addAttachment("现场照片.png", png.toByteArray());
        ListView rows = matterAttachments(loginToMain());
        Intent view = downloadAndOpen(rows, "现场照片.png", ".png");
        assertEquals("image/*", view.getType());
        ShowphotoActivity photo = open(ShowphotoActivity.class, view);
        assertNotNull(((android.widget.ImageView) photo.findViewById(R.id.takephoto_show)).getDrawable());
    }

    @Test
    public void officeFileOpensInWpsWhenInstalled() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(
                new android.content.pm.PackageInfo() {{ packageName = "cn.wps.moffice_eng"; }});
        addAttachment("年度预算.xls", new byte[] {9, 8, 7, 6});
        ListView rows = matterAttachments(loginToMain());
        Intent wps = downloadAndOpen(rows, "年度预算.xls", ".xls");
        assertEquals("cn.wps.moffice_eng", wps.getPackage());
        assertEquals("ReadOnly", wps.getStringExtra("OpenMode"));
        assertEquals("application/vnd.ms-excel", wps.getType());
    }

    @Test
    public void audioPlaysInItsRow() throws Exception {
        addAttachment("会议录音.mp3", new byte[] {1, 2, 3, 4, 5});
        ListView rows = matterAttachments(loginToMain());
        tapRow(rows, "会议录音.mp3");
        File audio = waitForDownload(".mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(65000, 0));
        tapRow(rows, "会议录音.mp3");
        settle(1300);
        View row = row(rows, "会议录音.mp3");
        assertEquals(1, ((ViewFlipper) row.findViewById(R.id.attachment_control_flipper)).getDisplayedChild());
        assertEquals("01:05", ((TextView) row.findViewById(R.id.attachment_control_play_totaltime)).getText().toString());
        assertTrue(cn.telvobex.android.library.utility.CacheManager.getInstance().findPlayer(audio.getPath()).isPlaying());
        settle(2500);
        row = row(rows, "会议录音.mp3");
        int played = ((android.widget.SeekBar) row.findViewById(R.id.attachment_control_play_seekbar)).getProgress();
        assertTrue(played >= 2);
        assertTrue(((CheckBox) row.findViewById(R.id.attachment_control_play_icon)).isChecked());
        assertEquals(String.format("00:%02d", played), ((TextView) row.findViewById(R.id.attachment_control_play_playtime)).getText().toString());
    }

    @Test
    public void largeDownloadKeepsShowingItsProgressInTheRow() throws Exception {
        addAttachment("年度汇编.zip", new byte[16 << 20]);
        ListView rows = matterAttachments(loginToMain());
        tapRow(rows, "年度汇编.zip");
        assertTrue(eventually(() -> progressText(rows, "年度汇编.zip").length() > 0));
        String first = progressText(rows, "年度汇编.zip");
        assertNotNull(waitForDownload(".zip"));
        assertTrue(first, eventually(() -> !first.equals(progressText(rows, "年度汇编.zip"))));
    }

    private static String progressText(ListView rows, String name) {
        return ((TextView) row(rows, name).findViewById(R.id.attachment_control_download_progress_nums)).getText().toString();
    }

    @Test
    public void encryptedDownloadIsKeptEncryptedAndOpensDecrypted() throws Exception {
        // 李四's login turns the server's switches on, encrypted downloads among them; the matter
        // is one of his sent ones.
        FEMainActivity main = loginAs("lisi", "654321");
        ListView rows = matterAttachments(main);
        tapRow(rows, "会议议程.txt");
        File plain = waitForDownload(".txt");
        settle(500);
        File encrypted = new File(AppInfo.getEncryptDir(), plain.getName());
        assertTrue(FileEncryptor.isEncrypted(encrypted.getPath()));
        assertFalse(AGENDA.equals(new String(Files.readAllBytes(encrypted.toPath()), StandardCharsets.UTF_8)));

        // 更多 → 下载管理 → 已完成 lists the encrypted folder; opening the copy decrypts it first.
        ((android.app.Activity) rows.getContext()).finish();
        plain.delete();
        app().debugEnabled = true;
        tabFragment(main, 5, MoreFragment.class).getView().findViewById(R.id.download_manager).performClick();
        DownLoadManagerTabActivity manager = (DownLoadManagerTabActivity) follow(main);
        find(manager.getWindow().getDecorView(), android.support.v4.view.ViewPager.class).setCurrentItem(1);
        settle(300);
        AttachmentFragment finished = null;
        for (android.support.v4.app.Fragment f : manager.getSupportFragmentManager().getFragments()) {
            if (f instanceof AttachmentFragment) {
                finished = (AttachmentFragment) f;
            }
        }
        ListView list = (ListView) finished.getView().findViewById(R.id.choose_on_att_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        settle(800);
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/msword", view.getType());
        assertEquals(AGENDA, new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), StandardCharsets.UTF_8));
        // The file opens once decrypted, with no "install software" prompt before.
        assertNotEquals(manager.getString(R.string.attachmentcontrolview_prompt_install_soft), toastText());
    }

    /** What the last run left: the record of a download stopped after 9 bytes, and those bytes. */
    private static void leaveStoppedDownload() throws Exception {
        String id = "fc1a";
        byte[] all = AGENDA.getBytes(StandardCharsets.UTF_8);
        DownLoadFileNameTableUtils.setFileName(AppInfo.getFileKey(id), "会议议程.txt");
        String saveName = DownLoadFileNameTableUtils.getSaveName(id, "会议议程.txt");
        File part = new File(AppInfo.getDownloadTempDir(), AppInfo.getTempFilePrefix(id) + "_" + saveName);
        part.getParentFile().mkdirs();
        byte[] held = new byte[all.length];
        System.arraycopy(all, 0, held, 0, 9);
        Files.write(part.toPath(), held);
        DownloadTaskInfo record = new DownloadTaskInfo();
        record.setUserId("1001");
        record.setTaskId(id);
        record.setFileName("会议议程.txt");
        record.setUrl(app().getUserInfo().getUrl() + "/servlet/mobileAttachmentServlet?id=" + id);
        record.setFilePath(AppInfo.getDownloadDir() + "/(" + AppInfo.getFileKey(id) + ")" + saveName);
        record.setFileSize(all.length);
        record.setDownLoadSize(9);
        new DownloadDataKeeper().saveTask(record);
    }

    @Test
    public void downloadStoppedBeforeARestartResumesFromTheRow() throws Exception {
        FEMainActivity main = loginToMain();
        leaveStoppedDownload();
        ListView rows = matterAttachments(main);
        View row = row(rows, "会议议程.txt");
        CheckBox box = (CheckBox) row.findViewById(R.id.attachment_control_dowload_checkbox);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertFalse(box.isChecked());
        box.performClick();
        File file = waitForDownload(".txt");
        assertEquals(AGENDA, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals(row.getContext().getString(R.string.util_finish_download),
                ((TextView) row.findViewById(R.id.attachment_control_download_progress_nums)).getText().toString());
        assertTrue(new DownloadDataKeeper().loadTasksByUser("1001").isEmpty());
    }

    @Test
    public void downloadingTabNamesTheFileAsShown() throws Exception {
        FEMainActivity main = loginToMain();
        leaveStoppedDownload();
        app().debugEnabled = true;
        tabFragment(main, 5, MoreFragment.class).getView().findViewById(R.id.download_manager).performClick();
        DownLoadManagerTabActivity manager = (DownLoadManagerTabActivity) follow(main);
        settle(300);
        ListView list = (ListView) manager.findViewById(R.id.download_listview);
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(texts(row).contains("会议议程.txt"));
        // The size shown is what the stopped download holds, not the whole file.
        assertEquals(AppInfo.formatFileSize(9), ((TextView) row.findViewById(R.id.attachment_file_size)).getText().toString());
    }

    private static FEApplication app() {
        return (FEApplication) RuntimeEnvironment.getApplication();
    }
}
