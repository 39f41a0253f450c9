package cn.telvobex.feoa.location.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.telvobex.android.library.utility.FELog;

public class LocationBootStartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case "cn.telvobex.feoa.location.service.action.LOCATION_STOP_SERVICE": {
                FELog.errorTag("自动定位", "-->>停止定位服务");
                Intent i = new Intent(context, LocationService.class);
                i.putExtra("id", 101);
                context.startService(i);
                break;
            }
            case "cn.telvobex.feoa.location.service.action.LOCATION_SERVICE": {
                FELog.errorTag("自动定位", "-->>启动定位服务");
                int id = intent.getIntExtra("id", 102);
                Intent i = new Intent(context, LocationService.class);
                i.putExtra("id", id);
                context.startService(i);
                break;
            }
        }
    }
}
