package cn.telvobex.feoa.location.slide;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.telvobex.feoa.R;
import cn.telvobex.feoa.location.widget.SwipeToDeleteListView;

import com.amap.api.services.core.PoiItem;

public class DeletedViewAdapter implements SwipeToDeleteListView.DeletedViewProvider {

    private SwipeToDeleteListView listView;

    public DeletedViewAdapter(SwipeToDeleteListView listView) {
        this.listView = listView;
    }

    @Override
    public View getDeletedView(final int position, View reusableView, ViewGroup parent) {
        if (reusableView == null) {
            reusableView = View.inflate(listView.getContext(), R.layout.view_deletedview, null);
        }
        ((TextView)reusableView.findViewById(R.id.delete_title)).setText(((PoiItem)listView.getAdapter().getItem(position)).getTitle());
        reusableView.findViewById(R.id.deletedView_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setTapHandledByDeletedRow(true);
                listView.cancelDeletion(position);
                Object item = listView.getAdapter().getItem(position);
            }
        });
        return reusableView;
    }
}
