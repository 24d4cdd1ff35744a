/*
 * Tests DeviceDesActivity, the detail screen opened by tapping a row of the main screen's device
 * list. `openDevice` taps the row, checks that the started intent targets DeviceDesActivity, and
 * builds the screen from that intent. With the second account, the first row is a selected smart
 * node. Deselecting it waits for a rebuilt tunnel, and tapping again selects it. With the first
 * account, the first row is a storage node whose button starts an external web login carrying its
 * domain and virtual IP.
 */
package net.telnelix.app.activities;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import net.telnelix.app.MainScreen;
import net.telnelix.app.R;
import net.valnerel.cmapi.ConnectionService;
import net.valnerel.cmapi.SdvnClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static net.telnelix.app.MainScreen.ACCOUNT;
import static net.telnelix.app.MainScreen.CAROL;
import static net.telnelix.app.MainScreen.CAROL_PASSWORD;
import static net.telnelix.app.MainScreen.PASSWORD;
import static net.telnelix.app.MainScreen.idle;
import static net.telnelix.app.MainScreen.tap;
import static net.telnelix.app.MainScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device tapped in the main screen's list, its smart-node selection and web login. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class DeviceDesActivityTest {

    private static DeviceDesActivity openDevice(NewMainActivity main, int row) {
        // `tap` waits out the rapid-click window first, so this tap cannot be swallowed by an
        // earlier click in the same test.
        tap(((RecyclerView) main.findViewById(R.id.fra_devices_devices_list)).getChildAt(row));
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceDesActivity.class.getName(), detail.getComponent().getClassName());
        return Robolectric.buildActivity(DeviceDesActivity.class, detail).setup().get();
    }

    @Test
    public void tappedSmartNodeShowsAndIsDeselectedThenSelected() {
        NewMainActivity main = MainScreen.open(CAROL, CAROL_PASSWORD);
        // the host runs the tunnel service: a node change rebuilds the tunnel, which reports ready
        Robolectric.buildService(ConnectionService.class).create().startCommand(0, 1);
        DeviceDesActivity detail = openDevice(main, 0);
        assertEquals("ACME Lab", text(detail, R.id.device_des_tv_name));
        assertEquals("lab.acme.example", text(detail, R.id.device_des_tv_domain));
        assertEquals("10.77.0.2", text(detail, R.id.device_des_tv_ip));
        assertEquals("carol@acme", text(detail, R.id.device_des_tv_owner));
        assertEquals("2.2.0", text(detail, R.id.device_des_tv_app_version));
        ImageView icon = detail.findViewById(R.id.device_des_ic);
        assertEquals(R.drawable.icon_smartnode_linuxpc, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // A node that is currently selected offers "unselect"; after deselecting, a reopened
        // screen offers "select".
        assertEquals(detail.getString(R.string.unselect), text(detail, R.id.device_des_btn));

        // the screen waits, its loading dialog shown, until the rebuilt tunnel reports ready
        detail.findViewById(R.id.device_des_btn).performClick();
        assertFalse(detail.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // One second of idle is enough for the rebuilt tunnel to report ready, which closes the
        // loading dialog and the screen.
        idle(1000);
        assertTrue(detail.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Deselecting clears the node id to an empty string and drops the current smart node.
        assertEquals("", SdvnClient.getInstance().getUserInfo().getSmartNodeId());
        assertNull(SdvnClient.getInstance().getCurrentSmartNode());

        detail = openDevice(main, 0);
        assertEquals(detail.getString(R.string.select), text(detail, R.id.device_des_btn));
        // Selecting is immediate: the node's id is stored in user info without waiting on the
        // tunnel.
        tap(detail.findViewById(R.id.device_des_btn));
        assertEquals("sn-acme-1", SdvnClient.getInstance().getUserInfo().getSmartNodeId());
    }

    @Test
    public void webStorageNodeOpensItsWebLogin() {
        DeviceDesActivity detail = openDevice(MainScreen.open(ACCOUNT, PASSWORD), 0);
        assertEquals("Home NAS", text(detail, R.id.device_des_tv_name));
        tap(detail.findViewById(R.id.device_des_btn));
        Intent login = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.eli.oneos.ui.LoginActivity", login.getComponent().getClassName());
        assertEquals("nas.home.example", login.getStringExtra("domain"));
        assertEquals("10.66.0.2", login.getStringExtra("vip"));
        // Opening the web login leaves the smart-node selection untouched, still empty.
        assertEquals("", SdvnClient.getInstance().getUserInfo().getSmartNodeId());
    }
}
