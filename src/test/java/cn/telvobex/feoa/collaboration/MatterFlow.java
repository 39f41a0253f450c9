package cn.telvobex.feoa.collaboration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import cn.telvobex.android.library.view.pulltorefreshlistview.FEPullToRefreshListView;
import cn.telvobex.feoa.AppFlow;
import cn.telvobex.feoa.FEMainActivity;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.collaboration.activity.CollaborationDetailActivity;
import cn.telvobex.feoa.collaboration.activity.CollaborationListFragment;
import cn.telvobex.feoa.collaboration.utility.DataStack;
import cn.telvobex.feoa.commonality.bean.FEListItem;
import cn.telvobex.feoa.commonality.list.ListPageFragment;

/**
 * Steps shared by the matters tests: the 事项 tab's pages, their rows, opening a row, the texts
 * a screen shows, dialog buttons.
 */
public abstract class MatterFlow extends AppFlow {

    @Before
    public void clearShared() {
        DataStack.getInstance().clear();
    }

    static CollaborationListFragment matters(FEMainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CollaborationListFragment) {
                return (CollaborationListFragment) f;
            }
        }
        throw new AssertionError("no 事项 tab");
    }

    /** Shows the page of the list type (0 待办 ... 4 已发) and returns it. */
    static ListPageFragment page(CollaborationListFragment matters, int type) {
        ViewPager pager = (ViewPager) matters.getView().findViewById(R.id.viewpager_collaboration);
        for (Fragment f : matters.getChildFragmentManager().getFragments()) {
            if (f instanceof ListPageFragment && ((ListPageFragment) f).getRequestType().getValue() == type) {
                pager.setCurrentItem(type);
                return (ListPageFragment) f;
            }
        }
        throw new AssertionError("no page " + type);
    }

    static ListView listView(ListPageFragment page) {
        return ((FEPullToRefreshListView) page.getView().findViewById(R.id.listview)).getRefreshableView();
    }

    /** The titles of the page's rows, once it shows some (an empty page after 6 s). */
    static List<String> titles(ListPageFragment page) throws InterruptedException {
        List<String> titles = shownTitles(page);
        for (int i = 0; i < 150 && titles.isEmpty(); i++) {
            settle(100);
            titles = shownTitles(page);
        }
        return titles;
    }

    static List<String> shownTitles(ListPageFragment page) {
        ListAdapter adapter = listView(page).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof FEListItem) {
                titles.add(((FEListItem) adapter.getItem(i)).getTitle());
            }
        }
        return titles;
    }

    /** Taps the row with the title and opens the detail it starts. */
    static CollaborationDetailActivity openRow(ListPageFragment page, String title) throws Exception {
        if (titles(page).isEmpty()) {
            // A slow machine: the first load has not come back; the user pulls down to refresh.
            System.err.println("list " + page.getRequestType() + " empty, error layout shown: "
                    + page.getView().findViewById(R.id.error_layout).isShown() + "; refreshing");
            page.reload();
            titles(page);
        }
        ListView list = listView(page);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof FEListItem && title.equals(((FEListItem) item).getTitle())) {
                list.performItemClick(adapter.getView(i, null, list), i, i);
                CollaborationDetailActivity detail = (CollaborationDetailActivity) follow(page.getActivity());
                settle(800);
                return detail;
            }
        }
        throw new AssertionError("no row " + title + " in " + shownTitles(page) + " of list "
                + page.getRequestType() + ", last toast " + toastText());
    }

    /** Logs in and opens the row of the list type with the title. */
    CollaborationDetailActivity openMatter(int type, String title) throws Exception {
        FEMainActivity main = loginToMain();
        return openRow(page(matters(main), type), title);
    }

    /** Presses the button (DialogInterface.BUTTON_POSITIVE, ...) of the latest dialog. */
    static void pressDialog(int which) throws InterruptedException {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        }
        settle(100);
    }

    /** Taps a button; an ImageAndTextButton takes taps on its inner container. */
    static void press(View button) {
        if (button instanceof cn.telvobex.feoa.commonality.view.ImageAndTextButton) {
            ((ViewGroup) button).getChildAt(0).performClick();
        } else {
            button.performClick();
        }
    }

    static final int YES = DialogInterface.BUTTON_POSITIVE;
    static final int NO = DialogInterface.BUTTON_NEGATIVE;

    /** The stand-in's state, to set up data a test needs beyond the data file. */
    com.google.gson.JsonObject serverData() throws Exception {
        java.lang.reflect.Method data = server.getClass().getDeclaredMethod("data");
        data.setAccessible(true);
        return (com.google.gson.JsonObject) data.invoke(server);
    }

    /** In the flow editor, adds the person with the name below the selected node and confirms. */
    @SuppressWarnings("unchecked")
    static void addPersonToFlow(Activity editor, String name) throws Exception {
        editor.findViewById(R.id.workflow_add_btn).performClick();
        Intent pick = startedForResult(editor).intent;
        Activity picker = open((Class<Activity>) Class.forName(pick.getComponent().getClassName()), pick);
        settle(800);
        ListView people = (ListView) picker.findViewById(R.id.person_select_list);
        for (int i = 0; i < people.getAdapter().getCount(); i++) {
            View row = people.getAdapter().getView(i, null, people);
            if (texts(row).contains(name)) {
                people.performItemClick(row, i, i);
            }
        }
        picker.findViewById(R.id.toolBarRightTextView).performClick();
        shadowOf(editor).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        editor.findViewById(R.id.toolBarRightTextView).performClick();
    }
}
