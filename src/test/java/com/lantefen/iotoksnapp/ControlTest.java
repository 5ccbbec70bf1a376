/*
 * Robolectric tests for the control tab of MainHomeActivity. Each test starts StandIn, sets
 * company id "1", opens the tab and waits for the outputs list. tearDown pauses and stops the
 * activity unless a test already did, then destroys it. Tests choose an area and device through
 * CheckTest.pick and compare the outputs list with StandIn's getKz reply. They also tap outputs
 * until an answer shows, check that recreation leaves one control fragment, and check the video
 * tab's status text.
 */
package com.lantefen.iotoksnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lantefen.iotoksnapp.home.MainHomeActivity;
import com.lantefen.iotoksnapp.utils.LoginSupport;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ControlTest {
    private ActivityController<MainHomeActivity> controller;
    private MainHomeActivity activity;
    private Set<Thread> volley;
    /**
     * Set by the test that stops the activity itself, so tearDown does not pause and stop it a
     * second time.
     */
    private boolean stopped;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        LoginSupport.CompanyId = "1";
        volley = StandIn.volleyThreads();
        controller = Robolectric.buildActivity(MainHomeActivity.class).setup();
        activity = controller.get();
        activity.findViewById(R.id.txt_control).performClick();
        StandIn.waitFor(() -> activity.findViewById(R.id.list_control) != null);
    }

    @After
    public void tearDown() {
        // stops FragmentControlEquip's refresh timer
        if (!stopped) {
            controller.pause().stop();
        }
        controller.destroy();
    }

    private static Set<Thread> socketThreads() {
        // Socket reader threads are found by their name prefix. The first test waits until at
        // least one thread that was open before stopping has gone.
        return StandIn.threads(thread -> thread.getName().startsWith("WebSocketConnectReadThread"));
    }

    /** Every FragmentControlEquip held by the activity or by a fragment of it. */
    private static List<Fragment> equipFragments(FragmentManager manager) {
        List<Fragment> found = new ArrayList<>();
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof FragmentControlEquip) {
                found.add(fragment);
            }
            // Recursing into every fragment's child manager finds control fragments at any nesting
            // depth, not only those added directly to the activity.
            found.addAll(equipFragments(fragment.getChildFragmentManager()));
        }
        return found;
    }

    private void choose(String area, String device) {
        activity.findViewById(R.id.control_location_choose).performClick();
        CheckTest.pick(R.id.location_choice_gridview, area);
        CheckTest.pick(R.id.equip_choice_list, device);
        // The header text must show the chosen device's name.
        assertEquals(device, ((TextView) activity.findViewById(R.id.control_location_choose_text)).getText().toString());
    }

    /** Waits until the outputs list shows exactly the chosen device's outputs from the stand-in. */
    private ListView outputsOf(String qysbid) throws Exception {
        JSONArray outputs = new JSONArray(StandIn.post("getKz", "id=" + qysbid + "&type=2")).getJSONObject(0).getJSONArray("kzsbs");
        ListView list = activity.findViewById(R.id.list_control);
        StandIn.waitFor(() -> {
            // Both the row count and every row's device id and last-status code must match getKz,
            // in order, before the wait ends.
            if (list.getAdapter() == null || list.getAdapter().getCount() != outputs.length()) {
                return false;
            }
            for (int i = 0; i < outputs.length(); i++) {
                ControlEquipInfo info = (ControlEquipInfo) list.getAdapter().getItem(i);
                if (!info.getmEquipId().equals(qysbid) || !info.getmOperationCode().equals(outputs.optJSONObject(i).optString("qysbkzlaststatus"))) {
                    return false;
                }
            }
            return true;
        });
        return list;
    }

    /**
     * Taps an output's control until the answer shows. FragmentControlEquip reconnects its
     * WebSocket 1 s after onResume, and a tap before that is dropped, as it is in the app. A
     * controlId other than null replaces the output's id before each tap.
     */
    private static void tapOperation(ListView list, int position, String controlId, BooleanSupplier answered) {
        // Up to five taps are made, each waiting up to 7000 ms, which covers the 1 s reconnect
        // delay described above.
        for (int tries = 0; tries < 5; tries++) {
            if (controlId != null) {
                ((ControlEquipInfo) list.getAdapter().getItem(position)).setmControlId(controlId);
            }
            list.getAdapter().getView(position, null, list).findViewById(R.id.control_item_operation).performClick();
            if (StandIn.waitFor(answered, 7000)) {
                return;
            }
        }
        throw new AssertionError("no answer to the control message");
    }

    @Test
    public void tappingAnOutputSwitchesItAtTheStandIn() throws Exception {
        choose("一号大棚", "大棚控制器");
        assertEquals("new Volley threads", volley.size(), StandIn.volleyThreads().size());
        ListView list = outputsOf("102");
        ControlEquipInfo fan = (ControlEquipInfo) list.getAdapter().getItem(0);
        // The wanted code is the opposite of the current one: "0" becomes "1", and any other code
        // becomes "0".
        String wanted = fan.getmOperationCode().equals("0") ? "1" : "0";

        tapOperation(list, 0, null, () -> ((ControlEquipInfo) list.getAdapter().getItem(0)).getmOperationCode().equals(wanted));
        ControlEquipInfo switched = (ControlEquipInfo) list.getAdapter().getItem(0);
        // After the switch, the label must be "开" when the code is "0" and "关" otherwise.
        assertEquals(wanted.equals("0") ? "开" : "关", switched.getmState());
        // StandIn's getKz reply must hold the output's id, name and new status as adjacent JSON
        // fields.
        assertTrue(StandIn.post("getKz", "id=102&type=2").contains("\"qysbkzid\":\"" + fan.getmControlId()
                + "\",\"qysbkzname\":\"" + fan.getmEquip() + "\",\"qysbkzlaststatus\":\"" + wanted + "\""));

        // a second tap before the next refresh sends the opposite command and shows its label
        View operation = list.getAdapter().getView(0, null, list).findViewById(R.id.control_item_operation);
        operation.performClick();
        // Each tap flips the code and the label locally at once, without waiting for a reply.
        assertEquals(wanted.equals("0") ? "1" : "0", switched.getmOperationCode());
        assertEquals(wanted.equals("0") ? "关" : "开", switched.getmState());
        operation.performClick();
        assertEquals(wanted, switched.getmOperationCode());

        // leaving the screen closes the control socket
        Set<Thread> open = socketThreads();
        controller.pause().stop();
        stopped = true;
        StandIn.waitFor(() -> !socketThreads().containsAll(open));
    }

    @Test
    public void outputsStillFollowTheChosenDeviceAfterTheirViewIsRemade() throws Exception {
        Fragment equip = equipFragments(activity.getSupportFragmentManager()).get(0);
        // commitNow detaches and then attaches the fragment synchronously, so its view is rebuilt
        // before a device is chosen, and the new list must still be filled.
        equip.getFragmentManager().beginTransaction().detach(equip).commitNow();
        equip.getFragmentManager().beginTransaction().attach(equip).commitNow();
        choose("一号大棚", "大棚控制器");
        outputsOf("102");
    }

    @Test
    public void recreatingTheScreenKeepsOneOutputsList() {
        // After recreation and reopening the tab, exactly one control fragment must exist.
        controller.recreate();
        activity = controller.get();
        activity.findViewById(R.id.txt_control).performClick();
        StandIn.waitFor(() -> true);
        assertEquals(1, equipFragments(activity.getSupportFragmentManager()).size());
    }

    @Test
    public void anOutputTheStandInDoesNotKnowShowsThe01Dialog() throws Exception {
        choose("二号大棚", "土壤监测站");
        ListView list = outputsOf("103");
        // Replacing the control id with 9999 sends a tap for an output that StandIn does not know.
        // The answer must be a dialog with this exact message.
        tapOperation(list, 0, "9999", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
            return message != null && message.getText().toString().equals("当前设备不在连接队列中,请检查设备是否开机!");
        });
    }

    @Test
    public void videoTabPlaysTheChosenCameraAndHintsOtherwise() {
        choose("一号大棚", "大棚控制器");
        activity.findViewById(R.id.control_video_btn).performClick();
        StandIn.waitFor(() -> activity.findViewById(R.id.video_status) != null);
        TextView status = activity.findViewById(R.id.video_status);
        assertEquals(View.VISIBLE, status.getVisibility());
        // Before a camera is chosen, the status text asks the user to pick one. After 大棚摄像头 is
        // chosen, it must report that CAM01 is playing.
        assertEquals("请先在区域选择中选择摄像头设备", status.getText().toString());

        choose("二号大棚", "大棚摄像头");
        assertEquals("正在播放 CAM01", status.getText().toString());
    }
}
