/*
 * Offers two ways to get a device position. One is an AMap client in continuous high-accuracy mode
 * with address lookup; the other is the platform LocationManager listening to the GPS and network
 * providers. Both report to the FELocationListener stored by the latest getLocation or
 * getGPSLocation call, and the anonymous listener fields read it. getLocation only prepares the
 * AMap client, so startLocation is needed before fixes arrive, and the AMap listener stops the
 * client after its first successful fix. getGPSLocation starts platform updates at once, and they
 * continue until stopGPS.
 */
package cn.telvobex.feoa.location.bean;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import cn.telvobex.android.library.utility.FELog;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class GPSHelper {
    private static final String TAG = "GPSHelper";

    private Context context;
    private LocationManager gpsLocationManager;//接受GPS定位信息
    private LocationManager networkLocationManager;//接受网络基站定位信息
    private FELocationListener locationListener;
    /**
     * Created once by initLocation and never replaced. stopLocation and stopAGPS only pause it.
     */
    private AMapLocationClient mLocationClient;

    public GPSHelper(Context context) {
        this.context = context;
    }


    public boolean isOpenGPS() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER); // 判断GPS模块是否开启
        }
        return false;
    }

    /**
     * When the GPS provider is off, this reports isOpenGPS(false). With isAnyway false it then
     * returns without building the client; with isAnyway true it builds the client anyway. When
     * GPS is on, isOpenGPS is never called. In both cases the client is configured but not
     * started.
     */
    public void getLocation(FELocationListener locationListener, boolean isAnyway) {
        this.locationListener = locationListener;

        boolean isOpenGPS = isOpenGPS();
        if (!isOpenGPS) {
            locationListener.isOpenGPS(isOpenGPS);
            if (!isAnyway) return;
        }
        initLocation();
    }

    //开始定位
    public void startLocation() {
        // Builds the client on first use, so startLocation also works without getLocation. Fixes
        // then go to whatever listener is stored, and are skipped if none is.
        if (mLocationClient == null)
            initLocation();
        //启动定位
        mLocationClient.startLocation();
    }

    //停止定位
    public void stopLocation() {
        if (mLocationClient != null)
            mLocationClient.stopLocation();
    }

    private void initLocation() {
        // The guard makes repeated calls keep the first client and its options. The options set
        // here cannot change later in this object.
        if (mLocationClient == null) {
            //初始化client
            mLocationClient = new AMapLocationClient(context);
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy); // 设置定位模式为高精度模式
            //设置定位参数
            mLocationOption.setNeedAddress(true);
            mLocationOption.setOnceLocation(false);
            mLocationOption.setWifiActiveScan(true);
            mLocationClient.setLocationOption(mLocationOption);
            mLocationClient.setLocationListener(myLocationListener);
        }
    }


    public void getGPSLocation(FELocationListener locationListener) {
        this.locationListener = locationListener;
        // Both fields hold the same system service. Each provider registers the one listener and
        // reports at most every 2000 ms, and only after the device moves 2 metres.
        gpsLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        networkLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        gpsLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 2f, gpsLocationListener);
        networkLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 2f, gpsLocationListener);
    }

    /**
     * Does the same as stopLocation. The client is kept so it can be started again.
     */
    public void stopAGPS() {
        if (mLocationClient != null)
            mLocationClient.stopLocation();
    }

    /**
     * Setting the managers to null makes a second call, or a call before getGPSLocation, do
     * nothing.
     */
    public void stopGPS() {
        if (gpsLocationManager != null) {
            gpsLocationManager.removeUpdates(gpsLocationListener);
            gpsLocationManager = null;
        }
        if (networkLocationManager != null) {
            networkLocationManager.removeUpdates(gpsLocationListener);
            networkLocationManager = null;
        }
    }

    private LocationListener gpsLocationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {
            if (locationListener == null && location == null) {
                return;
            }
            FELog.debugTag(TAG, "本地定位成功");
            // Every platform update is forwarded, with no stop after the first, unlike the AMap
            // path.
            locationListener.onBestLocation(location);
        }
    };

    //声明定位回调监听器
    private AMapLocationListener myLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {

            // No failure reaches locationListener. A null location is only logged, and a nonzero
            // error code is ignored.
            if (aMapLocation == null) {
                FELog.debugTag(TAG, "-->>>>定位失败");
            } else {
                //可在其中解析amapLocation获取相应内容。
                if (aMapLocation.getErrorCode() == 0) {
                    FELog.debugTag(TAG, "-->>>>定位成功");
                    if (locationListener != null)
                        locationListener.onBestLocation(aMapLocation);
                    // Stopping after the first successful fix turns the continuous client into a
                    // one-shot request until startLocation runs again.
                    mLocationClient.stopLocation();
                }
            }
        }
    };

    /**
     * The overloads are chosen by static type, so the platform listener reaches the Location
     * method and the AMap listener reaches the AMapLocation method.
     */
    public interface FELocationListener {
        /**
         * 是否开启GPS
         *
         * @param isOpenGPS 是否开启GPS
         */
        void isOpenGPS(boolean isOpenGPS);

        /**
         * @param location 返回系统定位
         */
        void onBestLocation(Location location);

        /**
         * @param location 返回高德定位
         */
        void onBestLocation(AMapLocation location);
    }
}
