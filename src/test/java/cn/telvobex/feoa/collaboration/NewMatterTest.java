package cn.telvobex.feoa.collaboration;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import cn.telvobex.feoa.FEMainActivity;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.collaboration.activity.AddAttachmentsActivity;
import cn.telvobex.feoa.collaboration.activity.CollaborationDetailActivity;
import cn.telvobex.feoa.collaboration.activity.FileManagerActivity;
import cn.telvobex.feoa.collaboration.activity.CollaborationListFragment;
import cn.telvobex.feoa.collaboration.activity.NewCollaborationActivity;
import cn.telvobex.feoa.collaboration.activity.WorkFlowActivity;

import oaserver.ListPart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * New matters from the 新建 menu with their flow, and drafts edited and sent.
 */
@RunWith(RobolectricTestRunner.class)
public class NewMatterTest extends MatterFlow {

    @Test
    public void newMatterWithAFlowIsSentAndShowsInTheSentList() throws Exception {
        FEMainActivity main = loginToMain();
        CollaborationListFragment matters = matters(main);
        matters.getView().findViewById(R.id.toolbarNavigation).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView grid = findGrid(menu.getContentView());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Activity compose = follow(main);
        assertTrue(compose instanceof NewCollaborationActivity);

        ((EditText) compose.findViewById(R.id.title).findViewById(R.id.voice_input_edit)).setText("新系统上线通知");
        EditText content = (EditText) compose.findViewById(R.id.content_input_et);
        // The user taps into the content (Robolectric keeps the activity's focus itself).
        shadowOf(compose).setCurrentFocus(content);
        content.setText("新系统下周一上线。");
        Spinner importance = (Spinner) compose.findViewById(R.id.newcollaboration_spinner);
        settle(300);
        assertEquals(3, importance.getAdapter().getCount());
        importance.setSelection(1);
        settle(100);
        compose.findViewById(R.id.toolBarRightTextView).performClick();
        // Without a flow the editor opens first.
        assertEquals(compose.getString(R.string.collaboration_add_flow), toastText());
        Intent flowIntent = startedForResult(compose).intent;
        Activity editor = open(WorkFlowActivity.class, flowIntent);
        addPersonToFlow(editor, "李四");
        shadowOf(compose).receiveResult(flowIntent, Activity.RESULT_OK, null);

        compose.findViewById(R.id.toolBarRightTextView).performClick();
        Intent back = waitForStart(compose);
        assertEquals(FEMainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(eventually(() -> shownTitles(page(matters, 4)).contains("新系统上线通知")));
        CollaborationDetailActivity sent = openRow(page(matters, 4), "新系统上线通知");
        assertTrue(texts(sent).contains("张三"));
        // The server has it with the importance and in the to-do list of the person of the flow.
        String stored = serverData().get("collaborations").toString();
        assertTrue(stored.contains("\"title\":\"新系统上线通知\"") && stored.contains("\"importanceValue\":\"重要\""));
        assertTrue(ListPart.rows(serverData(), "1002", "0").toString().contains("新系统上线通知"));
    }

    @Test
    public void draftIsEditedAndSent() throws Exception {
        FEMainActivity main = loginToMain();
        CollaborationListFragment matters = matters(main);
        CollaborationDetailActivity draft = openRow(page(matters, 3), "项目进度汇报（草稿）");
        assertEquals(draft.getString(R.string.collaboration_send),
                ((TextView) draft.findViewById(R.id.collabortion_detail_dispose_bnt)).getText().toString());
        draft.findViewById(R.id.collabortion_detail_dispose_bnt).performClick();
        Activity compose = follow(draft);
        EditText title = (EditText) compose.findViewById(R.id.title).findViewById(R.id.voice_input_edit);
        assertEquals("项目进度汇报（草稿）", title.getText().toString());
        title.setText("项目进度汇报");
        shadowOf(compose).setCurrentFocus(title);
        compose.findViewById(R.id.toolBarRightTextView).performClick();
        assertEquals(FEMainActivity.class.getName(), waitForStart(compose).getComponent().getClassName());
        page(matters, 3).reload();
        assertTrue(eventually(() -> shownTitles(page(matters, 3)).isEmpty()));
        assertTrue(eventually(() -> shownTitles(page(matters, 4)).contains("项目进度汇报")));
    }

    /** The row of the file list that shows the name, as bound by the adapter. */
    private static int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(name)) {
                return i;
            }
        }
        throw new AssertionError("no file " + name);
    }

    @Test
    public void filesPickedFromStorageJoinTheNewMatterUpToTwenty() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        AttachmentsTest.write(new File(storage, "文档/周报.txt"), "本周完成需求评审。");
        AttachmentsTest.write(new File(storage, "文档/月报.txt"), "本月完成三个版本。");
        for (int i = 0; i < 20; i++) {
            AttachmentsTest.write(new File(storage, "照片/p" + i + ".jpg"), "p" + i);
        }
        FEMainActivity main = loginToMain();
        matters(main).getView().findViewById(R.id.toolbarNavigation).performClick();
        GridView grid = findGrid(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Activity compose = follow(main);
        press(compose.findViewById(R.id.imagetextbuton_attac));
        Intent addIntent = startedForResult(compose).intent;
        Activity add = open(AddAttachmentsActivity.class, addIntent);
        press(add.findViewById(R.id.attac_doc));
        Intent pickIntent = startedForResult(add).intent;
        Activity picker = open(FileManagerActivity.class, pickIntent);

        ListView files = (ListView) picker.findViewById(R.id.choose_att_detail_list);
        int folder = rowOf(files, "文档");
        files.performItemClick(files.getAdapter().getView(folder, null, files), folder, folder);
        int report = rowOf(files, "周报.txt");
        files.performItemClick(files.getAdapter().getView(report, null, files), report, report);
        picker.findViewById(R.id.toolbarNavigation).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(add).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(1, ((ListView) add.findViewById(R.id.choose_on_att_list)).getAdapter().getCount());
        add.findViewById(R.id.toolbarNavigation).performClick();
        shadowOf(compose).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertTrue(texts(compose).contains(compose.getString(R.string.collaboration_attachment) + "(1)"));

        // A whole folder of twenty more is too many to leave with.
        press(compose.findViewById(R.id.imagetextbuton_attac));
        addIntent = startedForResult(compose).intent;
        add = open(AddAttachmentsActivity.class, addIntent);
        press(add.findViewById(R.id.attac_doc));
        pickIntent = startedForResult(add).intent;
        picker = open(FileManagerActivity.class, pickIntent);
        files = (ListView) picker.findViewById(R.id.choose_att_detail_list);
        View photos = files.getAdapter().getView(rowOf(files, "照片"), null, files);
        photos.findViewById(R.id.choose_att_detail_list_item_checkbox).performClick();
        picker.findViewById(R.id.toolbarNavigation).performClick();
        assertEquals(picker.getString(R.string.collaboration_too_much_file), toastText());
        assertTrue(!picker.isFinishing());
    }
}
