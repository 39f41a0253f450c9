/*
 * Lists the entries of the shared download manager in a DownloadListAdapter. initState, loadData
 * and bindEvents override BaseListFragment hooks. loadData uses the views found by initState,
 * while onResume and both listeners use the adapter that loadData creates, so loadData has to have
 * run before them. onDestroy detaches the global download listener.
 */
package cn.telvobex.feoa.more;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.telvobex.android.library.utility.download.DownLoadService;
import cn.telvobex.android.library.utility.download.DownloadInfo;
import cn.telvobex.android.library.view.TitleBar;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.list.BaseListFragment;
import cn.telvobex.feoa.more.adapter.DownloadListAdapter;

import java.util.ArrayList;

public class DownloadManagerFragment extends BaseListFragment {

    private TitleBar titleBar = null;
    private ListView listView = null;
    private DownloadListAdapter adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initState later looks up its views with findView inside this inflated layout.
        return inflater.inflate(R.layout.download_manager, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.refresh();
    }

    @Override
    public void initState() {
        titleBar = (TitleBar) findView(R.id.download_manager_titleBar);
        listView = (ListView) findView(R.id.download_listview);
    }

    @Override
    public void loadData() {
        // This fragment hides its own title bar; the hosting tab activity shows a toolbar instead.
        titleBar.setVisibility(View.GONE);

        // The item list comes from the shared download manager and may be null; the adapter is
        // created with it either way.
        ArrayList<DownloadInfo> dataList = DownLoadService.getDownloadManager().getItems();
        adapter = new DownloadListAdapter(getActivity(), dataList);
        listView.setAdapter(adapter);
        // A null or empty list hides the ListView.
        if (dataList == null || dataList.size() == 0) {
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindEvents() {
        // 列表事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap only refreshes the adapter.
                adapter.refresh();
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press switches the adapter to edit mode, and returning true stops a click
                // from following.
                adapter.enterEditMode();
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        // Detaches the list's global download listener before the base class tears down.
        DownLoadService.getDownloadManager().removeGlobalListener();
        super.onDestroy();
    }

}
