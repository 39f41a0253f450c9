package cn.telvobex.feoa.collaboration;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.telvobex.feoa.FEMainActivity;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.collaboration.activity.CollaborationListFragment;
import cn.telvobex.android.library.view.pulltorefreshlistview.FEPullToRefreshListView;
import cn.telvobex.feoa.commonality.list.ListPageFragment;
import cn.telvobex.feoa.search.MessageSearchActivity;
import oaserver.ListPart;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The 事项 tab: one list per list type with the to-do badge, paging, row taps and search.
 */
@RunWith(RobolectricTestRunner.class)
public class MattersTest extends MatterFlow {

    @Test
    public void mattersTabShowsOneListPerTypeWithTheToDoBadge() throws Exception {
        FEMainActivity main = loginToMain();
        CollaborationListFragment matters = matters(main);
        assertEquals("[关于召开年度工作会议的通知, 办公用品采购申请]", titles(page(matters, 0)).toString());
        assertEquals("[第三季度工作总结]", titles(page(matters, 1)).toString());
        assertEquals("[项目进度汇报（草稿）]", titles(page(matters, 3)).toString());
        TextView badge = (TextView) matters.getView().findViewById(R.id.badge_view);
        assertTrue(badge.isShown());
        assertEquals("2", badge.getText().toString());
    }

    @Test
    public void listPagesByTenAndPullUpLoadsTheNextPage() throws Exception {
        com.google.gson.JsonArray done = ListPart.rows(serverData(), "1001", "1");
        for (int i = 1; i <= 11; i++) {
            com.google.gson.JsonArray row = new com.google.gson.JsonArray();
            row.add("p" + i);
            row.add("周报第" + i + "期");
            row.add("李四");
            row.add("2026-11-" + (10 + i) + " 09:00");
            done.add(row);
        }
        FEMainActivity main = loginToMain();
        ListPageFragment page = page(matters(main), 1);
        assertEquals(10, titles(page).size());
        FEPullToRefreshListView pull = (FEPullToRefreshListView) page.getView().findViewById(R.id.listview);
        assertEquals(PullToRefreshBase.Mode.BOTH, pull.getMode());

        // The pull-up gesture ends in the page's refresh listener.
        Field listener = ListPageFragment.class.getDeclaredField("refreshListener");
        listener.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) listener.get(page)).onPullUpToRefresh(pull);
        settle(800);
        assertEquals(12, titles(page).size());
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull.getMode());
    }

    @Test
    public void searchFromTheTabFindsMattersOfThatList() throws Exception {
        FEMainActivity main = loginToMain();
        CollaborationListFragment matters = matters(main);
        page(matters, 0);
        matters.getView().findViewById(R.id.toolBarRightImageView).performClick();
        Intent next = waitForStart(main);
        assertEquals(0, next.getIntExtra("request_type", -1));
        assertEquals("待办事项", next.getStringExtra("request_NAME"));
        MessageSearchActivity search = (MessageSearchActivity) open(MessageSearchActivity.class, next);
        ((EditText) search.findViewById(R.id.etSearch)).setText("采购");
        settle(1200);
        assertTrue(texts(search).contains("办公用品采购申请"));
        assertTrue(!texts(search).contains("关于召开年度工作会议的通知"));
    }
}
