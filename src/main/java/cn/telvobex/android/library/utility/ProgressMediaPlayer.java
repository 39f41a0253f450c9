/*
 * A MediaPlayer that reports a play state and the whole-second position to a listener, with 0 for
 * stopped or reset, 1 for paused and 2 for playing. While playing, a runnable posted on the
 * handler reports every second until playback stops. pause and stop remove the runnable. The
 * constructor subscribes to call-state changes through the telephony service and pauses playback
 * on any change, and release unsubscribes, so each instance needs release to drop that
 * subscription.
 */
package cn.telvobex.android.library.utility;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.collaboration.utility.FileExtensions;
import cn.telvobex.feoa.collaboration.utility.StringMatcher;

import java.io.IOException;

public class ProgressMediaPlayer extends MediaPlayer {
	private ProgressListener listener;

	/**
	 * 0 is stopped or reset, 1 is paused and 2 is playing; it is sent with each progress report.
	 */
	private int playState = 0;

	private Runnable progressTicker = new Runnable() {
		@Override
		public void run() {
			// Playback that ended by itself stops the ticking as well.
			if (!isPlaying()) {
				return;
			}
			playState = 2;
			notifyProgress();
			handler.postDelayed(this, AUDIO_PROGRESS_TICK_INTERVAL);
		}
	};
	private Handler handler;
	private PhoneCallListener phoneCallListener;

	public ProgressMediaPlayer() {
		// The Handler binds to the constructing thread's looper, so the player has to be created
		// on a looper thread such as the main thread, where ticks and listener calls then run.
		handler = new Handler();
		TelephonyManager telephonyManager = (TelephonyManager) FEApplication.getAppContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		phoneCallListener = new PhoneCallListener();
		telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public void release() {
		TelephonyManager telephonyManager = (TelephonyManager) FEApplication.getAppContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
		super.release();
	}

	/**
	 * reset comes first so a player in any state can take a new source. Errors are only printed
	 * and leave the player unprepared, and a null source is ignored.
	 */
	public void prepareSource(String source) {
		if (source == null) {
			return;
		}
		try {
			this.reset();
			this.setDataSource(source);
			this.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The extension keeps its dot, so "a.MP3" checks ".MP3" against the audio extensions ignoring
	 * case; a name without a dot is never audio.
	 */
	public static boolean isAudioFile(String file) {
		int extensionIndex = file.lastIndexOf(".");
		if (extensionIndex == -1) {
			return false;
		}
		String extension = file.substring(extensionIndex, file.length());
		return StringMatcher.containsIgnoreCase(extension, FileExtensions.audioExtensions);
	}

	@Override
	public void start() {
		super.start();
		// Ticking starts only if playback actually began, so a failed start reports nothing.
		if (isPlaying()) {
			handler.post(progressTicker);
		}
	}

	@Override
	public void pause() {
		super.pause();
		// The pending tick is removed before state 1 is reported, so no later tick overwrites it
		// with state 2.
		handler.removeCallbacks(progressTicker);
		playState = 1;
		notifyProgress();
	}

	@Override
	public void stop() {
		super.stop();
		handler.removeCallbacks(progressTicker);
		resetProgress();
	}

	public void resetProgress() {
		playState = 0;
		notifyProgress();
	}

	private void notifyProgress() {
		// Integer division truncates: 2999 ms reports 2 seconds.
		int seconds = getPositionSeconds();
		if (listener != null) {
			listener.onProgress(playState, seconds);
		}
	}

	public int getPositionSeconds() {
		return this.getCurrentPosition() / 1000;
	}

	public void setProgressListener(ProgressListener listener) {
		this.listener = listener;
	}

	private static final long AUDIO_PROGRESS_TICK_INTERVAL = 1000;

	public interface ProgressListener {
		public void onProgress(int status, int seconds);
	}

	class PhoneCallListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			// Every call-state change (ringing, off-hook or idle) pauses playback that is running,
			// and nothing here resumes it afterwards.
			if (isPlaying()) {
				pause();
			}
		}
	}
}
