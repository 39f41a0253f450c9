package cn.telvobex.android.library.utility.download;

import cn.telvobex.android.shared.model.user.UserInfo;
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
            // Downloads are resumable and their records are kept, so the signed-in user's
            // unfinished downloads come back after a restart.
            manager.setPaused(true);
            UserInfo user = ((FEApplication) FEApplication.getAppContext()).getUserInfo();
            manager.loadGroup(user == null || user.getUserID() == null ? "" : user.getUserID());
        }
        return manager;
    }

    public static DownloadManager getDownloadManager() {
        return getInstance();
    }
}
