package cn.telvobex.feoa.news;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import cn.telvobex.android.library.view.pulltorefreshlistview.FEPullToRefreshListView;
import cn.telvobex.feoa.AppFlow;
import cn.telvobex.feoa.FEMainActivity;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.bean.FEListItem;
import cn.telvobex.feoa.commonality.list.ListPageFragment;
import oaserver.ListPart;

/**
 * Steps shared by the notice, news, report and module-page tests: a tab's fragment, its list
 * pages and their rows, the texts a screen shows, the stand-in's lists.
 */
public abstract class NewsFlow extends AppFlow {

    /** Opens the main screen's tab at the position and returns its fragment of the type. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T tabFragment(FEMainActivity main, int position, Class<T> type) throws Exception {
        tab(main, position);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The list page of the list type under the tab fragment. */
    static ListPageFragment page(Fragment parent, int type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (f instanceof ListPageFragment && ((ListPageFragment) f).getRequestType().getValue() == type) {
                return (ListPageFragment) f;
            }
        }
        throw new AssertionError("no page " + type);
    }

    static ListView listView(ListPageFragment page) {
        return ((FEPullToRefreshListView) page.getView().findViewById(R.id.listview)).getRefreshableView();
    }

    /** The titles of the page's rows once the server's answer is in. */
    static List<String> titles(ListPageFragment page) throws InterruptedException {
        settle(300);
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = listView(page).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof FEListItem) {
                titles.add(((FEListItem) adapter.getItem(i)).getTitle());
            }
        }
        return titles;
    }

    /** Taps the page's row with the title. */
    static void tapRow(ListPageFragment page, String title) throws InterruptedException {
        titles(page);
        ListView list = listView(page);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof FEListItem && title.equals(((FEListItem) item).getTitle())) {
                list.performItemClick(adapter.getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** The stand-in's state. */
    JsonObject serverData() throws Exception {
        java.lang.reflect.Method data = server.getClass().getDeclaredMethod("data");
        data.setAccessible(true);
        return (JsonObject) data.invoke(server);
    }

    /** The ids (first cells) of a list of zhangsan's on the server. */
    List<String> serverList(String type) throws Exception {
        List<String> ids = new ArrayList<>();
        for (com.google.gson.JsonElement row : ListPart.rows(serverData(), "1001", type)) {
            ids.add(((JsonArray) row).get(0).getAsString());
        }
        return ids;
    }
}
