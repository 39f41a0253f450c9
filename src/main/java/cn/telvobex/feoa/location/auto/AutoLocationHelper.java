/*
 * Wraps an AMap location client that delivers repeated high-accuracy fixes with address lookup,
 * and forwards each result to an AutoLocationCallback through AutoLocationListener. start creates
 * the client on first use, applies fresh options, starts the client and then attaches the
 * listener. stop halts the client and destroys it.
 */
package cn.telvobex.feoa.location.auto;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;

/**
 * 自动定位
 */
public class AutoLocationHelper {
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;

    private Context context;

    public AutoLocationHelper(Context context) {
        this.context = context;
    }

    /**
     * @param interval 定位间隔（毫秒）
     */
    public void start(long interval, AutoLocationCallback callback) {

        if (locationClient == null)
            locationClient = new AMapLocationClient(context);

        // A new option object is built on every call, so a second start replaces the interval and
        // other settings on the client that already exists.
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        locationOption.setNeedAddress(true);
        locationOption.setOnceLocation(false);
        // Because once-location is off, the client keeps reporting. For example, an interval of
        // 5000 asks for a new fix about every five seconds until stop.
        locationOption.setInterval(interval);
        locationOption.setGpsFirst(true);
        locationClient.setLocationOption(locationOption);

        locationClient.startLocation();

        locationClient.setLocationListener(AutoLocationListener.create(callback));
    }

    public void stop() {
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
    }

    /**
     * The client reports each fix to exactly one of these two methods.
     */
    public interface AutoLocationCallback {
        void onLocationFailed();

        void onLocationSuccess(AMapLocation location);
    }
}
