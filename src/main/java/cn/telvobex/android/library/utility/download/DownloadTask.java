/*
 * Downloads one file over HTTP or HTTPS into a temporary file, resuming from a saved byte offset
 * with a Range header, then renames it to the request's file path. start() queues a DownloadThread
 * on the shared executor. The thread writes bytes, updates totalSize and downloadedSize, and posts
 * message codes to a main-looper Handler, which passes each event to the keyed listeners on the
 * main thread. Progress goes to DownloadDataKeeper only when resume is supported, and the record
 * is deleted when the file completes or the task is cancelled. Fields such as downloadedSize,
 * retryCount and downloadThread are written by the worker and read from the caller's and main
 * threads.
 */
package cn.telvobex.android.library.utility.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.telvobex.android.library.utility.FELog;
import cn.telvobex.android.library.utility.download.store.DownloadDataKeeper;
import cn.telvobex.android.library.utility.download.model.DownloadTaskInfo;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.auth.login.support.HttpCertClient;
import cn.telvobex.feoa.collaboration.utility.AppInfo;
import cn.telvobex.feoa.dbmodel.utils.DownLoadFileNameTableUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;

import javax.net.ssl.HttpsURLConnection;

public class DownloadTask {

	// 下载完成回调接口

	public static interface CompleteListener {
		public void onComplete(String taskID);
	}

	/**
	 * Event codes passed from the worker to the handler. The handler ignores arg1, so the value
	 * 100 set in run() changes nothing.
	 */
	private int MSG_START = 0, MSG_STOP = 1, MSG_PROGRESS = 2,
			MSG_ERROR = 3, MSG_SUCCESS = 4;
	/**
	 * The temp file path is always built as downloadDir + "/" + prefix + "_" + saveName. cancel,
	 * run, prepareFile and renameDownloadedFile must keep building it identically.
	 */
	private final String downloadDir = AppInfo.getDownloadTempDir();// 下载缓存目录
	private DownloadThread downloadThread;
	private boolean supportsResume = false;
	private long totalSize = 0, downloadedSize = 0;
	/**
	 * run() loops while retryCount < maxRetry, so setting retryCount to maxRetry ends the worker.
	 * httpsAttempts counts HTTPS connections opened and is reset by the handler on error or
	 * success.
	 */
	private int retryCount = 0, maxRetry = 3, httpsAttempts = 0;
	private boolean downloading = false;

	private DownloadDataKeeper recordStore;
	private HashMap<String , DownloadListener> listeners;
	private DownloadTaskInfo request;
	private ThreadPoolExecutor executor;
	private String userId;

	/**
	 * Only one completion listener is kept; setting it replaces the previous one.
	 */
	private CompleteListener completeListener;// 保证只有一个对象

	/**
	 * Sizes are seeded from the request, so a task built from a saved record resumes at its
	 * offset. With isSave the record is written at once, but only if resume is supported.
	 */
	public DownloadTask(Context context, DownloadTaskInfo request,
			ThreadPoolExecutor executor, final String userId,
			boolean supportsResume, boolean isSave) {
		this.supportsResume = supportsResume;// 是否支持断点下载
		this.executor = executor;
		this.userId = userId;
		totalSize = request.getFileSize();
		downloadedSize = request.getDownLoadSize();
		recordStore = new DownloadDataKeeper();
		listeners = new HashMap<String , DownloadListener>();
		this.request = request;
		if (isSave)
			saveProgress();// 保存下载记录
	}

	public String getFileId() {
		return request.getTaskId();
	}

	/**
	 * 开始下载
	 */
	public void start() {
		// The null check keeps a second start() from queueing another worker. Resetting retryCount
		// gives a fresh set of three attempts.
		if (downloadThread == null) {
			retryCount = 0;
			downloading = true;
			handler.sendEmptyMessage(MSG_START);
			downloadThread = new DownloadThread();
			executor.execute(downloadThread);
		}
	}

	/**
	 * 停止下载
	 */
	public void stop() {
		// executor.remove drops the worker if it has not begun yet. stopDownload posts MSG_STOP
		// and saves progress when the size is known.
		if (downloadThread != null) {
			downloading = false;
			downloadThread.stopDownload();
			executor.remove(downloadThread);
			downloadThread = null;
		}
	}

	/**
	 * 添加监听器
	 */
	public void addListener(String key , DownloadListener listener) {
		// A null listener removes the key; an existing key is replaced.
		if (listener == null)
			removeListener(key);
		else
			listeners.put(key , listener);

	}

	/**
	 * 移除监听器
	 */
	public void removeListener(String key) {
		if (listeners.containsKey(key))
			listeners.remove(key);
	}

	public void setCompleteListener(CompleteListener completeListener) {
		this.completeListener = completeListener;
	}

	/**
	 * 取消下载
	 */
	public void cancel() {
		// Stops the worker like stop() but leaves it in the executor. It then removes the saved
		// record and the temp file, while the final file at getFilePath is not touched.
		downloading = false;
		if (downloadThread != null) {
			downloadThread.stopDownload();
			downloadThread = null;
		}

		recordStore.deleteTask(userId, request.getTaskId());

		String saveName = DownLoadFileNameTableUtils.getSaveName(
				request.getTaskId(), request.getFileName());
		File file = new File(downloadDir + "/"
				+ AppInfo.getTempFilePrefix(request.getTaskId()) + "_"
				+ saveName);
		if (file.exists())
			file.delete();
	}

	public boolean isDownloading() {
		return downloading;
	}

	public DownloadTaskInfo getRequest() {
		// Copies the live byte count into the request, so every listener callback sees the current
		// progress.
		request.setDownLoadSize(downloadedSize);
		return request;
	}

	public void setResumable(boolean resumable) {
		supportsResume = resumable;
	}

	/**
	 * True when the directory exists or was created; prepareFile ignores this result.
	 */
	private boolean ensureDownloadDir() {
		try {
			File saveDir = new File(downloadDir);

			if (saveDir.exists()) {
				return true;
			} else if (saveDir.mkdirs()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();

			return false;
		}
	}

	/**
	 * 保存下载进度记录
	 */
	private void saveProgress() {
		// No-op for non-resumable tasks, which therefore never write a record.
		if (supportsResume) {
			request.setDownLoadSize(downloadedSize);
			recordStore.saveTask(request);
		}
	}

	private void notifyStart() {
		if (!listeners.isEmpty())
			for (DownloadListener listener : listeners.values())
				listener.onStart(getRequest());
	}

	private void notifyProgress() {
		if (!listeners.isEmpty())
			for (DownloadListener listener : listeners.values())
				listener.onProgress(getRequest(), supportsResume);
	}

	private void notifyStop() {
		FELog.infoTag("download" , "---->>>>stop:" + supportsResume);

		// A non-resumable stop discards progress, so listeners receive a download size of 0.
		if (!supportsResume)
			downloadedSize = 0l;

		if (!listeners.isEmpty())
			for (DownloadListener listener : listeners.values())
				listener.onStop(getRequest(), supportsResume);
	}

	private void notifyError() {
		if (!listeners.isEmpty())
			for (DownloadListener listener : listeners.values())
				listener.onError(getRequest());
	}

	private void notifySuccess() {
		if (!listeners.isEmpty())
			for (DownloadListener listener : listeners.values())
				listener.onSuccess(getRequest());

		// Listeners are notified first, then the completion listener gets the task id.
		if (this.completeListener != null)
			this.completeListener.onComplete(request.getTaskId());
	}

	class DownloadThread extends Thread {

		private URL url;
		private HttpURLConnection connection;
		private RandomAccessFile file;
		private InputStream inputStream;
		/**
		 * Starting at -1 lets the first chunk post progress even at 0%.
		 */
		private int lastPercent = -1;
		private boolean stopped = false; // 默认是没有停止的
		private boolean running = true;

		public DownloadThread() {
		}

		@Override
		public void run() {
			while (retryCount < maxRetry) {
				try {
					// An already complete file posts one progress message and ends without a
					// success message or a rename.
					if (downloadedSize == totalSize && totalSize > 0) { // 文件已完整下载
						downloading = false;
						Message msg = new Message();
						msg.what = MSG_PROGRESS;
						msg.arg1 = 100;
						handler.sendMessage(msg);
						retryCount = maxRetry;
						downloadThread = null;
						return;
					}

					// 打开网络连接
					url = new URL(request.getUrl());
					FELog.infoTag("downloader","-->>>>url:"+request.getUrl());
					FEApplication fApplication = (FEApplication) FEApplication
							.getAppContext();
					boolean isHttps = fApplication.getUserInfo().isHttps();
					if (isHttps) {
						connection = (HttpsURLConnection) url
								.openConnection();
						// Every HTTPS connection, retries and restarts included, gets the trusted
						// certificate setup; httpsAttempts counts the attempts.
						HttpCertClient.applyTrustedSsl(connection);
						httpsAttempts++;
					} else
						connection = (HttpURLConnection) url.openConnection();
					// 连接超时 5s，读取超时 10s
					connection.setConnectTimeout(5 * 1000);
					connection.setReadTimeout(10 * 1000);

					// Size unknown: prepareFile reads Content-Length and creates the temp file.
					if (totalSize < 1) { // 重新下载或第一次下载
						prepareFile();// 下载准备 --
						FELog.infoTag("dd---", "-----下载初始化");
					} else { // 从上次下载的位置继续下载，
						String saveName = DownLoadFileNameTableUtils.getSaveName(request.getTaskId(), request.getFileName());

						File tempF = new File(downloadDir + "/" + AppInfo.getTempFilePrefix(request.getTaskId())
								+"_"+saveName);
						// With the temp file present, writing continues at the saved offset.
						// Without it, everything resets to 0 and the file is prepared again.
						if(tempF.exists()){
							file = new RandomAccessFile(downloadDir + "/"
									+ AppInfo.getTempFilePrefix(request .getTaskId())+"_"+saveName, "rwd");
							file.seek(downloadedSize); // 从已下载的位置继续写入
							connection.setRequestProperty("Range", "bytes="
									+ downloadedSize + "-");
						}else{
							totalSize =0;
							downloadedSize = 0;
							saveProgress();// 保存下载记录
							prepareFile();// 下载准备 --
						}
					}

					inputStream = connection.getInputStream();
					// A 200 reply means the server ignored Range and is sending the whole body.
					// For example, with 4000 of 10000 bytes already saved, writing restarts at
					// offset 0 and the count resets to 0.
					if (downloadedSize > 0
							&& connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						downloadedSize = 0;
						file.seek(0);
					}
					byte[] buffer = new byte[4096];
					int length = 0;

					// running is checked after each read, so a stop ends the loop within one
					// 4096-byte buffer, or after the 10 s read timeout if a read blocks.
					while ((length = inputStream.read(buffer)) != -1
							&& running) {
						file.write(buffer, 0, length);
						downloadedSize += length;

						// For example, 2048 of 8192 bytes gives 25. A message is posted only when
						// the whole percent rises, so at most about 101 progress messages are sent
						// per pass.
						int percent = (int) (downloadedSize * 100L / totalSize);

						if (percent > lastPercent) {
							lastPercent = percent;
							handler.sendEmptyMessage(MSG_PROGRESS);
						}
					}
					FELog.infoTag("dd--", totalSize+"---"+downloadedSize);
					// Success needs an exact byte match. A stopped read ends without success or
					// error; a short read is handled as a failed attempt.
					if(downloadedSize == totalSize){
						// Moves the temp file to the final path. If that fails, the temp file is
						// deleted and an error is posted. The record is deleted in both cases.
						if (renameDownloadedFile())
							handler.sendEmptyMessage(MSG_SUCCESS);
						else {
							String saveName = DownLoadFileNameTableUtils.getSaveName(
									request.getTaskId(), request.getFileName());
							File f = new File(downloadDir + "/" + AppInfo.getTempFilePrefix(request.getTaskId())
									+"_"+saveName);
							f.delete();
							handler.sendEmptyMessage(MSG_ERROR);
						}

						// 删除下载记录
						recordStore.deleteTask(userId, request.getTaskId());
						downloadThread = null;
						downloading = false;
					} else if (running) {
						// A short stream while still running is treated as a failure, so the catch
						// block counts it as a retry.
						throw new IOException("stream ended before all bytes arrived");
					}
					// After a complete or stopped pass, the loop ends.
					retryCount = maxRetry;
				} catch (Exception ex) {
					// A resumable task retries up to maxRetry times, each time reconnecting with
					// Range from downloadedSize, then saves progress and reports an error. A
					// non-resumable task fails on the first error. Exceptions after a stop end
					// silently, because MSG_STOP was already posted.
					if (running) {
						if (supportsResume) {
							retryCount++;

							if (retryCount >= maxRetry) {
								if (totalSize > 0)
									saveProgress();// 保存下载记录

								executor.remove(downloadThread);
								downloadThread = null;
								downloading = false;

								handler.sendEmptyMessage(MSG_ERROR);
							}

						} else {
							downloadedSize = 0l;
							retryCount = maxRetry;
							downloading = false;
							downloadThread = null;

							handler.sendEmptyMessage(MSG_ERROR);
						}
					} else {
						retryCount = maxRetry;
					}

					ex.printStackTrace();
				} finally {
					// 以下关闭要判空，防止空指针异常。
					try {
						// Each resource is closed in its own try, so one failing close does not
						// skip the others.
						if (connection != null) {
							connection.disconnect();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					try {
						if (inputStream != null) {
							inputStream.close();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					try {
						if (file != null) {
							file.close();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}

		public void stopDownload() {
			running = false;
			// Setting retryCount to maxRetry keeps the catch block from starting another attempt
			// after the stop.
			retryCount = maxRetry;
			if (totalSize > 0)
				saveProgress();
			handler.sendEmptyMessage(MSG_STOP);

		}

		private void prepareFile() throws IOException {
			// 获得文件长度
			long fileLength = connection.getContentLength();
			// getContentLength gives -1 when the length is unknown. In that case nothing is
			// created and totalSize stays 0.
			if (fileLength > 0) {
				ensureDownloadDir();
				// 创建下载临时文件
				String saveName = DownLoadFileNameTableUtils.getSaveName(
						request.getTaskId(), request.getFileName());

				String filePath = downloadDir + "/"
						+ AppInfo.getTempFilePrefix(request.getTaskId()) +"_"+saveName;

				file = new RandomAccessFile(filePath, "rwd");

				// Preallocates the temp file to the full length before any bytes arrive.
				if (file != null)
					file.setLength(fileLength);

				request.setFileSize(fileLength);
				totalSize = fileLength;

				// Skips saving when a stop has already happened.
				if (running)
					saveProgress();// 保存下载记录
			}
		}
	}

	/**
	 * 重命名已下载文件
	 *
	 * @return 是否重命名成功
	 */
	public boolean renameDownloadedFile() {
		// Deletes any existing file at the target path first, so the rename can take its place.
		File file = new File(request.getFilePath());
		if (file.exists())
			file.delete();

		String saveName = DownLoadFileNameTableUtils.getSaveName(
				request.getTaskId(), request.getFileName());

		File tempFile = new File(downloadDir + "/"
				+ AppInfo.getTempFilePrefix(request.getTaskId()) +"_"+saveName);
		String filepath = request.getFilePath();
		// The parent is the text before the last "/", for example "/sdcard/docs" for
		// "/sdcard/docs/a.pdf". It is created if missing.
		String parentPath = filepath.substring(0, filepath.lastIndexOf("/"));
		File parentFile = new File(parentPath);
		if (!parentFile.exists()) {
			parentFile.mkdirs();
		}
		return tempFile.renameTo(file);
	}

	/**
	 * Runs on the main looper, so every listener callback happens on the main thread in the order
	 * the messages were posted.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == MSG_START)
				notifyStart();
			else if (msg.what == MSG_STOP)
				notifyStop();
			else if (msg.what == MSG_PROGRESS)
				notifyProgress();
			else if (msg.what == MSG_ERROR) {
				notifyError();
				// httpsAttempts is reset only on terminal error or success, not on stop.
				httpsAttempts = 0;
			} else if (msg.what == MSG_SUCCESS) {
				notifySuccess();
				httpsAttempts = 0;
			}
		}
	};
}
