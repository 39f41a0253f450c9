/*
 * Shows a pull-to-refresh list of related users for picking one, and returns the chosen user's id
 * to the caller. initData shows the loading dialog, sends the request and attaches the adapter.
 * The callback fills the adapter and then turns off pulling, while a failure turns pull-down back
 * on so the user can retry. Tapping a row sets a result carrying userID and finishes the activity.
 */
package cn.telvobex.feoa.workplan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.android.library.utility.LoadingDialog;
import cn.telvobex.android.library.view.pulltorefreshlistview.FEPullToRefreshListView;
import cn.telvobex.android.protocol.entity.RelatedUserRequest;
import cn.telvobex.android.protocol.entity.RelatedUserResponse;
import cn.telvobex.android.protocol.entity.base.Response;
import cn.telvobex.android.protocol.model.User;
import cn.telvobex.android.shared.utility.ApiClient;
import cn.telvobex.android.shared.utility.ModelResponseHandler;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.view.FEToolbar;
import cn.telvobex.feoa.workplan.adapter.RelatedUserAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 圈子页面
 */
public class RelatedUserActivity extends FEActivity {

    private FEToolbar toolbar;
    private FEPullToRefreshListView listView;
    private RelatedUserAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.workplan_list);
    }

    @Override
    public void initViews() {
        super.initViews();

        toolbar = (FEToolbar) findViewById(R.id.toolBar);
        listView = (FEPullToRefreshListView) findViewById(R.id.workplan_list_listview);
    }

    @Override
    public void initData() {
        LoadingDialog.showDefault(this);

        requestRelatedUsers();
        toolbar.setTitle("圈子");

        adapter = new RelatedUserAdapter(this);
        listView.setAdapter(adapter);

        super.initData();
    }

    @Override
    public void bindListeners() {

        toolbar.setRightIcon(R.drawable.ic_action_search);

        toolbar.setRightImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RelatedUserActivity.this.finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's items must be User objects, or this cast throws.
                User user = (User) adapter.getItem(position);
                Intent i = new Intent();
                i.putExtra("userID", user.getId());
                // Result code 0 equals Activity.RESULT_CANCELED, so a caller must read the userID
                // extra rather than check for RESULT_OK.
                setResult(0, i);
                RelatedUserActivity.this.finish();
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestRelatedUsers();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

    }

    private void requestRelatedUsers() {
        RelatedUserRequest request = new RelatedUserRequest();
        request.setRequestType("0");

        ApiClient.sendRequest(request, relatedUserCallback);
    }

    ModelResponseHandler<RelatedUserResponse> relatedUserCallback = new ModelResponseHandler<RelatedUserResponse>() {
        @Override
        public void onSuccess(Response<RelatedUserResponse> response) {
            super.onSuccess(response);

            // The pull indicator and loading dialog end whether or not the error code is "0".
            listView.onRefreshComplete();
            LoadingDialog.dismiss();
            RelatedUserResponse responseContent = response.getRspContent();

            // A non-zero error code leaves the list and the pull mode unchanged.
            if ("0".equals(responseContent.getErrorCode())) {
                adapter.setUsers(responseContent.getUsers());
                // Once users load, pulling is turned off, so the list is not fetched again by
                // gesture.
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        }

        @Override
        public void onFailure(Throwable error, String msg) {
            LoadingDialog.dismiss();
            // After a failure, pulling down calls requestRelatedUsers again. Pull-up does nothing.
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            listView.onRefreshComplete();
            super.onFailure(error, msg);
        }
    };
}
