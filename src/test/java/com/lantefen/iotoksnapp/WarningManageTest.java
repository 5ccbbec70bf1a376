/*
 * Robolectric tests of the warning and manage tabs and of WarnNotifyService. Each test reads the
 * expected alarms or devices for company 1 from the PlatformServer through StandIn.post, opens
 * MainHomeActivity on the wanted tab with openTab, and compares list rows field by field. The
 * service test also counts polling threads around two start commands and reads the notification
 * the service posts. It then feeds that notification's content intent back into openTab to check
 * where it lands. text reads a TextView's string under a given parent.
 */
package com.lantefen.iotoksnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lantefen.iotoksnapp.home.MainHomeActivity;
import com.lantefen.iotoksnapp.service.WarnNotifyService;
import com.lantefen.iotoksnapp.utils.LoginSupport;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class WarningManageTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        LoginSupport.CompanyId = "1";
    }

    private static MainHomeActivity openTab(Intent intent, int tab, int listId) {
        MainHomeActivity activity = Robolectric.buildActivity(MainHomeActivity.class, intent).setup().get();
        // A tab of 0 skips the click, for the case where the intent alone should decide which tab
        // shows.
        if (tab != 0) {
            activity.findViewById(tab).performClick();
        }
        // Waits until the tab's fragment has inflated its list view, because the click is
        // processed through the main looper.
        StandIn.waitFor(() -> activity.findViewById(listId) != null);
        return activity;
    }

    @Test
    public void warningTabListsTheStandInsAlarms() throws Exception {
        JSONArray alarms = new JSONArray(StandIn.post("getWarnNotify", "qyid=1"));
        // An empty alarm list would leave the row checks with nothing to compare, so the data must
        // hold at least one alarm.
        assertTrue(alarms.length() > 0);
        MainHomeActivity activity = openTab(null, R.id.txt_warning, R.id.list_warning);
        ListView list = activity.findViewById(R.id.list_warning);
        StandIn.waitFor(() -> list.getAdapter() != null);
        assertEquals(alarms.length(), list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(alarms.getJSONObject(0).getString("areaName"), text(row, R.id.warning_item_location));
        assertEquals(alarms.getJSONObject(0).getString("name"), text(row, R.id.warning_item_project));
        // The value text is the alarm's data directly followed by its unit, with no separator;
        // data 35.0 and unit °C give 35.0°C.
        assertEquals(alarms.getJSONObject(0).getString("data") + alarms.getJSONObject(0).getString("qysbcjunit"),
                text(row, R.id.warning_item_element_data));
    }

    @Test
    public void serviceNotifiesTheAlarmsAndTheNotificationOpensTheWarningTab() throws Exception {
        JSONArray alarms = new JSONArray(StandIn.post("getWarnNotify", "qyid=1"));
        Application app = RuntimeEnvironment.getApplication();
        // The company id is left only in stored preferences and the static field is cleared, so
        // the service is checked working from the stored id alone.
        new SharedHelper(app).saveQy("1");
        LoginSupport.CompanyId = null;
        // Polling threads left from earlier tests are recorded, so only the threads this service
        // starts are counted.
        Set<Thread> before = StandIn.threads(WarningManageTest::polls);
        ServiceController<WarnNotifyService> service = Robolectric.buildService(WarnNotifyService.class).create().startCommand(0, 1);
        // started again, as each new home screen does, it keeps polling on one thread
        service.startCommand(0, 2);
        Set<Thread> polling = StandIn.threads(WarningManageTest::polls);
        polling.removeAll(before);
        // Two start commands must still leave exactly one new polling thread.
        assertEquals(1, polling.size());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service is destroyed only after its notification is posted, so the checks below read
        // a real notification.
        StandIn.waitFor(() -> shadowOf(manager).getNotification(12345) != null);
        service.destroy();

        Notification notification = shadowOf(manager).getNotification(12345);
        // bigContentView is a RemoteViews; applying it to a throwaway parent inflates real views,
        // so their text can be read.
        View content = notification.bigContentView.apply(app, new FrameLayout(app));
        String message = text(content, R.id.warnnotifyText);
        for (int i = 0; i < alarms.length(); i++) {
            // Every alarm's name must appear in the single notification text after its label; the
            // whole message is the failure text.
            assertTrue(message, message.contains("项目:" + alarms.getJSONObject(i).getString("name")));
        }
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainHomeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1", opened.getStringExtra("qyid"));

        MainHomeActivity activity = openTab(opened, 0, R.id.list_warning);
        assertEquals(FragmentWarning.class, HomeTest.shown(activity).getClass());
        // CompanyId was cleared above, so a value of 1 here shows that opening the screen from the
        // notification set it again.
        assertEquals("1", LoginSupport.CompanyId);
    }

    @Test
    public void manageTabListsTheDevicesAndShowsEachSubTab() throws Exception {
        JSONArray devices = new JSONArray(StandIn.post("getAll", "qyid=1"));
        // Volley dispatcher threads are counted before the tab opens; an equal count afterwards
        // means opening the tab started no new dispatchers.
        Set<Thread> volley = StandIn.volleyThreads();
        MainHomeActivity activity = openTab(null, R.id.txt_manage, R.id.list_manage_all);
        ListView list = activity.findViewById(R.id.list_manage_all);
        StandIn.waitFor(() -> list.getAdapter() != null);
        assertEquals("new Volley threads", volley.size(), StandIn.volleyThreads().size());
        assertEquals(devices.length(), list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(devices.getJSONObject(0).getString("qysbmc"), text(row, R.id.manage_item_equip));
        assertEquals(devices.getJSONObject(0).getString("areaName"), text(row, R.id.manage_item_location));

        int[] tabs = {R.id.manage_will_btn, R.id.manage_already_btn, R.id.manage_renew_btn, R.id.manage_all_btn};
        // null marks the all tab, whose visible child must be the device list itself rather than a
        // TextView.
        String[] shown = {"暂无待移除设备", "暂无设备", "暂无重启设备", null};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            StandIn.waitFor(() -> true);
            for (int tab : tabs) {
                assertEquals(tab == tabs[i], activity.findViewById(tab).isSelected());
            }
            FrameLayout container = activity.findViewById(R.id.fram_manage);
            View visible = null;
            // Only one child of fram_manage may be visible; a second one fails the assertEquals at
            // once.
            for (int c = 0; c < container.getChildCount(); c++) {
                if (container.getChildAt(c).getVisibility() == View.VISIBLE) {
                    assertEquals(null, visible);
                    visible = container.getChildAt(c);
                }
            }
            if (shown[i] != null) {
                assertEquals(shown[i], ((TextView) visible).getText().toString());
            } else {
                assertEquals(list, visible);
            }
        }
    }

    private static boolean polls(Thread thread) {
        // Polling threads are recognised by the nested class name MessageThread inside
        // WarnNotifyService.
        return thread.getClass().getName().equals(WarnNotifyService.class.getName() + "$MessageThread");
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
