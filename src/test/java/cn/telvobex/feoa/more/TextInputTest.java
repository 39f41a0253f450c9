package cn.telvobex.feoa.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import cn.telvobex.feoa.R;

import static org.junit.Assert.assertEquals;

/**
 * Text entry helpers of the input fields: voice dictation (iFlytek stand-in) and paste.
 */
@RunWith(RobolectricTestRunner.class)
public class TextInputTest extends MoreFlow {

    /** Opens the voice dialog with the mic button, says the words and confirms. */
    private static void dictate(Activity screen, String words) throws Exception {
        screen.findViewById(R.id.voice_input_mic_bnt).performClick();
        settle(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(words);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(200);
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void dictationAppendsEachUtteranceOnce() throws Exception {
        Activity detail = (Activity) matterAttachments(loginToMain()).getContext();
        detail.findViewById(R.id.collabortion_detail_dispose_bnt).performClick();
        Activity dispose = follow(detail);
        EditText opinion = (EditText) dispose.findViewById(R.id.collaboration_dispose_edittext).findViewById(R.id.voice_input_edit);
        opinion.setText("");
        assertEquals(View.VISIBLE, dispose.findViewById(R.id.voice_input_mic_bnt).getVisibility());
        dictate(dispose, "同意办理");
        dictate(dispose, "请尽快落实");
        assertEquals("同意办理请尽快落实", opinion.getText().toString());
    }

    @Test
    public void longPressOnTheReplyFieldPastesTheClipboard() throws Exception {
        Activity detail = (Activity) matterAttachments(loginToMain()).getContext();
        ListView replies = (ListView) detail.findViewById(R.id.reply_list);
        replies.getAdapter().getView(0, null, replies).findViewById(R.id.reply_btn_layout).performClick();
        ShadowWindowManagerImpl windows = Shadow.extract(detail.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = windows.getViews();
        EditText input = (EditText) views.get(views.size() - 1).findViewById(R.id.voice_input_edit);
        ((ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("text", "材料已收到"));
        input.performLongClick();
        AlertDialog paste = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(detail.getString(R.string.util_edit_text), org.robolectric.Shadows.shadowOf(paste).getTitle().toString());
        find(paste.getWindow().getDecorView().findViewById(android.R.id.custom), android.widget.TextView.class).performClick();
        assertEquals("材料已收到", input.getText().toString());
    }
}
