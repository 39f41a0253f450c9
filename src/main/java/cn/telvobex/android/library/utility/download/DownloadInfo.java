/*
 * Holds the mutable state of one download (pause flag, status code, task id, save path and
 * downloaded and total byte counts) as plain getters and setters, and derives a lowercase file
 * extension from the save path.
 */
package cn.telvobex.android.library.utility.download;

public class DownloadInfo {

	private boolean paused;
	private int status;
	private String taskId;
	private String savePath;
	private long downloadedBytes = 0;
	private long totalBytes = 0;

	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	/**
	 * Takes the text from the last dot to the end of the lowercased path, dot included, so
	 * "Report.PDF" gives ".pdf". Returns null when the path is null or has no dot. The last dot
	 * anywhere in the path counts.
	 */
	public String getFileExtension() {
		String result = null;

		if (savePath != null) {
			String tempSave = savePath.toLowerCase();

			if (tempSave.contains(".")) {
				result = tempSave.substring(tempSave.lastIndexOf("."),
						tempSave.length());
			}
		}

		return result;
	}

	public long getDownloadedBytes() {
		return downloadedBytes;
	}

	public void setDownloadedBytes(long downloadedBytes) {
		this.downloadedBytes = downloadedBytes;
	}

	public long getTotalBytes() {
		return totalBytes;
	}

	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}
}
