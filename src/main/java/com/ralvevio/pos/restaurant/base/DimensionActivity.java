/*
 * Sets up common screen and preference state for activities and reports a device summary to
 * Crashlytics. In onCreate it loads the default shared preferences, measures the screen's physical
 * size in inches from the display metrics, and labels the device and its orientation. It then sets
 * the Crashlytics user name to that label and, when a server value is stored, the user identifier
 * to it. The public fields are filled only in onCreate, so subclasses can read them once
 * super.onCreate has returned. It also offers comma-tolerant number parsing, guarded debug logging
 * and hiding of the system bars.
 */
package com.ralvevio.pos.restaurant.base;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.ralvevio.pos.restaurant.R;

import java.util.Locale;

/**
 * <h1>DimensionActivity</h1>
 * <p> <b>Base Activity for share/common use method or functionality.</b></p>
 * @see AppCompatActivity
 */
public class DimensionActivity extends AppCompatActivity {

    /**SharedPreferences*/
    public SharedPreferences preferences;

    /**Boolean*/
    private boolean asTablet;

    /**DisplayMetrics*/
    public DisplayMetrics metrics;

    /**Inches(float,double)*/
    public float xInches,yInches;
    public double diagonalInches;
    /**
     * These labels are set in onCreate; get_orientation stays null when the orientation is neither
     * landscape nor portrait, because the switch below has no default.
     */
    public String get_orientation,count_orientation,deviceAs;

    /**
     * <h1>onCreate</h1>
     * <p>Overridden method onCreate</p>
     * @param savedInstanceState Bundle
     */

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Loads the stored tablet flag into asTablet, defaulting to false when the key is absent;
        // setAsTablet can overwrite it later.
        asTablet = preferences.getBoolean(getString(R.string.pref_key_tablet),false);

        metrics = new DisplayMetrics();
        // The resources' display metrics supply the pixel sizes and per-axis densities used in the
        // inch calculation below.
        metrics = this.getResources().getDisplayMetrics();


        // Inches per axis are pixels divided by dots per inch, and the diagonal follows from
        // Pythagoras: 1080x1920 pixels at 480 dpi gives 2.25 by 4.0 inches and a diagonal of about
        // 4.59.
        yInches= metrics.heightPixels/metrics.ydpi;
        xInches= metrics.widthPixels/metrics.xdpi;
        diagonalInches = Math.sqrt(xInches*xInches + yInches*yInches);

        int orientation = this.getResources().getConfiguration().orientation;

        switch (orientation){
            case Configuration.ORIENTATION_LANDSCAPE:
                get_orientation = "D_LANDSCAPE";
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                get_orientation = "D_PORTRAIT";
                break;
        }

        // The device counts as a tablet from 6.5 inches up, including exactly 6.5;
        // count_orientation follows this size class, not the current rotation.
        if (diagonalInches >=6.5){
            count_orientation = "M_LANDSCAPE";
            deviceAs = "TABLET";
        }else {
            count_orientation = "M_PORTRAIT";
            deviceAs = "MOBILE";
        }

        // Builds a label such as "MOBILE | 4.59 INCH | M_PORTRAIT | D_PORTRAIT"; Locale.US keeps
        // the decimal point a dot whatever the device locale.
        StringBuilder username = new StringBuilder();
        username.append(deviceAs)
                .append(" | ")
                .append(String.format(Locale.US,"%.2f INCH",diagonalInches))
                .append(" | ")
                .append(count_orientation)
                .append(" | ")
                .append(get_orientation);

        // The server preference may be null or empty, and TextUtils.isEmpty treats both as empty.
        // After the lbl_dhru_cloud text is stripped, the value is checked again, because the
        // removal can leave nothing behind; only a non-empty remainder becomes the identifier.
        String server = preferences.getString(getString(R.string.pref_key_server),null);
        if (!TextUtils.isEmpty(server)) {
            server = server.replace(getString(R.string.lbl_dhru_cloud),"");
            if (!TextUtils.isEmpty(server)) {
                Log.d("USERIDENTIFIER", server);
                Crashlytics.setUserIdentifier(server);
            }
        }
        // The user name is set on every onCreate, whether or not a server identifier was set.
        Crashlytics.setUserName(username.toString());
    }

    /**
     * <h1>setAsTablet</h1>
     * <p>The method use to set value on asTablet</p>
     */
    public void setAsTablet(boolean asTablet) {
        this.asTablet = asTablet;
    }

    /**
     * <h1>isAsTablet</h1>
     * <p>Always reports the device as not a tablet</p>
     */
    public boolean isAsTablet() {
        return false;
    }


    /**
     * <h1>onWindowFocusChanged</h1>
     * <p>Overridden method onWindowFocusChanged</p>
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


    /**
     * <h1>Convert String to Double</h1>
     * @param value String
     * @return double
     */
    public double getDouble(String value){
        double result = 0.0;
        // A null or empty input returns 0.0 directly. Commas become dots, so "12,5" parses to
        // 12.5, while "1,234.5" becomes "1.234.5", fails to parse and also yields 0.0.
        if (!TextUtils.isEmpty(value)) {
            try {
                value = value.replace(",", ".");
                result = Double.parseDouble(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * <h1>testLog</h1>
     * <p>For test log</p>
     * @param tag String
     * @param text String
     */
    public void testLog(String tag, String text){
        // Writes to the debug log only when both the tag and the text are non-empty.
        if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(text))
            Log.d(tag,text);
    }

    /**
     *@see BaseFragmentV4
     *<p>Hide the system ui bars</p>
     */
    public void hidebar(){
        // Applies the combined visibility flags to the window's decor view; unlike the fragment
        // version, it has no null check.
        getWindow().getDecorView().setSystemUiVisibility(5634);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
