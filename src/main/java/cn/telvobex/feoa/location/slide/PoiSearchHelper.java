package cn.telvobex.feoa.location.slide;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.telvobex.android.library.utility.LoadingDialog;
import cn.telvobex.android.shared.utility.ToastUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;

public class PoiSearchHelper {
    private LatLonPoint location;
    private PoiSearch poiSearch;
    private PoiSearch.Query query;
    private AMapLocationClient locationClient;
    private Handler resultHandler;
    private String city = "";
    public static int resultMessageWhat = 1;
    private Context context;
    private PoiItemAdapter adapter;
    private ArrayList<PoiItem> poiItems;
    private Boolean searching;

    public void setResultHandler(Handler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public PoiSearchHelper(Context context) {
        this.context = context;
    }

    public void setSearching(Boolean searching) {
        this.searching = searching;
    }

    public void setAdapter(PoiItemAdapter adapter) {
        this.adapter = adapter;
    }

    public void startSearch() {
        searchPoi();
    }

    public void locate() {
        if (null == locationClient) {
            locationClient = new AMapLocationClient(context);
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            option.setNeedAddress(true);
            option.setOnceLocation(true);
            option.setWifiActiveScan(true);
            locationClient.setLocationOption(option);
            locationClient.startLocation();
            locationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation amapLocation) {
                    Log.i("AmapErr", "-->>>>成功:lp--1");

                    if (amapLocation != null) {

                        Log.i("AmapErr", "-->>>>成功:lp--2");
                        boolean located = amapLocation.getErrorCode() == 0;
                        if (located) {
                            city = amapLocation.getCityCode();//设置城市编号
                            location = new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude());
                        }

                        if (null != locationClient) {
                            locationClient.stopLocation();
                            locationClient.onDestroy();
                            locationClient = null;
                        }
                        if (located) {
                            searchPoi();
                        }
                    }
                }
            });

        }
    }

    public void searchPoi() {
        Log.d("dd", "开始请求");

        if (null != location && !searching) {
            Log.d("dd", "POI===>");
            query = new PoiSearch.Query("公司", "公司|公司企业|企业", city);
            query.setPageSize(30);//每一页数据的Item数量
            query.setPageNum(0);//请求第几页数据

            poiSearch = new PoiSearch(context, query);
            poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                @Override
                public void onPoiSearched(PoiResult poiResult, int code) {
                    LoadingDialog.dismiss();
                    setSearching(false);
                    Log.d("dd", "-->>>>开始请求--code:" + code);
                    if (code == 1000 && poiResult.getPois()!=null && poiResult.getPois().size()!=0 ){

                        poiItems = poiResult.getPois();
                        // 取得第一页的poiitem数据，页数从数字0开始
                        adapter.setItems(poiItems);

                        Message msg = new Message();
                        msg.what = resultMessageWhat;
                        msg.obj =  poiItems;
                        resultHandler.sendMessage(msg);

                        if(location!=null)
                        {
                            location = null;
                        }
                    }else{
                        ToastUtils.show("请检查网络后再重试");
                    }
                }

                @Override
                public void onPoiItemSearched(PoiItem poiItem, int i) {

                }
            });
            poiSearch.setBound(new PoiSearch.SearchBound(location, 500));
            Log.d("请求POI", location.getLatitude() + "-----" + location.getLongitude());
            LoadingDialog.showDefault(context);
            setSearching(true);
            poiSearch.searchPOIAsyn();
        } else if (null == location) {
            locate();
            setSearching(false);
        }
    }
}
