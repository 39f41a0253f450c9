/*
 * Non-cancelable dialog for adding or editing one common phrase for CommonWordsActivity.
 * newInstance accepts either plain text or an id and a text joined by "<>", and stores them for
 * initViews, which fills the title and the edit box when the view is created. Confirming trims the
 * input and hands it back to the host activity as an add or an update. Empty or over-long input is
 * rejected first, and unchanged text is skipped.
 */
package cn.telvobex.feoa.commonality;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import cn.telvobex.android.shared.utility.ToastUtils;
import cn.telvobex.feoa.R;

/**
 * Fragment编辑框
 */
public class CommonWordDialog extends DialogFragment {

    private String originalId;
    private String text;

    public static CommonWordDialog newInstance(String text) {
        CommonWordDialog dialog = new CommonWordDialog();
        dialog.setText(text);
        // Example: "12<>Meeting at 3" gives originalId "12" and text "Meeting at 3"; only the
        // first two pieces of the split are used.
        if (text != null && text.contains("<>")) {
            String[] textArray = text.split("<>");
            dialog.setOriginalId(textArray[0]);
            dialog.setText(textArray[1]);
        }
        dialog.setCancelable(false);
        return dialog;
    }

    public void setOriginalId(String originalId) {
        this.originalId = originalId;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title bar has to be dropped before the dialog's content is set, so it is done here,
        // before inflating.
        Window window = getDialog().getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);

        View contentView = inflater.inflate(R.layout.view_common_word_dialog, container, false);
        initViews(contentView);
        return contentView;
    }

    private void initViews(View view) {
        TextView titleTV = (TextView) view.findViewById(R.id.tvTitle);
        final EditText contentET = (EditText) view.findViewById(R.id.editText);
        // An empty starting text means add mode and any other text means edit mode; the same test
        // picks addWord or updateWord on confirm.
        titleTV.setText((TextUtils.isEmpty(text)) ? "新增常用语" : "编辑常用语");

        if (contentET != null) {
            contentET.setText(text);
            contentET.setSelection(text == null ? 0 : text.length());//新增光标到文本结尾
        }
        view.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentET.getText().toString().trim();
                // Empty input shows a toast and closes the dialog without calling the host; input
                // equal to the starting text just closes it.
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.show(getResources().getString(R.string.lbl_text_common_not_empty));
                    dismiss();
                } else if (TextUtils.equals(content, text)) {
                    dismiss();
                } else if (content.length() > 120) {
                    ToastUtils.show(getResources().getString(R.string.lbl_text_common_length));
                } else if (getActivity() instanceof CommonWordsActivity) {
                    // originalId is set only when newInstance split an "id<>text" string;
                    // otherwise updateWord receives null.
                    if (TextUtils.isEmpty(text)) {
                        ((CommonWordsActivity) getActivity()).addWord(content);
                    } else {
                        ((CommonWordsActivity) getActivity()).updateWord(content, originalId);
                    }
                    dismiss();
                }
            }
        });
        view.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


}
