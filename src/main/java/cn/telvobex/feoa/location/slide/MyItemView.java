package cn.telvobex.feoa.location.slide;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.telvobex.feoa.R;

import com.amap.api.services.core.PoiItem;

/**
* 子Item的类
*/
public class MyItemView extends RelativeLayout {

    private TextView titleView;
    private TextView snippetView;
    private TextView distanceView;
    public MyItemView(Context context) {
        super(context);
        View.inflate(context, R.layout.view_myitemview, this);
        titleView = (TextView)findViewById(R.id.myItemView_subject);
        snippetView = (TextView)findViewById(R.id.myItemView_contact);
        distanceView = (TextView)findViewById(R.id.myItemView_favorite);
    }

    public void bind(PoiItem poiItem){
        titleView.setText(poiItem.getTitle());
        snippetView.setText(poiItem.getSnippet());
        distanceView.setText(poiItem.getDistance()+" m");
    }
}
