package cn.telvobex.feoa.collaboration;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cn.telvobex.feoa.FEMainActivity;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.collaboration.activity.AddAttachmentsActivity;
import cn.telvobex.feoa.collaboration.activity.CollaborationDetailActivity;
import cn.telvobex.feoa.collaboration.utility.AppInfo;
import cn.telvobex.feoa.more.MoreFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A detail's attachment downloaded from the server, then listed and deleted under 更多 → 已下载.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest extends MatterFlow {

    /** The file in the download folder (saved under a name of the app's own making), or null. */
    private static File downloaded() {
        File[] files = new File(AppInfo.getDownloadDir()).listFiles();
        return files == null || files.length == 0 ? null : files[0];
    }

    @Test
    public void attachmentIsDownloadedThenListedAndDeletedUnderMore() throws Exception {
        FEMainActivity main = loginToMain();
        CollaborationDetailActivity detail = openRow(page(matters(main), 0), "关于召开年度工作会议的通知");
        ListView attachments = (ListView) detail.findViewById(R.id.attachment_list);
        attachments.performItemClick(attachments.getChildAt(0), 0, 0);
        File file = null;
        for (int i = 0; i < 150 && file == null; i++) {
            settle(100);
            file = downloaded();
        }
        assertNotNull(file);
        settle(300);
        assertEquals("一、年度工作回顾\n二、明年工作计划\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        detail.finish();
        tab(main, 5);
        MoreFragment more = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MoreFragment) {
                more = (MoreFragment) f;
            }
        }
        more.getView().findViewById(R.id.file_manager).performClick();
        Intent next = waitForStart(main);
        AddAttachmentsActivity files = open(AddAttachmentsActivity.class, next);
        assertEquals(files.getString(R.string.more_filemanager), texts(files.findViewById(R.id.toolBar)).get(0));
        ListView list = (ListView) files.findViewById(R.id.choose_on_att_list);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("会议议程.txt"));
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        settle(600);
        View shown = list.getAdapter().getView(0, null, list);
        shown.findViewById(R.id.attachment_control_delete).performClick();
        shown.findViewById(R.id.attachment_control_delete).performClick();
        assertFalse(file.exists());
        assertTrue(files.findViewById(R.id.addattachment_list_empty_tip).isShown());
    }
}
