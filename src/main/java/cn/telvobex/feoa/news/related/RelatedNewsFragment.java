/*
 * Shows a list of related news items under a tips header and passes a tapped item to a registered
 * listener. The host calls initState to find the views and attach the adapter, then loadData to
 * wire item clicks, then showRelatedNews with each result. The later calls use the fields that
 * initState sets, so that order is required.
 */
package cn.telvobex.feoa.news.related;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cn.telvobex.android.library.view.ListViewWithoutScroll;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.list.BaseListFragment;
import cn.telvobex.feoa.news.adapter.RelatedNewsAdapter;
import cn.telvobex.feoa.news.bean.RelatedNews;

import java.util.List;

public class RelatedNewsFragment extends BaseListFragment {
    private ListViewWithoutScroll listView;
    private LinearLayout tipsLayout;
    private RelatedNewsAdapter adapter;
    private OnRelatedNewsSelectedListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.related_news, viewGroup, false);
    }

    @Override
    public void initState() {
        super.initState();
        tipsLayout = (LinearLayout) findView(R.id.related_tips_layout);
        listView = (ListViewWithoutScroll) findView(R.id.related_list);
        // The tips header starts hidden and appears only once showRelatedNews receives a non-empty
        // list.
        tipsLayout.setVisibility(View.GONE);

        adapter = new RelatedNewsAdapter(getActivity());
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);
    }

    @Override
    public void loadData() {
        super.loadData();
        listView.setOnItemClickListener((parent, view, position, id) -> onRelatedItemClick(parent, view, position, id));
    }

    void onRelatedItemClick(AdapterView parent, View view, int position, long id) {
        // The click position indexes straight into the adapter's items; with no listener
        // registered the tap is ignored.
        RelatedNews newsDetailInfo = (RelatedNews) adapter.getItem(position);
        if (listener != null) {
            listener.onRelatedNewsSelected(newsDetailInfo);
        }
    }

    public void showRelatedNews(List<RelatedNews> list) {
        // A null or empty list hides both header and list but leaves the adapter's previous items
        // in place, while a non-empty list shows both and replaces the items. tipsLayout and
        // listView are used here without a null check, so this must follow initState.
        if (list == null || list.size() == 0) {
            tipsLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            tipsLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.setItems(list);
            }
        }
    }

    public void setOnRelatedNewsSelectedListener(OnRelatedNewsSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnRelatedNewsSelectedListener {
        void onRelatedNewsSelected(RelatedNews relatedNews);
    }

}
