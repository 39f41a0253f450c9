/*
 * Registers a JPush alias for this device and keeps retrying until the push service accepts it.
 * registerAlias stores the alias and starts a worker thread that calls setAlias. The shared
 * callback then either resets the retry count or starts another worker, either at once or after a
 * growing wait.
 */
package cn.telvobex.feoa.auth.login.support;

import android.util.Log;

import cn.telvobex.feoa.FEApplication;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.Set;

public class AliasManager {

    private static AliasManager instance;

    private String alias = "";
    /**
     * Counts failed attempts since the last register or success. Every fifth failure waits
     * failCount × 2 minutes, so the 5th failure waits 10 minutes and the 10th waits 20.
     */
    private int failCount = 1;

    public static AliasManager getInstance() {
        if (instance == null) {
            instance = new AliasManager();
        }
        return instance;
    }

    private AliasManager() {
    }

    /**
     * Replaces the stored alias. A worker that is already sleeping also sends the new value,
     * because it reads the field only when it wakes.
     */
    public void registerAlias(String alias) {
        this.alias = alias;
        failCount = 1;

        new DelayedAliasTask(0).start();
    }

    private TagAliasCallback aliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int result, String alias, Set<String> tags) {
            if (result == 0) {
                failCount = 1;
                Log.i("dd", "-->>jpush别名注册成功---> " + AliasManager.this.alias);
            } else {
                Log.i("dd", "-->>jpush别名注册失败---> " + result);
                if (failCount % 5 == 0) {
                    new DelayedAliasTask(failCount * 1000 * 2 * 60).start();
                } else {
                    new DelayedAliasTask(0).start();
                }
                failCount++;
            }

        }
    };

    class DelayedAliasTask extends Thread {
        private int delayMillis;

        private DelayedAliasTask(int delayMillis) {
            this.delayMillis = delayMillis;
        }

        @Override
        public void run() {
            try {
                Thread.sleep(delayMillis);
                JPushInterface.setAlias(FEApplication.getAppContext(), alias, aliasCallback);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
