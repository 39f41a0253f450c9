/*
 * Base activity for the app's screens. onCreate sets the window flags and portrait orientation. It
 * also registers a receiver that finishes the activity on the app's exit broadcast or on a locale
 * change, and creates a home-key watcher that onResume registers and onPause unregisters. Every
 * setContentView variant ends in setupScreen, which runs initViews, initData and bindListeners in
 * that order and then opens the welcome screen if the application is not yet initialized. logout
 * and logoutBroadcast send the exit broadcast, which finishes each FEActivity whose receiver is
 * still registered, and clear the record folder when the application has clearCacheOnExit set.
 */
package cn.telvobex.android.library.component;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.telvobex.android.library.utility.FELog;
import cn.telvobex.android.library.utility.HomeKeyWatcher;
import cn.telvobex.android.library.utility.LoadingDialog;
import cn.telvobex.feoa.DeviceUtils;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.FEMainActivity;
import cn.telvobex.feoa.auth.login.WelcomeScreen;
import cn.telvobex.feoa.collaboration.utility.AppInfo;
import cn.telvobex.feoa.commonality.util.CacheCleaner;

public class FEActivity extends AppCompatActivity {
	/**
	 * The most recently resumed activity, or null when that activity was set up with skipWelcome;
	 * the LoadingHint class never changes it.
	 */
	public static Context currentContext;

	private boolean skipWelcome;

	public static String exitAction = "EXIT_APPLICATION";
	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_LOCALE_CHANGED.equals(action) || exitAction.equals(action)) {
				finish();
			}
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		homeKeyWatcher.register();
		// The class is compared by its full name, so a LoadingHint activity coming to the front
		// leaves currentContext pointing at the screen underneath it.
		if (!"cn.telvobex.android.library.utility.LoadingHint".equals(getClass().getName()))
			currentContext = skipWelcome ? null : this;
	}

	@Override
	protected void onPause() {
		super.onPause();
		homeKeyWatcher.unregister();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The translucent status bar is only requested on KitKat; from Lollipop on, the next step
		// lets the activity draw the system bar background itself.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
			WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
			localLayoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
					| localLayoutParams.flags;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

		// Each newly created activity replaces the context in ContextHolder, so getDrawable
		// resolves through the most recently created one, even after it is destroyed.
		ContextHolder.setContext(this);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// 注册退出广播
		registerExitReceiver();

		// The watcher must exist before onResume calls register; onCreate always runs before
		// onResume, so creating it here is enough.
		homeKeyWatcher = new HomeKeyWatcher(this);
		homeKeyWatcher.setListener(homeKeyListener);
	}

	private HomeKeyWatcher homeKeyWatcher;
	private HomeKeyWatcher.HomeKeyListener homeKeyListener = new HomeKeyWatcher.HomeKeyListener() {
		@Override
		public void onHomeKey() {
			clearCacheIfEnabled(FEActivity.this);
		}

		@Override
		public void onRecentApps() {

		}
	};

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Any exception from restoring the saved view state is swallowed, and the activity keeps
		// its freshly created state.
		if (savedInstanceState != null) {
			try {
				FELog.debug("被回收了，调用onRestoreInstanceState");
				super.onRestoreInstanceState(savedInstanceState);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 退出应用
	 */
	public void logout(boolean isLogin) {
		// The broadcast also reaches this activity's own exit receiver, so the caller finishes
		// along with every other registered screen.
		Intent intent = new Intent(exitAction);
		intent.putExtra("LOGINOUT_KEY_NAME", isLogin);
		this.sendBroadcast(intent);
		clearCacheIfEnabled(this);
		DeviceUtils.logoutVpn();
	}

	/**
	 * 退出应用
	 */
	public static void logoutBroadcast(Context context, boolean isLogin) {
		// Same as logout but without the VPN logout. A context that is not an Activity skips the
		// cache cleanup, because the cast fails inside clearCacheIfEnabled.
		Intent intent = new Intent(FEActivity.exitAction);
		intent.putExtra("LOGINOUT_KEY_NAME", isLogin);
		context.sendBroadcast(intent);
		clearCacheIfEnabled(context);
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
	}

	/**
	 * skipWelcome is stored before setupScreen runs, so needsWelcome sees the new value.
	 */
	public void setLayoutContent(final int layoutResID, final boolean skipWelcome) {
		super.setContentView(layoutResID);
		this.skipWelcome = skipWelcome;
		setupScreen();
	}

	@Override
	public void setContentView(final int layoutResID) {
		setLayoutContent(layoutResID, false);
	}

	public void setViewContent(final View view, final boolean skipWelcome) {
		super.setContentView(view);
		this.skipWelcome = skipWelcome;
		setupScreen();
	}

	@Override
	public void setContentView(final View view) {
		setViewContent(view, false);
	}

	/**
	 * This overload leaves skipWelcome as it was (false unless set earlier), unlike the two
	 * overloads above.
	 */
	@Override
	public void setContentView(final View view, final ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		setupScreen();
	}

	/**
	 * Views are looked up first, so initData and bindListeners can use the fields that initViews
	 * filled in.
	 */
	private void setupScreen() {
		initViews();
		initData();
		bindListeners();

		if (needsWelcome()) {
			openWelcomeScreen();
		}
	}

	public void openWelcomeScreen() {
		startActivity(new Intent(this, WelcomeScreen.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	public boolean needsWelcome() {
		if (skipWelcome || getApp(this).initialized) {
			return false;
		}
		return true;
	}

	/**
	 * 注册应用退出广播
	 */
	private void registerExitReceiver() {
		IntentFilter filter = new IntentFilter(exitAction);
		filter.addAction(Intent.ACTION_LOCALE_CHANGED);
		registerReceiver(exitReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// LoadingDialog is a single static dialog, so destroying any activity dismisses it, even
		// if another activity showed it.
		super.onDestroy();
		if (LoadingDialog.isShowing())
			LoadingDialog.dismiss();
		System.gc();
		unregisterReceiver(exitReceiver);
	}

	/**
	 * 初始化通用功能组件
	 */
	public void initViews() {

	}

	/**
	 * 注册事件
	 */
	public void bindListeners() {

	}

	/**
	 * 对组件进行赋值操作
	 */
	public void initData() {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// An activity opened from a notification has no main screen under it, so going back brings
		// FEMainActivity to the front.
		if (getIntent().getBooleanExtra("isNotification", false)) {
			Intent intent = new Intent(this, FEMainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
	}

	private static FEApplication getApp(Context context) {
		// The context must be an Activity: any other Context fails with a ClassCastException, and
		// null gives a null application.
		return context == null ? null : (FEApplication) ((Activity) context).getApplication();
	}

	/**
	 * All failures, including a non-Activity context or a null application, are caught and
	 * printed, so logging out never fails because of the cache cleanup.
	 */
	private static void clearCacheIfEnabled(Context context) {
		try {
			FEApplication app = getApp(context);
			if(app.clearCacheOnExit) {
				CacheCleaner cleaner = new CacheCleaner();
				cleaner.deleteRecursive(AppInfo.getRecordPath());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
