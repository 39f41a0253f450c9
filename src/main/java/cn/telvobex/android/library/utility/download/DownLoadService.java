package cn.telvobex.android.library.utility.download;

import cn.telvobex.feoa.FEApplication;

/**
 * Holds the one download manager of the application. It is created on first use with the
 * application context, so downloads outlive the screens that start them.
 */
public class DownLoadService {

    private static DownloadManager manager;

    private DownLoadService() {
    }

    public static synchronized DownloadManager getInstance() {
        if (manager == null) {
            manager = new DownloadManager(FEApplication.getAppContext());
        }
        return manager;
    }

    public static DownloadManager getDownloadManager() {
        return getInstance();
    }

    public static DownloadManager getManager() {
        return getInstance();
    }
}
