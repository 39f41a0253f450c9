/*
 * Caps the text of one EditText at a maximum length and reports its length as "current/max" on
 * every change. The three setters return the watcher for chaining. onTextChanged reads the
 * EditText, the limit and the listener directly, so all three are set before the watcher is
 * attached. Text longer than the limit is cut to its first maxLength characters, and the cursor
 * stays where it was unless that is now past the end. With the default limit of 0, any input is
 * cut to empty.
 */
package cn.telvobex.feoa.location.widget;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 监听输入框字数
 * <p>
 * editText.addTextChangedListener(new TextLengthWatcher()
 * .setEditText(editText)
 * .setMaxLength(50)
 * .setListener(new TextLengthWatcher.TextLengthListener() {
 *
 * @Override public void onTextLengthChanged(String content) {
 * <p>
 * }
 * }));
 */
public class TextLengthWatcher implements TextWatcher {
    //最大长度
    private int maxLength = 0;

    private EditText editText = null;
    private TextLengthListener listener;

    public TextLengthWatcher setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        return this;
    }

    public TextLengthWatcher setEditText(EditText editText) {
        this.editText = editText;
        return this;
    }

    public TextLengthWatcher setListener(TextLengthListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // 不用管
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the set EditText rather than the s argument, so the length and truncation always
        // apply to that EditText's full text.
        Editable editAble = editText.getText();
        int len = editAble.length();

        if (len > maxLength) {
            int selEndIndex = Selection.getSelectionEnd(editAble);
            String str = editAble.toString();
            //截取新字符串
            String newStr = str.substring(0, maxLength);
            // setText fires this watcher again with the shortened text, which is within the limit,
            // so the listener gets the count from that nested call and again below.
            editText.setText(newStr);
            editAble = editText.getText();

            //新字符串的长度
            int newLen = editAble.length();
            //旧光标位置超过字符串长度
            if (selEndIndex > newLen) {
                selEndIndex = editAble.length();
            }
            //设置新光标所在的位置
            Selection.setSelection(editAble, selEndIndex);

            listener.onTextLengthChanged(newLen + "/" + maxLength);
        } else {
            listener.onTextLengthChanged(len + "/" + maxLength);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {
        //不用管
    }

    public interface TextLengthListener {
        /**
         * 当输入框字数发生变回调该方法
         *
         * @param content 当前输入框字数
         */
        void onTextLengthChanged(String content);
    }
}
