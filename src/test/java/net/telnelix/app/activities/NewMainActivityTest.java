/*
 * Robolectric test of the main screen after a login made through MainScreen.open. The header shows
 * the name, the virtual IP, the current network, the delay and an hh:mm:ss connect time taken from
 * the SdvnClient session. After a network switch the header follows the new network. The test also
 * checks that all four pages exist, that the "me" tab selects the last page, and that three
 * buttons start their screens.
 */
package net.telnelix.app.activities;

import android.support.v4.view.ViewPager;

import com.libs.zxing.CaptureActivity;

import net.telnelix.app.MainScreen;
import net.telnelix.app.R;
import net.valnerel.cmapi.SdvnClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static net.telnelix.app.MainScreen.ACCOUNT;
import static net.telnelix.app.MainScreen.PASSWORD;
import static net.telnelix.app.MainScreen.idle;
import static net.telnelix.app.MainScreen.tap;
import static net.telnelix.app.MainScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's header, buttons and pages on the core stand-in's session. */
@RunWith(RobolectricTestRunner.class)
public class NewMainActivityTest {

    @Test
    public void headerFollowsSessionAndButtonsOpenTheirScreens() {
        NewMainActivity main = MainScreen.open(ACCOUNT, PASSWORD);
        assertEquals("91234567", text(main, R.id.tv_name));
        assertEquals("10.66.0.12", text(main, R.id.tv_ip));
        assertEquals("Home", text(main, R.id.tv_current_net));
        assertEquals("18 ms", text(main, R.id.tv_delay));
        assertTrue(text(main, R.id.tv_connect_time).matches("\\d\\d:\\d\\d:\\d\\d"));
        // The callback only runs when the switch is refused, and then it fails the test with the
        // refusal code.
        SdvnClient.getInstance().switchNetwork("net-office", code -> fail("switch refused: " + code));
        // Two seconds of looper time let the header pick up the new network's name and delay.
        idle(2000);
        assertEquals("Office", text(main, R.id.tv_current_net));
        assertEquals("42 ms", text(main, R.id.tv_delay));

        // the four pages are made and shown: status, networks and devices, web, me
        for (int id : new int[]{R.id.fra_status_tv_ip, R.id.fra_devices_devices_list, R.id.wv, R.id.fra_me_tv_account}) {
            // Views of every page are found at once, so the pager has built all four pages and not
            // just the first.
            assertNotNull(main.findViewById(id));
        }
        ViewPager pages = main.findViewById(R.id.new_main_vp);
        tap(main.findViewById(R.id.ll_me));
        // The "me" tab is the fourth page, at index 3.
        assertEquals(3, pages.getCurrentItem());

        ShadowActivity screen = shadowOf(main);
        tap(main.findViewById(R.id.btn_speed_test));
        assertEquals(SpeedTestActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
        tap(main.findViewById(R.id.ll_tools));
        assertEquals(JWDeviceActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
        tap(main.findViewById(R.id.img_scan_qr_code));
        // The scanner is started for a result, so it appears in the for-result queue with request
        // code 1, not in the plain start queue.
        ShadowActivity.IntentForResult scan = screen.getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(1, scan.requestCode);
    }
}
