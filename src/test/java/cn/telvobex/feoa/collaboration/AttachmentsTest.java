package cn.telvobex.feoa.collaboration;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import cn.telvobex.android.library.utility.crypto.FileEncryptor;
import cn.telvobex.feoa.FEMainActivity;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.collaboration.activity.AddAttachmentsActivity;
import cn.telvobex.feoa.collaboration.activity.CollaborationDetailActivity;
import cn.telvobex.feoa.collaboration.activity.CollaborationListFragment;
import cn.telvobex.feoa.collaboration.activity.RecordActivity;
import cn.telvobex.feoa.collaboration.model.FileInfo;
import cn.telvobex.feoa.collaboration.utility.AppInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Attachments picked on the attachment screen (camera, album, files, recording; delete) and sent
 * with an opinion or a reply.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentsTest extends MatterFlow {

    /**
     * The device's media provider, as far as starting the camera needs it: the platform has it
     * scan the photo file and hands the camera the Uri it answers.
     */
    public static class MediaProviderStandIn extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void media() {
        Robolectric.setupContentProvider(MediaProviderStandIn.class, MediaStore.AUTHORITY);
    }

    static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return file;
    }

    /** Presses 图片 and the dialog button; returns the camera or album request. */
    static ShadowActivity.IntentForResult photo(Activity add, int button) throws Exception {
        press(add.findViewById(R.id.attac_img));
        pressDialog(button);
        return startedForResult(add);
    }

    static int rows(Activity add) {
        return ((ListView) add.findViewById(R.id.choose_on_att_list)).getAdapter().getCount();
    }

    @Test
    public void opinionCarriesPhotosFromCameraAndAlbum() throws Exception {
        FEMainActivity main = loginToMain();
        CollaborationListFragment matters = matters(main);
        CollaborationDetailActivity detail = openRow(page(matters, 0), "关于召开年度工作会议的通知");
        detail.findViewById(R.id.collabortion_detail_dispose_bnt).performClick();
        Activity dispose = follow(detail);
        press(dispose.findViewById(R.id.collaboration_dispose_attachment_bnt));
        Intent addIntent = startedForResult(dispose).intent;
        AddAttachmentsActivity add = open(AddAttachmentsActivity.class, addIntent);

        // The camera writes the photo where it was asked to.
        ShadowActivity.IntentForResult camera = photo(add, YES);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        write(new File(output.getPath()), "photo");
        shadowOf(add).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(1, rows(add));
        // A cancelled capture adds nothing.
        shadowOf(add).receiveResult(photo(add, YES).intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, rows(add));

        ShadowActivity.IntentForResult album = photo(add, NO);
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        File picked = write(new File(add.getCacheDir(), "相册图片.jpg"), "album");
        shadowOf(add).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(2, rows(add));

        // Long-press enters delete mode; the delete mark asks, the second tap deletes.
        ListView list = (ListView) add.findViewById(R.id.choose_on_att_list);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        settle(600);
        for (int i = 0; i < rows(add); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).toString().contains("IMG_")) {
                row.findViewById(R.id.attachment_control_delete).performClick();
                row.findViewById(R.id.attachment_control_delete).performClick();
                break;
            }
        }
        assertEquals(add.getString(R.string.delete_file_success), toastText());
        assertEquals(1, rows(add));

        add.findViewById(R.id.toolbarNavigation).performClick();
        shadowOf(dispose).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertTrue(texts(dispose).contains(dispose.getString(R.string.collaboration_attachment) + "(1)"));
        ((TextView) dispose.findViewById(R.id.collaboration_dispose_edittext)
                .findViewById(R.id.voice_input_edit)).setText("见附件");
        dispose.findViewById(R.id.toolBarRightTextView).performClick();
        pressDialog(YES);
        assertEquals(FEMainActivity.class.getName(), waitForStart(dispose).getComponent().getClassName());

        page(matters, 1).reload();
        settle(800);
        CollaborationDetailActivity done = openRow(page(matters, 1), "关于召开年度工作会议的通知");
        ListView replies = (ListView) done.findViewById(R.id.reply_list);
        View opinion = replies.getAdapter().getView(replies.getAdapter().getCount() - 1, null, replies);
        opinion.findViewById(R.id.reply_attachment).performClick();
        settle(300);
        List<String> listed = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(listed.toString(), listed.toString().contains("相册图片.jpg"));
    }

    @Test
    public void opinionCarriesAnEncryptedFileDecryptedFromItsOwnContent() throws Exception {
        CollaborationDetailActivity detail = openRow(page(matters(loginToMain()), 0), "关于召开年度工作会议的通知");
        detail.findViewById(R.id.collabortion_detail_dispose_bnt).performClick();
        Activity dispose = follow(detail);
        press(dispose.findViewById(R.id.collaboration_dispose_attachment_bnt));
        Intent addIntent = startedForResult(dispose).intent;
        AddAttachmentsActivity add = open(AddAttachmentsActivity.class, addIntent);
        // An older decrypted copy of the same name, left from an earlier upload.
        write(new File(AppInfo.getCacheDir(), "纪要.jpg"), "旧版").setLastModified(System.currentTimeMillis() - 60000);
        new FileEncryptor().encryptFile(write(new File(add.getCacheDir(), "纪要.jpg"), "新版").getPath());
        File encrypted = new File(AppInfo.getEncryptDir(), "纪要.jpg");
        assertTrue(eventually(() -> FileEncryptor.isEncrypted(encrypted.getPath())));
        shadowOf(add).receiveResult(photo(add, NO).intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(encrypted)));
        add.findViewById(R.id.toolbarNavigation).performClick();
        shadowOf(dispose).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        ((TextView) dispose.findViewById(R.id.collaboration_dispose_edittext)
                .findViewById(R.id.voice_input_edit)).setText("见纪要");
        dispose.findViewById(R.id.toolBarRightTextView).performClick();
        pressDialog(YES);
        assertEquals(FEMainActivity.class.getName(), waitForStart(dispose).getComponent().getClassName());
        String files = serverData().get("files").toString();
        assertTrue(files.contains(Base64.getEncoder().encodeToString("新版".getBytes("UTF-8"))));
    }

    @Test
    public void replyCarriesARecordingOfTwoSegments() throws Exception {
        // The host's microphone: a tenth of a second of silence per read.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        CollaborationDetailActivity detail = openMatter(0, "关于召开年度工作会议的通知");
        View input = MatterDetailTest.openReplyInput(detail, 0);
        input.findViewById(R.id.meeting_replay_attachment).performClick();
        Intent addIntent = startedForResult(detail).intent;
        AddAttachmentsActivity add = open(AddAttachmentsActivity.class, addIntent);
        press(add.findViewById(R.id.attac_rec));
        Intent recordIntent = startedForResult(add).intent;
        Activity record = open(RecordActivity.class, recordIntent);

        CheckBox button = (CheckBox) record.findViewById(R.id.record_button);
        button.setChecked(true);
        settle(1100);
        assertTrue(((TextView) record.findViewById(R.id.record_time)).getText().toString().endsWith("00:01"));
        button.setChecked(false);
        // The rename dialog closed by a tap outside, a second segment goes on the same recorder.
        ShadowDialog.getLatestDialog().dismiss();
        button.setChecked(true);
        settle(300);
        button.setChecked(false);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.record_rename_edit)).setText("会议录音");
        pressDialog(YES);
        assertTrue(record.isFinishing());
        shadowOf(add).receiveResult(recordIntent, shadowOf(record).getResultCode(), shadowOf(record).getResultIntent());
        assertEquals(1, rows(add));
        ListView list = (ListView) add.findViewById(R.id.choose_on_att_list);
        assertTrue(texts(list.getAdapter().getView(0, null, list)).toString().contains("会议录音"));
        // One WAV file: its header's sizes cover both segments.
        File wav = ((FileInfo) list.getAdapter().getItem(0)).getFile();
        ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(wav.length() - 8, header.getInt(4));
        assertEquals(wav.length() - 44, header.getInt(40));

        add.findViewById(R.id.toolbarNavigation).performClick();
        shadowOf(detail).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        ((EditText) input.findViewById(R.id.voice_input_edit)).setText("录音附后");
        input.findViewById(R.id.submit).performClick();
        settle(1500);
        assertEquals(detail.getString(R.string.reply_succ), toastText());
        assertTrue(texts(detail).toString().contains("录音附后"));
        assertTrue(serverData().get("files").toString().contains("会议录音.wav"));
    }
}
