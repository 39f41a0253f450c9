/*
 * Stand-in for Apache Cordova's Android framework (org.apache.cordova), in the older (3.x) form
 * the app is written for; the served cordova-android 10 needs androidx and cannot run beside
 * the support library here. CordovaInterface is what a plugin sees of its host activity.
 */
package org.apache.cordova;

import android.app.Activity;

/**
 * The host of the plugins.
 */
public interface CordovaInterface {

    /** The activity that shows the Cordova page. */
    Activity getActivity();
}
