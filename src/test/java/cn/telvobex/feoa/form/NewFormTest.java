package cn.telvobex.feoa.form;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;

import cn.telvobex.android.library.utility.LoadingDialog;
import cn.telvobex.android.library.view.pulltorefreshlistview.FEPullToRefreshListView;
import cn.telvobex.android.shared.utility.ApiClient;
import cn.telvobex.feoa.FEMainActivity;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.collaboration.activity.CollaborationDetailActivity;
import cn.telvobex.feoa.collaboration.activity.CollaborationListFragment;
import cn.telvobex.feoa.commonality.FormSearchActivity;
import cn.telvobex.feoa.form.bean.FormListItemInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Forms filled in on the server's pages: a new form found from the 新建 menu, filled in and
 * started; a web form to do handled on its page; the pages' alerts and loading.
 */
@RunWith(RobolectricTestRunner.class)
public class NewFormTest extends FormFlow {

    /** 新建 → 新建表单 from the 事项 tab's menu. */
    private Activity formSearch(FEMainActivity main) throws Exception {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CollaborationListFragment) {
                f.getView().findViewById(R.id.toolbarNavigation).performClick();
            }
        }
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView grid = findGrid(menu.getContentView());
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        return follow(main);
    }

    private static ListView searchList(Activity search) {
        return ((FEPullToRefreshListView) search.findViewById(R.id.form_search_listview)).getRefreshableView();
    }

    /** The form list rows: a form's name, with "+icon" when its icon has arrived. */
    private static String formRows(ListView list) {
        StringBuilder rows = new StringBuilder();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof FormListItemInfo) {
                View row = adapter.getView(i, null, list);
                ImageView icon = (ImageView) row.findViewById(R.id.form_list_item_headimage);
                boolean shown = icon.getVisibility() == View.VISIBLE && icon.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) icon.getDrawable()).getBitmap() != null
                        && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() > 1;
                rows.append(((FormListItemInfo) adapter.getItem(i)).getFormTypeItem().getFormName())
                        .append(shown ? "+icon" : "").append(' ');
            }
        }
        return rows.toString().trim();
    }

    private static void tapForm(ListView list, String name) throws Exception {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof FormListItemInfo && name.equals(((FormListItemInfo) item).getFormTypeItem().getFormName())) {
                list.performItemClick(adapter.getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no form " + name + " in " + formRows(list));
    }

    @Test
    public void aFormFoundBySearchIsFilledInOnItsPageAndStarted() throws Exception {
        Activity search = formSearch(loginAs("lisi", "654321"));
        assertTrue(search instanceof FormSearchActivity);
        EditText key = (EditText) search.findViewById(R.id.etSearch);
        // The user types into the search field (Robolectric keeps the activity's focus itself).
        shadowOf(search).setCurrentFocus(key);
        key.setText("类");
        settle(1000);
        assertEquals("人事类 财务类", formRows(searchList(search)));
        tapForm(searchList(search), "人事类");
        settle(1500);
        // Forms show their icon from the server once it has arrived.
        assertEquals("请假申请单+icon", formRows(searchList(search)));
        tapForm(searchList(search), "请假申请单");
        Activity page = follow(search);
        assertTrue(page instanceof NewFormActivity);
        assertEquals("请假申请单", title(page));
        assertEquals(ApiClient.getServerUrl() + "/servlet/formPage?template=t1", lastLoaded(page));

        rightText(page);
        assertEquals("javascript:FEForm.execute({\"actionType\":0})", lastLoaded(page));
        pageAnswers(page, "{\"actionType\":0,\"result\":\"0\"}");
        assertEquals("javascript:FEForm.execute({\"actionType\":1})", lastLoaded(page));
        // The page saves its fields on the server and tells the screen the new form's key.
        JsonObject saved = JsonParser.parseString(pagePost("/servlet/formPage?template=t1", "days=3&reason=%E5%9B%9E%E5%AE%B6")).getAsJsonObject();
        assertEquals("0", saved.get("errorCode").getAsString());
        String key11 = saved.get("formKeyId").getAsString();
        pageAnswers(page, "{\"actionType\":1,\"result\":\"0\",\"formKeyId\":\"" + key11 + "\"}");

        Activity send = follow(page);
        settle(1500);
        assertTrue(send instanceof FormSendToDisposeActivity);
        assertEquals("[部门审批=>张三, 人事备案]", rows((ListView) send.findViewById(R.id.form_node_choice_listview)).toString());
        rightText(send);
        Activity list = follow(send);
        assertTrue(list instanceof FormListActivity);
        assertEquals(send.getString(R.string.message_operation_alert), toastText());
        assertTrue(listIds("1002", "4").contains(key11));
        assertTrue(listIds("1002", "2").contains(key11));
        assertTrue(listIds("1001", "0").contains(key11));
        assertEquals("请假申请单（李四）", form(key11).get("title").getAsString());
        assertEquals("回家", form(key11).getAsJsonObject("formData").get("reason").getAsString());

        // The form list browses the levels from the top.
        settle(1000);
        ListView levels = (ListView) list.findViewById(R.id.form_list_listview);
        assertEquals("人事类 财务类", formRows(levels));
        tapForm(levels, "财务类");
        settle(1000);
        assertEquals("费用报销单+icon", formRows(levels));
    }

    @Test
    public void aSearchWithoutMatchesShowsTheEmptyViewAndAFailedCheckStaysOnThePage() throws Exception {
        Activity search = formSearch(loginAs("lisi", "654321"));
        shadowOf(search).setCurrentFocus(search.findViewById(R.id.etSearch));
        ((EditText) search.findViewById(R.id.etSearch)).setText("工资");
        settle(1000);
        assertEquals("", formRows(searchList(search)));
        assertEquals(View.VISIBLE, search.findViewById(R.id.error_layout).getVisibility());
        ((EditText) search.findViewById(R.id.etSearch)).setText("报销");
        settle(1000);
        tapForm(searchList(search), "费用报销单");
        Activity page = follow(search);
        rightText(page);
        pageAnswers(page, "{\"actionType\":0,\"result\":\"1\",\"message\":\"请填写报销金额\"}");
        assertEquals("请填写报销金额", toastText());
        assertFalse(LoadingDialog.isShowing());
        assertTrue(shadowOf(page).getNextStartedActivity() == null);
        // Leaving the page asks first.
        page.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertEquals(page.getString(R.string.form_exit_edit_tig),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(page.isFinishing());
    }

    @Test
    public void aWebFormToDoIsSavedOnItsPageThenSentToTheNextHandler() throws Exception {
        CollaborationDetailActivity detail = openToDo("费用报销单（王五）");
        detail.findViewById(R.id.collabortion_detail_dispose_bnt).performClick();
        Activity page = follow(detail);
        assertTrue(page instanceof FormHandleActivity);
        assertEquals(ApiClient.getServerUrl() + "/servlet/formPage?id=c9", lastLoaded(page));
        rightText(page);
        pageAnswers(page, "{\"actionType\":0,\"result\":\"0\"}");
        JsonObject saved = JsonParser.parseString(pagePost("/servlet/formPage?id=c9", "amount=900")).getAsJsonObject();
        assertEquals("c9", saved.get("formKeyId").getAsString());
        pageAnswers(page, "{\"actionType\":1,\"result\":\"0\",\"formKeyId\":\"c9\"}");
        Activity send = follow(page);
        settle(1500);
        ListView nodes = (ListView) send.findViewById(R.id.form_node_choice_listview);
        assertEquals("[财务审核]", rows(nodes).toString());
        tapRow((ListView) send.findViewById(R.id.form_deliver_choice_person_listview), "王五");
        rightText(send);
        waitForStart(send);
        assertTrue(listIds("1003", "0").contains("c9"));
        assertFalse(listIds("1002", "0").contains("c9"));
        assertEquals("900", form("c9").getAsJsonObject("formData").get("amount").getAsString());
        assertEquals("{\"formKeyId\":\"c9\"}", form("c9").get("requiredData").getAsString());
    }

    @Test
    public void formPagesShowAlertsAndLoading() throws Exception {
        CollaborationDetailActivity detail = openToDo("费用报销单（王五）");
        detail.findViewById(R.id.collabortion_detail_dispose_bnt).performClick();
        Activity page = follow(detail);
        WebView web = (WebView) page.findViewById(R.id.js_control_webview);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        chrome.onProgressChanged(web, 10);
        assertTrue(LoadingDialog.isShowing());
        chrome.onProgressChanged(web, 100);
        assertFalse(LoadingDialog.isShowing());

        final boolean[] confirmed = {false};
        Class<?> receiverType = Class.forName("android.webkit.JsResult$ResultReceiver");
        Object receiver = Proxy.newProxyInstance(receiverType.getClassLoader(), new Class<?>[] {receiverType},
                (proxy, method, args) -> {
                    confirmed[0] = "onJsResultComplete".equals(method.getName());
                    return null;
                });
        Constructor<JsResult> make = JsResult.class.getDeclaredConstructor(receiverType);
        make.setAccessible(true);
        assertTrue(chrome.onJsAlert(web, lastLoaded(page), "请填写报销金额", make.newInstance(receiver)));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请填写报销金额", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        assertTrue(confirmed[0]);
    }
}
