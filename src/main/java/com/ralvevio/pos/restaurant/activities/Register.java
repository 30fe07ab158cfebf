/*
 * Collects a new client's details in a form and posts them to the POS server as an "addclient"
 * request. On success it returns the phone number or first name to the calling activity. onCreate
 * reads the font size and error texts first, then binds and sizes each field and prefills city,
 * state and zip from session defaults. The save menu item checks required fields against the
 * session's client registration code setting, then calls registerdata. registerdata builds the
 * form parameters, shows a blocking progress dialog and sends one Volley POST. Its listeners
 * dismiss the dialog and either finish with a result or show a message.
 */
package com.ralvevio.pos.restaurant.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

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
import com.ralvevio.pos.restaurant.library.MyContext;
import com.ralvevio.pos.restaurant.listutils.adapter.SalutationAdapter;
import com.ralvevio.pos.restaurant.sync.InternetConnection;
import com.google.android.material.textfield.TextInputLayout;

import dmax.dialog.SpotsDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Register extends BaseActivity implements View.OnClickListener{
    SharedPreferences preferences;
    SpotsDialog alertDialog;
    UserSessionManager userSessionManager;
    InternetConnection internetConnection;
    /**
     * Form inputs whose trimmed text is sent under its own parameter key in registerdata, but only
     * when not empty.
     */
    CustomEditText email, compney, phone, address, city, state, pincode, code, firstname, lastname, edtgstin;
    TextView txtcode;
    TextInputLayout til_code;
    Spinner spinner_salutation;
    private SalutationAdapter salutationAdapter;
    /**
     * Base text size read from preferences; every field uses it minus 4, so a stored "20" gives
     * fields at 16.
     */
    private float fontSize;
    TextView textViewDateOfBirth,textViewAnniversaryDate;
    @Override
    public void onCreate(@Nullable Bundle savedInstancState) {
        super.onCreate(savedInstancState);
        setContentView(R.layout.register);
        // These two calls must come before the view setup below: fontSize sizes every field, and
        // the cached error texts are used by the request's error listener.
        initSharedPreferences();
        getTextFromRes();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.action_bar_tile_register);
        userSessionManager = new UserSessionManager(Register.this);
        internetConnection = new InternetConnection();
        // One progress dialog is reused for every request; it is made non-cancelable so the user
        // cannot dismiss it while a request is pending.
        alertDialog = new SpotsDialog(Register.this, R.style.CustomDialog);
        alertDialog.setCancelable(false);
        txtcode = (TextView) findViewById(R.id.txtcode);
        til_code = (TextInputLayout) findViewById(R.id.til_code);
        code = (CustomEditText) findViewById(R.id.edtcode);
        code.setTextSize(fontSize - 4);

        // Fixed salutation choices; the selected one is sent as "salutation" when it is not empty.
        String[] salutations = {"Mr.","Ms.","Mrs.","Dr.","Prof."};
        salutationAdapter = new SalutationAdapter(getApplicationContext(), R.layout.layout_salutation_selected, R.layout.layout_salutation_dropdown, salutations);
        salutationAdapter.setDropDownViewResource(R.layout.layout_salutation_dropdown);
        spinner_salutation = (Spinner) findViewById(R.id.spinner_salutation);
        spinner_salutation.setAdapter(salutationAdapter);

        firstname = (CustomEditText) findViewById(R.id.edtfirstname);
        firstname.setTextSize(fontSize - 4);

        lastname = (CustomEditText) findViewById(R.id.edtlastname);
        lastname.setTextSize(fontSize - 4);

        compney = (CustomEditText) findViewById(R.id.edtcompney);
        compney.setTextSize(fontSize - 4);

        email = (CustomEditText) findViewById(R.id.edtemail);
        email.setTextSize(fontSize - 4);

        phone = (CustomEditText) findViewById(R.id.edtphone);
        phone.setTextSize(fontSize - 4);

        address = (CustomEditText) findViewById(R.id.edtaddress);
        address.setTextSize(fontSize - 4);

        city = (CustomEditText) findViewById(R.id.edtcity);
        city.setTextSize(fontSize - 4);

        textViewDateOfBirth = (TextView) findViewById(R.id.textViewDateOfBirth);
        textViewDateOfBirth.setTextSize(fontSize - 4);
        textViewDateOfBirth.setOnClickListener(this);
        // Both date fields start hidden and are only revealed by the size check below.
        textViewDateOfBirth.setVisibility(View.GONE);

        textViewAnniversaryDate = (TextView) findViewById(R.id.textViewAnniversaryDate);
        textViewAnniversaryDate.setOnClickListener(this);
        textViewAnniversaryDate.setVisibility(View.GONE);
        textViewAnniversaryDate.setTextSize(fontSize - 4);

        //        if tablet then show anniversary date and dob date
        if( diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet()){
            textViewDateOfBirth.setVisibility(View.VISIBLE);
            textViewAnniversaryDate.setVisibility(View.VISIBLE);
        }

        // Prefills from session defaults; a null or blank default leaves the field as the layout
        // defines it.
        String defaultCity = userSessionManager.getDefaultCity();
        if (defaultCity != null && !defaultCity.trim().equals(""))
            city.setText(defaultCity);

        state = (CustomEditText) findViewById(R.id.edtstate);
        state.setTextSize(fontSize - 4);
        String defaultState = userSessionManager.getDefaultState();
        if (defaultState != null && !defaultState.trim().equals(""))
            state.setText(defaultState);

        pincode = (CustomEditText) findViewById(R.id.edtzip);
        pincode.setTextSize(fontSize - 4);

        String defaultZip = userSessionManager.getDefaultZip();
        if (defaultZip != null && !defaultZip.trim().equals(""))
            pincode.setText(defaultZip);

        edtgstin = (CustomEditText) findViewById(R.id.edtgstin);
        edtgstin.setTextSize(fontSize - 4);

        // When clients are searched by phone, the number passed in the "phone" extra becomes the
        // new client's phone; a missing extra yields null, which the field shows as empty.
        if(userSessionManager.getKeySearchClientBy().equalsIgnoreCase("phone")) {
            phone.setText(getIntent().getStringExtra("phone"));
        }
        else {
            phone.setEnabled(true);
        }

        // A setting of "1" shows the hint that marks the code as mandatory, and any other
        // non-empty value shows the plain hint; an empty setting keeps the layout's hint.
        if (!userSessionManager.getclientregcode().isEmpty()) {
            if (userSessionManager.getclientregcode().equals("1")) {
                til_code.setHint(getString(R.string.hint_code_must));
            } else {
                til_code.setHint(getString(R.string.hint_code));
            }
        }
    }
    /**
     * The font size is stored as a string preference; Float.parseFloat throws if the stored text
     * is not a number, which stops onCreate.
     */
    private void initSharedPreferences() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        Resources resources = getResources();
        String keyFontSize = resources.getString(R.string.app_font_size);
        String defaultFontSize = resources.getString(R.string.default_font_size);
        fontSize = Float.parseFloat(preferences.getString(keyFontSize, defaultFontSize));
    }

    private String TITLE_TABLE, ERROR_TIME_OUT, ERROR_NO_CONNECTION, ERROR_AUTH_FAIL, ERROR_SERVER, ERROR_NETWORK, ERROR_PARSE, LABEL_TOTAL, CURRENCY;
    /**
     * Caches localized texts once so the error listener can pick a message by field.
     */
    private void getTextFromRes() {
        TITLE_TABLE = getString(R.string.action_bar_title_table);
        ERROR_TIME_OUT = getString(R.string.err_msg_time_out);
        ERROR_NO_CONNECTION = getString(R.string.err_msg_no_connection);
        ERROR_AUTH_FAIL = getString(R.string.err_msg_auth_fail);
        ERROR_SERVER = getString(R.string.err_msg_server);
        ERROR_NETWORK = getString(R.string.err_msg_network);
        ERROR_PARSE = getString(R.string.err_msg_parse);
        LABEL_TOTAL = getString(R.string.lbl_total_col);
        CURRENCY = getString(R.string.currency);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.register_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
                break;
        }
        if (item.getItemId() == R.id.registersave) {
            // Validation follows the registration code setting. "1" requires code, first name and
            // phone; "0" requires first name and phone. Each missing field gets its own error, and
            // nothing is sent until all are filled. An empty setting, or any other value, makes
            // save do nothing.
            if (!userSessionManager.getclientregcode().isEmpty()) {
                if (userSessionManager.getclientregcode().equals("1")) {
                    if (code.getText().toString().equals("")||firstname.getText().toString().equals("")|| TextUtils.isEmpty(phone.getText().toString())) {
                        if(code.getText().toString().equals(""))
                            code.setError(getString(R.string.err_msg_enter_code));
                        if(firstname.getText().toString().equals(""))
                            firstname.setError(getString(R.string.err_msg_please_enter_fname));
                        if(TextUtils.isEmpty(phone.getText().toString()))
                            phone.setError(getString(R.string.err_msg_enter_phone_no));
                    }
                    else{
                        registerdata();
                    }
                } else if (userSessionManager.getclientregcode().equals("0")) {
                    if (firstname.getText().toString().equals("") || TextUtils.isEmpty(phone.getText().toString())) {
                        if(firstname.getText().toString().equals(""))
                            firstname.setError(getString(R.string.err_msg_please_enter_fname));
                        if(TextUtils.isEmpty(phone.getText().toString()))
                            phone.setError(getString(R.string.err_msg_enter_phone_no));
                    } else {
                        registerdata();
                    }
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both listeners below call hideDialog, which pairs with the showDialog call made here.
     */
    private void registerdata() {
        showDialog();
        RequestQueue requestQueue = getRequestQueue();
        // The endpoint URL is built from the server preference and the session's SSL flag.
        String api = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
        final Map<String, String> params = new HashMap<>();

        // action and token are always sent. Every other key is added only when its trimmed value
        // is non-empty, so no key is sent with an empty string.
        params.put("action", "addclient");
        params.put("token", userSessionManager.gettoken());

        String salutation = (String) spinner_salutation.getSelectedItem();
        if(!TextUtils.isEmpty(salutation)){
            params.put("salutation",salutation);
        }

        String value = address.getText().toString().trim();
        if (!value.equals(""))
            params.put("address", value);

        value = pincode.getText().toString().trim();
        if (!value.equals(""))
            params.put("pin", value);

        value = lastname.getText().toString().trim();
        if (!value.equals(""))
            params.put("lastname", value);

        value = code.getText().toString().trim();
        if (!value.equals(""))
            params.put("code", value);

        value = city.getText().toString().trim();
        if (!value.equals(""))
            params.put("city", value);

        value = state.getText().toString().trim();
        if (!value.equals(""))
            params.put("state", value);

        value = email.getText().toString().trim();
        if (!value.equals(""))
            params.put("email", value);

        value = compney.getText().toString().trim();
        if (!value.equals(""))
            params.put("companyname", value);

        value = phone.getText().toString().trim();
        if (!value.equals(""))
            params.put("phone", value);

        value = firstname.getText().toString().trim();
        if (!value.equals(""))
            params.put("firstname", value);
        value = edtgstin.getText().toString().trim();
        if (!value.equals(""))
            params.put("gstin", value);

        // A date whose text still equals the placeholder label is skipped. Otherwise "25/12/1990"
        // is parsed and sent as "1990-12-25". Text that fails to parse is printed, and the key is
        // left out.
        value = textViewDateOfBirth.getText().toString().trim();
        if (!value.equalsIgnoreCase(getString(R.string.date_of_birth))) {
            try {
                Date date_dd_MM_yyyy = simpleDateFormat_dd_MM_yyyy.parse(value);
                params.put("dob", simpleDateFormat_yyyy_MM_dd.format(date_dd_MM_yyyy));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        value = textViewAnniversaryDate.getText().toString().trim();
        if (!value.equalsIgnoreCase(getString(R.string.anniversary_date))) {
            try {
                Date date_dd_MM_yyyy = simpleDateFormat_dd_MM_yyyy.parse(value);
                params.put("anniversary", simpleDateFormat_yyyy_MM_dd.format(date_dd_MM_yyyy));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // keep the session token out of the log
        Map<String, String> loggedParams = new HashMap<>(params);
        loggedParams.remove("token");
        // The token-free copy is the one logged; params itself still carries the token for the
        // request.
        Log.d("POS_PARAMS", api + MyContext.getLinkParam(loggedParams.toString()));

        StringRequest stringRequest = new StringRequest(Request.Method.POST, api,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        hideDialog();
                        if(!s.trim().equals(""))
                            Log.d("POS_addclient", s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // get throws JSONException when "status" is absent; the exception is
                            // only printed, so the form stays open with no message. A non-success
                            // status shows "msg" only when the key is present.
                            if (jsonObject.get("status").equals("success")) {
                                Intent intent = new Intent();
                                // The returned "value" follows the caller's search mode: the phone
                                // number when searching by phone, otherwise the first name, both
                                // as typed and untrimmed.
                                if(userSessionManager.getKeySearchClientBy().equalsIgnoreCase("phone")){
                                    intent.putExtra("value", phone.getText().toString());
                                }
                                else{
                                    intent.putExtra("value", firstname.getText().toString());
                                }
                                // RESULT_OK with that extra lets the calling activity look up the
                                // client just created.
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                                overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);

                            } else if (jsonObject.has("msg")) {
                                Toast.makeText(getApplicationContext(),jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideDialog();
                        String errorMsg;
                        // Order matters: in Volley, NoConnectionError is a subclass of
                        // NetworkError, so it is tested first to get its specific message. Any
                        // other type falls back to the error's own message, which may be null.
                        if (error instanceof TimeoutError)
                            errorMsg = ERROR_TIME_OUT;
                        else if (error instanceof NoConnectionError)
                            errorMsg = ERROR_NO_CONNECTION;
                        else if (error instanceof AuthFailureError)
                            errorMsg = ERROR_AUTH_FAIL;
                        else if (error instanceof ServerError)
                            errorMsg = ERROR_SERVER;
                        else if (error instanceof NetworkError)
                            errorMsg = ERROR_NETWORK;
                        else if (error instanceof ParseError)
                            errorMsg = ERROR_PARSE;
                        else
                            errorMsg = error.getMessage();
                        toastmessage(errorMsg);
                    }
                }) {
            // Volley sends this map as the POST form body.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };

        // A 60-second timeout with zero retries and no backoff multiplier, so Volley never resends
        // the request after a timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0f));
        requestQueue.add(stringRequest);
    }


    @Override
    public void onBackPressed() {
        // The activity exits with the same pop animation as the home button.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
    }
    private void showDialog() {
        // Does nothing when the dialog is already showing or the activity is finishing.
        if (!alertDialog.isShowing() && !isFinishing()) {
            // The window is shown unfocusable so the immersive, hidden-navigation flags can be set
            // on its decor view; focusability is then restored so the dialog can take input.
            alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            alertDialog.show();
            alertDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    private void hideDialog() {
        // Guarded because a response can arrive after the activity has started finishing.
        if (alertDialog.isShowing() && !isFinishing())
            alertDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Both date fields share this listener, and the clicked view receives the picked date.
        openDatePickerDialog(v);
    }

    private void openDatePickerDialog(View textView) {
        // The picker opens on today's date.
        final Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(Register.this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based like Calendar.MONTH, so they are copied
                // unchanged. The text is written as dd/MM/yyyy, the format registerdata parses
                // back.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                if (textView instanceof TextView) {
                    ((TextView) textView).setText(simpleDateFormat_dd_MM_yyyy.format(calendar.getTimeInMillis()));
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }


    /**
     * This is the display format written by the picker and parsed in registerdata; the second
     * format turns that date into the yyyy-MM-dd form sent to the server.
     */
    private SimpleDateFormat simpleDateFormat_dd_MM_yyyy = new SimpleDateFormat("dd/MM/yyyy");
    private SimpleDateFormat simpleDateFormat_yyyy_MM_dd = new SimpleDateFormat("yyyy-MM-dd");
}
