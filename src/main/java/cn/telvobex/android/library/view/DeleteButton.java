package cn.telvobex.android.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.telvobex.feoa.R;

/**
 * Two-step delete button. The first click turns the round delete mark into a "删除" button; a
 * click on that confirms, calls the listener and turns the button back. reset() turns it back
 * without confirming.
 */
public class DeleteButton extends TextView {

    private boolean confirming = false;

    private OnConfirmClickListener confirmClickListener;

    public DeleteButton(Context context) {
        this(context, null);
    }

    public DeleteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(0xffffffff);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!confirming) {
                    showConfirm();
                } else {
                    reset();
                    if (confirmClickListener != null) {
                        confirmClickListener.onConfirmClick(DeleteButton.this);
                    }
                }
            }
        });
        reset();
    }

    private void showConfirm() {
        confirming = true;
        setBackgroundResource(R.drawable.delete_button_confirm_fe);
        int padding = (int) (getResources().getDisplayMetrics().density * 10);
        setPadding(padding, 0, padding, 0);
        setText(R.string.deletebutton_confirm);
    }

    /**
     * Back to the first step: the round delete mark.
     */
    public void reset() {
        confirming = false;
        setBackgroundResource(R.drawable.delete_button_normal_fe);
        setPadding(0, 0, 0, 0);
        setText(R.string.deletebutton_mark);
    }

    public void setOnConfirmClickListener(OnConfirmClickListener listener) {
        this.confirmClickListener = listener;
    }

    public interface OnConfirmClickListener {
        void onConfirmClick(View v);
    }

    /**
     * A confirm listener that reports the confirmed delete as onDelete.
     */
    public interface OnDeleteListener extends OnConfirmClickListener {
        void onDelete(View view);

        @Override
        default void onConfirmClick(View v) {
            onDelete(v);
        }
    }
}
