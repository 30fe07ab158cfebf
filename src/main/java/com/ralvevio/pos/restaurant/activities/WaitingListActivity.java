/*
 * Shows the restaurant's waiting list from a local database and keeps it in step with a remote
 * API. The list is reloaded from the database on every resume. Each change goes to the server
 * first. Adding posts guest, pax and phone, then inserts a local row with the reservation id the
 * server returns. Removing deletes the local row only after the server confirms, and the SMS
 * request is sent by reservation id. The three requests share one pattern: a blocking progress
 * dialog, a form POST carrying the session token, a single attempt with a 60-second timeout, and
 * one mapping from error type to message.
 */
package com.ralvevio.pos.restaurant.activities;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.ralvevio.pos.restaurant.databasehelper.RestaurantDatabase;
import com.ralvevio.pos.restaurant.library.MyContext;
import com.ralvevio.pos.restaurant.listutils.adapter.WaitingGuestListAdapter;
import com.ralvevio.pos.restaurant.listutils.model.WaitingGuestList;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WaitingListActivity extends BaseActivity {

    RecyclerView recyclerView;
    FloatingActionButton floatingActionButton;
    SharedPreferences preferences;
    /**
     * Text size in scaled pixels, read once from preferences. The header labels use it as is, and
     * the add dialog's widgets use it minus 4, so a stored value of 18 gives 14 in the dialog.
     */
    private float fontSize;
    UserSessionManager sessionManager;
    private TextView tv_lbl_rid, tv_lbl_gname, tv_lbl_pax, tv_lbl_phone, tv_lbl_delete;

    /**
     * Localized texts filled by getTextFromRes. The ERROR_ values are what the three error
     * listeners show, so they must be set before any request can fail.
     */
    private String CLIENT_NOT_FOUND, ENTER_CLIENT, ADD_NEW, LABEL_CANCEL, LABEL_REGISTER, LABEL_WELCOME, ERROR_ENTER_PHONE_NO, TITLE_TABLE, GUEST, ENTER_PHONE, ERROR_TIME_OUT, ERROR_NO_CONNECTION, ERROR_AUTH_FAIL, ERROR_SERVER, ERROR_NETWORK, ERROR_PARSE, LABEL_TOTAL, CURRENCY, ENTER_DISCOUNT;

    /**
     * Holds the rows last read from the database. LoadDataFormDataBase replaces this reference
     * with the list from each new query and hands it to a fresh adapter.
     */
    List<WaitingGuestList> waitingGuestLists = new ArrayList<>();
    RestaurantDatabase restaurantDatabase;
    /**
     * One progress dialog shared by all requests. It is shown when a request starts and dismissed
     * by both its success and error listeners.
     */
    SpotsDialog alertDialog;

    /**
     * Reads the font size preference as a string and parses it, using the default_font_size
     * resource when the key is missing. A stored value that is not a number makes Float.parseFloat
     * throw while onCreate runs.
     */
    private void initSharedPreferences() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        Resources resources = this.getResources();
        String key = resources.getString(R.string.app_font_size);
        String defaultValue = resources.getString(R.string.default_font_size);
        fontSize = Float.parseFloat(preferences.getString(key, defaultValue));

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waiting_list);

        // Preferences, session and database are set up before the views, so they exist before any
        // click can start a request that reads them.
        initSharedPreferences();
        sessionManager = new UserSessionManager(this);
        restaurantDatabase = new RestaurantDatabase(this);
        getTextFromRes();
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.action_bar_title_waiting_list);

        tv_lbl_rid = findViewById(R.id.tv_lbl_rid);
        tv_lbl_rid.setTextSize(fontSize);

        tv_lbl_gname = findViewById(R.id.tv_lbl_gname);
        tv_lbl_gname.setTextSize(fontSize);

        tv_lbl_pax = findViewById(R.id.tv_lbl_pax);
        tv_lbl_pax.setTextSize(fontSize);

        tv_lbl_phone = findViewById(R.id.tv_lbl_phone);
        tv_lbl_phone.setTextSize(fontSize);

        tv_lbl_delete = findViewById(R.id.tv_lbl_delete);
        tv_lbl_delete.setTextSize(fontSize);

        // Created once and reused for every request. setCancelable(false) keeps back presses from
        // closing it while a request is in flight.
        alertDialog = new SpotsDialog(WaitingListActivity.this, R.style.CustomDialog);
        alertDialog.setCancelable(false);

        // Only the layout manager is set here. The adapter is attached in onResume, which always
        // runs after onCreate, so recyclerView is ready by then.
        recyclerView = (RecyclerView) findViewById(R.id.recyclerwitinglist);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        floatingActionButton = (FloatingActionButton) findViewById(R.id.addwaitinglistfab);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddWaitingListDialog();
            }
        });

    }

    /**
     * Loads all labels and messages from string resources once per creation. The activity reads
     * these fields later instead of calling getString each time, and the error listeners use the
     * ERROR_ values.
     */
    private void getTextFromRes() {

        ERROR_ENTER_PHONE_NO = getString(R.string.err_msg_enter_phone_no);
        TITLE_TABLE = getString(R.string.action_bar_title_table);
        GUEST = getString(R.string.lbl_guest);
        ENTER_PHONE = getString(R.string.err_msg_phone_no);
        ENTER_CLIENT = getString(R.string.err_msg_enter_client);
        ENTER_DISCOUNT = getString(R.string.lbl_msg_enter_discount);
        ERROR_TIME_OUT = getString(R.string.err_msg_time_out);
        ERROR_NO_CONNECTION = getString(R.string.err_msg_no_connection);
        ERROR_AUTH_FAIL = getString(R.string.err_msg_auth_fail);
        ERROR_SERVER = getString(R.string.err_msg_server);
        ERROR_NETWORK = getString(R.string.err_msg_network);
        ERROR_PARSE = getString(R.string.err_msg_parse);

        LABEL_TOTAL = getString(R.string.lbl_total_col);
        CURRENCY = getString(R.string.currency);
        CLIENT_NOT_FOUND = getString(R.string.msg_no_client_found);
        ADD_NEW = getString(R.string.lbl_add_new);
        LABEL_CANCEL = getString(R.string.lbl_cancel);
        LABEL_REGISTER = getString(R.string.lbl_register);
        LABEL_WELCOME = getString(R.string.lbl_welcome);

    }

    /**
     * Reloading on each resume means rows changed while this screen was in the background appear
     * when it returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LoadDataFormDataBase();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow goes through onBackPressed, so it plays the same pop animation as the back
        // key. Super's result is still returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Re-queries all waiting rows and binds a new adapter over them. An empty result also gets a
     * new adapter, so old rows disappear from the screen.
     */
    public void LoadDataFormDataBase() {
        // The previous list is emptied before the reference is swapped for the list the query
        // returns.
        waitingGuestLists.clear();
        waitingGuestLists = restaurantDatabase.SelectAllWaitingListData();

        if (waitingGuestLists.size() > 0) {
            WaitingGuestListAdapter adapter = new WaitingGuestListAdapter(WaitingListActivity.this, waitingGuestLists);
            recyclerView.setAdapter(adapter);
        } else {
            WaitingGuestListAdapter adapter = new WaitingGuestListAdapter(WaitingListActivity.this, waitingGuestLists);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Asks the server to send the SMS for one guest, identified only by reservation id. No local
     * data changes, and a success status only shows a toast.
     */
    public void SendSms(WaitingGuestList msgtopass) {
        showDialog();
        RequestQueue queue = getRequestQueue();
        String REQUEST_TAG = "POS";
        // The endpoint is built from the server preference and the session's SSL flag on every
        // call, so changing the setting takes effect on the next request.
        String URL = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), sessionManager.isSSLEnable());
        final Map<String, String> paramm = new HashMap<>();
        paramm.put("action", "waitingsms");
        paramm.put("token", sessionManager.gettoken());
        paramm.put("reservationid", msgtopass.getReservationid());
        // log the request without the session token
        Map<String, String> logParams = new HashMap<>(paramm);
        // Only the copy loses the token. paramm keeps it, so the request that is sent still
        // carries it.
        logParams.remove("token");
        Log.d(REQUEST_TAG + "_" + "waitingsms", URL + MyContext.getLinkParam(logParams.toString()));

        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideDialog();
                // A blank body is not logged, but it still reaches the JSON parser below, which
                // throws into the catch.
                if (!response.trim().equals(""))
                    Log.d(REQUEST_TAG + "_" + "waitingsms", response);

                try {
                    JSONObject obj = new JSONObject(response);

                    // Only "success" gives feedback. Any other status, or a body without "status",
                    // shows nothing to the user.
                    if (obj.getString("status").equals("success")) {
                        toastmessage(getString(R.string.msg_message_send));
                    }

                } catch (final JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                String message;
                // Order matters here: in Volley, NoConnectionError is a subclass of NetworkError,
                // so testing NetworkError first would hide the more specific no-connection
                // message.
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
                    // Fallback for any other VolleyError. Its message may be null.
                    message = error.getMessage();
                }
                toastmessage(message);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return paramm;
            }
        };
        // A 60000 ms timeout, zero retries and a 0.0 backoff multiplier. Each request is tried
        // exactly once and fails after about a minute without a reply.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));
        queue.add(jsonObjectRequest);
    }

    /**
     * Removes a guest from the waiting list on the server, then from the local table, and redraws
     * the list. The caller passes the row, which supplies both the local id and the reservation
     * id.
     */
    public void RemoveWaitingListItem(WaitingGuestList waitingGuestList) {

        // hit api to remove it from server first; the local row goes once the server confirms

        showDialog();
        RequestQueue queue = getRequestQueue();
        String REQUEST_TAG = "POS";
        String URL = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), sessionManager.isSSLEnable());
        final Map<String, String> paramm = new HashMap<>();
        paramm.put("action", "removewaiting");
        paramm.put("reservationid", waitingGuestList.getReservationid());
        paramm.put("token", sessionManager.gettoken());
        // log the request without the session token
        Map<String, String> logParams = new HashMap<>(paramm);
        logParams.remove("token");
        Log.d(REQUEST_TAG + "_" + "removewaiting", URL + MyContext.getLinkParam(logParams.toString()));
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideDialog();
                if (!response.trim().equals(""))
                    Log.d(REQUEST_TAG + "_" + "removewaiting", response);

                try {
                    // A body that is not JSON or lacks "status" throws here. The catch only prints
                    // it, so the row stays in the database and on screen.
                    JSONObject obj = new JSONObject(response);

                    if (obj.getString("status").equals("success")) {
                        // The local row goes only when the server reports success; otherwise it
                        // stays listed, so the removal can be tried again.
                        restaurantDatabase.DeleteWaitingListItem(waitingGuestList.getId(), waitingGuestList.getReservationid());
                        LoadDataFormDataBase();  // refresh waiting list after delete
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                String message;
                // Same mapping and the same subclass order as in SendSms.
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
                return paramm;
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));
        queue.add(jsonObjectRequest);

    }

    /**
     * Builds the add form in a dialog that cannot be closed by touching outside or pressing back;
     * only its two buttons close it. When all fields are filled, the trimmed values are handed to
     * sendData.
     */
    public void AddWaitingListDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.addwaitinglistlayout);
        dialog.setCancelable(false);
        // The dialog gets a fixed width of 1000 pixels when diagonalInches is at least 6.5, when
        // Build.MODEL matches selected_model ignoring case, or when isAsTablet() holds. Otherwise
        // it fills the screen width. The height wraps its content in both cases.
        if (diagonalInches >= 6.5 || (Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model))) || isAsTablet()) {
            dialog.getWindow().setLayout(1000, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        Button cancelwaitinglistbtn = (Button) dialog.findViewById(R.id.cancelwaitinglistbtn);
        // All dialog widgets use fontSize minus 4. A font size of 4 or less would give zero or a
        // negative size.
        cancelwaitinglistbtn.setTextSize(fontSize - 4);

        Button addbtnwiting = (Button) dialog.findViewById(R.id.addbtnwiting);
        addbtnwiting.setTextSize(fontSize - 4);

        CustomEditText addgustname = (CustomEditText) dialog.findViewById(R.id.addgustname);
        addgustname.setTextSize(fontSize - 4);

        final CustomEditText addphoneno = (CustomEditText) dialog.findViewById(R.id.addphoneno);
        addphoneno.setTextSize(fontSize - 4);

        CustomEditText addpax = (CustomEditText) dialog.findViewById(R.id.addpax);
        addpax.setTextSize(fontSize - 4);


        cancelwaitinglistbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidebar();
                dialog.dismiss();
            }
        });

        addbtnwiting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each field is trimmed before the check, so a value made only of spaces counts as
                // empty. Pax is not checked to be a number here.
                if (addgustname.getText().toString().trim().equals("") || addpax.getText().toString().trim().equals("") || addphoneno.getText().toString().trim().equals("")) {
                    toastmessage(getString(R.string.error_fill_up_all_details));
                } else {
                    hidebar();
                    dialog.dismiss();
                    // The dialog is dismissed before the request starts, so after a failed add the
                    // form must be filled in again.
                    sendData(addgustname.getText().toString().trim(), addpax.getText().toString().trim(), addphoneno.getText().toString().trim());
                }
            }
        });

        // The window is shown while unfocusable, given the immersive-sticky and hide-navigation
        // flags, and only then made focusable. This way the flags are in place when it appears,
        // and it can still take typing afterwards.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.show();
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

    }

    /**
     * Posts a new waiting guest to the server. On success it stores the guest locally under the
     * server's reservation id and redraws the list. Nothing is written locally unless the server
     * reports success.
     */
    public void sendData(final String guestname, final String pax, final String phoneno) {
        showDialog();
        RequestQueue queue = getRequestQueue();
        String REQUEST_TAG = "POS";
        String URL = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), sessionManager.isSSLEnable());
        final Map<String, String> paramm = new HashMap<>();
        paramm.put("action", "waitinglist");
        paramm.put("pax", pax);
        paramm.put("guest", guestname);
        paramm.put("token", sessionManager.gettoken());
        paramm.put("phone", phoneno);
        // rid comes from the launching intent's "rid" extra. getStringExtra returns null when that
        // extra is absent.
        paramm.put("rid", getIntent().getStringExtra("rid"));
        // log the request without the session token
        Map<String, String> logParams = new HashMap<>(paramm);
        logParams.remove("token");
        Log.d(REQUEST_TAG + "_" + "waitinglist", URL + MyContext.getLinkParam(logParams.toString()));
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideDialog();
                if (!response.trim().equals(""))
                    Log.d(REQUEST_TAG + "_" + "waitinglist", response);

                try {
                    JSONObject obj = new JSONObject(response);

                    // For example, a body {"status":"success","reservation":"42"} stores the
                    // entered guest, pax and phone with reservation id 42. The list is reloaded
                    // only when the insert returns true.
                    if (obj.getString("status").equals("success")) {
                        String resid = obj.getString("reservation");

                        if (restaurantDatabase.InsertWaitingListData(guestname, pax, phoneno, resid)) {

                            LoadDataFormDataBase();  // refresh waiting list after insertion
                        }

                    } else if (obj.getString("status").equals("error")) {
                        toastmessage(obj.getString("msg"));
                    }

                } catch (final JSONException e) {
                    e.printStackTrace();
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
                return paramm;
            }
        };
        // Same single-attempt, one-minute policy as the other two requests.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));
        queue.add(jsonObjectRequest);
    }

    /**
     * The guard keeps repeated calls from showing the dialog twice and skips showing it on an
     * activity that is finishing. It uses the same focus-flag sequence as the add dialog.
     */
    private void showDialog() {
        if (!alertDialog.isShowing() && !isFinishing()) {
            alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            alertDialog.show();
            alertDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    private void hideDialog() {
        // When the activity is finishing, the dismiss is skipped.
        if (alertDialog.isShowing() && !isFinishing())
            alertDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super, so the pop animations replace the default transition for the finish
        // that super starts.
        overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
    }

}
