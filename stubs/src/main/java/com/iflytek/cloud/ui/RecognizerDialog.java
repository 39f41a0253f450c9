/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud.ui): the SDK's dictation dialog.
 * There is no microphone and no speech server here: the dialog takes the words as typed text and
 * hands them to the RecognizerDialogListener the way the SDK hands over what it heard (result
 * pieces in the SDK's JSON form, the last piece flagged isLast; nothing said gives error 10118).
 */
package com.iflytek.cloud.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Dictation dialog: show() opens it, and what is entered comes back through the listener.
 */
public class RecognizerDialog {

    private final Context context;
    private final Map<String, String> params = new HashMap<>();
    private RecognizerDialogListener listener;
    private AlertDialog dialog;
    private int sequence = 0;

    /**
     * The init listener is told on the main thread whether the SDK was registered with
     * SpeechUtility.createUtility.
     */
    public RecognizerDialog(Context context, final InitListener initListener) {
        this.context = context;
        if (initListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(SpeechUtility.getUtility() != null
                            ? ErrorCode.SUCCESS : ErrorCode.ERROR_COMPONENT_NOT_INSTALLED);
                }
            });
        }
    }

    /** Sets one recognition parameter (result_type, language, asr_ptt, vad_bos, ...). */
    public void setParameter(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    /** Opens the dialog; the entered words are delivered when the user confirms. */
    public void show() {
        final EditText input = new EditText(context);
        input.setHint("请输入要说的话");
        dialog = new AlertDialog.Builder(context)
                .setTitle("语音输入")
                .setView(input)
                .setPositiveButton("说完了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        deliver(input.getText().toString());
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        dialog.show();
    }

    /** Closes the dialog; words not yet confirmed are dropped. */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /** Stops the dictation in progress and closes the dialog without a result. */
    public void cancel() {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    /**
     * Hands the words over like the SDK: the words as one piece, then the closing piece
     * (punctuation only when asr_ptt is not "0") with isLast true.
     */
    private void deliver(String words) {
        if (listener == null) {
            return;
        }
        if (words.trim().isEmpty()) {
            listener.onError(new SpeechError(ErrorCode.MSP_ERROR_NO_DATA, "您好像没有说话哦"));
            return;
        }
        listener.onResult(new RecognizerResult(format(words, false)), false);
        String closing = "0".equals(params.get(SpeechConstant.ASR_PTT)) ? "" : "。";
        listener.onResult(new RecognizerResult(format(closing, true)), true);
    }

    private String format(String words, boolean last) {
        sequence++;
        if ("plain".equals(params.get(SpeechConstant.RESULT_TYPE))) {
            return words;
        }
        try {
            JSONObject word = new JSONObject().put("sc", 0).put("w", words);
            JSONObject segment = new JSONObject().put("bg", 0).put("cw", new JSONArray().put(word));
            JSONArray ws = new JSONArray();
            if (!words.isEmpty()) {
                ws.put(segment);
            }
            return new JSONObject()
                    .put("sn", sequence)
                    .put("ls", last)
                    .put("bg", 0)
                    .put("ed", 0)
                    .put("ws", ws)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
