package cn.telvobex.feoa.collaboration;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.feoa.FEMainActivity;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.collaboration.activity.CollaborationDetailActivity;
import cn.telvobex.feoa.collaboration.activity.CollaborationDisposeActivity;
import cn.telvobex.feoa.collaboration.activity.CollaborationListFragment;
import cn.telvobex.feoa.collaboration.activity.WorkFlowActivity;
import oaserver.ListPart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the detail's buttons do to a matter: dispose (处理), add-sign (加签), return (回退), trace.
 */
@RunWith(RobolectricTestRunner.class)
public class MatterActionsTest extends MatterFlow {

    private static String text(Activity activity, int id) {
        return activity.getString(id);
    }

    /** Types the opinion on the dispose screen, submits and confirms; returns the next screen's intent. */
    private static Intent submitOpinion(Activity dispose, String opinion) throws Exception {
        ((EditText) dispose.findViewById(R.id.collaboration_dispose_edittext)
                .findViewById(R.id.voice_input_edit)).setText(opinion);
        dispose.findViewById(R.id.toolBarRightTextView).performClick();
        pressDialog(YES);
        return waitForStart(dispose);
    }

    @Test
    public void disposeMovesTheToDoToDoneWithTheOpinion() throws Exception {
        FEMainActivity main = loginToMain();
        CollaborationListFragment matters = matters(main);
        CollaborationDetailActivity detail = openRow(page(matters, 0), "关于召开年度工作会议的通知");
        detail.findViewById(R.id.collabortion_detail_dispose_bnt).performClick();
        Activity dispose = follow(detail);
        assertTrue(dispose instanceof CollaborationDisposeActivity);

        Intent back = submitOpinion(dispose, "同意，按时参加");
        assertEquals(FEMainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(text(dispose, R.string.message_operation_alert), toastText());
        assertTrue(eventually(() -> "[办公用品采购申请]".equals(shownTitles(page(matters, 0)).toString())));
        page(matters, 1).reload();
        assertTrue(eventually(() -> shownTitles(page(matters, 1)).contains("关于召开年度工作会议的通知")));

        CollaborationDetailActivity done = openRow(page(matters, 1), "关于召开年度工作会议的通知");
        assertTrue(texts(done).toString().contains("同意，按时参加"));
        assertTrue(!done.findViewById(R.id.collabortion_detail_dispose_bnt).isShown());
    }

    /** The ids of the rows of one list of a user on the server. */
    private String listIds(String user, String type) throws Exception {
        StringBuilder ids = new StringBuilder();
        for (com.google.gson.JsonElement row : ListPart.rows(serverData(), user, type)) {
            ids.append(row.getAsJsonArray().get(0).getAsString()).append(' ');
        }
        return ids.toString().trim();
    }

    @Test
    public void traceToggleTakesTheMatterOffTheTraceList() throws Exception {
        FEMainActivity main = loginToMain();
        CollaborationListFragment matters = matters(main);
        CollaborationDetailActivity detail = openRow(page(matters, 1), "第三季度工作总结");
        TextView trace = (TextView) detail.findViewById(R.id.collabortion_detail_trace_btn);
        assertEquals(detail.getString(R.string.cancel_trace), trace.getText().toString());
        trace.performClick();
        settle(800);
        assertEquals(detail.getString(R.string.trace), trace.getText().toString());
        assertTrue(titles(page(matters, 2)).isEmpty());
        assertTrue(page(matters, 2).getView().findViewById(R.id.error_layout).isShown());
        trace.performClick();
        settle(800);
        assertEquals(detail.getString(R.string.cancel_trace), trace.getText().toString());
        assertTrue(eventually(() -> "[第三季度工作总结]".equals(shownTitles(page(matters, 2)).toString())));
    }

    @Test
    public void addSignOnAToDoAsksForAPersonThenSendsTheMatterOn() throws Exception {
        CollaborationDetailActivity detail = openMatter(0, "关于召开年度工作会议的通知");
        detail.findViewById(R.id.collabortion_detail_addsign_bnt).performClick();
        Activity dispose = follow(detail);
        assertEquals(detail.getString(R.string.collaboration_add),
                ((TextView) dispose.findViewById(R.id.toolBarTitleTextView)).getText().toString());
        dispose.findViewById(R.id.toolBarRightTextView).performClick();
        pressDialog(YES);
        Intent flowIntent = startedForResult(dispose).intent;
        Activity editor = open(WorkFlowActivity.class, flowIntent);
        addPersonToFlow(editor, "王五");
        shadowOf(dispose).receiveResult(flowIntent, Activity.RESULT_OK, null);

        // With a person added it submits without asking.
        ((EditText) dispose.findViewById(R.id.collaboration_dispose_edittext)
                .findViewById(R.id.voice_input_edit)).setText("请王五一并参加");
        dispose.findViewById(R.id.toolBarRightTextView).performClick();
        Intent back = waitForStart(dispose);
        assertEquals(FEMainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("c1", listIds("1003", "0"));
        assertTrue(listIds("1001", "1").contains("c1"));
    }

    @Test
    public void returnSendsTheToDoBackToItsSender() throws Exception {
        CollaborationDetailActivity detail = openMatter(0, "办公用品采购申请");
        assertTrue(!detail.findViewById(R.id.collabortion_detail_addsign_bnt).isShown());
        detail.findViewById(R.id.collabortion_detail_return_bnt).performClick();
        Activity dispose = follow(detail);
        assertEquals(detail.getString(R.string.collaboration_back),
                ((TextView) dispose.findViewById(R.id.toolBarTitleTextView)).getText().toString());
        submitOpinion(dispose, "数量过多，请核减");
        assertEquals("c1", listIds("1001", "0"));
        assertEquals("c2", listIds("1003", "0"));
    }

    @Test
    public void addSignOnASentMatterAddsThePersonFromTheFlowEditor() throws Exception {
        CollaborationDetailActivity detail = openMatter(4, "周末值班安排");
        detail.findViewById(R.id.collabortion_detail_addsign_bnt).performClick();
        Activity editor = follow(detail);
        assertTrue(editor instanceof WorkFlowActivity);
        addPersonToFlow(editor, "王五");
        settle(800);
        assertEquals(detail.getString(R.string.message_operation_alert), toastText());
        assertTrue(editor.isFinishing());
        assertEquals("c5", listIds("1003", "0"));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void opinionTakesACommonWordAndDictatedText() throws Exception {
        CollaborationDetailActivity detail = openMatter(0, "办公用品采购申请");
        detail.findViewById(R.id.collabortion_detail_dispose_bnt).performClick();
        Activity dispose = follow(detail);
        dispose.findViewById(R.id.collaboration_dispose_word).performClick();
        settle(800);
        org.robolectric.shadows.ShadowAlertDialog words = shadowOf((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("[同意, 已阅, 请尽快办理]", java.util.Arrays.toString(words.getItems()));
        words.clickOnItem(0);
        settle(100);

        View mic = dispose.findViewById(R.id.collaboration_dispose_edittext).findViewById(R.id.voice_input_mic_bnt);
        assertTrue(mic.isShown());
        mic.performClick();
        settle(100);
        android.app.AlertDialog speech = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        EditText heard = findEdit(speech.getWindow().getDecorView());
        heard.setText("请尽快落实");
        speech.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle(300);
        String opinion = ((EditText) dispose.findViewById(R.id.collaboration_dispose_edittext)
                .findViewById(R.id.voice_input_edit)).getText().toString();
        assertTrue(opinion, opinion.startsWith("同意请尽快落实"));
    }

    private static EditText findEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            EditText found = findEdit(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aNormalToDoOpenedFromAPushIsDisposedOnTheDisposeScreen() throws Exception {
        loginToMain();
        // A push of a normal to-do (list 24) opens the detail the way NotificationIntentBuilder does.
        CollaborationDetailActivity.open("c6", FEEnum.ListRequestType.ListRequestTypeToDoNornal, "");
        CollaborationDetailActivity detail = open(CollaborationDetailActivity.class, new Intent());
        settle(800);
        detail.findViewById(R.id.collabortion_detail_dispose_bnt).performClick();
        Activity dispose = follow(detail);
        assertTrue(dispose instanceof CollaborationDisposeActivity);
        submitOpinion(dispose, "已报名");
        assertEquals("", listIds("1001", "24"));
        assertTrue(listIds("1001", "1").contains("c6"));
    }
}
