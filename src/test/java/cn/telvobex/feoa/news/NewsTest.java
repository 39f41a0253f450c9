package cn.telvobex.feoa.news;

import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import cn.telvobex.feoa.FEMainActivity;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.event.EventJPushRefreshNewsMessage;
import oaserver.ListPart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The 公告新闻 tab: news and announcements, the reload on a push, a news item with its related
 * news, and what the screens do with a push for a missing tab or an item the server lacks.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest extends NewsFlow {

    private static JsonArray row(String... cells) {
        JsonArray row = new JsonArray();
        for (String cell : cells) {
            row.add(cell);
        }
        return row;
    }

    @Test
    public void newsTabShowsNewsAndAnnouncementsAndAPushReloadsItsTab() throws Exception {
        FEMainActivity main = loginToMain();
        NewsListFragment news = tabFragment(main, 2, NewsListFragment.class);
        assertEquals(Arrays.asList("我公司荣获年度优秀企业称号", "新办公楼启用仪式顺利举行"), titles(page(news, 5)));
        assertEquals(Arrays.asList("关于元旦放假安排的公告"), titles(page(news, 6)));

        ListPart.rows(serverData(), "1001", "6").add(row("a2", "关于调整作息时间的公告", "人事部", "2026-12-15 09:00", "m6-2", "6"));
        EventJPushRefreshNewsMessage push = new EventJPushRefreshNewsMessage();
        push.type = 6;
        EventBus.getDefault().post(push);
        assertTrue(eventually(() -> titles(page(news, 6)).contains("关于调整作息时间的公告")));
    }

    @Test
    public void newsItemShowsItsContentAndOpensRelatedNewsInPlace() throws Exception {
        FEMainActivity main = loginToMain();
        NewsListFragment news = tabFragment(main, 2, NewsListFragment.class);
        tapRow(page(news, 5), "我公司荣获年度优秀企业称号");
        NewsDetailActivity detail = (NewsDetailActivity) follow(main);
        settle(800);
        List<String> shown = texts(detail);
        assertTrue(shown.contains(detail.getString(R.string.news_detail_news_title)));
        assertTrue(shown.contains("我公司荣获年度优秀企业称号"));
        assertTrue(shown.contains("2026-12-12 09:00"));

        ListView related = (ListView) detail.findViewById(R.id.related_list);
        assertEquals(1, related.getAdapter().getCount());
        assertTrue(texts(related.getAdapter().getView(0, null, related)).contains("新办公楼启用仪式顺利举行"));
        related.performItemClick(related.getAdapter().getView(0, null, related), 0, 0);
        settle(800);
        shown = texts(detail);
        assertTrue(shown.contains("新办公楼启用仪式顺利举行"));
        assertTrue(texts(related.getAdapter().getView(0, null, related)).contains("我公司荣获年度优秀企业称号"));
    }

    @Test
    public void pushForAMissingTabIsIgnoredAndAnItemTheServerLacksShowsItsMessage() throws Exception {
        // Only news for this login: no announcement tab.
        for (JsonElement module : serverData().getAsJsonArray("modules")) {
            if ("公告新闻".equals(((JsonObject) module).get("name").getAsString())) {
                ((JsonObject) module).getAsJsonArray("modules").remove(1);
            }
        }
        ListPart.rows(serverData(), "1001", "5").add(row("gone", "已撤回的新闻", "办公室", "2026-12-01 09:00", "", "5"));
        FEMainActivity main = loginToMain();
        NewsListFragment news = tabFragment(main, 2, NewsListFragment.class);
        EventJPushRefreshNewsMessage push = new EventJPushRefreshNewsMessage();
        push.type = 6;
        EventBus.getDefault().post(push);

        tapRow(page(news, 5), "已撤回的新闻");
        NewsDetailActivity detail = (NewsDetailActivity) follow(main);
        settle(800);
        TextView error = (TextView) detail.findViewById(R.id.error_text);
        assertTrue(error.isShown());
        assertEquals("该新闻不存在或已被删除", error.getText().toString());
        assertFalse(error.isClickable());
    }
}
