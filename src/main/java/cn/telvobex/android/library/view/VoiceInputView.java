package cn.telvobex.android.library.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.telvobex.android.library.utility.FELog;
import cn.telvobex.feoa.commonality.util.SpeechResultParser;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Floating button that opens the speech recognizer dialog on click and hands recognised text to a
 * listener.
 */
public class VoiceInputView extends FloatView implements View.OnClickListener {
    private RecognizerDialog dialog;
    private VoiceResultListener resultListener;

    /**
     * LinkedHashMap keeps first-insertion order, so the joined text follows the order segments
     * arrived. Keying by "sn" lets a repeated segment number replace its earlier text.
     */
    private HashMap<String, String> resultMap = new LinkedHashMap<>();

    public VoiceInputView(Context context) {
        super(context);
        initDialog(context);
    }

    private void initDialog(Context context) {
        ImageView iv = new ImageView(context);
        this.setOnClickListener(this);
        // Fixed 50 x 50 pixels, not density-scaled.
        this.addView(iv, new FrameLayout.LayoutParams(50, 50));

        dialog = new RecognizerDialog(context, new InitListener() {
            @Override
            public void onInit(int code) {
                FELog.infoTag("Voiceinput", "-->>>>SpeechRecognizer init() code = " + code);
                // A non-zero code means initialisation failed. It is only logged and the dialog is
                // still used.
                if (code != 0) {
                    FELog.infoTag("Voiceinput", "-->>>>Speech初始化失败，错误码：" + code);
                }
            }
        });
        dialog.setParameter("engine_type", "cloud");
        // 设置返回结果格式
        dialog.setParameter("result_type", "json");
        dialog.setParameter("language", "zh_cn");
        dialog.setParameter("vad_bos", "4000");
        dialog.setParameter("vad_eos", "1000");
        dialog.setParameter("asr_ptt", "0");

        dialog.setListener(new RecognizerDialogListener() {

            @Override
            public void onResult(RecognizerResult results, boolean isLast) {
                // Each piece is forwarded once, the last one too when it carries words; the
                // callers append what they get.
                String result = buildResultText(results);
                if (result.length() > 0) {
                    FELog.infoTag("VoiceInput","-->>>Input:" + result + "--boolean:" + isLast);
                    if (resultListener != null) {
                        resultListener.onVoiceResult(result);
                    }
                }
            }

            @Override
            public void onError(SpeechError error) {
            }
        });
    }

    private String buildResultText(RecognizerResult results) {
        String resultStr = results.getResultString();
        String resultText = SpeechResultParser.parseResult(resultStr);
        // If the JSON cannot be parsed, sn stays null and the text is stored under the single null
        // key, overwriting any earlier unparsed segment.
        String sn = null;
        try {
            JSONObject resultJson = new JSONObject(resultStr);
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Entries are cleared when the dialog opens; each holds one piece of the current dictation.
        resultMap.put(sn, resultText);
        // Only this piece's words: the earlier pieces were handed over already.
        return resultText == null ? "" : resultText;
    }

    @Override
    public void onClick(View v) {
        showDialog();
    }

    /**
     * 显示语音识别默认的UI
     */
    public void showDialog() {
        if (dialog != null) {
            // Each dictation starts empty, so a result holds only what was said this time.
            resultMap.clear();
            dialog.show();
        }
    }

    /**
     * Closes the recognizer dialog if it is open.
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Stops the recognition in progress and closes the dialog without a result.
     */
    public void cancel() {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    /**
     * 设置接收识别文字的监听
     *
     * @param listener
     *            - 回调监听对象接口
     */
    public void setOnRecognizerDialogListener(VoiceResultListener listener) {
        this.resultListener = listener;
    }

    public interface VoiceResultListener {
        public void onVoiceResult(String input);
    }
}
