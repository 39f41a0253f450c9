package cn.telvobex.feoa.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.CommonWordDialog;
import cn.telvobex.feoa.commonality.CommonWordsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Common words (常用语): picked on the dispose screen, and listed, added, edited and deleted on
 * their own screen against the server's list.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonWordsTest extends MoreFlow {

    @Before
    public void noCachedWords() {
        ((FEApplication) RuntimeEnvironment.getApplication()).setCommonWords(null);
    }

    /** Opens the dispose screen of the to-do matter and taps 常用语; returns the screen. */
    private Activity disposeWithWords() throws Exception {
        ListView attachments = matterAttachments(loginToMain());
        Activity detail = (Activity) attachments.getContext();
        detail.findViewById(R.id.collabortion_detail_dispose_bnt).performClick();
        Activity dispose = follow(detail);
        dispose.findViewById(R.id.collaboration_dispose_word).performClick();
        settle(800);
        return dispose;
    }

    private static List<String> rows(CommonWordsActivity screen) {
        ListView list = (ListView) screen.findViewById(R.id.listView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)).get(0));
        }
        return rows;
    }

    /** Types the text into the open common-word dialog and confirms. */
    private static void enter(CommonWordsActivity screen, String tag, String text) throws Exception {
        settle(100);
        CommonWordDialog dialog = (CommonWordDialog) screen.getSupportFragmentManager().findFragmentByTag(tag);
        ((EditText) dialog.getView().findViewById(R.id.editText)).setText(text);
        dialog.getView().findViewById(R.id.tvConfirm).performClick();
        settle(800);
    }

    /** Taps the row with the text and picks 编辑 (0) or 删除 (1). */
    private static void choose(CommonWordsActivity screen, String row, int option) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.listView);
        int position = rows(screen).indexOf(row);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        settle(100);
    }

    @Test
    public void disposeScreenPicksAServerWordAndOpensTheList() throws Exception {
        Activity dispose = disposeWithWords();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("已阅", shadowOf(picker).getItems()[1].toString());
        shadowOf(picker).clickOnItem(1);
        assertTrue(((EditText) dispose.findViewById(R.id.collaboration_dispose_edittext).findViewById(R.id.voice_input_edit)).getText().toString().endsWith("已阅"));

        dispose.findViewById(R.id.collaboration_dispose_word).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CommonWordsActivity words = (CommonWordsActivity) follow(dispose);
        assertEquals(java.util.Arrays.asList("同意", "已阅", "请尽快办理"), rows(words));
    }

    @Test
    public void addEditAndDeleteChangeTheServersList() throws Exception {
        Activity dispose = disposeWithWords();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CommonWordsActivity words = (CommonWordsActivity) follow(dispose);

        words.findViewById(R.id.toolBarRightTextView).performClick();
        enter(words, "", "收到，马上处理");
        assertEquals("收到，马上处理", rows(words).get(3));

        choose(words, "收到，马上处理", 0);
        // Longer than 120 characters: refused, the dialog stays for another try.
        enter(words, "Edit", new String(new char[121]).replace('\0', '字'));
        assertEquals(words.getString(R.string.lbl_text_common_length), toastText());
        enter(words, "Edit", "已收到");
        assertEquals(java.util.Arrays.asList("同意", "已阅", "请尽快办理", "已收到"), rows(words));

        choose(words, "已阅", 1);
        settle(800);
        assertEquals(java.util.Arrays.asList("同意", "请尽快办理", "已收到"), rows(words));

        // The list comes from the server: pulled again, it is the same.
        ((FEApplication) words.getApplication()).setCommonWords(null);
        CommonWordsActivity again = open(CommonWordsActivity.class, new android.content.Intent());
        settle(800);
        assertEquals(java.util.Arrays.asList("同意", "请尽快办理", "已收到"), rows(again));
    }
}
