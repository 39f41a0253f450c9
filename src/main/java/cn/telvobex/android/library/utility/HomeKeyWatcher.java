/*
 * Listens for ACTION_CLOSE_SYSTEM_DIALOGS broadcasts and passes the "homekey" and "recentapps"
 * reasons on to a listener. setListener has to run before register, because it is what creates the
 * receiver. register and unregister are called in pairs, as FEActivity does in onResume and
 * onPause, and failures in either are only printed.
 */
package cn.telvobex.android.library.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class HomeKeyWatcher {
    private Context context;
    private IntentFilter filter;
    private HomeKeyListener listener;
    private SystemDialogReceiver receiver;

    public HomeKeyWatcher(Context context) {
        this.context = context;
        this.filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public void setListener(HomeKeyListener listener) {
        this.listener = listener;
        // A new receiver is made on each call, so calling this while registered leaves the old
        // receiver registered, because unregister only knows the new one.
        this.receiver = new SystemDialogReceiver();
    }

    public void register() {
        if (receiver != null) {
            try {
                context.registerReceiver(receiver, filter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void unregister() {
        if (receiver != null) {
            // Unregistering a receiver that is not registered throws IllegalArgumentException; it
            // is caught here, so an extra unregister does no harm.
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class SystemDialogReceiver extends BroadcastReceiver {
        final String reasonKey = "reason";
        final String recentAppsValue = "recentapps";
        final String homeKeyValue = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);
                // Broadcasts without a reason, or with any other reason, are ignored.
                if (reason != null && listener != null) {
                    if (reason.equals(homeKeyValue)) {
                        listener.onHomeKey();
                    } else if (reason.equals(recentAppsValue)) {
                        listener.onRecentApps();
                    }
                }
            }
        }
    }

    public interface HomeKeyListener {
        void onHomeKey();

        void onRecentApps();
    }
}
