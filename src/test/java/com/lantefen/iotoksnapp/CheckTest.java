/*
 * Robolectric tests for the readings list, the history chart and limit editing. Each test starts
 * StandIn and resets the company id to "1". Expected counts and values are read directly with
 * StandIn.post for the same endpoint and form, then compared with the UI once StandIn.waitFor sees
 * it settle. pick drives the area and device dialogs, and ControlTest reuses it.
 */
package com.lantefen.iotoksnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.lantefen.iotoksnapp.home.MainHomeActivity;
import com.lantefen.iotoksnapp.info.CheckInfo;
import com.lantefen.iotoksnapp.utils.LoginSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

@RunWith(RobolectricTestRunner.class)
public class CheckTest {

    @Before
    public void setUp() throws Exception {
        // CompanyId is a static that tests change, as the second test here does, so it is reset
        // before every test.
        StandIn.start();
        LoginSupport.CompanyId = "1";
    }

    /** Waits for the latest dialog's list or grid to fill, then taps the row whose text is given. */
    static void pick(int listId, String text) {
        // The latest dialog is looked up again on each poll, because the dialog may not exist yet
        // and its adapter fills asynchronously.
        StandIn.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            AbsListView list = dialog == null ? null : dialog.findViewById(listId);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        AbsListView list = ShadowDialog.getLatestDialog().findViewById(listId);
        // Rows are built with getView and compared by exact text. The first match is clicked, and
        // a text with no matching row fails with an AssertionError instead of waiting.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The cast requires each row view to be a TextView itself.
            TextView row = (TextView) list.getAdapter().getView(i, null, list);
            if (row.getText().toString().equals(text)) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Sums the cjData lengths over all devices in the getCj reply. For example, two devices with 3
     * and 4 readings give 7, the row count the list must reach.
     */
    private static int readingCount(String form) throws Exception {
        JSONArray devices = new JSONArray(StandIn.post("getCj", form));
        int count = 0;
        for (int i = 0; i < devices.length(); i++) {
            count += devices.getJSONObject(i).getJSONArray("cjData").length();
        }
        return count;
    }

    @Test
    public void listsCompanyReadingsThenTheChosenDevicesAndOpensTheChart() throws Exception {
        // Volley threads are recorded before the activity exists, so the final check shows that no
        // extra queue was started.
        Set<Thread> volley = StandIn.volleyThreads();
        MainHomeActivity activity = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        activity.findViewById(R.id.txt_check).performClick();
        StandIn.waitFor(() -> activity.findViewById(R.id.list_check) != null);
        ListView list = activity.findViewById(R.id.list_check);
        int companyReadings = readingCount("id=1&type=1");
        // The wait passes only when the row count equals the company-wide total for form
        // id=1&type=1.
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == companyReadings);

        activity.findViewById(R.id.location_choose).performClick();
        pick(R.id.location_choice_gridview, "二号大棚");
        pick(R.id.equip_choice_list, "土壤监测站");
        // After a device is picked, the list must switch to that device's readings, which are
        // counted with the form id=103&type=2.
        int deviceReadings = readingCount("id=103&type=2");
        StandIn.waitFor(() -> list.getAdapter().getCount() == deviceReadings);
        assertEquals("土壤监测站", ((TextView) activity.findViewById(R.id.location_choose_text)).getText().toString());
        // The first row of the device list must be soil humidity, with its matching drawable.
        CheckInfo first = (CheckInfo) list.getAdapter().getItem(0);
        assertEquals("土壤湿度", first.getmtypeText());
        assertEquals(R.drawable.equipment_soil_humidity, first.getmtypeImg());

        // Clicking a row must start EnvDataLevelActivity with the reading's id, code, limits and
        // unit as string extras.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EnvDataLevelActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1004", intent.getStringExtra("cjid"));
        assertEquals("ts", intent.getStringExtra("qysbcjbm"));
        assertEquals("60", intent.getStringExtra("rangeUp"));
        assertEquals("20", intent.getStringExtra("rangeLow"));
        assertEquals("(%)", intent.getStringExtra("unit"));
        // the readings, areas and devices all go through the app's one request queue
        assertEquals("new Volley threads", volley.size(), StandIn.volleyThreads().size());
    }

    @Test
    public void aClosedDeviceDialogKeepsTheCompanyAndAnEmptyReloadKeepsTheRowsUsable() throws Exception {
        // Counts finished getCj requests so the test can wait for a reload that leaves the row
        // count unchanged, which a count-based wait cannot detect.
        AtomicInteger answered = new AtomicInteger();
        MyApplication.getHttpQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED && request.getUrl().endsWith("getCj")) {
                answered.incrementAndGet();
            }
        });
        ActivityController<MainHomeActivity> controller = Robolectric.buildActivity(MainHomeActivity.class).setup();
        MainHomeActivity activity = controller.get();
        activity.findViewById(R.id.txt_check).performClick();
        StandIn.waitFor(() -> activity.findViewById(R.id.list_check) != null);
        ListView list = activity.findViewById(R.id.list_check);
        int companyReadings = readingCount("id=1&type=1");
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == companyReadings);

        activity.findViewById(R.id.location_choose).performClick();
        pick(R.id.location_choice_gridview, "二号大棚");
        StandIn.waitFor(() -> ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.equip_choice_list)).getAdapter() != null);
        // Closing the device dialog without choosing a device must leave the list on the
        // company-wide readings.
        ShadowDialog.getLatestDialog().dismiss();
        int asked = answered.get();
        // Pausing and resuming triggers a reload, and the wait requires at least one more finished
        // getCj request after that point.
        controller.pause().resume();
        StandIn.waitFor(() -> answered.get() > asked);
        assertEquals(companyReadings, list.getAdapter().getCount());

        // a company with no devices answers [] and the rows already shown stay
        LoginSupport.CompanyId = "9";
        int askedAgain = answered.get();
        controller.pause().resume();
        StandIn.waitFor(() -> answered.get() > askedAgain);
        CheckInfo shown = (CheckInfo) list.getAdapter().getItem(0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The row still shown must start the chart with its own cjid, so the adapter data behind
        // the view survives the empty reply.
        assertEquals(shown.getmCjid(), shadowOf(activity).getNextStartedActivity().getStringExtra("cjid"));
    }

    /**
     * Builds the extras EnvDataLevelActivity reads. Only the reading id, code and limits vary
     * between tests; device 101, name and unit are fixed.
     */
    private static Intent chartIntent(String cjid, String cjbm, String up, String low) {
        return new Intent(RuntimeEnvironment.getApplication(), EnvDataLevelActivity.class)
                .putExtra("qysbid", "101").putExtra("qysbcjbm", cjbm).putExtra("qysbcjmc", "空气温度")
                .putExtra("rangeUp", up).putExtra("rangeLow", low).putExtra("unit", "(℃)").putExtra("cjid", cjid);
    }

    private static void assertChartShows(LineChartView chart, String cjid, String type) throws Exception {
        // The expected series is the dataArray that getZxSingle returns for the same cjid and
        // type.
        JSONArray data = new JSONObject(StandIn.post("getZxSingle", "cjid=" + cjid + "&type=" + type)).getJSONArray("dataArray");
        // Waits for a single line whose point count equals the data length. The Y values are then
        // compared in order within 0.001.
        StandIn.waitFor(() -> chart.getLineChartData().getLines().size() == 1
                && chart.getLineChartData().getLines().get(0).getValues().size() == data.length());
        List<PointValue> points = chart.getLineChartData().getLines().get(0).getValues();
        for (int i = 0; i < data.length(); i++) {
            assertEquals(data.getDouble(i), points.get(i).getY(), 0.001);
        }
    }

    @Test
    public void chartShowsTheHistoryOfEachPeriod() throws Exception {
        EnvDataLevelActivity activity = Robolectric.buildActivity(EnvDataLevelActivity.class, chartIntent("1001", "wd", "35", "10"))
                .setup().get();
        LineChartView chart = activity.findViewById(R.id.line_chart);
        // The chart shown on opening must match type 1.
        assertChartShows(chart, "1001", "1");

        activity.findViewById(R.id.choice_period_text).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView periods = (ListView) popup.getContentView();
        // Choosing the third entry (position 2) must relabel the selector as "日数据", load type 3
        // and close the popup.
        periods.performItemClick(periods.getAdapter().getView(2, null, periods), 2, 2);
        assertEquals("日数据", ((TextView) activity.findViewById(R.id.choice_period_text)).getText().toString());
        assertChartShows(chart, "1001", "3");
        assertTrue(!popup.isShowing());
    }

    /**
     * Returns the reading's upper and lower limits from device 101's getCj reply as qysx "/" qyxx;
     * for example, qysx 95 and qyxx 30 give "95/30".
     */
    private static String limits(String cjid) throws Exception {
        JSONArray readings = new JSONArray(StandIn.post("getCj", "id=101&type=2")).getJSONObject(0).getJSONArray("cjData");
        for (int i = 0; i < readings.length(); i++) {
            if (readings.getJSONObject(i).getString("qysbcjid").equals(cjid)) {
                return readings.getJSONObject(i).getString("qysx") + "/" + readings.getJSONObject(i).getString("qyxx");
            }
        }
        throw new AssertionError("no reading " + cjid);
    }

    private static void commit(EnvDataLevelActivity activity, String up, String low) {
        ((EditText) activity.findViewById(R.id.edit_up)).setText(up);
        ((EditText) activity.findViewById(R.id.edit_low)).setText(low);
        activity.findViewById(R.id.commit_button).performClick();
    }

    @Test
    public void goodLimitsReachTheStandInAndBadOnesAreRefused() throws Exception {
        EnvDataLevelActivity activity = Robolectric.buildActivity(EnvDataLevelActivity.class, chartIntent("1002", "sd", "90", "40"))
                .setup().get();
        String before = limits("1002");

        // Three refused inputs, each with its own toast: an empty upper limit, a non-numeric
        // value, and an upper limit equal to the lower.
        commit(activity, "", "40");
        assertEquals("上下限不能为空", ShadowToast.getTextOfLatestToast());
        commit(activity, "-", "10");
        assertEquals("上下限需为数字", ShadowToast.getTextOfLatestToast());
        commit(activity, "50", "50");
        assertEquals("请注意上限需大于下限", ShadowToast.getTextOfLatestToast());
        StandIn.waitFor(() -> true);
        // After the refused inputs, the stored limits must still be the values read before.
        assertEquals(before, limits("1002"));

        // The new upper limit always differs from the stored one: 92.5 if the stored value starts
        // with 95, otherwise 95. A stale value therefore cannot pass the check.
        String up = before.startsWith("95") ? "92.5" : "95";
        commit(activity, up, "30");
        StandIn.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the success toast, StandIn must report the sent upper limit with 30 as the lower.
        assertEquals(up + "/30", limits("1002"));
    }

    @Test
    public void limitsForAnUnknownReadingShowTheFailureToast() {
        // Reading id 9999 is used as one the limits call has no entry for, so the commit must show
        // the failure toast and start no activity.
        EnvDataLevelActivity activity = Robolectric.buildActivity(EnvDataLevelActivity.class, chartIntent("9999", "wd", "1", "0"))
                .setup().get();
        commit(activity, "30", "10");
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
