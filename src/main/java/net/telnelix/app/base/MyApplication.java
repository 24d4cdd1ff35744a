/*
 * Sets up process-wide state at startup. It configures SdvnClient with app credentials, filter
 * rules and auto-connect, registers a network broadcast receiver, and tracks activities through
 * lifecycle callbacks. The callbacks keep a list of live activities with the most recently resumed
 * one last. They also count started activities for isAppInForeground and point TopActivityTracker
 * at the resumed activity until that instance is destroyed.
 */
package net.telnelix.app.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.telnelix.app.activities.NewMainActivity;
import net.telnelix.app.receiver.DevNetworkBroadcastReceiver;
import net.telnelix.app.util.Logger;
import net.valnerel.cmapi.SdvnClient;

public class MyApplication extends Application {

    /**
     * Null until onCreate has run.
     */
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startedCount = 0;
        appContext = getApplicationContext();
        initSdk();
        // Created before the callbacks are registered, since every callback reads or changes it.
        activities = new ArrayList<>();

        registerActivityLifecycleCallbacks(lifecycleCallbacks);
        DevNetworkBroadcastReceiver.getInstance().register(this);
    }

    private void initSdk() {
        SdvnClient.getInstance().init(this, getPackageName(), "YOUR_APP_ID", "YOUR_APP_SECRET");
        SdvnClient.getInstance().setFilterRules(true, "", false, new String[]{"*.corp.example"});
        SdvnClient.getInstance().setAutoConnect(true);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        DevNetworkBroadcastReceiver.getInstance().unregister(this);
    }

    private List<Activity> activities;
    private int startedCount;
    private ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleCallbacks() {

        // Set when NewMainActivity is created and never reset, so the destroy log fires only for a
        // main screen created in this process.
        private boolean mainActivityCreated;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (activity.getClass() == NewMainActivity.class) {
                mainActivityCreated = true;
                Logger.error(this, "mainActivityCreated");
            }
            Logger.debug(this, activity.getClass().getSimpleName() + " >> onActivityCreated");
            if (!activities.contains(activity)) {
                activities.add(activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Counts activities between onStart and onStop. Example: when A starts B, the count is
            // 2 after B starts and drops to 1 once A stops.
            startedCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            TopActivityTracker.getInstance().setTopActivity(activity);
            // Moves the activity to the end unless it is already last. With an empty list
            // lastIndexOf gives -1, which equals size minus 1, so nothing is added.
            if (activities.lastIndexOf(activity) != activities.size() - 1) {
                activities.remove(activity);
                activities.add(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedCount--;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Activity top = TopActivityTracker.getInstance().getTopActivity();
            if (top != null) {
                // Compares instances: destroying an older instance of the top activity's class
                // keeps the tracker.
                if (activity == top) {
                    TopActivityTracker.getInstance().setTopActivity(null);
                }
            }
            if (activity.getClass() == NewMainActivity.class && mainActivityCreated) {
                Logger.error(this, "onMainActivityDestroyed");
            }
            Logger.debug(this, activity.getClass().getSimpleName() + " >>　onActivityDestroyed");
            // Keeps the list limited to activities that are not yet destroyed.
            if (activities.contains(activity))
                activities.remove(activity);
        }
    };

    public boolean isAppInForeground() {
        // True while at least one activity sits between onStart and onStop.
        return startedCount > 0;
    }

}
