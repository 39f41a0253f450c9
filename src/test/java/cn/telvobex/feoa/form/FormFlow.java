package cn.telvobex.feoa.form;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import cn.telvobex.android.library.view.pulltorefreshlistview.FEPullToRefreshListView;
import cn.telvobex.android.shared.utility.ApiClient;
import cn.telvobex.feoa.AppFlow;
import cn.telvobex.feoa.FEMainActivity;
import cn.telvobex.feoa.InitialActivity;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.auth.login.view.LoginActivity;
import cn.telvobex.feoa.collaboration.activity.CollaborationDetailActivity;
import cn.telvobex.feoa.collaboration.activity.CollaborationListFragment;
import cn.telvobex.feoa.collaboration.utility.DataStack;
import cn.telvobex.feoa.commonality.bean.FEListItem;
import cn.telvobex.feoa.commonality.list.ListPageFragment;
import oaserver.ListPart;

import static org.robolectric.Shadows.shadowOf;

/**
 * Steps of the form tests: the forms to do are 李四's (lisi), opened from the 事项 tab's to-do
 * page; the texts of screens and list rows; the form pages' side of the JS bridge.
 */
public abstract class FormFlow extends AppFlow {

    @Before
    public void clearShared() {
        DataStack.getInstance().clear();
    }

    /** Logs in as 李四 and opens the form with the title from the to-do page of the 事项 tab. */
    protected CollaborationDetailActivity openToDo(String title) throws Exception {
        FEMainActivity main = loginAs("lisi", "654321");
        ListPageFragment page = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CollaborationListFragment) {
                for (Fragment child : f.getChildFragmentManager().getFragments()) {
                    if (child instanceof ListPageFragment && ((ListPageFragment) child).getRequestType().getValue() == 0) {
                        page = (ListPageFragment) child;
                    }
                }
            }
        }
        ListView list = ((FEPullToRefreshListView) page.getView().findViewById(R.id.listview)).getRefreshableView();
        for (int wait = 0; wait < 150; wait++) {
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                if (item instanceof FEListItem && title.equals(((FEListItem) item).getTitle())) {
                    list.performItemClick(adapter.getView(i, null, list), i, i);
                    CollaborationDetailActivity detail = (CollaborationDetailActivity) follow(main);
                    settle(800);
                    return detail;
                }
            }
            settle(100);
        }
        throw new AssertionError("no to-do " + title);
    }

    /** The opinion field of the opinion screen. */
    protected static EditText opinion(Activity idea) {
        return (EditText) idea.findViewById(R.id.input_et).findViewById(R.id.voice_input_edit);
    }

    protected static void rightText(Activity screen) {
        screen.findViewById(R.id.toolBarRightTextView).performClick();
    }

    protected static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.toolBarTitleTextView)).getText().toString();
    }

    /** The text of each row of a list, as the list's adapter draws it. */
    protected static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(String.join(" ", texts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }

    /** Taps the first row of the list whose text contains the text. */
    protected static void tapRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (String.join(" ", texts(row)).contains(text)) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + rows(list));
    }

    /** The stand-in's state. */
    protected com.google.gson.JsonObject serverData() throws Exception {
        Method data = server.getClass().getDeclaredMethod("data");
        data.setAccessible(true);
        return (com.google.gson.JsonObject) data.invoke(server);
    }

    /** The ids of the rows of one list of a user on the server. */
    protected String listIds(String user, String type) throws Exception {
        StringBuilder ids = new StringBuilder();
        for (com.google.gson.JsonElement row : ListPart.rows(serverData(), user, type)) {
            ids.append(row.getAsJsonArray().get(0).getAsString()).append(' ');
        }
        return ids.toString().trim();
    }

    protected com.google.gson.JsonObject form(String id) throws Exception {
        return serverData().getAsJsonObject("collaborations").getAsJsonObject(id);
    }

    /** The page's answer to the screen, through the object the screen gave the page as FEClient. */
    protected static void pageAnswers(Activity screen, String json) throws Exception {
        WebView web = (WebView) screen.findViewById(R.id.js_control_webview);
        Object bridge = shadowOf(web).getJavascriptInterface("FEClient");
        Method post = bridge.getClass().getDeclaredMethod("postMessage", String.class);
        post.setAccessible(true);
        post.invoke(bridge, json);
        settle(300);
    }

    protected static String lastLoaded(Activity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.js_control_webview)).getLastLoadedUrl();
    }

    /** What the page's script posts to the server: its fields, with the session the page has. */
    protected static String pagePost(String path, String fields) throws Exception {
        String url = ApiClient.getServerUrl() + path;
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        http.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
        OutputStream out = http.getOutputStream();
        out.write(fields.getBytes(StandardCharsets.UTF_8));
        out.close();
        InputStream in = http.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        in.close();
        return body.toString("UTF-8");
    }
}
