/*
 * Shows the header of a collaboration detail screen: the title, sender name, send time and sender
 * avatar, plus three tab buttons that scroll a shared MyScrollView to the content, attachment or
 * reply section. The host supplies the scroll view and the attachment and reply fragments through
 * setters, and the tab scroll offsets come from those fragments' view heights. showHeader stores
 * the sender id and starts an address book lookup. The lookup's success callback keeps the first
 * contact found, loads its avatar, marks the data as loaded and fills a quick-contact popup.
 * Tapping the avatar opens that popup, and its buttons hand the shown number or address to a
 * dialer or mail app.
 */
package cn.telvobex.feoa.collaboration.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.telvobex.android.library.view.ArrowBubblePopup;
import cn.telvobex.android.library.view.MyScrollView;
import cn.telvobex.android.library.view.addressbooklistview.loader.AddressBookLoader;
import cn.telvobex.android.library.view.addressbooklistview.been.AddressBookListItem;
import cn.telvobex.android.protocol.entity.AddressBookRequest;
import cn.telvobex.android.protocol.entity.AddressBookResponse;
import cn.telvobex.android.protocol.model.AddressBookItem;
import cn.telvobex.android.shared.model.user.UserInfo;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.util.TitleMarkUtils;
import cn.telvobex.feoa.detail.ImageLoader;

public class CollaborationDetailHeadFragment extends Fragment {

    /**
     * These are the sections below the content, and their view heights give the scroll offsets for
     * the attachment and reply tabs. They stay null until the host calls the setters, and while
     * null those tabs do nothing.
     */
    private Fragment attachmentFragment;
    private Fragment replyFragment;

    private TextView titleView;
    private ImageView userIconView;
    private TextView senderView;
    private TextView sendTimeView;

    private ImageButton contentButton;
    private ImageButton attachmentButton;
    private ImageButton replyButton;

    /**
     * This popup wraps the separately inflated quick_contact layout, and every view field down to
     * sendMailButton belongs to that layout rather than to the header view.
     */
    private ArrowBubblePopup quickContact;
    private LinearLayout officePhoneLayout;
    private LinearLayout privatePhoneLayout;
    private LinearLayout emailLayout;
    private TextView officePhoneView;
    private TextView privatePhoneView;
    private TextView emailView;
    private LinearLayout noContactLayout;
    private LinearLayout progressLayout;
    private ImageView callOfficeButton;
    private ImageView callPrivateButton;
    private ImageView sendMailButton;

    private MyScrollView scrollView;
    /**
     * The content tab scrolls to the top. The attachment tab scrolls to the attachment fragment's
     * view height, and the reply tab adds the reply fragment's height to that. For example,
     * heights of 400 and 300 px give offsets of 400 and 700.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.to_content:
                if (scrollView != null)
                    scrollView.smoothScrollTo(0, 0);
                break;
            case R.id.to_attachment:
                if (attachmentFragment != null && scrollView != null)
                    scrollView.smoothScrollTo(0, attachmentFragment.getView().getHeight());
                break;
            case R.id.to_reply:
                if (attachmentFragment != null && replyFragment != null && scrollView != null)
                    scrollView.smoothScrollTo(0, attachmentFragment.getView().getHeight() + replyFragment.getView().getHeight());
                break;
            default:
                break;
            }
        }
    };

    private UserInfo userInfo;

    /**
     * This holds the first item of the most recent successful address book response. It is null
     * until then, and showContactInfo treats null as having no contact info.
     */
    private AddressBookItem contactItem;

    /**
     * This is set true only in the lookup success callback, even when no item came back. Until
     * then, each avatar tap starts another lookup.
     */
    private boolean dataLoaded;

    /**
     * This is the sender id passed to showHeader and used as the search user id. It is null until
     * showHeader runs.
     */
    private String userId;

    public CollaborationDetailHeadFragment() {

        dataLoaded = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated with no parent because it is shown inside the popup, not inside
        // the fragment's container.
        View infoView = inflater.inflate(R.layout.quick_contact, null);
        initContactViews(infoView);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.collaboration_detail_head, container, false);
        initHeadViews(view);
        initUserInfo();
        // This must run after both init calls, because it attaches listeners to the views those
        // calls look up.
        setClickListeners();

        return view;
    }

    private void initContactViews(View parent) {

        quickContact = new ArrowBubblePopup(parent);

        officePhoneLayout = (LinearLayout) parent.findViewById(R.id.show_office_phone_lyt);
        privatePhoneLayout = (LinearLayout) parent.findViewById(R.id.show_private_phone_lyt);
        emailLayout = (LinearLayout) parent.findViewById(R.id.show_email_lyt);

        officePhoneView = (TextView) parent.findViewById(R.id.office_phone_tv);
        privatePhoneView = (TextView) parent.findViewById(R.id.private_phone_tv);
        emailView = (TextView) parent.findViewById(R.id.mail_tv);

        noContactLayout = (LinearLayout) parent.findViewById(R.id.show_no_contact_info_lyt);
        progressLayout = (LinearLayout) parent.findViewById(R.id.show_progress_lyt);

        callOfficeButton = (ImageView) parent.findViewById(R.id.call_offic_phone_btn);
        callPrivateButton = (ImageView) parent.findViewById(R.id.call_private_phone_btn);
        sendMailButton = (ImageView) parent.findViewById(R.id.send_mail_btn);
    }

    private void initHeadViews(View parent) {

        titleView = (TextView) parent.findViewById(R.id.title_show);
        userIconView = (ImageView) parent.findViewById(R.id.user_icon);
        senderView = (TextView) parent.findViewById(R.id.send_user);
        sendTimeView = (TextView) parent.findViewById(R.id.send_time);

        contentButton = (ImageButton) parent.findViewById(R.id.to_content);
        attachmentButton = (ImageButton) parent.findViewById(R.id.to_attachment);
        replyButton = (ImageButton) parent.findViewById(R.id.to_reply);
    }

    private void initUserInfo() {

        FEApplication app = (FEApplication) getActivity().getApplication();
        userInfo = app.getUserInfo();
    }

    private void setClickListeners() {

        contentButton.setOnClickListener(tabClickListener);
        attachmentButton.setOnClickListener(tabClickListener);
        replyButton.setOnClickListener(tabClickListener);

        callOfficeButton.setOnClickListener(contactClickListener);
        callPrivateButton.setOnClickListener(contactClickListener);
        sendMailButton.setOnClickListener(contactClickListener);

        userIconView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // If no lookup has succeeded yet, the tap retries the lookup and shows only the
                // progress row, which the success callback later replaces. Once data is loaded,
                // the popup opens with the rows already filled.
                if (!dataLoaded) {
                    loadContactInfo();

                    progressLayout.setVisibility(View.VISIBLE);
                    noContactLayout.setVisibility(View.GONE);
                    officePhoneLayout.setVisibility(View.GONE);
                    privatePhoneLayout.setVisibility(View.GONE);
                    emailLayout.setVisibility(View.GONE);
                }

                quickContact.showAtAnchor(v);
            }
        });
    }

    /**
     * 正文、附件、回复三个导航页面显示时，需要调用此方法，显示文档中的标题、拟稿人等信息
     * 
     * @param title 正文标题
     * @param senderName 发件人名称
     * @param sendTime 发送时间
     * @param senderId 发件人ID，用于查询联系方式
     */
    public void showHeader(String title, String senderName, String sendTime, String senderId) {

        // The id is stored before the lookup below because loadContactInfo reads it as the search
        // id, and later avatar-tap retries reuse it. All view fields are used here, so
        // onCreateView must have run first.
        userId = senderId;

        // A title wrapped in title marks is unwrapped. An empty or null result leaves the previous
        // title text in place.
        if (TitleMarkUtils.isWrappedInTitleMarks(title)) {
            title = TitleMarkUtils.extractTitle(title);
        }
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        senderView.setText(senderName);

        sendTimeView.setText(sendTime);

        // This resets the avatar to the default image, which the lookup callback may replace with
        // the contact's server image.
        userIconView.setImageResource(R.drawable.head_person_fe);

        loadContactInfo();
    }

    /**
     * 设置附件导航按钮是否可点击
     * 
     * @param clickable 附件导航按钮可点击为true，否则为false
     */
    public void setAttachmentClickable(boolean clickable) {

        // A non-clickable button ignores taps, so tabClickListener is not reached for it.
        if (!clickable) {
            attachmentButton.setClickable(false);
        }
        else {
            attachmentButton.setClickable(true);
        }
    }

    /**
     * 设置回复导航按钮是否可点击
     * 
     * @param clickable 回复导航按钮可点击为true，否则为false
     */
    public void setReplyClickable(boolean clickable) {

        if (!clickable) {
            replyButton.setClickable(false);
        }
        else {
            replyButton.setClickable(true);
        }
    }

    public void hideReplyButton() {

        // GONE removes the button from the layout, while setReplyClickable(false) keeps it
        // visible.
        replyButton.setVisibility(View.GONE);
    }

    public void setAttachmentFragment(Fragment fragment) {

        attachmentFragment = fragment;
    }

    public void setReplyFragment(Fragment fragment) {

        replyFragment = fragment;
    }

    /**
     * 设置其中一个选项卡被选中，其余选项卡显示未选中背景
     * 
     * @param tabIndex 被选中的选项卡的序号，从1开始
     */
    public void setTabSelected(int tabIndex) {

        // Example: a tabIndex of 2 gives only the attachment button the selected background. Any
        // value outside 1 to 3 leaves all three buttons unselected.
        contentButton.setBackgroundResource(tabIndex == 1 ? R.drawable.detail_top_btn_on : R.drawable.detail_top_btn);
        attachmentButton.setBackgroundResource(tabIndex == 2 ? R.drawable.detail_top_btn_on : R.drawable.detail_top_btn);
        replyButton.setBackgroundResource(tabIndex == 3 ? R.drawable.detail_top_btn_on : R.drawable.detail_top_btn);
    }

    private void loadContactInfo() {

        try {
            // The request asks for page 1 with one person entry per page, filtered by the sender
            // id. Any exception while building or sending it is caught and logged below.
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
                        AddressBookListItem listItem) {

                    try {
                        // A null item list keeps any contact left from an earlier lookup. An empty
                        // list makes get(0) throw, and the catch logs the exception while the
                        // callback still goes on.
                        if (response.getItems() != null) {
                            contactItem = response.getItems().get(0);
                        }
                        if (contactItem != null) {
                            loadUserIcon(contactItem.getImageHref(), contactItem.getId());
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    // This flag is set even if reading the response failed, so later avatar taps
                    // stop retrying. showContactInfo then chooses between the no-contact row and
                    // the filled rows.
                    dataLoaded = true;
                    showContactInfo();
                }

                // Nothing happens on failure, so dataLoaded keeps its value, and the popup rows
                // stay as the avatar tap last set them.
                @Override
                public void onLoadFailure(Throwable exception, String errorMsg) {

                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadUserIcon(final String iconUrl, final String contactId) {

        ImageLoader.loadServerImage(getActivity(), userIconView, iconUrl, contactId);
    }

    private void showContactInfo() {

        // && binds tighter than ||, so this test reads as: no contact, or tel, phone and email all
        // null or empty. Example: with tel empty, phone "123" and email null, the test fails and
        // only the private phone row is shown below.
        if (contactItem == null
                || (contactItem.getTel() == null || "".equals(contactItem.getTel()))
                && (contactItem.getPhone() == null || "".equals(contactItem.getPhone()))
                && (contactItem.getEmail() == null || "".equals(contactItem.getEmail()))) {

            noContactLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            officePhoneLayout.setVisibility(View.GONE);
            privatePhoneLayout.setVisibility(View.GONE);
            emailLayout.setVisibility(View.GONE);
            return;
        }

        // From here on, at least one of the three fields has a value. Each row is shown or hidden
        // on its own, using the same null-or-empty test.
        noContactLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);

        if (contactItem.getTel() == null || "".equals(contactItem.getTel())) {
            officePhoneLayout.setVisibility(View.GONE);
        }
        else {
            officePhoneView.setText(contactItem.getTel());
            officePhoneLayout.setVisibility(View.VISIBLE);
        }

        if (contactItem.getPhone() == null || "".equals(contactItem.getPhone())) {
            privatePhoneLayout.setVisibility(View.GONE);
        }
        else {
            privatePhoneView.setText(contactItem.getPhone());
            privatePhoneLayout.setVisibility(View.VISIBLE);
        }

        if (contactItem.getEmail() == null || "".equals(contactItem.getEmail())) {
            emailLayout.setVisibility(View.GONE);
        }
        else {
            emailView.setText(contactItem.getEmail());
            emailLayout.setVisibility(View.VISIBLE);
        }
    }

    private View.OnClickListener contactClickListener = new View.OnClickListener() {

        // This is held as a listener field, so it keeps the last intent built. The default branch
        // leaves it unchanged.
        Intent intent;

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

            case R.id.call_offic_phone_btn:
                // The URI is built from the text shown in the popup row, so it uses whatever
                // showContactInfo last set. ACTION_DIAL opens the dialer with the number filled in
                // but does not place the call.
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + officePhoneView.getText()));
                break;
            case R.id.call_private_phone_btn:
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + privatePhoneView.getText()));
                break;
            case R.id.send_mail_btn:
                Uri uri = Uri.parse("mailto:" + emailView.getText());
                // ACTION_SENDTO with a mailto URI is handled by email apps, with the recipient
                // taken from the shown address.
                intent = new Intent(Intent.ACTION_SENDTO, uri);
                break;
            default:
                break;
            }

            if (intent != null) {
                try {
                    // startActivity throws ActivityNotFoundException when no app can handle the
                    // intent, and that exception is caught and logged here.
                    startActivity(intent);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Until the host calls this, none of the three tab buttons scrolls.
     */
    public void setScrollView(MyScrollView scrollView) {

        this.scrollView = scrollView;
    }
}
