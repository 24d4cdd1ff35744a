/*
 * Tests the LAN box list and holds helpers that JWDeviceSettingActivityTest also uses. `openList`
 * logs in, builds JWDeviceActivity and waits for the three boxes in the core model. `row` makes
 * the ListView create its rows, and `awaitSettings` builds JWDeviceSettingActivity from the intent
 * the list starts. The selected box reaches the settings screen as a sticky EventBus event. Every
 * screen the helpers build goes into `opened`, so `unregisterAll` can remove it from EventBus and
 * clear sticky events around each test. `await` drives the main looper while background work
 * finishes.
 */
package net.telnelix.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.telnelix.app.R;
import net.telnelix.app.TestApplication;
import net.telnelix.app.views.adapters.JwdeviceRVAdapter;
import net.telnelix.stubs.ShadowCoreIo;
import net.valnerel.cmapi.JWDevices;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** LAN smart-node boxes: discovery and pairing on the core stand-in's boxes. */
@RunWith(RobolectricTestRunner.class)
public class JWDeviceActivityTest {
    /** Screens the tests opened; EventBus outlives a test, so they are unregistered after it. */
    static final List<Activity> opened = new ArrayList<>();

    @Before
    public void setUp() {
        // The default bus keeps sticky events between tests, so a box handed over by an earlier
        // test must not reach this one.
        EventBus.getDefault().removeAllStickyEvents();
    }

    @After
    public void tearDown() {
        unregisterAll();
    }

    static void unregisterAll() {
        for (Activity activity : opened) {
            // Only screens still registered are unregistered, skipping any that already
            // unregistered themselves.
            if (EventBus.getDefault().isRegistered(activity)) EventBus.getDefault().unregister(activity);
        }
        opened.clear();
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** Runs the main looper while background tasks finish, until the condition holds. */
    static void await(BooleanSupplier condition) {
        // Up to 1000 rounds of idle plus a 10 ms sleep (about 10 s) are allowed; if the condition
        // still fails, the assertion below reports it.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Logs in as the owner of the first box and opens the list, which discovers the three boxes. */
    static ActivityController<JWDeviceActivity> openList() {
        TestApplication.logIn(Robolectric.buildActivity(Activity.class).setup().get(), "91234567@cmhk", "Sky-2048");
        ActivityController<JWDeviceActivity> controller = Robolectric.buildActivity(JWDeviceActivity.class).setup();
        opened.add(controller.get());
        // The list is ready once all three boxes from the model are shown.
        await(() -> controller.get().mListView.getCount() == 3);
        return controller;
    }

    static View row(JWDeviceActivity activity, int position) {
        // Under Robolectric the ListView has no layout pass, so its children are created here on
        // every call, reflecting the adapter's latest data.
        shadowOf(activity.mListView).populateItems();
        return activity.mListView.getChildAt(position);
    }

    /** Waits for the settings screen the list opens and builds it; the sticky box fills it. */
    static JWDeviceSettingActivity awaitSettings(JWDeviceActivity list) {
        // The settings screen starts only after a background query, so the helper waits for the
        // start before taking it.
        await(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(JWDeviceSettingActivity.class.getName(), intent.getComponent().getClassName());
        // The intent carries no box itself; the new screen reads the box from the sticky event the
        // list posted.
        JWDeviceSettingActivity settings = Robolectric.buildActivity(JWDeviceSettingActivity.class, intent).setup().get();
        opened.add(settings);
        return settings;
    }

    static JWDeviceSettingActivity openSettings(int position) {
        JWDeviceActivity list = openList().get();
        row(list, position).findViewById(R.id.item_rl_device).performClick();
        return awaitSettings(list);
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.item_device_tv_name)).getText().toString();
    }

    @Test
    public void discoversBoxesAndOpensOwnBoxSettings() {
        JWDeviceActivity list = openList().get();
        assertEquals("Living Room", name(row(list, 0)));
        // A box without a name is listed as "Unnamed".
        assertEquals("Unnamed", name(row(list, 1)));
        assertEquals("192.168.1.22", ((TextView) row(list, 2).findViewById(R.id.item_device_tv_ip)).getText().toString());

        // The button on the first row, a box owned by this account, opens settings directly.
        row(list, 0).findViewById(R.id.imageButton).performClick();
        JWDeviceSettingActivity settings = awaitSettings(list);
        JWDevices.JWDevice box = EventBus.getDefault().getStickyEvent(JWDevices.JWDevice.class);
        assertEquals("192.168.1.20", box.getDeviceIp());
        assertEquals("Living Room", settings.mJwsName.getText().toString());
    }

    @Test
    public void rediscoveryToastsWhenNoneAndUpgradingBoxOpensNoSettings() throws Exception {
        JWDeviceActivity list = openList().get();
        // The second box's status in the model is set to 2 before the tap, so the tap toasts
        // `jws_upgrade_succ` and starts no settings screen.
        ShadowCoreIo.model().getJSONArray("boxes").getJSONObject(1).put("status", 2);
        row(list, 1).findViewById(R.id.item_rl_device).performClick();
        awaitToast(list.getString(R.string.jws_upgrade_succ));
        assertNull(shadowOf(list).getNextStartedActivity());

        // With the model's box list emptied, the refresh icon finds nothing and shows
        // `jws_no_device_found`, while the three boxes already shown stay listed.
        ShadowCoreIo.model().put("boxes", new JSONArray());
        list.getRightIcon().performClick();
        awaitToast(list.getString(R.string.jws_no_device_found));
        assertEquals(3, list.mListView.getCount());
    }

    @Test
    public void anotherAccountsBoxPairsOnlyWithItsPassword() {
        JWDeviceActivity list = openList().get();
        // The third box belongs to another account, so the tap opens the row's password panel
        // instead of settings; the row is fetched again to see that state.
        row(list, 2).findViewById(R.id.item_rl_device).performClick();
        View row = row(list, 2);
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_auth).getVisibility());
        assertEquals("other@cmhk", ((TextView) row.findViewById(R.id.jws_account)).getText().toString());
        EditText password = row.findViewById(R.id.jws_current_password);
        Button authenticate = row.findViewById(R.id.jws_btn_authenticate);

        // a blank password keeps the button off and is refused at once, without asking the box
        password.setText("   ");
        assertTrue(!authenticate.isEnabled());
        ShadowToast.reset();
        authenticate.performClick();
        assertEquals(list.getString(R.string.jws_invalid_password), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // A wrong password is refused by the box asynchronously, shown with the same toast, and
        // opens no settings.
        password.setText("box-2048");
        authenticate.performClick();
        awaitToast(list.getString(R.string.jws_invalid_password));
        assertNull(shadowOf(list).getNextStartedActivity());

        // The surrounding spaces do not matter: this padded password is accepted and opens
        // settings for the third box.
        password.setText(" study-pw ");
        authenticate.performClick();
        awaitSettings(list);
        assertEquals("192.168.1.22", EventBus.getDefault().getStickyEvent(JWDevices.JWDevice.class).getDeviceIp());
    }

    @Test
    public void recycledRowDropsThePasswordTypedForAnotherBox() {
        JWDeviceActivity list = openList().get();
        View row = row(list, 2);
        ((EditText) row.findViewById(R.id.jws_current_password)).setText("study-pw");
        // Asking the adapter for position 0 with box 2's row as the convert view must rebind it
        // fully, clearing the typed password.
        View reused = list.mListView.getAdapter().getView(0, row, list.mListView);
        assertEquals("Living Room", name(reused));
        assertEquals("", ((EditText) reused.findViewById(R.id.jws_current_password)).getText().toString());
    }

    @Test
    public void recyclerAdapterShowsBoxRowsWithAuthRowClosed() {
        JWDeviceActivity list = openList().get();
        // A fresh recycler adapter is bound to the first box taken from the list's adapter, inside
        // a plain FrameLayout parent with view type 0.
        JwdeviceRVAdapter adapter = new JwdeviceRVAdapter();
        adapter.setItems(asList((JWDevices.JWDevice) list.mListView.getAdapter().getItem(0)));
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(list), 0);
        adapter.bindViewHolder(holder, 0);
        assertEquals("Living Room", name(holder.itemView));
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.item_auth).getVisibility());
    }
}
