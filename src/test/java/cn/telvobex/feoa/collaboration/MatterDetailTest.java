package cn.telvobex.feoa.collaboration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.telvobex.feoa.R;
import cn.telvobex.feoa.collaboration.activity.CollaborationDetailActivity;
import cn.telvobex.feoa.collaboration.activity.WorkFlowActivity;
import oaserver.ListPart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A matter's detail: content, attachments, replies, sections and the sender's card.
 */
@RunWith(RobolectricTestRunner.class)
public class MatterDetailTest extends MatterFlow {

    @Test
    public void rowOpensTheDetailWithContentAttachmentsAndReplies() throws Exception {
        CollaborationDetailActivity detail = openMatter(0, "关于召开年度工作会议的通知");
        List<String> shown = texts(detail);
        assertTrue(shown.contains("李四"));
        assertTrue(shown.toString(), shown.contains("会议议程.txt"));
        assertTrue(shown.toString(), shown.contains("请各部门准时参加。"));
        assertTrue(detail.findViewById(R.id.collabortion_detail_dispose_bnt).isShown());
    }

    /** Taps 回复 on the reply row at the position and returns the input bar it opens. */
    static View openReplyInput(CollaborationDetailActivity detail, int position) {
        ListView replies = (ListView) detail.findViewById(R.id.reply_list);
        View row = replies.getAdapter().getView(position, null, replies);
        row.findViewById(R.id.reply_btn_layout).performClick();
        ShadowWindowManagerImpl windows = Shadow.extract(detail.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = windows.getViews();
        return views.get(views.size() - 1);
    }

    @Test
    public void subReplyAppearsUnderTheReplyInTheDetail() throws Exception {
        CollaborationDetailActivity detail = openMatter(0, "关于召开年度工作会议的通知");
        View input = openReplyInput(detail, 0);
        input.findViewById(R.id.submit).performClick();
        assertEquals(detail.getString(R.string.reply_empty_msg), toastText());

        ((EditText) input.findViewById(R.id.voice_input_edit)).setText("收到，会准时参加");
        input.findViewById(R.id.submit).performClick();
        settle(1000);
        assertEquals(detail.getString(R.string.reply_succ), toastText());
        assertTrue(texts(detail).toString().contains("收到，会准时参加"));
    }

    @Test
    public void senderCardShowsTheAddressBookEntryAndDials() throws Exception {
        CollaborationDetailActivity detail = openMatter(0, "关于召开年度工作会议的通知");
        detail.findViewById(R.id.user_icon).performClick();
        settle(500);
        PopupWindow card = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(card.isShowing());
        View content = card.getContentView();
        assertEquals("010-88880002", ((TextView) content.findViewById(R.id.office_phone_tv)).getText().toString());
        assertEquals("lisi@example.com", ((TextView) content.findViewById(R.id.mail_tv)).getText().toString());
        content.findViewById(R.id.call_offic_phone_btn).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-88880002", dial.getDataString());
    }

    @Test
    public void flowPathShowsTheFlowReadOnly() throws Exception {
        CollaborationDetailActivity detail = openMatter(0, "关于召开年度工作会议的通知");
        detail.findViewById(R.id.toolBarRightImageView).performClick();
        Activity flow = follow(detail);
        assertTrue(flow instanceof WorkFlowActivity);
        List<String> shown = texts(flow);
        assertTrue(shown.toString(), shown.contains(detail.getString(R.string.flow_titleshow)));
        assertTrue(shown.toString(), shown.contains("李四") && shown.contains("张三"));
        assertTrue(!flow.findViewById(R.id.workflow_edit_bar).isShown());
    }

    /** Taps the row of the detail's attachment list that shows the name. */
    private static void tapAttachment(Activity detail, String name) {
        ListView list = (ListView) detail.findViewById(R.id.attachment_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name)) {
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no attachment " + name);
    }

    @Test
    public void associatedMattersOpenAsDetailOrPage() throws Exception {
        CollaborationDetailActivity detail = openMatter(0, "办公用品采购申请");
        tapAttachment(detail, "第三季度工作总结");
        Activity associated = follow(detail);
        settle(500);
        assertTrue(texts(associated).contains(detail.getString(R.string.associate_collaboration_title)));
        assertTrue(texts(associated).contains("第三季度工作总结"));
        assertTrue(!associated.findViewById(R.id.action_lyt).isShown());

        tapAttachment(detail, "第三季度工作总结（网页）");
        Activity page = follow(detail);
        settle(800);
        WebView web = (WebView) page.findViewById(R.id.content);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h3>第三季度工作总结</h3>"));
    }

    @Test
    public void traceAfterVisitingAnAssociatedMatterActsOnTheMatterShown() throws Exception {
        ListPart.rows(serverData(), "1001", "1").add(com.google.gson.JsonParser.parseString(
                "[\"c2\", \"办公用品采购申请\", \"王五\", \"2026-12-13 15:20\", \"\", \"1\"]"));
        CollaborationDetailActivity detail = openMatter(1, "办公用品采购申请");
        tapAttachment(detail, "第三季度工作总结");
        follow(detail).finish();
        settle(500);
        detail.findViewById(R.id.collabortion_detail_trace_btn).performClick();
        settle(800);
        assertTrue(ListPart.rows(serverData(), "1001", "2").toString().contains("\"c2\""));
    }
}
