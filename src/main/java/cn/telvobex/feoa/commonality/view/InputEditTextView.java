/*
 * Text input that combines an edit field and a button from a layout, inflated into a container
 * that fills this view. Button clicks go to a listener set with setVoiceBtnOnClickListener. The
 * text, hint and background setters pass through to the inner views and skip any view that is
 * missing.
 */
package cn.telvobex.feoa.commonality.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.telvobex.feoa.R;

public class InputEditTextView extends RelativeLayout {
    private View container;
    private EditText editText;
    private Button micButton;
    private Context context;
    /**
     * Optional; the button ignores clicks while this is null.
     */
    private OnClickListener voiceClickListener;

    public InputEditTextView(Context context) {
        this(context, null);
    }

    public InputEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        // Inflated without a parent, so the explicit MATCH_PARENT params added below decide its
        // size.
        container = LayoutInflater.from(context).inflate(R.layout.input_edittext_layout, null);
        micButton = (Button) container.findViewById(R.id.voice_input_mic_bnt);
        editText = (EditText) container.findViewById(R.id.voice_input_edit);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The relay reads the field at click time, so a listener set after construction still
        // takes effect.
        micButton.setOnClickListener(new
                                             OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     if (voiceClickListener != null) {
                                                         voiceClickListener.onClick(v);
                                                     }
                                                 }
                                             });
        addView(container, layoutParams);
    }

    public void setVoiceBtnOnClickListener(OnClickListener listener) {
        voiceClickListener = listener;
    }

    public void setVoiceButtonVisibility(int visible) {
        // Takes View.VISIBLE, INVISIBLE or GONE and affects only the button, not the edit field.
        if (micButton != null)
            micButton.setVisibility(visible);
    }

    public void setBackground(int drawableId) {
        if (container != null) {
            container.setBackgroundResource(drawableId);
        }
    }

    @Override
    public void setBackgroundResource(int resid) {
        // Targets the inner container, so the background sits under the edit field and button.
        if (container != null) {
            container.setBackgroundResource(resid);
        }
    }

    public void setText(String text) {
        if (editText != null) {
            editText.setText(text);
        }
    }

    public void setTextColor(int color) {
        if (editText != null) {
            editText.setTextColor(color);
        }
    }

    public void setTextSize(float textSize) {
        // Unit is scaled pixels, TextView's default.
        if (editText != null) {
            editText.setTextSize(textSize);
        }
    }

    public void setHintText(String hint) {
        if (editText != null) {
            editText.setHint(hint);
        }
    }

    public void setMaxLine(int maxLine) {
        if (editText != null) {
            // Caps the field's height at this many lines.
            editText.setMaxLines(maxLine);
        }
    }

    public void setHintTextColor(int color) {
        if (editText != null) {
            editText.setHintTextColor(color);
        }
    }

    public String getText() {
        // Trimmed, so a field holding only spaces returns ""; also returns "" when the field is
        // missing.
        return editText == null ? "" : editText.getText().toString().trim();
    }

    public EditText getEditText() {
        return editText == null ? null : editText;
    }
}
