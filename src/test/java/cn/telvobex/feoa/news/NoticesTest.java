package cn.telvobex.feoa.news;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.dk.view.drop.WaterDrop;
import com.google.gson.JsonArray;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import cn.telvobex.feoa.FEMainActivity;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.FECordovaActivity;
import cn.telvobex.feoa.event.EventJPushRefreshMessageCenter;
import cn.telvobex.feoa.knowledge.KnowledgeActivity;
import cn.telvobex.feoa.notice.NoticeListFragment;
import oaserver.ListPart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 通知 tab: new and history notices, clearing the new ones by dragging the badge, the reload
 * on a push, and a knowledge notice opening its page and being marked read.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest extends NewsFlow {

    @Test
    public void noticeTabShowsNewAndHistoryNoticesAndOpensANewsNotice() throws Exception {
        FEMainActivity main = loginToMain();
        NoticeListFragment notices = tabFragment(main, 1, NoticeListFragment.class);
        assertEquals(Arrays.asList("《公文写作规范》已发布到知识库", "年会节目评选投票", "我公司荣获年度优秀企业称号"),
                titles(page(notices, 18)));
        assertEquals(Arrays.asList("部门例会日程已更新"), titles(page(notices, 19)));
        assertTrue(texts(notices.getView().findViewById(R.id.toolBar)).contains("新通知"));

        tapRow(page(notices, 18), "我公司荣获年度优秀企业称号");
        Intent next = waitForStart(main);
        assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("m18-3", next.getStringExtra("MSGID"));
        assertEquals(5, next.getIntExtra("RequestType", 0));
    }

    @Test
    public void draggingTheBadgeAwayMovesTheNewNoticesToHistory() throws Exception {
        FEMainActivity main = loginToMain();
        NoticeListFragment notices = tabFragment(main, 1, NoticeListFragment.class);
        titles(page(notices, 18));
        WaterDrop badge = (WaterDrop) notices.getView().findViewById(R.id.drop);
        assertTrue(badge.isShown());
        assertEquals("3", texts(badge).get(0));

        int[] at = new int[2];
        badge.getLocationOnScreen(at);
        float x = at[0] + badge.getWidth() / 2f;
        float y = at[1] + badge.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        badge.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        badge.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x + 200, y + 300, 0));
        badge.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x + 200, y + 300, 0));
        settle(800);

        assertEquals("消息已清除", toastText());
        assertEquals(View.GONE, badge.getVisibility());
        assertTrue(serverList("18").isEmpty());
        assertEquals(Arrays.asList("s1", "k1", "v1", "n1"), serverList("19"));
        assertTrue(titles(page(notices, 18)).isEmpty());
    }

    @Test
    public void aPushReloadsTheNewNotices() throws Exception {
        FEMainActivity main = loginToMain();
        NoticeListFragment notices = tabFragment(main, 1, NoticeListFragment.class);
        assertEquals(3, titles(page(notices, 18)).size());
        JsonArray row = new JsonArray();
        for (String cell : new String[] {"v2", "食堂满意度调查", "行政部", "2026-12-15 08:00", "m18-4", "36", "投票"}) {
            row.add(cell);
        }
        ListPart.rows(serverData(), "1001", "18").add(row);

        EventJPushRefreshMessageCenter push = new EventJPushRefreshMessageCenter();
        push.type = 36;
        EventBus.getDefault().post(push);
        assertTrue(eventually(() -> titles(page(notices, 18)).contains("食堂满意度调查")));
        assertEquals("4", texts(notices.getView().findViewById(R.id.drop)).get(0));
    }

    @Test
    public void aKnowledgeNoticeOpensItsPageAndIsMarkedRead() throws Exception {
        FEMainActivity main = loginToMain();
        NoticeListFragment notices = tabFragment(main, 1, NoticeListFragment.class);
        tapRow(page(notices, 18), "《公文写作规范》已发布到知识库");
        KnowledgeActivity redirect = (KnowledgeActivity) follow(main);
        FECordovaActivity page = (FECordovaActivity) follow(redirect);
        assertTrue(redirect.isFinishing());
        settle(800);

        WebView web = findWebView(page.getWindow().getDecorView());
        assertEquals("file:///android_asset/wechat/html/knowledge/km.html?activeid=k1",
                shadowOf(web).getLastLoadedUrl());
        assertTrue(texts(page).contains("知识管理"));
        assertEquals(Arrays.asList("v1", "n1"), serverList("18"));
        assertTrue(serverList("19").contains("k1"));
    }

    static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
