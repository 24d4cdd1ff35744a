/*
 * Checks, under Robolectric, that SelfStartService is exported and that handling an intent starts
 * nothing until the package manager knows an activity with a MAIN/LAUNCHER filter. Once the test
 * registers such an activity, the next intent must start exactly that component.
 */
package net.telnelix.app.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class SelfStartServiceTest {

    @Test
    public void launchesTheNamedPackageOnlyWhenInstalled() throws Exception {
        // create() runs onCreate, so the service has a context and package manager; onHandleIntent
        // is then called directly on the test thread, with an empty intent each time.
        SelfStartService service = Robolectric.buildIntentService(SelfStartService.class).create().get();
        // another program starts it
        assertTrue(service.getPackageManager().getServiceInfo(new ComponentName(service, SelfStartService.class), 0).exported);
        service.onHandleIntent(new Intent());
        assertNull(shadowOf(service).getNextStartedActivity());

        ComponentName launcher = new ComponentName("com.cmgshield.mobile", "com.cmgshield.mobile.MainActivity");
        ShadowPackageManager packages = shadowOf(service.getPackageManager());
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The activity and its MAIN/LAUNCHER filter are both registered, as an installed app's
        // launcher entry would be.
        packages.addIntentFilterForActivity(launcher, filter);
        service.onHandleIntent(new Intent());
        // getNextStartedActivity takes the oldest started intent off the queue; the earlier call
        // found none, so this one is the start from the second onHandleIntent.
        assertEquals(launcher, shadowOf(service).getNextStartedActivity().getComponent());
    }
}
