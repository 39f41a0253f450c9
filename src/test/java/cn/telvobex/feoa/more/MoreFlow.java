package cn.telvobex.feoa.more;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.telvobex.android.library.view.pulltorefreshlistview.FEPullToRefreshListView;
import cn.telvobex.feoa.AppFlow;
import cn.telvobex.feoa.FEMainActivity;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.bean.FEListItem;
import cn.telvobex.feoa.commonality.list.ListPageFragment;


/**
 * Steps of the More tab, attachment and search tests: a tab's fragment, a list page's rows,
 * attachments of the data file's matter, the texts a screen shows.
 */
public abstract class MoreFlow extends AppFlow {

    @org.junit.Before
    public void restartDownloads() throws Exception {
        // The app's one download manager belongs to the process: each test starts a new one,
        // which loads the download records kept for the user.
        java.lang.reflect.Field manager = cn.telvobex.android.library.utility.download.DownLoadService.class
                .getDeclaredField("manager");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    /** Taps the tab at the position and returns its fragment of the type. */
    static <T extends Fragment> T tabFragment(FEMainActivity main, int position, Class<T> type) throws Exception {
        tab(main, position);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Waits for a page of rows under the view (a list page) and taps the row with the title. */
    static Activity openRow(Fragment owner, String title) throws Exception {
        for (int wait = 0; wait < 60; wait++) {
            for (Fragment f : owner.getChildFragmentManager().getFragments()) {
                if (!(f instanceof ListPageFragment) || f.getView() == null) {
                    continue;
                }
                ListView list = ((FEPullToRefreshListView) f.getView().findViewById(R.id.listview)).getRefreshableView();
                ListAdapter adapter = list.getAdapter();
                for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                    Object item = adapter.getItem(i);
                    if (item instanceof FEListItem && title.equals(((FEListItem) item).getTitle())) {
                        list.performItemClick(adapter.getView(i, null, list), i, i);
                        Activity opened = follow(f.getActivity());
                        settle(800);
                        return opened;
                    }
                }
            }
            settle(100);
        }
        throw new AssertionError("no row " + title);
    }

    /** The title of the data file's matter whose attachments (GUID g-c1) the tests use. */
    static final String MATTER = "关于召开年度工作会议的通知";

    /** Opens the to-do matter with attachments from the 事项 tab; returns its attachment rows. */
    static ListView matterAttachments(FEMainActivity main) throws Exception {
        tab(main, 0);
        Fragment matters = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof cn.telvobex.feoa.collaboration.activity.CollaborationListFragment) {
                matters = f;
            }
        }
        Activity detail = openRow(matters, MATTER);
        return (ListView) detail.findViewById(R.id.attachment_list);
    }

    /** The file saved in the download folder under a name of the app's making, or null. */
    static java.io.File downloaded(String ending) {
        java.io.File[] files = new java.io.File(cn.telvobex.feoa.collaboration.utility.AppInfo.getDownloadDir()).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].getName().endsWith(ending)) {
                return files[i];
            }
        }
        return null;
    }

    /** Waits until a file with the ending is downloaded. */
    static java.io.File waitForDownload(String ending) throws InterruptedException {
        java.io.File file = null;
        for (int i = 0; i < 150 && file == null; i++) {
            settle(100);
            file = downloaded(ending);
        }
        settle(300);
        return file;
    }

    /** Files one more attachment of the given content under the matter's GUID on the server. */
    void addAttachment(String name, byte[] content) throws Exception {
        java.lang.reflect.Method data = server.getClass().getDeclaredMethod("data");
        data.setAccessible(true);
        com.google.gson.JsonObject file = new com.google.gson.JsonObject();
        file.addProperty("name", name);
        file.addProperty("guid", "g-c1");
        file.addProperty("base64", java.util.Base64.getEncoder().encodeToString(content));
        ((com.google.gson.JsonObject) data.invoke(server)).getAsJsonObject("files").add("t-" + name.hashCode(), file);
    }

    /** The shown row of the attachment with the name. */
    static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            int position = list.getFirstVisiblePosition() + i;
            Object item = list.getAdapter().getItem(position);
            if (item instanceof cn.telvobex.feoa.collaboration.model.FileInfo
                    && ((cn.telvobex.feoa.collaboration.model.FileInfo) item).getDetailAttachment() != null
                    && name.equals(((cn.telvobex.feoa.collaboration.model.FileInfo) item).getDetailAttachment().getName())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no attachment row " + name);
    }

    /** Taps the attachment row with the name. */
    static void tapRow(ListView list, String name) {
        View row = row(list, name);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, position);
    }

    /** The first view of the type under the view, or null. */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

}
