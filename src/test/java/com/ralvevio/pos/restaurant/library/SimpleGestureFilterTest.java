package com.ralvevio.pos.restaurant.library;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SimpleGestureFilterTest {

    private final List<Integer> swipes = new ArrayList<>();
    private SimpleGestureFilter filter;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        filter = new SimpleGestureFilter(activity, swipes::add);
    }

    private void drag(float fromX, float fromY, float toX, float toY) {
        long down = SystemClock.uptimeMillis();
        filter.OnTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int step = 1; step <= 5; step++) {
            float x = fromX + (toX - fromX) * step / 5;
            float y = fromY + (toY - fromY) * step / 5;
            filter.OnTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        filter.OnTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void dominantAxisAndSignGiveTheDirection() {
        drag(20, 200, 300, 230);
        drag(300, 200, 20, 170);
        drag(150, 50, 170, 400);
        drag(150, 400, 130, 50);
        // 4 (a swipe to the right) is the one BaseActivity turns into Back.
        assertEquals(List.of(SimpleGestureFilter.SWIPE_RIGHT, SimpleGestureFilter.SWIPE_LEFT,
                SimpleGestureFilter.SWIPE_DOWN, SimpleGestureFilter.SWIPE_UP), swipes);
        assertEquals(4, SimpleGestureFilter.SWIPE_RIGHT);
    }

    @Test
    public void shortDragIsNoSwipe() {
        drag(100, 200, 160, 200);
        assertEquals(List.of(), swipes);
    }
}
