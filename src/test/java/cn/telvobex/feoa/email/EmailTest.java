package cn.telvobex.feoa.email;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.telvobex.android.library.view.pulltorefreshlistview.FEPullToRefreshListView;
import cn.telvobex.android.library.utility.LoadingDialog;
import cn.telvobex.android.protocol.entity.EmailDeleteRequest;
import cn.telvobex.android.protocol.entity.EmailSendDoRequest;
import cn.telvobex.android.protocol.entity.base.Response;
import cn.telvobex.android.protocol.entity.base.ResponseContent;
import cn.telvobex.android.protocol.model.NotificationMessage;
import cn.telvobex.android.shared.utility.ApiClient;
import cn.telvobex.android.shared.utility.ModelResponseHandler;
import cn.telvobex.feoa.AppFlow;
import cn.telvobex.feoa.FEMainActivity;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.collaboration.model.FileInfo;
import cn.telvobex.feoa.collaboration.model.FileManagerData;
import cn.telvobex.feoa.collaboration.utility.DataStack;
import cn.telvobex.feoa.notification.NotificationIntentBuilder;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Mail against the server stand-in: the mailbox screen from the 扩展功能 tab, the folders, reading,
 * replying, forwarding, deleting, composing, drafts, and the mail a push opens. The data file
 * gives 张三 (1001) one unread and one read mail in the inbox (the first with an attachment, from
 * 李四), one sent mail and one draft.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailTest extends AppFlow {

    @Test
    public void menuEntryShowsTheCountsAndOpensEachFolder() throws Exception {
        EmailActivity mail = mailScreen();
        assertNotNull(viewWithText(mail, "邮件收件箱（1）"));
        assertNotNull(viewWithText(mail, "邮件发件箱（1）"));
        assertNotNull(viewWithText(mail, "邮件草稿箱（1）"));

        EmailListActivity inbox = folder(mail, 0);
        assertNotNull(viewWithText(inbox, "收件箱"));
        assertEquals("[关于年终总结的通知, 周五部门聚餐]", titles(inbox).toString());
        assertEquals("[项目进度汇报]", titles(folder(mail, 1)).toString());
        EmailListActivity drafts = folder(mail, 2);
        assertNotNull(viewWithText(drafts, "草稿箱"));
        assertEquals("[下周工作安排]", titles(drafts).toString());
    }

    @Test
    public void folderPagesOnPullUpAndStartsAgainOnPullDown() throws Exception {
        EmailActivity mail = mailScreen();
        for (int i = 1; i <= 9; i++) {
            sendToSelf("测试邮件" + i);
        }
        settle(1500);
        EmailListActivity inbox = folder(mail, 0);
        FEPullToRefreshListView list = (FEPullToRefreshListView) inbox.findViewById(R.id.meeting_list_listview);
        assertEquals(10, titles(inbox).size());
        assertEquals("测试邮件9", titles(inbox).get(0));
        assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());

        pull(inbox, list, false);
        assertEquals(11, titles(inbox).size());
        assertEquals("周五部门聚餐", titles(inbox).get(10));
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());

        pull(inbox, list, true);
        assertEquals(10, titles(inbox).size());
        assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());
    }

    @Test
    public void aMailShowsItsHeaderRecipientsAndAttachmentAndIsThenRead() throws Exception {
        EmailActivity mail = mailScreen();
        EmailDetailActivity detail = openMail(folder(mail, 0), 0);
        assertEquals("邮件详情", text(detail, R.id.titlebar_title));
        assertEquals("关于年终总结的通知", text(detail, R.id.title_show));
        assertEquals("李四", text(detail, R.id.send_user));
        assertEquals("张三", text(detail, R.id.addressee));
        assertEquals("王五", text(detail, R.id.copy_user));
        assertEquals(View.GONE, detail.findViewById(R.id.layout_gently_send_user).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.action_lyt).getVisibility());
        assertNotNull(viewWithText(detail, "年终总结模板.txt"));

        // The full recipient list in a bubble; the top buttons jump between body and attachments.
        detail.findViewById(R.id.addressee).performClick();
        PopupWindow bubble = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(bubble.isShowing());
        assertNotNull(viewWithText(bubble.getContentView(), "张三"));
        detail.findViewById(R.id.to_attachment).performClick();
        assertEquals(R.drawable.detail_top_btn_on,
                shadowOf(detail.findViewById(R.id.to_attachment).getBackground()).getCreatedFromResId());

        // Back on the mailbox screen the unread count has gone down.
        resume();
        assertNotNull(viewWithText(mail, "邮件收件箱（0）"));
    }

    @Test
    public void aReplyWithAnAttachmentGoesToTheSender() throws Exception {
        EmailActivity mail = mailScreen();
        EmailDetailActivity detail = openMail(folder(mail, 0), 0);
        detail.findViewById(R.id.email_detail_dispose_bnt).performClick();
        View panel = newestWindowView();
        panel.findViewById(R.id.meeting_replay_attachment).performClick();
        Intent picker = startedForResult(detail).intent;
        FileManagerData files = new FileManagerData();
        files.getCheckedFiles().add(localFile("回复附件.txt", "回复内容的附件"));
        DataStack.getInstance().put("attachmentData", files);
        shadowOf(detail).receiveResult(picker, 100, new Intent());
        assertEquals("1", ((TextView) panel.findViewById(R.id.attachment_tv)).getText().toString());

        ((EditText) panel.findViewById(R.id.sub_reply_edt)).setText("已收到，周五前提交。");
        panel.findViewById(R.id.submit).performClick();
        settle(2000);
        assertEquals("邮件回复成功", toastText());

        // The reply is in the outbox, addressed to 李四, with the file.
        EmailListActivity outbox = folder(mail, 1);
        assertEquals("Re:关于年终总结的通知", titles(outbox).get(0));
        EmailDetailActivity sent = openMail(outbox, 0);
        assertEquals("李四", text(sent, R.id.addressee));
        assertNotNull(viewWithText(sent, "回复附件.txt"));
        assertEquals(View.GONE, sent.findViewById(R.id.email_detail_dispose_bnt).getVisibility());
    }

    @Test
    public void aForwardKeepsTheAttachmentAndGoesOut() throws Exception {
        EmailActivity mail = mailScreen();
        EmailDetailActivity detail = openMail(folder(mail, 0), 0);
        detail.findViewById(R.id.email_detail_forward_bnt).performClick();
        NewEmailActivity forward = (NewEmailActivity) follow(detail);
        assertTrue(detail.isFinishing());
        assertEquals("Fw:关于年终总结的通知", text(forward, R.id.newemail_title));
        assertTrue(text(forward, R.id.newemail_content).contains("下面是转发邮件"));
        assertNotNull(viewWithText(forward, "附件（1）"));
        pick(forward, R.id.addressee, "王五");

        viewWithText(forward, "发送").performClick();
        settle(2000);
        assertEquals("操作成功", toastText());
        assertTrue(forward.isFinishing());
        EmailDetailActivity sent = openMail(folder(mail, 1), 0);
        assertEquals("Fw:关于年终总结的通知", text(sent, R.id.title_show));
        assertEquals("王五", text(sent, R.id.addressee));
        assertNotNull(viewWithText(sent, "年终总结模板.txt"));
    }

    @Test
    public void aDraftIsEditedAndSent() throws Exception {
        EmailActivity mail = mailScreen();
        EmailDetailActivity draft = openMail(folder(mail, 2), 0);
        assertEquals(View.GONE, draft.findViewById(R.id.email_detail_dispose_bnt).getVisibility());
        Button resend = (Button) draft.findViewById(R.id.email_detail_forward_bnt);
        assertEquals("编辑发送", resend.getText().toString());
        resend.performClick();
        NewEmailActivity edit = (NewEmailActivity) follow(draft);
        assertEquals("下周工作安排", text(edit, R.id.newemail_title));
        assertEquals("李四", text(edit, R.id.addressee));
        assertNull(viewWithText(edit, "存草稿"));
        ((EditText) edit.findViewById(R.id.newemail_title)).setText("下周工作安排（修订）");

        viewWithText(edit, "发送").performClick();
        settle(1500);
        assertEquals("操作成功", toastText());
        resume();
        assertNotNull(viewWithText(mail, "邮件草稿箱（0）"));
        assertEquals("[下周工作安排（修订）, 项目进度汇报]", titles(folder(mail, 1)).toString());
    }

    @Test
    public void aDeletedMailLeavesTheFolderWhichReloads() throws Exception {
        EmailActivity mail = mailScreen();
        EmailListActivity inbox = folder(mail, 0);
        EmailDetailActivity detail = openMail(inbox, 1);
        detail.findViewById(R.id.email_detail_delete_btn).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("删除该邮件", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(1500);
        assertEquals("邮件已删除", toastText());
        assertTrue(detail.isFinishing());
        assertEquals("[关于年终总结的通知]", titles(inbox).toString());
    }

    @Test
    public void aMailGoneShowsTheRetryTextAndAReplyOver5MbIsStopped() throws Exception {
        EmailActivity mail = mailScreen();
        EmailListActivity inbox = folder(mail, 0);
        // Deleted from another device while the list still shows it.
        EmailDeleteRequest delete = new EmailDeleteRequest();
        delete.setId("1");
        delete.setRequestType("0");
        ApiClient.sendRequest(delete, new ModelResponseHandler<ResponseContent>() {
        });
        settle(800);
        EmailDetailActivity gone = openMail(inbox, 0);
        assertTrue(gone.findViewById(R.id.error_text).isShown());
        assertFalse(LoadingDialog.isShowing());

        EmailDetailActivity detail = openMail(inbox, 1);
        detail.findViewById(R.id.email_detail_dispose_bnt).performClick();
        View panel = newestWindowView();
        panel.findViewById(R.id.meeting_replay_attachment).performClick();
        Intent picker = startedForResult(detail).intent;
        FileManagerData files = new FileManagerData();
        files.getCheckedFiles().add(localFile("大文件.txt", new String(new char[6 * 1024 * 1024]).replace('\0', 'x')));
        DataStack.getInstance().put("attachmentData", files);
        shadowOf(detail).receiveResult(picker, 100, new Intent());
        panel.findViewById(R.id.submit).performClick();
        AlertDialog limit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("上传附件不能大于5M，请删除部分附件。", shadowOf(limit).getMessage().toString());
        assertFalse(LoadingDialog.isShowing());
    }

    @Test
    public void aNewMailIsCheckedThenReachesTheOutboxAndEachInbox() throws Exception {
        EmailActivity mail = mailScreen();
        NewEmailActivity compose = compose(mail);
        assertEquals("张三", text(compose, R.id.send_user));
        assertTrue(text(compose, R.id.newemail_content).startsWith("你好！"));
        viewWithText(compose, "发送").performClick();
        assertEquals("请输入标题", toastText());
        ((EditText) compose.findViewById(R.id.newemail_title)).setText("周报");
        viewWithText(compose, "发送").performClick();
        assertEquals("请选择收件人", toastText());

        pick(compose, R.id.addressee, "张三", "李四");
        assertEquals("张三、李四", text(compose, R.id.addressee));
        viewWithText(compose, "发送").performClick();
        settle(1500);
        assertEquals("操作成功", toastText());
        assertTrue(compose.isFinishing());

        resume();
        assertNotNull(viewWithText(mail, "邮件收件箱（2）"));
        assertEquals("周报", titles(folder(mail, 1)).get(0));
        assertEquals("周报", titles(folder(mail, 0)).get(0));
    }

    @Test
    public void aNewMailIsSavedAsADraft() throws Exception {
        EmailActivity mail = mailScreen();
        NewEmailActivity compose = compose(mail);
        ((EditText) compose.findViewById(R.id.newemail_title)).setText("季度计划");
        pick(compose, R.id.addressee, "李四");
        viewWithText(compose, "存草稿").performClick();
        settle(1500);
        assertEquals("操作成功", toastText());
        assertEquals("[季度计划, 下周工作安排]", titles(folder(mail, 2)).toString());
    }

    @Test
    public void thePersonPickerShowsTheAnswerOfTheLastSearchOnly() throws Exception {
        NewEmailActivity compose = compose(mailScreen());
        compose.findViewById(R.id.addressee).performClick();
        Activity picker = follow(compose);
        settle(1000);
        EditText key = (EditText) picker.findViewById(R.id.person_select_search_edit);
        key.setText("张");
        picker.findViewById(R.id.person_select_search_btn).performClick();
        // The answer for 张 waits for the main thread while 李 is searched.
        Thread.sleep(1000);
        key.setText("李");
        picker.findViewById(R.id.person_select_search_btn).performClick();
        settle(1500);
        ListView people = (ListView) picker.findViewById(R.id.person_select_list);
        assertEquals(1, people.getAdapter().getCount());
        View row = people.getAdapter().getView(0, null, people);
        assertEquals("李四", ((TextView) row.findViewById(R.id.person_select_item_name)).getText().toString());
    }

    @Test
    public void aPushOfAMailOpensItWithTheSendersContact() throws Exception {
        FEMainActivity main = loginToMain();
        NotificationMessage message = new NotificationMessage();
        message.setType("16");
        Intent toInbox = NotificationIntentBuilder.buildIntent(main, message);
        assertEquals(EmailListActivity.class.getName(), toInbox.getComponent().getClassName());

        message.setId("1");
        message.setMsgId("m1");
        Intent push = NotificationIntentBuilder.buildIntent(main, message);
        EmailsDetailActivity detail = (EmailsDetailActivity) open(EmailsDetailActivity.class, push);
        settle(1500);
        assertEquals("关于年终总结的通知", text(detail, R.id.title_show));
        assertEquals("李四", text(detail, R.id.send_user));
        assertEquals("2026-12-10 09:30", text(detail, R.id.send_time));
        assertNotNull(viewWithText(detail, "年终总结模板.txt"));

        viewWithText(detail, detail.getString(R.string.email_reciver_user)).performClick();
        View recipients = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("张三", ((TextView) recipients.findViewById(R.id.tto)).getText().toString());
        assertEquals("王五", ((TextView) recipients.findViewById(R.id.ccto)).getText().toString());
        assertEquals(View.GONE, recipients.findViewById(R.id.bccto).getVisibility());

        detail.findViewById(R.id.user_icon).performClick();
        View contact = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("010-88880002", ((TextView) contact.findViewById(R.id.office_phone_tv)).getText().toString());
        assertEquals("lisi@example.com", ((TextView) contact.findViewById(R.id.mail_tv)).getText().toString());
    }

    // ---- steps

    /** The mailbox screen of the test. */
    private ActivityController<EmailActivity> mailbox;

    /** Back on the mailbox screen: it asks for the counts again. */
    private void resume() throws InterruptedException {
        mailbox.pause().resume();
        settle(800);
    }

    /** The newest view added to the window manager (the reply panel floats in its own window). */
    @SuppressWarnings("unchecked")
    private static View newestWindowView() throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        java.lang.reflect.Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> all = (List<View>) views.get(instance);
        return all.get(all.size() - 1);
    }

    /** Logs in, opens the 扩展功能 tab and taps its 邮件 entry. */
    private EmailActivity mailScreen() throws Exception {
        FEMainActivity main = loginToMain();
        tab(main, 4);
        RecyclerView modules = (RecyclerView) main.findViewById(R.id.extend_module_listview);
        layOut(main);
        View entry = viewWithText(modules, "邮件");
        while (entry != null && !entry.hasOnClickListeners()) {
            entry = (View) entry.getParent();
        }
        entry.performClick();
        mailbox = Robolectric.buildActivity(EmailActivity.class, waitForStart(main)).setup();
        settle(800);
        return mailbox.get();
    }

    /** Taps a row of the mailbox screen: 0 inbox, 1 outbox, 2 drafts. */
    private static EmailListActivity folder(EmailActivity mail, int row) throws Exception {
        tapRow((ListView) mail.findViewById(R.id.email_lstv1), row);
        EmailListActivity list = (EmailListActivity) follow(mail);
        settle(800);
        return list;
    }

    private static NewEmailActivity compose(EmailActivity mail) throws Exception {
        tapRow((ListView) mail.findViewById(R.id.email_lstv1), 3);
        return (NewEmailActivity) follow(mail);
    }

    private static EmailDetailActivity openMail(EmailListActivity list, int row) throws Exception {
        tapRow(((FEPullToRefreshListView) list.findViewById(R.id.meeting_list_listview)).getRefreshableView(), row);
        EmailDetailActivity detail = (EmailDetailActivity) follow(list);
        settle(800);
        return detail;
    }

    /** Opens the person picker from the button, ticks the names and confirms. */
    private static void pick(NewEmailActivity compose, int button, String... names) throws Exception {
        compose.findViewById(button).performClick();
        Intent request = shadowOf(compose).peekNextStartedActivityForResult().intent;
        Activity picker = follow(compose);
        ListView people = (ListView) picker.findViewById(R.id.person_select_list);
        for (int wait = 0; wait < 40 && people.getAdapter().getCount() == 0; wait++) {
            settle(100);
        }
        for (String name : names) {
            for (int i = 0; i < people.getAdapter().getCount(); i++) {
                View row = people.getAdapter().getView(i, null, people);
                if (name.equals(((TextView) row.findViewById(R.id.person_select_item_name)).getText().toString())) {
                    people.performItemClick(row, i, i);
                }
            }
        }
        viewWithText(picker, picker.getString(R.string.collaboration_recorder_ok)).performClick();
        shadowOf(compose).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Sends a mail to the signed-in user (1001) through the app's client. */
    private static void sendToSelf(String title) {
        EmailSendDoRequest request = new EmailSendDoRequest();
        request.setRequestType("0");
        request.setTitle(title);
        request.setContent("<p>" + title + "</p>");
        request.setSendUser("1001");
        request.setReceiveUsers("1001");
        request.setAttachmentGUID("");
        ApiClient.sendRequest(request, new ModelResponseHandler<ResponseContent>() {
            @Override
            public void onSuccess(Response<ResponseContent> response) {
                super.onSuccess(response);
            }
        });
        try {
            settle(150);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A finger drag down (from the start) or up (from the end) across the list, then release. */
    private static void pull(Activity screen, FEPullToRefreshListView list, boolean down) throws Exception {
        layOut(screen);
        long time = SystemClock.uptimeMillis();
        float from = down ? 100 : 1500;
        float to = down ? 1500 : 100;
        list.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 200, from, 0));
        for (int step = 1; step <= 10; step++) {
            float y = from + (to - from) * step / 10;
            list.onTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, 200, y, 0));
        }
        list.onTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, 200, to, 0));
        settle(1000);
    }

    private static FileInfo localFile(String name, String content) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes("UTF-8"));
        out.close();
        FileInfo info = new FileInfo();
        info.setFile(file);
        return info;
    }

    // ---- what the screen shows

    private static List<String> titles(EmailListActivity screen) {
        ListView list = ((FEPullToRefreshListView) screen.findViewById(R.id.meeting_list_listview)).getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.fe_list_item_title)).getText().toString());
        }
        return titles;
    }

    private static void tapRow(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void layOut(Activity screen) {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
    }

    private static View viewWithText(Activity screen, String text) {
        return viewWithText(screen.getWindow().getDecorView(), text);
    }

    private static View viewWithText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
