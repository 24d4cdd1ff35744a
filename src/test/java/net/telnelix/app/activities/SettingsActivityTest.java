/*
 * Robolectric tests of the settings screen for two accounts whose levels differ. open() ends any
 * current session, logs the given account in through a bare host Activity and then builds
 * SettingsActivity, so each screen reads that account's level and saved choices. The DLT test
 * checks that the row and the switch both toggle the DLT flag held in SdvnClient's user info. The
 * security test picks an option in a NumberPicker popup and checks that the choice survives a
 * rebuilt screen and does not carry over to the other account.
 */
package net.telnelix.app.activities;

import android.app.Activity;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import net.telnelix.app.R;
import net.telnelix.app.TestApplication;
import net.telnelix.app.views.widgets.SwitchButton;
import net.valnerel.cmapi.SdvnClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The DLT switch and the security option of the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static SettingsActivity open(String account, String password) {
        // Logging out first lets one test switch accounts; idling lets the logout finish before
        // the next login.
        SdvnClient.getInstance().logout();
        idle(1000);
        TestApplication.logIn(Robolectric.setupActivity(Activity.class), account, password);
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void dltRowAndSwitchFollowLevelAndSetDltEnabled() {
        SettingsActivity settings = open(ACCOUNT, PASSWORD);
        SwitchButton dlt = settings.findViewById(R.id.setting_switch_btn_dlt);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.act_setting_rl_dlt).getVisibility());
        assertTrue(dlt.isShown());
        // The switch starts on, so one tap turns DLT off; tapping the whole row turns it back on.
        tap(dlt);
        assertFalse(SdvnClient.getInstance().getUserInfo().isDltEnabled());
        tap(settings.findViewById(R.id.act_setting_rl_dlt));
        assertTrue(SdvnClient.getInstance().getUserInfo().isDltEnabled());

        // level 0: no DLT row, the pro sign instead of the switch
        settings = open(CAROL, CAROL_PASSWORD);
        assertEquals(View.GONE, settings.findViewById(R.id.act_setting_rl_dlt).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_iv_pro).getVisibility());
    }

    @Test
    public void securityOptionIsStoredPerAccountAndShownAgain() {
        SettingsActivity settings = open(ACCOUNT, PASSWORD);
        String[] options = settings.getResources().getStringArray(R.array.secure_option);
        // With nothing saved, the second entry of the secure_option array is shown.
        assertEquals(options[1], text(settings, R.id.act_setting_tv_security_content));
        tap(settings.findViewById(R.id.act_setting_tv_security_content));
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((NumberPicker) picker.getContentView().findViewById(R.id.pop_number_picker)).setValue(2);
        tap(picker.getContentView().findViewById(R.id.pop_tv_ok));
        // Confirming with pop_tv_ok both closes the popup and updates the shown text.
        assertFalse(picker.isShowing());
        assertEquals(options[2], text(settings, R.id.act_setting_tv_security_content));
        // A new screen for the same session still shows options[2], so the choice was saved and
        // not only held by the first screen.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(options[2], text(settings, R.id.act_setting_tv_security_content));

        // another account has its own option; level 0 opens no picker
        settings = open(CAROL, CAROL_PASSWORD);
        // The other account still has the default, so the saved option is kept per account.
        assertEquals(options[1], text(settings, R.id.act_setting_tv_security_content));
        tap(settings.findViewById(R.id.act_setting_tv_security_content));
        // The latest popup is still the first test's picker, which shows that the tap opened none
        // for this level.
        assertSame(picker, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }
}
