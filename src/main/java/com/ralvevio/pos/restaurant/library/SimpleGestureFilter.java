package com.ralvevio.pos.restaurant.library;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Reports a fling over the activity as a swipe in one of four directions. The larger of the two
 * movements decides the axis; the swipe must travel at least 100 dp at at least 100 dp per
 * second.
 */
public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener {

    public static final int SWIPE_UP = 1;
    public static final int SWIPE_DOWN = 2;
    public static final int SWIPE_LEFT = 3;
    public static final int SWIPE_RIGHT = 4;

    private static final int SWIPE_MIN_DISTANCE_DP = 100;
    private static final int SWIPE_MIN_VELOCITY_DP = 100;

    public interface SimpleGestureListener {
        void onSwipe(int direction);
    }

    private final GestureDetector detector;
    private final SimpleGestureListener listener;
    private final float minDistance;
    private final float minVelocity;

    public SimpleGestureFilter(Activity context, SimpleGestureListener listener) {
        this.listener = listener;
        float density = context.getResources().getDisplayMetrics().density;
        minDistance = SWIPE_MIN_DISTANCE_DP * density;
        minVelocity = SWIPE_MIN_VELOCITY_DP * density;
        detector = new GestureDetector(context, this);
    }

    public void OnTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        if (Math.abs(dx) > Math.abs(dy)) {
            if (Math.abs(dx) >= minDistance && Math.abs(velocityX) >= minVelocity) {
                listener.onSwipe(dx > 0 ? SWIPE_RIGHT : SWIPE_LEFT);
                return true;
            }
        } else if (Math.abs(dy) >= minDistance && Math.abs(velocityY) >= minVelocity) {
            listener.onSwipe(dy > 0 ? SWIPE_DOWN : SWIPE_UP);
            return true;
        }
        return false;
    }
}
