/*
 * An EditText that puts the screen back into immersive full-screen mode, hiding the system
 * navigation bar, when Back or Enter passes through it. Both key hooks call the same helper first
 * and then hand the event to the superclass, so normal text and key handling is kept.
 */
package com.ralvevio.pos.restaurant.ExtraMy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class CustomEditText extends EditText {

    Context context;
    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }




    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        HideBottomNavigation(keyCode);
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        HideBottomNavigation(keyCode);
        return super.onKeyPreIme(keyCode, event);
    }

    public void HideBottomNavigation(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ENTER) {
            // With IMMERSIVE_STICKY a swipe shows the bars only briefly before they hide again;
            // any other key code leaves the current flags untouched.
            setSystemUiVisibility(SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        }

    }
}
