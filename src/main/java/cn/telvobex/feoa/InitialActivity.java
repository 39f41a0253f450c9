/*
 * Screen shown while modules load: a toolbar over a frame holding a loading bubble and a hidden
 * failure bubble. Other code drives it through static methods: the listener setters supply button
 * actions, and setLoadingVisible and setFailVisible post codes 0 to 3 to the static handler, which
 * toggles the two views. Listeners must be set before onCreate builds the views, because each
 * button takes whatever listener is stored at that moment. onDestroy clears all static state, and
 * the back key is swallowed.
 */
package cn.telvobex.feoa;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.android.library.utility.DensityUtil;
import cn.telvobex.feoa.commonality.view.FEToolbar;

public class InitialActivity extends FEActivity {

    private FEToolbar toolbar;
    private FrameLayout container;
    private View loadingView, failView;

    /**
     * Read only while the views are built; setting them afterwards does not reach buttons that
     * already exist.
     */
    private static View.OnClickListener retryListener, turnBackListener;
    /**
     * Static so the static setters can post to it. It is null before createHandler and after
     * onDestroy, and posts made then are dropped.
     */
    private static Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // container is assigned only in initViews, so that method must have run before the addView
        // calls below.
        setLayoutContent(R.layout.fe_list2, true);

        loadingView = createLoadingView();
        failView = createFailView();
        // The loading view starts visible and the failure view hidden until codes arrive.
        failView.setVisibility(View.GONE);

        container.addView(loadingView);
        container.addView(failView);

        // Created last, so the handler can only ever touch views that already exist.
        createHandler();
    }

    private void createHandler() {
        // A no-argument Handler binds to the current thread's looper, so calls from any thread
        // change the views on the thread that ran onCreate. Codes: 0 shows loading, 1 hides it, 2
        // shows failure, 3 hides it; any other code is ignored.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        loadingView.setVisibility(View.VISIBLE);
                        break;

                    case 1:
                        loadingView.setVisibility(View.GONE);
                        break;

                    case 2:
                        failView.setVisibility(View.VISIBLE);
                        break;

                    case 3:
                        failView.setVisibility(View.GONE);
                        break;
                }
            }
        };
    }

    @Override
    public void initViews() {
        super.initViews();
        toolbar = (FEToolbar) findViewById(R.id.toolBar);
        container = (FrameLayout) findViewById(R.id.fe_list_fragmant_layout);
    }

    @Override
    public void initData() {
        super.initData();
        toolbar.setTitle(R.string.app_name);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * A 150dp square bubble stacking a 60dp spinner, the loading label and a 30dp-high turn-back
     * button.
     */
    private View createLoadingView() {
        LinearLayout layout = new LinearLayout(this);
        int width = DensityUtil.dp(150);
        int height = width;
        layout.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        layout.setGravity(Gravity.CENTER);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundResource(R.drawable.bubble_square_fe);

        ProgressBar progressBar = new ProgressBar(this);

        TextView label = new TextView(this);
        label.setTextColor(Color.WHITE);
        label.setText(getString(R.string.loading_modules));
        label.setTextSize(15);
        label.setGravity(Gravity.CENTER);
        label.setPadding(0, DensityUtil.dp(10), 0, DensityUtil.dp(10));

        Button button = new Button(this);
        button.setMinimumWidth(DensityUtil.dp(60));
        button.setOnClickListener(turnBackListener);
        button.setText(getString(R.string.turnback));
        button.setBackgroundResource(R.drawable.imgandtext_button);

        int w = DensityUtil.dp(60);
        int h = w;
        layout.addView(progressBar, new LinearLayout.LayoutParams(w, h));
        layout.addView(label, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dp(30)));
        return layout;
    }

    /**
     * A 230x100dp bubble: message at the top, retry at bottom-left and turn-back at bottom-right,
     * each 20dp from its side and 10dp above the bottom.
     */
    private View createFailView() {
        RelativeLayout layout = new RelativeLayout(this);
        int w = DensityUtil.dp(230);
        int h = DensityUtil.dp(100);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundResource(R.drawable.bubble_square_fe);

        TextView textViews = new TextView(this);
        textViews.setTextColor(Color.WHITE);
        textViews.setText(getString(R.string.requset_fail_and_retry));
        textViews.setTextSize(15);
        textViews.setGravity(Gravity.CENTER);
        textViews.setPadding(0, DensityUtil.dp(10), 0, DensityUtil.dp(10));

        RelativeLayout.LayoutParams textViewslLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textViewslLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        layout.addView(textViews, textViewslLayoutParams);


        // Retry button
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dp(30));
        lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp1.setMargins(DensityUtil.dp(20), 0, 0, DensityUtil.dp(10));

        Button button = new Button(this);
        button.setOnClickListener(retryListener);
        button.setMinimumWidth(DensityUtil.dp(60));
        button.setText(getString(R.string.retry));
        button.setBackgroundResource(R.drawable.imgandtext_button);
        layout.addView(button, lp1);

        // Turn-back button
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,DensityUtil.dp(30));
        lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp2.setMargins(0, 0, DensityUtil.dp(20), DensityUtil.dp(10));

        Button button2 = new Button(this);
        button2.setMinimumWidth(DensityUtil.dp(60));
        button2.setOnClickListener(turnBackListener);
        button2.setText(getString(R.string.turnback));
        button2.setBackgroundResource(R.drawable.imgandtext_button);
        layout.addView(button2, lp2);

        return layout;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so it never closes the screen; leaving goes
        // through the toolbar navigation or the turn-back listener. Other keys reach the
        // superclass.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    public static void setRetryListener(View.OnClickListener retryListener) {
        InitialActivity.retryListener = retryListener;
    }

    public static void setTurnBackListener(View.OnClickListener turnBackListener) {
        InitialActivity.turnBackListener = turnBackListener;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A reopened screen gets no listeners unless the setters are called again before its
        // onCreate.
        retryListener = null;
        turnBackListener = null;
        handler = null;
    }

    public static void setLoadingVisible(boolean isVisible) {
        // The local copy keeps an onDestroy that nulls the field between the check and the send
        // from causing a null dereference.
        Handler h = handler;
        if (h != null)
            h.sendEmptyMessage(isVisible ? 0 : 1);
    }

    public static void setFailVisible(boolean isVisible) {
        Handler h = handler;
        if (h != null)
            h.sendEmptyMessage(isVisible ? 2 : 3);
    }

}
