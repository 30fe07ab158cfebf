package com.ralvevio.pos.restaurant.activities;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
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
import com.ralvevio.pos.restaurant.ExtraMy.CustomEditText;
import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.base.BaseActivity;
import com.ralvevio.pos.restaurant.config.AppConfig;
import com.ralvevio.pos.restaurant.library.MyContext;
import com.ralvevio.pos.restaurant.listutils.model.InvoiceSummery;
import com.ralvevio.pos.restaurant.listutils.model.SelectedGateway;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment screen for one table. Every server call here is a POST to the address built by
 * AppConfig.getAPI from the saved server preference and the SSL setting, carries an "action" name
 * and the session token, and gets its reply delivered by Volley on the main thread, so the
 * listeners may touch views directly.
 */
public class PaymentMode extends BaseActivity {
    private String ERROR_TIME_OUT;
    private String ERROR_NO_CONNECTION;
    private String ERROR_AUTH_FAIL;
    private String ERROR_SERVER;
    private String ERROR_NETWORK;
    private String ERROR_PARSE;
    private RequestQueue queue;
    SharedPreferences preferences;
    UserSessionManager userSessionManager;
    SelectedGateway finalSelectedGateway = new SelectedGateway();
    private List<SelectedGateway> selectedGatewayList = new ArrayList<>();
    InvoiceSummery invoiceSummery;

    CustomEditText receiptid;
    private TextView tv_waiting;
    Button btn_send_sms;
    int checkPaymentCounter = 0;
    private Timer timer;

    /**
     * Asks the server for a QR code for the given amount. The dialog opens only when the reply has
     * both a decodable image in "path" and a "txnid".
     */
    private void getQRCode(String amount, final int pos) {
        showDialog();
        queue = getRequest();
        String server = preferences.getString(getString(R.string.pref_key_server), null);
        String tempLink = AppConfig.getAPI(server, userSessionManager.isSSLEnable());
        final Map<String, String> params = new HashMap<>();
        params.put("action", "getpaytmqr");
        // The table id is sent with a "T" prefix. Without the intent extra this becomes "T0".
        params.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));
        params.put("amount", amount);
        params.put("token", userSessionManager.gettoken());
        // the session token is kept out of the log
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("token");
        Log.d("POS_getpaytmqr", tempLink + MyContext.getLinkParam(logParams.toString()));
        StringRequest jsonReq = new StringRequest(Request.Method.POST, tempLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String Response) {
                hideDialog();
                Response = Response.trim();
                if (!Response.equals("")) {
                    Log.d("POS_getpaytmqr", Response);
                    try {
                        JSONObject jobj = new JSONObject(Response);
                        // A reply without "status" throws JSONException, which is caught below;
                        // the reply is then dropped with no message to the user.
                        String status = jobj.getString("status");
                        if (status.equals("success")) {
                            Bitmap bitmap = null;
                            String txnid = null;
                            if (jobj.has("path")) {
                                byte[] decodedString = Base64.decode(jobj.getString("path"), Base64.DEFAULT);
                                new DownloadQrCode().execute(jobj.getString("path"));
                                // decodeByteArray returns null for bytes it cannot read as an
                                // image, which leaves bitmap null and skips the dialog.
                                bitmap = BitmapFactory.decodeByteArray(decodedString, 0,
                                        decodedString.length);
                            }
                            if (jobj.has("txnid")) {
                                txnid = jobj.getString("txnid");
                            }
                            if (bitmap != null && txnid != null) {
                                showPayTMQRDialog(bitmap, txnid, pos);
                            }

                        } else {
                            if (jobj.has("msg")) {
                                Toast.makeText(PaymentMode.this, jobj.getString("msg"), Toast.LENGTH_SHORT).show();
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
                String errorMessage;
                // Order matters: in Volley NoConnectionError is a subclass of NetworkError, so it
                // must be tested first or it would be reported with the network message.
                if (error instanceof TimeoutError) {
                    errorMessage = ERROR_TIME_OUT;
                } else if (error instanceof NoConnectionError) {
                    errorMessage = ERROR_NO_CONNECTION;
                } else if (error instanceof AuthFailureError) {
                    errorMessage = ERROR_AUTH_FAIL;
                } else if (error instanceof ServerError) {
                    errorMessage = ERROR_SERVER;
                } else if (error instanceof NetworkError) {
                    errorMessage = ERROR_NETWORK;
                } else if (error instanceof ParseError) {
                    errorMessage = ERROR_PARSE;
                } else {
                    errorMessage = error.getMessage();
                }
                toastmessage(errorMessage);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        // 60 000 ms timeout with zero retries, so a POST that timed out is not sent to the server
        // a second time.
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0f));
        queue.add(jsonReq);
    }

    /**
     * Sends the customer's mobile number and OTP for the given amount. On success, the returned
     * transaction id becomes the receipt id of the selected gateway.
     */
    private void actionPaytmOtp(String mobile, String otp, String amount, final int pos) {
        showDialog();
        queue = getRequest();
        String server = preferences.getString(getString(R.string.pref_key_server), null);
        String tempLink = AppConfig.getAPI(server, userSessionManager.isSSLEnable());
        final Map<String, String> params = new HashMap<>();
        params.put("action", "paytmotp");
        params.put("mobile", mobile);
        params.put("topt", otp);
        params.put("amount", amount);
        params.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));
        params.put("token", userSessionManager.gettoken());
        // the session token is kept out of the log
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("token");
        Log.d("POS_paytmotp", tempLink + MyContext.getLinkParam(logParams.toString()));
        StringRequest jsonReq = new StringRequest(Request.Method.POST, tempLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String Response) {
                hideDialog();
                Response = Response.trim();
                if (!Response.equals("")) {
                    Log.d("POS_paytmotp", Response);
                    try {
                        JSONObject jobj = new JSONObject(Response);
                        String status = jobj.getString("status");
                        if (status.equals("success")) {
                            if (jobj.has("txnid")) {
                                String txnid = jobj.getString("txnid").trim();
                                finalSelectedGateway.setReceiptid(txnid);
                                // Every list entry with the selected gateway's id is locked, and
                                // layoutvisible(pos) is called once per match.
                                for (SelectedGateway selGate : selectedGatewayList) {
                                    if (selGate.getGatewayId().equals(finalSelectedGateway.getGatewayId())) {
                                        selGate.setDisableAll(true);
                                        layoutvisible(pos);
                                    }
                                }
                                receiptid.setText(txnid);
                            }

                        } else {
                            if (jobj.has("msg")) {
                                Toast.makeText(PaymentMode.this, jobj.getString("msg"), Toast.LENGTH_SHORT).show();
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
                String errorMessage;
                if (error instanceof TimeoutError) {
                    errorMessage = ERROR_TIME_OUT;
                } else if (error instanceof NoConnectionError) {
                    errorMessage = ERROR_NO_CONNECTION;
                } else if (error instanceof AuthFailureError) {
                    errorMessage = ERROR_AUTH_FAIL;
                } else if (error instanceof ServerError) {
                    errorMessage = ERROR_SERVER;
                } else if (error instanceof NetworkError) {
                    errorMessage = ERROR_NETWORK;
                } else if (error instanceof ParseError) {
                    errorMessage = ERROR_PARSE;
                } else {
                    errorMessage = error.getMessage();
                }
                toastmessage(errorMessage);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0f));
        queue.add(jsonReq);
    }

    /**
     * SMS GATEWAY
     **/
    private void sendPaymentLink(String phone, String total) {
        // Asks the server to send a payment link for the total to the given phone, then starts
        // polling with the returned "smsid".
        showDialog();
        queue = getRequest();
        String server = preferences.getString(getString(R.string.pref_key_server), null);
        String tempLink = AppConfig.getAPI(server, userSessionManager.isSSLEnable());
        final Map<String, String> params = new HashMap<>();
        params.put("action", "sendpaymentlink");
        params.put("mobile", phone);
        params.put("total", total);
        params.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));
        params.put("token", userSessionManager.gettoken());
        // the session token is kept out of the log
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("token");
        Log.d("POS_sendpaymentlink", tempLink + MyContext.getLinkParam(logParams.toString()));
        StringRequest jsonReq = new StringRequest(Request.Method.POST, tempLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String Response) {
                hideDialog();
                Response = Response.trim();
                if (!Response.equals("")) {
                    Log.d("POS_sendpaymentlink", Response);
                    try {
                        JSONObject jobj = new JSONObject(Response);
                        if (jobj.has("status") && jobj.getString("status").trim().equals("success")) {
                            // Kept disabled while polling so a second link cannot be sent. It is
                            // enabled again on a successful payment or when polling gives up.
                            btn_send_sms.setEnabled(false);
                            // Reset before the first poll so the waiting text starts at 1 and a
                            // new link gets a full 20 attempts.
                            checkPaymentCounter = 0;
                            Toast.makeText(PaymentMode.this, R.string.msg_link_send_success, Toast.LENGTH_SHORT).show();
                            // A success reply without "smsid" throws here, after the button was
                            // disabled and the toast was shown. Polling then never starts.
                            checkPayment(jobj.getString("smsid"));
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
                String errorMessage;
                if (error instanceof TimeoutError) {
                    errorMessage = ERROR_TIME_OUT;
                } else if (error instanceof NoConnectionError) {
                    errorMessage = ERROR_NO_CONNECTION;
                } else if (error instanceof AuthFailureError) {
                    errorMessage = ERROR_AUTH_FAIL;
                } else if (error instanceof ServerError) {
                    errorMessage = ERROR_SERVER;
                } else if (error instanceof NetworkError) {
                    errorMessage = ERROR_NETWORK;
                } else if (error instanceof ParseError) {
                    errorMessage = ERROR_PARSE;
                } else {
                    errorMessage = error.getMessage();
                }
                toastmessage(errorMessage);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0f));
        queue.add(jsonReq);
    }

    /**
     * Polls the server for the payment behind an SMS link. Each call raises checkPaymentCounter by
     * one; a non-success reply schedules the next poll 10 s later until the counter reaches 20.
     * That gives 20 requests and at least 19 × 10 s = 190 s of waiting before the screen gives up.
     */
    private void checkPayment(final String smsid) {
        checkPaymentCounter++;
        final String wait = getString(R.string.msg_waiting_for_payment) + checkPaymentCounter;
        tv_waiting.setVisibility(View.VISIBLE);
        // This method also runs from the Timer thread through setPaymentTimer, so the text change
        // is posted to the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                tv_waiting.setText(wait);
            }
        });
        queue = getRequest();
        String server = preferences.getString(getString(R.string.pref_key_server), null);
        String tempLink = AppConfig.getAPI(server, userSessionManager.isSSLEnable());
        final Map<String, String> params = new HashMap<>();
        params.put("action", "checkpayment");
        params.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));
        params.put("token", userSessionManager.gettoken());
        params.put("smsid", smsid);
        // the session token is kept out of the log
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("token");
        Log.d("POS_checkpayment", tempLink + MyContext.getLinkParam(logParams.toString()));
        StringRequest jsonReq = new StringRequest(Request.Method.POST, tempLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String Response) {
                // No progress dialog is shown while polling; tv_waiting shows the attempt count
                // instead, so there is nothing to hide here.
                Response = Response.trim();
                if (!Response.equals("")) {
                    Log.d("POS_checkpayment", Response);
                    try {
                        JSONObject jobj = new JSONObject(Response);
                        if (jobj.has("status")) {
                            if (jobj.getString("status").trim().equals("success")) {
                                if (jobj.has("detail")) {
                                    JSONObject jDet = jobj.getJSONObject("detail");
                                    if (jDet.has("transid")) {
                                        receiptid.setText(jDet.getString("transid"));
                                    }
                                }
                                tv_waiting.setVisibility(View.GONE);
                                btn_send_sms.setEnabled(true);
                                alertSuccessDialog();
                            } else {
                                // The counter already includes this request, so the 20th
                                // non-success reply ends the polling and gives the send button
                                // back.
                                if (checkPaymentCounter < 20) {
                                    setPaymentTimer(smsid);
                                } else {
                                    tv_waiting.setVisibility(View.GONE);
                                    btn_send_sms.setEnabled(true);
                                    Toast.makeText(PaymentMode.this, R.string.err_msg_payment_unsuccess, Toast.LENGTH_SHORT).show();
                                }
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
                // An error reply schedules another poll without checking checkPaymentCounter. The
                // limit of 20 applies only when the server answers with a non-success status.
                setPaymentTimer(smsid);
                String errorMessage;
                if (error instanceof TimeoutError) {
                    errorMessage = ERROR_TIME_OUT;
                } else if (error instanceof NoConnectionError) {
                    errorMessage = ERROR_NO_CONNECTION;
                } else if (error instanceof AuthFailureError) {
                    errorMessage = ERROR_AUTH_FAIL;
                } else if (error instanceof ServerError) {
                    errorMessage = ERROR_SERVER;
                } else if (error instanceof NetworkError) {
                    errorMessage = ERROR_NETWORK;
                } else if (error instanceof ParseError) {
                    errorMessage = ERROR_PARSE;
                } else {
                    errorMessage = error.getMessage();
                }
                toastmessage(errorMessage);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0f));
        queue.add(jsonReq);
    }

    /**
     * Shows the payment-success alert and plays the default notification sound.
     */
    private void alertSuccessDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(R.string.dialog_title_success);
        adb.setMessage(R.string.msg_payment_success);
        adb.setPositiveButton(R.string.lbl_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // The same not-focusable, immersive, clear sequence is applied to the activity
                // window after dismissing, so the bars stay hidden.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                getWindow()
                        .getDecorView()
                        .setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        });
        // Any failure in playing the sound, including a null ringtone, is caught here so the alert
        // still appears.
        try {
            Uri notification = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(
                    getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AlertDialog ad = adb.create();
        // Not focusable before show(), so the dialog window does not take focus and bring back the
        // system bars.
        ad.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        ad.show();
        ad.getWindow()
                .getDecorView()
                .setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Cleared only after the immersive flags are copied to the dialog's decor view, so the OK
        // button can take input again.
        ad.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }


    /**
     * One-shot delay of 10 000 ms. A new Timer is created on every call and replaces the field.
     * The task runs on the Timer's own thread, not the UI thread.
     */
    private void setPaymentTimer(final String smsid) {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                checkPayment(smsid);
            }
        }, 10000);
    }

    /**
     * First step of a chain: updateClientId → updateClientIdTmp → updateClientName →
     * updateClientPhone. Each step starts only after the previous one gets a reply. An error ends
     * the chain, hides the dialog and shows a toast.
     */
    private void updateClientId(final int pos) {
        showDialog();
        queue = getRequest();
        String server = preferences.getString(getString(R.string.pref_key_server), null);
        // Also writes the shared AppConfig.Main_Link. The later steps in the chain only use a
        // local address.
        AppConfig.Main_Link = AppConfig.getAPI(server, userSessionManager.isSSLEnable());
        String tempLink = AppConfig.Main_Link;
        final Map<String, String> params = new HashMap<>();
        params.put("action", "updatecell");
        params.put("token", userSessionManager.gettoken());
        params.put("field", "clientid");
        params.put("value", invoiceSummery.getClientid());
        params.put("update", "true");
        params.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));
        // the session token is kept out of the log
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("token");
        Log.d("POS_updatecell_clientid", tempLink + MyContext.getLinkParam(logParams.toString()));
        StringRequest jsonReq = new StringRequest(Request.Method.POST, tempLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String Response) {
                // The dialog stays up and the chain moves on whatever the reply says. Only a
                // Volley error stops it.
                showDialog();
                if (!Response.trim().equals("")) {
                    Log.d("POS_updatecell_clientid", Response);
                }
                updateClientIdTmp(pos);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                String errorMessage;
                if (error instanceof TimeoutError) {
                    errorMessage = ERROR_TIME_OUT;
                } else if (error instanceof NoConnectionError) {
                    errorMessage = ERROR_NO_CONNECTION;
                } else if (error instanceof AuthFailureError) {
                    errorMessage = ERROR_AUTH_FAIL;
                } else if (error instanceof ServerError) {
                    errorMessage = ERROR_SERVER;
                } else if (error instanceof NetworkError) {
                    errorMessage = ERROR_NETWORK;
                } else if (error instanceof ParseError) {
                    errorMessage = ERROR_PARSE;
                } else {
                    errorMessage = error.getMessage();
                }
                toastmessage(errorMessage);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0f));
        queue.add(jsonReq);
    }

    /**
     * Second step of the chain. It writes "clientidtmp" for the same table.
     */
    private void updateClientIdTmp(final int pos) {
        showDialog();
        queue = getRequest();
        String server = preferences.getString(getString(R.string.pref_key_server), null);
        String tempLink = AppConfig.getAPI(server, userSessionManager.isSSLEnable());
        final Map<String, String> params = new HashMap<>();
        params.put("action", "updatecell");
        params.put("token", userSessionManager.gettoken());
        params.put("field", "clientidtmp");
        // Sends the same client id as the "clientid" step.
        params.put("value", invoiceSummery.getClientid());
        params.put("update", "true");
        params.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));
        // the session token is kept out of the log
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("token");
        Log.d("POS_updatecell_clienttmp", tempLink + MyContext.getLinkParam(logParams.toString()));
        StringRequest jsonReq = new StringRequest(Request.Method.POST, tempLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String Response) {
                showDialog();
                if (!Response.trim().equals("")) {
                    Log.d("POS_updatecell_clienttmp", Response);
                }
                updateClientName(pos);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                String errorMessage;
                if (error instanceof TimeoutError) {
                    errorMessage = ERROR_TIME_OUT;
                } else if (error instanceof NoConnectionError) {
                    errorMessage = ERROR_NO_CONNECTION;
                } else if (error instanceof AuthFailureError) {
                    errorMessage = ERROR_AUTH_FAIL;
                } else if (error instanceof ServerError) {
                    errorMessage = ERROR_SERVER;
                } else if (error instanceof NetworkError) {
                    errorMessage = ERROR_NETWORK;
                } else if (error instanceof ParseError) {
                    errorMessage = ERROR_PARSE;
                } else {
                    errorMessage = error.getMessage();
                }
                toastmessage(errorMessage);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0f));
        queue.add(jsonReq);
    }

    /**
     * Third step of the chain. It writes the client name and then moves on to the phone number.
     */
    private void updateClientName(final int pos) {
        showDialog();
        queue = getRequest();
        String server = preferences.getString(getString(R.string.pref_key_server), null);
        String tempLink = AppConfig.getAPI(server, userSessionManager.isSSLEnable());
        final Map<String, String> params = new HashMap<>();
        params.put("action", "updatecell");
        params.put("token", userSessionManager.gettoken());
        params.put("field", "clientname");
        params.put("value", invoiceSummery.getClientName());
        params.put("update", "true");
        params.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));
        // the session token is kept out of the log
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("token");
        Log.d("POS_updatecell_clientname", tempLink + MyContext.getLinkParam(logParams.toString()));
        StringRequest jsonReq = new StringRequest(Request.Method.POST, tempLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String Response) {
                showDialog();
                if (!Response.trim().equals("")) {
                    Log.d("POS_updatecell_clientname", Response);
                }
                updateClientPhone(pos);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                String errorMessage;
                if (error instanceof TimeoutError) {
                    errorMessage = ERROR_TIME_OUT;
                } else if (error instanceof NoConnectionError) {
                    errorMessage = ERROR_NO_CONNECTION;
                } else if (error instanceof AuthFailureError) {
                    errorMessage = ERROR_AUTH_FAIL;
                } else if (error instanceof ServerError) {
                    errorMessage = ERROR_SERVER;
                } else if (error instanceof NetworkError) {
                    errorMessage = ERROR_NETWORK;
                } else if (error instanceof ParseError) {
                    errorMessage = ERROR_PARSE;
                } else {
                    errorMessage = error.getMessage();
                }
                toastmessage(errorMessage);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0f));
        queue.add(jsonReq);
    }

}
