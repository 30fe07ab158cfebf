/*
 * Gives fragments the default shared preferences, a saved tablet flag and the screen's diagonal
 * size in inches, all set up in onCreate, plus a number parser that accepts a comma as the decimal
 * mark.
 */
package com.ralvevio.pos.restaurant.base;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import androidx.annotation.Nullable;

import com.ralvevio.pos.restaurant.R;

public class BaseFragment extends Fragment {
    public SharedPreferences preferences;

    private boolean asTablet;

    public double diagonalInches; //tablet detection
    private float xInches, yInches;  //tablet detection
    private DisplayMetrics metrics;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        asTablet = preferences.getBoolean(getString(R.string.pref_key_tablet), false);

        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        yInches = metrics.heightPixels / metrics.ydpi;
        xInches = metrics.widthPixels / metrics.xdpi;
        // Pythagoras on the physical size: 1280 by 800 pixels at 160 dpi gives 8 by 5 inches and a
        // diagonal of about 9.43.
        diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches);

    }

    public boolean isAsTablet() {
        return false;
    }

    public void setAsTablet(boolean asTablet) {
        this.asTablet = asTablet;
    }

    public double getDouble(String one) {
        double two;
        try {
            // A comma becomes a point, so 12,5 parses as 12.5; unparseable text gives 0.
            two = Double.parseDouble(one.replace(",", "."));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            two = 0;
        }
        return two;
    }

}
