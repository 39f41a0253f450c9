package cn.telvobex.feoa.meeting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.telvobex.android.library.view.pulltorefreshlistview.FEPullToRefreshListView;
import cn.telvobex.android.protocol.model.NotificationMessage;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.notification.NotificationIntentBuilder;
import cn.telvobex.feoa.workplan.RelatedUserActivity;
import cn.telvobex.feoa.workplan.WorkPlanDetailAcitity;
import cn.telvobex.feoa.workplan.WorkPlanListActivity;
import cn.telvobex.feoa.workplan.bean.WorkPlanListItemBean;
import oaserver.ListPart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Work plans from the 扩展功能 tab: the list in sections with paging, the filter by a related
 * user, a plan's detail with its header popups, replying, and the circle screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkPlanTest extends MeetingFlow {

    private WorkPlanListActivity plans() throws Exception {
        return (WorkPlanListActivity) openModule("工作计划");
    }

    private static FEPullToRefreshListView pull(Activity screen) {
        return (FEPullToRefreshListView) screen.findViewById(R.id.workplan_list_listview);
    }

    /** The rows as shown: a section header as "[name]", a plan as its title. */
    private static List<String> rows(Activity screen) {
        ListView list = pull(screen).getRefreshableView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            WorkPlanListItemBean item = (WorkPlanListItemBean) list.getAdapter().getItem(i);
            rows.add(item.isIstitle() ? "[" + item.getSectionName() + "]" : item.getTitle());
        }
        return rows;
    }

    /** Whether the row with the title shows the replied mark. */
    private static boolean repliedMark(Activity screen, String title) {
        ListView list = pull(screen).getRefreshableView();
        int at = rows(screen).indexOf(title);
        return list.getAdapter().getView(at, null, list).findViewById(R.id.read).getVisibility() == View.VISIBLE;
    }

    @SuppressWarnings("unchecked")
    private static void pullUp(Activity screen) throws Exception {
        PullToRefreshBase.OnRefreshListener2<ListView> listener = field(pull(screen), PullToRefreshBase.class, "onRefreshListener2");
        listener.onPullUpToRefresh(pull(screen));
        settle(800);
    }

    private static WorkPlanDetailAcitity openPlan(Activity list, String title) throws Exception {
        ListView rows = pull(list).getRefreshableView();
        int at = rows(list).indexOf(title);
        rows.performItemClick(rows.getAdapter().getView(at, null, rows), at, at);
        WorkPlanDetailAcitity detail = (WorkPlanDetailAcitity) follow(list);
        settle(800);
        return detail;
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void listShowsSectionsPagesAndFiltersByARelatedUserUntilBack() throws Exception {
        JsonArray rows = ListPart.rows(serverData(), "1001", "14");
        for (int i = 1; i <= 10; i++) {
            rows.add(new Gson().toJsonTree(Arrays.asList("q" + i, "周计划" + i, "李四", "2026-11-0" + (i % 9 + 1) + " 18:00", "更早", "1", "1002")));
        }
        WorkPlanListActivity list = plans();
        assertEquals(Arrays.asList("[本周]", "12月第三周工作计划", "技术部本周计划", "[上周]", "12月第二周工作计划"),
                rows(list).subList(0, 5));
        assertEquals(13, rows(list).size());
        assertFalse(repliedMark(list, "12月第三周工作计划"));
        assertTrue(repliedMark(list, "12月第二周工作计划"));
        assertEquals(PullToRefreshBase.Mode.BOTH, pull(list).getMode());
        pullUp(list);
        assertEquals(16, rows(list).size());
        assertEquals("周计划10", rows(list).get(15));
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull(list).getMode());

        list.findViewById(R.id.toolBarRightImageView).performClick();
        settle(300);
        ListView users = (ListView) popup().getContentView().findViewById(R.id.listview);
        assertEquals(2, users.getAdapter().getCount());
        users.performItemClick(users.getAdapter().getView(1, null, users), 1, 1);
        settle(800);
        assertEquals(Arrays.asList("[本周]", "技术部本周计划"), rows(list));

        list.onBackPressed();
        assertFalse(list.isFinishing());
        assertEquals(16, rows(list).size());
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull(list).getMode());
    }

    @Test
    public void replyingToAPlanShowsTheReplyAndMarksTheRowReplied() throws Exception {
        WorkPlanListActivity list = plans();
        WorkPlanDetailAcitity detail = openPlan(list, "12月第三周工作计划");
        assertTrue(texts(detail).containsAll(Arrays.asList("工作计划详情", "12月第三周工作计划", "李四")));
        assertTrue(html(detail.getWindow().getDecorView()).contains("完成接口联调"));
        View reply = detail.findViewById(R.id.collabortion_detail_trace_btn);
        assertTrue(reply.isShown());
        assertTrue(texts(reply).contains("回复"));

        reply.performClick();
        submitReply(detail, "收到，按计划执行");
        assertEquals("回复成功", toastText());
        assertTrue(texts(detail).toString(), texts(detail).toString().contains("收到，按计划执行"));
        assertTrue(repliedMark(list, "12月第三周工作计划"));
        assertEquals("1", serverRow("14", "p1").get(5).getAsString());
    }

    @Test
    public void headerShowsRecipientsAndTimesAndTheSendersCard() throws Exception {
        WorkPlanDetailAcitity detail = openPlan(plans(), "12月第三周工作计划");
        detail.findViewById(R.id.to_senduser_button).performClick();
        View bubble = popup().getContentView();
        assertEquals(Arrays.asList("张三"), texts(bubble.findViewById(R.id.workplan_receiveUsers)));
        assertEquals(Arrays.asList("王五"), texts(bubble.findViewById(R.id.workplan_ccusers)));
        assertFalse(bubble.findViewById(R.id.workplan_noticeUsers_layout).isShown());
        assertEquals(Arrays.asList("2026-12-20"), texts(bubble.findViewById(R.id.workplan_end_time)));

        detail.findViewById(R.id.user_icon).performClick();
        settle(500);
        View card = popup().getContentView();
        assertEquals(Arrays.asList("010-88880002"), texts(card.findViewById(R.id.office_phone_tv)));
        card.findViewById(R.id.call_offic_phone_btn).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-88880002", dial.getDataString());
    }

    @Test
    public void pushedPlansOpenWithoutReplyForOnesOwnAndUnknownOnesShowTheServerMessage() throws Exception {
        loginToMain();
        WorkPlanDetailAcitity own = open(WorkPlanDetailAcitity.class, push("p4"));
        settle(800);
        assertTrue(texts(own).contains("办公室本周计划"));
        assertFalse(own.findViewById(R.id.action_lyt).isShown());

        WorkPlanDetailAcitity unknown = open(WorkPlanDetailAcitity.class, push("p9"));
        settle(800);
        assertTrue(texts(unknown).contains("该工作计划不存在或已被删除"));
        assertFalse(unknown.findViewById(R.id.error_text).isClickable());
    }

    private static Intent push(String id) {
        NotificationMessage push = new NotificationMessage();
        push.setType("14");
        push.setId(id);
        push.setMsgId("");
        return NotificationIntentBuilder.buildIntent(RuntimeEnvironment.getApplication(), push);
    }

    @Test
    public void withNoCircleLoadedTheCircleScreenPicksTheUserToFilterBy() throws Exception {
        JsonElement circle = serverData().getAsJsonObject("relatedUsers").remove("1001");
        WorkPlanListActivity list = plans();
        serverData().getAsJsonObject("relatedUsers").add("1001", circle);

        list.findViewById(R.id.toolBarRightImageView).performClick();
        Intent request = waitForStart(list);
        assertEquals(RelatedUserActivity.class.getName(), request.getComponent().getClassName());
        RelatedUserActivity picker = open(RelatedUserActivity.class, request);
        settle(800);
        assertTrue(texts(picker).containsAll(Arrays.asList("圈子", "李四", "王五")));
        ListView users = pull(picker).getRefreshableView();
        users.performItemClick(users.getAdapter().getView(1, null, users), 1, 1);
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("1003", result.getStringExtra("userID"));

        shadowOf(list).receiveResult(request, 0, result);
        settle(800);
        assertEquals(Arrays.asList("[本周]", "技术部本周计划"), rows(list));
    }
}
