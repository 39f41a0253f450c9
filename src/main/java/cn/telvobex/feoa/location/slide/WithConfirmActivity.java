package cn.telvobex.feoa.location.slide;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.telvobex.feoa.R;
import cn.telvobex.feoa.location.widget.SwipeToDeleteListView;

import com.amap.api.services.core.PoiItem;

import java.util.List;

public class WithConfirmActivity extends Activity
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, SwipeToDeleteListView.OnItemDeletedListener, SwipeToDeleteListView.OnItemDeletionConfirmedListener {
    private List<PoiItem> poiItems;
    private PoiItemAdapter poiAdapter;
    private PoiSearchHelper searchHelper;
    private SwipeToDeleteListView listView;

    public Handler uiHandler = new Handler() {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d("dd", "UI刷新");
            // the message carries the list the adapter shows
            poiItems = (List<PoiItem>) msg.obj;
            listView.refresh();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_can_delete);
        searchHelper = new PoiSearchHelper(this);
        searchHelper.startSearch();
        searchHelper.setResultHandler(uiHandler);

        poiAdapter = new PoiItemAdapter(this);
        searchHelper.setAdapter(poiAdapter);
        listView = (SwipeToDeleteListView) findViewById(R.id.list);
        listView.setOnItemDeletedListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setAdapter(poiAdapter);
        listView.setConfirmNeeded(true);
        listView.setDeletedViewAdapter(new DeletedViewAdapter(listView));
        listView.setOnItemDeletionConfirmedListener(this);
    }

    @Override
    public void onItemDeleted(SwipeToDeleteListView listView, int position) {
        Toast.makeText(this, position + " has been deleted", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDeletionConfirmed(SwipeToDeleteListView listView, int position) {
        poiItems.remove(position);
        poiAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Toast.makeText(this, position + " has been long clicked", Toast.LENGTH_SHORT).show();
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Toast.makeText(this, position + " has been clicked", Toast.LENGTH_SHORT).show();
    }
}
