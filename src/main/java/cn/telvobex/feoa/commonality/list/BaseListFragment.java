/*
 * Fragment base that, once the hosting activity exists, calls three empty hooks in a fixed order
 * for subclasses to override: set up state, bind events, then load data.
 */
package cn.telvobex.feoa.commonality.list;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

public class BaseListFragment extends Fragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initState();
        bindEvents();
        loadData();
    }

    /**
     * 初始化布局内容，若在onCreate中activity还没有创建，则getActivity()无法获取Context
     */
    public void initState() {

    }

    /**
     * 注册界面元素事件
     */
    public void bindEvents() {

    }

    /**
     * 界面初始化数据加载，默认不走网络请求
     */
    public void loadData() {

    }

    /**
     * Returns null when the fragment has no view yet, so callers must check the result.
     */
    public View findView(int res) {
        if (getView() != null)
            return getView().findViewById(res);
        else
            return null;
    }

}
