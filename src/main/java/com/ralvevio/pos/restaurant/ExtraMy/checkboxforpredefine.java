/*
 * A CheckBox styled the same way as the plain checkbox, accent background and white text when
 * checked, but with the deselectforpredefine drawable and black text when unchecked. Colours are
 * applied in setChecked, then the superclass stores the checked state.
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

public class checkboxforpredefine extends CheckBox
{

   public checkboxforpredefine(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @ColorInt
    public static int getThemeColor(@NonNull Context context, @AttrRes int attrId) {
        TypedValue typedValue = new TypedValue();
        // Resolved against the current theme with references followed, so a colorAccent that
        // points at another colour still yields the final ARGB value.
        context.getTheme().resolveAttribute(attrId, typedValue, true);
        return typedValue.data;
    }

    @Override
    public void setChecked(boolean value) {
        if(value) {
            this.setBackgroundColor(getThemeColor(getContext(), R.attr.colorAccent));
            this.setTextColor(-0x1);
        }
        else {
            this.setBackgroundResource(R.drawable.deselectforpredefine);
            this.setTextColor(-0x1000000);
        }
        super.setChecked(value);
    }


}
