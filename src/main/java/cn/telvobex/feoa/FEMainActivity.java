/*
 * Main screen: a single-row menu grid above a fragment area that shows one module list at a time.
 * onCreate sends a user who is not logged in back to the welcome screen. Otherwise it covers
 * itself with the InitialActivity overlay and starts module loading; messageHandler then closes
 * the overlay or shows its failure state, and builds the grid from MenuManager. Push events toggle
 * two badge flags on the grid. Every exit path (the back key, the turn-back button, the welcome
 * restart, a locale change) goes through logout, whose broadcast returns to logoutReceiver and
 * ends in exitApp.
 */
package cn.telvobex.feoa;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.android.library.utility.download.DownLoadService;
import cn.telvobex.android.library.utility.download.DownloadManager;
import cn.telvobex.android.protocol.model.MenuNums;
import cn.telvobex.android.shared.bean.UserBean;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.android.shared.utility.ToastUtils;
import cn.telvobex.feoa.addressbook.fragment.AddressBookListFragment;
import cn.telvobex.feoa.auth.login.WelcomeScreen;
import cn.telvobex.feoa.auth.login.view.LoginActivity;
import cn.telvobex.feoa.collaboration.activity.CollaborationListFragment;
import cn.telvobex.feoa.commonality.adapter.MenuAdapter;
import cn.telvobex.feoa.commonality.bean.MenuInfo;
import cn.telvobex.feoa.commonality.util.ModuleMenuLoader;
import cn.telvobex.feoa.commonality.util.MenuManager;
import cn.telvobex.feoa.commonality.util.StatusBarUtils;
import cn.telvobex.feoa.commonality.util.StringUtils;
import cn.telvobex.feoa.dbmodel.utils.UserTableUtils;
import cn.telvobex.feoa.event.EventJPushRefreshNewMessageMenu;
import cn.telvobex.feoa.event.EventJPushRefreshProceedingMenu;
import cn.telvobex.feoa.more.ExtendModuleFragment;
import cn.telvobex.feoa.more.LogoutHelper;
import cn.telvobex.feoa.more.MoreFragment;
import cn.telvobex.feoa.news.NewsListFragment;
import cn.telvobex.feoa.notice.NoticeListFragment;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FEMainActivity extends FEActivity {
    /**
     * Request code of the InitialActivity overlay; finishActivity closes the overlay through it.
     */
    private static final int INITIAL_REQUEST = 1;
    private List<MenuInfo> menuList;
    private GridView menuGridView;
    private MenuAdapter menuAdapter;
    /**
     * Maps each menu type to the fragment already added to fragmentLayout; null until showFragment
     * first runs.
     */
    private Map<Integer, Fragment> fragments;
    private ModuleMenuLoader menuHelper;
    /**
     * Badge flags handed to MenuAdapter; set from the stored counts and from push events.
     */
    private boolean showProceedingMenu = false;
    private boolean showNewMessageMenu = false;
    public boolean resumed = false;
    /**
     * Time of the last back press that showed the exit toast; 0 means none pending.
     */
    private long lastBackPressTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //适配android4.4状态栏
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            // Changes the live attributes object of the window to get a translucent status bar on
            // KitKat only.
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        //适配android5.0状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        // Registered before the login check because onDestroy unregisters it on every path, and
        // the restartToWelcome path needs it to receive its own exit broadcast.
        registerLogoutReceiver();
        if (!((FEApplication) getApplication()).loggedIn) {
            // Through logout this broadcast reaches exitApp, which finishes this activity.
            restartToWelcome(false);
            return;
        }
        setContentView(R.layout.fe_main);
        StatusBarUtils.applyWindowStyle(getWindow(), false);
        // Matches the unregister in onDestroy; the early return above skips it.
        EventBus.getDefault().register(this);
        initViews();
        createMenuLoader();
        bindListeners();

        // The loading screen (InitialActivity) covers this one until the modules are set; its
        // fail bubble offers retry and turn back.
        startActivityForResult(new Intent(this, InitialActivity.class), INITIAL_REQUEST);
        // Starts module loading through menuHelper, which createMenuLoader must
        // create first. Results arrive on messageHandler.
        loadModules();

        // On a fresh create menuList has not been assigned yet, so this does nothing;
        // messageHandler builds the grid when module loading reports back.
        setupMenu();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens messageHandler; results posted before this point are dropped.
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void initViews() {
        menuGridView = (GridView) findViewById(R.id.fe_main_menu_gridview);
    }

    private void createMenuLoader() {
        menuHelper = new ModuleMenuLoader(this, messageHandler);
    }

    /**
     * Messages are dropped while resumed is false: before the first onResume, and after logout or
     * destroy. LOAD_FUNCTIONS_FAILED shows the error view; NO_FUNCTIONS and SET_FUNCTIONS both
     * reload the menus and rebuild the grid.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!resumed) {
                return;
            }
            switch (msg.what) {
                case ModuleMenuLoader.EMessageWhat.LOAD_FUNCTIONS_FAILED:
                    // Keeps the overlay open and switches it to its failure view, whose retry and
                    // turn-back buttons were wired in bindListeners.
                    InitialActivity.setLoadingVisible(false);
                    InitialActivity.setFailVisible(true);
                    break;
                case ModuleMenuLoader.EMessageWhat.NO_FUNCTIONS:
                    InitialActivity.setLoadingVisible(false);
                    InitialActivity.setFailVisible(false);
                    // Closes the overlay that onCreate started with the same request code.
                    finishActivity(INITIAL_REQUEST);
                    //读取模块菜单列表
                    MenuManager menuManager = MenuManager.getInstance(FEMainActivity.this);
                    if (menuManager != null) {
                        menuList = menuManager.getMenus();
                    }
                    // A missing MenuManager or menu list leaves the grid untouched.
                    if (menuList != null) {
                        setupMenu();
                    }
                    break;
                case ModuleMenuLoader.EMessageWhat.SET_FUNCTIONS:
                    InitialActivity.setLoadingVisible(false);
                    InitialActivity.setFailVisible(false);
                    finishActivity(INITIAL_REQUEST);
                    //读取模块菜单列表
                    menuManager = MenuManager.getInstance(FEMainActivity.this);
                    if (menuManager != null) {
                        menuList = menuManager.getMenus();
                    }

                    if (menuList != null) {
                        setupMenu();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void loadModules() {
        if (menuHelper != null) {
            menuHelper.loadModules();
        }
    }

    private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The locale broadcast carries no such extra, so a locale change exits with isKickout
            // false.
            boolean isKickout = intent.getBooleanExtra("LOGINOUT_KEY_NAME", false);
            if (Intent.ACTION_LOCALE_CHANGED.equals(action)
                    || exitAction.equals(action)) {
                exitApp(isKickout);
            }
        }
    };


    @Override
    public void bindListeners() {
        // Runs before onCreate starts InitialActivity, so its retry and turn-back listeners are
        // already stored when it appears.
        menuGridView.setOnItemClickListener(this::onMenuItemClick);
        InitialActivity.setTurnBackListener(this::onLogoutClick);
        InitialActivity.setRetryListener(this::onRefreshClick);
    }

    void onMenuItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Marks the tapped item, then shows the fragment whose type equals that menu's id.
        menuAdapter.setSelectedIndex(position);

        showFragment(((MenuInfo) parent.getItemAtPosition(position)).getId());
    }


    /**
     * Clears the stored password and turns off auto-login before saving the user, so the login
     * screen cannot sign in again by itself. It then logs out as a kickout and opens the login
     * screen over the cleared task.
     */
    void onLogoutClick(View view) {
        UserBean userInfo = UserTableUtils.find();
        userInfo.setPassword("");
        if (userInfo.isAutoLogin()) {
            userInfo.setAutoLogin(false);
        }
        UserTableUtils.insert(userInfo);
        logout(true);
        startActivity(new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    void onRefreshClick(View view) {
        // Puts the overlay back into its loading state before asking again; the handler reports
        // the new result.
        InitialActivity.setLoadingVisible(true);
        InitialActivity.setFailVisible(false);
        loadModules();
    }

    private void registerLogoutReceiver() {
        IntentFilter filter = new IntentFilter(exitAction);
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(logoutReceiver, filter);
    }

    private void setupMenu() {
        // Badge flags are computed before the adapter is built, so the new adapter starts with the
        // current badges.
        if (menuList != null) {
            updateMenuBadges();

            // One column per menu item keeps the whole menu on a single row.
            menuGridView.setNumColumns(menuList.size());
            menuAdapter = new MenuAdapter(this, menuList, 0);
            menuAdapter.setTipsVisible(showProceedingMenu, showNewMessageMenu);
            menuGridView.setAdapter(menuAdapter);

            // Each rebuild returns to the proceeding list, which is also the fragment created on
            // the first call to showFragment.
            showFragment(FEEnum.MainMenuType.MainMenuProceeding.getValue());
        }
    }

    private void updateMenuBadges() {
        // Only types "0" (proceeding) and "18" (new message) affect the badges, and only entries
        // whose total StringUtils.isInteger accepts are parsed. A positive total sets the flag and
        // any other total clears it; for example {"0","3"} shows the proceeding badge and
        // {"18","0"} hides the message badge. Other types leave both flags as they were.
        List<MenuNums> menuNumses = ((FEApplication) getApplication()).getMenuNums();
        if (menuNumses != null) {
            for (MenuNums menuNums : menuNumses) {
                if (menuNums != null && StringUtils.isInteger(menuNums.getTotalNums())) {
                    int totalNums = Integer.valueOf(menuNums.getTotalNums());
                    if ("0".equals(menuNums.getType()) && totalNums > 0) {
                        showProceedingMenu = true;
                    } else if ("0".equals(menuNums.getType())) {
                        showProceedingMenu = false;
                    }
                    if ("18".equals(menuNums.getType()) && totalNums > 0) {
                        showNewMessageMenu = true;
                    } else if ("18".equals(menuNums.getType())) {
                        showNewMessageMenu = false;
                    }
                }
            }
        }
    }

    @SuppressLint("UseSparseArrays")
    private void showFragment(int type) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The proceeding fragment is always created on the first call, whatever type is requested.
        if (fragments == null) {
            fragments = new HashMap<>();
            fragments.put(FEEnum.MainMenuType.MainMenuProceeding.getValue(), new CollaborationListFragment());
            transaction.add(R.id.fragmentLayout, fragments.get(FEEnum.MainMenuType.MainMenuProceeding.getValue()));
        }
        // Each fragment is added once and then reused; later calls only change which fragment is
        // shown. A type with no case here adds nothing, so the loop below hides every fragment.
        if (!fragments.containsKey(type)) {
            switch (type) {
                case 2:
                    fragments.put(FEEnum.MainMenuType.MainMenuNotice.getValue(), new NoticeListFragment());
                    transaction.add(R.id.fragmentLayout, fragments.get(FEEnum.MainMenuType.MainMenuNotice.getValue()));
                    break;
                case 3:
                    fragments.put(FEEnum.MainMenuType.MainMenuNews.getValue(), new NewsListFragment());
                    transaction.add(R.id.fragmentLayout, fragments.get(FEEnum.MainMenuType.MainMenuNews.getValue()));
                    break;
                case 4:
                    fragments.put(FEEnum.MainMenuType.MainMenuAddressBook.getValue(), new AddressBookListFragment());
                    transaction.add(R.id.fragmentLayout, fragments.get(FEEnum.MainMenuType.MainMenuAddressBook.getValue()));
                    break;
                case 5:
                    fragments.put(FEEnum.MainMenuType.MainMenuExtend.getValue(), new ExtendModuleFragment());
                    transaction.add(R.id.fragmentLayout, fragments.get(FEEnum.MainMenuType.MainMenuExtend.getValue()));
                    break;
                case 6:
                    fragments.put(FEEnum.MainMenuType.MainMenuSetting.getValue(), new MoreFragment());
                    transaction.add(R.id.fragmentLayout, fragments.get(FEEnum.MainMenuType.MainMenuSetting.getValue()));
                    break;
            }
        }
        for (Integer fragmentType : fragments.keySet()) {
            if (fragmentType == type) {
                transaction.show(fragments.get(fragmentType));
            } else {
                transaction.hide(fragments.get(fragmentType));
            }
        }
        // Allowing state loss keeps a commit from a handler callback from throwing after the state
        // has been saved; the change may then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press shows a toast and starts a 2 s window, and a second press inside it
        // exits. For example, presses at 0 and 1.5 s exit, while presses at 0 and 2.5 s show the
        // toast again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000L) {
                ToastUtils.show(getResources().getString(R.string.list_exit));
                lastBackPressTime = System.currentTimeMillis();
            } else {
                // Limited to this package so only the app's own location service receives the stop
                // request.
                sendBroadcast(new Intent("cn.telvobex.feoa.location.service.action.LOCATION_STOP_SERVICE").setPackage(getPackageName()));
                logout(true);
                lastBackPressTime = 0;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        // Back is always consumed, so the activity is never finished by the default back handling.
        return true;
    }

    /**
     * Delivered on the main thread so the adapter can be touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshProceedingMenu(EventJPushRefreshProceedingMenu event) {
        if (event != null) {
            showProceedingMenu = event.isProceedingMenuShow;
            refreshMenuAdapter();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshNewMessageMenu(EventJPushRefreshNewMessageMenu event) {
        if (event != null) {
            showNewMessageMenu = event.isNewMessageMenuShow;
            refreshMenuAdapter();
        }
    }

    private void refreshMenuAdapter() {
        // Events that arrive before the grid exists only update the flags, which setupMenu applies
        // later.
        if (menuAdapter != null && menuList != null) {
            menuAdapter.setTipsVisible(showProceedingMenu, showNewMessageMenu);
            menuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Any handler message that arrives after destroy is dropped.
        resumed = false;
        unregisterReceiver(logoutReceiver);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        if (state != null) {
            try {
                // Any failure while restoring saved views or fragments is swallowed, and a null
                // state skips the restore entirely.
                super.onRestoreInstanceState(state);
            } catch (Exception e) {
            }
        }
    }

    public void restartToWelcome(boolean kickout) {
        logout(kickout);

        // Reaches the welcome screen by clearing the activities above it.
        startActivity(new Intent(this, WelcomeScreen.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * Does not tear down the session directly. It broadcasts exitAction, which logoutReceiver
     * turns into exitApp, carrying the kickout flag.
     */
    @Override
    public void logout(boolean isKickout) {
        // Clearing resumed first stops module results from rebuilding the menu while the exit
        // broadcast is in flight.
        resumed = false;
        DeviceUtils.logoutVpn();
        Intent intent = new Intent(exitAction);
        intent.putExtra("LOGINOUT_KEY_NAME", isKickout);
        sendBroadcast(intent);
    }


    /**
     * 退出登录
     */
    private void exitApp(boolean isKickout) {
        FEApplication application = (FEApplication) getApplication();
        // With loggedIn false, a new main screen sends the user back to the welcome screen.
        application.loggedIn = false;
        application.setCurrentFormItem(null);

        new LogoutHelper(this).logout(isKickout, false);

        // There may be no download manager; the null check covers that.
        DownloadManager downloadManager = DownLoadService.getDownloadManager();
        if (downloadManager != null) {
            downloadManager.pauseAll();
        }
        // Lets the analytics library save its data before the process may be killed.
        MobclickAgent.onKillProcess(this);
        this.finish();
        System.gc();
    }
}
