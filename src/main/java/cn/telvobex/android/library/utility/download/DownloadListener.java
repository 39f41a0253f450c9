/*
 * Callbacks a download reports to at start, stop, progress, error and success, each given the
 * task's info; stop and progress also pass a resumable flag.
 */
package cn.telvobex.android.library.utility.download;

import cn.telvobex.android.library.utility.download.model.DownloadTaskInfo;

public abstract interface DownloadListener
{
    public abstract void onStart(DownloadTaskInfo taskInfo);

    public abstract void onStop(DownloadTaskInfo taskInfo, boolean resumable);

    public abstract void onProgress(DownloadTaskInfo taskInfo, boolean resumable);

    public abstract void onError(DownloadTaskInfo taskInfo);

    public abstract void onSuccess(DownloadTaskInfo taskInfo);
}
