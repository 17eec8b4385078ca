/*
 * Robolectric tests of the floating button's placement, tap, drag and automatic hiding. Each test
 * clears the singleton by reflection and shows the button on a fresh activity. It then reaches the
 * inner view and its window's LayoutParams, so it can dispatch touches and read positions
 * directly. Delayed hiding is driven by advancing the main looper.
 */
package com.zenvoza.usdk.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.zenvoza.usdk.R;
import com.zenvoza.usdk.dialog.FloatMenuDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FloatingButtonTest {
    private Activity activity;
    private View button;
    private WindowManager.LayoutParams params;

    @Before
    public void setUp() throws Exception {
        // The field names are read by reflection, so renaming them in FloatingButton breaks setup.
        // Clearing instance keeps a button bound to an earlier test's activity out of this test.
        Field instance = FloatingButton.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FloatingButton.getInstance(activity).show();
        FloatingButton.getInstance(activity).show();
        Field view = FloatingButton.class.getDeclaredField("floatView");
        view.setAccessible(true);
        button = ((View) view.get(FloatingButton.getInstance(activity))).findViewById(R.id.usdk_float_button);
        // The root view is the window's view, so these LayoutParams hold the window's x and y.
        params = (WindowManager.LayoutParams) button.getRootView().getLayoutParams();
    }

    private void touch(int action, int x, int y) {
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private int hiddenDrawable() {
        // This returns the resource id that the current background was loaded from, whether active
        // or hidden.
        return shadowOf(button.getBackground()).getCreatedFromResId();
    }

    @Test
    public void showsCentredOpensTheMenuOnATapAndHalfHides() {
        int height = ScreenUtil.getScreenSize(activity)[1];
        // The button is expected to start vertically centred; for example, a screen height of 800
        // and a window height of 100 give (800 - 100) / 2 = 350.
        assertEquals((height - button.getRootView().getMeasuredHeight()) / 2, params.y);
        touch(MotionEvent.ACTION_DOWN, 5, 300);
        touch(MotionEvent.ACTION_UP, 5, 300);
        assertTrue(ShadowDialog.getLatestDialog() instanceof FloatMenuDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // After 3000 ms idle, half the width is expected off the left edge: a width of 100 gives x
        // = -50, and Java's division rounds toward zero for odd widths.
        idleFor(3000);
        assertEquals(-button.getRootView().getMeasuredWidth() / 2, params.x);
        assertEquals(R.drawable.usdk_float_hidden, hiddenDrawable());
    }

    @Test
    public void dragMovesPastTheThresholdAndStopsAtTheTop() {
        int y = params.y;
        touch(MotionEvent.ACTION_DOWN, 10, 500);
        // A 5-pixel move on each axis leaves y unchanged, so small jitter still counts as part of
        // a tap.
        touch(MotionEvent.ACTION_MOVE, 15, 505);
        assertEquals(y, params.y);
        touch(MotionEvent.ACTION_MOVE, 10, 600);
        // For example, a button height of 100 gives 600 - 50 - 75 = 475.
        assertEquals(600 - button.getMeasuredHeight() / 2 - 75, params.y);
        touch(MotionEvent.ACTION_MOVE, 10, 20);
        // Moving to y 20 would give a negative value, so the expected result is clamped at 0.
        assertEquals(0, params.y);
        touch(MotionEvent.ACTION_UP, 10, 20);
        // No dialog is expected, because a release that ends a drag does not open the menu.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aNewTouchCancelsThePendingHide() {
        touch(MotionEvent.ACTION_DOWN, 5, 300);
        touch(MotionEvent.ACTION_UP, 5, 300);
        idleFor(2000);
        touch(MotionEvent.ACTION_DOWN, 5, 300);
        // The tap was 3500 ms ago in total, past the 3000 ms after which the first test sees the
        // button hidden, so the button still being active shows that the new touch dropped the
        // pending hide.
        idleFor(1500);
        assertEquals(0, params.x);
        assertEquals(R.drawable.usdk_float_active, hiddenDrawable());
    }
}
