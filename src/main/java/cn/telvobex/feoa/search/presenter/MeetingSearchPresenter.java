/*
 * Runs a paged meeting search and shows the results in the attached view. loadPage records the
 * page and sends a meeting list request, and the shared listCallback handles the reply: it
 * replaces the held meetings list and pushes it to the view through refreshList, which calls start
 * to show or hide the error layout. refresh, loadMore and clearResults steer pageIndex and the
 * list. A failed or non-zero reply steps pageIndex back, so the next loadMore asks for the same
 * page again. The constructor casts the given Context to MeetingSearchActivity, so it must be that
 * activity.
 */
package cn.telvobex.feoa.search.presenter;

import android.content.Context;
import android.view.View;

import cn.telvobex.android.library.utility.LoadingDialog;
import cn.telvobex.android.protocol.entity.ListRequest;
import cn.telvobex.android.protocol.entity.ListResponse;
import cn.telvobex.android.protocol.entity.base.Response;
import cn.telvobex.android.shared.utility.ApiClient;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.android.shared.utility.ModelResponseHandler;
import cn.telvobex.feoa.commonality.util.StringUtils;
import cn.telvobex.feoa.meeting.bean.MeetingListItemBean;
import cn.telvobex.feoa.meeting.helper.MeetingDataParser;
import cn.telvobex.feoa.search.MeetingSearchActivity;
import cn.telvobex.feoa.search.SearchContract;
import cn.telvobex.feoa.search.model.MeetingRepository;

import java.util.ArrayList;

public class MeetingSearchPresenter implements SearchContract.Presenter {

    private MeetingRepository repository;
    private SearchContract.View view;
    private ArrayList<MeetingListItemBean> meetings;
    private int pageIndex = 1;//请求的页面索引
    private int totalCount = 0;//总记录数
    private final String pageSize = "10";//每页10条

    public MeetingSearchPresenter(Context context) {
        this.repository = new MeetingRepository();
        this.view = (MeetingSearchActivity) context;
    }

    @Override
    public void loadPage(int page, String content) {
        pageIndex = page;
        requestPage(page, pageSize, content);
    }

    /**
     * A null search key is sent as an empty string. Any exception while building or sending the
     * request is printed and not rethrown, so no callback runs for that call.
     */
    private void requestPage(int page, String pageSize, String searchKey) {
        try {
            if (searchKey == null)
                searchKey = "";
            ListRequest listRequest = new ListRequest();
            listRequest.setRequestType(FEEnum.ListRequestType.ListRequestTypeMeeting);
            listRequest.setPage(String.valueOf(page));
            listRequest.setSearchKey(searchKey);
            listRequest.setPerPageNums(pageSize);
            listRequest.setOrderBy("");
            listRequest.setOrderType("");
            ApiClient.sendRequest(listRequest, listCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final ModelResponseHandler<ListResponse> listCallback = new ModelResponseHandler<ListResponse>() {
        @Override
        public void onSuccess(Response<ListResponse> response) {
            view.onLoadFinished();
            LoadingDialog.dismiss();

            ListResponse responseContent = response.getRspContent();
            // If the search text from view.getKeyword() is now blank, the response is
            // ignored. The loading state is already ended above.
            if (StringUtils.isBlank(view.getKeyword())) {
                return;
            }
            if ("0".equals(responseContent.getErrorCode())) {
                // On page one the old list is dropped and the view is shown empty before the new
                // page is set.
                if (pageIndex == 1) {//如果是刷新动作
                    meetings = null;
                    refreshList();
                }
                // totalNums is parsed only when it is an integer string. Otherwise totalCount
                // keeps its previous value.
                if (StringUtils.isInteger(responseContent.getTotalNums())) {
                    totalCount = Integer.parseInt(responseContent.getTotalNums());
                }
                // Each successful reply replaces meetings instead of appending to it, so after
                // loadMore the view receives only the newest page.
                meetings = MeetingDataParser.parseMeetingList(responseContent);
                refreshList();
            } else {
                // Undoes the increment from loadMore. For example, a rejected page 3 returns
                // pageIndex to 2, and page 1 is never lowered.
                if (pageIndex > 1) {
                    pageIndex--;
                }
            }

            start();
        }

        @Override
        public void onFailure(Throwable error, String msg) {
            view.onLoadFinished();
            LoadingDialog.dismiss();
            start();
            if (pageIndex > 1) {
                pageIndex--;
            }
        }
    };

    private void refreshList() {
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }
        view.onDataLoaded(meetings);
        start();
    }

    @Override
    public void start() {
        // The error layout is shown only when there are no meetings and the keyword is not blank.
        // For example, keyword "abc" with zero results shows it, and a blank keyword hides it.
        if (meetings == null || meetings.size() == 0) {
            if (StringUtils.isBlank(view.getKeyword())) {
                view.getErrorLayout().setVisibility(View.GONE);
            } else {
                view.getErrorLayout().setVisibility(View.VISIBLE);
            }
        } else {
            view.getErrorLayout().setVisibility(View.GONE);
        }
    }

    @Override
    public void clearResults() {
        // The view is emptied first, so start sees no meetings and shows or hides the error layout
        // by the keyword alone.
        meetings = null;
        refreshList();
        totalCount = 0;
    }

    @Override
    public void refresh() {
        pageIndex = 1;
        loadPage(pageIndex, view.getKeyword());
    }

    @Override
    public void loadMore() {
        // Advances before loading. The callbacks step the page back if the load fails.
        pageIndex++;
        loadPage(pageIndex, view.getKeyword());
    }
}
