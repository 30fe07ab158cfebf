/*
 * Stores and reads the selected theme number in the default shared preferences under the themes
 * key. setTheme writes the number with apply. getTheme returns the saved number, falling back to 9
 * on the model that getDevice matches and to -1 on every other model.
 */
package com.ralvevio.pos.restaurant.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.ralvevio.pos.restaurant.R;

public class Utility {

    public static void setTheme(Context context, int themeNumber) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // apply updates the in-memory preferences at once and writes to disk later, so a getTheme
        // call right after this sees the new number.
        prefs.edit().putInt(context.getString(R.string.pref_key_themes), themeNumber).apply();
    }

    public static int getTheme(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (getDevice()) {
            // The default 9 is the number ThemePage gives its deep orange entry. The -1 default
            // below matches no entry.
            return prefs.getInt(context.getString(R.string.pref_key_themes), 9);
        } else {
            return prefs.getInt(context.getString(R.string.pref_key_themes), -1);
        }
    }

    public static boolean getDevice() {
        // Compares the model exactly and case-sensitively, unlike the case-insensitive model check
        // in ThemePage.
        if (Build.MODEL.equals("V1-B18")) {
            return true;
        } else {
            return false;
        }
    }
}
