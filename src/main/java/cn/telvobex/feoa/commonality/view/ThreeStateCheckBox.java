package cn.telvobex.feoa.commonality.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.telvobex.feoa.R;

/**
 * A check box with three states: 0 not checked, 1 checked, 2 partly checked (some of the items
 * below it). A tap checks it, or unchecks it when checked, and tells the listener.
 */
public class ThreeStateCheckBox extends ImageView {
    public static final int STATE_UNCHECKED = 0;
    public static final int STATE_CHECKED = 1;
    public static final int STATE_PARTIAL = 2;

    private int checkStateType = STATE_UNCHECKED;
    private OnCheckStateListener listener;

    public ThreeStateCheckBox(Context context) {
        this(context, null);
    }

    public ThreeStateCheckBox(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThreeStateCheckBox(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        showState();
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCheckStateType(checkStateType == STATE_CHECKED ? STATE_UNCHECKED : STATE_CHECKED);
                if (listener != null) {
                    listener.onCheckStateChanged(ThreeStateCheckBox.this, checkStateType);
                }
            }
        });
    }

    /**
     * Shows the state without telling the listener; unknown values count as not checked.
     */
    public void setCheckStateType(int state) {
        checkStateType = state == STATE_CHECKED || state == STATE_PARTIAL ? state : STATE_UNCHECKED;
        showState();
    }

    public int getCheckStateType() {
        return checkStateType;
    }

    public void setOnCheckStateListener(OnCheckStateListener listener) {
        this.listener = listener;
    }

    private void showState() {
        switch (checkStateType) {
            case STATE_CHECKED:
                setImageResource(R.drawable.three_state_checked);
                break;
            case STATE_PARTIAL:
                setImageResource(R.drawable.three_state_partial);
                break;
            default:
                setImageResource(R.drawable.three_state_unchecked);
                break;
        }
    }

    public interface OnCheckStateListener {
        /**
         * state is the new state, 0 or 1.
         */
        void onCheckStateChanged(View view, int state);
    }
}
