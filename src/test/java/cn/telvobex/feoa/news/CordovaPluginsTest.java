package cn.telvobex.feoa.news;

import android.app.AlertDialog;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cn.telvobex.feoa.FEMainActivity;
import cn.telvobex.feoa.collaboration.utility.AppInfo;
import cn.telvobex.feoa.commonality.FECordovaActivity;
import cn.telvobex.feoa.notice.NoticeListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Cordova plugins of the module pages, called as the page's cordova.exec calls them through
 * the web view's bridge (no JavaScript runs in the host): appinit, log, close and FileDownload.
 */
@RunWith(RobolectricTestRunner.class)
public class CordovaPluginsTest extends NewsFlow {

    private WebView web;

    /** Opens the knowledge page from its notice. */
    private FECordovaActivity knowledgePage() throws Exception {
        FEMainActivity main = loginToMain();
        NoticeListFragment notices = tabFragment(main, 1, NoticeListFragment.class);
        tapRow(page(notices, 18), "《公文写作规范》已发布到知识库");
        FECordovaActivity page = (FECordovaActivity) follow(follow(main));
        web = NoticesTest.findWebView(page.getWindow().getDecorView());
        return page;
    }

    /** What the page's cordova.exec(ok, fail, service, action, args) hands to the app. */
    private String exec(String service, String action, String args) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("_cordovaNative");
        Method exec = bridge.getClass().getMethod("exec", String.class, String.class, String.class, String.class);
        exec.setAccessible(true);
        exec.invoke(bridge, service, action, service + "1", args);
        settle(200);
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    @Test
    public void appinitGivesTheServerLogWritesAndCloseFinishesThePage() throws Exception {
        FECordovaActivity page = knowledgePage();
        String base = "http://" + server.getAddress() + ":" + server.getPort();
        // The URL goes to the page's success callback as a JSON string ("/" written "\/").
        assertEquals("cordova.callbackFromNative(\"AppInit1\",true,1,[" + org.json.JSONObject.quote(base) + "],false);",
                exec("AppInit", "appinit", "[]"));

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            exec("PluginCloseActivity", "log", "[\"页面已加载\"]");
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString("UTF-8").contains("CordovaLog页面已加载"));
        assertFalse(page.isFinishing());

        exec("PluginCloseActivity", "close", "[]");
        assertTrue(page.isFinishing());
    }

    @Test
    public void fileDownloadSavesTheServerFileAndOffersToOpenIt() throws Exception {
        knowledgePage();
        String url = "http://" + server.getAddress() + ":" + server.getPort() + "/servlet/mobileAttachmentServlet?id=fkm1";
        exec("PluginDownLoad", "FileDownload", "[\"" + url + "\",\"公文写作规范.txt\",\"fkm1\",\".txt\"]");
        File file = null;
        for (int i = 0; i < 150 && file == null; i++) {
            settle(100);
            File[] files = new File(AppInfo.getDownloadPath()).listFiles();
            file = files == null || files.length == 0 ? null : files[0];
        }
        assertNotNull(file);
        settle(500);
        assertTrue(file.getName().endsWith("公文写作规范.txt"));
        assertEquals("公文写作规范\n一、格式\n二、用语\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertTrue(toastText().endsWith("，下载完成"));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        assertEquals("文件已下载完成，是否立即打开？", shadowOf(offer).getMessage().toString());
    }
}
