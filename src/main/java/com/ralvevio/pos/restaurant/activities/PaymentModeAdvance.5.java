package com.ralvevio.pos.restaurant.activities;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;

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
import com.android.volley.toolbox.Volley;
import com.ralvevio.pos.restaurant.ExtraMy.CustomEditText;
import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.base.BaseActivity;
import com.ralvevio.pos.restaurant.config.AppConfig;
import com.ralvevio.pos.restaurant.library.MyContext;
import com.ralvevio.pos.restaurant.listutils.model.AdvancePaidTables;
import com.ralvevio.pos.restaurant.listutils.model.SelectedGateway;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment screen for the advance-payment flow. It talks to the server through form-encoded POSTs
 * built from the session token and the configured server, and keeps the advance totals per table
 * in the user session as a JSON list.
 */
public class PaymentModeAdvance extends BaseActivity {
    private RequestQueue queue;
    private String ERROR_SERVER;
    private String ERROR_PARSE;
    private String ERROR_NETWORK;
    private String ERROR_AUTH_FAIL;
    private String ERROR_NO_CONNECTION;
    private String ERROR_TIME_OUT;
    UserSessionManager userSessionManager;
    SharedPreferences preferences;
    Button btn_send_sms;

    TextView tv_resend_otp;
    CustomEditText receiptid;
    /**
     * Gateway the user is working with now. The SMS and QR responses are applied to every entry in
     * selectedGatewayList whose gateway id equals this one's.
     */
    SelectedGateway finalSelectedGateway = new SelectedGateway();
    TextInputLayout txtreceiptid, til_totp, til_mobile_no;
    /**
     * Position in advancePaidTablesList to overwrite when newAdvPayment is false. The initial -1
     * is not a valid index, so it must be set before an existing entry is updated.
     */
    private int INDEX = -1;
    private List<SelectedGateway> selectedGatewayList = new ArrayList<>();
    private Gson gson = new Gson();
    /**
     * Gson needs this token to keep the element type when the whole list is serialised.
     */
    private Type type = new TypeToken<List<AdvancePaidTables>>() {
    }.getType();
    private boolean intentAdvancePayment = false;
    private List<AdvancePaidTables> advancePaidTablesList = new ArrayList<>();
    private AdvancePaidTables currentAdvancePaidTables = new AdvancePaidTables();
    /**
     * true appends a new entry for this table after a successful update; false replaces the entry
     * at INDEX.
     */
    private boolean newAdvPayment = true;


    /**
     * Sends the advance amount to the server when an advance is being recorded or was already in
     * use. Otherwise it goes straight to updateClientId.
     */
    private void actionGenerateInvoice(int position) {
        // && binds tighter than ||, so this reads (permission && intentAdvancePayment) ||
        // isUseAdvancePayment(). An advance already in use passes even without the permission.
        if (userSessionManager.isCanAdvancePayment() && intentAdvancePayment || currentAdvancePaidTables.isUseAdvancePayment()) {
            currentAdvancePaidTables.setTableId(getIntent().getIntExtra("tabid", 0));
            currentAdvancePaidTables.setAdvancePaymentData(selectedGatewayList);
            double advancePayment = 0;
            for (SelectedGateway selectedGateway : selectedGatewayList) {
                if (!TextUtils.isEmpty(selectedGateway.getAmount())) {
                    double parseAmount = 0;
                    try {
                        // A comma is taken as the decimal separator, so "12,50" parses as 12.5. A
                        // value holding both separators, such as "1,234.50", becomes "1.234.50",
                        // fails to parse and counts as 0.
                        parseAmount = Double.parseDouble(selectedGateway.getAmount().replace(",", "."));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // Entries are flagged as advance only while recording an advance, and only for
                    // positive amounts. Zero and unparseable entries are cleared.
                    if (intentAdvancePayment && parseAmount > 0) {
                        selectedGateway.setAdvanceAmount(true);
                    } else {
                        selectedGateway.setAdvanceAmount(false);
                    }
                    // Example: "10,5" and "4.5" give 15.0, which is sent as the string "15.0".
                    advancePayment = advancePayment + parseAmount;
                }
            }
            // A fresh advance passes false, so a successful response returns with onBackPressed.
            // Otherwise the in-use flag decides whether to go on to updateClientId.
            if (intentAdvancePayment) {
                actionUpdateAdvPayment(String.valueOf(advancePayment), position, false);
            } else {
                actionUpdateAdvPayment(String.valueOf(advancePayment), position, currentAdvancePaidTables.isUseAdvancePayment());
            }

        } else {
            updateClientId(position);
        }
    }

    /**
     * Stores payAmount in the table's advanceamount cell. On success it saves the returned running
     * total locally, then either continues the invoice or leaves the screen.
     */
    private void actionUpdateAdvPayment(final String payAmount, final int position, final boolean useAdvPayment) {
        showDialog();
        queue = Volley.newRequestQueue(this);
        String server;
        server = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
        final Map<String, String> params = new HashMap<>();
        params.put("action", "updatecell");
        String token = userSessionManager.gettoken();
        params.put("token", token);
        params.put("field", "advanceamount");
        // actual amount paid in the current transaction
        params.put("value", payAmount);
        params.put("update", "true");
        // The server expects the table id with a "T" prefix: tabid 7 gives "T7". A missing extra
        // falls back to 0, giving "T0".
        params.put("tabid", "T".concat(String.valueOf(getIntent().getIntExtra("tabid", 0))));
        // keep the session token out of the log
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("token");
        Log.d("POS_updatecell_advanceamount", server + MyContext.getLinkParam(logParams.toString()));
        StringRequest strRequest = new StringRequest(Request.Method.POST, server,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideDialog();
                        if (!TextUtils.isEmpty(response)) {
                            Log.d("POS_updatecell_advanceamount", response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Only an exact "success", after trimming, counts. Any other
                                // status stays on the screen and shows msg if the response has
                                // one.
                                if (jsonObject.has("status") && jsonObject.getString("status").trim().equals("success")) {

                                    // total advance amount paid
                                    if (jsonObject.has("advanceamount") && !TextUtils.isEmpty(jsonObject.getString("advanceamount"))) {
                                        // The server's figure is the running total, not this
                                        // payment. It is stored in this normalised form.
                                        String advanceAmount = jsonObject.getString("advanceamount").replace(",", ".");
                                        Double parseAdvAmount = 0.0;
                                        try {
                                            parseAdvAmount = Double.parseDouble(advanceAmount);
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                        // Only a positive total is saved. A zero or unparseable
                                        // total leaves the stored list untouched, but navigation
                                        // below still happens.
                                        if (parseAdvAmount > 0) {
                                            currentAdvancePaidTables.setUseAdvancePayment(true);
                                            currentAdvancePaidTables.setAdvanceTotalPaidAmount(advanceAmount);
                                            if (newAdvPayment) {
                                                advancePaidTablesList.add(currentAdvancePaidTables);
                                            } else {
                                                advancePaidTablesList.set(INDEX, currentAdvancePaidTables);
                                            }
                                            // The whole list is written back, replacing the
                                            // previous session value.
                                            String json = gson.toJson(advancePaidTablesList, type);
                                            userSessionManager.setAdvancePaymentData(json);
                                        }
                                    }
                                    if (useAdvPayment) {
                                        updateClientId(position);
                                    } else {
                                        onBackPressed();
                                    }
                                } else {
                                    if (jsonObject.has("msg") && !jsonObject.getString("msg").trim().equals("")) {
                                        Toast.makeText(PaymentModeAdvance.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                String message = null;
                // Order matters: NoConnectionError is a subclass of NetworkError, so it must be
                // tested first or it would get the generic network text.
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
                    // Fallback for other error types. getMessage() may be null here.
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
        // 60 s timeout, with 0 retries and a backoff multiplier of 0. A POST that changes server
        // state is sent only once.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0));
        queue.add(strRequest);
    }

    /**
     * Second SMS credit step: submits the OTP for the amount and gateway. On success the returned
     * mobile number becomes the receipt id.
     */
    private void actionReceiveSMSCredit(final String otp, final String amount, final String gatewayId) {
        showDialog();
        queue = Volley.newRequestQueue(this);
        String server;
        server = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
        Map<String, String> params = new HashMap<>();
        params.put("action", "receivesmscredit");
        params.put("otp", otp);
        params.put("amount", amount);
        String token = userSessionManager.gettoken();
        params.put("token", token);
        params.put("gatewayid", gatewayId);
        // keep the session token and the OTP out of the log
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("token");
        logParams.remove("otp");
        Log.d("POS_receivesmscredit", server + MyContext.getLinkParam(logParams.toString()));
        StringRequest strRequest = new StringRequest(Request.Method.POST, server,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        hideDialog();
                        // Unlike updatecell, this trims first, so a whitespace-only response is
                        // ignored too.
                        String result = response.trim();
                        if (!result.equals("")) {
                            Log.d("POS_receivesmscredit", result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.has("status") && jsonObject.getString("status").trim().equals("success")) {
                                    tv_resend_otp.setVisibility(View.GONE);
                                    if (jsonObject.has("msg") && !jsonObject.getString("msg").trim().equals("")) {
                                        Toast.makeText(PaymentModeAdvance.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                    }

                                    if (jsonObject.has("mobile") && !jsonObject.getString("mobile").trim().equals("")) {
                                        til_totp.setVisibility(View.GONE);
                                        // The receipt label is shown only on screens under 6.5
                                        // inches that are neither the configured model nor in
                                        // tablet mode. The receipt field itself is always shown.
                                        if (diagonalInches < 6.5) {
                                            if (!Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model))) {
                                                if (!isAsTablet()) {
                                                    txtreceiptid.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        }
                                        receiptid.setVisibility(View.VISIBLE);
                                        receiptid.setText(jsonObject.getString("mobile"));
                                        for (SelectedGateway selectedGateway : selectedGatewayList) {
                                            // Every entry with the chosen gateway id gets the
                                            // mobile number as its receipt.
                                            if (selectedGateway.getGatewayId().equals(finalSelectedGateway.getGatewayId())) {
                                                selectedGateway.setReceiptid(jsonObject.getString("mobile"));
                                            }
                                        }
                                    }
                                } else {
                                    if (jsonObject.has("msg") && !jsonObject.getString("msg").trim().equals("")) {
                                        Toast.makeText(PaymentModeAdvance.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Runs only for a non-empty response. An empty body leaves the bar as
                            // it was.
                            hidebar();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                String message = null;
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
        strRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0));
        queue.add(strRequest);
    }

    /**
     * First SMS credit step: asks the server to send an OTP to the mobile number. On success the
     * form switches from mobile entry to OTP entry.
     */
    private void actionSendSMSCredit(final String mobile, final String amount, final String gatewayId) {
        showDialog();
        queue = Volley.newRequestQueue(this);
        String server;
        server = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
        Map<String, String> params = new HashMap<>();
        params.put("action", "sendsmscredit");
        params.put("mobile", mobile);
        params.put("gatewayid", gatewayId);
        params.put("amount", amount);
        String token = userSessionManager.gettoken();
        params.put("token", token);
        // keep the session token out of the log
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("token");
        Log.d("POS_sendsmscredit", server + MyContext.getLinkParam(logParams.toString()));
        StringRequest strRequest = new StringRequest(Request.Method.POST, server,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        hideDialog();
                        String result = response.trim();
                        if (!result.equals("")) {
                            Log.d("POS_sendsmscredit", result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.has("status") && jsonObject.getString("status").trim().equals("success")) {
                                    til_mobile_no.setVisibility(View.GONE);
                                    til_totp.setVisibility(View.VISIBLE);
                                    til_totp.setHint("OTP");
                                    // The same button now submits the OTP instead of sending the
                                    // SMS.
                                    btn_send_sms.setText(R.string.lbl_submit);
                                    tv_resend_otp.setVisibility(View.VISIBLE);
                                } else {
                                    if (jsonObject.has("msg") && !jsonObject.getString("msg").trim().equals("")) {
                                        Toast.makeText(PaymentModeAdvance.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        // Runs for every successful HTTP response, including an empty body.
                        hidebar();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                String message = null;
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
        strRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0));
        queue.add(strRequest);
    }

    /**
     * Shows the QR for txnId. The dialog stays up until payment is confirmed or the user confirms
     * closing it.
     */
    public void showPayTMQRDialog(Bitmap bitmap, final String txnId, final int position) {
        int attribute = android.R.attr.textColorPrimary;
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(attribute, typedValue, true);
        TypedArray arr = obtainStyledAttributes(typedValue.data, new int[]{attribute});
        // Text colour of the theme, used as the button background. If it can't be resolved, the
        // default -1 is 0xFFFFFFFF, opaque white.
        int primaryColor = arr.getColor(0, -1);
        final Dialog dialogPayTMQR;
        // Separate dialog styles for API 21 and later versus older platforms.
        if (Build.VERSION.SDK_INT >= 21) {
            dialogPayTMQR = new Dialog(this, R.style.stylefordialog);
        } else {
            dialogPayTMQR = new Dialog(this, R.style.stylefordialog1);
        }
        dialogPayTMQR.setContentView(R.layout.layout_paytm_qr);
        dialogPayTMQR.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back and outside taps do nothing. Only the close icon (with confirmation) or a
        // successful check removes the QR.
        dialogPayTMQR.setCancelable(false);
        dialogPayTMQR.setCanceledOnTouchOutside(false);

        ImageView ivPayTMQR = dialogPayTMQR.findViewById(R.id.img_paytm_qr_image);
        ivPayTMQR.setImageBitmap(bitmap);

        ImageView ivClose = dialogPayTMQR.findViewById(R.id.img_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closePayTMQR(dialogPayTMQR);
            }
        });

        Button btnCheckPayment = dialogPayTMQR.findViewById(R.id.btn_check_payment);
        btnCheckPayment.setBackgroundColor(primaryColor);
        btnCheckPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionCheckPayTMPayment(txnId, position, dialogPayTMQR);
            }
        });

        // Showing a focusable dialog resets the system UI and brings the navigation bar back. It
        // is shown non-focusable, the immersive flags are applied, and then focus is restored so
        // the button still takes input. Keep this order.
        dialogPayTMQR.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialogPayTMQR.show();
        dialogPayTMQR.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        dialogPayTMQR.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Asks before discarding the QR. "Yes" closes both dialogs and "No" closes only the prompt. No
     * request is sent either way.
     */
    private void closePayTMQR(final Dialog dialogPayTMQR) {
        AlertDialog.Builder delmessage = new AlertDialog.Builder(this);
        delmessage.setTitle(getString(R.string.lbl_confirm));
        delmessage.setCancelable(false);
        delmessage.setMessage(R.string.lbl_close_confirmation);
        delmessage.setPositiveButton(getString(R.string.lbl_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogPayTMQR.dismiss();
                        dialog.dismiss();

                    }
                });

        delmessage.setNegativeButton(getString(R.string.lbl_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        delmessage.create().show();
    }

    /**
     * Asks the server whether the QR payment for txnId has completed. It only runs when the user
     * taps the check button.
     */
    private void actionCheckPayTMPayment(final String txnId, final int position, final Dialog dialog) {
        showDialog();
        queue = Volley.newRequestQueue(this);
        String server;
        server = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
        Map<String, String> params = new HashMap<>();
        params.put("action", "checkpaytmqr");
        params.put("txnid", txnId);
        String token = userSessionManager.gettoken();
        params.put("token", token);
        // keep the session token out of the log
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("token");
        Log.d("POS_checkpaytmqr", server + MyContext.getLinkParam(logParams.toString()));

        StringRequest strRequest = new StringRequest(Request.Method.POST, server,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        hideDialog();
                        String result = s.trim();
                        if (!result.equals("")) {
                            Log.d("POS_checkpaytmqr", result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // getString throws if "status" is missing. The catch below then
                                // swallows it, so the QR dialog stays open with no message.
                                if (jsonObject.getString("status").equals("success")) {
                                    // The QR closes on success even without a txnid. In that case
                                    // no gateway is marked and the receipt is not set.
                                    dialog.dismiss();
                                    if (jsonObject.has("txnid")) {
                                        finalSelectedGateway.setFromQR(true);
                                        String transactionId = jsonObject.getString("txnid");
                                        finalSelectedGateway.setReceiptid(transactionId);
                                        for (SelectedGateway selectedGateway : selectedGatewayList) {
                                            // Matching entries are locked against edits.
                                            // layoutvisible runs once per match.
                                            if (selectedGateway.getGatewayId().equals(finalSelectedGateway.getGatewayId())) {
                                                selectedGateway.setDisableAll(true);
                                                layoutvisible(position);
                                            }
                                        }

                                        receiptid.setText(transactionId);
                                    }
                                } else if (jsonObject.has("msg")) {
                                    Toast.makeText(PaymentModeAdvance.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideDialog();
                        String message = null;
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
        strRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0));
        queue.add(strRequest);
    }
}
