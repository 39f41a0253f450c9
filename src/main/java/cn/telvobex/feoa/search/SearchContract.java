package cn.telvobex.feoa.search;

import android.widget.ImageView;

import cn.telvobex.android.shared.utility.FEEnum;

public interface SearchContract {
    /**
     * T is the type handed to onDataLoaded; MessageSearchActivity implements View raw, so it
     * receives Object.
     */
    interface View<T> {
        void onDataLoaded(T data);
        FEEnum.ListRequestType getRequestType();
        String getKeyword();
        String getRequestName();
        ImageView getErrorLayout();
        void onRefreshDone();
        void onLoadFinished();
    }

    interface Presenter {
        void start();
        void loadPage(int index, String keyword);
        void clearResults();
        void refresh();
        void loadMore();
    }
}
