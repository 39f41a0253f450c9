package cn.telvobex.feoa.news;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import cn.telvobex.android.library.view.pulltorefreshlistview.FEPullToRefreshListView;
import cn.telvobex.feoa.FEMainActivity;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.FECordovaActivity;
import cn.telvobex.feoa.more.ExtendModuleFragment;
import cn.telvobex.feoa.report.ReportDetailActivity;
import cn.telvobex.feoa.report.ReportListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 扩展功能 tab: its entries, the report list with paging and a report's page from the server,
 * and the knowledge, vote, schedule and activity pages.
 */
@RunWith(RobolectricTestRunner.class)
public class ModulesTest extends NewsFlow {

    /** The entries of the 扩展功能 tab, each as the list shows it (a bound row). */
    @SuppressWarnings("unchecked")
    private static List<View> entries(FEMainActivity main) throws Exception {
        ExtendModuleFragment modules = tabFragment(main, 4, ExtendModuleFragment.class);
        RecyclerView list = (RecyclerView) modules.getView().findViewById(R.id.extend_module_listview);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    @Test
    public void extensionTabListsTheModulesAndOpensTheirPages() throws Exception {
        FEMainActivity main = loginToMain();
        List<String> names = new ArrayList<>();
        for (View entry : entries(main)) {
            names.addAll(texts(entry));
        }
        for (String name : new String[] {"会议", "报表", "知识库", "投票", "日程安排", "活动"}) {
            assertTrue(names + " lacks " + name, names.contains(name));
        }

        String[][] pages = {{"知识库", "知识管理", "knowledge/km.html"}, {"投票", "投票管理", "vote/vote-page.html"},
                {"日程安排", "日程管理", "schedule/schedule.html"}, {"活动", "活动", "activity/activity_list.html"}};
        for (String[] page : pages) {
            Activity redirect = openModule(main, page[0]);
            FECordovaActivity cordova = (FECordovaActivity) follow(redirect);
            assertTrue(redirect.isFinishing());
            assertTrue(texts(cordova).contains(page[1]));
            WebView web = NoticesTest.findWebView(cordova.getWindow().getDecorView());
            assertEquals("file:///android_asset/wechat/html/" + page[2], shadowOf(web).getLastLoadedUrl());
            InputStream bundled = cordova.getAssets().open("wechat/html/" + page[2]);
            bundled.close();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void reportListPagesByTenAndOpensTheReportPageOfTheServer() throws Exception {
        for (int i = 1; i <= 11; i++) {
            JsonObject report = new JsonObject();
            report.addProperty("reportName", "月度考勤表" + i);
            report.addProperty("searchPageUrl", "/report/k" + i + ".html");
            report.addProperty("html", "<html><body>考勤" + i + "</body></html>");
            serverData().getAsJsonArray("reports").add(report);
        }
        FEMainActivity main = loginToMain();
        ReportListActivity reports = (ReportListActivity) openModule(main, "报表");
        settle(800);
        FEPullToRefreshListView pull = reports.getListView();
        ListView list = pull.getRefreshableView();
        assertEquals(10, names(list).size());
        assertEquals("部门费用统计表", names(list).get(0));
        assertEquals(PullToRefreshBase.Mode.BOTH, pull.getMode());
        Field listener = PullToRefreshBase.class.getDeclaredField("onRefreshListener2");
        listener.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) listener.get(pull)).onPullUpToRefresh(pull);
        settle(800);
        assertEquals(13, names(list).size());
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull.getMode());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent next = waitForStart(reports);
        ReportDetailActivity detail = open(ReportDetailActivity.class, next);
        assertTrue(texts(detail).contains("部门费用统计表"));
        String url = shadowOf((WebView) detail.findViewById(R.id.report_detail_webview)).getLastLoadedUrl();
        assertEquals("http://" + server.getAddress() + ":" + server.getPort() + "/report/r1.html", url);
        // The page comes with the session the web view was given; without it the server refuses.
        assertTrue(fetch(url, CookieManager.getInstance().getCookie(url)).contains("<td>办公室</td><td>12000</td>"));
        assertEquals("401", fetch(url, null));
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return names;
    }

    /** The page's text, or the status when it is not 200. */
    private static String fetch(String url, String cookie) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        if (cookie != null) {
            http.setRequestProperty("Cookie", cookie);
        }
        if (http.getResponseCode() != 200) {
            return String.valueOf(http.getResponseCode());
        }
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
