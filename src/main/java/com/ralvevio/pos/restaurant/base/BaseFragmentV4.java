package com.ralvevio.pos.restaurant.base;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ralvevio.pos.restaurant.R;

/**
 * <h1>BaseFragmentV4</h1>
 * <p> <b>Base Fragment for share/common use method or functionality.</b></p>
 * @see Fragment
 */
public class BaseFragmentV4 extends Fragment {

    /**SharedPreferences*/
    public SharedPreferences preferences;

    /**Boolean*/
    private boolean asTablet;

    /**DisplayMetrics*/
    private DisplayMetrics metrics;

    /**Inches(float,double)*/
    private float xInches,yInches;
    public double diagonalInches;

    /**
     * <h1>onCreate</h1>
     * <p>Overridden method onCreate</p>
     * @param savedInstanceState Bundle
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        asTablet = preferences.getBoolean(getString(R.string.pref_key_tablet),false);

        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);


        yInches= metrics.heightPixels/metrics.ydpi;
        xInches= metrics.widthPixels/metrics.xdpi;
        diagonalInches = Math.sqrt(xInches*xInches + yInches*yInches);

    }

    /**
     * <h1>isTablet</h1>
     * <p>Always reports the device as not a tablet</p>
     * @return boolean
     */
    public boolean isAsTablet() {
        return false;
    }

    /**
     * <h1>setAsTablet()</h1>
     * @param asTablet Boolean
     * <p>The method use to set value on asTablet</p>
     * @see BaseFragmentV4
     */
    public void setAsTablet(boolean asTablet) {
        this.asTablet = asTablet;
    }

    /**
     *@see BaseFragmentV4
     *<p>Hide the system ui bars</p>
     */
    public void hidebar(){
        try {
            if(getActivity()!=null) {
                getActivity().getWindow().getDecorView().setSystemUiVisibility(5634);
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * <h1>Convert String to Double</h1>
     * @param value String
     * @return double
     */
    public double getDouble(String value){
        double result = 0.0;

        try {
            value = value.replace(",", ".");
            result = Double.parseDouble(value);
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        return result;
    }
}
