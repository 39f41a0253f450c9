/*
 * Adapts an AMap listener to AutoLocationCallback by sorting each reported fix into success or
 * failure.
 */
package cn.telvobex.feoa.location.auto;

import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;

final class AutoLocationListener implements AMapLocationListener {

    private final AutoLocationHelper.AutoLocationCallback callback;

    private AutoLocationListener(AutoLocationHelper.AutoLocationCallback callback) {
        this.callback = callback;
    }

    /**
     * The constructor is private, so instances come only from this factory. The callback is stored
     * unchecked, and a null callback would throw at the first fix.
     */
    public static AMapLocationListener create(AutoLocationHelper.AutoLocationCallback callback) {
        return new AutoLocationListener(callback);
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Only error code 0 counts as success. A null location or any nonzero code goes to
        // onLocationFailed, which receives no detail about the cause.
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            Log.e("自动定位", "-->>>>定位成功");
            callback.onLocationSuccess(aMapLocation);
        } else {
            Log.e("自动定位", "-->>>>定位失败");
            callback.onLocationFailed();
        }
    }
}
