/*
 * Turns a push message into an Intent that opens the screen for its module, or returns null when
 * no screen fits. The signed-in check comes first: with no user id the message goes to the login
 * screen, and otherwise the numeric type code is mapped to a module item type. Each case then adds
 * the extras its target activity reads. Every returned intent carries the message under
 * "notificationMessage" and starts in a new task, because the caller may be a broadcast receiver
 * rather than an activity.
 */
package cn.telvobex.feoa.notification;

import android.content.Context;
import android.content.Intent;

import cn.telvobex.android.protocol.model.NotificationMessage;
import cn.telvobex.android.shared.model.user.UserInfo;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.activity.list.ActivityListActivity;
import cn.telvobex.feoa.auth.login.view.LoginActivity;
import cn.telvobex.feoa.collaboration.activity.CollaborationDetailActivity;
import cn.telvobex.feoa.commonality.bean.FEListItem;
import cn.telvobex.feoa.email.EmailListActivity;
import cn.telvobex.feoa.email.EmailsDetailActivity;
import cn.telvobex.feoa.knowledge.KnowledgeActivity;
import cn.telvobex.feoa.meeting.MeetingDetailActivity;
import cn.telvobex.feoa.news.NewsDetailActivity;
import cn.telvobex.feoa.schedule.ScheduleActivity;
import cn.telvobex.feoa.vote.VoteActivity;
import cn.telvobex.feoa.workplan.WorkPlanDetailAcitity;

public class NotificationIntentBuilder {

   public static Intent buildIntent(Context context, NotificationMessage message) {
        UserInfo userInfo = ((FEApplication) context.getApplicationContext()).getUserInfo();
        Intent intent = new Intent();
        intent.putExtra("notificationMessage", message);
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-activity context
        // such as a receiver. CLEAR_TOP brings an existing instance of the target forward by
        // removing the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // A null or empty user id counts as signed out, so the type is never examined and any
        // message, even one with an unknown type, opens the login screen.
        if (userInfo == null || userInfo.getUserID() == null || "".equals(userInfo.getUserID())) {
            intent.setClass(context, LoginActivity.class);
        } else {
            // A non-numeric type such as "abc" returns null before Integer.parseInt could throw,
            // and the receiver then shows the message text as a toast instead.
            if (!cn.telvobex.feoa.commonality.util.StringUtils.isInteger(message.getType())) return null;
            FEEnum.ModuleItemType moduleItemType = FEEnum.findModuleItemType(Integer.parseInt(message.getType()));
            // A type code with no ModuleItemType has no screen either (switch on null would throw).
            if (moduleItemType == null) return null;
            intent.putExtra("isNotification", true);
            switch (moduleItemType) {
                case ModuleItemTypeToDo:
                case ModuleItemTypeDone:
                case ModuleItemTypeTrace:
                case ModuleItemTypeToSend:
                case ModuleItemTypeSended:
                    // The same integer code is mapped a second time, into a list request type that
                    // tells the detail screen which collaboration list the item belongs to.
                    FEEnum.ListRequestType listRequestType = FEEnum.findListRequestType(Integer.parseInt(message.getType()));
                    //初始化协同详情参数
                    CollaborationDetailActivity.open(message.getId(), listRequestType, message.getMsgId());
                    // The detail parameters were already handed over through the static open call,
                    // so this intent only needs to name the class.
                    intent.setClass(context, CollaborationDetailActivity.class);
                    break;
                case ModuleItemTypeNews:
                case ModuleItemTypeAnnouncement:
                    FEListItem itemData = new FEListItem();
                    itemData.setId(message.getId());
                    intent.putExtra("MSGID", message.getMsgId());
                    intent.putExtra("NEWSDATA", itemData);
                    intent.putExtra("RequestType", moduleItemType.getValue());
                    intent.setClass(context, NewsDetailActivity.class);
                    break;
                case ModuleItemTypeMeeting:
                    intent.putExtra(MeetingDetailActivity.KEY_MEETING_ID, message.getId());
                    intent.putExtra("MSGID", message.getMsgId());
                    intent.setClass(context, MeetingDetailActivity.class);
                    break;
                case ModuleItemTypeWorkPlan:
                    intent.putExtra("MSGID", message.getMsgId());
                    intent.putExtra("planID", message.getId());
                    intent.putExtra("relatedUserID", "");
                    intent.setClass(context, WorkPlanDetailAcitity.class);
                    break;
                case ModuleItemTypeINBOX:
                    // A push naming one mail opens that mail, as a collaboration push does.
                    if (message.getId() != null && !"".equals(message.getId())) {
                        EmailsDetailActivity.open(message.getId(), FEEnum.ListRequestType.ListRequestTypeEmail, message.getMsgId());
                        intent.setClass(context, EmailsDetailActivity.class);
                        break;
                    }
                    // This is reached only when the message has no mail id, because the break
                    // inside the if skips it; the inbox list then opens with listType "0".
                    intent.putExtra("listType", "0");
                    intent.setClass(context, EmailListActivity.class);
                    break;
                case ModuleItemTypeActivity:
                    intent.putExtra("MSGID", message.getMsgId());
                    intent.putExtra("ID", message.getId());
                    intent.setClass(context, ActivityListActivity.class);
                    break;
                case ModuleItemTypeKnowledge:
                    intent.putExtra("MSGID", message.getMsgId());
                    intent.putExtra("ID", message.getId());
                    intent.setClass(context, KnowledgeActivity.class);
                    break;
                case ModuleItemTypeVote:
                    intent.putExtra("MSGID", message.getMsgId());
                    intent.putExtra("ID", message.getId());
                    intent.setClass(context, VoteActivity.class);
                    break;
                case ModuleItemTypeSchedule:
                    intent.putExtra("MSGID", message.getMsgId());
                    intent.putExtra("ID", message.getId());
                    intent.setClass(context, ScheduleActivity.class);
                    break;
                default:
                    // Types without a case here yield null, even though "isNotification" was
                    // already put on the intent that is discarded.
                    intent = null;
                    break;
            }
        }
        return intent;
    }
}
