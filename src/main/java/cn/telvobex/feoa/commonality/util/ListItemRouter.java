/*
 * Opens the detail screen that matches a list item's request type. openListItem logs the item as
 * JSON, shows a toast when the type is missing, and otherwise starts one activity per group of
 * types. Most branches pass the item's id and message id as intent extras, under keys that differ
 * by target. A type not named in the switch does nothing.
 */
package cn.telvobex.feoa.commonality.util;

import android.content.Context;
import android.content.Intent;

import cn.telvobex.android.library.utility.FELog;
import cn.telvobex.android.library.utility.JsonUtils;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.android.shared.utility.ToastUtils;
import cn.telvobex.feoa.activity.list.ActivityListActivity;
import cn.telvobex.feoa.collaboration.activity.CollaborationDetailActivity;
import cn.telvobex.feoa.commonality.bean.FEListItem;
import cn.telvobex.feoa.knowledge.KnowledgeActivity;
import cn.telvobex.feoa.meeting.MeetingDetailActivity;
import cn.telvobex.feoa.news.NewsDetailActivity;
import cn.telvobex.feoa.schedule.ScheduleActivity;
import cn.telvobex.feoa.vote.VoteActivity;
import cn.telvobex.feoa.workplan.WorkPlanDetailAcitity;

public class ListItemRouter {

    public static void openListItem(Context context, FEListItem feListItem) {
        // A null item returns silently, while a null type shows a toast instead.
        if (feListItem == null) {
            return;
        }
        Intent intent;
        FEEnum.ListRequestType type = feListItem.getRequestType();
        // The whole item is serialized to JSON on every call, only for this log line.
        FELog.infoTag("intent", "-->>>>Felistitem:" + JsonUtils.toJson(feListItem));
        if (type == null) {
            ToastUtils.show("暂不支持该类型消息");
            return;
        }
        switch (type) {
            // All eight collaboration list types share one screen. The intent built afterwards
            // carries no extras, so the item's id, type and message id are handed over through the
            // static open call instead.
            case ListRequestTypeToDo:
            case ListRequestTypeDone:
            case ListRequestTypeTrace:
            case ListRequestTypeToSend:
            case ListRequestTypeSended:
            case ListRequestTypeToDoDispatch:
            case ListRequestTypeToDoNornal:
            case ListRequestTypeToDoRead:
                CollaborationDetailActivity.open(feListItem.getId(), type, feListItem.getMsgId());
                intent = new Intent(context, CollaborationDetailActivity.class);
                context.startActivity(intent);
                break;
            // News and announcements share one screen. The whole item travels as the "NEWSDATA"
            // extra, which putExtra accepts only as a Serializable or Parcelable. "RequestType"
            // carries the enum's value so the screen receives which of the two types it is.
            case ListRequestTypeNews:
            case ListRequestTypeAnnouncement:
                intent = new Intent(context, NewsDetailActivity.class);
                intent.putExtra("MSGID", feListItem.getMsgId());
                intent.putExtra("NEWSDATA", feListItem);
                intent.putExtra("RequestType", type.getValue());
                context.startActivity(intent);
                break;
            case ListRequestTypeMeeting:// 会议
                intent = new Intent(context, MeetingDetailActivity.class);
                intent.putExtra("MSGID", feListItem.getMsgId());
                // The meeting id uses the key constant defined on MeetingDetailActivity, unlike
                // the literal keys in the other branches.
                intent.putExtra(MeetingDetailActivity.KEY_MEETING_ID, feListItem.getId());
                context.startActivity(intent);
                break;
            case ListRequestTypeOthersWorkPlan:
                intent = new Intent();
                intent.setClass(context, WorkPlanDetailAcitity.class);
                intent.putExtra("MSGID", feListItem.getMsgId());
                intent.putExtra("planID", feListItem.getId());
                // relatedUserID is sent as an empty string.
                intent.putExtra("relatedUserID", "");
                context.startActivity(intent);
                break;
            // 知识
            case ListRequestTypeKnowledge: {
                intent = new Intent(context, KnowledgeActivity.class);
                intent.putExtra("MSGID", feListItem.getMsgId());
                intent.putExtra("ID", feListItem.getId());
                context.startActivity(intent);
            }
            break;
            // 投票
            case ListRequestTypeVote: {
                intent = new Intent(context, VoteActivity.class);
                intent.putExtra("MSGID", feListItem.getMsgId());
                intent.putExtra("ID", feListItem.getId());
                context.startActivity(intent);
                break;
            }
            case ListRequestTypeActivity: {
                intent = new Intent(context, ActivityListActivity.class);
                intent.putExtra("MSGID", feListItem.getMsgId());
                intent.putExtra("ID", feListItem.getId());
                context.startActivity(intent);
            }
            break;
            case ListRequestTypeSchedule: {
                intent = new Intent(context, ScheduleActivity.class);
                intent.putExtra("MSGID", feListItem.getMsgId());
                intent.putExtra("ID", feListItem.getId());
                context.startActivity(intent);
                break;
            }
        }
    }
}
