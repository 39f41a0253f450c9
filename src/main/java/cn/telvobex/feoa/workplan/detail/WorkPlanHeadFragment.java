/*
 * Builds the header of a work-plan detail screen: title, sender and send time, a popup with the
 * receiving, copied and notified users and the start and end times, a contact popup for the
 * sender, and buttons that scroll a host scroll view to the content, attachment or reply part.
 * onCreateView inflates and wires all views and must run before showDetail fills them from a
 * WorkPlanResponse. bindHeader requests the sender's address-book entry, and avatar taps repeat
 * the request until one succeeds. Scrolling needs the host to supply the scroll view and, for the
 * lower parts, the fragments.
 */
package cn.telvobex.feoa.workplan.detail;

import android.content.Intent;
import android.graphics.Bitmap;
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

import cn.telvobex.android.library.utility.BitmapUtils;
import cn.telvobex.android.library.view.ArrowBubblePopup;
import cn.telvobex.android.library.view.MyScrollView;
import cn.telvobex.android.library.view.addressbooklistview.loader.AddressBookLoader;
import cn.telvobex.android.library.view.addressbooklistview.been.AddressBookListItem;
import cn.telvobex.android.protocol.entity.AddressBookRequest;
import cn.telvobex.android.protocol.entity.AddressBookResponse;
import cn.telvobex.android.protocol.entity.WorkPlanResponse;
import cn.telvobex.android.protocol.model.AddressBookItem;
import cn.telvobex.android.protocol.model.User;
import cn.telvobex.android.shared.model.user.UserInfo;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.android.shared.utility.ImageDownloadTask;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.util.TitleMarkUtils;

import java.util.ArrayList;

/**
 * 工作计划详情页面顶部的fragment
 * 
 */
public class WorkPlanHeadFragment extends Fragment {
	/**
	 * Set by the host; their view heights give the scroll offsets for the attachment and reply
	 * buttons, and a null one disables the buttons that need it.
	 */
	private Fragment contentFragment;
	private Fragment attachmentFragment;

	private MyScrollView scrollView;

	private View bubbleView;

	private ArrowBubblePopup sendUserPopup;

	private TextView toSendUserButton, titleView, sendUserView, sendTimeView;

	private ImageButton toContentButton, toAttachmentButton, toReplyButton;

	private ImageView userIcon;

	private UserInfo userInfo;

	private ArrowBubblePopup contactPopup;

	private LinearLayout officePhoneLayout, privatePhoneLayout, emailLayout,
			noContactLayout, progressLayout;

	private TextView officePhoneView, privatePhoneView, mailView;

	private ImageView callOfficePhoneButton, callPrivatePhoneButton,
			sendMailButton;

	/**
	 * Becomes true only after an address-book request succeeds, whether or not it found an entry;
	 * until then each avatar tap starts a new request.
	 */
	private boolean contactLoaded = false;

	/**
	 * Entry from the last successful lookup; a response with no items keeps the earlier one.
	 */
	private AddressBookItem contactItem;

	private String userId;

	private String startTime, endTime;

	private ArrayList<User> receiveUsers, ccUsers, noticeUsers;

	public void setScrollView(MyScrollView scrollView) {
		this.scrollView = scrollView;
	}

	public void setContentFragment(Fragment contentFragment) {
		this.contentFragment = contentFragment;
	}

	public void setAttachmentFragment(Fragment attachmentFragment) {
		this.attachmentFragment = attachmentFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The contact popup view must be bound before bindListeners, which attaches click handlers
		// to its call and mail buttons.
		View contactView = inflater.inflate(R.layout.quick_contact, null);
		bindContactViews(contactView);
		bubbleView = inflater.inflate(R.layout.workplan_bubblewindow, null);
		View headView = inflater.inflate(R.layout.workplan_detail_head,
				container, false);
		bindHeaderViews(headView);
		initBubbles(bubbleView);
		bindListeners();
		return headView;
	}

	/**
	 * Needs onCreateView to have run, since it writes into the header and bubble views.
	 */
	public void showDetail(WorkPlanResponse workPlanResponse) {
		bindHeader(workPlanResponse.getTitle(),
				workPlanResponse.getSendUser(), workPlanResponse.getSendTime(),
				workPlanResponse.getSendUserID());
		receiveUsers = workPlanResponse.getReceiveUsers();
		ccUsers = workPlanResponse.getCCUsers();
		noticeUsers = workPlanResponse.getNoticeUsers();
		startTime = workPlanResponse.getStartTime();
		endTime = workPlanResponse.getEndTime();

		bindUsers();

	}

	/**
	 * Each of the three user rows is shown only when its list has at least one user and hidden
	 * otherwise, so a plan without copied users shows no empty copied-users row.
	 */
	private void bindUsers() {
		String receiveString = null, ccString = null, noticeString = null;
		View layout;
		TextView receiveTextView = (TextView) bubbleView
				.findViewById(R.id.workplan_receiveUsers);
		receiveString = joinUserNames(receiveUsers);
		if (receiveString != null) {
			layout = bubbleView
					.findViewById(R.id.workplan_receiveUsers_layout);
			layout.setVisibility(View.VISIBLE);
			receiveTextView.setText(receiveString);
		} else {
			layout = bubbleView
					.findViewById(R.id.workplan_receiveUsers_layout);
			layout.setVisibility(View.GONE);
		}

		TextView receiveCCUsersTextView = (TextView) bubbleView
				.findViewById(R.id.workplan_ccusers);
		ccString = joinUserNames(ccUsers);
		if (ccString != null) {
			layout = bubbleView
					.findViewById(R.id.workplan_ccusers_layout);
			layout.setVisibility(View.VISIBLE);
			receiveCCUsersTextView.setText(ccString);
		} else {
			layout = bubbleView
					.findViewById(R.id.workplan_ccusers_layout);
			layout.setVisibility(View.GONE);
		}

		TextView noticeUsersTextView = (TextView) bubbleView
				.findViewById(R.id.workplan_noticeUsers);
		noticeString = joinUserNames(noticeUsers);
		if (noticeString != null) {
			layout = bubbleView
					.findViewById(R.id.workplan_noticeUsers_layout);
			layout.setVisibility(View.VISIBLE);
			noticeUsersTextView.setText(noticeString);
		} else {
			layout = bubbleView
					.findViewById(R.id.workplan_noticeUsers_layout);
			layout.setVisibility(View.GONE);
		}

		TextView startTimeTextView = (TextView) bubbleView
				.findViewById(R.id.workplan_start_time);
		startTimeTextView.setText(startTime);

		TextView endTimeTextView = (TextView) bubbleView
				.findViewById(R.id.workplan_end_time);
		endTimeTextView.setText(endTime);
	}

	/**
	 * Returns null for a null or empty list, which callers use to hide the row; otherwise names
	 * are joined by a full-width comma, so users A, B, C give "A，B，C".
	 */
	private String joinUserNames(ArrayList<User> users) {
		String newString = null;
		if (users != null && users.size() != 0) {
			int len = users.size();
			newString = "";
			for (int i = 0; i < len; i++) {
				if (i == 0) {
					newString = users.get(i).getName();
				} else {
					newString += "，" + users.get(i).getName();
				}
			}
		}
		return newString;
	}

	private void bindContactViews(View contactView) {
		this.contactPopup = new ArrowBubblePopup(contactView);
		officePhoneLayout = (LinearLayout) contactView
				.findViewById(R.id.show_office_phone_lyt);
		privatePhoneLayout = (LinearLayout) contactView
				.findViewById(R.id.show_private_phone_lyt);
		emailLayout = (LinearLayout) contactView.findViewById(R.id.show_email_lyt);

		officePhoneView = (TextView) contactView.findViewById(R.id.office_phone_tv);
		privatePhoneView = (TextView) contactView.findViewById(R.id.private_phone_tv);
		mailView = (TextView) contactView.findViewById(R.id.mail_tv);

		noContactLayout = (LinearLayout) contactView
				.findViewById(R.id.show_no_contact_info_lyt);
		progressLayout = (LinearLayout) contactView
				.findViewById(R.id.show_progress_lyt);

		callOfficePhoneButton = (ImageView) contactView
				.findViewById(R.id.call_offic_phone_btn);
		callPrivatePhoneButton = (ImageView) contactView
				.findViewById(R.id.call_private_phone_btn);
		sendMailButton = (ImageView) contactView.findViewById(R.id.send_mail_btn);

	}

	private void bindHeaderViews(View headView) {

		toSendUserButton = (TextView) headView.findViewById(R.id.to_senduser_button);
		titleView = (TextView) headView.findViewById(R.id.title_show);
		userIcon = (ImageView) headView.findViewById(R.id.user_icon);
		sendUserView = (TextView) headView.findViewById(R.id.send_user);
		sendTimeView = (TextView) headView.findViewById(R.id.send_time);

		toContentButton = (ImageButton) headView.findViewById(R.id.to_content);
		toAttachmentButton = (ImageButton) headView.findViewById(R.id.to_attachment);
		toReplyButton = (ImageButton) headView.findViewById(R.id.to_reply);
	}

	/**
	 * Needs the fragment attached to an activity, since it reads the application object;
	 * loadHeadImage later uses this user info's base URL.
	 */
	private void initBubbles(View bubbleView) {
		sendUserPopup = new ArrowBubblePopup(bubbleView);
		FEApplication app = (FEApplication) getActivity().getApplication();
		userInfo = app.getUserInfo();
	}

	private void bindListeners() {
		toSendUserButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendUserPopup.showAtAnchor(v);
			}
		});
		toContentButton.setOnClickListener(scrollClickListener);
		toAttachmentButton.setOnClickListener(scrollClickListener);
		toReplyButton.setOnClickListener(scrollClickListener);

		callOfficePhoneButton.setOnClickListener(contactClickListener);
		callPrivatePhoneButton.setOnClickListener(contactClickListener);
		sendMailButton.setOnClickListener(contactClickListener);

		userIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Until a lookup has succeeded, start another request and show only the progress
				// row; bindContactInfo replaces it when the result arrives.
				if (!contactLoaded) {
					loadContactInfo();
					progressLayout.setVisibility(View.VISIBLE);
					noContactLayout.setVisibility(View.GONE);
					officePhoneLayout.setVisibility(View.GONE);
					privatePhoneLayout.setVisibility(View.GONE);
					emailLayout.setVisibility(View.GONE);
				}
				contactPopup.showAtAnchor(v);
			}

		});
	}

	/*
	 * 导航按钮的点击事件，滚动到对应位置
	 */
	private View.OnClickListener scrollClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Offsets add up the heights of the parts above. Content is at 0, attachments at the
			// content height, and replies at content plus attachment height, so heights of 800 and
			// 300 px give 800 and 1100.
			switch (v.getId()) {
			case R.id.to_content:
				if (scrollView != null) {
					scrollView.smoothScrollTo(0, 0);
				}
				break;
			case R.id.to_attachment:
				if (contentFragment != null && scrollView != null) {
					scrollView.smoothScrollTo(0, contentFragment.getView()
							.getHeight());
				}
				break;
			case R.id.to_reply:
				if (contentFragment != null && attachmentFragment != null
						&& scrollView != null) {
					scrollView.smoothScrollTo(0, contentFragment.getView()
							.getHeight()
							+ attachmentFragment.getView().getHeight());
				}
				break;
			}
		}
	};

	/*
	 * 电话本（包括打电话，发邮件）点击事件
	 */
	private View.OnClickListener contactClickListener = new View.OnClickListener() {
		// Kept across clicks; each handled button id assigns a new intent before it is started.
		Intent intent;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.call_offic_phone_btn:
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call; the number is the text shown in the popup.
				intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ officePhoneView.getText()));
				break;
			case R.id.call_private_phone_btn:
				intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ privatePhoneView.getText()));
				break;
			case R.id.send_mail_btn:
				Uri uri = Uri.parse("mailto:" + mailView.getText());
				// ACTION_SENDTO with a mailto URI opens only apps that handle email addresses.
				intent = new Intent(Intent.ACTION_SENDTO, uri);
				break;
			}
			if (intent != null) {
				// startActivity throws when no app handles the intent; the exception is printed
				// and ignored.
				try {
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	};

	// 设置标题信息，并加载发送人的联系方式
	public void bindHeader(String title, String sendUser, String sendTime,
			String sendUserID) {
		// Stored for loadContactInfo, which searches the address book by this id.
		this.userId = sendUserID;
		// When TitleMarkUtils reports the title wrapped in its marks, only the extracted inner
		// text is shown; an empty result leaves the previous title in place.
		if (TitleMarkUtils.isWrappedInTitleMarks(title)) {
			title = TitleMarkUtils.extractTitle(title);
		}
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}
		sendUserView.setText(sendUser);
		sendTimeView.setText(sendTime);

		// The default avatar is set first, so an earlier sender's image isn't shown while the new
		// lookup runs.
		userIcon.setImageResource(R.drawable.head_person_fe);
		loadContactInfo();
	}

	private void loadContactInfo() {
		try {
			AddressBookLoader addressBookLoader = new AddressBookLoader(
					this.getActivity());
			AddressBookRequest request = new AddressBookRequest();

			// Asks for a single person entry (page 1, one item per page) matching the sender id.
			request.setParentItemType(FEEnum.AddressBookItemType.AddressBookItemTypePerson);

			request.setDataSourceType(FEEnum.AddressBookItemType.AddressBookItemTypePerson);
			request.setPerPageNums("1");
			request.setPage("1");
			request.setSearchUserID(this.userId);
			addressBookLoader.sendRequest(request);

			addressBookLoader.setListener(new AddressBookLoader.AddressBookLoadListener() {
				@Override
				public void onLoadSuccess(AddressBookResponse response,
						int totalItems, AddressBookListItem currentParentListItem) {
					try {
						// An empty item list makes get(0) throw; the catch still lets
						// contactLoaded and bindContactInfo run, and a null item list keeps the
						// previous contactItem.
						if (response.getItems() != null) {
							contactItem = response.getItems().get(0);
						}

						if (contactItem != null)
							loadHeadImage(contactItem.getImageHref());
					} catch (Exception e) {
						e.printStackTrace();
					}

					contactLoaded = true;
					bindContactInfo();
				}

				// Nothing changes on failure: contactLoaded stays false, and the popup keeps its
				// progress row until a later tap retries.
				@Override
				public void onLoadFailure(Throwable e, String errorMessage) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadHeadImage(String url) {
		// The image href is appended to the base URL taken from the signed-in user's info.
		ImageDownloadTask task = new ImageDownloadTask(userInfo.getUrl() + url);
		task.setListener(new ImageDownloadTask.OnImageLoadedListener() {

			@Override
			public void onImageLoaded(Bitmap bitmap, String url) {
				try {
					if (bitmap != null && !bitmap.equals("")){
						// Scales the bitmap to the icon's size, then rounds its corners with
						// radius 10.
						Bitmap bm = BitmapUtils.scaleToView(userIcon, bitmap);
					    userIcon.setImageBitmap( BitmapUtils.toRoundCorner(bm, 10));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void bindContactInfo() {

		// Shows the no-contact row when there is no entry or when tel, phone and email are all
		// null or empty. Otherwise each field shows its own row only when it is non-empty.
		if (contactItem == null
				|| ((contactItem.getTel() == null || ""
						.equals(contactItem.getTel()))
						&& (contactItem.getPhone() == null || ""
								.equals(contactItem.getPhone())) && (contactItem
						.getEmail() == null || "".equals(contactItem.getEmail())))) {
			noContactLayout.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.GONE);
			officePhoneLayout.setVisibility(View.GONE);
			privatePhoneLayout.setVisibility(View.GONE);
			emailLayout.setVisibility(View.GONE);
		} else {
			noContactLayout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.GONE);
			if (contactItem.getTel() != null && !"".equals(contactItem.getTel())) {
				officePhoneView.setText(contactItem.getTel());
				officePhoneLayout.setVisibility(View.VISIBLE);
			} else {
				officePhoneLayout.setVisibility(View.GONE);
			}

			if (contactItem.getPhone() != null && !"".equals(contactItem.getPhone())) {
				privatePhoneView.setText(contactItem.getPhone());
				privatePhoneLayout.setVisibility(View.VISIBLE);
			} else {
				privatePhoneLayout.setVisibility(View.GONE);
			}

			if (contactItem.getEmail() != null && !"".equals(contactItem.getEmail())) {
				mailView.setText(contactItem.getEmail());
				emailLayout.setVisibility(View.VISIBLE);
			} else {
				emailLayout.setVisibility(View.GONE);
			}
		}
	}
}
