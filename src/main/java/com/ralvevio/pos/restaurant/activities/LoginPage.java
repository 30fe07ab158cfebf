/*
 * Drives the POS login screen and the data download that follows a successful login. On creation
 * it sends the user to the server-setup screen if no server is saved; otherwise it fills in the
 * saved or demo credentials. A login, by typed credentials or by card code, is a Volley POST whose
 * success reply is copied into the UserSessionManager flags and into several private JSON files.
 * It is then followed by a restaurant request and one product request per product group. The
 * shared spinner dialog stays up across this chain, and the pendingGroups counter decides when
 * every group has answered so the page can open RestaurantList and finish.
 */
package com.ralvevio.pos.restaurant.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralvevio.pos.restaurant.ExtraMy.CustomEditText;
import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.base.BaseActivity;
import com.ralvevio.pos.restaurant.config.AppConfig;
import com.ralvevio.pos.restaurant.display.DisplayMessage;
import com.ralvevio.pos.restaurant.library.MyContext;
import com.ralvevio.pos.restaurant.setting.SettingPage;
import com.ralvevio.pos.restaurant.sync.InternetConnection;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves three views: the login button, the exit button and the card icon. onCreate
 * registers this listener on each of them, though the login button only gets it when a server is
 * already configured.
 */
public class LoginPage extends BaseActivity implements View.OnClickListener {

    CustomEditText txtUsername, edtPassword;

    ImageView buttonLoginUsingCard;

    private CheckBox chk_remember_me;

    Button btnlogin, btn_exit;

    int userid;

    DisplayMessage screen;

    UserSessionManager userSessionManager;

    InternetConnection internetConnection = new InternetConnection();

    /**
     * Rebuilt on every login attempt from the saved server preference and the SSL flag, so a
     * server changed in settings takes effect on the next attempt.
     */
    String Urlgetlogin;

    TextView txthotelname, txtdemomode;

    CoordinatorLayout coordinatorLayout;

    /**
     * Base text size read from preferences. The views use it with offsets: the remember checkbox
     * is 4 smaller and the hotel and demo titles are 8 larger. For example, a stored "16" gives 12
     * and 24.
     */
    private float fontSize;

    SharedPreferences sharedPrefs;

    /**
     * The one progress spinner shared by the login, restaurant and per-group requests. It is
     * non-cancellable, and showDialog and hideDialog guard it, so showing it again while a chained
     * request runs is a no-op.
     */
    SpotsDialog alertDialog;

    private FirebaseAnalytics firebaseAnalytics;

    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * Both storage permissions are requested together, and only when the write permission is
     * missing, under the request code REQUEST_EXTERNAL_STORAGE.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Holds the saved user name loaded in onCreate. Inside loginbyvolly the parameter of the same
     * name hides this field.
     */
    String username;

    /**
     * This and the five messages below are filled once by getTextFromRes in onCreate, before any
     * request can start, and read by the three Volley error listeners.
     */
    private String ERROR_TIME_OUT;

    private String ERROR_NO_CONNECTION;

    private String ERROR_AUTH_FAIL;

    private String ERROR_SERVER;

    private String ERROR_NETWORK;

    private String ERROR_PARSE;

    /**
     * Starts true. onResume replaces it with the real write-settings permission on API 23 and
     * later; below that it stays true, so the rotation setting is always written.
     */
    public boolean settingsCanWrite = true;

    /**
     * Number of product-group requests still waiting for a usable reply. It is set to the group
     * count before the first group request is queued, so it cannot reach zero early. Each group
     * reply that gets past its file write lowers it by one, and the reply that brings it to zero
     * calls moveNextPage.
     */
    private int pendingGroups;

    /**
     * Takes the window token from this activity's focused view. When nothing has focus,
     * getCurrentFocus returns null and the resulting NullPointerException is caught and printed,
     * so the call just does nothing.
     */
    public void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getApplicationWindowToken(), 0);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches the error texts so the error listeners can pick one by exception type without a
     * resource lookup.
     */
    private void getTextFromRes() {
        ERROR_TIME_OUT = getString(R.string.err_msg_time_out);
        ERROR_NO_CONNECTION = getString(R.string.err_msg_no_connection);
        ERROR_AUTH_FAIL = getString(R.string.err_msg_auth_fail);
        ERROR_SERVER = getString(R.string.err_msg_server);
        ERROR_NETWORK = getString(R.string.err_msg_network);
        ERROR_PARSE = getString(R.string.err_msg_parse);
    }

    /**
     * Font size is stored as a string preference and parsed here as a float. Both the key and the
     * fallback come from string resources. A stored value that is not numeric makes
     * Float.parseFloat throw a NumberFormatException, which this method does not catch.
     */
    private void initSharedPreferences() {
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        Resources resources = getResources();
        String fontSizeKey = resources.getString(R.string.app_font_size);
        String defaultFontSize = resources.getString(R.string.default_font_size);
        fontSize = Float.parseFloat(sharedPrefs.getString(fontSizeKey, defaultFontSize));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginpage);

        // Logs the device id, then sends an analytics LOGIN event each time this page is created,
        // before any login is tried. The brand is the model plus TAB or MOBILE, split at a
        // 6.5-inch diagonal. For example, a 7.0 diagonal gives "TAB" and 5.5 gives "MOBILE".
        Log.d("DEVICEID", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        String deviceType = diagonalInches >= 6.5 ? "TAB" : "MOBILE";
        Log.d("MODEL_NAME", Build.MODEL);
        bundle.putString(FirebaseAnalytics.Param.ITEM_BRAND, Build.MODEL + " - " + deviceType);
        bundle.putString(FirebaseAnalytics.Param.VALUE, String.valueOf(diagonalInches));
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);

        initSharedPreferences();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.action_bar_title_login);
        }

        screen = new DisplayMessage(LoginPage.this, LoginPage.this, LoginPage.this.getApplication());
        getTextFromRes();

        // Check permission
        int permission = ActivityCompat.checkSelfPermission(LoginPage.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Asks for both storage permissions only when write access has not yet been granted. The
        // request runs alongside the rest of onCreate, which does not wait for the answer.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(LoginPage.this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);

        }

        userSessionManager = new UserSessionManager(this);
        txtUsername = (CustomEditText) findViewById(R.id.username);
        txtUsername.setTextSize(fontSize);
        edtPassword = (CustomEditText) findViewById(R.id.userpass);
        edtPassword.setTextSize(fontSize);

        chk_remember_me = (CheckBox) findViewById(R.id.chk_remember_me);
        chk_remember_me.setTextSize(fontSize - 4);
        // Writes the remember flag as soon as the box changes. Android also fires this listener
        // for the setChecked call later in onCreate when it changes the state, so restoring the
        // saved value goes through here too.
        chk_remember_me.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                userSessionManager.setRememberPassword(isChecked);

            }
        });

        btnlogin = (Button) findViewById(R.id.login);
        btnlogin.setTextSize(fontSize);
        btn_exit = (Button) findViewById(R.id.btn_exit);
        btn_exit.setTextSize(fontSize);
        btn_exit.setOnClickListener(this);

        buttonLoginUsingCard = findViewById(R.id.buttonLoginUsingCard);
        buttonLoginUsingCard.setOnClickListener(this);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordnationforloginpage);
        txthotelname = (TextView) findViewById(R.id.txthotelname);
        txthotelname.setTextSize(fontSize + 8);
        txtdemomode = (TextView) findViewById(R.id.txtdemomode);
        txtdemomode.setTextSize(fontSize + 8);

        // Non-cancellable, so the user cannot dismiss the spinner while a request chain is
        // running.
        alertDialog = new SpotsDialog(this, R.style.CustomDialog);
        alertDialog.setCancelable(false);

        userSessionManager = new UserSessionManager(getApplicationContext());

        // With no server saved, there is no URL to post to, so the page hands over to the
        // server-setup activity and stops setting itself up.
        if (sharedPrefs.getString(getString(R.string.pref_key_server), null) == null) {
            ApiSetting();
            return;
        }

        username = userSessionManager.getUserName();

        // Prefills only the user name. The password is restored further down, and only when
        // remember is on.
        if (username != null) {
            txtUsername.setText(username);
        }
        // Id passed by whoever started this page, 0 when the extra is absent.
        userid = getIntent().getIntExtra("id", 0);

        btnlogin.setOnClickListener(this);

        // Pressing Done on the password keyboard logs in only when the password field is not
        // empty. Otherwise it puts an error on that field. The method returns true for Done so the
        // keyboard's default action does not run as well.
        edtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (!edtPassword.getText().toString().isEmpty()) {
                        loginManually();
                        hideSoftKeyboard(LoginPage.this);
                    } else {
                        hideSoftKeyboard(LoginPage.this);
                        edtPassword.setError(getString(R.string.err_msg_enter_password));
                    }

                    return true;
                }

                return false;
            }
        });


        screen.ShowMessage(userSessionManager.getHotelName());

        // Demo mode locks both fields, fills them with the same demo resource string, hides the
        // remember checkbox and shows the demo banner. Saved credentials are not loaded in this
        // branch.
        if (userSessionManager.getDemo()) {
            chk_remember_me.setVisibility(View.GONE);
            txtUsername.setEnabled(false);
            txtUsername.setText(R.string.demo_username_password);

            edtPassword.setEnabled(false);
            edtPassword.setText(R.string.demo_username_password);

            txtdemomode.setVisibility(View.VISIBLE);

        } else {
            chk_remember_me.setVisibility(View.VISIBLE);
            txtdemomode.setVisibility(View.GONE);
            if (userSessionManager.getHotelName() != null) {
                // The stored hotel name is parsed as HTML, so any markup in it is rendered instead
                // of shown as text.
                txthotelname.setText(Html.fromHtml(userSessionManager.getHotelName()));
            }

            // Restores the remember state. The saved password is filled in only when that flag is
            // on and a password was actually stored.
            chk_remember_me.setChecked(userSessionManager.isRememberPassword());

            if (userSessionManager.isRememberPassword() && userSessionManager.getPassword() != null) {
                edtPassword.setText(userSessionManager.getPassword());
            }

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.settingsCanWrite = Settings.System.canWrite(this);
            if (this.settingsCanWrite == false && userSessionManager.isFirstTime()) {
                userSessionManager.setFirstTime(false);
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                startActivity(intent);
            }
        }
        if (this.settingsCanWrite) {
            Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.loginmenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // About and Register are hidden whenever the server_url resource is non-blank after
        // trimming; with a blank resource both stay visible.
        if (!getResources().getString(R.string.server_url).trim().equals("")) {
            menu.findItem(R.id.action_about).setVisible(false);
            menu.findItem(R.id.action_register).setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The keyboard is hidden for every menu selection, including items that fall through to
        // the superclass.
        hideSoftKeyboard(LoginPage.this);
        switch (item.getItemId()) {
            case R.id.action_register:
                Intent intent = new Intent(getApplicationContext(), ContactUs.class);
                intent.putExtra(com.ralvevio.pos.restaurant.activities.FullscreenActivity.INTENT_KEY_IS_LOADING, false);
                startActivity(intent);
                return true;
            case R.id.action_about:
                Intent intent2 = new Intent(getApplicationContext(), FullscreenActivity.class);
                intent2.putExtra(com.ralvevio.pos.restaurant.activities.FullscreenActivity.INTENT_KEY_IS_LOADING, false);
                startActivity(intent2);
                return true;
            case R.id.setting:
                final Intent intentSetting = new Intent(getApplicationContext(), SettingPage.class);
                // The settings page is told it was opened before login.
                intentSetting.putExtra(SettingPage.INTENT_KEY_IS_BEFORE_LOGIN, true);
                startActivity(intentSetting);
                overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * finish() takes the login page off the back stack, so backing out of the setup screen does
     * not return to a login page that has no server.
     */
    public void ApiSetting() {
        final Intent intent = new Intent(getApplicationContext(), APIKEYURL.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.login:

                hideSoftKeyboard(LoginPage.this);
                hidebar();

                loginManually();

                break;

            case R.id.btn_exit:
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                startActivity(i);
                break;

            case R.id.buttonLoginUsingCard:
                showLoginDialog();
                break;

        }

    }

    /**
     * Builds the card-login dialog each time the icon is tapped. Its theme is chosen by API level,
     * its window background is transparent and its icon is animated. The card field accepts either
     * a hardware Enter key or the soft keyboard's Done action, then logs in with the typed code
     * and closes the dialog.
     */
    private void showLoginDialog() {
        final Dialog dialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog = new Dialog(this, R.style.stylefordialog);
        } else {
            dialog = new Dialog(this, R.style.stylefordialog1);
        }
        dialog.setContentView(R.layout.layout_dialog_login_card);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final ImageView imageViewCard = dialog.findViewById(R.id.imageViewLoginIcon);
        imageViewCard.startAnimation(AnimationUtils.loadAnimation(LoginPage.this.getApplicationContext(), R.anim.anim_login_card));
        hideSoftKeyboard(LoginPage.this);
        final TextView editTextCardCode = dialog.findViewById(R.id.editTextCardCode);
        editTextCardCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only logs which kind of event reached the listener; it does not affect the
                // outcome.
                if (keyEvent == null) {
                    Log.d("TEST", "EVENT IS NULL");
                } else {
                    Log.d("TEST", "EVENT IS" + keyEvent.getKeyCode());
                    Log.d("TEST", "EVENT IS" + keyEvent.getAction());
                }

                hideSoftKeyboard(LoginPage.this);

                Log.d("TEST", "ACTIONID IS " + actionId);
                // With a key event present, as from a hardware keyboard or scanner, only key code
                // 66 (KeyEvent.KEYCODE_ENTER) submits. Any other key returns false so the field
                // handles it normally.
                if (keyEvent != null) {
                    if (keyEvent.getKeyCode() == 66) {
                        // A card login sends the fixed literal "123" as both id and password, with
                        // the card code. The true flag keeps the saved password and user name from
                        // being changed on success.
                        loginbyvolly("123", "123", editTextCardCode.getText().toString(), true);
                        dialog.dismiss();
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    // With no key event, as from the soft keyboard, only IME_ACTION_DONE submits.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        loginbyvolly("123", "123", editTextCardCode.getText().toString(), true);
                        dialog.dismiss();
                        return true;
                    }
                }
                return false;
            }
        });
        editTextCardCode.requestFocus();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // The dialog window is made non-focusable before show() and made focusable again after the
        // immersive flags are set. This keeps the navigation bar from reappearing when the dialog
        // opens, while the card field can still take input afterwards.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.show();
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }


    /**
     * Both fields are trimmed before sending. A null card means no card parameter is added, so
     * this is always a plain credential login.
     */
    public void loginManually() {
        loginbyvolly(txtUsername.getText().toString().trim(), edtPassword.getText().toString().trim(), null, false);
    }

    /**
     * Sends the login POST. params always holds action, id, password and versionrpos; "card" is
     * added only for a non-empty code, since TextUtils.isEmpty treats null and "" the same. The
     * reply is parsed into session flags and files, and a success hands over to
     * fetchProductDataByVolly with the spinner still showing.
     */
    private void loginbyvolly(final String username, final String password, String card, boolean isLoginByCard) {

        final boolean loginByCard = isLoginByCard;
        showDialog();

        // All calls share one request queue for this activity.
        RequestQueue queue = getRequestQueue();

        // Uses the base class's preferences with the saved server value and the SSL flag to build
        // the endpoint.
        Urlgetlogin = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());

        final Map<String, String> params = new HashMap<>();

        params.put("action", "login");
        params.put("id", username);
        params.put("password", password);
        if (!TextUtils.isEmpty(card)) {
            params.put("card", card);
        }
        params.put("versionrpos", userSessionManager.getAppVersion());
        // Leave the credentials out of the log
        Map<String, String> logParams = new HashMap<>(params);
        // The entries are removed from the copy, so the request built from params still carries
        // the password and card.
        logParams.remove("password");
        logParams.remove("card");
        Log.d("POS_login", Urlgetlogin + MyContext.getLinkParam(logParams.toString()));
        StringRequest req = new StringRequest(Request.Method.POST, Urlgetlogin, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // The raw reply is logged only when it is not blank. A blank reply still goes on
                // to parsing and fails there.
                if (!response.trim().equals("")) {
                    Log.d("POS_login", response);
                }
                try {

                    // Reset before parsing, so the quantity bar ends up on only when this reply's
                    // config turns it on. The reset also happens on error replies.
                    userSessionManager.setQuantityBar(false);
                    // A reply that is not JSON, or has no "status", throws here. The catch at the
                    // end then hides the spinner and shows the try-again message.
                    final JSONObject jsonObject = new JSONObject(response.trim());

                    String success = jsonObject.getString("status");

                    // Three outcomes. On "success" the data is stored and the chain continues. On
                    // "error" the server's "msg" is shown in a Snackbar. Any other status just
                    // hides the spinner without a message.
                    if (success.equals("success")) {
                        // The remember choice is applied only for typed logins. With remember on,
                        // the trimmed password text is stored; with it off, the stored password is
                        // cleared to null.
                        if (!loginByCard) {
                            if (userSessionManager.isRememberPassword()) {
                                userSessionManager.setPassword(edtPassword.getText().toString().trim());
                            } else {
                                userSessionManager.setPassword(null);
                            }
                        }
                        // These three are reset on each successful login so that values from an
                        // earlier session do not carry over. Payment mode ends false only for
                        // "dontgeneratebill":"1"; "0" or a missing key leaves it true.
                        userSessionManager.setProductPriceChange(false);
                        userSessionManager.setProductDisplay(false);
                        userSessionManager.setPaymentMode(true);
                        if ((jsonObject.has("dontgeneratebill")) && (jsonObject.getString("dontgeneratebill").equals("1"))) {
                            userSessionManager.setPaymentMode(false);
                        }

                        // Advance payment is allowed only for a trimmed "1". Any other value, or
                        // no key, disallows it and also clears the saved advance payment data.
                        if ((jsonObject.has("advancepayment")) && (jsonObject.getString("advancepayment").trim().equals("1"))) {
                            userSessionManager.setCanAdvancePayment(true);
                        } else {
                            userSessionManager.setCanAdvancePayment(false);
                            userSessionManager.setAdvancePaymentData(null);
                        }

                        if (jsonObject.has("config")) {

                            // Defaults are set before the loop because most branches below can
                            // only switch a flag on (or, for product images, off). A key missing
                            // from the config keeps these values: image loading stays on and the
                            // rest stay off.
                            userSessionManager.setSellBySerialNo(false);
                            userSessionManager.setPrintTempTotal(false);
                            userSessionManager.setAskPax(false);
                            userSessionManager.setKeyAskQnt(false);
                            userSessionManager.setRPosKotPrint(false);
                            userSessionManager.setLoadProductImage(true);

                            final JSONObject configObject = jsonObject.getJSONObject("config");
                            // Every key is tested against every name. The earlier checks compare
                            // the key exactly; from defaultround on, the key is trimmed and
                            // compared ignoring case. Keys that match no branch are ignored.
                            final Iterator<String> iterator = configObject.keys();
                            while (iterator.hasNext()) {
                                final String key = iterator.next();

                                // Inclusive tax is stored as the raw string. Without a config
                                // object it is set to "0" in the else branch below.
                                if (key.equals("inclusivetax")) {
                                    userSessionManager.setInclusiveTax(configObject.getString(key));
                                }

                                if (key.equals("clientregcode")) {
                                    userSessionManager.setclientregcode(configObject.getString("clientregcode"));
                                }
                                // Unlike the later flags, stock request is set both ways: true
                                // only for "1", false for anything else.
                                if (key.equals("stockrequest")) {
                                    if (configObject.getString("stockrequest").equals("1")) {
                                        userSessionManager.setKeyIsStock(true);
                                    } else {
                                        userSessionManager.setKeyIsStock(false);
                                    }
                                }

                                // City, state and zip are stored only when non-blank after
                                // trimming, so a blank value leaves the previously saved default
                                // in place.
                                if (key.equals("city")) {
                                    String value = configObject.getString(key);
                                    if (!value.trim().equals("")) {
                                        userSessionManager.setDefaultCity(configObject.getString(key));
                                    }

                                }

                                if (key.equals("state")) {
                                    String value = configObject.getString(key);
                                    if (!value.trim().equals("")) {
                                        userSessionManager.setDefaultState(configObject.getString(key));
                                    }

                                }

                                if (key.equals("zip")) {
                                    String value = configObject.getString(key);
                                    if (!value.trim().equals("")) {
                                        userSessionManager.setDefaultZip(configObject.getString(key));
                                    }

                                }

                                // currency must be a JSON array, and users and paymentgateway must
                                // be objects. A value of the wrong type throws, which skips the
                                // rest of the config and the login and ends in the try-again
                                // message.
                                if (key.equals("currency")) {
                                    createCurrencyFile(configObject.getJSONArray("currency"));
                                }

                                if (key.equals("users")) {
                                    createUsers(configObject.getJSONObject("users"));
                                }

                                // Offers are written only when the value is a non-null JSON
                                // object. JSON null or an array is skipped quietly, and any
                                // offers.txt from before stays as it was.
                                if (key.equals("offers")) {
                                    Object docOfferObj = configObject.get("offers");
                                    if (!configObject.isNull("offers")) {
                                        if (docOfferObj instanceof JSONObject) {
                                            createOffers((configObject.getJSONObject("offers")));
                                        }
                                    }
                                }

                                if (key.equals("paymentgateway")) {
                                    createPaymentGateway(configObject.getJSONObject("paymentgateway"));
                                }

                                // An unparsable value falls back to 0. For example, "2" stores 2,
                                // while "" or "x" stores 0.
                                if (key.trim().equalsIgnoreCase("defaultround")) {
                                    int defaultRound = 0;
                                    try {
                                        defaultRound = Integer.parseInt(configObject.getString("defaultround"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    userSessionManager.setKeyDefaultRound(defaultRound);
                                }

                                if (key.trim().equalsIgnoreCase("searchclientapp")) {
                                    userSessionManager.setKeySearchClientBy(configObject.getString(key));
                                }

                                // Ask-quantity and KOT printing turn on only for an exact "1",
                                // with no trimming. For example, " 1" leaves ask-quantity off,
                                // while "quantitybar":" 1 " further down is trimmed and turns the
                                // quantity bar on.
                                if (key.trim().equalsIgnoreCase("askqnt")) {
                                    if (configObject.getString("askqnt").equals("1")) {
                                        userSessionManager.setKeyAskQnt(true);
                                    }
                                }

                                if (key.trim().equalsIgnoreCase("rposkotprint")) {
                                    if (configObject.getString("rposkotprint").equals("1")) {
                                        userSessionManager.setRPosKotPrint(true);
                                    }
                                }

                                // Square product display turns on only for "square", in any case.
                                if (key.trim().equalsIgnoreCase("productdisplay")) {
                                    if (configObject.getString("productdisplay").equalsIgnoreCase("square")) {
                                        userSessionManager.setProductDisplay(true);
                                    }
                                }

                                if (key.trim().equalsIgnoreCase("pricechangepos")) {
                                    if (configObject.getString("pricechangepos").equalsIgnoreCase("1")) {
                                        userSessionManager.setProductPriceChange(true);
                                    }
                                }

                                if (key.trim().equalsIgnoreCase("askpax")) {
                                    if (!TextUtils.isEmpty(configObject.getString("askpax"))) {
                                        if (configObject.getString("askpax").equalsIgnoreCase("1")) {
                                            userSessionManager.setAskPax(true);
                                        }
                                    }
                                }

                                // This flag works the other way round: "1" turns product image
                                // loading off, and any other value keeps the default of on.
                                if (key.trim().equalsIgnoreCase("loadproductimage")) {
                                    if (!TextUtils.isEmpty(configObject.getString("loadproductimage"))) {
                                        if (configObject.getString("loadproductimage").trim().equalsIgnoreCase("1")) {
                                            userSessionManager.setLoadProductImage(false);
                                        }
                                    }
                                }

                                if (key.trim().equalsIgnoreCase("quantitybar")) {
                                    if (!TextUtils.isEmpty(configObject.getString("quantitybar"))) {
                                        if (configObject.getString("quantitybar").trim().equalsIgnoreCase("1")) {
                                            userSessionManager.setQuantityBar(true);
                                        }
                                    }
                                }


                                if (key.trim().equalsIgnoreCase("printitemtotal")) {
                                    if (!TextUtils.isEmpty(configObject.getString("printitemtotal"))) {
                                        if (configObject.getString("printitemtotal").trim().equalsIgnoreCase("1")) {
                                            userSessionManager.setPrintTempTotal(true);
                                        }
                                    }
                                }

                                if (key.trim().equalsIgnoreCase("sellbyserialno")) {
                                    if (!TextUtils.isEmpty(configObject.getString("sellbyserialno"))) {
                                        if (configObject.getString("sellbyserialno").trim().equalsIgnoreCase("1")) {
                                            userSessionManager.setSellBySerialNo(true);
                                        }
                                    }
                                }

                            }
                        } else {
                            // Without a config object, only inclusive tax is reset. The config
                            // flags reset at the top of the config branch keep whatever a previous
                            // session left.
                            userSessionManager.setInclusiveTax("0");
                        }

                        // The session token from the reply is stored below, before the restaurant
                        // request reads it back.
                        String sucess_username = jsonObject.getString("token");

                        // userdetails is read from a second parse of the untrimmed reply. getInt
                        // accepts a number or a numeric string such as "12"; anything else throws
                        // and lands in the catch.
                        JSONObject userObj = new JSONObject(response).getJSONObject("userdetails");

                        String account = userObj.getString("username");

                        final int userid = userObj.getInt("id");

                        userSessionManager.setUserId(userObj.getString("id"));

                        userSessionManager.settoken(sucess_username);

                        // Only a typed login saves the user name, which is the trimmed field text.
                        if (!loginByCard) {
                            userSessionManager.setUsername(txtUsername.getText().toString().trim(), 0);
                        }

                        userSessionManager.gettoken();

                        // The spinner stays up: the next request's showDialog call does nothing
                        // because the dialog is already showing.
                        fetchProductDataByVolly(userid, account);

                    } else if (success.equals("error")) {
                        hideDialog();
                        String message = jsonObject.getString("msg");
                        Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_SHORT).show();
                    } else {
                        hideDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    hideDialog();
                    toastmessage(getString(R.string.err_try_again));
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();

                String message;

                // Order matters: in Volley, NoConnectionError is a subclass of NetworkError, so it
                // must be checked first to get its own message. Types not listed fall back to the
                // exception's own message.
                if (error instanceof TimeoutError) {
                    message = ERROR_TIME_OUT;
                } else if (error instanceof NoConnectionError) {
                    message = ERROR_NO_CONNECTION;
                } else if (error instanceof AuthFailureError) {
                    message = ERROR_AUTH_FAIL;
                } else if (error instanceof ServerError) {
                    message = ERROR_SERVER;
                } else if (error instanceof NetworkError) {
                    message = ERROR_NETWORK;
                } else if (error instanceof ParseError) {
                    message = ERROR_PARSE;
                } else {
                    message = error.getMessage();
                }

                toastmessage(message);
            }
        }) {
            // Volley calls this when it encodes the POST form body, so the map built above is what
            // gets sent.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };

        // A 60-second timeout with no retries and no backoff, so a slow login is never sent a
        // second time.
        req.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                0.0F));

        queue.add(req);
    }

    /**
     * Saves the offers JSON as text in offers.txt in app-private storage. MODE_PRIVATE replaces
     * the whole previous content. Any failure is printed and ignored, so the login goes on without
     * the file.
     */
    private void createOffers(JSONObject resJson) {
        String response = resJson.toString();
        FileOutputStream fos;
        try {
            fos = openFileOutput("offers.txt",
                    Context.MODE_PRIVATE);
            fos.write(response.getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern for paymentgateway.txt: the earlier content is replaced, and a failed write is
     * only printed.
     */
    private void createPaymentGateway(JSONObject resJson) {
        String response = resJson.toString();
        FileOutputStream fos;
        try {
            fos = openFileOutput("paymentgateway.txt",
                    Context.MODE_PRIVATE);
            fos.write(response.getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the users object to users.txt, replacing the old content; a write failure does not
     * stop the login.
     */
    private void createUsers(JSONObject resJson) {
        String response = resJson.toString();
        FileOutputStream fos;
        try {
            fos = openFileOutput("users.txt",
                    Context.MODE_PRIVATE);
            fos.write(response.getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the currency array's JSON text to currency.txt, replacing the old content; a write
     * failure is printed and ignored.
     */
    private void createCurrencyFile(JSONArray resJson) {
        String response = resJson.toString();
        FileOutputStream fos;
        try {
            fos = openFileOutput("currency.txt",
                    Context.MODE_PRIVATE);
            fos.write(response.getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Second step of the chain. It posts getrestaurant with the session token, the admin id and,
     * when Firebase has one, the gcmid token. It then saves the reply and sends one product
     * request per group found in it.
     */
    private void fetchProductDataByVolly(final int userId, final String accountUserLogin) {

        showDialog();

        RequestQueue queue = getRequestQueue();

        String Urlgetrestaurant = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());

        Map<String, String> params = new HashMap<>();

        params.put("action", "getrestaurant");

        // The Firebase token can be null before registration finishes; in that case gcmid is left
        // out.
        if ((FirebaseInstanceId.getInstance().getToken()) != null) {
            params.put("gcmid", FirebaseInstanceId.getInstance().getToken());
        }

        params.put("token", userSessionManager.gettoken());

        params.put("adminid", userSessionManager.getUserId());

        // Leave the session token out of the log
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("token");
        Log.d("POS_getrestaurant_param", Urlgetrestaurant + MyContext.getLinkParam(logParams.toString()));

        StringRequest req = new StringRequest(Request.Method.POST, Urlgetrestaurant, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // An empty reply hides the spinner and stops quietly: nothing is written and no
                // page opens.
                if (response.trim().equals("")) {

                    hideDialog();

                } else {

                    Log.d("POS_getrestaurant", response);

                    String internalDataFolder = getFilesDir().getAbsolutePath() + File.separator + "internaldata";

                    File folder = new File(internalDataFolder);

                    if (!folder.exists()) {
                        folder.mkdirs();
                    }

                    int counter = 0;

                    try {

                        FileOutputStream fos;
                        // The raw reply is saved before it is parsed, so even a reply that later
                        // fails to parse is written to restaurant.txt.
                        fos = openFileOutput("restaurant.txt", Context.MODE_PRIVATE);
                        fos.write(response.getBytes());
                        fos.close();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // The reply must be a JSON array whose element at index 1 is an object of
                        // groups, each holding a "productgroup" id. For example,
                        // [{..},{"a":{"productgroup":"7"},"b":{"productgroup":"9"}}] sets
                        // pendingGroups to 2 and requests groups 7 and 9. A missing or wrongly
                        // shaped element 1 ends in the restaurant-not-assigned message.
                        final JSONArray jArray = new JSONArray(response.trim());

                        final JSONObject jsonObject1 = jArray.getJSONObject(1);

                        final Iterator<String> iterator = jsonObject1.keys();

                        final int size = jsonObject1.length();
                        pendingGroups = size;

                        int isLastFlag = 0;
                        while (iterator.hasNext()) {
                            final JSONObject jsonObject2 = jsonObject1.getJSONObject(iterator.next());
                            counter++;
                            Log.d(String.valueOf(counter), String.valueOf(size));
                            if (counter == size) {
                                Log.d("YES" + String.valueOf(counter), String.valueOf(size));
                                isLastFlag = 1;
                            }
                            final String productGroupId = jsonObject2.getString("productgroup");
                            getProductbygidbyvolly(productGroupId, isLastFlag, userId, accountUserLogin);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        hideDialog();
                        toastmessage(getString(R.string.err_restaurant_not_assigned));
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();

                String message;

                if (error instanceof TimeoutError) {
                    message = ERROR_TIME_OUT;
                } else if (error instanceof NoConnectionError) {
                    message = ERROR_NO_CONNECTION;
                } else if (error instanceof AuthFailureError) {
                    message = ERROR_AUTH_FAIL;
                } else if (error instanceof ServerError) {
                    message = ERROR_SERVER;
                } else if (error instanceof NetworkError) {
                    message = ERROR_NETWORK;
                } else if (error instanceof ParseError) {
                    message = ERROR_PARSE;
                } else {
                    message = error.getMessage();
                }

                toastmessage(message);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        req.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                0.0F));
        queue.add(req);

    }

    /**
     * Third step of the chain. It posts getproductsbygroup for one group id with retail "0" and
     * the token, then saves the reply per group. It does not show the spinner itself; it relies on
     * the spinner that fetchProductDataByVolly left up.
     */
    private void getProductbygidbyvolly(final String gid, final int isLast, final int userId, final String accountUserLogin) {

        RequestQueue queue = getRequestQueue();

        String Urlgetrestaurant = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());

        final Map<String, String> params = new HashMap<>();

        params.put("action", "getproductsbygroup");

        params.put("gid", gid);

        params.put("retail", "0");

        params.put("token", userSessionManager.gettoken());

        // Leave the session token out of the log
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("token");
        Log.d("POS_getproductbygroup", Urlgetrestaurant + MyContext.getLinkParam(logParams.toString()));

        StringRequest req = new StringRequest(Request.Method.POST, Urlgetrestaurant, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Log.d("POS_getproductbygroup", "|" + response + "|");
                if (response.trim().equals("")) {

                    hideDialog();

                } else {

                    FileOutputStream fos;

                    String groupid = gid;

                    try {
                        // Each group gets its own file, named after its id. For example, gid "7"
                        // writes 7_getproductsbygroup.txt, replacing that group's earlier copy.
                        fos = openFileOutput(groupid + "_getproductsbygroup.txt",
                                Context.MODE_PRIVATE);
                        fos.write(response.getBytes());
                        fos.close();
                    } catch (Exception e) {
                        // A failed write hides the spinner, shows the restaurant-not-assigned
                        // message and returns before the counter is lowered.
                        e.printStackTrace();
                        hideDialog();
                        toastmessage(getString(R.string.err_restaurant_not_assigned));
                        return;
                    }
                }

                Log.d("POS_NEXT_FLAG", String.valueOf(isLast));

                // The page moves on once every group has responded, even when a response was
                // empty. A failed write or request is not counted, so the page does not move on.
                if (--pendingGroups == 0) {
                    moveNextPage(userId, accountUserLogin);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Uses the same error-to-message mapping as the login request, with
                // NoConnectionError checked before NetworkError.
                hideDialog();

                String message;

                if (error instanceof TimeoutError) {
                    message = ERROR_TIME_OUT;
                } else if (error instanceof NoConnectionError) {
                    message = ERROR_NO_CONNECTION;
                } else if (error instanceof AuthFailureError) {
                    message = ERROR_AUTH_FAIL;
                } else if (error instanceof ServerError) {
                    message = ERROR_SERVER;
                } else if (error instanceof NetworkError) {
                    message = ERROR_NETWORK;
                } else if (error instanceof ParseError) {
                    message = ERROR_PARSE;
                } else {
                    message = error.getMessage();
                }
                toastmessage(message);

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        // Each group request also gets one 60-second try with no retries.
        req.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                0.0F));
        queue.add(req);
    }

    /**
     * Marks the restaurant list for a first-time load, then opens it with the account name and
     * numeric user id. hideDialog must run before finish(), because hideDialog skips dismissal
     * once isFinishing() is true.
     */
    public void moveNextPage(final int userId, final String accountUserLogin) {

        userSessionManager.setResLoadFirstTime(true);

        final Intent i = new Intent(getApplicationContext(),
                com.ralvevio.pos.restaurant.activities.RestaurantList.class);
        i.putExtra("username", accountUserLogin);
        i.putExtra("id", userId);
        startActivity(i);

        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

        hideDialog();

        finish();// Activity Finished
    }

    /**
     * Shows the spinner only when it is not already up and the activity is not finishing, since
     * adding a dialog window to a finishing activity can fail. The same non-focusable trick as the
     * card dialog keeps the navigation bar hidden while it appears.
     */
    private void showDialog() {
        if (!alertDialog.isShowing() && !this.isFinishing()) {
            alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            alertDialog.show();
            alertDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    private void hideDialog() {
        // Dismissal is skipped once the activity is finishing, which is why moveNextPage hides the
        // spinner before calling finish().
        if (alertDialog.isShowing() && !this.isFinishing()) {
            alertDialog.dismiss();
        }
    }

    // while press back button it will do nothing

    @Override
    public void onBackPressed() {

    }

    private int getDrawable() {
        return R.drawable.transperent;
    }

}
