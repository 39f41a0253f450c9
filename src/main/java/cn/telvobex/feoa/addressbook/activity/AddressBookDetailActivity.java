/*
 * Shows one address-book entry and lets the user call, text, copy, email or save it to the phone's
 * contacts. onCreate picks the data source from the "from" extra: the AddressBookItem passed in
 * the intent, or a database row found by the "addressbook" extra, which is copied into a new
 * AddressBookItem. Either way addressBookItem ends up as the shared state that every click handler
 * reads. The office, mobile and email rows and the import button all go through onClick. Dial, SMS
 * and email intents swallow ActivityNotFoundException, so a missing handler app just does nothing.
 */
package cn.telvobex.feoa.addressbook.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.android.protocol.model.AddressBookItem;
import cn.telvobex.android.shared.bean.AddressBookBean;
import cn.telvobex.android.shared.utility.ToastUtils;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.util.StatusBarUtils;
import cn.telvobex.feoa.commonality.util.StringUtils;
import cn.telvobex.feoa.commonality.view.FEToolbar;
import cn.telvobex.feoa.dbmodel.utils.AddressBookTableUtils;
import cn.telvobex.feoa.detail.ImageLoader;

import com.umeng.analytics.MobclickAgent;

public class AddressBookDetailActivity extends FEActivity implements OnClickListener {

    // 通讯录信息
    private AddressBookItem addressBookItem;

    // 头像
    private ImageView personImageView;
    // 姓名
    private TextView nameView;
    // 部门
    private TextView departmentView;
    // 职位
    private TextView positionView;
    // 电话
    private TextView telView;
    // 手机
    private TextView phoneView;
    // 邮箱
    private TextView emailView;
    // 电话布局监听
    private RelativeLayout officeLayout;
    // 手机布局监听
    private RelativeLayout mobileLayout;
    // 邮箱布局监听
    private RelativeLayout emailLayout;

    //保存至联系人按钮
    private Button importButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addressbook_detail);
        StatusBarUtils.applyWindowStyle(getWindow(), false);

        //如果是从组织架构点进来的
        if (getIntent().getStringExtra("from") != null && "position".equals(getIntent().getStringExtra("from"))) {
            // A "from" value of "position" means the caller put the whole item in the intent, so
            // it is shown directly. Both branches write into views and read addressBookItem, so
            // initViews and initData must already have run; otherwise the views or the item are
            // still null.
            setupScreen();
        } else {
            // Any other caller, or no "from" extra at all, gets the database path. In that path
            // the intent item is replaced by a copy of the stored row.
            loadFromDatabase();
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        personImageView = (ImageView) findViewById(R.id.personal_image);
        nameView = (TextView) findViewById(R.id.name);
        departmentView = (TextView) findViewById(R.id.department);
        positionView = (TextView) findViewById(R.id.position);
        telView = (TextView) findViewById(R.id.tel);
        phoneView = (TextView) findViewById(R.id.phone);
        emailView = (TextView) findViewById(R.id.email);
        officeLayout = (RelativeLayout) findViewById(R.id.office_layout);
        mobileLayout = (RelativeLayout) findViewById(R.id.mobile_layout);
        emailLayout = (RelativeLayout) findViewById(R.id.email_layout);

        importButton = (Button) findViewById(R.id.address_detail_import_system_btn);

        FEToolbar toolbar = (FEToolbar) findViewById(R.id.toolBar);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        toolbar.setNavigationIcon(R.drawable.icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddressBookDetailActivity.this.finish();
            }
        });
    }

    @Override
    public void initData() {
        // This is null when no "personalInfo" extra is present. The position branch then shows
        // nothing, and onClick ignores every tap.
        addressBookItem = (AddressBookItem) getIntent().getSerializableExtra("personalInfo");
    }

    // 显示 Intent 传入的通讯录信息
    private void setupScreen() {
        if (addressBookItem != null) {
            String phone = addressBookItem.getTel();
            String mobile = addressBookItem.getPhone();
            String email = addressBookItem.getEmail();
            // In this branch the image is keyed by the item's id. The database branch uses the
            // row's user id instead.
            loadPersonImage(addressBookItem.getImageHref(), addressBookItem.getId());
            nameView.setText(addressBookItem.getName());
            departmentView.setText(addressBookItem.getDepartmentName());
            positionView.setText(addressBookItem.getPosition());
            telView.setText(phone);
            phoneView.setText(mobile);
            emailView.setText(email);
        }
    }

    public void loadPersonImage(String url, String imageName) {
        // Both callers pass an id as imageName.
        ImageLoader.loadServerImage(this, personImageView, url, imageName);
    }

    // 从本地数据库读取通讯录信息并显示
    private void loadFromDatabase() {
        // A null result leaves every view empty and addressBookItem as it came from the intent.
        AddressBookBean addressBookBean = AddressBookTableUtils.select(getIntent().getStringExtra("addressbook"));
        if (addressBookBean != null) {
            String phone = addressBookBean.getTel();
            String mobile = addressBookBean.getPhone();
            String email = addressBookBean.getEmail();
            String imageHref = addressBookBean.getImageHref();

            // The rebuilt item carries what the save-to-contacts intent sends, the job title too.
            addressBookItem = new AddressBookItem();
            addressBookItem.setName(addressBookBean.getName());
            addressBookItem.setDepartmentName(addressBookBean.getDepartmentName());
            addressBookItem.setPosition(addressBookBean.getPosition());
            addressBookItem.setTel(phone);
            addressBookItem.setPhone(mobile);
            addressBookItem.setEmail(email);

            // The image is keyed by the row's user id, which the rebuilt item does not carry.
            loadPersonImage(imageHref, addressBookBean.getUserId());
            nameView.setText(addressBookBean.getName());
            departmentView.setText(addressBookBean.getDepartmentName());
            positionView.setText(addressBookBean.getPosition());

            telView.setText(phone);
            phoneView.setText(mobile);
            emailView.setText(email);
        }
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        // All four rows share this activity as their listener, and onClick tells them apart by
        // view id.
        officeLayout.setOnClickListener(this);
        mobileLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);

        importButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View button) {
        // This guard covers every case below. Nothing can be dialled, mailed or saved without an
        // item.
        if (addressBookItem == null)
            return;
        switch (button.getId()) {
            case R.id.office_layout:
                // The office row uses getTel and the mobile row uses getPhone. This matches how
                // createInsertContactIntent tags them as work and mobile numbers.
                showContactDialog(addressBookItem.getTel());
                break;
            case R.id.mobile_layout:
                showContactDialog(addressBookItem.getPhone());
                break;
            case R.id.email_layout:
                // A blank address skips the intent entirely. Otherwise ACTION_SEND with the
                // message/rfc822 type limits the choice to apps that handle mail, and EXTRA_EMAIL
                // carries the recipient array.
                if (!StringUtils.isBlank(addressBookItem.getEmail())) {
                    Intent emailIntent = new Intent();
                    emailIntent.setAction(Intent.ACTION_SEND);
                    emailIntent.setType("message/rfc822");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{addressBookItem.getEmail()});
                    try {
                        startActivity(emailIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.address_detail_import_system_btn: {
                // A match is made only on exact display name. If a contact with that name already
                // has a phone row, the user is asked to confirm before a possible duplicate is
                // created.
                int id = findContactId(addressBookItem.getName());
                if (id != -1) {
                    showSaveContactDialog();
                } else {
                    // With no match, the system insert screen opens straight away, prefilled. The
                    // user still confirms the save there.
                    Intent intent = createInsertContactIntent();
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
            break;
            default:
                break;
        }

    }

    // 弹出拨号、短信、复制的选择框
    private void showContactDialog(final String phoneNumber) {
        // Blank or null numbers open no dialog at all.
        if (StringUtils.isBlank(phoneNumber))
            return;

        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.the_contact_user_detail_dialog_in_item_dialog_view,
                null);
        TextView phoneCall = (TextView) layout
                .findViewById(R.id.the_contact_user_detail_dialog_call);
        TextView phoneMessage = (TextView) layout
                .findViewById(R.id.the_contact_user_detail_dialog_saved);
        TextView phoneCopy = (TextView) layout
                .findViewById(R.id.the_contact_user_detail_dialog_copy);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(layout).create();
        // Setting cancelable to false blocks the back key, but touching outside still closes the
        // dialog. Tapping the layout's own background, handled below, closes it as well.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        phoneCall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent dialIntent = new Intent();
                dialIntent.setAction(Intent.ACTION_DIAL);
                // ACTION_DIAL only fills in the dialer, so no call-phone permission is needed. For
                // example, "010-1234" becomes the URI tel:010-1234.
                dialIntent.setData(Uri.parse("tel:" + phoneNumber));
                try {
                    startActivity(dialIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        phoneMessage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes whether or not an SMS app was found.
                sendSms(phoneNumber);
                dialog.dismiss();
            }
        });

        phoneCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // setText is the older clipboard call that puts plain text on the clipboard. The
                // toast confirms the copy.
                manager.setText(phoneNumber);
                ToastUtils.show(getResources().getString(R.string.address_detail_import_system_copy_success));
                dialog.dismiss();
            }
        });
    }

    /**
     * @param phoneNumber receive phone number
     */
    private void sendSms(String phoneNumber) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with an smsto: URI opens a compose screen addressed to the number, with no
        // body.
        sendIntent.setData(Uri.parse("smsto:" + phoneNumber));
        try {
            startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the prefilled insert screen from addressBookItem. It fills the name, the office
     * number as a work phone, the mobile as a secondary mobile phone, the job title and the email.
     * The database branch copies all of these fields, including the position.
     */
    private Intent createInsertContactIntent() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_INSERT);
        intent.setData(ContactsContract.Contacts.CONTENT_URI);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, addressBookItem.getName());
        // 设置办公号码
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, addressBookItem.getTel());
        intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
                ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        // 设置手机。
        intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, addressBookItem.getPhone());
        intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE,
                ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        // 设置职位
        intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE,
                addressBookItem.getPosition());
        // 设置邮箱
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL,
                addressBookItem.getEmail());
        return intent;
    }

    //返回联系人id
    private int findContactId(String name) {
        String[] phoneProjection = {ContactsContract.CommonDataKinds.Phone._ID};
        // A null name becomes the literal string "null" through String.valueOf, so it matches only
        // a contact with that exact name.
        Cursor phonesCursor = getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI
                , phoneProjection
                , ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " = ?"
                , new String[]{String.valueOf(name)}
                , null);

        int contactId = -1;//用于存储联系人id
        // Only the first matching row is read. A value of -1 means no row matched or the query
        // returned no cursor.
        if (phonesCursor != null && phonesCursor.moveToFirst()) {
            phonesCursor.moveToFirst();
            contactId = phonesCursor.getInt(phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));//返回联系人对应的id
        }
        // The cursor is closed on both the match and no-match paths before the id is returned.
        if (phonesCursor != null) {
            phonesCursor.close();
        }

        return contactId;
    }

    private void showSaveContactDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_default_title))
                .setMessage(getString(R.string.addressbook_detail_info_saved))
                .setPositiveButton(getString(R.string.collaboration_recorder_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // OK continues to the same insert screen as the no-match path. Cancel
                        // simply closes the dialog.
                        Intent intent = createInsertContactIntent();
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getString(R.string.collaboration_recorder_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event is passed to the base class unchanged.
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name must match the one given to onPageEnd in onPause, so that analytics pairs
        // the start and end of the visit.
        MobclickAgent.onPageStart("AddressBookDetail");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AddressBookDetail");
        MobclickAgent.onPause(this);
    }
}
