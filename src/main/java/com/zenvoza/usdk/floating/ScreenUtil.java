/*
 * Reads the default display's width and height in pixels; the floating tests use the height to
 * check the centred start.
 */
package com.zenvoza.usdk.floating;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸
 */
public class ScreenUtil {

    /**
     * @return {宽, 高}，单位像素
     */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        return new int[]{metric.widthPixels, metric.heightPixels};
    }
}
