/*
 * Shows an email menu with inbox, outbox, drafts and new-email rows, and opens the matching screen
 * when a row is tapped. initViews finds the title bar and list, initData builds the name and id
 * lists into a MenuAdapter and requests the mailbox counts, and bindListeners attaches the click
 * handler. The counts are requested again on every onResume, and a successful reply rewrites the
 * first three row titles.
 */
package cn.telvobex.feoa.email;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.android.library.view.ListViewWithoutScroll;
import cn.telvobex.android.library.view.TitleBar;
import cn.telvobex.android.protocol.entity.EmailNumberRequest;
import cn.telvobex.android.protocol.entity.EmailNumberResponse;
import cn.telvobex.android.protocol.entity.base.Response;
import cn.telvobex.android.shared.utility.ApiClient;
import cn.telvobex.android.shared.utility.ModelResponseHandler;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.more.adapter.MenuAdapter;

import java.util.ArrayList;
import java.util.List;

public class EmailActivity extends FEActivity {
	private TitleBar titleBar;
	private ListViewWithoutScroll listView;
	private MenuAdapter menuAdapter;

	/**
	 * These are constants, so the click handler can use them as switch case labels. A row reaches
	 * a case only if its click id equals one of these values.
	 */
	private final int inboxId = 92;
	private final int outboxId = 91;
	private final int draftId = 90;
	private final int newEmailId = 89;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email);
	}

	@Override
	public void initViews() {
		super.initViews();
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		listView = (ListViewWithoutScroll) findViewById(R.id.email_lstv1);
	}

	@Override
	public void initData() {
		super.initData();
		titleBar.setTitle("邮件");

		listView.setDividerHeight(2);
		listView.setFooterDividersEnabled(false);

		// Both lists are filled in the same order so each name pairs with its id. Positions 0 to 2
		// are also the indexes setTitle relies on.
		List<String> names = new ArrayList<String>();
		List<Integer> ids = new ArrayList<Integer>();

		names.add("邮件收件箱");
		ids.add(inboxId);

		names.add("邮件发件箱");
		ids.add(outboxId);

		names.add("邮件草稿箱");
		ids.add(draftId);

		names.add("新建邮件");
		ids.add(newEmailId);

		menuAdapter = new MenuAdapter(EmailActivity.this, names, ids);
		listView.setAdapter(menuAdapter);

		loadMailCounts();
	}

	@Override
	public void bindListeners() {
		super.bindListeners();
		listView.setOnItemClickListener(itemClickListener);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Intent intent = new Intent(EmailActivity.this,
					EmailListActivity.class);

			// A listType of "0", "1" or "2" tells EmailListActivity to show the inbox, outbox or
			// drafts. An id that matches no case does nothing.
			switch ((int) id) {
			case inboxId:
				intent.putExtra("listType", "0");
				startActivity(intent);
				break;
			case outboxId:
				intent.putExtra("listType", "1");
				startActivity(intent);
				break;
			case draftId:
				intent.putExtra("listType", "2");
				startActivity(intent);
				break;
			case newEmailId:
				Intent newEmailIntent = new Intent(EmailActivity.this,
						NewEmailActivity.class);
				startActivity(newEmailIntent);
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		// Fetching here refreshes the counts each time the screen is shown again, so they reflect
		// changes made in the screens opened from it.
		loadMailCounts();
		super.onResume();
	}

	private void loadMailCounts() {
		// The request carries no fields, and its reply is handled by numberCallback.
		ApiClient.sendRequest(new EmailNumberRequest(), numberCallback);
	}

	ModelResponseHandler<EmailNumberResponse> numberCallback = new ModelResponseHandler<EmailNumberResponse>() {
		@Override
		public void onSuccess(Response<EmailNumberResponse> response) {
			super.onSuccess(response);
			EmailNumberResponse result = response.getRspContent();
			// Only error code "0" updates the titles. For example, an inbox count of 5 sets row 0
			// to "邮件收件箱（5）". Any other code, or a failure, keeps the titles without counts, and
			// the new-email row is never changed.
			if ("0".equals((result).getErrorCode())) {
				menuAdapter.setTitle(0, "邮件收件箱（" + result.getInboxNums() + "）");
				menuAdapter.setTitle(1, "邮件发件箱（" + result.getOutboxNums() + "）");
				menuAdapter.setTitle(2, "邮件草稿箱（" + result.getDraftNums() + "）");
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
		}
	};
}
