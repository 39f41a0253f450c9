package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.amap.api.services.core.PlaceTable;

/**
 * Stands in for the AMap SDK (a device, a renderer and AMap's servers): the location client. The
 * device's position is a setting of the run, not a sensor:
 * <ul>
 * <li>{@link #setDeviceLocation(AMapLocation)}, or else</li>
 * <li>the system property {@value #DEVICE_LOCATION_PROPERTY}:
 * {@code LAT,LNG[,PROVINCE,CITY,CITYCODE,STREET,ADDRESS]}, e.g. {@code 22.372100,113.574200}.</li>
 * </ul>
 * With neither, the device has no fix and every attempt reports error code 13. A fix given without
 * an address gets the address of the nearest known place (as AMap's reverse geocoding would) when
 * the option asks for one.
 * <p>
 * Fixes reach the listener on the main thread, posted after startLocation returns: once for a
 * once-only option, else every interval until stopLocation.
 */
public class AMapLocationClient {
    public static final String DEVICE_LOCATION_PROPERTY = "amap.location";

    private static final String TAG = "AMapStandIn";

    private static volatile AMapLocation deviceLocation;

    private final Handler handler;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable locateTask = new Runnable() {
        @Override
        public void run() {
            deliverFix();
        }
    };

    public AMapLocationClient(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    /**
     * Gives the device a position (null: no fix), which wins over the system property.
     */
    public static void setDeviceLocation(AMapLocation location) {
        deviceLocation = location;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    /**
     * Starts locating; a client that is already locating goes on as it was.
     */
    public void startLocation() {
        if (!started) {
            started = true;
            handler.post(locateTask);
        }
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(locateTask);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void deliverFix() {
        if (!started) {
            return;
        }
        // The next attempt is booked before the listener runs, so a stopLocation from inside the
        // listener cancels it.
        if (option.isOnceLocation()) {
            started = false;
        } else {
            handler.postDelayed(locateTask, option.getInterval());
        }
        AMapLocation fix = currentFix(option.isNeedAddress());
        if (listener != null) {
            listener.onLocationChanged(fix);
        }
    }

    /**
     * The device's fix now: a copy of the given position stamped with the current time, or an
     * error result when the run gave none.
     */
    static AMapLocation currentFix(boolean needAddress) {
        AMapLocation given = deviceLocation;
        if (given == null) {
            given = parse(System.getProperty(DEVICE_LOCATION_PROPERTY));
        }
        if (given == null) {
            AMapLocation none = new AMapLocation("lbs");
            none.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
            return none;
        }
        AMapLocation fix = new AMapLocation(given);
        fix.setErrorCode(0);
        fix.setTime(System.currentTimeMillis());
        if (needAddress && fix.getCityCode().isEmpty()) {
            PlaceTable.Place place = PlaceTable.nearest(fix.getLatitude(), fix.getLongitude(),
                    PlaceTable.GEOCODE_RANGE_METRES);
            if (place != null) {
                fix.setProvince(place.province);
                fix.setCity(place.city);
                fix.setCityCode(place.cityCode);
                fix.setStreet(place.street);
                fix.setAddress(place.formattedAddress());
            }
        }
        return fix;
    }

    private static AMapLocation parse(String setting) {
        if (setting == null || setting.trim().isEmpty()) {
            return null;
        }
        String[] f = setting.split(",", -1);
        try {
            AMapLocation location = new AMapLocation("gps");
            location.setLatitude(Double.parseDouble(f[0].trim()));
            location.setLongitude(Double.parseDouble(f[1].trim()));
            if (f.length > 2) location.setProvince(f[2].trim());
            if (f.length > 3) location.setCity(f[3].trim());
            if (f.length > 4) location.setCityCode(f[4].trim());
            if (f.length > 5) location.setStreet(f[5].trim());
            if (f.length > 6) location.setAddress(f[6].trim());
            return location;
        } catch (RuntimeException e) {
            Log.w(TAG, DEVICE_LOCATION_PROPERTY + " is not LAT,LNG[,...]: " + setting, e);
            return null;
        }
    }
}
