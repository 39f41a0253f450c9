/*
 * Toolbar that inflates its own layout with a back button, a title view and a right slot. It
 * redirects Toolbar's navigation and title methods to those views, so callers keep the usual
 * Toolbar API. The right slot shows either a text or an icon, and setting one hides the other.
 */
package cn.telvobex.feoa.commonality.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.util.StringUtils;

public class FEToolbar extends Toolbar {
    private ImageView navigationButton; //返回按钮
    private TextView titleView; // 显示title的TextView
    private String title;  //标题

    private TextView rightTextView; //右边文字
    private ImageView rightImageView; //右边图标

    public FEToolbar(Context context) {
        this(context, null);
    }

    public FEToolbar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FEToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates into this toolbar itself, so the four views are found as children by id; the
        // setters below use them without null checks.
        View.inflate(context, R.layout.fe_toolbar_container, this);
        titleView = (TextView) findViewById(R.id.toolBarTitleTextView);
        rightTextView = (TextView) findViewById(R.id.toolBarRightTextView);
        rightImageView = (ImageView) findViewById(R.id.toolBarRightImageView);
        navigationButton = (ImageView) findViewById(R.id.toolbarNavigation);
    }

    /**
     * Resolves the resource and goes through the Drawable overload, so the navigation button
     * becomes visible either way.
     */
    @Override
    public void setNavigationIcon(@DrawableRes int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        this.setNavigationIcon(drawable);
    }

    /**
     * Uses the custom navigation button instead of Toolbar's own; passing null still makes the
     * button visible, just without an image.
     */
    @Override
    public void setNavigationIcon(@Nullable Drawable drawable) {
        navigationButton.setVisibility(View.VISIBLE);
        navigationButton.setImageDrawable(drawable);

        invalidate();
    }

    public void setNavigationVisibility(int visible) {
        navigationButton.setVisibility(visible);
    }

    /**
     * The listener goes on the custom button, so Toolbar's built-in navigation view never receives
     * it.
     */
    @Override
    public void setNavigationOnClickListener(OnClickListener listener) {
        navigationButton.setOnClickListener(listener);
    }

    public ImageView getNavigationButton() {
        return navigationButton != null ? navigationButton : null;
    }

    @Override
    public void setTitleTextColor(@ColorInt int color) {
        titleView.setTextColor(color);
        invalidate();
    }

    /**
     * Size is in scaled pixels, so 18 means 18sp.
     */
    public void setTitleTextSize(int textSize) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        invalidate();
    }

    @Override
    public void setTitle(@StringRes int resId) {
        setTitle(getResources().getString(resId));
    }

    /**
     * Titles that StringUtils.isEmpty reports as empty are ignored, leaving the previous title.
     * Any other title also shows the back icon.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (!StringUtils.isEmpty(title)) {
            setTitleAndBack(title, true);
        }
    }

    /**
     * Stores the title as a String for getTitle. When isBack is false, whatever navigation icon is
     * already shown stays; it is not hidden.
     */
    public void setTitleAndBack(CharSequence title, boolean isBack) {
        this.title = title.toString();
        titleView.setText(title);
        if (isBack) {
            Drawable back = getResources().getDrawable(R.drawable.icon_back);
            setNavigationIcon(back);
        }
        invalidate();

    }

    /**
     * Returns the stored string rather than Toolbar's own title; it is null until a title has been
     * set.
     */
    @Override
    public CharSequence getTitle() {
        return title;
    }

    public void setRightIcon(@DrawableRes int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        setRightIcon(drawable);

    }

    public View getRightIcon() {
        return rightImageView == null ? null : rightImageView;
    }


    /**
     * Showing the icon hides the right text, since the slot displays only one of them.
     */
    public void setRightIcon(Drawable drawable) {
        rightImageView.setImageDrawable(drawable);
        rightTextView.setVisibility(GONE); //设置另一个不显示
        rightImageView.setVisibility(VISIBLE);
        invalidate();
    }

    public void setRightImageClickListener(OnClickListener listener) {
        rightImageView.setOnClickListener(listener);
    }

    public ImageView getRightImageView() {
        return rightImageView;
    }

    public void setRightText(@StringRes int resId) {

        setRightText(getResources().getString(resId));
    }

    public void setRightTextColor(int color) {
        rightTextView.setTextColor(color);
    }

    /**
     * Showing the text hides the right icon, keeping the slot to one view.
     */
    public void setRightText(String string) {
        rightTextView.setText(string);
        rightTextView.setVisibility(VISIBLE);
        rightImageView.setVisibility(GONE);
        invalidate();
    }

    /**
     * 显示/隐藏右边的按钮
     *
     * @param visibility View.GONE:隐藏，View.VISIBLE:显示
     */
    public void setRightTextVisibility(int visibility) {
        // Applies to both right views, so passing VISIBLE shows the text and the icon together.
        rightTextView.setVisibility(visibility);
        rightImageView.setVisibility(visibility);
        invalidate();
    }

    public void setRightTextClickListener(OnClickListener listener) {
        rightTextView.setOnClickListener(listener);
    }

    /**
     * Enabling or disabling affects only the text view, not the right icon.
     */
    public void setRightTextButtonEnabled(boolean enabled) {
        if (rightTextView != null) {
            rightTextView.setEnabled(enabled);
        }
    }


    public String getRightText() {

        // Returns the text currently displayed, an empty string if none was set.
        return rightTextView.getText().toString();
    }

    public TextView getRightTextView() {

        return rightTextView;
    }

}
