package cn.telvobex.feoa.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.RandomAccessFile;

import cn.telvobex.android.library.utility.LoadingDialog;
import cn.telvobex.feoa.FEMainActivity;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.collaboration.activity.AddAttachmentsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * A request that carries attachments: the size gate before the upload.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest extends MoreFlow {

    @Test
    public void opinionWithALargePlainFileIsSentOnlyAfterConfirming() throws Exception {
        Activity detail = (Activity) matterAttachments(loginToMain()).getContext();
        detail.findViewById(R.id.collabortion_detail_dispose_bnt).performClick();
        Activity dispose = follow(detail);
        ((ViewGroup) dispose.findViewById(R.id.collaboration_dispose_attachment_bnt)).getChildAt(0).performClick();
        Intent addIntent = startedForResult(dispose).intent;
        AddAttachmentsActivity add = open(AddAttachmentsActivity.class, addIntent);
        ((ViewGroup) add.findViewById(R.id.attac_img)).getChildAt(0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(100);
        ShadowActivity.IntentForResult album = startedForResult(add);
        File picture = new File(add.getCacheDir(), "现场全景.jpg");
        RandomAccessFile big = new RandomAccessFile(picture, "rw");
        big.setLength(2 * 1024 * 1024);
        big.close();
        shadowOf(add).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        add.findViewById(R.id.toolbarNavigation).performClick();
        while (shadowOf(add).getNextStartedActivity() != null) {
            // the album's request, answered above
        }
        shadowOf(dispose).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());

        ((EditText) dispose.findViewById(R.id.collaboration_dispose_edittext).findViewById(R.id.voice_input_edit)).setText("见现场照片");
        dispose.findViewById(R.id.toolBarRightTextView).performClick();
        settle(100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(500);
        AlertDialog size = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(dispose.getString(R.string.collaboration_attachment_size) + "2.00M",
                shadowOf(size).getMessage().toString());
        assertFalse(LoadingDialog.isShowing());
        size.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(FEMainActivity.class.getName(), waitForStart(dispose).getComponent().getClassName());
        assertEquals(dispose.getString(R.string.message_operation_alert), toastText());
    }
}
