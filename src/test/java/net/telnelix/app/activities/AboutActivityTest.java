/*
 * Tests AboutActivity's version label and its update check. `open` logs in and runs the poll, so
 * the model's "update" entry is known before the screen opens. The first test follows an offer end
 * to end. It covers the dialog, a storage-permission request under code 118, and the download
 * service started with the offer's URL. The downloaded file is then refused and deleted. The
 * second test removes the offer, then its `download_url`, and expects only the `no_update` toast
 * in both cases.
 */
package net.telnelix.app.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import java.io.File;

import net.telnelix.app.R;
import net.telnelix.app.TestApplication;
import net.telnelix.app.services.UpdateService;
import net.telnelix.stubs.ShadowCoreIo;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static net.telnelix.app.MainScreen.ACCOUNT;
import static net.telnelix.app.MainScreen.PASSWORD;
import static net.telnelix.app.MainScreen.idle;
import static net.telnelix.app.MainScreen.tap;
import static net.telnelix.app.MainScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The about screen's version and update check; the offer comes from the core stand-in's poll. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private static AboutActivity open() {
        // `logIn` idles two seconds, enough for the session to come up and the update offer to be
        // read before AboutActivity is built.
        TestApplication.logIn(Robolectric.setupActivity(Activity.class), ACCOUNT, PASSWORD);
        return Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    @Test
    public void offerIsDownloadedAfterPermissionAndRefusedForItsSignature() throws InterruptedException {
        AboutActivity about = open();
        assertEquals("1.0.0", text(about, R.id.about_tv_version_name));
        tap(about.findViewById(R.id.about_rl_update_container));
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) offer.findViewById(android.R.id.message)).getText().toString().contains("3.7.0"));
        tap(offer.getButton(AlertDialog.BUTTON_POSITIVE));
        // Without the storage permission, the positive button asks for it instead of downloading;
        // 118 is the code answered below.
        assertEquals(118, shadowOf(about).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Services started earlier are dropped, so the next started service is the download this
        // grant triggers.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        about.onRequestPermissionsResult(118, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("http://client.example/download/client-3.7.0.apk", download.getStringExtra("update_url"));
        // started once: the system restarts no killed download (it would come with a null intent)
        assertEquals(Service.START_NOT_STICKY, Robolectric.buildService(UpdateService.class, download).create().get().onStartCommand(download, 0, 1));
        String failed = about.getString(R.string.DownloadFail);
        // The download runs off the main thread: up to 250 rounds of 20 ms (about 5 s) are
        // allowed, each idling the looper so the posted failure toast appears.
        for (int i = 0; i < 250 && !failed.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        // the file came from the HTTP stand-in and, not signed like this app, was deleted
        assertTrue(ShadowLog.getLogsForTag("Telnelix").get(0).msg.endsWith("/client-3.7.0.apk"));
        // The apk would have been saved in the public Downloads folder; the check is that it no
        // longer exists there.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "client-3.7.0.apk");
        assertFalse(file.exists());
    }

    @Test
    public void noOfferOrOfferWithoutUrlToastsNoUpdate() throws JSONException {
        // The offer is kept before it is removed, so the same JSON can be put back later without
        // its URL.
        JSONObject offer = ShadowCoreIo.model().getJSONObject("update");
        ShadowCoreIo.model().remove("update");
        AboutActivity about = open();
        tap(about.findViewById(R.id.about_rl_update_container));
        assertEquals(about.getString(R.string.no_update), ShadowToast.getTextOfLatestToast());

        offer.remove("download_url");
        ShadowCoreIo.model().put("update", offer);
        // One second of idle lets the poll read the changed model before the next tap.
        idle(1000);
        // Clearing the toast ensures the assertion sees the toast from this second tap, not the
        // earlier one.
        ShadowToast.reset();
        tap(about.findViewById(R.id.about_rl_update_container));
        assertEquals(about.getString(R.string.no_update), ShadowToast.getTextOfLatestToast());
        // An offer without a URL produces no dialog at all, only the `no_update` toast.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
