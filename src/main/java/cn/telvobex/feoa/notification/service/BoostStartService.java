/*
 * When created, and on start commands at least ten minutes after the last run, re-registers the
 * push alias with the device token. If the location service is not running, it also broadcasts the
 * location action to this package so that service gets started. lastStartTime is the throttle
 * timestamp, and each run sets it.
 */
package cn.telvobex.feoa.notification.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import cn.telvobex.android.library.utility.FELog;
import cn.telvobex.feoa.DeviceUtils;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.auth.login.support.AliasManager;
import cn.telvobex.feoa.location.service.LocationService;

import java.util.Date;

public class BoostStartService extends Service {

    /**
     * Epoch milliseconds of the last run. onCreate sets it before any start command is handled.
     */
    long lastStartTime;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startLocationService();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 10*60*1000 = 600000 ms. A command 5 minutes after the last run does nothing here, and
        // one 11 minutes after runs again.
        if (new Date().getTime() - lastStartTime > 10 * 60 * 1000) {
            startLocationService();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void startLocationService() {
        AliasManager.getInstance().registerAlias(FEApplication.deviceToken);
        lastStartTime = new Date().getTime();
        // Alias registration above happens on every run; the broadcast goes out only when the
        // service is absent.
        if (!DeviceUtils.isServiceRunning(this, LocationService.class)) {
            FELog.error("自动定位:-->>jpush start");
            Intent intent = new Intent("cn.telvobex.feoa.location.service.action.LOCATION_SERVICE");
            // Restricts delivery to receivers inside this app.
            intent.setPackage(getPackageName());
            if (Build.VERSION.SDK_INT >= 12) {
                // From API 12 on, broadcasts skip stopped apps by default, and this flag lets the
                // broadcast reach one anyway.
                intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            }
            sendBroadcast(intent);
        }
    }
}
