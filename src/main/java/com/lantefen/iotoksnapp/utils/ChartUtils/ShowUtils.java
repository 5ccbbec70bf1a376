/*
 * Shows a single-choice list in a popup under an anchor view and keeps the latest popup and list
 * in static fields. The other methods act on those fields: updatePopupWindow checks a row, and
 * popupWindowDismiss closes the popup only while it is showing. They do nothing safely before the
 * first show.
 */
package com.lantefen.iotoksnapp.utils.ChartUtils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/**
 * 在锚点下方弹出一个单选列表
 */
public class ShowUtils {
    private static PopupWindow popupWindow;
    private static ListView popupList;

    /**
     * width 和 height 以 dp 为单位
     */
    public static void showPopupWindow(Activity activity, View anchor, int width, int height, List<String> items,
                                       AdapterView.OnItemClickListener listener) {
        float density = activity.getResources().getDisplayMetrics().density;
        popupList = new ListView(activity);
        popupList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        popupList.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice, items));
        popupList.setOnItemClickListener(listener);
        // The dp sizes are converted to pixels and truncated. For example, 120 dp at density 2.0
        // gives 240 px, and 2.625 gives 315 px.
        popupWindow = new PopupWindow(popupList, (int) (width * density), (int) (height * density));
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.showAsDropDown(anchor);
    }

    //标记选中的行
    public static void updatePopupWindow(int position) {
        if (popupList != null) {
            // In single-choice mode, checking one row unchecks the row checked before.
            popupList.setItemChecked(position, true);
        }
    }

    public static void popupWindowDismiss() {
        if (isPopupWindowShowing()) {
            popupWindow.dismiss();
        }
    }

    public static boolean isPopupWindowShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }
}
