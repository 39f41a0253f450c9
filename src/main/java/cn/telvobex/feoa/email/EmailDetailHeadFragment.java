/*
 * Shows the header of an email detail screen: subject, sender, send time, the sender's avatar, and
 * three top buttons that scroll a host-supplied MyScrollView to the content, attachment or reply
 * section and highlight the chosen button. The host calls bindHeader with the sender's ID, which
 * clears any cached contact, resets the avatar and requests that person's address-book entry; on
 * success the entry's image link goes to loadHeadImage and the quick-contact popup rows are filled
 * by updateContactInfo. Tapping the avatar opens that popup anchored to it, first starting a new
 * lookup and showing a progress row if no lookup has completed. The popup's buttons open the
 * dialer or a mail composer with the number or address shown in its rows. initState must run
 * before loadData or bindHeader, and bindEvents before any image download, since those rely on the
 * views and user info they set.
 */
package cn.telvobex.feoa.email;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.telvobex.android.library.utility.BitmapUtils;
import cn.telvobex.android.library.view.ArrowBubblePopup;
import cn.telvobex.android.library.view.MyScrollView;
import cn.telvobex.android.library.view.addressbooklistview.loader.AddressBookLoader;
import cn.telvobex.android.library.view.addressbooklistview.been.AddressBookListItem;
import cn.telvobex.android.protocol.entity.AddressBookRequest;
import cn.telvobex.android.protocol.entity.AddressBookResponse;
import cn.telvobex.android.protocol.model.AddressBookItem;
import cn.telvobex.android.shared.model.user.UserInfo;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.android.shared.utility.ImageDownloadTask;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.list.BaseListFragment;

public class EmailDetailHeadFragment extends BaseListFragment {
    /**
     * 主题
     */
    private TextView titleView;
    /**
     * 头像
     */
    private ImageView userIcon;
    /**
     * Marker over the avatar, visible while the default icon is shown; hidden once a downloaded
     * picture replaces it or when the avatar is made not expandable.
     */
    private ImageView userIconFind;
    /**
     * 发件人
     */
    private TextView sendUserView;
    /**
     * 发件时间
     */
    private TextView sendTimeView;
    /**
     * 正文按钮
     */
    private ImageButton toContentButton;
    /**
     * 附件按钮
     */
    private ImageButton toAttachmentButton;
    /**
     * 回复按钮
     */
    private ImageButton toReplyButton;
    /**
     * 附件界面
     */
    private Fragment attachmentFragment;
    /**
     * 回复界面
     */
    private Fragment replyFragment;
    /**
     * 发件人ID
     */
    private String userId;
    /**
     * 当前用户信息
     */
    private UserInfo userInfo;

    /**
     * Sender's entry from the last successful lookup, read by updateContactInfo; null until a
     * response arrives and reset by bindHeader for each new sender.
     */
    private AddressBookItem addressBookItem;
    /**
     * Set by the host through setScrollView; while null, the top buttons only change their
     * highlight and do not scroll.
     */
    private MyScrollView scrollView;

    protected View quickContactView;
    private ArrowBubblePopup quickContactHelper;
    private LinearLayout officePhoneLayout;
    private TextView officePhoneView;
    private LinearLayout privatePhoneLayout;
    private TextView privatePhoneView;
    private LinearLayout emailLayout;
    private TextView emailView;
    private LinearLayout noContactLayout;
    private LinearLayout progressLayout;
    private ImageView callOfficePhoneButton;
    private ImageView callPrivatePhoneButton;
    private ImageView sendMailButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent because it is shown inside the ArrowBubblePopup, not inside this
        // fragment's own layout.
        quickContactView = inflater.inflate(R.layout.quick_contact, null);
        return inflater.inflate(R.layout.email_detail_head, container, false);
    }

    @Override
    public void initState() {
        super.initState();
        this.titleView = (TextView) findView(R.id.title_show);
        this.userIcon = (ImageView) findView(R.id.user_icon);
        this.userIconFind = (ImageView) findView(R.id.user_icon_find);

        this.sendUserView = (TextView) findView(R.id.send_user);
        this.sendTimeView = (TextView) findView(R.id.send_time);
        this.toContentButton = (ImageButton) findView(R.id.to_content);
        this.toAttachmentButton = (ImageButton) findView(R.id.to_attachment);
        this.toReplyButton = (ImageButton) findView(R.id.to_reply);

        // The views below are looked up in quickContactView rather than through findView, because
        // they belong to the popup's hierarchy.
        this.quickContactHelper = new ArrowBubblePopup(quickContactView);
        this.officePhoneLayout = (LinearLayout) quickContactView.findViewById(R.id.show_office_phone_lyt);
        this.privatePhoneLayout = (LinearLayout) quickContactView.findViewById(R.id.show_private_phone_lyt);
        this.emailLayout = (LinearLayout) quickContactView.findViewById(R.id.show_email_lyt);
        this.officePhoneView = (TextView) quickContactView.findViewById(R.id.office_phone_tv);
        this.privatePhoneView = (TextView) quickContactView.findViewById(R.id.private_phone_tv);
        this.emailView = (TextView) quickContactView.findViewById(R.id.mail_tv);

        this.noContactLayout = (LinearLayout) quickContactView.findViewById(R.id.show_no_contact_info_lyt);
        this.progressLayout = (LinearLayout) quickContactView.findViewById(R.id.show_progress_lyt);

        this.callOfficePhoneButton = (ImageView) quickContactView.findViewById(R.id.call_offic_phone_btn);
        this.callPrivatePhoneButton = (ImageView) quickContactView.findViewById(R.id.call_private_phone_btn);
        this.sendMailButton = (ImageView) quickContactView.findViewById(R.id.send_mail_btn);
    }

    @Override
    public void bindEvents() {
        super.bindEvents();
        FEApplication application = (FEApplication) getActivity().getApplication();
        // Supplies the server base URL that loadHeadImage puts in front of the image link, so this
        // must be set before a lookup succeeds.
        this.userInfo = application.getUserInfo();
    }

    @Override
    public void loadData() {
        this.toContentButton.setOnClickListener(topNavClickListener);
        this.toAttachmentButton.setOnClickListener(topNavClickListener);
        this.toReplyButton.setOnClickListener(topNavClickListener);

        this.callOfficePhoneButton.setOnClickListener(contactClickListener);
        this.callPrivatePhoneButton.setOnClickListener(contactClickListener);
        this.sendMailButton.setOnClickListener(contactClickListener);

        this.userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果没有加载过通讯录信息，则加载
                if (!addressBookLoaded) {
                    loadAddressBook();
                    // Puts the popup in its waiting state: only the progress row shows until
                    // updateContactInfo replaces it on success; the popup opens right away either
                    // way.
                    progressLayout.setVisibility(View.VISIBLE);
                    noContactLayout.setVisibility(View.GONE);
                    officePhoneLayout.setVisibility(View.GONE);
                    privatePhoneLayout.setVisibility(View.GONE);
                    emailLayout.setVisibility(View.GONE);
                }
                quickContactHelper.showAtAnchor(v);
            }
        });
    }

    /**
     * 绑定头部信息
     *
     * @param title
     * @param sendUser
     * @param sendTime
     */
    public void bindHeader(String title, String sendUser, String sendTime, String userId) {
        // Stored before loadAddressBook runs, because the request reads it as the search ID.
        this.userId = userId;
        // Cleared so that a lookup that fails or returns no items cannot leave the previous
        // sender's contact details in the popup.
        this.addressBookItem = null;
        this.titleView.setText(title);
        this.sendUserView.setText(sendUser);
        this.sendTimeView.setText(sendTime);

        // Back to the default icon with the marker shown; the marker is hidden again only when a
        // downloaded picture is set.
        userIcon.setImageResource(R.drawable.head_person_fe);
        userIconFind.setVisibility(View.VISIBLE);
        loadAddressBook();
    }

    /**
     * 设置附件是否可用
     *
     * @param isEnable
     */
    public void setAttachmentEnabled(boolean isEnable) {
        // Disabling both blocks taps and swaps in the _not drawable, so the button's look matches
        // whether it responds.
        if (!isEnable) {
            this.toAttachmentButton.setClickable(false);
            this.toAttachmentButton.setImageResource(R.drawable.quick_btn_attachment_not);
        } else {
            this.toAttachmentButton.setClickable(true);
            this.toAttachmentButton.setImageResource(R.drawable.quick_btn_attachment);
        }
    }

    /**
     * 绑定附件界面
     *
     * @param fragment
     */
    public void setAttachmentFragment(Fragment fragment) {
        // Its view height is used as the scroll offset for the attachment and reply buttons.
        this.attachmentFragment = fragment;
    }

    /**
     * 绑定回复界面
     *
     * @param fragment
     */
    public void setReplyFragment(Fragment fragment) {
        this.replyFragment = fragment;
    }

    /**
     * 设置头像是否可展开联系方式
     *
     * @param expandable false makes the avatar untappable and hides its find marker, so the
     *                   sender's quick-contact popup cannot be opened
     */
    public void setExpandable(boolean expandable) {
        this.userIcon.setClickable(expandable);
        this.userIconFind.setVisibility(expandable ? View.VISIBLE : View.GONE);
    }

    /**
     * Scroll targets are sums of section heights: with an attachment view 300 px tall and a reply
     * view 200 px tall, to_attachment scrolls to y=300 and to_reply to y=500. The highlight
     * changes even when the needed fragments or scroll view are missing.
     */
    private View.OnClickListener topNavClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.to_content:
                    if (scrollView != null) {
                        scrollView.smoothScrollTo(0, 0);
                    }
                    toContentButton.setBackgroundResource(R.drawable.detail_top_btn_on);
                    toAttachmentButton.setBackgroundResource(R.drawable.detail_top_btn);
                    toReplyButton.setBackgroundResource(R.drawable.detail_top_btn);

                    break;
                case R.id.to_attachment:
                    if (attachmentFragment != null && scrollView != null) {
                        // getView() is read here, so the attachment fragment's view must already
                        // exist when this button is tapped.
                        scrollView.smoothScrollTo(0, attachmentFragment.getView().getHeight());
                    }

                    toContentButton.setBackgroundResource(R.drawable.detail_top_btn);
                    toAttachmentButton.setBackgroundResource(R.drawable.detail_top_btn_on);
                    toReplyButton.setBackgroundResource(R.drawable.detail_top_btn);

                    break;
                case R.id.to_reply:
                    if (attachmentFragment != null && replyFragment != null && scrollView != null) {
                        scrollView.smoothScrollTo(0, attachmentFragment.getView().getHeight()
                                + replyFragment.getView().getHeight());
                    }

                    toContentButton.setBackgroundResource(R.drawable.detail_top_btn);
                    toAttachmentButton.setBackgroundResource(R.drawable.detail_top_btn);
                    toReplyButton.setBackgroundResource(R.drawable.detail_top_btn_on);

                    break;
            }
        }
    };

    /**
     * Becomes true once a response has been handled, even one with no usable item; after that,
     * avatar taps reuse the popup content without a new lookup.
     */
    private boolean addressBookLoaded = false;

    /**
     * Requests page 1 with one result per page, of person type, searched by the current userId. An
     * exception while building or sending the request is printed and dropped, and nothing resets
     * the popup rows in that case.
     */
    private void loadAddressBook() {
        try {
            AddressBookLoader loader = new AddressBookLoader(getActivity());
            AddressBookRequest request = new AddressBookRequest();
            request.setParentItemType(FEEnum.AddressBookItemType.AddressBookItemTypePerson);
            request.setDataSourceType(FEEnum.AddressBookItemType.AddressBookItemTypePerson);
            request.setPerPageNums("1");
            request.setPage("1");
            request.setSearchUserID(userId);
            loader.sendRequest(request);
            loader.setListener(new AddressBookLoader.AddressBookLoadListener() {

                @Override
                public void onLoadSuccess(AddressBookResponse response, int page,
                                          AddressBookListItem item) {
                    try {
                        if (response.getItems() != null) {
                            // Only the first result is used. An empty list throws here, and the
                            // catch below swallows it; addressBookItem then stays null, as bindHeader
                            // cleared it.
                            addressBookItem = response.getItems().get(0);
                        }
                        if (addressBookItem != null) {
                            loadHeadImage(addressBookItem.getImageHref());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Set after the item is handled, so even an empty or failed parse leaves the
                    // popup showing the no-contact row instead of the progress row.
                    addressBookLoaded = true;
                    updateContactInfo();
                }

                @Override
                public void onLoadFailure(Throwable error,
                                          String msg) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * The relative image link is appended to the user's base URL by plain concatenation, with no
     * separator added between them.
     */
    private void loadHeadImage(String url) {

        ImageDownloadTask task = new ImageDownloadTask(userInfo.getUrl() + url);
        task.setListener(new ImageDownloadTask.OnImageLoadedListener() {

            @Override
            public void onImageLoaded(Bitmap bitmap, String imageUrl) {
                try {
                    if (bitmap != null && !bitmap.equals("")) {

                        // Scales the bitmap to the avatar view's size, then rounds its corners
                        // with radius 10, before replacing the default icon and hiding the marker.
                        Bitmap image = BitmapUtils.scaleToView(userIcon, bitmap);
                        image = BitmapUtils.toRoundCorner(image, 10);
                        userIcon.setImageBitmap(image);
                        userIconFind.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Shows only the no-contact row when there is no item or when all three of tel, phone and
     * email are null or empty. Otherwise each row appears only if its own value is non-empty: for
     * example, tel "", phone set and email null shows just the private phone row. The progress row
     * is hidden in both branches.
     */
    private void updateContactInfo() {
        if (addressBookItem == null ||
                (("".equals(addressBookItem.getTel()) || addressBookItem.getTel() == null)
                        && ("".equals(addressBookItem.getPhone()) || addressBookItem.getPhone() == null)
                        && ("".equals(addressBookItem.getEmail()) || addressBookItem.getEmail() == null))) {
            noContactLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);

            officePhoneLayout.setVisibility(View.GONE);
            privatePhoneLayout.setVisibility(View.GONE);
            emailLayout.setVisibility(View.GONE);
        } else {
            noContactLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);

            if (addressBookItem.getTel() != null && !"".equals(addressBookItem.getTel())) {
                officePhoneView.setText(addressBookItem.getTel());
                officePhoneLayout.setVisibility(View.VISIBLE);
            } else {
                officePhoneLayout.setVisibility(View.GONE);
            }
            if (addressBookItem.getPhone() != null && !"".equals(addressBookItem.getPhone())) {
                privatePhoneView.setText(addressBookItem.getPhone());
                privatePhoneLayout.setVisibility(View.VISIBLE);
            } else {
                privatePhoneLayout.setVisibility(View.GONE);
            }
            if (addressBookItem.getEmail() != null && !"".equals(addressBookItem.getEmail())) {
                emailView.setText(addressBookItem.getEmail());
                emailLayout.setVisibility(View.VISIBLE);
            } else {
                emailLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Builds the intent from the text already shown in the popup rows, not from addressBookItem.
     * ACTION_DIAL opens the dialer with the number filled in without placing the call, and
     * ACTION_SENDTO with a mailto URI opens a mail composer.
     */
    private View.OnClickListener contactClickListener = new View.OnClickListener() {
        Intent intent;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.call_offic_phone_btn:
                    intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + officePhoneView.getText()));
                    break;
                case R.id.call_private_phone_btn:
                    intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + privatePhoneView.getText()));
                    break;
                case R.id.send_mail_btn:
                    Uri uri = Uri.parse("mailto:" + emailView.getText());
                    intent = new Intent(Intent.ACTION_SENDTO, uri);
                    break;
            }
            if (intent != null) {
                try {
                    // If no installed app handles the intent, the exception is caught and printed
                    // instead of crashing the screen.
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Must be called by the host before the top buttons can scroll; see the null checks in
     * topNavClickListener.
     */
    public void setScrollView(MyScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
