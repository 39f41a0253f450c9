package cn.telvobex.feoa.meeting;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.telvobex.android.protocol.model.NotificationMessage;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.view.LoadMoreRecyclerView;
import cn.telvobex.feoa.commonality.view.PullAndLoadMoreRecyclerView;
import cn.telvobex.feoa.notification.NotificationIntentBuilder;
import cn.telvobex.feoa.search.MeetingSearchActivity;
import oaserver.ListPart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Meetings from the 扩展功能 tab: the list with paging, refresh and search, a meeting's detail,
 * answering an invitation, and all attendees.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingTest extends MeetingFlow {

    /** The list inside the screen's pull-and-load-more view. */
    private static LoadMoreRecyclerView recycler(Activity screen) throws Exception {
        PullAndLoadMoreRecyclerView pull = (PullAndLoadMoreRecyclerView) screen.findViewById(R.id.rv_content);
        return field(pull, PullAndLoadMoreRecyclerView.class, "recyclerView");
    }

    /** Each row as "title sender time label", bound through the screen's adapter. */
    @SuppressWarnings("unchecked")
    private static List<String> rows(Activity screen) throws Exception {
        RecyclerView list = recycler(screen);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (holder.itemView.findViewById(R.id.fe_list_item_title) != null) {
                rows.add(String.join(" ", texts(holder.itemView)));
            }
        }
        return rows;
    }

    /** Taps the row whose texts start with the title. */
    @SuppressWarnings("unchecked")
    private static void tap(Activity screen, String title) throws Exception {
        RecyclerView list = recycler(screen);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (texts(holder.itemView).contains(title)) {
                holder.itemView.findViewById(R.id.relativeLayout1).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private MeetingList meetings() throws Exception {
        return (MeetingList) openModule("会议");
    }

    private static MeetingDetailActivity openDetail(Activity from, String title) throws Exception {
        tap(from, title);
        MeetingDetailActivity detail = (MeetingDetailActivity) follow(from);
        settle(1000);
        return detail;
    }

    @Test
    public void listPagesRefreshesAndOpensTheMeeting() throws Exception {
        JsonArray rows = ListPart.rows(serverData(), "1001", "7");
        for (int i = 1; i <= 9; i++) {
            rows.add(new Gson().toJsonTree(Arrays.asList("x" + i, "部门协调会" + i, "王五", "1", "2026-12-0" + i + " 10:00")));
        }
        MeetingList list = meetings();
        List<String> shown = rows(list);
        assertEquals(10, shown.size());
        assertEquals("未处理 2026年度工作总结大会 李四 2026-12-14 09:00", shown.get(0));
        assertEquals("参加 技术部周例会 王五 2026-12-13 17:00", shown.get(1));
        assertEquals("不参加 新办公系统培训 张三 2026-12-11 10:00", shown.get(2));

        LoadMoreRecyclerView.LoadMoreListener more = field(recycler(list), LoadMoreRecyclerView.class, "loadMoreListener");
        more.onLoadMore();
        settle(800);
        assertEquals(12, rows(list).size());
        rows.remove(11);
        SwipeRefreshLayout.OnRefreshListener refresh = field(list.findViewById(R.id.rv_content), SwipeRefreshLayout.class, "mListener");
        refresh.onRefresh();
        settle(800);
        assertEquals(10, rows(list).size());

        MeetingDetailActivity detail = openDetail(list, "2026年度工作总结大会");
        List<String> texts = texts(detail);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("会议详情", "2026年度工作总结大会", "李四", "准时参加")));
        assertTrue(html(detail.getWindow().getDecorView()).contains("地点：三楼大会议室"));
        assertTrue(detail.findViewById(R.id.action_lyt).isShown());
    }

    @Test
    public void answeringAnInvitationShowsInTheListAndTheMeeting() throws Exception {
        MeetingList list = meetings();
        tap(list, "2026年度工作总结大会");
        Intent opened = waitForStart(list);
        MeetingDetailActivity detail = open(MeetingDetailActivity.class, opened);
        settle(1000);
        detail.findViewById(R.id.meeting_detail_attend_btn).performClick();
        submitReply(detail, "我会准时到场");
        for (int wait = 0; wait < 40 && !detail.isFinishing(); wait++) {
            settle(100);
        }

        assertTrue(detail.isFinishing());
        Intent result = shadowOf(detail).getResultIntent();
        assertEquals("1", result.getStringExtra("status"));
        shadowOf(list).receiveResult(opened, 0, result);
        assertTrue(rows(list).get(0).startsWith("参加 "));
        assertEquals("1", serverRow("7", "m1").get(3).getAsString());

        MeetingDetailActivity again = openDetail(list, "2026年度工作总结大会");
        assertFalse(again.findViewById(R.id.action_lyt).isShown());
        assertTrue(texts(again).toString(), texts(again).toString().contains("我会准时到场"));
        assertTrue(texts(again).contains("参加"));
    }

    @Test
    public void popupShowsTheCountsAndFiveAttendeesAndSeeMoreShowsAll() throws Exception {
        MeetingDetailActivity detail = openDetail(meetings(), "2026年度工作总结大会");
        detail.findViewById(R.id.toolBarRightImageView).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View info = popup.getContentView();
        List<String> texts = texts(info);
        assertEquals("李四", texts(info.findViewById(R.id.Moderator)).get(0));
        assertEquals(Arrays.asList("2", "1", "1", "2"), Arrays.asList(
                texts(info.findViewById(R.id.Participate_no)).get(0), texts(info.findViewById(R.id.not_Participate_no)).get(0),
                texts(info.findViewById(R.id.unkown)).get(0), texts(info.findViewById(R.id.untreated)).get(0)));
        assertTrue(texts.containsAll(Arrays.asList("张三", "钱七")));
        assertFalse(texts.contains("孙八"));

        info.findViewById(R.id.see_more).performClick();
        AttendTheMeetingDetail all = (AttendTheMeetingDetail) follow(detail);
        RecyclerView people = (RecyclerView) all.findViewById(R.id.list_view);
        people.measure(0, 0);
        people.layout(0, 0, 1080, 3000);
        List<String> shown = texts(people);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("孙八", "未处理", "王五", "待定")));
        assertEquals(6, people.getAdapter().getItemCount());
    }

    @Test
    public void searchFindsAMeetingAndOpensIt() throws Exception {
        MeetingList list = meetings();
        list.findViewById(R.id.toolBarRightImageView).performClick();
        MeetingSearchActivity search = (MeetingSearchActivity) follow(list);
        ((EditText) search.findViewById(R.id.etSearch)).setText("培训");
        settle(1200);
        assertEquals(Arrays.asList("不参加 新办公系统培训 张三 2026-12-11 10:00"), rows(search));

        ((EditText) search.findViewById(R.id.etSearch)).setText("");
        settle(300);
        assertTrue(rows(search).isEmpty());
        ((EditText) search.findViewById(R.id.etSearch)).setText("例会");
        settle(1200);
        tap(search, "技术部周例会");
        Intent next = waitForStart(search);
        assertEquals(MeetingDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("m2", next.getStringExtra(MeetingDetailActivity.KEY_MEETING_ID));
    }

    @Test
    public void aPushOfAnUnknownMeetingShowsTheServerMessageWithoutRetry() throws Exception {
        loginToMain();
        NotificationMessage push = new NotificationMessage();
        push.setType("9");
        push.setId("m9");
        push.setMsgId("");
        Intent intent = NotificationIntentBuilder.buildIntent(RuntimeEnvironment.getApplication(), push);
        MeetingDetailActivity detail = open(MeetingDetailActivity.class, intent);
        settle(800);
        assertTrue(detail.findViewById(R.id.load_error_tip_lyt).isShown());
        assertTrue(texts(detail).contains("该会议不存在或已被删除"));
        assertFalse(detail.findViewById(R.id.error_text).isClickable());
    }
}
