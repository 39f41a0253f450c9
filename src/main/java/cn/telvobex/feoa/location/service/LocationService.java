package cn.telvobex.feoa.location.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.telvobex.android.library.utility.FELog;
import cn.telvobex.android.protocol.entity.LocationLocusResponse;
import cn.telvobex.android.protocol.entity.LocationRequest;
import cn.telvobex.android.protocol.entity.base.ResponseContent;
import cn.telvobex.android.shared.utility.ApiClient;
import cn.telvobex.android.shared.utility.DateUtils;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.android.shared.utility.ModelResponseHandler;
import cn.telvobex.feoa.commonality.util.PreferenceHelper;
import cn.telvobex.feoa.location.auto.AutoLocationHelper;
import cn.telvobex.feoa.location.bean.LocusDataProvider;
import cn.telvobex.feoa.location.model.AutoUploadSetting;
import cn.telvobex.feoa.location.model.LocationWorkingTimes;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LocationService extends Service {
    private AutoLocationHelper locationHelper;
    AutoLocationHelper.AutoLocationCallback locationListener = new AutoLocationHelper.AutoLocationCallback() {
        @Override
        public void onLocationSuccess(AMapLocation aMapLocation) {
            String addressForamt = "地址：" + aMapLocation.getAddress() + "  lat:" + aMapLocation.getLatitude() + "  long:" + aMapLocation.getLongitude();
            FELog.errorTag("自动定位", "--->>获得定位数据:" + addressForamt);
            uploadLocation(aMapLocation);
        }

        @Override
        public void onLocationFailed() {
        }
    };
    private boolean stopped;
    private AlarmManager alarmManager;
    private PendingIntent startPendingIntent;
    private PendingIntent stopPendingIntent;
    private AutoUploadSetting autoUploadSetting;
    private final LocusDataProvider.OnLocationResponseListener locusListener = new LocusDataProvider.OnLocationResponseListener() {
        @Override
        public void onSuccess(LocationLocusResponse response, FEEnum.LocationType type) {
            if (type == FEEnum.LocationType.LocationWorkingTime) {
                if (response.getWorkingTimes() != null && response.getWorkingTimes().size() > 0) {
                    LocationWorkingTimes workingTime = response.getWorkingTimes().get(0);
                    if (!TextUtils.isEmpty(workingTime.getEachTime()) && !workingTime.getEachTime().equals("0") && !TextUtils.isEmpty(workingTime.getBeTime())) {
                        String[] split = workingTime.getBeTime().split(",");
                        if (split.length < 2) {
                            resetSettingAndStop();
                        } else {
                            AutoUploadSetting tempSetting = new AutoUploadSetting();
                            tempSetting.duration = Integer.valueOf(workingTime.getEachTime()) * 1000 * 60;
                            tempSetting.serviceTime = DateUtils.parseDate(workingTime.getServiceTime()).getTime();
                            tempSetting.startTime = DateUtils.parseDate(split[0]).getTime();
                            tempSetting.endTime = DateUtils.parseDate(split[1]).getTime();
                            tempSetting.requestTime = System.currentTimeMillis();
                            tempSetting.userId = PreferenceHelper.getInstance().get("USER_ID", "");
                            if (tempSetting.serviceTime > tempSetting.endTime) {
                                resetSettingAndStop();
                            } else if (autoUploadSetting == null || autoUploadSetting.duration != tempSetting.duration || autoUploadSetting.startTime != tempSetting.startTime || autoUploadSetting.endTime != tempSetting.endTime) {
                                String json = (new Gson()).toJson(tempSetting);
                                PreferenceHelper.getInstance().put("AUTOUPLOAD_SETTING", json);
                                autoUploadSetting = tempSetting;
                                scheduleAlarms(autoUploadSetting);
                            }
                        }
                    } else {
                        resetSettingAndStop();
                    }
                } else {
                    resetSettingAndStop();
                }
            } else {
                resetSettingAndStop();
            }
        }

        @Override
        public void onFailed(Throwable throwable, String errorMessage) {
            restoreSetting();
        }
    };

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    public LocationService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FELog.errorTag("自动定位", "onCreate");
        alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
        Intent startIntent = new Intent("cn.telvobex.feoa.location.service.action.LOCATION_SERVICE");
        startIntent.putExtra("id", 100);
        startPendingIntent = PendingIntent.getBroadcast(this, 100, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent stopIntent = new Intent("cn.telvobex.feoa.location.service.action.LOCATION_STOP_SERVICE");
        stopIntent.putExtra("id", 101);
        stopPendingIntent = PendingIntent.getBroadcast(this, 100, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        configureServerUrls();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            int id = intent.getIntExtra("id", 102);

            switch (id) {
                case 100: {
                    //启动定位
                    locationHelper = new AutoLocationHelper(this.getApplicationContext());
                    if (autoUploadSetting != null)
                        locationHelper.start(autoUploadSetting.duration, locationListener);
                    break;
                }
                case 101: {
                    FELog.errorTag("自动定位", "STOPSERVICECODE");
                    stopLocationService();
                    break;
                }
                case 102: {
                    FELog.errorTag("自动定位", "REQUESTCODE");
                    startLocusReport();
                    break;
                }
            }
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!stopped) {
            sendBroadcast(new Intent("cn.telvobex.feoa.location.service.action.LOCATION_SERVICE"));
        }

        if (locationHelper != null)
            locationHelper.stop();
    }


    private void uploadLocation(AMapLocation aMapLocation) {
        String userId = PreferenceHelper.getInstance().get("USER_ID", "");
        String accessToken = PreferenceHelper.getInstance().get("USER_ACCESSTOKEN", "");
        if (!TextUtils.isEmpty(userId)) {
            LocationRequest request = new LocationRequest();
            request.setAddress(aMapLocation.getAddress());
            request.setSendType("3");
            request.setLatitude(aMapLocation.getLatitude() + "");
            request.setLongitude(aMapLocation.getLongitude() + "");
            request.setName(aMapLocation.getStreet());
            request.setAccessToken(accessToken);
            request.setUserId(userId);
            ApiClient.sendRequest(request, new ModelResponseHandler<ResponseContent>() {
            });
        }
    }

    public void startLocusReport() {
        Boolean isReport = PreferenceHelper.getInstance().get("LOCATION_LOCUS_IS_REPORT", true);
        String userId = PreferenceHelper.getInstance().get("USER_ID", "");
        if (isReport && !TextUtils.isEmpty(userId)) {

            LocusDataProvider provider = new LocusDataProvider();
            provider.setResponseListener(this.locusListener);
            provider.requestWorkingTime();

        } else {
            stopLocationService();
        }
    }


    private void restoreSetting() {
        String settingJson = PreferenceHelper.getInstance().get("AUTOUPLOAD_SETTING", "");
        AutoUploadSetting settingModel = TextUtils.isEmpty(settingJson) ? null : (new Gson()).fromJson(settingJson, AutoUploadSetting.class);
        if (settingModel == null) {
            resetSettingAndStop();
        } else {
            String currentUserId = PreferenceHelper.getInstance().get("USER_ID", "");
            if (!currentUserId.equals(settingModel.userId)) {
                resetSettingAndStop();
            } else {
                if (settingModel.endTime - settingModel.serviceTime + settingModel.requestTime < System.currentTimeMillis()) {
                    resetSettingAndStop();
                } else {
                    autoUploadSetting = settingModel;
                    scheduleAlarms(settingModel);
                }
            }
        }

    }

    private void scheduleAlarms(AutoUploadSetting autoUploadSetting) {
        long endTimeParams = autoUploadSetting.endTime - autoUploadSetting.serviceTime + autoUploadSetting.requestTime;
        FELog.errorTag("自动定位", "--->>设置定时任务:");
        if (locationHelper != null)
            locationHelper.stop();

        alarmManager.cancel(startPendingIntent);
        alarmManager.cancel(stopPendingIntent);
        long startTimeParams =
                autoUploadSetting.startTime < autoUploadSetting.serviceTime ?
                        System.currentTimeMillis() + autoUploadSetting.duration :
                        autoUploadSetting.requestTime + (autoUploadSetting.startTime - autoUploadSetting.serviceTime);

        FELog.errorTag("自动定位", "--->>开始时间:" + formatTime(startTimeParams));
        FELog.errorTag("自动定位", "--->>结束时间:" + formatTime(endTimeParams));
        FELog.errorTag("自动定位", "--->>间隔时间:" + autoUploadSetting.duration);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, startTimeParams, startPendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, startTimeParams, startPendingIntent);
        }
        alarmManager.set(AlarmManager.RTC_WAKEUP, endTimeParams, stopPendingIntent);

    }

    private void resetSettingAndStop() {
        PreferenceHelper.getInstance().put("AUTOUPLOAD_SETTING", "");
        stopLocationService();
    }

    private void stopLocationService() {
        FELog.errorTag("自动定位", "--->>stopLocationService");
        stopped = true;
        alarmManager.cancel(startPendingIntent);
        alarmManager.cancel(stopPendingIntent);

        this.stopSelf();
    }

    private void configureServerUrls() {
        String feoaServiceUrl = PreferenceHelper.getInstance().get("USER_IP", "");
        String feoaUrl = feoaServiceUrl.contains("https") ? feoaServiceUrl.replace("https://", "http://") : feoaServiceUrl;

        ApiClient.setServerUrl(feoaServiceUrl);
        ApiClient.setSessionToken(feoaUrl);
    }

    public String formatTime(long time) {
        Date date = new Date(time);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault());
        return simpleDateFormat.format(date);
    }
}
