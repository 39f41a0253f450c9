/*
 * Runs the field sign-in screen as a passive view: it looks up its widgets, wires clicks and text
 * counters, and hands every action to an OnSiteSignPresenterImpl created in initData. The
 * presenter drives the screen back through the setters here (time, title, address, photo and
 * visibility toggles) and reads the entered title, content and shown photo through the getters.
 * Save, restore, photo result and destroy callbacks are forwarded to the same presenter. Because
 * those callbacks use the presenter without a null check, initData must have run before any of
 * them.
 */
package cn.telvobex.feoa.location.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.android.shared.utility.FEUmengCfg;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.view.FEToolbar;
import cn.telvobex.feoa.location.OnSiteSignContract;
import cn.telvobex.feoa.location.presenter.OnSiteSignPresenterImpl;
import cn.telvobex.feoa.location.widget.TextLengthWatcher;

/**
 * 外勤签到相关Activity
 */
public class OnSiteSignActivity extends FEActivity implements OnSiteSignContract.OnSiteSignView {

    private FEToolbar toolbar;//Toolbar
    private ImageView photoView;//拍照图片
    private EditText inputEdit;//输入内容
    private ImageView deleteView;//删除图片按钮
    private TextView addCustomView;//添加自定标签
    private TextView textNums;//数量显示
    private TextView timeContent;//签到时间
    private EditText titleContent;//标题（用户可编辑名字）
    private TextView addressContent;//地址
    private TextView titleNums;//标题字符数

    private LinearLayout timeLayout, addressLayout;//时间，地址全布局
    private View timeLine, titleLine;//间隔线

    /**
     * Created in initData with this activity as its view; the lifecycle and click handlers below
     * all depend on it.
     */
    private OnSiteSignContract.OnSiteSignPresenter presenter;//Presenter操作

    @Override
    protected void onCreate(Bundle save) {
        super.onCreate(save);
        setContentView(R.layout.onsite_sign);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The presenter writes its own state into the same bundle that the framework saves, so it
        // can pick it up again in onRestoreInstanceState.
        presenter.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        presenter.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void initViews() {
        toolbar = (FEToolbar) findViewById(R.id.toolBar);
        photoView = (ImageView) findViewById(R.id.onsite_sign_takePhoto);
        inputEdit = (EditText) findViewById(R.id.onsite_input_edit);
        deleteView = (ImageView) findViewById(R.id.onsite_sign_delete);
        addCustomView = (TextView) findViewById(R.id.add_custom_tv);
        textNums = (TextView) findViewById(R.id.text_nums);
        timeContent = (TextView) findViewById(R.id.tv_time_content);
        titleContent = (EditText) findViewById(R.id.tv_title_content);
        addressContent = (TextView) findViewById(R.id.tv_address_content);
        titleNums = (TextView) findViewById(R.id.title_nums);
        timeLayout = (LinearLayout) findViewById(R.id.time_layout);
        addressLayout = (LinearLayout) findViewById(R.id.address_layout);
        timeLine = findViewById(R.id.time_line);
        titleLine = findViewById(R.id.title_line);
    }

    @Override
    public void initData() {
        toolbar.setTitle(R.string.onsite_sign_title);

        // The presenter gets the launch intent right away, and may call the setters below while
        // handling it.
        presenter = new OnSiteSignPresenterImpl(this);
        presenter.handleIntent(getIntent());

        // The watcher is set up with a maximum length of 100 and passes its count text to
        // setTextNums on each edit of the content field.
        TextLengthWatcher textLengthWatcher = new TextLengthWatcher()
                .setMaxLength(100)
                .setEditText(inputEdit)
                .setListener(this::setTextNums);
        inputEdit.addTextChangedListener(textLengthWatcher);
    }

    void setTextNums(String s) {
        textNums.setText(s);
    }

    void onTakePhotoClick(View v) {
        presenter.takePhoto();
    }

    @Override
    public void bindListeners() {
        photoView.setOnClickListener(this::onTakePhotoClick);
        deleteView.setOnClickListener(this::onDeletePhotoClick);
        // The add-custom label serves as the submit control and sends the trimmed content text to
        // the presenter.
        addCustomView.setOnClickListener(this::onSubmitClick);
    }

    void onDeletePhotoClick(View v) {
        presenter.deletePhoto();
    }

    void onSubmitClick(View v) {
        presenter.submitSignIn(getContent());
    }

    @Override
    public void setTime(String time) {
        // The null guards let the presenter call these setters harmlessly if the widgets have not
        // been looked up yet.
        if (timeContent != null) timeContent.setText(time);
    }

    @Override
    public void setTitle(String title) {
        if (titleContent != null) titleContent.setText(title);
    }

    @Override
    public String getTitleText() {
        // The title is trimmed, and an empty string is returned when the field is not bound, so
        // the presenter never gets null.
        return titleContent == null ? "" : titleContent.getText().toString().trim();
    }

    @Override
    public String getContent() {
        return inputEdit == null ? "" : inputEdit.getText().toString().trim();
    }

    @Override
    public void enableTitleCounter() {
        // The title counter is attached only when the presenter asks for it, and each call adds
        // one more watcher to the field.
        if (titleContent != null) {
            TextLengthWatcher watcher = new TextLengthWatcher()
                    .setEditText(titleContent)
                    .setMaxLength(100)
                    .setListener(this::onTitleLengthChanged);
            titleContent.addTextChangedListener(watcher);
        }
    }

    void onTitleLengthChanged(String countText) {
        setTitleNums(countText);
    }

    private void setTitleNums(String nums) {
        if (titleNums != null) {
            titleNums.setText(nums);
        }
    }

    @Override
    public void setTitleNumsVisible(boolean titleNumsVisible) {
        // INVISIBLE keeps the counter's space in the layout, whereas the time and address rows use
        // GONE and collapse.
        if (titleNums != null) titleNums.setVisibility(titleNumsVisible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setAddress(String address) {
        if (addressContent != null) addressContent.setText(address);
    }

    @Override
    public void setTitleEnabled(boolean enabled) {
        if (titleContent != null) titleContent.setEnabled(enabled);
    }

    @Override
    public void setTimeVisible(boolean timeVisible) {
        // The row and its divider are toggled together, and nothing changes unless both are bound.
        if (timeLayout != null && timeLine != null) {
            timeLayout.setVisibility(timeVisible ? View.VISIBLE : View.GONE);
            timeLine.setVisibility(timeVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setAddressVisible(boolean addressVisible) {
        if (addressLayout != null && titleLine != null) {
            addressLayout.setVisibility(addressVisible ? View.VISIBLE : View.GONE);
            // The address row shares its visibility with titleLine, so hiding the address also
            // removes that divider.
            titleLine.setVisibility(addressVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only REQUEST_TAKE_PHOTO with RESULT_OK reaches the presenter; cancelled or other results are
     * dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OnSiteSignPresenterImpl.REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is released before super.onDestroy, while the activity is still fully
        // alive.
        presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page name matches the one started in onResume, so each visible period is reported as
        // a pair.
        FEUmengCfg.endPageWithContext(this, "LocationOnSite");
    }

    @Override
    protected void onResume() {
        super.onResume();
        FEUmengCfg.startPageWithContext(OnSiteSignActivity.this, "LocationOnSite");
    }

    @Override
    public void setPhoto(Bitmap bitmap) {
        if (bitmap == null) {
            // A null bitmap means there is no photo, so the add-photo placeholder is shown in its
            // place.
            photoView.setImageResource(R.drawable.location_photo_add_piture);
        } else {
            photoView.setImageBitmap(bitmap);
        }
    }

    @Override
    public BitmapDrawable getPhotoDrawable() {
        // The presenter reads the shown image back from here; the result is null when the view is
        // unbound.
        return photoView == null ? null : (BitmapDrawable) photoView.getDrawable();
    }

    @Override
    public void setDeleteVisible(boolean deleteVisible) {
        // GONE removes the delete button from the layout entirely rather than just hiding it.
        deleteView.setVisibility(deleteVisible ? View.VISIBLE : View.GONE);
    }
}
