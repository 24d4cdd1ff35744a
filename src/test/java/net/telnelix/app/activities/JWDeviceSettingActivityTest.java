/*
 * Tests the box settings screen against the core model's boxes, using JWDeviceActivityTest's
 * helpers. Each test opens settings through the list, or from a sticky box left behind. It then
 * drives the screen with the local `tap` and answers dialogs with `confirm`. Results are read back
 * from the model via `box`, or through SdvnClient. The screen is covered for saving static or DHCP
 * settings, reboot, reset and upgrade, and refused inputs. The private `isValidIp` is checked
 * directly. `opened` and sticky events are cleaned before and after each test, since both helpers
 * and EventBus are shared statics.
 */
package net.telnelix.app.activities;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.time.Duration;

import net.telnelix.app.R;
import net.telnelix.stubs.ShadowCoreIo;
import net.valnerel.cmapi.JWDevices;
import net.valnerel.cmapi.SdvnClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static net.telnelix.app.activities.JWDeviceActivityTest.awaitSettings;
import static net.telnelix.app.activities.JWDeviceActivityTest.awaitToast;
import static net.telnelix.app.activities.JWDeviceActivityTest.openList;
import static net.telnelix.app.activities.JWDeviceActivityTest.openSettings;
import static net.telnelix.app.activities.JWDeviceActivityTest.opened;
import static net.telnelix.app.activities.JWDeviceActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Smart-node settings: edit, save, reboot, reset and upgrade a box on the core stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JWDeviceSettingActivityTest {

    @Before
    public void setUp() {
        // Cleaning before the test as well keeps screens or sticky boxes from another test class
        // out of this one.
        JWDeviceActivityTest.unregisterAll();
    }

    @After
    public void tearDown() {
        JWDeviceActivityTest.unregisterAll();
    }

    private static JSONObject box(int index) throws Exception {
        return ShadowCoreIo.model().getJSONArray("boxes").getJSONObject(index);
    }

    /** Clicks once the main looper ran: the bound buttons ignore a click until the previous one is done. */
    private static void tap(View button) {
        shadowOf(getMainLooper()).idle();
        button.performClick();
    }

    private static void confirm(int button) {
        // The dialog must already be showing, so a missing confirmation fails here instead of
        // being skipped.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
    }

    @Test
    public void savesStaticAddressAndListRediscoversWhenShownAgain() throws Exception {
        ActivityController<JWDeviceActivity> list = openList();
        row(list.get(), 0).findViewById(R.id.item_rl_device).performClick();
        JWDeviceSettingActivity settings = awaitSettings(list.get());
        // The list is paused and stopped as it would be under the settings screen, so that the
        // later restart triggers its rediscovery.
        list.pause().stop();
        assertEquals("JW-100 -- 1.4.2", settings.mJwsModel.getText().toString());
        // The first box starts on DHCP: the static fields are hidden, and with no pending upgrade
        // the version note is invisible and the button says reset.
        assertTrue(settings.mJwsRadioDhcp.isChecked());
        assertEquals(View.GONE, settings.mJwsLayoutStatic1.getVisibility());
        assertEquals(View.INVISIBLE, settings.mJwsLayoutVersionNote.getVisibility());
        assertEquals(settings.getString(R.string.jws_btn_reset), settings.mJwsBtnReset.getText().toString());

        settings.mJwsName.setText("Hall");
        // Choosing a static address reveals the static fields, with the mask prefilled as
        // 255.255.255.0.
        tap(settings.mJwsRadioStaticip);
        assertEquals(View.VISIBLE, settings.mJwsLayoutStatic5.getVisibility());
        assertEquals("255.255.255.0", settings.mJwsMask.getText().toString());
        settings.mJwsIp.setText("192.168.1.50");
        settings.mJwsGateway.setText("192.168.1.1");
        tap(settings.mJwsBtnSave);
        awaitToast(settings.getString(R.string.jws_setup_succ));
        assertTrue(settings.isFinishing());

        // Querying the box's address reloads it, so the primary box shows the name and static
        // settings just saved.
        assertTrue(SdvnClient.getInstance().queryDevice("192.168.1.20"));
        JWDevices.JWDevice saved = SdvnClient.getInstance().getJWDevices().getPrimary();
        assertEquals("Hall", saved.getName());
        assertFalse(saved.getModeDhcp());
        assertEquals("192.168.1.50", saved.getStaticIp());
        assertEquals("192.168.1.1", saved.getStaticGateway());

        // back on the list, the posted delay (122 s) brings a rediscovery
        list.restart().resume();
        // At 121 s the 122 s delay has not passed and the row still shows the old name; two more
        // seconds reach 123 s and the rediscovered name follows.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(121));
        TextView name = row(list.get(), 0).findViewById(R.id.item_device_tv_name);
        assertEquals("Living Room", name.getText().toString());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        JWDeviceActivityTest.await(() -> "Hall".equals(
                ((TextView) row(list.get(), 0).findViewById(R.id.item_device_tv_name)).getText().toString()));
    }

    @Test
    public void rebootAndResetAskFirst() throws Exception {
        JWDeviceSettingActivity settings = openSettings(0);
        tap(settings.mJwsBtnReboot);
        confirm(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(settings.isFinishing());
        tap(settings.mJwsBtnReboot);
        confirm(AlertDialog.BUTTON_POSITIVE);
        awaitToast(settings.getString(R.string.jws_reboot_succ));
        assertTrue(settings.isFinishing());

        // the box the list handed over is still there for the next screen
        JWDeviceSettingActivity again = Robolectric.buildActivity(JWDeviceSettingActivity.class).setup().get();
        opened.add(again);
        tap(again.mJwsBtnReset);
        // Before confirmation nothing has been sent, so the name is still intact; confirming
        // blanks both name and account.
        assertEquals("Living Room", box(0).getString("name"));
        confirm(AlertDialog.BUTTON_POSITIVE);
        awaitToast(again.getString(R.string.jws_reset_succ));
        assertEquals("", box(0).getString("name"));
        assertEquals("", box(0).getString("account"));
    }

    @Test
    public void pendingUpgradeOffersUpgradeInsteadOfReset() throws Exception {
        // The second box has a pending upgrade and a static address: the version note and static
        // fields are shown, and the button offers upgrade.
        JWDeviceSettingActivity settings = openSettings(1);
        assertEquals(View.VISIBLE, settings.mJwsLayoutVersionNote.getVisibility());
        assertEquals(View.VISIBLE, settings.mJwsLayoutStatic1.getVisibility());
        assertEquals("192.168.1.21", settings.mJwsIp.getText().toString());
        assertEquals(settings.getString(R.string.jws_btn_upgrade), settings.mJwsBtnReset.getText().toString());
        // The upgrade starts without a dialog and sets the box's status to 2 while keeping its
        // address.
        tap(settings.mJwsBtnReset);
        awaitToast(settings.getString(R.string.jws_upgrade_succ));
        assertEquals(2, box(1).getInt("status"));
        assertEquals("192.168.1.21", box(1).getString("device_ip"));
    }

    @Test
    public void dhcpSaveSendsNoStaticFields() throws Exception {
        JWDeviceSettingActivity settings = openSettings(0);
        settings.mJwsName.setText("Hall");
        // With DHCP selected, the malformed static address is ignored, and the save stores no
        // static keys at all.
        settings.mJwsIp.setText("999.1.1.1");
        tap(settings.mJwsBtnSave);
        awaitToast(settings.getString(R.string.jws_setup_succ));
        assertEquals("Hall", box(0).getString("name"));
        assertTrue(box(0).getBoolean("mode_dhcp"));
        assertFalse(box(0).has("static_ip") || box(0).has("static_mask") || box(0).has("static_gateway"));
    }

    @Test
    public void inputChecksShowTheirToastAndSendNothing() throws Exception {
        JWDeviceSettingActivity settings = openSettings(0);
        settings.mJwsName.setText("");
        tap(settings.mJwsBtnSave);
        assertEquals(settings.getString(R.string.jws_invalid_name), ShadowToast.getTextOfLatestToast());

        settings.mJwsName.setText("Hall");
        tap(settings.mJwsRadioStaticip);
        settings.mJwsIp.setText("192.168.1.50");
        // A missing gateway, a three-part gateway and a mask starting with 0 all give
        // `jws_invalid_ip`.
        for (String[] maskAndGateway : new String[][]{{"255.255.255.0", ""}, {"255.255.255.0", "192.168.1"},
                {"0.255.255.0", "192.168.1.1"}}) {
            settings.mJwsMask.setText(maskAndGateway[0]);
            settings.mJwsGateway.setText(maskAndGateway[1]);
            // Resetting the toast on each round stops an earlier round's toast from satisfying the
            // check.
            ShadowToast.reset();
            tap(settings.mJwsBtnSave);
            assertEquals(settings.getString(R.string.jws_invalid_ip), ShadowToast.getTextOfLatestToast());
        }

        settings.mJwsMask.setText("255.255.255.0");
        settings.mJwsDns1.setText("");
        settings.mJwsDns2.setText("");
        tap(settings.mJwsBtnSave);
        assertEquals(settings.getString(R.string.jws_invalid_dns), ShadowToast.getTextOfLatestToast());
        // After the refused saves, idling shows the screen stays open and the model still holds
        // the original name and DHCP mode.
        shadowOf(getMainLooper()).idle();
        assertFalse(settings.isFinishing());
        assertEquals("Living Room", box(0).getString("name"));
        assertTrue(box(0).getBoolean("mode_dhcp"));

        // one DNS entry is enough
        settings.mJwsDns2.setText("1.1.1.1");
        tap(settings.mJwsBtnSave);
        awaitToast(settings.getString(R.string.jws_setup_succ));
        // The empty first DNS field is stored as an empty string next to the filled second one.
        assertEquals("", box(0).getString("dns1"));
        assertEquals("1.1.1.1", box(0).getString("dns2"));
    }

    @Test
    public void isValidIpTakesFourPlainOctetsWithNonZeroFirst() throws Exception {
        // `isValidIp` is private and static, so it is reached by reflection and invoked with a
        // null target.
        Method isValidIp = JWDeviceSettingActivity.class.getDeclaredMethod("isValidIp", String.class);
        isValidIp.setAccessible(true);
        for (String ip : new String[]{"1.0.0.0", "10.0.0.1", "192.168.1.50", "255.255.255.0", "199.249.250.9"}) {
            assertTrue(ip, (Boolean) isValidIp.invoke(null, ip));
        }
        // Refused inputs: empty, first octet 0, an octet over 255, three or five octets, leading
        // zeros, surrounding spaces, letters and an empty octet.
        for (String ip : new String[]{"", "0.1.2.3", "256.1.1.1", "1.2.3.256", "1.2.3", "1.2.3.4.5", "01.2.3.4",
                "1.2.3.04", " 1.2.3.4", "1.2.3.4 ", "a.b.c.d", "1..3.4"}) {
            assertFalse(ip, (Boolean) isValidIp.invoke(null, ip));
        }
    }
}
