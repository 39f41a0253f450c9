/*
 * Sends a periodic heartbeat: start schedules a task that posts an empty parameter set through
 * ApiClient at once and then repeatedly, logging each success.
 */
package cn.telvobex.feoa;

import cn.telvobex.android.library.utility.FELog;
import cn.telvobex.android.shared.utility.ApiClient;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class HeartbeatTimer {
	private static Timer timer;
	private static TimerTask heartbeatTask;

	public static void start() {
		// A new login restarts the heartbeat instead of adding a second timer.
		if (timer != null) timer.cancel();
		heartbeatTask = new TimerTask() {

			// Created once per task and reused by every run.
			com.loopj.android.http.AsyncHttpResponseHandler responseHandler = new com.loopj.android.http.AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					FELog.infoTag("fetimertask", "--心跳");
				}

			};

			@Override
			public void run() {
				ApiClient.postToUrl("", new com.loopj.android.http.RequestParams(), responseHandler);
			}
		};
		timer = new Timer();
		// The first run is now; the period 10*60*1000 is 600000 ms, ten minutes.
		timer.schedule(heartbeatTask, Calendar.getInstance().getTime(),
				10 * 60 * 1000);

	}
}
