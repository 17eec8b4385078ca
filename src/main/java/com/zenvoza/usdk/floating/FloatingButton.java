/*
 * Shows a draggable button in an application-level window over the activity, held against the left
 * edge, which opens a FloatMenuDialog when tapped and slides half off-screen three seconds after
 * the last release. One shared instance is built from the first activity passed to getInstance,
 * and show adds its window. The constructor sets up the window parameters, then inflates and
 * measures the view, then sets the starting vertical position. The touch listener and HideTask
 * share layoutParams and touchCount: each press raises the counter, and a delayed HideTask acts
 * only if the counter still equals the value it captured.
 */
package com.zenvoza.usdk.floating;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.zenvoza.usdk.util.MainHandler;
import com.zenvoza.usdk.dialog.FloatMenuDialog;
import com.zenvoza.usdk.floating.Res.ResDrawable;
import com.zenvoza.usdk.floating.Res.ResId;
import com.zenvoza.usdk.floating.Res.ResLayout;

/**
 * 悬浮窗
 */
public class FloatingButton {

    /**
     * 全局使用单例实现
     */
    private static FloatingButton instance;

    /**
     * 定义浮动窗口布局
     */
    private LinearLayout floatView;

    /**
     * The activity from the first getInstance call; it supplies the window service, the inflater,
     * the screen size and the menu dialog's context.
     */
    private Activity activity;
    // 用于控制悬浮窗口的显示与移动
    private WindowManager windowManager;

    /**
     * 窗口布局参数
     */
    private WindowManager.LayoutParams layoutParams;
    /**
     * 是否已增加悬浮窗
     */
    private boolean added = false;

    private ImageButton button;

    /**
     * Drag threshold of ten density-independent pixels; at a density of 2.0 it is 20 px.
     */
    private int touchSlop;

    /**
     * Raised on every press so that HideTask can tell whether a newer touch happened after it was
     * posted.
     */
    private int touchCount;

    /**
     * 是否启用悬浮按钮
     */
    public static boolean enabled = false;

    /**
     * 悬浮按钮显示模式
     */
    public static int displayMode = 1;

    /**
     * 单例实现
     * FloatingButton(Activity activity)
     *
     * @return FloatingButton
     */
    public static synchronized FloatingButton getInstance(Activity activity) {
        // Only the first call builds the instance, so the activity passed to later calls is
        // ignored.
        if (instance == null) {
            instance = new FloatingButton(activity);
        }
        return instance;
    }


    private FloatingButton(Activity activity) {
        this.activity = activity;
        initLayoutParams();
        initView();
        // Runs after initView because it reads the measured height of the inflated view.
        initPosition();
    }

    /**
     * 初始化布局window layOutParams设置
     */
    private void initLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable keeps key input with the activity, not touch modal lets touches outside
        // the button reach the window behind, and no layout limits allows the negative x that
        // HideTask uses.
        layoutParams.flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                ;

        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        DisplayMetrics metric = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metric);
        touchSlop = (int) (10 * metric.density);

    }

    /**
     * 初始化悬浮按钮view
     */
    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        floatView = (LinearLayout) inflater.inflate(ResLayout.floatButton, null);
        button = floatView.findViewById(ResId.floatButton);

        // Unspecified measure specs give a measured width and height before the view is attached,
        // which the drag code, initPosition and HideTask read.
        floatView.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));

        button.setOnTouchListener(new View.OnTouchListener() {
            // 按下时的X坐标
            private int startX;
            // 按下时的Y坐标
            private int startY;

            // 本次触摸是否发生了拖动
            private boolean moved = false;

            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchCount++;
                        moved = false;
                        startX = (int) event.getRawX(); //X坐标
                        startY = (int) event.getRawY(); //Y坐标
                        // A press pulls a half-hidden button fully back to x = 0 and shows the
                        // active background.
                        layoutParams.x = 0;
                        windowManager.updateViewLayout(floatView, layoutParams);
                        button.setBackgroundResource(ResDrawable.floatButtonActive);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Only a touch that never passed the drag threshold counts as a tap and
                        // opens the menu.
                        if (!moved){//点击按钮事件
                            FloatMenuDialog dialog = new FloatMenuDialog(activity);
                            dialog.show();
                        }else {
                            moved = false;
                        }

                        // If another press raises touchCount before three seconds pass, for
                        // example from 3 to 4, the task holding 3 does nothing.
                        MainHandler.postDelayed(new HideTask(touchCount),3000L);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if ((Math.abs(event.getRawX() - startX) > touchSlop) || (Math.abs(event.getRawY() - startY) > touchSlop)){

                            moved = true;
                            int y = (int) event.getRawY();
                            // Centres the button on the finger with a further 75 px offset,
                            // clamped at 0; a raw y of 500 with a 100 px tall button gives 500 -
                            // 50 - 75 = 375.
                            int movedY = y - button.getMeasuredHeight() / 2 - 75;
                            layoutParams.x = 0; //x坐标始终为0
                            layoutParams.y = movedY < 0 ? 0 : movedY;
                            windowManager.updateViewLayout(floatView, layoutParams);
                        }else {
                            moved = false;
                        }
                        // Only a real drag consumes the move event; press and release return
                        // false.
                        result =  moved;
                        break;
                    default:
                        break;
                }
                return result;
            }
        });
    }

    /**
     * 初始化悬浮按钮位置
     */
    private void initPosition(){
        layoutParams.x = 0;
        // Centres the button using the second value from ScreenUtil.getScreenSize; 1920 with a 120
        // px button gives y = 900.
        layoutParams.y = (ScreenUtil.getScreenSize(activity)[1] - floatView.getMeasuredHeight())/2;
        MainHandler.postDelayed(new HideTask(touchCount),3000L);
    }

    /**
     * 一段时间无触摸后将悬浮按钮半隐藏到屏幕边缘
     */
    private class HideTask implements Runnable {

        private int savedCount;

        public HideTask(int savedCount) {
            this.savedCount = savedCount;
        }

        @Override
        public void run() {
            if (savedCount == touchCount) {
                // Minus half the width, for example -60 for a 120 px wide button, leaves half of
                // the button visible at the left edge.
                layoutParams.x = -floatView.getMeasuredWidth() / 2;
                windowManager.updateViewLayout(floatView, layoutParams);
                button.setBackgroundResource(ResDrawable.floatButtonHidden);
            }

        }
    }

    /**
     * 显示悬浮按钮
     */
    public void show(){
        // The added flag makes repeated show calls add the window only once.
        if(!added){
            added = true;
            windowManager.addView(floatView, layoutParams);
        }
    }

}
