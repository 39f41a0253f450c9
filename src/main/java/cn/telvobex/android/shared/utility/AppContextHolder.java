package cn.telvobex.android.shared.utility;

import android.content.Context;

/**
 * Holds the application context for code that has no context of its own. FEApplication calls
 * init when it starts.
 */
public class AppContextHolder {

    private static final AppContextHolder instance = new AppContextHolder();

    private Context context;

    private AppContextHolder() {
    }

    public static AppContextHolder getInstance() {
        return instance;
    }

    /**
     * Keeps the application context of the given context, so an activity passed here is not
     * held.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getContext() {
        return context;
    }
}
