/*
 * Sets up process-wide state for the app. In attachBaseContext it makes sure the second dex can
 * load on systems older than Lollipop. In onCreate it starts crash reporting, preferences, the
 * persisted device token, telephony-derived codes, speech, push and the image loader. Both hooks
 * return early in a process whose name contains ":install_dex", so that process gets none of this
 * setup. Screens then use the object as a shared holder: they read and write the user, menus,
 * badge counts, common words, the current form item and many boolean switches, while static fields
 * expose the context, screen size, token and image loader without an instance.
 */
package cn.telvobex.feoa;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.telvobex.android.library.utility.FELog;
import cn.telvobex.android.protocol.model.MenuNums;
import cn.telvobex.android.shared.model.global.AndroidBaseInfo;
import cn.telvobex.android.shared.model.user.UserInfo;
import cn.telvobex.android.shared.utility.AppContextHolder;
import cn.telvobex.feoa.commonality.bean.MenuInfo;
import cn.telvobex.feoa.commonality.util.PreferenceHelper;
import cn.telvobex.feoa.form.bean.FormListItemInfo;
import cn.jpush.android.api.JPushInterface;

import com.iflytek.cloud.SpeechUtility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.litepal.LitePalApplication;

public class FEApplication extends LitePalApplication {

    public static String defaultText = null;
    /**
     * Two characters taken from the subscriber ID in onCreate, or "**" when they cannot be read.
     */
    public static String carrierCode = null;
    /**
     * Raw subscriber ID read in onCreate; stays empty until then and becomes null if telephony
     * reports none.
     */
    public static String subscriberId = "";

    /**
     * Shared display options built by initImageLoader; null until onCreate has run.
     */
    public static DisplayImageOptions imageOptions;
    private AndroidBaseInfo baseInfo;
    private List<MenuInfo> menuList;

    private String[] commonWords;
    private List<MenuNums> menuNums;

    private FormListItemInfo currentFormItem;

    /**
     * 32-character hex token kept in preferences under DEVICE_TOKEN, so every launch after the
     * first reuses the same value.
     */
    public static String deviceToken;
    public static boolean loading = false;

    /**
     * Same singleton that initImageLoader initialises; null before onCreate and in the install-dex
     * process.
     */
    public static ImageLoader imageLoader = null;
    public boolean debugEnabled = false;
    public boolean gestureVerifyRequired = false;
    public boolean gestureVerifyMode = false;
    public boolean loggedIn = false;
    /**
     * Set once the start screens have run in this process; until then an ordinary screen sends
     * the user back to the welcome screen.
     */
    public boolean initialized = false;
    /**
     * Leaving the app deletes the recordings.
     */
    public boolean clearCacheOnExit = false;
    /**
     * Files downloaded by the HTML5 pages are stored encrypted.
     */
    public boolean fileEncryptEnabled = false;
    /**
     * Attachments downloaded from the detail screens are stored encrypted.
     */
    public boolean encryptDownloads = false;
    /**
     * The address book is shown inside its two-style screen, without its own title bar.
     */
    public boolean flagE = false;
    /**
     * Downloaded attachments are kept in the encrypted attachment folder.
     */
    public boolean isEncrypt = false;
    /**
     * Files of the download manager are stored encrypted.
     */
    public boolean flagF = false;
    /**
     * Set while a session is open on the server; a successful logout clears it.
     */
    public boolean flagH = false;
    /**
     * The server lets a new matter be marked as changeable by its handlers.
     */
    public boolean supportModify = false;
    /**
     * Deleted attachments are also removed from the common directory.
     */
    public boolean useCommonDirectory = false;
    /**
     * The file picker lists the alternate directory instead of the default one.
     */
    public boolean useAlternateDirectory = false;

    public boolean deviceMatched = false;
    public boolean tabletDevice = false;
    public static boolean isActive() {
        return active;
    }

    public static void setActive(boolean active) {
        FEApplication.active = active;
    }

    private static boolean active = false;

    /**
     * Set in onCreate, so static callers such as toggleKeyboard get null before that and in the
     * install-dex process.
     */
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Pixel sizes read once in onCreate; they are not refreshed afterwards, for example on
     * rotation.
     */
    private static int screenWidth;
    private static int screenHeight;

    /**
     * Starts as an empty UserInfo, so getUserInfo returns non-null until a caller sets null.
     */
    private UserInfo userInfo = new UserInfo();

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setBaseInfo(AndroidBaseInfo baseInfo) {
        this.baseInfo = baseInfo;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public List<MenuInfo> getMenuList() {
        return menuList;
    }

    public void setMenuList(List<MenuInfo> menuList) {
        this.menuList = menuList;
    }

    public FormListItemInfo getCurrentFormItem() {
        return currentFormItem;
    }

    public void setCurrentFormItem(FormListItemInfo currentFormItem) {
        this.currentFormItem = currentFormItem;
    }

    /**
     * Cached by getDexSha1 only after a successful read; a failed read leaves it null, so the next
     * call opens the APK again.
     */
    private String dexSha1; // dex2 文件的哈希

    @Override
    public void onCreate() {
        super.onCreate();
        // The helper process that installs the second dex needs none of the app setup, so it stops
        // right after the superclass has initialised.
        if (isInstallDexProcess(this)) {
            return;
        }
        AppContextHolder.getInstance().init(getApplicationContext());
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        appContext = getApplicationContext();
        DeviceUtils.setContext(appContext);
        // Must run before the PreferenceHelper.getInstance calls below.
        PreferenceHelper.init(this);
        screenWidth = getResources().getDisplayMetrics().widthPixels; // 屏幕宽度
        screenHeight = getResources().getDisplayMetrics().heightPixels; //屏幕高度
        // An empty stored value means first launch or cleared data; a fresh token is then made and
        // saved so later launches reuse it.
        deviceToken = PreferenceHelper.getInstance().get("DEVICE_TOKEN", "");
        if ("".equals(deviceToken)) {
            deviceToken = generateDeviceToken();
            PreferenceHelper.getInstance().put("DEVICE_TOKEN", deviceToken);
        }

        carrierCode = getCarrierCode();
        // Debug builds (android:debuggable) show the download manager under More.
        debugEnabled = (getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        subscriberId = readSubscriberId();

        //科大讯飞语音
        SpeechUtility.createUtility(getApplicationContext(), "appid=YOUR_IFLYTEK_APP_ID");

        //极光推送
        JPushInterface.init(this);
        initImageLoader(this);

    }

    /**
     * Clears only the ID and name; the UserInfo object and its other fields stay in place.
     */
    public void clearUserCredentials() {
        if (userInfo != null) {
            userInfo.setUserID(null);
            userInfo.setUserName(null);
        }
    }

    /**
     * A random UUID with its four dashes removed, giving one 32-character hex string.
     */
    private String generateDeviceToken() {
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    @SuppressLint("MissingPermission")
    private String getCarrierCode() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            //获取电话服务的id编号
            String subid = telephonyManager.getSubscriberId();
            if (subid != null) {
                return subid.substring(3, 5);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "**";
    }

    @SuppressLint("MissingPermission")
    private String readSubscriberId() {
        String mobileNumber = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            mobileNumber = telephonyManager.getSubscriberId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mobileNumber;
    }

    public String[] getCommonWords() {
        return commonWords;
    }

    public void setCommonWords(String[] commonWords) {
        this.commonWords = commonWords;
    }

    public List<MenuNums> getMenuNums() {
        return menuNums;
    }

    public void setMenuNums(List<MenuNums> menuNums) {
        this.menuNums = menuNums;
    }

    /**
     * 初始化ImageLoader
     */
    private static void initImageLoader(Context context) {

        // Decodes at thread priority 3, keeps one decoded size per image in memory, names disk
        // cache files by the MD5 of their URI and runs tasks first in, first out.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
                context).threadPriority(3).denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .writeDebugLogs().build();

        // init must precede any display call; the static field then holds the same singleton.
        ImageLoader.getInstance().init(configuration);

        imageLoader = ImageLoader.getInstance();

        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory but
        // dropping alpha; images are scaled exactly to the target, kept in memory and faded in
        // over 300 ms.
        imageOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码
                .imageScaleType(ImageScaleType.EXACTLY) // 设置图片的缩放比例
                .decodingOptions(options) // 设置BitmapFactory.Options
                .cacheInMemory(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
    }

    /**
     * Uses appContext, so it works only after onCreate. With requestFocus true it toggles the soft
     * keyboard and ignores v; with false it hides the keyboard of v's window, so v must be
     * non-null and attached.
     */
    public static void toggleKeyboard(boolean requestFocus, View v) {
        InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (requestFocus) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so the second dex must be loadable here. Below Lollipop, a stored
        // digest that differs from the APK's starts the installer and blocks for up to 15 s before
        // MultiDex.install. From Lollipop on nothing further happens.
        super.attachBaseContext(base);
        if (isInstallDexProcess(base)) {
            return;
        }
        // Android 5.0以上系统已默认支持多dex加载，不需要额外处理
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // 如果之前未安装，则需要等待安装过程完成
            if (needsSecondDex(base)) {
                // 阻塞等待
                waitForSecondDex(base);
            }
            // 执行多dex安装
            MultiDex.install(base);
        }
    }

    /**
     * An unknown (null or empty) process name counts as a normal process.
     */
    private boolean isInstallDexProcess(Context context) {
        String currentProcessName = getCurrentProcessName(context);
        if (TextUtils.isEmpty(currentProcessName)) {
            return false;
        }
        if (currentProcessName.contains(":install_dex")) {
            return true;
        }
        return false;
    }

    /**
     * Returns false when the APK has no classes2.dex digest or when the digest saved for this
     * versionName equals the current one. The preferences file is named after the version, so an
     * upgrade starts from an empty record and installs again. MODE_MULTI_PROCESS lets the polling
     * loop see a value written by another process.
     */
    private boolean needsSecondDex(Context context) {
        // 如果之前已经安装过dex2，则不需要再安装
        String dex2Sha1 = getDexSha1(context);
        if (TextUtils.equals(dex2Sha1, "no_second_dex")) {  // 没有第二个dex文件
            return false;
        }
        if (TextUtils.equals(dex2Sha1, context.getSharedPreferences(
                getPackageInfo(context).versionName,
                Context.MODE_MULTI_PROCESS).getString("key_dex2_sha1", ""))) {  // 已保存的sha1与当前dex一致
            return false;
        }
        return true;
    }

    private void waitForSecondDex(Context context) {
        // 启动安装进程
        Intent intent = new Intent();
        // NEW_TASK is required because this context is not an activity.
        intent.setComponent(new ComponentName(
                "cn.telvobex.feoa",
                InstallDexActivity.class.getName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // 等待
        final int WAIT_TIME = 15 * 1000; // 15s
        long startWait = System.currentTimeMillis();
        long waitTime = WAIT_TIME;
        // Polls every 200 ms until the digest is saved or 15 s pass. For example, a digest saved
        // at 3.1 s ends the loop at the next poll, near 3.2 s. With no digest saved it runs about
        // 75 polls and returns, and MultiDex.install then runs anyway.
        while (needsSecondDex(context) && waitTime > 0) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            long nowWait = System.currentTimeMillis();
            waitTime = WAIT_TIME - (nowWait - startWait);
        }
    }

    /**
     * Reads the JAR manifest of the installed APK and returns the SHA1-Digest attribute of its
     * classes2.dex entry. A missing manifest or entry throws inside the try and yields
     * "no_second_dex", which is not cached.
     */
    private String getDexSha1(Context context) {
        if (dexSha1 == null) {
            String sourceDir = context.getApplicationInfo().sourceDir;
            JarFile jarFile = null;
            try {
                jarFile = new JarFile(sourceDir);
                Manifest manifest = jarFile.getManifest();
                Map<String, Attributes> map = manifest.getEntries();
                Attributes classes2Dex = map.get("classes2.dex");
                dexSha1 = classes2Dex.getValue("SHA1-Digest");
                return dexSha1;
            } catch (Exception e) {
                return "no_second_dex"; // 没有第二个dex文件
            } finally {
                // Closes the APK on both the success and the failure path.
                if (jarFile != null) {
                    try {
                        jarFile.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        return dexSha1;
    }

    /**
     * Stores the current digest under key_dex2_sha1 in the per-version file that needsSecondDex
     * reads. commit writes synchronously, so another process polling sees it once this returns.
     */
    public void saveDexSha1(Context context) {
        String version = getPackageInfo(context).versionName;
        context.getSharedPreferences(version, Context.MODE_MULTI_PROCESS)
                .edit()
                .putString("key_dex2_sha1", getDexSha1(context))
                .commit();
    }

    /**
     * Returns null when the package manager cannot find this package; the error is only logged.
     */
    public PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;

        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(), 0);

            return pi;
        } catch (PackageManager.NameNotFoundException e) {
            FELog.error(e.getLocalizedMessage());
        }
        return pi;
    }

    /**
     * Finds this pid among the running processes. It returns null when there is no match or when
     * the lookup throws, for example if the process list is null.
     */
    public String getCurrentProcessName(Context context) {
        String currentProcessName = null;
        try {
            int pid = android.os.Process.myPid();
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process.pid == pid) {
                    currentProcessName = process.processName;
                    break;
                }
            }
            return currentProcessName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
