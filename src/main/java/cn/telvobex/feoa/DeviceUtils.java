/*
 * Static device helpers: dp/px conversion at the app's display density, screen and navigation-bar
 * measurement, showing the soft keyboard, a WLAN MAC address cached in preferences, VPN logout for
 * the stored user, and a running-service check. getMacAddress reads the preference first and
 * probes network interfaces only when nothing is cached. showSoftInput uses the static context, so
 * setContext must run before it; the other methods take a Context argument or use the application
 * context.
 */
package cn.telvobex.feoa;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import cn.telvobex.android.library.utility.FELog;
import cn.telvobex.android.shared.bean.UserBean;
import cn.telvobex.feoa.commonality.util.PreferenceHelper;
import cn.telvobex.feoa.dbmodel.utils.UserTableUtils;

import com.sangfor.ssl.SangforAuth;

import java.net.NetworkInterface;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class DeviceUtils {

    private static boolean vpnEnabled = false;

    public static void setVpnEnabled(boolean vpnEnabled) {
        DeviceUtils.vpnEnabled = vpnEnabled;
    }

    /**
     * Must be set before showSoftInput is called, or that call throws.
     */
    public static void setContext(Context context) {
        DeviceUtils.context = context;
    }

    /**
     * Only showSoftInput reads this; it stays null until setContext is called.
     */
    private static Context context;

    public static int dpToPx(float dp) {
        Resources resources = FEApplication.getAppContext().getResources();
        float scale = resources.getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest for positive values: 10dp at density 2.75
        // is 27.5, plus 0.5 truncates to 28 px.
        return (int) (dp * scale + 0.5f);
    }

    public static int pxToDp(float px) {
        Resources resources = FEApplication.getAppContext().getResources();
        float scale = resources.getDisplayMetrics().density;
        // Same rounding in reverse: 28px at density 2.75 is 10.18, plus 0.5 truncates to 10 dp.
        return (int) (px / scale + 0.5f);
    }

    public static <E> boolean isEmpty(Collection<E> collection) {
        return collection == null || collection.size() == 0;
    }

    /**
     * The gap between the app-usable size and the physical size on one axis is taken as the bar.
     * Width is checked first, so a side bar wins: usable 1794x1080 against real 1920x1080 returns
     * 126x1080. Equal sizes return 0x0.
     */
    public static Point getNavigationBarSize(Context context) {
        Point appUsableSize = getDisplaySize(context);
        Point realScreenSize = getRealDisplaySize(context);

        if (appUsableSize.x < realScreenSize.x) {
            return new Point(realScreenSize.x - appUsableSize.x, appUsableSize.y);
        }
        if (appUsableSize.y < realScreenSize.y) {
            return new Point(appUsableSize.x, realScreenSize.y - appUsableSize.y);
        }

        return new Point();
    }

    public static Point getDisplaySize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    public static Point getRealDisplaySize(Context context) {

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();

        // getRealSize exists from API 17; API 14 to 16 reaches the raw size by reflection. Below
        // 14, or when both reflective calls fail, the point stays 0x0, so getNavigationBarSize
        // finds no gap and returns 0x0.
        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealSize(size);

        } else if (Build.VERSION.SDK_INT >= 14) {
            try {
                size.x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                size.y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);

            } catch (Exception e) {

            }
        }
        return size;
    }

    public static void showSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    /**
     * A failed read is not cached, so it is retried on the next call, and the caller gets null
     * rather than an empty string.
     */
    public static String getMacAddress() {
        String mac = PreferenceHelper.getInstance().get("MAC_KEY", "");
        if ("".equals(mac)) {
            mac = readWlanMacAddress();
            if (mac != null && !"".equals(mac)) {
                PreferenceHelper.getInstance().put("MAC_KEY", mac);
            } else {
                mac = null;
            }
        }
        return mac;
    }

    /**
     * Finds the interface named wlan0, ignoring case, and joins its bytes as upper-case hex pairs
     * with colons. Returns empty when it has no hardware address, and null when there is no wlan0
     * or enumeration throws.
     */
    private static String readWlanMacAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            NetworkInterface networkInterface;
            for (int i = 0; i < interfaces.size(); i++) {
                networkInterface = interfaces.get(i);
                if (networkInterface.getName().equalsIgnoreCase("wlan0")) {
                    byte[] mac = networkInterface.getHardwareAddress();
                    if (mac == null) {
                        return "";
                    }
                    StringBuilder buf = new StringBuilder();
                    for (byte aMac : mac) {
                        // %02X on a byte prints its unsigned value, so -86 becomes AA, never a
                        // minus sign.
                        buf.append(String.format("%02X:", aMac));
                    }
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    return buf.toString();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * vpn注销
     */
    public static void logoutVpn() {
        UserBean user = UserTableUtils.find();
        // Nothing happens when no user is stored or the stored user is not flagged for VPN.
        if (user != null && user.isVpn()) {
            FELog.infoTag("feutil","-->>>>注销VPN");
            SangforAuth.getInstance().vpnLogout();
            SangforAuth.getInstance().vpnQuit();
        }
    }


    /**
     * Looks at no more than 50 running services, matching the class's full name against each
     * service component's class name.
     */
    public static boolean isServiceRunning(Context mContext, Class<?> clazz) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(50);
        for (int i = 0; i < serviceList.size(); i++) {
            ActivityManager.RunningServiceInfo rsi = serviceList.get(i);
            if (clazz.getName().equals(rsi.service.getClassName())) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

}
