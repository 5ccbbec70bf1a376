/*
 * Rotates a selector arrow to 180° when open and back to 0° when closed, over 200 ms.
 */
package com.lantefen.iotoksnapp.utils;

import android.widget.ImageView;

/**
 * 选择框箭头的展开、收起动画
 */
public class AnimationUtils {

    public static void startModeSelectAnimation(ImageView arrow, boolean open) {
        arrow.animate().rotation(open ? 180f : 0f).setDuration(200).start();
    }
}
