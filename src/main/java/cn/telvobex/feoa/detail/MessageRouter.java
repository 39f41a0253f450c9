/*
 * Opens the detail screen for a list item according to its message type code. route copies the
 * item's request type, id, message id and type into static fields, and startActivityByType then
 * reads them to fill the intent for the matching activity. A blank type, code 16 or any code not
 * listed starts nothing. The static fields keep the last routed item until the next call.
 */
package cn.telvobex.feoa.detail;

import android.content.Context;
import android.content.Intent;

import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.feoa.activity.list.ActivityListActivity;
import cn.telvobex.feoa.collaboration.activity.CollaborationDetailActivity;
import cn.telvobex.feoa.commonality.bean.FEListItem;
import cn.telvobex.feoa.commonality.util.StringUtils;
import cn.telvobex.feoa.knowledge.KnowledgeActivity;
import cn.telvobex.feoa.meeting.MeetingDetailActivity;
import cn.telvobex.feoa.news.NewsDetailActivity;
import cn.telvobex.feoa.schedule.ScheduleActivity;
import cn.telvobex.feoa.vote.VoteActivity;
import cn.telvobex.feoa.workplan.WorkPlanDetailAcitity;

public class MessageRouter {
    /**
     * Shared by route and startActivityByType; each call to route overwrites all five.
     */
    private static String msgType;
    private static String id;
    private static String msgId;
    private static Context context;
    private static FEEnum.ListRequestType requestType;

    public static void route(Context context, FEListItem item) {
        MessageRouter.context = context;
        requestType = item.getRequestType();
        id = item.getId();
        msgId = item.getMsgId();
        msgType = item.getMsgType();
        if (!StringUtils.isBlank(msgType))
            startActivityByType(msgType);
    }

    private static void startActivityByType(String msgType) {
        switch (msgType) {
            case "0":
            case "1":
            case "2":
            case "3":
            case "4":
            case "23":
            case "24":
            case "25":
                // Collaboration codes hand the id, request type and message id to
                // CollaborationDetailActivity through its static open. The activity is then
                // started with an intent that carries no extras.
                CollaborationDetailActivity.open(id, requestType, msgId);
                Intent intent = new Intent(context, CollaborationDetailActivity.class);
                context.startActivity(intent);
                break;
            case "5":// 新闻
            case "6":
                // The news screen receives the id wrapped in a fresh FEListItem and the type code
                // itself as RequestType, so it sees 5 or 6.
                FEListItem data = new FEListItem();
                data.setId(id);
                intent = new Intent(context, NewsDetailActivity.class);
                intent.putExtra("MSGID", msgId);
                intent.putExtra("NEWSDATA", data);
                intent.putExtra("RequestType", Integer.valueOf(msgType));
                context.startActivity(intent);
                break;
            case "7": // 会议
            // Codes 7 and 9 both open the meeting screen with the same extras.
            case "9":
                intent = new Intent(context, MeetingDetailActivity.class);
                intent.putExtra("MSGID", msgId);
                intent.putExtra(MeetingDetailActivity.KEY_MEETING_ID, id);
                context.startActivity(intent);
                break;
            case "14": // 工作计划
                intent = new Intent(context, WorkPlanDetailAcitity.class);
                intent.putExtra("MSGID", msgId);
                intent.putExtra("planID", id);
                // The work plan is opened with an empty related user id.
                intent.putExtra("relatedUserID", "");
                context.startActivity(intent);
                break;
            case "35": // 知识库
                // Codes 35 to 38 share one pattern: MSGID and ID extras passed to their own
                // screen.
                intent = new Intent(context, KnowledgeActivity.class);
                intent.putExtra("MSGID", msgId);
                intent.putExtra("ID", id);
                context.startActivity(intent);
                break;
            case "36": // 投票
                intent = new Intent(context, VoteActivity.class);
                intent.putExtra("MSGID", msgId);
                intent.putExtra("ID", id);
                context.startActivity(intent);
                break;
            case "37": //日程
                intent = new Intent(context, ScheduleActivity.class);
                intent.putExtra("MSGID", msgId);
                intent.putExtra("ID", id);
                context.startActivity(intent);
                break;
            case "38"://活动
                intent = new Intent(context, ActivityListActivity.class);
                intent.putExtra("MSGID", msgId);
                intent.putExtra("ID", id);
                context.startActivity(intent);
                break;
            // Code 16 is accepted but opens nothing, the same as any code without a case.
            case "16":
                break;
        }
    }
}
