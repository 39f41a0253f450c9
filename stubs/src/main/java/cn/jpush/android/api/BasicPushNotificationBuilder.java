/*
 * Stand-in for the JPush Android SDK (cn.jpush.android.api): the settings of a pushed
 * notification (icon, sound/vibration defaults, flags), registered with
 * JPushInterface.setPushNotificationBuilder.
 */
package cn.jpush.android.api;

import android.app.Notification;
import android.content.Context;

/**
 * Public fields as in the SDK: the app writes them, and the push service reads them when it
 * shows a notification.
 */
public class BasicPushNotificationBuilder {

    /** Small icon resource of the notification. */
    public int statusBarDrawable;
    /** Notification.DEFAULT_* flags (sound, vibration, lights). */
    public int notificationDefaults = Notification.DEFAULT_ALL;
    /** Notification.FLAG_* flags. */
    public int notificationFlags = Notification.FLAG_AUTO_CANCEL;

    protected final Context context;

    public BasicPushNotificationBuilder(Context context) {
        this.context = context;
        this.statusBarDrawable = context.getApplicationInfo().icon;
    }
}
