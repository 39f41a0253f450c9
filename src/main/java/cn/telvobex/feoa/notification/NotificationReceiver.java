/*
 * Receives push broadcasts, shows them as system notifications for the signed-in user, and turns a
 * tap on such a notification back into the screen it refers to. onReceive stores the context,
 * intent and extras in fields that the handlers read, then routes by action. Custom messages and
 * notifications are both shown only when the message's user id equals the stored user's id, and
 * custom messages also post refresh events by type. Each shown notification reuses the incoming
 * intent with only its action changed, so the tap returns here with the original extras and
 * NotificationIntentBuilder picks the target screen.
 */
package cn.telvobex.feoa.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.telvobex.android.library.utility.FELog;
import cn.telvobex.android.library.utility.JsonUtils;
import cn.telvobex.android.protocol.model.NotificationMessage;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.android.shared.utility.ToastUtils;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.util.PreferenceHelper;
import cn.telvobex.feoa.commonality.util.StringUtils;
import cn.telvobex.feoa.dbmodel.utils.UserTableUtils;
import cn.telvobex.feoa.event.EventJPushRefreshMessageCenter;
import cn.telvobex.feoa.event.EventJPushRefreshNewsMessage;
import cn.telvobex.feoa.event.EventJPushRefreshProceedingMessage;

import com.google.gson.GsonBuilder;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class NotificationReceiver extends BroadcastReceiver {

    /**
     * This counter is shared by all receiver instances. showNotification increments it before each
     * notify and resets it to 0 once it reaches 5, so notification ids cycle from 1 to 5 and a
     * sixth notification replaces the first.
     */
    private static int notificationCount = 0;
    /**
     * These fields hold per-broadcast state set at the top of onReceive. The private handlers read
     * them instead of taking parameters, so they hold the current broadcast only during that call.
     */
    private Context context;
    private Intent intent;
    private Bundle extras;

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;
        this.intent = intent;
        extras = intent.getExtras();

        FELog.infoTag("dd",intent.getAction() + "----cn.jpush.android.intent.MESSAGE_RECEIVED");
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            // 注册事件不做处理
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            // 收到了自定义消息
            handleMessageReceived();
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            // 收到了通知，处理收到的通知
            handleNotificationReceived();
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            // 用户点击打开了通知，不做处理
        } else if ("cn.telvobex.feoa.notification.NotificationReceiver.ACTION_NOTIFICATION_CLICK".equals(intent.getAction())) { //用户自定义的通知点击事件
            // The click broadcast carries the extras of the push that created the notification, so
            // the same JSON extra is parsed again here. A null target, for example from a
            // non-numeric type, falls back to a toast of the message text.
            Intent targetIntent = NotificationIntentBuilder.buildIntent(context, parseMessage(extras.getString("cn.jpush.android.EXTRA")));
            if (targetIntent != null) {
                context.startActivity(targetIntent);
            } else {
                ToastUtils.show(extras.getString("cn.jpush.android.MESSAGE"));
            }
        }

    }

    private void handleMessageReceived(){

        NotificationMessage message = parseMessage(extras.getString("cn.jpush.android.EXTRA"));
        FELog.infoTag("dd",">>>>message userid--" + JsonUtils.toJson(message));
        String lastUserId = null;
        try {
            lastUserId = UserTableUtils.find().getUserID();
            FELog.infoTag("dd","lastUserId--" + lastUserId);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Messages for any other account are not shown; a push for user "a" while "b" is stored
        // does nothing.
        boolean isCanShow = (lastUserId != null && message != null && TextUtils.equals(message.getUserId(), lastUserId));
        if(isCanShow){
            // Custom messages carry no title of their own, so the app name is used.
            String title = context.getResources().getString(R.string.app_name);
            String text = extras.getString("cn.jpush.android.MESSAGE");
            showNotification(context, intent, notificationCount, title, text);

            //分发消息推送
            dispatchTypeEvent(message.getType());
        }
    }

    private void dispatchTypeEvent(String typeStr){
        FELog.infoTag("dd","-->>>>typeStr--" + typeStr);
        // Blank or non-numeric codes post nothing. For "2", a message center event with type 2 and
        // a proceeding event with the list [2] are posted; a news or announcement code also posts
        // a news event; a negative code posts nothing.
        if (!StringUtils.isBlank(typeStr) && StringUtils.isInteger(typeStr)){
            int type = Integer.valueOf(typeStr);
            if(type >= 0) {
                EventJPushRefreshMessageCenter messageCenterEvent = new EventJPushRefreshMessageCenter();
                messageCenterEvent.type = type;
                EventBus.getDefault().post(messageCenterEvent);

                // Only codes 0 to 4 also refresh the proceeding list, each posted as a one-element
                // list.
                if (type >= 0 && type <= 4) {
                    List<Integer> types = new ArrayList<>();
                    types.add(type);
                    EventJPushRefreshProceedingMessage proceedingEvent = new EventJPushRefreshProceedingMessage();
                    proceedingEvent.types = types;
                    EventBus.getDefault().post(proceedingEvent);
                }

                if (type == FEEnum.ListRequestType.ListRequestTypeNews.getValue() || type == FEEnum.ListRequestType.ListRequestTypeAnnouncement.getValue() ){
                    EventJPushRefreshNewsMessage newsEvent = new EventJPushRefreshNewsMessage();
                    newsEvent.type = type;
                    EventBus.getDefault().post(newsEvent);
                }
            }
        }
    }

    private void handleNotificationReceived(){

        String data = extras.getString("cn.jpush.android.EXTRA");
        FELog.infoTag("dd","-->>>>message data--" + JsonUtils.toJson(data));
        NotificationMessage message = parseMessage(data);
        FELog.infoTag("dd","-->>>>message userid222--" + JsonUtils.toJson(message));
        String lastUserId = null;
        try {
            lastUserId = UserTableUtils.find().getUserID();
            FELog.infoTag("dd","-->>>>lastUserId--" + lastUserId);
        }catch (Exception e){
            e.printStackTrace();
        }
        boolean isCanShow = (lastUserId != null && message != null && TextUtils.equals(message.getUserId(), lastUserId));
        if(isCanShow){
            extras.getInt("cn.jpush.android.NOTIFICATION_ID");
            // Unlike custom messages, notification pushes take their title and body from the push
            // extras.
            String title = extras.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
            String text = extras.getString("cn.jpush.android.ALERT");
            showNotification(context, intent, notificationCount, title, text);
        }
    }

    private NotificationMessage parseMessage(String jsonString) {
        FELog.infoTag("dd","--jsonString--" + jsonString);
        // A missing extra yields null, which both handlers treat as not showable.
        return jsonString == null ? null : new GsonBuilder().create().fromJson(jsonString, NotificationMessage.class);
    }


    /**
     * 按声音、振动设置显示通知，点击通知时以自定义点击广播回到本接收器
     */
    private void showNotification(Context context, Intent intent, int notificationId, String title, String content) {

        boolean isSound = PreferenceHelper.getInstance().get("NOTIFICATION_SETTING_SOUND", true);
        boolean isVibrate = PreferenceHelper.getInstance().get("NOTIFICATION_SETTING_VIBRATE", true);
        FELog.infoTag("dd","-->>>>sound--" + isSound);
        FELog.infoTag("dd","-->>>>vibrate--" + isVibrate);

        // Zero means neither sound nor vibration. NotificationSettingsActivity uses the same
        // mapping and the same preference keys, each defaulting to true.
        int defaults = 0;
        if(isSound && isVibrate){
            defaults = Notification.DEFAULT_ALL;
        }else if(isSound){
            defaults = Notification.DEFAULT_SOUND;
        }else if(isVibrate){
            defaults = Notification.DEFAULT_VIBRATE;
        }
        FELog.infoTag("dd","-->>>>defaults--" + defaults);

        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The changed action makes the tap broadcast return to the custom click branch of
        // onReceive, with all original extras intact.
        intent.setAction("cn.telvobex.feoa.notification.NotificationReceiver.ACTION_NOTIFICATION_CLICK");
        // The request code is the count before the increment. FLAG_UPDATE_CURRENT replaces the
        // extras of a live PendingIntent with the same code and matching intent, so the tap
        // delivers the newest push for that code.
        PendingIntent pendingIntent = createPendingIntent(
                context,
                notificationId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(context)
                .setDefaults(defaults)
                .setContentText(content) // body
                .setContentTitle(title) // title
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.notification_icon_small)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.fe_icon))
                .setColor(context.getResources().getColor(R.color.defaultColorAccent))
                .build();

        // Trace: with the count at 4, the request code is 4, the count becomes 5, the notify id is
        // 5 and the count resets to 0; the next push then uses request code 0 and id 1.
        ++notificationCount;
        nm.notify(notificationCount, notification);

        if(notificationCount >= 5) {
            notificationCount = 0;
        }
    }

    /**
     * Wraps the intent as a broadcast PendingIntent, so a tap reaches this receiver rather than
     * starting an activity directly.
     */
    public PendingIntent createPendingIntent(Context context, final int requestCode, Intent intent, int flags) {
        return PendingIntent.getBroadcast(context, requestCode, intent, flags);
    }
}
