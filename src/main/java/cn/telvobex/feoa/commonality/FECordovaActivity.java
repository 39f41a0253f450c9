/*
 * Hosts a bundled HTML module in a Cordova web view under a native toolbar. The int extra
 * "FEIntent" picks the module, selecting both the asset page and the title through two static
 * maps. When a message id arrives with the intent, the page is opened with the "ID" extra as its
 * activeid query and the message is reported to the server as read. Page views are reported to
 * MobclickAgent between onResume and onPause, keyed by the same type.
 */
package cn.telvobex.feoa.commonality;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.telvobex.android.library.utility.FELog;
import cn.telvobex.android.protocol.entity.NoticesManageRequest;
import cn.telvobex.android.protocol.entity.NoticesManageResponse;
import cn.telvobex.android.protocol.entity.base.Response;
import cn.telvobex.android.shared.model.user.UserInfo;
import cn.telvobex.android.shared.utility.ApiClient;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.android.shared.utility.ModelResponseHandler;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.view.FEToolbar;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.cordova.CordovaActivity;

public class FECordovaActivity extends CordovaActivity {

    /**
     * Keyed by CordovaType values; filled once in the static block and only read afterwards.
     */
    private static HashMap<Integer, String> pageUrls = new HashMap<>();
    private static HashMap<Integer, Integer> titleResIds = new HashMap<>();

    /**
     * Stays -1 only when there is no intent; a missing "FEIntent" extra reads as 0.
     */
    private int type = -1;
    private String msgId = "";
    private String activeId = "";
    private FEToolbar toolbar;
    private Intent intent;

    static {
        pageUrls.put(FEEnum.CordovaType.KnowledgeManage.getValue(), "file:///android_asset/wechat/html/knowledge/km.html");
        pageUrls.put(FEEnum.CordovaType.Vote.getValue(), "file:///android_asset/wechat/html/vote/vote-page.html");
        pageUrls.put(FEEnum.CordovaType.Schedule.getValue(), "file:///android_asset/wechat/html/schedule/schedule.html");
        pageUrls.put(FEEnum.CordovaType.Activity.getValue(), "file:///android_asset/wechat/html/activity/activity_list.html");
        titleResIds.put(FEEnum.CordovaType.KnowledgeManage.getValue(), R.string.knowledge_manage);
        titleResIds.put(FEEnum.CordovaType.Vote.getValue(), R.string.vote_manage);
        titleResIds.put(FEEnum.CordovaType.Schedule.getValue(), R.string.schedule_manage);
        titleResIds.put(FEEnum.CordovaType.Activity.getValue(), R.string.activity_list);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra("FEIntent", 0);
            msgId = intent.getStringExtra("MSGID");
            activeId = intent.getStringExtra("ID");
        }
        toolbar = new FEToolbar(this);
        toolbar.setBackgroundColor(getResources().getColor(R.color.titlebar_bg));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // type must be one of the four keys in titleResIds and pageUrls; any other value finds no
        // title or page.
        if (type != -1) {
            toolbar.setTitle(titleResIds.get(type));
        }
        root.addView(toolbar);
        // The page is loaded only after init has run with the toolbar already in root.
        super.init();
        if (type != -1) {
            // A non-empty MSGID means the screen was opened for a message. The page then gets the
            // activeid query, for example vote-page.html?activeid=42, and the message is marked
            // read afterwards.
            if (msgId != null && !"".equals(msgId)) {
                FELog.infoTag("dd-fecordova", pageUrls.get(type) + "?activeid=" + activeId);
                super.loadUrl(pageUrls.get(type) + "?activeid=" + activeId);
                markNoticeRead(msgId);
            } else {
                FELog.infoTag("dd-fecordova", pageUrls.get(type));
                super.loadUrl(pageUrls.get(type));
            }
        }
    }

    /**
     * Sends the single message id together with the current user's id; the application's user info
     * must already be set.
     */
    private void markNoticeRead(String msgId) {
        if (msgId != null && !"".equals(msgId)) {
            List<String> list = new ArrayList<>();
            UserInfo userInfo = ((FEApplication) getApplication()).getUserInfo();
            NoticesManageRequest request = new NoticesManageRequest();
            list.add(msgId);
            request.setMsgIds(list);
            request.setUserId(userInfo.getUserID());
            FELog.infoTag("codova-消息：", request);
            ApiClient.sendRequest(request, new NoticeReadCallback());
        }
    }

    /**
     * Only logs the outcome. Error code "0" counts as marked read; other codes and network errors
     * are logged as failures, and nothing is shown to the user.
     */
    class NoticeReadCallback extends ModelResponseHandler<NoticesManageResponse> {

        @Override
        public void onSuccess(Response<NoticesManageResponse> response) {
            if ("0".equals(response.getRspContent().getErrorCode())) {
                FELog.debugTag(CordovaActivity.TAG, "Cordova消息标记已读成功");
            } else {
                FELog.debugTag(CordovaActivity.TAG, "Cordova消息标记已读失败");
            }
        }

        @Override
        public void onFailure(Throwable error, String msg) {
            super.onFailure(error, msg);
            FELog.debugTag(CordovaActivity.TAG, "Cordova消息标记网络错误");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startPageTracking();
    }

    @Override
    protected void onPause() {
        super.onPause();
        endPageTracking();
    }

    /**
     * Ends the page view begun in startPageTracking. Types 0 to 3 have page names; for any other
     * type, only the session is paused.
     */
    private void endPageTracking() {
        switch (type) {
            case 0:
                MobclickAgent.onPageEnd("Knowledge");
                break;
            case 1:
                MobclickAgent.onPageEnd("Vote");
                break;
            case 2:
                MobclickAgent.onPageEnd("Schedule");
                break;
            case 3:
                MobclickAgent.onPageEnd("Activity");
                break;
            default:
                break;
        }
        MobclickAgent.onPause(this);
    }

    /**
     * Types 0 to 3 start a named page view using the same mapping as endPageTracking, so each
     * start has a matching end. Every type then resumes the session.
     */
    private void startPageTracking() {
        switch (type) {
            case 0:
                MobclickAgent.onPageStart("Knowledge");
                break;
            case 1:
                MobclickAgent.onPageStart("Vote");
                break;
            case 2:
                MobclickAgent.onPageStart("Schedule");
                break;
            case 3:
                MobclickAgent.onPageStart("Activity");
                break;
            default:
                break;
        }
        MobclickAgent.onResume(this);
    }

}
