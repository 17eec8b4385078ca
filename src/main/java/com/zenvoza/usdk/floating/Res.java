/*
 * Gathers the resource ids for the floating button's layout and view and for its two backgrounds,
 * one active and one half-hidden.
 */
package com.zenvoza.usdk.floating;

import com.zenvoza.usdk.R;

/**
 * 悬浮按钮使用的资源
 */
public class Res {
    public static class ResLayout {
        public static final int floatButton = R.layout.usdk_float_button;
    }

    public static class ResId {
        public static final int floatButton = R.id.usdk_float_button;
    }

    public static class ResDrawable {
        public static final int floatButtonActive = R.drawable.usdk_float_active;
        public static final int floatButtonHidden = R.drawable.usdk_float_hidden;
    }
}
