/*
 * Serves as the shared base screen that other screens extend: during onCreate it reads default
 * preferences, fixes orientation by screen size, builds a non-cancelable loading dialog, applies
 * the saved language and colour theme, and loads the localized error strings, in that order so
 * each step finds what an earlier one set up. Small screens also get a swipe filter that every
 * touch passes through, and one swipe direction acts as back. Subclasses share a lazily created
 * Volley queue that is stopped in onDestroy, a loader pair, toast and full-screen helpers, a
 * printing hook for WebViews, and customKeyBoard, a popup number pad that edits a TextView's text
 * and writes it back.
 */
package com.ralvevio.pos.restaurant.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.activities.Utility;
import com.ralvevio.pos.restaurant.library.SimpleGestureFilter;

import dmax.dialog.SpotsDialog;

import java.util.Locale;

public class BaseActivity extends DimensionActivity implements SimpleGestureFilter.SimpleGestureListener {
    /**
     * Localized error texts, filled by getTextFromRes at the end of onCreate; they are null until
     * then and use the locale that setLocale applied just before.
     */
    public String ERROR_TIME_OUT, ERROR_NO_CONNECTION, ERROR_AUTH_FAIL, ERROR_SERVER, ERROR_NETWORK, ERROR_PARSE;

    /**
     * Created once in onCreate and never replaced, so showLoader and hideLoader must not be called
     * before super.onCreate has run.
     */
    public SpotsDialog alertDialog;
    /**
     * Null until getRequestQueue first runs.
     */
    private RequestQueue requestQueue;
    /**
     * Holds a strong reference to the last WebView passed to printWhenLoaded; each call replaces
     * the previous one.
     */
    private WebView printWebView;
    /**
     * Created only on the small-screen branch of onCreate and null otherwise; dispatchTouchEvent
     * repeats the same test so it only uses the filter when it exists.
     */
    SimpleGestureFilter simpleGestureFilter;

    /**
     * Default shared preferences, set in onCreate.
     */
    public SharedPreferences preferences;

    /**
     * Stored theme indices that updateTheme compares with Utility.getTheme; the numbers follow the
     * order of the theme list above updateTheme.
     */
    private static final int
            THEME_Teal = 0,
            THEME_Black = 1,
            THEME_DarkLivid = 2,
            THEME_RoyalBlue = 3,
            THEME_DarkGray = 4,
            THEME_Gray = 5,
            THEME_DimGray = 6,
            THEME_BlueGray = 7,
            THEME_Brown = 8,
            THEME_DeepOrange = 9,
            THEME_Orange = 10,
            THEME_Green = 11,
            THEME_Teel = 12,
            THEME_Cyan = 13,
            THEME_LightBlue = 14,
            THEME_Blue = 15,
            THEME_Indigo = 16,
            THEME_DeepPurple = 17,
            THEME_Purple = 18,
            THEME_Pink = 19,
            THEME_Red = 20;

    /**
     * Must run after setLocale, because getString resolves against the configuration that
     * setLocale has just updated; reading earlier would keep the previous language.
     */
    private void getTextFromRes() {
        ERROR_TIME_OUT = getString(R.string.err_msg_time_out);
        ERROR_NO_CONNECTION = getString(R.string.err_msg_no_connection);
        ERROR_AUTH_FAIL = getString(R.string.err_msg_auth_fail);
        ERROR_SERVER = getString(R.string.err_msg_server);
        ERROR_NETWORK = getString(R.string.err_msg_network);
        ERROR_PARSE = getString(R.string.err_msg_parse);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Read before anything else here because setLocale below takes its language from these
        // preferences.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        /*to check if device is tablet or not */
        if (diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet()) {
            //tablet
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            //mobile
            simpleGestureFilter = new SimpleGestureFilter(this, this);
            // Reached only when all three tablet tests fail: the inherited diagonalInches is below
            // 6.5, Build.MODEL differs from the selected_model string ignoring case, and
            // isAsTablet is false. A 5.5-inch phone lands here, gets the swipe filter and is
            // locked to sensor portrait; a 10-inch screen takes the landscape branch with no
            // filter.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        // setCancelable(false) stops the back key from closing the loader, so only hideLoader
        // removes it.
        alertDialog = new SpotsDialog(this, R.style.CustomDialog);
        alertDialog.setCancelable(false);

        // Falls back to the default_selected_language string when nothing has been saved under the
        // app_language key.
        setLocale(preferences.getString(getString(R.string.app_language), getString(R.string.default_selected_language)));

        // setTheme only affects views inflated afterwards, so a subclass's layout picks up this
        // theme when it is inflated after super.onCreate returns.
        updateTheme();
        getTextFromRes();
    }

    /**
     * One Volley queue per screen, made on first use and stopped when the screen is destroyed.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    /**
     * Hands webView's page to the system print service as jobName once the page has finished
     * loading. The screen keeps the WebView, which is never added to a layout, until then.
     * PrintManager and createPrintDocumentAdapter exist from KitKat (API 19); before that nothing
     * prints.
     */
    protected void printWhenLoaded(WebView webView, final String jobName) {
        printWebView = webView;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
                    // The adapter comes from the view handed to the callback, which holds the
                    // finished page; the empty attribute builder sets no size, colour or margins
                    // of its own.
                    printManager.print(jobName, view.createPrintDocumentAdapter(), new PrintAttributes.Builder().build());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatcher threads before the activity is torn down so they do not
        // outlive the screen; the null check covers screens that never called getRequestQueue.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    public void showLoader() {
        // Skips showing when the dialog is already visible or the activity is finishing, since a
        // dialog cannot be attached to a window that is going away.
        if (!alertDialog.isShowing() && !isFinishing())
            alertDialog.show();
    }

    public void hideLoader() {
        // Only dismisses and calls hidebar when the dialog is showing, so extra calls do nothing.
        if (alertDialog.isShowing()) {
            alertDialog.dismiss();
            hidebar();
        }
    }

    public void setLocale(String lang) {

        // The one-argument constructor uses the stored string alone, so the locale carries a
        // language but no country or script.
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        // Changes this activity's Resources in place; text already inflated keeps its old
        // language, which is why onCreate applies this before loading strings.
        res.updateConfiguration(conf, dm);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // hidebar runs on each resume after super.onResume, and also from hideLoader and when the
        // keypad closes.
        hidebar();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


    public void fullScreen() {
        View decorView = getWindow().getDecorView();
        // Hide the status bar and the navigation bar.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        // These two flags replace the decor view's whole visibility set rather than adding to it,
        // and without an immersive flag the navigation bar returns on the next user interaction.
        decorView.setSystemUiVisibility(uiOptions);
    }

/*    Theme
    0.Teal
            1.Black
    2.Dark-livid
3.Royal Blue
4.Dark-Grey
5.Grey
6.Dim Grey
7.Blue Grey
8.Brown
9.Deep Orange
10.Orange
11.Green
12.Teel
13.Cyan
14.LightBlue
15.Blue
16.Indigo
17.Deep Purple
18.Purple
19.Pink
20.Red*/

    public void updateTheme() {

        // Calls Utility.getTheme afresh in each test and applies the style of the first branch
        // that matches; every branch sets its style and the bar flag together.
        if (Utility.getTheme(getApplicationContext()) == THEME_Teal) {
            setTheme(R.style.AppTheme_Teel);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // From Lollipop on, this flag lets the window draw the status and navigation bar
                // backgrounds itself, so the bar colours of the chosen style take effect.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        } else if (Utility.getTheme(getApplicationContext()) == THEME_Black) {
            setTheme(R.style.AppTheme_Black);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        } else if (Utility.getTheme(getApplicationContext()) == THEME_DarkLivid) {
            setTheme(R.style.AppTheme_Darklivid);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        } else if (Utility.getTheme(getApplicationContext()) == THEME_RoyalBlue) {
            setTheme(R.style.AppTheme_RoyalBlue);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        } else if (Utility.getTheme(getApplicationContext()) == THEME_DarkGray) {
            setTheme(R.style.AppTheme_DarkGray);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        } else if (Utility.getTheme(getApplicationContext()) == THEME_Gray) {
            setTheme(R.style.AppTheme_Gray);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        } else if (Utility.getTheme(getApplicationContext()) == THEME_DimGray) {
            setTheme(R.style.AppTheme_DimGray);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        } else if (Utility.getTheme(getApplicationContext()) == THEME_BlueGray) {
            setTheme(R.style.AppTheme_BlueGray);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        } else if (Utility.getTheme(getApplicationContext()) == THEME_Brown) {
            setTheme(R.style.AppTheme_Brown);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        } else if (Utility.getTheme(getApplicationContext()) == THEME_DeepOrange) {
            setTheme(R.style.AppTheme_DeepOrange);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        } else if (Utility.getTheme(getApplicationContext()) <= THEME_Orange) {
            setTheme(R.style.AppTheme_Orange);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        } else if (Utility.getTheme(getApplicationContext()) == THEME_Green) {
            setTheme(R.style.AppTheme_Green);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        } else if (Utility.getTheme(getApplicationContext()) == THEME_Teel) {
            setTheme(R.style.AppTheme_Teel);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        } else if (Utility.getTheme(getApplicationContext()) == THEME_Cyan) {
            setTheme(R.style.AppTheme_Cyan);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        } else if (Utility.getTheme(getApplicationContext()) == THEME_LightBlue) {
            setTheme(R.style.AppTheme_LightBlue);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        } else if (Utility.getTheme(getApplicationContext()) == THEME_Blue) {
            setTheme(R.style.AppTheme_Blue);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        } else if (Utility.getTheme(getApplicationContext()) == THEME_Indigo) {
            setTheme(R.style.AppTheme_Indigo);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        } else if (Utility.getTheme(getApplicationContext()) == THEME_DeepPurple) {
            setTheme(R.style.AppTheme_DeepPurple);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        } else if (Utility.getTheme(getApplicationContext()) == THEME_Purple) {
            setTheme(R.style.AppTheme_Purple);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        } else if (Utility.getTheme(getApplicationContext()) == THEME_Pink) {
            setTheme(R.style.AppTheme_Pink);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        } else if (Utility.getTheme(getApplicationContext()) == THEME_Red) {
            // A stored value above 20 fails every test, so neither a style nor the bar flag is
            // applied and the activity keeps whatever theme it already has.
            setTheme(R.style.AppTheme_Red);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        }
    }

    /**
     * Opens a popup number pad along the bottom of btn_date's window, starts its display from
     * btn_date's text, and writes the display back into btn_date only when done is pressed; the
     * close button and any other dismissal leave btn_date unchanged. The keys 0, 00 and 1 to 9
     * append their label, while 10, 20, 50 and 100 replace the display; with the addition box
     * checked, each of these keys instead adds its label numerically. A display reading click or 0
     * counts as empty before a key is applied.
     */
    public void customKeyBoard(final TextView btn_date) {
        // Closes the soft keyboard of a focused EditText first, so the system keyboard is down
        // before the pad opens.
        if (getCurrentFocus() instanceof EditText) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

        LayoutInflater layoutInflater
                = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the PopupWindow hosts it; every button below is looked
        // up from popupView, not from the activity layout.
        final View popupView = layoutInflater.inflate(R.layout.custom_layout, null);
        // The final true makes the popup focusable, so it takes key input from the activity while
        // open; it spans the full width and is as tall as the pad's content.
        final PopupWindow popupWindow = new PopupWindow(
                popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.popup_animation);

        // Listeners are attached after the popup is shown; clicks can only arrive later on the
        // same main thread, so none are missed.
        popupWindow.showAtLocation(btn_date, Gravity.BOTTOM, 0, 0);


        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Runs however the popup closes, whether by done, the close button or the back
                // key, so hidebar is reapplied in each case.
                hidebar();
            }
        });

        final TextView text_view_value = popupView.findViewById(R.id.text_view_value);
        // The working value lives only in this TextView; every key handler reads it, changes it
        // and writes it back, and btn_date is not touched until done.
        text_view_value.setText(btn_date.getText());

        // Holds the addition mode state; button_add toggles it, and each number key checks it on
        // every press.
        final CheckBox addition = popupView.findViewById(R.id.addition);
        ((Button) popupView.findViewById(R.id.button_10)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This key replaces rather than appends: 45 becomes 10 with addition off, and 55.0
                // with it on, since String.valueOf of a double keeps a .0 part.
                String value = ((Button) view).getText().toString();
                String text = text_view_value.getText().toString();

                if (text.equalsIgnoreCase("click"))
                    text = "";
                if (text.equalsIgnoreCase("0"))
                    text = "";

                if (addition.isChecked()) {
                    // An empty display counts as 0 for the sum, so adding onto a blank or
                    // placeholder display starts from zero.
                    String sum = TextUtils.isEmpty(text) ? "0" : text;

                    sum = String.valueOf(Double.parseDouble(sum) + Double.parseDouble(value));
                    text_view_value.setText(sum);
                } else {
                    text_view_value.setText(value);
                }
            }
        });
        ((Button) popupView.findViewById(R.id.button_1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String value = ((Button) view).getText().toString();
                String text = text_view_value.getText().toString();

                // A click or 0 display is cleared before appending, so 0 followed by 1 shows 1,
                // not 01.
                if (text.equalsIgnoreCase("click"))
                    text = "";
                if (text.equalsIgnoreCase("0"))
                    text = "";

                if (addition.isChecked()) {
                    String sum = TextUtils.isEmpty(text) ? "0" : text;

                    // Worked case: display 12 with addition on and 1 pressed gives 12.0 + 1.0, and
                    // the display becomes 13.0.
                    sum = String.valueOf(Double.parseDouble(sum) + Double.parseDouble(value));
                    text_view_value.setText(sum);
                } else {
                    // With addition off the label is appended as text: display 12 and 1 pressed
                    // gives 121.
                    text_view_value.setText(text + value);
                }
            }
        });
        /*(2 Button)*/
        ((Button) popupView.findViewById(R.id.button_2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same rule as the 1 key with this button's label: display 12 becomes 122 when
                // appending and 14.0 when adding.
                String value = ((Button) view).getText().toString();
                String text = text_view_value.getText().toString();

                if (text.equalsIgnoreCase("click"))
                    text = "";
                if (text.equalsIgnoreCase("0"))
                    text = "";

                if (addition.isChecked()) {
                    String sum = TextUtils.isEmpty(text) ? "0" : text;

                    sum = String.valueOf(Double.parseDouble(sum) + Double.parseDouble(value));
                    text_view_value.setText(sum);
                } else {
                    text_view_value.setText(text + value);
                }
            }
        });
        /*(3 Button)*/
        ((Button) popupView.findViewById(R.id.button_3)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Display 0.5 becomes 0.53 when appending and 3.5 when adding.
                String value = ((Button) view).getText().toString();
                String text = text_view_value.getText().toString();

                if (text.equalsIgnoreCase("click"))
                    text = "";
                if (text.equalsIgnoreCase("0"))
                    text = "";

                if (addition.isChecked()) {
                    String sum = TextUtils.isEmpty(text) ? "0" : text;

                    sum = String.valueOf(Double.parseDouble(sum) + Double.parseDouble(value));
                    text_view_value.setText(sum);
                } else {
                    text_view_value.setText(text + value);
                }
            }
        });
        /*(clear Button)*/
        ((ImageButton) popupView.findViewById(R.id.button_clear)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Backspace: drops the last character while more than one remains; a single
                // character or an empty display becomes 0, so the display never goes blank. For
                // example 125 becomes 12, then 1, then 0.
                String text = text_view_value.getText().toString();
                if (text.length() > 1) {
                    text = text.substring(0, text.length() - 1);
                } else {
                    text = "0";
                }
                text_view_value.setText(text);
            }
        });
/*(20 button)*/
        ((Button) popupView.findViewById(R.id.button_20)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces like the 10 key: 45 becomes 20 with addition off and 65.0 with it on.
                String value = ((Button) view).getText().toString();
                String text = text_view_value.getText().toString();

                if (text.equalsIgnoreCase("click"))
                    text = "";
                if (text.equalsIgnoreCase("0"))
                    text = "";

                if (addition.isChecked()) {
                    String sum = TextUtils.isEmpty(text) ? "0" : text;

                    sum = String.valueOf(Double.parseDouble(sum) + Double.parseDouble(value));
                    text_view_value.setText(sum);
                } else {
                    text_view_value.setText(value);
                }
            }
        });
        /*(4 button)*/
        ((Button) popupView.findViewById(R.id.button_4)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click display gives 4 when appending and 4.0 when adding, because the
                // placeholder is cleared first.
                String value = ((Button) view).getText().toString();
                String text = text_view_value.getText().toString();

                if (text.equalsIgnoreCase("click"))
                    text = "";
                if (text.equalsIgnoreCase("0"))
                    text = "";

                if (addition.isChecked()) {
                    String sum = TextUtils.isEmpty(text) ? "0" : text;

                    sum = String.valueOf(Double.parseDouble(sum) + Double.parseDouble(value));
                    text_view_value.setText(sum);
                } else {
                    text_view_value.setText(text + value);
                }
            }
        });
        /*(5 button)*/
        ((Button) popupView.findViewById(R.id.button_5)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Display 7 becomes 75 when appending and 12.0 when adding.
                String value = ((Button) view).getText().toString();
                String text = text_view_value.getText().toString();

                if (text.equalsIgnoreCase("click"))
                    text = "";
                if (text.equalsIgnoreCase("0"))
                    text = "";

                if (addition.isChecked()) {
                    String sum = TextUtils.isEmpty(text) ? "0" : text;

                    sum = String.valueOf(Double.parseDouble(sum) + Double.parseDouble(value));
                    text_view_value.setText(sum);
                } else {
                    text_view_value.setText(text + value);
                }
            }
        });
        /*(6 button)*/
        ((Button) popupView.findViewById(R.id.button_6)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Display 100 becomes 1006 when appending and 106.0 when adding.
                String value = ((Button) view).getText().toString();
                String text = text_view_value.getText().toString();

                if (text.equalsIgnoreCase("click"))
                    text = "";
                if (text.equalsIgnoreCase("0"))
                    text = "";

                if (addition.isChecked()) {
                    String sum = TextUtils.isEmpty(text) ? "0" : text;

                    sum = String.valueOf(Double.parseDouble(sum) + Double.parseDouble(value));
                    text_view_value.setText(sum);
                } else {
                    text_view_value.setText(text + value);
                }
            }
        });
        /*clear all button*/
        ((Button) popupView.findViewById(R.id.button_cc)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets to 0, which the number keys then treat as an empty display.
                text_view_value.setText("0");
            }
        });
        /*bottom 50 button*/
        ((Button) popupView.findViewById(R.id.button_50)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces when appending, so 100 becomes 50; adding instead gives 150.0.
                String value = ((Button) view).getText().toString();
                String text = text_view_value.getText().toString();

                if (text.equalsIgnoreCase("click"))
                    text = "";
                if (text.equalsIgnoreCase("0"))
                    text = "";

                if (addition.isChecked()) {
                    String sum = TextUtils.isEmpty(text) ? "0" : text;

                    sum = String.valueOf(Double.parseDouble(sum) + Double.parseDouble(value));
                    text_view_value.setText(sum);
                } else {
                    text_view_value.setText(value);
                }
            }
        });
        /*(7 Button)*/
        ((Button) popupView.findViewById(R.id.button_7)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Display 0 becomes 7 when appending, because the zero is dropped first, and 7.0
                // when adding.
                String value = ((Button) view).getText().toString();
                String text = text_view_value.getText().toString();

                if (text.equalsIgnoreCase("click"))
                    text = "";
                if (text.equalsIgnoreCase("0"))
                    text = "";

                if (addition.isChecked()) {
                    String sum = TextUtils.isEmpty(text) ? "0" : text;

                    sum = String.valueOf(Double.parseDouble(sum) + Double.parseDouble(value));
                    text_view_value.setText(sum);
                } else {
                    text_view_value.setText(text + value);
                }
            }
        });
        /*(8 Button)*/
        ((Button) popupView.findViewById(R.id.button_8)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Display 2.5 becomes 2.58 when appending and 10.5 when adding.
                String value = ((Button) view).getText().toString();
                String text = text_view_value.getText().toString();

                if (text.equalsIgnoreCase("click"))
                    text = "";
                if (text.equalsIgnoreCase("0"))
                    text = "";

                if (addition.isChecked()) {
                    String sum = TextUtils.isEmpty(text) ? "0" : text;

                    sum = String.valueOf(Double.parseDouble(sum) + Double.parseDouble(value));
                    text_view_value.setText(sum);
                } else {
                    text_view_value.setText(text + value);
                }
            }
        });
        /*(9 Button)*/
        ((Button) popupView.findViewById(R.id.button_9)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Display 99 becomes 999 when appending and 108.0 when adding.
                String value = ((Button) view).getText().toString();
                String text = text_view_value.getText().toString();

                if (text.equalsIgnoreCase("click"))
                    text = "";
                if (text.equalsIgnoreCase("0"))
                    text = "";

                if (addition.isChecked()) {
                    String sum = TextUtils.isEmpty(text) ? "0" : text;

                    sum = String.valueOf(Double.parseDouble(sum) + Double.parseDouble(value));
                    text_view_value.setText(sum);
                } else {
                    text_view_value.setText(text + value);
                }
            }
        });
        /*(done button)*/
        ((ImageButton) popupView.findViewById(R.id.button_done)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The only place that writes the pad's result back to btn_date; dismissing
                // afterwards also runs the dismiss listener.
                btn_date.setText(text_view_value.getText());
                popupWindow.dismiss();
            }
        });
        /*(addition toggle button)*/
        final Button button_add = popupView.findViewById(R.id.button_add);
        button_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the addition checkbox and shows the mode through the button's text colour,
                // blue while on and grey while off; the number already on the display is not
                // changed.
                if (addition.isChecked()) {
                    button_add.setTextColor(Color.parseColor("#616161"));
                    addition.setChecked(false);
                } else {
                    button_add.setTextColor(Color.BLUE);
                    addition.setChecked(true);
                }
            }
        });
        /*(100 button)*/
        ((Button) popupView.findViewById(R.id.button_100)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces when appending, so 25 becomes 100; adding instead gives 125.0.
                String value = ((Button) view).getText().toString();
                String text = text_view_value.getText().toString();

                if (text.equalsIgnoreCase("click"))
                    text = "";
                if (text.equalsIgnoreCase("0"))
                    text = "";

                if (addition.isChecked()) {
                    String sum = TextUtils.isEmpty(text) ? "0" : text;

                    sum = String.valueOf(Double.parseDouble(sum) + Double.parseDouble(value));
                    text_view_value.setText(sum);
                } else {
                    text_view_value.setText(value);
                }
            }
        });
        /*(point button)*/
        ((Button) popupView.findViewById(R.id.button_point)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String value = ((Button) view).getText().toString();
                String text = text_view_value.getText().toString();

                // Unlike the number keys, a click or 0 display keeps a leading 0 here, so the
                // first point gives 0. rather than a bare point.
                if (text.equalsIgnoreCase("click"))
                    text = "0";
                if (text.equalsIgnoreCase("0"))
                    text = "0";

                // A point is appended only when the display has none, so 1.5 stays 1.5 on a second
                // press; addition mode plays no part in this key.
                if (!text.contains("."))
                    text_view_value.setText(text + value);
            }
        });
        /*(0 Button)*/
        ((Button) popupView.findViewById(R.id.button_0)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String value = ((Button) view).getText().toString();
                String text = text_view_value.getText().toString();

                if (text.equalsIgnoreCase("click"))
                    text = "";
                // Because a 0 display is cleared before appending, pressing 0 on 0 shows 0 again
                // rather than 00.
                if (text.equalsIgnoreCase("0"))
                    text = "";

                if (addition.isChecked()) {
                    String sum = TextUtils.isEmpty(text) ? "0" : text;

                    sum = String.valueOf(Double.parseDouble(sum) + Double.parseDouble(value));
                    text_view_value.setText(sum);
                } else {
                    text_view_value.setText(text + value);
                }
            }
        });
        /*(00 Button)*/
        ((Button) popupView.findViewById(R.id.button_00)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On a 0 display this shows 00, since the cleared display takes the whole label;
                // on 5 it shows 500, and with addition on 5 becomes 5.0.
                String value = ((Button) view).getText().toString();
                String text = text_view_value.getText().toString();

                if (text.equalsIgnoreCase("click"))
                    text = "";
                if (text.equalsIgnoreCase("0"))
                    text = "";

                if (addition.isChecked()) {
                    String sum = TextUtils.isEmpty(text) ? "0" : text;

                    sum = String.valueOf(Double.parseDouble(sum) + Double.parseDouble(value));
                    text_view_value.setText(sum);
                } else {
                    text_view_value.setText(text + value);
                }
            }
        });
        /*(keyboard close button)*/
        ((ImageButton) popupView.findViewById(R.id.button_return)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the pad without copying the display, so btn_date keeps its old text.
                popupWindow.dismiss();
            }
        });
    }

    public void toastmessage(String error_message) {
        // Uses the application context, so the toast is not tied to this activity's window and can
        // outlive the screen.
        Toast.makeText(getApplicationContext(), error_message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        // This test is the exact negation of the tablet test in onCreate, so the filter is fed
        // only on screens where it was created; the two tests must change together.
        if (diagonalInches < 6.5 && !Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) && !isAsTablet())
            this.simpleGestureFilter.OnTouchEvent(me);
        // Every touch still goes through normal dispatch and its result is returned, so the filter
        // sees events without deciding the outcome.
        return super.dispatchTouchEvent(me);
    }

    @Override
    public void onSwipe(int direction) {
        // Only direction value 4 acts, by going back as the back button would; every other
        // direction is ignored.
        if (direction == 4) {
            onBackPressed();
        }
    }

}
