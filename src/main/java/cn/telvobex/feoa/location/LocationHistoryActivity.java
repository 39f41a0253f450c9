/*
 * Shows a month-by-month location history list and lets the user step between months and, when
 * more than one person comes back, pick whose records to show. initData puts the current month
 * into currentMonth as yyyy-MM, and onClick and loadLocus reuse it to reload the ListPageView with
 * the last chosen userId. A LocusDataProvider person request feeds responseListener, which sorts
 * the people by pinyin initial and builds the selection popup. The list page reports a count back
 * through handler, which rewrites the month label with it.
 */
package cn.telvobex.feoa.location;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.android.library.utility.DensityUtil;
import cn.telvobex.android.library.utility.FELog;
import cn.telvobex.android.protocol.entity.LocationLocusResponse;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.view.FEToolbar;
import cn.telvobex.feoa.commonality.view.ListPageView;
import cn.telvobex.feoa.location.adapter.PersonAdapter;
import cn.telvobex.feoa.location.auto.LocusPersonComparator;
import cn.telvobex.feoa.location.auto.PinyinHelper;
import cn.telvobex.feoa.location.bean.LocusDataProvider;
import cn.telvobex.feoa.location.model.LocusPersonLists;

import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 位置-历史轨迹
 */
public class LocationHistoryActivity extends FEActivity implements
		View.OnClickListener {

	private ListPageView listPage;
	private ImageView historyLeft;
	private ImageView historyRight;
	private TextView historyCenter;
	private TextView locationTimes;
	private LocusDataProvider locusProvider;
	private PopupWindow personPopup;
	private FEToolbar toolbar;
	/**
	 * Filled from the person response and sorted in place before the popup adapter is built over
	 * it.
	 */
	private List<LocusPersonLists> personList;
	private PersonAdapter personAdapter;
	/**
	 * Null until a person is picked in the popup; every later month reload passes it on, so the
	 * selection carries across months.
	 */
	private String userId;
	/**
	 * Kept as yyyy-MM with a two-digit month, because onClick parses it by splitting at '-'.
	 */
	private String currentMonth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.location_history_list);
		requestPersons();
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("LocationHistory");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onPageStart("LocationHistory");
		MobclickAgent.onResume(this);
	}

	@Override
	public void initViews() {
		toolbar = (FEToolbar) findViewById(R.id.toolBar);
		toolbar.setTitle(R.string.location_history_text);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack(v);
			}
		});

		listPage = (ListPageView) findViewById(R.id.location_history_listview);
		historyLeft = (ImageView) findViewById(R.id.history_left);
		historyRight = (ImageView) findViewById(R.id.history_right);
		historyCenter = (TextView) findViewById(R.id.history_center);
		listPage.setClickable(false);

		locationTimes = (TextView) findViewById(R.id.location_times);
	}

	void goBack(View v) {
		this.finish();
	}

	@SuppressLint("SetTextI18n")
	@Override
	public void initData() {
		listPage.setRequstType(FEEnum.ListRequestType.ListRequestTypeLocationHistory);

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
		Date curDate = new Date(System.currentTimeMillis());
		currentMonth = formatter.format(curDate);
		// Takes the two-digit month after '-', giving a six-character label such as 03月考勤: that
		// handler later extends with a count.
		locationTimes.setText(currentMonth.substring(currentMonth.indexOf('-') + 1) + "月考勤:");
		// Turns yyyy-MM into yyyy年MM月 for the centre title.
		historyCenter.setText(currentMonth.replace('-', '年') + "月");

		listPage.setLocationtime(currentMonth);
		listPage.setAdapter(new HistoryAdapter(this));
		// The first load passes a null user, since no person has been picked yet.
		listPage.loadLocationHistory(currentMonth, 1, null);
		listPage.setHandler(handler);

		locusProvider = new LocusDataProvider();
	}

	@Override
	public void bindListeners() {
		super.bindListeners();

		historyLeft.setOnClickListener(this);
		historyRight.setOnClickListener(this);
	}

	@Override
	@SuppressLint("SetTextI18n")
	public void onClick(View v) {
		// Splits currentMonth at '-' into a numeric year and month before stepping.
		int year = Integer.valueOf(currentMonth.substring(0,currentMonth.indexOf("-")));
		int month = Integer.valueOf(currentMonth.substring(currentMonth.indexOf("-") + 1));
		switch (v.getId()) {
		case R.id.history_left:
			month = month - 1;
			// Wraps January back to December of the previous year: month 1 becomes 12 and the year
			// drops by one.
			if (month == 0) {
				month = 12;
				year--;
			}
			// Zero-pads single-digit months so currentMonth keeps the yyyy-MM form the next click
			// parses and the label stays six characters long.
			if (month < 10) {
				currentMonth = year + "-0" + month;
				locationTimes.setText("0" + month + "月考勤:");
			} else {
				currentMonth = year + "-" + month;
				locationTimes.setText(month + "月考勤:");
			}
			historyCenter.setText(currentMonth.replace('-', '年') + "月");

			listPage.setLocationtime(currentMonth);
			// Reloads page 1 for the new month and keeps the selected person, if there is one.
			listPage.loadLocationHistory(currentMonth, 1, userId);
			break;

		case R.id.history_right:
			month = month + 1;
			// Wraps December forward to January of the next year.
			if (month == 13) {
				year++;
				month = 1;
			}
			if (month < 10) {
				currentMonth = year + "-0" + month;
				locationTimes.setText("0" + month + "月考勤:");
			} else {
				currentMonth = year + "-" + month;
				locationTimes.setText(month + "月考勤:");
			}
			historyCenter.setText(currentMonth.replace('-', '年') + "月");

			listPage.setLocationtime(currentMonth);
			listPage.loadLocationHistory(currentMonth, 1, userId);
			break;

		default:
			break;
		}
	}

	@SuppressLint("InflateParams")
    private void buildPersonPopup() {
		personPopup = new PopupWindow(this);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.location_person, null);
		ListView personListView = (ListView) view
				.findViewById(R.id.history_person);
		personAdapter = new PersonAdapter(this, personList);
		personListView.setAdapter(personAdapter);

		// Caps the popup at two fifths of the screen height; below that cap it is sized to the
		// list plus one extra row, so 3 people give 4 row heights.
		int height = DensityUtil.getScreenHeight() * 2 / 5;
		// With no people the method returns after creating the popup and adapter, but before it
		// sizes the popup or sets its content.
		if (personList == null || personList.size() == 0) {
			return;
		} else {
			int itemHeight = (int) getResources().getDimension(
					R.dimen.mdp_45);
			height = (personList.size() + 1) * itemHeight < height ? (personList
					.size() + 1) * itemHeight : height;
		}

		personPopup.setOutsideTouchable(true);
		personPopup.setFocusable(true);
		personPopup.setWidth(DensityUtil.getScreenWidth());
		personPopup.setHeight(height);
		// A non-null background, together with outside-touchable and focusable, lets a touch
		// outside the window dismiss it.
		personPopup.setBackgroundDrawable(new BitmapDrawable());
		personPopup.setContentView(view);

		personListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView parent, View v,
							int position, long id) {
						// Marks the tapped row as selected, reloads the current month for that
						// person and closes the popup; a null item leaves the popup open.
						personAdapter.setSelectedPosition(position);
						LocusPersonLists personlist = (LocusPersonLists) personAdapter
								.getItem(position);
						if (personlist != null) {
							loadLocus(personlist.getUserId());
							personPopup.dismiss();
						}
					}

				});

	}

	private LocusDataProvider.OnLocationResponseListener responseListener = new LocusDataProvider.OnLocationResponseListener() {
		@Override
		public void onSuccess(LocationLocusResponse response, FEEnum.LocationType t) {
			// Only person responses are handled, and the history icon and popup are set up only
			// when more than one person comes back, so a single user never sees the selector.
			if (t == FEEnum.LocationType.LocationPerson) {
				personList = response.getPersonList();
				if (personList == null || personList.size() == 0
						|| personList.size() == 1) {

				} else {
					toolbar.setRightIcon(R.drawable.history);
					toolbar.setRightImageClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onHistoryClick(v);
						}
					});
					sortPersonsAndBuildPopup();
				}
			}
		}

		void onHistoryClick(View v) {
			showPopup();
		}

		@Override
		public void onFailed(Throwable error, String message) {
			// Failures are only logged, and the toolbar stays without the person selector.
			FELog.errorTag("History", "人员失败：" + message);
		}
	};

	/**
	 * Builds the popup only after sorting, so the adapter lists people in comparator order.
	 */
	private void sortPersonsAndBuildPopup() {
		PinyinHelper pinyinHelper = PinyinHelper.getInstance();
		LocusPersonComparator comparator = new LocusPersonComparator();

		if (personList != null) {
			for (LocusPersonLists person : personList) {
				// Takes each person's index letter from the pinyin of the first character of the
				// user name, keeping its first letter in upper case.
				person.setIsChar(pinyinHelper.getPinyin(person.getUserName().substring(0, 1))
						.substring(0, 1).toUpperCase());
			}

			Collections.sort(personList, comparator);
			buildPersonPopup();
		}
	}

	private void requestPersons() {
		// The request is sent only when this provider is already set, and initData is the only
		// place that assigns it.
		if (locusProvider != null) {
			locusProvider.setResponseListener(responseListener);
			locusProvider.requestPerson();
		}
	}

	private void showPopup() {
		// Does nothing until a successful multi-person response has built a popup.
		if (personPopup != null) {
			personPopup.showAsDropDown(toolbar, 0, 0);
		}
	}

	private void loadLocus(String userId) {
		// Remembers the user so that later month changes in onClick reload for the same person.
		this.userId = userId;
		listPage.setLocationtime(currentMonth);
		listPage.loadLocationHistory(currentMonth, 1, userId);
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		@SuppressLint("SetTextI18n")
		public void handleMessage(Message message) {
			super.handleMessage(message);
			if (locationTimes != null) {
				// An empty label leaves nothing to append a count to.
				if(locationTimes.getText() == null || TextUtils.isEmpty(locationTimes.getText())){
					return;
				}
				// Keeps only the first six characters, the month label such as 03月考勤:, so each new
				// count replaces the previous one instead of piling up; with arg1 7, 03月考勤:5次
				// becomes 03月考勤:7次.
				if (locationTimes.getText().length() >= 6) {
					locationTimes.setText(locationTimes.getText().subSequence(
							0, 6).toString()
							+ message.arg1 + "次");
				} else {
					locationTimes.setText(locationTimes.getText().toString()
							+ message.arg1 + "次");
				}
			}
		}
	};

}
