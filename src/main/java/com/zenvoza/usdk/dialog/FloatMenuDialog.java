/*
 * A plain dialog with a title from resources; the floating tests expect a tap to show it.
 */
package com.zenvoza.usdk.dialog;

import android.app.Activity;
import android.app.Dialog;

import com.zenvoza.usdk.R;

/**
 * 悬浮按钮菜单
 */
public class FloatMenuDialog extends Dialog {

    public FloatMenuDialog(Activity activity) {
        super(activity);
        setTitle(R.string.usdk_float_menu_title);
    }
}
