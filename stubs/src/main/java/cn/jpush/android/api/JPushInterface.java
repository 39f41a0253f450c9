/*
 * Stand-in for the JPush Android SDK (cn.jpush.android.api): no push server and no push service
 * stand behind it. It keeps the calls the app makes (init, alias, stop/resume, notification
 * builder) as local state, and it keeps the broadcast actions and extra keys of the SDK, so a test
 * can deliver a broadcast to the app's receiver the way the push service would.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Entry point of the push SDK, as the app calls it.
 */
public class JPushInterface {

    private static final String TAG = "JPushInterface";

    /** Broadcast sent when the device has got its registration id. */
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    /** Broadcast of a custom (in-app) message. */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    /** Broadcast after a notification has been shown. */
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    /** Broadcast after the user has opened a notification. */
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

    /** Extra: the JSON "extras" the sender attached. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    /** Extra: the text of a custom message. */
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    /** Extra: the id of a shown notification (int). */
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    /** Extra: the title of a shown notification. */
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    /** Extra: the body of a shown notification. */
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    /** Extra: the registration id. */
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";

    /** Result code of a successful alias/tag call. */
    public static final int RESULT_SUCCESS = 0;
    /** Result code when the SDK was used before init(Context). */
    public static final int RESULT_NOT_INITIALIZED = 6001;

    private static Context appContext;
    private static boolean stopped = false;
    private static String alias;
    private static int notificationId = 0;
    private static final Map<Integer, BasicPushNotificationBuilder> builders = new HashMap<>();

    /**
     * Starts the SDK for this application. Push stays in the state the last stopPush/resumePush left.
     */
    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Log.i(TAG, "init, push " + (stopped ? "stopped" : "running"));
    }

    /**
     * Binds this device to an alias, the account id the server pushes to. The result comes back
     * through the callback on the calling thread: 0 when the alias is now bound.
     */
    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        int result;
        synchronized (JPushInterface.class) {
            if (appContext == null) {
                result = RESULT_NOT_INITIALIZED;
            } else {
                JPushInterface.alias = alias;
                result = RESULT_SUCCESS;
            }
        }
        Log.i(TAG, "setAlias " + alias + " -> " + result);
        if (callback != null) {
            callback.gotResult(result, alias, (Set<String>) null);
        }
    }

    /** Stops receiving pushes until resumePush. */
    public static synchronized void stopPush(Context context) {
        stopped = true;
        Log.i(TAG, "push stopped");
    }

    /** Receives pushes again after stopPush. */
    public static synchronized void resumePush(Context context) {
        stopped = false;
        Log.i(TAG, "push resumed");
    }

    /** True after stopPush and before resumePush. */
    public static synchronized boolean isPushStopped(Context context) {
        return stopped;
    }

    /** Registers how notifications with this builder id are shown. */
    public static synchronized void setPushNotificationBuilder(Integer builderId, BasicPushNotificationBuilder builder) {
        builders.put(builderId, builder);
    }

    /** The builder registered under this id, or null. */
    public static synchronized BasicPushNotificationBuilder getPushNotificationBuilder(Integer builderId) {
        return builders.get(builderId);
    }

    /**
     * The push service's side: a custom message pushed to an alias reaches this device as the
     * MESSAGE_RECEIVED broadcast (text and the sender's JSON extras) when the alias is the one
     * this device bound and push is not stopped. Returns whether it was delivered.
     */
    public static boolean pushMessage(String toAlias, String message, String extrasJson) {
        Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_EXTRA, extrasJson);
        return deliver(toAlias, intent);
    }

    /**
     * The push service's side: a notification pushed to an alias reaches this device as the
     * NOTIFICATION_RECEIVED broadcast (title, alert and JSON extras), on the same terms.
     */
    public static boolean pushNotification(String toAlias, String title, String alert, String extrasJson) {
        Intent intent = new Intent(ACTION_NOTIFICATION_RECEIVED);
        int id;
        synchronized (JPushInterface.class) {
            id = ++notificationId;
        }
        intent.putExtra(EXTRA_NOTIFICATION_ID, id);
        intent.putExtra(EXTRA_NOTIFICATION_TITLE, title);
        intent.putExtra(EXTRA_ALERT, alert);
        intent.putExtra(EXTRA_EXTRA, extrasJson);
        return deliver(toAlias, intent);
    }

    private static boolean deliver(String toAlias, Intent intent) {
        Context context;
        synchronized (JPushInterface.class) {
            if (appContext == null || stopped || alias == null || !alias.equals(toAlias)) {
                Log.i(TAG, "push to " + toAlias + " not delivered");
                return false;
            }
            context = appContext;
        }
        // As the SDK does: the broadcast goes to the app's own package, with its package as category.
        intent.setPackage(context.getPackageName());
        intent.addCategory(context.getPackageName());
        context.sendBroadcast(intent);
        return true;
    }

    /** The alias last bound with setAlias, or null. */
    public static synchronized String getAlias() {
        return alias;
    }
}
