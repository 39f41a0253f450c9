package cn.telvobex.feoa.location.bean;

import cn.telvobex.android.protocol.entity.LocationLocusRequest;
import cn.telvobex.android.protocol.entity.LocationLocusResponse;
import cn.telvobex.android.protocol.entity.base.Response;
import cn.telvobex.android.shared.utility.ApiClient;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.android.shared.utility.ModelResponseHandler;

/**
 * Fetches location data (working time, people, tracks) with a LocationLocusRequest and hands the
 * answer to the response listener together with the kind that was asked for. The listener is read
 * when the answer arrives, so it may be set after the request is sent. Needs no Activity, so the
 * location service uses it too.
 */
public class LocusDataProvider {

    private OnLocationResponseListener responseListener;

    public LocusDataProvider() {
    }

    public void setResponseListener(OnLocationResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    /**
     * The current user's working time and automatic upload setting.
     */
    public void requestWorkingTime() {
        request(FEEnum.LocationType.LocationWorkingTime, null, null);
    }

    /**
     * The people whose tracks the current user may see.
     */
    public void requestPerson() {
        request(FEEnum.LocationType.LocationPerson, null, null);
    }

    /**
     * One person's track of one day; null user and date mean the current user's latest day.
     */
    public void requestLocus(String userId, String date) {
        request(FEEnum.LocationType.LocationLocus, userId, date);
    }

    private void request(final FEEnum.LocationType type, String userId, String date) {
        LocationLocusRequest request = new LocationLocusRequest();
        request.setRequestType(type);
        request.setUserId(userId);
        request.setDate(date);
        ApiClient.sendRequest(request, new ModelResponseHandler<LocationLocusResponse>() {
            @Override
            public void onSuccess(Response<LocationLocusResponse> response) {
                super.onSuccess(response);
                LocationLocusResponse content = response.getRspContent();
                if (responseListener == null) {
                    return;
                }
                // Only error code "0" carries data; any other code is a failure with the
                // server's message.
                if ("0".equals(content.getErrorCode())) {
                    responseListener.onSuccess(content, type);
                } else {
                    responseListener.onFailed(null, content.getErrorMessage());
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                if (responseListener != null) {
                    responseListener.onFailed(error, content);
                }
            }
        });
    }

    public interface OnLocationResponseListener {
        void onSuccess(LocationLocusResponse response, FEEnum.LocationType type);

        void onFailed(Throwable error, String message);
    }
}
