/*
 * IntentService that, for each handled intent, looks up the launch activity of one fixed package
 * name and starts it, or does nothing when that package has none.
 */
package net.telnelix.app.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

public class SelfStartService extends IntentService {

    public SelfStartService() {
        super("SelfStartService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("{SDVN}", "SelfStartService onHandleIntent!");

        Intent i = getPackageManager().getLaunchIntentForPackage("com.cmgshield.mobile");
        if (i != null) {
            startActivity(i);
        }
    }
}
