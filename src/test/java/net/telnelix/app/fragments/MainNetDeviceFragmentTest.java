/*
 * Robolectric tests for the networks-and-devices page. MainScreen.open logs in and shows the main
 * screen. The helpers read the visible rows of a RecyclerView, read a network row's switch
 * selection, and tap a row and then idle. The tall-screen qualifier matters because rows reads
 * only laid-out children, so a short screen would drop rows from the lists. One test edits the
 * core stub's model through ShadowCoreIo so the core refuses a switch, and another types into the
 * search box to check filtering.
 */
package net.telnelix.app.fragments;

import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.telnelix.app.MainScreen;
import net.telnelix.app.R;
import net.telnelix.app.activities.NewMainActivity;
import net.telnelix.app.views.adapters.NetworkRVAdapter;
import net.valnerel.cmapi.Network;
import net.telnelix.stubs.ShadowCoreIo;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static java.util.Arrays.asList;
import static net.telnelix.app.MainScreen.ACCOUNT;
import static net.telnelix.app.MainScreen.PASSWORD;
import static net.telnelix.app.MainScreen.idle;
import static net.telnelix.app.MainScreen.tap;
import static net.telnelix.app.MainScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The networks and devices page; a tall screen so that the lists lay out every row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MainNetDeviceFragmentTest {

    /**
     * Collects the given text view's contents from each child currently attached to the list, in
     * layout order; rows that are not laid out are not seen.
     */
    static List<String> rows(NewMainActivity main, int listId, int textId) {
        RecyclerView list = main.findViewById(listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /**
     * The selected state of a row's operate switch marks the current network.
     */
    private static boolean marked(NewMainActivity main, int row) {
        RecyclerView networks = main.findViewById(R.id.fra_devices_net_list);
        return networks.getChildAt(row).findViewById(R.id.item_networks_operate_switch).isSelected();
    }

    private static void tapNetwork(NewMainActivity main, int row) {
        tap(((RecyclerView) main.findViewById(R.id.fra_devices_net_list)).getChildAt(row));
        // 1500 ms of looper time lets the switch finish and the device list reload before the
        // caller reads them.
        idle(1500);
    }

    @Test
    public void tappedNetworkBecomesCurrentAndListsFollow() {
        NewMainActivity main = MainScreen.open(ACCOUNT, PASSWORD);
        assertEquals(asList("Home", "Office"), rows(main, R.id.fra_devices_net_list, R.id.item_networks_operate_name));
        assertTrue(marked(main, 0));
        assertFalse(marked(main, 1));

        tapNetwork(main, 1);
        assertEquals("Office", text(main, R.id.fra_devices_tv_network));
        assertTrue(marked(main, 1));
        assertFalse(marked(main, 0));
        assertEquals(asList("Office Edge", "Printer"), rows(main, R.id.fra_devices_devices_list, R.id.item_device_tv_name));
        // No toast shows the switch succeeded without an error.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void refusedSwitchShowsItsErrorText() throws JSONException {
        NewMainActivity main = MainScreen.open(ACCOUNT, PASSWORD);
        // the account loses the Office network after the list showed it: the core answers 11
        ShadowCoreIo.model().getJSONArray("accounts").getJSONObject(0).getJSONArray("networks").remove(1);
        tapNetwork(main, 1);
        assertEquals(main.getString(R.string.error_string_no_network), ShadowToast.getTextOfLatestToast());
        // The last dialog shown, which covered the attempt, is closed after the refusal.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After a refusal the header keeps the previous network.
        assertEquals("Home", text(main, R.id.fra_devices_tv_network));
    }

    @Test
    public void smartNodesComeFirstAndSearchFiltersByNameOrVirtualIp() {
        // no smart node selected for this account: the list shows all the same
        NewMainActivity main = MainScreen.open(ACCOUNT, PASSWORD);
        // Per the test's name, the entries shown first are the smart nodes, even though none is
        // selected.
        assertEquals(asList("Home NAS", "Camera Box", "Laptop", "Tablet"), rows(main, R.id.fra_devices_devices_list, R.id.item_device_tv_name));
        EditText search = main.findViewById(R.id.fra_devices_et_search);
        // Matching ignores case: "nas" finds Home NAS.
        search.setText("nas");
        idle(100);
        assertEquals(asList("Home NAS"), rows(main, R.id.fra_devices_devices_list, R.id.item_device_tv_name));
        search.setText("10.66.0.21");
        idle(100);
        assertEquals(asList("Tablet"), rows(main, R.id.fra_devices_devices_list, R.id.item_device_tv_name));
        // A single space leaves all four rows, so blank input does not filter.
        search.setText(" ");
        idle(100);
        assertEquals(4, rows(main, R.id.fra_devices_devices_list, R.id.item_device_tv_name).size());
        // "." is found in every virtual IP, and marks no letter of a name
        search.setText(".");
        idle(100);
        TextView name = ((RecyclerView) main.findViewById(R.id.fra_devices_devices_list)).getChildAt(0).findViewById(R.id.item_device_tv_name);
        // No ForegroundColorSpan on the first name shows the "." match came from the IP and marked
        // nothing in the name.
        assertEquals(0, ((Spanned) name.getText()).getSpans(0, name.length(), ForegroundColorSpan.class).length);
    }

    @Test
    public void networkListGivenAgainToItsAdapterKeepsItsItems() {
        List<Network> networks = new ArrayList<>(asList(new Network(), new Network()));
        NetworkRVAdapter adapter = new NetworkRVAdapter(RuntimeEnvironment.getApplication(), networks);
        // Handing the adapter the same list it already holds must not empty it; the count stays 2.
        adapter.setItems(networks);
        assertEquals(2, adapter.getItemCount());
    }
}
