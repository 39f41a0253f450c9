package cn.telvobex.android.library.utility;

import android.os.Bundle;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.feoa.R;

/**
 * A screen that only shows the loading hint over the screen below it. It skips the welcome check
 * and, as FEActivity.onResume arranges, does not become the current context, so server prompts
 * still go to the screen below. The hint text comes from the extra "hint".
 */
public class LoadingHint extends FEActivity {
    public static final String EXTRA_HINT = "hint";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutContent(R.layout.loading_dialog, true);
    }

    @Override
    public void initViews() {
        ImageView image = (ImageView) findViewById(R.id.img);
        image.startAnimation(AnimationUtils.loadAnimation(this, R.anim.loading_animation));
    }

    @Override
    public void initData() {
        String hint = getIntent().getStringExtra(EXTRA_HINT);
        TextView tipTextView = (TextView) findViewById(R.id.tipTextView);
        tipTextView.setText(hint != null ? hint : "数据加载中……");
    }
}
