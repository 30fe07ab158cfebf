/*
 * A CheckBox that styles itself from its checked state: checked shows the theme's accent colour as
 * background with white text, unchecked shows the deselect drawable with black text. The styling
 * runs inside setChecked before the superclass records the state.
 */
package com.ralvevio.pos.restaurant.ExtraMy;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CheckBox;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralvevio.pos.restaurant.R;

public class checkbox extends CheckBox {


    public checkbox(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @ColorInt
    public static int getThemeColor(@NonNull Context context, @AttrRes int attrId) {
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, attribute references are followed to the final value; if the
        // attribute cannot be resolved, data keeps its default of 0.
        context.getTheme().resolveAttribute(attrId, typedValue, true);
        return typedValue.data;
    }

    @Override
    public void setChecked(boolean value) {
        if(value) {
            this.setBackgroundColor(getThemeColor(getContext(), R.attr.colorAccent));
            // Colour ints are ARGB, so -0x1 is 0xFFFFFFFF, opaque white, and -0x1000000 below is
            // 0xFF000000, opaque black.
            this.setTextColor(-0x1);
        }
        else {
            this.setBackgroundResource(R.drawable.deselect);
            this.setTextColor(-0x1000000);
        }
        super.setChecked(value);
    }
}
