/*
 * Keeps the chosen payment mode's name and value in a private preferences file, each under its own
 * key. Setters commit synchronously. Getters return null when a key was never written, so callers
 * can tell "never set" apart from a stored empty string.
 */
package com.ralvevio.pos.restaurant.activities;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManagerForPaymentMode {
    SharedPreferences sharedPreferences;

    // Editor reference for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context context;

    // Shared pref mode
    int PRIVATE_MODE = 0;

    // Shared preferences file name
    private static final String PREF_NAME = "POSSystemPaymentMode";




    // Preference keys
    String ModeName = "modename";
    String ModeValue ="ModeValue";


    // Constructor
    public SessionManagerForPaymentMode(Context context) {
        this.context = context;
        // The editor is created once and reused by both setters.
        sharedPreferences = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = sharedPreferences.edit();
    }

    /**
     * Get Shared preferences
     */
    public String getPaymentModeName() {
        // The contains check is what makes the getter return null instead of the empty default for
        // a key that was never stored.
        if (sharedPreferences.contains(ModeName))
            return sharedPreferences.getString(ModeName, "");

        return null;
    }

    /**
     * Store Shared preferences
     */
    public void setPaymentModeName(String modename) {
        editor.putString(ModeName, modename);
        // commit writes to disk before returning, so a following get sees the value.
        editor.commit();
    }



    public String getPaymentModeValue() {
        if (sharedPreferences.contains(ModeValue))
            return sharedPreferences.getString(ModeValue, "");

        return null;
    }

    /**
     * Store Shared preferences
     */
    public void setPaymentModeValue(String modevalue) {
        editor.putString(ModeValue, modevalue);
        editor.commit();
    }


}
