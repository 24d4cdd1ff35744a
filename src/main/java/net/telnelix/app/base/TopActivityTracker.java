/*
 * A process-wide singleton that holds the current top activity through a WeakReference, so it does
 * not keep the activity alive. getTopActivity returns null when nothing was set, when null was
 * set, or when the activity has been garbage-collected.
 */
package net.telnelix.app.base;

import android.app.Activity;

import java.lang.ref.WeakReference;

import net.telnelix.app.util.Logger;

public class TopActivityTracker {
    private static TopActivityTracker instance = new TopActivityTracker();

    private TopActivityTracker() {

    }

    public static TopActivityTracker getInstance() {
        return instance;
    }

    private WeakReference<Activity> topActivity;

    public void setTopActivity(Activity activity) {
        topActivity = new WeakReference<>(activity);
        if (activity != null)
            Logger.debug(this, "set top " + activity.getClass().getSimpleName());
        else
            Logger.debug(this, "set top null");
    }

    public Activity getTopActivity() {
        Activity activity = null;
        if (topActivity != null) {
            activity = topActivity.get();
        } else {
            Logger.debug(this, "no top");
        }
        return activity;
    }

}
