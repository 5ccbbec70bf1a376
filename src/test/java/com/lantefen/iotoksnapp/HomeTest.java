/*
 * Robolectric tests of the home screen and the screens it opens. Each test first runs the local
 * PlatformServer through StandIn.start and sets LoginSupport.CompanyId to "1", so screens that
 * query by company ask for company 1. The tests build activities with Robolectric and drive them
 * with clicks and menu actions. They then read the next started activity, the latest popup and the
 * drawables through shadows, and use StandIn.waitFor to idle the main looper until network answers
 * arrive. Expected device lists are fetched with StandIn.post before the screen is built, so the
 * assertions follow the server's data. WarningManageTest also uses the shown helper.
 */
package com.lantefen.iotoksnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lantefen.iotoksnapp.home.FragmentHome;
import com.lantefen.iotoksnapp.home.MainHomeActivity;
import com.lantefen.iotoksnapp.utils.LoginSupport;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * CompanyId is a static field that other tests clear or change, so it is set again before
     * every test; start returns at once once the server runs in this sandbox.
     */
    @Before
    public void setUp() throws Exception {
        StandIn.start();
        LoginSupport.CompanyId = "1";
    }

    /** The one fragment shown in the home container. */
    static Fragment shown(MainHomeActivity activity) {
        Fragment shown = null;
        // Looks at every fragment the support manager holds, but counts only those placed in
        // fram_content and not hidden.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.fram_content && !fragment.isHidden()) {
                // A second visible fragment in the container means two tabs overlap, so the test
                // fails here instead of returning the first match. When no fragment is visible,
                // shown stays null and a caller's getClass() throws.
                assertEquals(null, shown);
                shown = fragment;
            }
        }
        return shown;
    }

    @Test
    public void eachTabShowsItsFragmentAndOnlyItIsSelected() {
        ActivityController<MainHomeActivity> controller = Robolectric.buildActivity(MainHomeActivity.class).setup();
        MainHomeActivity activity = controller.get();
        // The list ends where it began, so a tab is also checked after the others were clicked:
        // index 5 expects FragmentHome again, with only txt_home selected.
        int[] tabs = {R.id.txt_home, R.id.txt_check, R.id.txt_control, R.id.txt_warning, R.id.txt_manage, R.id.txt_home};
        Class<?>[] fragments = {FragmentHome.class, FragmentCheck.class, FragmentControl.class, FragmentWarning.class,
                FragmentManage.class, FragmentHome.class};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            // A condition that is always true still idles the main looper once, so posted fragment
            // transactions run before the check.
            StandIn.waitFor(() -> true);
            assertEquals(fragments[i], shown(activity).getClass());
            // Every tab id is compared, so exactly the clicked tab must be selected; txt_home
            // appears twice, and both entries compare against the same id.
            for (int tab : tabs) {
                assertEquals(tab == tabs[i], activity.findViewById(tab).isSelected());
            }
        }

        // a recreated screen, as on rotation, takes its restored tabs back instead of adding more
        controller.recreate();
        MainHomeActivity remade = controller.get();
        StandIn.waitFor(() -> true);
        assertEquals(FragmentHome.class, shown(remade).getClass());
        // Five is the number of distinct fragment classes in the tab list; a higher count means
        // the recreated activity added fragments beside the restored ones.
        assertEquals(5, remade.getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.fram_content).count());
        // Takes the activity through the rest of its lifecycle so it is destroyed before later
        // tests.
        controller.pause().stop().destroy();
    }

    @Test
    public void drawerShowsSavedNameAndOpensItsScreens() {
        // The credentials are saved before the activity is built, because the drawer header is
        // read right after setup.
        new SharedHelper(RuntimeEnvironment.getApplication()).save("admin", "123456");
        MainHomeActivity activity = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        assertEquals("admin", ((TextView) navigation.getHeaderView(0).findViewById(R.id.persnal_name)).getText().toString());
        int[] items = {R.id.nav_personal_information, R.id.nav_personal_password, R.id.nav_personal_center,
                R.id.nav_personal_collection, R.id.nav_personal_service, R.id.nav_personal_about, R.id.nav_personal_agreement};
        Class<?>[] screens = {PersonalInfoActivity.class, ChangePasswordActivity.class, VipCenterActivity.class,
                CollectionActivity.class, CustomerCenterActivity.class, AboutOksn.class, Agreement.class};
        for (int i = 0; i < items.length; i++) {
            // Each item should start one activity; getNextStartedActivity removes it, so the next
            // iteration sees only its own.
            navigation.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // The version item is expected to start nothing, so the started queue must be empty
        // afterwards.
        navigation.getMenu().performIdentifierAction(R.id.nav_personal_version, 0);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void drawerScreenBackArrowFinishesIt() {
        AboutOksn about = Robolectric.buildActivity(AboutOksn.class).setup().get();
        // android.R.id.home is the item id the action bar's up arrow sends to the options menu
        // handler.
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }

    @Test
    public void popupRowsOpenDeviceScreens() {
        MainHomeActivity activity = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        activity.findViewById(R.id.home_right).performClick();
        // The popup is not part of the activity's view tree, so it is fetched from the application
        // shadow as the most recently shown one.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Both rows are clicked on the same popup without reopening it, so it must still handle
        // the second click after the first one started an activity.
        popup.getContentView().findViewById(R.id.ll_device).performClick();
        assertEquals(MyDeviceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        popup.getContentView().findViewById(R.id.ll_search).performClick();
        assertEquals(SearchDeviceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myDevicesListsTheCompanyDevicesWithPictures() throws Exception {
        // The expected list comes from the server's getAll call for company 1, which matches the
        // CompanyId set in setUp.
        JSONArray devices = new JSONArray(StandIn.post("getAll", "qyid=1"));
        MyDeviceActivity activity = Robolectric.buildActivity(MyDeviceActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_product);
        // The adapter is expected to be set only when the asynchronous request returns, so the
        // test waits for it, up to the 20 second limit of waitFor.
        StandIn.waitFor(() -> list.getAdapter() != null);
        assertEquals(devices.length(), list.getAdapter().getCount());
        for (int i = 0; i < devices.length(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView describe = row.findViewById(R.id.product_item_describe);
            // startsWith allows the row text to continue after the device name qysbmc.
            assertTrue(describe.getText().toString().startsWith(devices.getJSONObject(i).getString("qysbmc")));
            ImageView image = row.findViewById(R.id.product_item_image);
            // Each row's picture loads asynchronously, so the loop waits until the ImageView has a
            // drawable; which picture it is goes unchecked.
            StandIn.waitFor(() -> image.getDrawable() != null);
        }
    }

    @Test
    public void searchListsScanResultsWithTheirLocks() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // One result has WPA2 in its capabilities and one has none, so both lock states are
        // covered.
        shadowOf(wifi).setScanResults(Arrays.asList(scan("OKSN-101", "[WPA2-PSK-CCMP][ESS]"), scan("Greenhouse", "[ESS]")));
        SearchDeviceActivity activity = Robolectric.buildActivity(SearchDeviceActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_wifi);
        assertEquals(2, list.getAdapter().getCount());
        String[] states = {"通过WPA2进行保护", "开放网络"};
        int[] locks = {R.drawable.wifi_pwd, R.drawable.wifi_nopwd};
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(states[i], ((TextView) row.findViewById(R.id.wifi_state)).getText().toString());
            ImageView lock = row.findViewById(R.id.wifi_lock);
            assertNotNull(lock.getDrawable());
            // getCreatedFromResId gives the resource the drawable was made from: wifi_pwd for the
            // secured network, wifi_nopwd for the open one.
            assertEquals(locks[i], shadowOf(lock.getDrawable()).getCreatedFromResId());
        }
    }

    /**
     * Fills only SSID, BSSID and capabilities; the other fields keep their defaults, and both
     * results share one BSSID.
     */
    private static ScanResult scan(String ssid, String capabilities) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = "00:11:22:33:44:55";
        result.capabilities = capabilities;
        return result;
    }
}
