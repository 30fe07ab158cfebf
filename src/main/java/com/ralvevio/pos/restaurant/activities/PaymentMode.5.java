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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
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
import com.ralvevio.pos.restaurant.library.MyContext;
import com.ralvevio.pos.restaurant.listutils.adapter.CurrancyAdapter;
import com.ralvevio.pos.restaurant.listutils.adapter.PaymentGatwayAdapter;
import com.ralvevio.pos.restaurant.listutils.model.AdvancePaidTables;
import com.ralvevio.pos.restaurant.listutils.model.SelectedGateway;
import com.google.android.material.textfield.TextInputLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentMode extends BaseActivity {

    private String ERROR_TIME_OUT;
    private String ERROR_NO_CONNECTION;
    private String ERROR_AUTH_FAIL;
    private String ERROR_SERVER;
    private String ERROR_NETWORK;
    private String ERROR_PARSE;
    private ImageButton imgbtn_search_membership;
    private Spinner spinner_room;
    RecyclerView recyclerViewforcurrancy;

    Button btn_send_sms;
    TextView tv_resend_otp;
    TextInputLayout til_mobile_no;
    CustomEditText et_totp;
    TextInputLayout til_totp;
    TextView change;
    CardView cardviewtxtchange;
    Button btn_scan_ptm_qr;
    SelectedGateway finalSelectedGateway = new SelectedGateway();
    private List<SelectedGateway> selectedGatewayList = new ArrayList<>();

    private RequestQueue queue;
    SharedPreferences preferences;
    CurrancyAdapter currancyAdapter;
    UserSessionManager userSessionManager;
    Spinner complymentryspineer;
    private boolean intentAdvancePayment = false;
    private AdvancePaidTables currentAdvancePaidTables = new AdvancePaidTables();
    private boolean editable = true;

    CustomEditText et_mobile_no;
    CustomEditText receiptid;
    TextInputLayout txtreceiptid;

    PaymentGatwayAdapter paymentGatwayAdapter;

    /**
     * Does anything only when editable is false. It locks every input on the screen, including the
     * gateway and currency lists.
     */
    private void disableAll() {
        if (!editable) {
            paymentGatwayAdapter.setClickable(false);
            change.setEnabled(false);
            receiptid.setEnabled(false);
            spinner_room.setEnabled(false);
            complymentryspineer.setEnabled(false);
            et_mobile_no.setEnabled(false);
            et_totp.setEnabled(false);
            currancyAdapter.setclickable(false);
            btn_scan_ptm_qr.setEnabled(false);
            btn_send_sms.setEnabled(false);
            cardviewtxtchange.setEnabled(false);
            recyclerViewforcurrancy.setClickable(false);
        }
    }

    /**
     * Starts invoicing for the entry at pos. When advance payment applies, the advance total is
     * saved on the server first.
     */
    private void actionGenerateInvoice(final int pos) {

        // The advance step runs when the user may take advance payments and the screen was opened
        // for one, or when the table already uses advance payment. In every other case the invoice
        // goes straight to updateClientId.
        if ((userSessionManager.isCanAdvancePayment() && intentAdvancePayment) || currentAdvancePaidTables.isUseAdvancePayment()) {

            // Sums every non-empty amount, for example "10,5" and "4.5" give 15.0, which is sent
            // as the string "15.0".
            double subtamount = 0;
            for (SelectedGateway gateway : currentAdvancePaidTables.getAdvancePaymentData()) {
                if (!TextUtils.isEmpty(gateway.getAmount())) {

                    double amount = 0;
                    try {
                        // A comma is read as the decimal point, so "12,50" parses as 12.5. An
                        // amount that still fails to parse counts as 0 and is flagged as not
                        // advance.
                        amount = Double.parseDouble(gateway.getAmount().replace(",", "."));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // Only a positive amount taken while the screen was opened for an advance is
                    // flagged as advance. Every other entry is cleared, so a flag left from an
                    // earlier pass is reset.
                    if (intentAdvancePayment && amount > 0) {
                        gateway.setAdvanceAmount(true);
                    } else {
                        gateway.setAdvanceAmount(false);
                    }
                    subtamount = subtamount + amount;
                }
            }

            if (intentAdvancePayment) {
                // When the screen was opened to take an advance, success only records the amount
                // and leaves the screen; no invoice step follows.
                actionUpdateAdvPayment(String.valueOf(subtamount), pos, false);
            } else {
                // This branch is only reached when the table already uses advance payment, so the
                // flag passed here is always true and success goes on to updateClientId.
                actionUpdateAdvPayment(String.valueOf(subtamount), pos, currentAdvancePaidTables.isUseAdvancePayment());
            }
        } else {
            updateClientId(pos);
        }

    }

    /**
     * Saves subtamount as the table's advance amount. On success it either goes on to
     * updateClientId(pos) or leaves the screen, as useAdvPayment says.
     */
    private void actionUpdateAdvPayment(final String subtamount, final int pos, final boolean useAdvPayment) {
        showDialog();
        queue = getRequest();

        String URL_SERVER = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
        final Map<String, String> params = new HashMap<>();
        params.put("action", "updatecell");
        params.put("token", userSessionManager.gettoken());
        params.put("field", "advanceamount");
        params.put("value", subtamount);
        params.put("update", "true");
        // The table id is sent with a "T" prefix; a missing extra is sent as "T0".
        params.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));
        // the session token is kept out of the log
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("token");
        Log.d("POS_updatecell_advanceamount", URL_SERVER + MyContext.getLinkParam(logParams.toString()));
        StringRequest loginReq = new StringRequest(Request.Method.POST, URL_SERVER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideDialog();
                // A null or empty response only hides the progress dialog. A failure without a
                // "msg" is also silent, and the screen stays as it was.
                if (response != null && !response.isEmpty()) {
                    Log.d("POS_updatecell_advanceamount", response);
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.has("status") && object.getString("status").trim().equals("success")) {
                            if (useAdvPayment) {
                                updateClientId(pos);
                            } else {
                                onBackPressed();
                            }
                        } else if (object.has("msg") && !object.getString("msg").trim().equals("")) {
                            Toast.makeText(PaymentMode.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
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
                String localizedMessage = error.getMessage();
                String msg;
                // NoConnectionError is a subclass of NetworkError in Volley, so it has to be
                // tested before NetworkError. Otherwise it would get the general network message.
                if (error instanceof TimeoutError) {
                    msg = ERROR_TIME_OUT;
                } else if (error instanceof NoConnectionError) {
                    msg = ERROR_NO_CONNECTION;
                } else if (error instanceof AuthFailureError) {
                    msg = ERROR_AUTH_FAIL;
                } else if (error instanceof ServerError) {
                    msg = ERROR_SERVER;
                } else if (error instanceof NetworkError) {
                    msg = ERROR_NETWORK;
                } else if (error instanceof ParseError) {
                    msg = ERROR_PARSE;
                } else {
                    // Error types not matched above show the error's own message, which may be
                    // null.
                    msg = localizedMessage;
                }
                toastmessage(msg);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        // Volley gets a 60 s timeout and zero retries, so a timed-out POST that changes server
        // state is never sent a second time.
        loginReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0f));
        queue.add(loginReq);
    }

    /**
     * Second step of SMS credit: sends the OTP the customer received, together with the same
     * amount and gateway.
     */
    private void actionReceiveSMSCredit(final String otp, final String amount, final String gatewayid) {
        showDialog();
        queue = getRequest();
        String URL_SERVER = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
        final Map<String, String> params = new HashMap<>();
        params.put("action", "receivesmscredit");
        params.put("otp", otp);
        params.put("amount", amount);
        params.put("token", userSessionManager.gettoken());
        params.put("gatewayid", gatewayid);
        // the session token and the OTP are kept out of the log
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("token");
        logParams.remove("otp");
        Log.d("POS_receivesmscredit", URL_SERVER + MyContext.getLinkParam(logParams.toString()));
        StringRequest loginReq = new StringRequest(Request.Method.POST, URL_SERVER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideDialog();
                String s = response.trim();
                if (!s.equals("")) {
                    Log.d("POS_receivesmscredit", s);
                    try {
                        JSONObject object = new JSONObject(s);
                        if (object.has("status") && object.getString("status").trim().equals("success")) {
                            // On success resend is hidden, the OTP field gives way to the receipt
                            // field, and the returned number is filled in.
                            tv_resend_otp.setVisibility(View.GONE);
                            if (object.has("msg") && !object.getString("msg").trim().equals("")) {
                                Toast.makeText(PaymentMode.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                            if (object.has("mobile") && !object.getString("mobile").trim().equals("")) {
                                til_totp.setVisibility(View.GONE);
                                // The receipt label shows only on screens under 6.5 inches that
                                // are not the selected model and not in tablet mode. The receipt
                                // field itself is always shown.
                                if (diagonalInches < 6.5 && !Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) && !isAsTablet()) {
                                    txtreceiptid.setVisibility(View.VISIBLE);
                                }
                                receiptid.setVisibility(View.VISIBLE);
                                receiptid.setText(object.getString("mobile"));
                                // The returned "mobile" value becomes the receipt id of every list
                                // entry that has the selected gateway's id.
                                for (SelectedGateway selectedGateway : selectedGatewayList) {
                                    if (selectedGateway.getGatewayId().equals(finalSelectedGateway.getGatewayId())) {
                                        selectedGateway.setReceiptid(object.getString("mobile"));
                                    }
                                }
                            }
                        } else if (object.has("msg") && !object.getString("msg").trim().equals("")) {
                            Toast.makeText(PaymentMode.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached only for a non-empty response; an empty one leaves the bar as it is.
                    hidebar();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                String localizedMessage = error.getMessage();
                String msg;
                if (error instanceof TimeoutError) {
                    msg = ERROR_TIME_OUT;
                } else if (error instanceof NoConnectionError) {
                    msg = ERROR_NO_CONNECTION;
                } else if (error instanceof AuthFailureError) {
                    msg = ERROR_AUTH_FAIL;
                } else if (error instanceof ServerError) {
                    msg = ERROR_SERVER;
                } else if (error instanceof NetworkError) {
                    msg = ERROR_NETWORK;
                } else if (error instanceof ParseError) {
                    msg = ERROR_PARSE;
                } else {
                    msg = localizedMessage;
                }
                toastmessage(msg);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        loginReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0f));
        queue.add(loginReq);
    }

    /**
     * First step of SMS credit: asks the server to send an OTP to mobileno for this amount and
     * gateway.
     */
    private void actionSendSMSCredit(final String mobileno, final String amount, final String gatewayid) {
        showDialog();
        queue = getRequest();
        String URL_SERVER = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
        final Map<String, String> params = new HashMap<>();
        params.put("action", "sendsmscredit");
        params.put("mobile", mobileno);
        params.put("gatewayid", gatewayid);
        params.put("amount", amount);
        params.put("token", userSessionManager.gettoken());
        // the session token is kept out of the log
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("token");
        Log.d("POS_sendsmscredit", URL_SERVER + MyContext.getLinkParam(logParams.toString()));
        StringRequest loginReq = new StringRequest(Request.Method.POST, URL_SERVER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideDialog();
                String s = response.trim();
                if (!s.equals("")) {
                    Log.d("POS_sendsmscredit", s);
                    try {
                        JSONObject object = new JSONObject(s);
                        if (object.has("status") && object.getString("status").trim().equals("success")) {
                            // On success the form switches from mobile entry to OTP entry, and the
                            // same button becomes submit.
                            til_mobile_no.setVisibility(View.GONE);
                            imgbtn_search_membership.setVisibility(View.GONE);
                            til_totp.setVisibility(View.VISIBLE);
                            til_totp.setHint("OTP");
                            btn_send_sms.setText(R.string.lbl_submit);
                            tv_resend_otp.setVisibility(View.VISIBLE);
                        } else if (object.has("msg") && !object.getString("msg").trim().equals("")) {
                            Toast.makeText(PaymentMode.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                hidebar();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                String localizedMessage = error.getMessage();
                String msg;
                if (error instanceof TimeoutError) {
                    msg = ERROR_TIME_OUT;
                } else if (error instanceof NoConnectionError) {
                    msg = ERROR_NO_CONNECTION;
                } else if (error instanceof AuthFailureError) {
                    msg = ERROR_AUTH_FAIL;
                } else if (error instanceof ServerError) {
                    msg = ERROR_SERVER;
                } else if (error instanceof NetworkError) {
                    msg = ERROR_NETWORK;
                } else if (error instanceof ParseError) {
                    msg = ERROR_PARSE;
                } else {
                    msg = localizedMessage;
                }
                toastmessage(msg);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        loginReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0f));
        queue.add(loginReq);
    }

    /**
     * Shows the QR for txnId in a dialog that cannot be cancelled. It closes only after a
     * confirmed close or a successful payment check.
     */
    public void showPayTMQRDialog(Bitmap bitmap, final String txnId, final int pos) {
        int textColor = Color.WHITE;
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.textColorPrimary, typedValue, true);
        int[] textSizeAttr = new int[]{android.R.attr.textColorPrimary};
        int indexOfAttrTextSize = 0;
        // White is the fallback when the theme gives no primary text color.
        TypedArray a = this.obtainStyledAttributes(typedValue.data, textSizeAttr);
        int primaryColor = a.getColor(indexOfAttrTextSize, textColor);
        final Dialog qrDialog;
        // Lollipop and later use a separate dialog style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            qrDialog = new Dialog(PaymentMode.this, R.style.stylefordialog);
        } else {
            qrDialog = new Dialog(PaymentMode.this, R.style.stylefordialog1);
        }
        qrDialog.setContentView(R.layout.layout_paytm_qr);
        qrDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        qrDialog.setCancelable(false);
        qrDialog.setCanceledOnTouchOutside(false);
        ((ImageView) qrDialog.findViewById(R.id.img_paytm_qr_image)).setImageBitmap(bitmap);
        ((ImageView) qrDialog.findViewById(R.id.img_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePayTMQR(qrDialog);
            }
        });
        Button btn_check_payment = (Button) qrDialog.findViewById(R.id.btn_check_payment);
        btn_check_payment.setBackgroundColor(primaryColor);
        btn_check_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionCheckPayTMPayment(txnId, pos, qrDialog);
            }
        });
        // not focusable while showing, so the immersive flags apply before focus returns
        qrDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        qrDialog.show();
        // Hides the navigation bar in sticky immersive mode while the QR is shown.
        qrDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Cleared only after show, so the dialog can take focus again once the flags are in place.
        qrDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Asks before closing the QR dialog. "Yes" closes both dialogs, while "No" keeps the QR open.
     */
    private void closePayTMQR(final Dialog qrDialog) {

        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(PaymentMode.this);

        builder.setTitle(getString(R.string.lbl_confirm));
        builder.setCancelable(false);
        builder.setMessage(R.string.lbl_close_confirmation);
        builder.setPositiveButton(getString(R.string.lbl_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                qrDialog.dismiss();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.lbl_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Asks the server whether the QR payment for txnId is done, and on success locks the matching
     * gateway entries.
     */
    private void actionCheckPayTMPayment(final String txnId, final int pos, final Dialog qrDialog) {
        showDialog();
        queue = getRequest();
        String URL_SERVER = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
        final Map<String, String> params = new HashMap<>();
        params.put("action", "checkpaytmqr");
        params.put("txnid", txnId);
        params.put("token", userSessionManager.gettoken());
        // the session token is kept out of the log
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("token");
        Log.d("POS_checkpaytmqr", URL_SERVER + MyContext.getLinkParam(logParams.toString()));
        StringRequest loginReq = new StringRequest(Request.Method.POST, URL_SERVER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideDialog();
                String s = response.trim();
                if (!s.equals("")) {
                    Log.d("POS_checkpaytmqr", s);
                    try {
                        JSONObject object = new JSONObject(s);
                        // A response without "status" throws here and is only logged. The QR
                        // dialog then stays open, and the payment can be checked again.
                        if (object.getString("status").equals("success")) {
                            // The QR closes only on success; on failure it stays, and the check
                            // button can be pressed again.
                            qrDialog.dismiss();
                            if (object.has("txnid")) {
                                finalSelectedGateway.setFromQR(true);
                                String id = object.getString("txnid");
                                // The receipt id is the txnid the server returns, not the one this
                                // request was made with.
                                finalSelectedGateway.setReceiptid(id);
                                // Every list entry with the selected gateway's id is locked, and
                                // layoutvisible runs once per matching entry.
                                for (SelectedGateway selectedGateway : selectedGatewayList) {
                                    if (selectedGateway.getGatewayId().equals(finalSelectedGateway.getGatewayId())) {
                                        selectedGateway.setDisableAll(true);
                                        layoutvisible(pos);
                                    }
                                }
                                receiptid.setText(id);
                            }
                        } else {
                            if (object.has("msg")) {
                                Toast.makeText(PaymentMode.this, object.getString("msg"), Toast.LENGTH_SHORT).show();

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
                String localizedMessage = error.getMessage();
                String msg;
                if (error instanceof TimeoutError) {
                    msg = ERROR_TIME_OUT;
                } else if (error instanceof NoConnectionError) {
                    msg = ERROR_NO_CONNECTION;
                } else if (error instanceof AuthFailureError) {
                    msg = ERROR_AUTH_FAIL;
                } else if (error instanceof ServerError) {
                    msg = ERROR_SERVER;
                } else if (error instanceof NetworkError) {
                    msg = ERROR_NETWORK;
                } else if (error instanceof ParseError) {
                    msg = ERROR_PARSE;
                } else {
                    msg = localizedMessage;
                }
                toastmessage(msg);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        loginReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0f));
        queue.add(loginReq);
    }
}
