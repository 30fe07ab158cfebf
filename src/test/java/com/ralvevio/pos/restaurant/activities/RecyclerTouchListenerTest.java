package com.ralvevio.pos.restaurant.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecyclerTouchListenerTest {

    private static final int ROW = 50;

    private final List<String> calls = new ArrayList<>();
    private RecyclerView recyclerView;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ROW));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("row " + position);
            }

            @Override
            public int getItemCount() {
                return 4;
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(activity, recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                calls.add("click " + position + " " + ((TextView) view).getText());
            }

            @Override
            public void onLongClick(View view, int position) {
                calls.add("long " + position + " " + ((TextView) view).getText());
            }
        }));
        activity.setContentView(recyclerView, new ViewGroup.LayoutParams(300, 400));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void press(float y, long holdMillis) {
        long down = SystemClock.uptimeMillis();
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        long up = SystemClock.uptimeMillis();
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, 100, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void tapReportsTheRowUnderTheFingerAsAClick() {
        press(2 * ROW + 10, 50);
        assertEquals(List.of("click 2 row 2"), calls);
    }

    @Test
    public void longPressIsALongClickAndNotAlsoAClick() {
        press(ROW + 10, 1500);
        assertEquals(List.of("long 1 row 1"), calls);
    }

    @Test
    public void quickSecondTapIsAClickOfItsOwn() {
        press(3 * ROW + 10, 50);
        press(3 * ROW + 10, 50);
        assertEquals(List.of("click 3 row 3", "click 3 row 3"), calls);
    }

    @Test
    public void tapBelowTheRowsReportsNothing() {
        press(5 * ROW, 50);
        assertEquals(List.of(), calls);
    }
}
