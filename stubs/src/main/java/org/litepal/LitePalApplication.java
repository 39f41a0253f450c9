/*
 * Replacement for LitePal 1.x (org.litepal), which is not served: the Application base class
 * that hands the ORM its Context. The ORM itself is org.litepal.crud.DataSupport.
 */
package org.litepal;

import android.app.Application;
import android.content.Context;

/**
 * Extend this (or call initialize) so that DataSupport can open its database.
 */
public class LitePalApplication extends Application {

    private static Context sContext;

    public LitePalApplication() {
        sContext = this;
    }

    /** For an application that cannot extend LitePalApplication. */
    public static void initialize(Context context) {
        sContext = context;
    }

    /** The context the database is opened with. */
    public static Context getContext() {
        if (sContext == null) {
            throw new IllegalStateException("LitePal has no Context: extend LitePalApplication or call initialize");
        }
        return sContext;
    }
}
