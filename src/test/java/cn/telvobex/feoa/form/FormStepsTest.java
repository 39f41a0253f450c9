package cn.telvobex.feoa.form;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import cn.telvobex.android.library.view.addressbooklistview.been.AddressBookListItem;
import cn.telvobex.android.library.view.pulltorefreshlistview.FEPullToRefreshListView;
import cn.telvobex.feoa.FEMainActivity;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.collaboration.activity.CollaborationDetailActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A form to do moved on from the opinion screen: send-to-do with the next handlers per node,
 * return to an earlier node, add-sign, common phrases, dictation, a handwritten signature and
 * WPS attachments sent with the step.
 */
@RunWith(RobolectricTestRunner.class)
public class FormStepsTest extends FormFlow {

    private static final String LEAVE = "请假申请单（王五）";
    private static final String TRIP = "出差申请单（王五）";

    /** Opens the form to do and taps the detail's button (处理, 加签, 回退): the opinion screen. */
    private Activity opinionScreen(String title, int button) throws Exception {
        CollaborationDetailActivity detail = openToDo(title);
        detail.findViewById(button).performClick();
        Activity idea = follow(detail);
        assertTrue(idea instanceof FormInputIdeaActivity);
        return idea;
    }

    private JsonObject lastOpinion(String id) throws Exception {
        JsonArray replies = form(id).getAsJsonArray("replies");
        return replies.get(replies.size() - 1).getAsJsonObject();
    }

    @Test
    public void sendToDoPicksTheHandlersOfEachNodeAndTheFormMovesOn() throws Exception {
        Activity idea = opinionScreen(LEAVE, R.id.collabortion_detail_dispose_bnt);
        assertEquals(idea.getString(R.string.form_next), ((TextView) idea.findViewById(R.id.toolBarRightTextView)).getText().toString());
        CheckBox trace = (CheckBox) idea.findViewById(R.id.form_idea_input_checkbox);
        assertEquals(idea.getString(R.string.form_input_idea_istrace), trace.getText().toString());
        trace.performClick();
        opinion(idea).setText("同意");
        rightText(idea);
        Activity send = follow(idea);
        settle(1500);
        assertTrue(send instanceof FormSendToDisposeActivity);
        assertEquals(send.getString(R.string.form_dispose_sendtodo), title(send));
        assertEquals(2, ((Spinner) send.findViewById(R.id.form_choice_spinner)).getAdapter().getCount());

        // The logic node heading the exit is not listed; the first node's preset handler is chosen.
        ListView nodes = (ListView) send.findViewById(R.id.form_node_choice_listview);
        assertEquals("[部门审批=>张三, 人事备案]", rows(nodes).toString());
        tapRow(nodes, "人事备案");
        settle(800);
        ListView people = (ListView) send.findViewById(R.id.form_deliver_choice_person_listview);
        assertEquals(2, people.getAdapter().getCount());
        tapRow(people, "王五");
        assertEquals("[部门审批=>张三, 人事备案=>王五]", rows(nodes).toString());

        rightText(send);
        Intent next = waitForStart(send);
        assertEquals(FEMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(send.getString(R.string.message_operation_alert), toastText());
        assertFalse(listIds("1002", "0").contains("c8"));
        assertTrue(listIds("1002", "1").contains("c8"));
        assertTrue(listIds("1002", "2").contains("c8"));
        assertTrue(listIds("1001", "0").contains("c8"));
        assertTrue(listIds("1003", "0").contains("c8"));
        assertTrue(lastOpinion("c8").get("content").getAsString().startsWith("同意"));
    }

    @Test
    public void returnSendsTheFormBackToTheChosenEarlierNode() throws Exception {
        Activity idea = opinionScreen(LEAVE, R.id.collabortion_detail_return_bnt);
        assertEquals(idea.getString(R.string.form_input_idea_isReturnCurrentNode),
                ((CheckBox) idea.findViewById(R.id.form_idea_input_checkbox)).getText().toString());
        opinion(idea).setText("请补充证明");
        rightText(idea);
        Activity send = follow(idea);
        settle(1500);
        assertEquals(send.getString(R.string.form_dispose_returnback), title(send));
        Spinner passed = (Spinner) send.findViewById(R.id.form_choice_spinner);
        assertEquals(2, passed.getAdapter().getCount());
        ListView node = (ListView) send.findViewById(R.id.form_node_choice_listview);
        // The node marked default comes first, with its handler.
        assertEquals("[拟稿=>王五]", rows(node).toString());
        passed.setSelection(1);
        settle(1000);
        assertEquals("[部门初审=>张三]", rows(node).toString());

        rightText(send);
        waitForStart(send);
        assertEquals("c8", listIds("1001", "0").split(" ")[listIds("1001", "0").split(" ").length - 1]);
        assertFalse(listIds("1003", "0").contains("c8"));
        assertFalse(listIds("1002", "0").contains("c8"));
        assertEquals("回退", lastOpinion("c8").get("attitude").getAsString());
    }

    private static ListView bookList(Activity choose) {
        ViewGroup book = (ViewGroup) choose.findViewById(R.id.form_person_choose_addressbook);
        for (int i = 0; i < book.getChildCount(); i++) {
            if (book.getChildAt(i) instanceof FEPullToRefreshListView) {
                return ((FEPullToRefreshListView) book.getChildAt(i)).getRefreshableView();
            }
        }
        throw new AssertionError("no address book list");
    }

    private static void tapEntry(ListView list, String name) throws InterruptedException {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof AddressBookListItem && name.equals(((AddressBookListItem) item).getAddressBookItem().getName())) {
                list.performItemClick(adapter.getView(i, null, list), i, i);
                settle(800);
                return;
            }
        }
        throw new AssertionError("no entry " + name);
    }

    @Test
    public void addSignSendsTheFormToTheChosenPersons() throws Exception {
        Activity idea = opinionScreen(LEAVE, R.id.collabortion_detail_addsign_bnt);
        assertEquals(idea.getString(R.string.form_input_idea_iswait),
                ((CheckBox) idea.findViewById(R.id.form_idea_input_checkbox)).getText().toString());
        opinion(idea).setText("请王五会签");
        rightText(idea);
        Activity choose = follow(idea);
        settle(1000);
        assertTrue(choose instanceof FormAddsignActivity);
        assertEquals(choose.getString(R.string.form_addsign_title), title(choose));
        // Nobody chosen yet: nothing is sent.
        rightText(choose);
        settle(300);
        assertEquals(choose.getString(R.string.form_null_addsign), toastText());
        assertTrue(listIds("1002", "0").contains("c8"));

        tapEntry(bookList(choose), "技术部");
        tapEntry(bookList(choose), "王五");
        ListView chosen = (ListView) choose.findViewById(R.id.form_person_choose_selected);
        assertEquals(1, chosen.getAdapter().getCount());
        rightText(choose);
        Intent next = waitForStart(choose);
        assertEquals(FEMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(listIds("1003", "0").contains("c8"));
        assertFalse(listIds("1002", "0").contains("c8"));
        assertEquals("加签", lastOpinion("c8").get("attitude").getAsString());
    }

    @Test
    public void aCommonPhraseIsAppendedToTheOpinion() throws Exception {
        Activity idea = opinionScreen(LEAVE, R.id.collabortion_detail_dispose_bnt);
        opinion(idea).setText("拟");
        idea.findViewById(R.id.form_dispose_word).performClick();
        settle(800);
        AlertDialog words = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, words.getListView().getAdapter().getCount());
        shadowOf(words).clickOnItem(0);
        settle(100);
        assertEquals("拟同意", opinion(idea).getText().toString());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void dictationIsAppendedToTheOpinion() throws Exception {
        Activity idea = opinionScreen(LEAVE, R.id.collabortion_detail_dispose_bnt);
        assertEquals(View.VISIBLE, idea.findViewById(R.id.voice_input_mic_bnt).getVisibility());
        idea.findViewById(R.id.voice_input_mic_bnt).performClick();
        settle(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText said = findEditText(dialog.getWindow().getDecorView());
        said.setText("同意请假");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(200);
        assertEquals("同意请假", opinion(idea).getText().toString());
    }

    private static EditText findEditText(View view) {
        return find(view, EditText.class);
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aHandwrittenSignatureIsUploadedWithTheStep() throws Exception {
        // The handwriting module (type 20) is in 李四's menu.
        JsonObject module = new JsonObject();
        module.addProperty("id", "20");
        module.addProperty("name", "手写签名");
        module.addProperty("type", "20");
        serverData().getAsJsonArray("modules").get(4).getAsJsonObject().getAsJsonArray("modules").add(module);
        Activity idea = opinionScreen(TRIP, R.id.collabortion_detail_dispose_bnt);
        // An add-sign node's step is sent from here.
        assertEquals(idea.getString(R.string.form_submit), ((TextView) idea.findViewById(R.id.toolBarRightTextView)).getText().toString());
        CheckBox handwriting = (CheckBox) idea.findViewById(R.id.form_idea_isWrittingCheckBox);
        assertEquals(View.VISIBLE, handwriting.getVisibility());
        handwriting.performClick();
        settle(300);
        assertEquals(View.GONE, idea.findViewById(R.id.input_et).getVisibility());
        // A stroke on the pad.
        View pad = ((ViewGroup) find(idea.getWindow().getDecorView(), cn.telvobex.feoa.form.view.handWritting.FEWrittingCombo.class)).getChildAt(0);
        long t = android.os.SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 60, 40, 0));
        rightText(idea);
        Intent next = waitForStart(idea);
        assertEquals(FEMainActivity.class.getName(), next.getComponent().getClassName());
        String guid = lastOpinion("c10").get("attachmentGUID").getAsString();
        assertTrue(guid.matches("\\d{8}.{36}"));
        assertEquals(1, filesUnder(guid));
        assertEquals("", lastOpinion("c10").get("content").getAsString());
        assertFalse(listIds("1002", "0").contains("c10"));
    }

    private int filesUnder(String guid) throws Exception {
        int n = 0;
        for (java.util.Map.Entry<String, JsonElement> file : serverData().getAsJsonObject("files").entrySet()) {
            if (guid.equals(file.getValue().getAsJsonObject().get("guid").getAsString())) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void wpsAttachmentsAreUploadedBeforeTheStepOnEverySubmit() throws Exception {
        CollaborationDetailActivity detail = openToDo(TRIP);
        detail.findViewById(R.id.collabortion_detail_dispose_bnt).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        // A document edited in WPS: the detail hands it on as the "wps_file" extra.
        File edited = new File(detail.getCacheDir(), "出差计划.doc");
        FileOutputStream out = new FileOutputStream(edited);
        out.write("出差计划：上海三天".getBytes("UTF-8"));
        out.close();
        intent.putExtra("wps_file", "[{\"GUID\":\"wps-c10\",\"saveUrl\":\"" + edited.getAbsolutePath() + "\"}]");
        Activity idea = open(FormInputIdeaActivity.class, intent);
        opinion(idea).setText("已修改出差计划");
        rightText(idea);
        waitForStart(idea);
        assertEquals(1, filesUnder("wps-c10"));
        JsonObject sent = form("c10").getAsJsonArray("wpsAttachments").get(0).getAsJsonObject();
        assertEquals("wps-c10", sent.get("GUID").getAsString());
        assertEquals("", sent.get("saveUrl").getAsString());
        assertFalse(listIds("1002", "0").contains("c10"));

        // A second submit uploads the file again; the step itself was done already.
        rightText(idea);
        settle(1500);
        assertEquals(2, filesUnder("wps-c10"));
        assertEquals("该表单已处理", toastText());
    }
}
