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
import com.android.volley.toolbox.Volley;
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
 * Screen for the advanced payment modes. It can fetch a payment QR code, confirm a payment by
 * mobile and OTP, or send a payment link by SMS and poll until it is paid. Every request is a form
 * POST to the server address stored in preferences, with an "action" name and the table id.
 */
public class PaymentModeAdvance extends BaseActivity {


    /**
     * The gateway whose receipt id is set after an OTP payment succeeds. Matching entries in
     * selectedGatewayList are compared against it by gateway id.
     */
    SelectedGateway finalSelectedGateway=new SelectedGateway();

    private List<SelectedGateway> selectedGatewayList=new ArrayList<>();

    SharedPreferences preferences;
    UserSessionManager userSessionManager;

    private String ERROR_TIME_OUT,ERROR_NO_CONNECTION,ERROR_AUTH_FAIL,ERROR_SERVER,ERROR_NETWORK,ERROR_PARSE;
    private RequestQueue queue;

    private Timer timer;

    /**
     * The number of polls made for the current payment link. It is written from both the UI thread
     * and the timer threads.
     */
    int checkPaymentCounter=0;
    InvoiceSummery invoiceSummery;
    private TextView tv_waiting;



    CustomEditText receiptid;
    Button btn_send_sms;

    /**
     * Asks the server for a payment QR code for the given amount. On success it shows the code
     * with its transaction id for the entry at pos.
     */
    private void getQRCode(String amount,int pos) {
        showDialog();

        queue = Volley.newRequestQueue(PaymentModeAdvance.this);
        String urls = preferences.getString(getString(R.string.pref_key_server), null);
        urls = AppConfig.getAPI(urls,userSessionManager.isSSLEnable());

        final String finalUrls = urls;
        final Map<String, String> params = new HashMap<>();
        params.put("action", "getpaytmqr");
        // The table id is sent with a "T" prefix. If the intent has no "tabid" extra, this becomes
        // "T0".
        params.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));
        params.put("amount", amount);
        params.put("token",userSessionManager.gettoken());

        // keep the session token out of the log
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("token");
        Log.d("POS_getpaytmqr",finalUrls + MyContext.getLinkParam(logParams.toString()));


        final StringRequest stringRequest = new StringRequest(Request.Method.POST, finalUrls, new Response.Listener<String>() {

            @Override
            public void onResponse(final String response) {
                hideDialog();
                // An empty or whitespace-only body is ignored. The progress dialog has already
                // been hidden.
                String response2 = response.trim();
                if (!response2.equals("")) {
                    Log.d("POS_getpaytmqr",response2);

                    try {
                        JSONObject obj = new JSONObject(response2);
                        // If "status" is absent, getString throws JSONException, which the catch
                        // below absorbs.
                        if (obj.getString("status").equals("success")) {
                            Bitmap bmp = null;
                            String txnid = null;

                            if (obj.has("path")) {
                                // "path" holds the image as Base64. If the bytes are not a valid
                                // image, decodeByteArray returns null and no dialog opens.
                                byte[] decodedString = Base64.decode(obj.getString("path"), Base64.DEFAULT);
                                DownloadQrCode obDodQr=new DownloadQrCode();
                                obDodQr.execute(obj.getString("path"));
                                bmp = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            }
                            if(obj.has("txnid")) {
                                txnid = obj.getString("txnid");
                            }
                            // The QR dialog opens only when the response has both a decodable
                            // image and a txnid. Otherwise nothing is shown.
                            if (bmp != null && txnid != null) {
                                showPayTMQRDialog(bmp, txnid, pos);
                            }

                        }
                        else{
                            if(obj.has("msg")) {
                                String alertmsg = obj.getString("msg");
                                Toast.makeText(PaymentModeAdvance.this, alertmsg, Toast.LENGTH_SHORT).show();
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
                String errorMsg;
                // NoConnectionError is a subclass of NetworkError in Volley, so it has to be
                // tested before NetworkError or it would get the generic network message. The same
                // order is used in every error listener in this class.
                if (error instanceof TimeoutError) {
                    errorMsg = ERROR_TIME_OUT;
                } else if (error instanceof NoConnectionError) {
                    errorMsg = ERROR_NO_CONNECTION;
                } else if (error instanceof AuthFailureError) {
                    errorMsg = ERROR_AUTH_FAIL;
                } else if (error instanceof ServerError) {
                    errorMsg = ERROR_SERVER;
                } else if (error instanceof NetworkError) {
                    errorMsg = ERROR_NETWORK;
                } else if (error instanceof ParseError) {
                    errorMsg = ERROR_PARSE;
                } else {
                    errorMsg = error.getMessage();
                }

                toastmessage(errorMsg);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };

        // The request times out after 60 s, with zero retries and no backoff. Volley therefore
        // never re-sends this payment request on its own.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0f));
        queue.add(stringRequest);
    }

    /**
     * Sends the customer's mobile number and OTP to the server. On success it stores the returned
     * txnid as the receipt id of the selected gateway and locks that gateway.
     */
    private void actionPaytmOtp(String mobile,String otp,String amount,int pos) {
        showDialog();
        queue = Volley.newRequestQueue(PaymentModeAdvance.this);
        String urls = preferences.getString(getString(R.string.pref_key_server), null);
        urls = AppConfig.getAPI(urls,userSessionManager.isSSLEnable());

        final String finalUrls = urls;
        final Map<String, String> params = new HashMap<>();
        params.put("action", "paytmotp");
        params.put("mobile", mobile);
        params.put("topt", otp);
        params.put("amount", amount);
        params.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));
        params.put("token",userSessionManager.gettoken());
        // keep the session token out of the log
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("token");
        Log.d("POS_paytmotp",finalUrls + MyContext.getLinkParam(logParams.toString()));


        final StringRequest stringRequest = new StringRequest(Request.Method.POST, finalUrls, new Response.Listener<String>() {

            @Override
            public void onResponse(final String response) {
                hideDialog();
                String response2 = response.trim();
                if (!response2.equals("")) {
                    Log.d("POS_paytmotp",response2);
                    try {
                        JSONObject obj = new JSONObject(response2);
                        if (obj.getString("status").equals("success")) {
                            if(obj.has("txnid")) {
                                String txnid = obj.getString("txnid").trim();
                                finalSelectedGateway.setReceiptid(txnid);
                                for(SelectedGateway gatewayobj:selectedGatewayList){
                                    // Every gateway in the list with the same id is locked, and
                                    // layoutvisible(pos) runs once for each match.
                                    if(gatewayobj.getGatewayId().equals(finalSelectedGateway.getGatewayId())){
                                        gatewayobj.setDisableAll(true);
                                        layoutvisible(pos);
                                    }
                                }
                                receiptid.setText(txnid);

                            }
                        }else{
                            if(obj.has("msg")) {
                                String alertmsg = obj.getString("msg");
                                Toast.makeText(PaymentModeAdvance.this, alertmsg, Toast.LENGTH_SHORT).show();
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
                String errorMsg;
                if (error instanceof TimeoutError) {
                    errorMsg = ERROR_TIME_OUT;
                } else if (error instanceof NoConnectionError) {
                    errorMsg = ERROR_NO_CONNECTION;
                } else if (error instanceof AuthFailureError) {
                    errorMsg = ERROR_AUTH_FAIL;
                } else if (error instanceof ServerError) {
                    errorMsg = ERROR_SERVER;
                } else if (error instanceof NetworkError) {
                    errorMsg = ERROR_NETWORK;
                } else if (error instanceof ParseError) {
                    errorMsg = ERROR_PARSE;
                } else {
                    errorMsg = error.getMessage();
                }

                toastmessage(errorMsg);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0f));
        queue.add(stringRequest);
    }

    /**
     * Asks the server to text a payment link for the total to the given mobile number. If that
     * succeeds, it starts polling for payment.
     */
    private void sendPaymentLink(final String mobile,final String total) {
        showDialog();
        queue = Volley.newRequestQueue(PaymentModeAdvance.this);
        String urls = preferences.getString(getString(R.string.pref_key_server), null);
        urls = AppConfig.getAPI(urls,userSessionManager.isSSLEnable());

        final String finalUrls = urls;
        final Map<String, String> params = new HashMap<>();
        params.put("action", "sendpaymentlink");
        params.put("mobile", mobile);
        params.put("total", total);
        params.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));
        params.put("token",userSessionManager.gettoken());
        // keep the session token out of the log
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("token");
        Log.d("POS_sendpaymentlink",finalUrls + MyContext.getLinkParam(logParams.toString()));


        final StringRequest stringRequest = new StringRequest(Request.Method.POST, finalUrls, new Response.Listener<String>() {

            @Override
            public void onResponse(final String response) {
                hideDialog();

                String response2 = response.trim();
                if (!response2.equals("")) {
                    Log.d("POS_sendpaymentlink",response2);
                    try {
                        JSONObject obj = new JSONObject(response2);
                        if (obj.has("status") && obj.getString("status").trim().equals("success")) {
                            // The button stays disabled while polling runs. It is enabled again
                            // when the payment succeeds or when the poll limit is reached.
                            btn_send_sms.setEnabled(false);
                            // The counter is reset so that each newly sent link gets its own full
                            // polling budget.
                            checkPaymentCounter=0;
                            Toast.makeText(PaymentModeAdvance.this, R.string.msg_link_send_success, Toast.LENGTH_SHORT).show();

                            // Polling is keyed by the smsid the server returned. If that field is
                            // absent, getString throws and the catch below ends the handler.
                            checkPayment(obj.getString("smsid"));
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
                String errorMsg;
                if (error instanceof TimeoutError) {
                    errorMsg = ERROR_TIME_OUT;
                } else if (error instanceof NoConnectionError) {
                    errorMsg = ERROR_NO_CONNECTION;
                } else if (error instanceof AuthFailureError) {
                    errorMsg = ERROR_AUTH_FAIL;
                } else if (error instanceof ServerError) {
                    errorMsg = ERROR_SERVER;
                } else if (error instanceof NetworkError) {
                    errorMsg = ERROR_NETWORK;
                } else if (error instanceof ParseError) {
                    errorMsg = ERROR_PARSE;
                } else {
                    errorMsg = error.getMessage();
                }

                toastmessage(errorMsg);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0f));
        queue.add(stringRequest);
    }

    /**
     * A single payment-status poll for the given smsid. It reschedules itself through
     * setPaymentTimer until the payment succeeds or the limit is reached. It is first called on
     * the UI thread and later from timer threads.
     */
    private void checkPayment(final String smsid) {
        checkPaymentCounter++;
        // The poll number is appended to the waiting text so the user can see progress, for
        // example the message followed by 3 on the third poll.
        final String waitingText=getString(R.string.msg_waiting_for_payment)+checkPaymentCounter;

        tv_waiting.setVisibility(View.VISIBLE);
        // On every poll after the first, checkPayment is called from the Timer's background
        // thread, so the text change is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_waiting.setText(waitingText);
            }
        });



        queue = Volley.newRequestQueue(PaymentModeAdvance.this);
        String urls = preferences.getString(getString(R.string.pref_key_server), null);
        urls = AppConfig.getAPI(urls,userSessionManager.isSSLEnable());

        final String finalUrls = urls;
        final Map<String, String> params = new HashMap<>();
        params.put("action", "checkpayment");
        params.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));
        params.put("token",userSessionManager.gettoken());
        params.put("smsid",smsid);
        // keep the session token out of the log
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("token");
        Log.d("POS_checkpayment",finalUrls + MyContext.getLinkParam(logParams.toString()));


        final StringRequest stringRequest = new StringRequest(Request.Method.POST, finalUrls, new Response.Listener<String>() {

            @Override
            public void onResponse(final String response) {

                String response2 = response.trim();
                if (!response2.equals("")) {
                    Log.d("POS_checkpayment",response2);
                    try {
                        JSONObject obj = new JSONObject(response2);
                        if (obj.has("status")) {
                            if(obj.getString("status").trim().equals("success")){
                                if(obj.has("detail")){
                                    JSONObject detailObj=obj.getJSONObject("detail");
                                    if(detailObj.has("transid")){
                                        // The receipt id is filled in only when the server sends
                                        // detail.transid.
                                        receiptid.setText(detailObj.getString("transid"));
                                    }
                                }

                                // The waiting label and button are reset before the success dialog
                                // opens.
                                tv_waiting.setVisibility(View.GONE);
                                btn_send_sms.setEnabled(true);
                                alertSuccessDialog();
                            } else {
                                // poll again until the attempt limit is reached
                                if(checkPaymentCounter<20){
                                    setPaymentTimer(smsid);
                                }else{
                                    tv_waiting.setVisibility(View.GONE);
                                    btn_send_sms.setEnabled(true);
                                    Toast.makeText(PaymentModeAdvance.this, R.string.err_msg_payment_unsuccess, Toast.LENGTH_SHORT).show();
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
                // A failed poll is retried after the same 10 s delay, and each failure also shows
                // its own toast.
                setPaymentTimer(smsid);
                String errorMsg;
                if (error instanceof TimeoutError) {
                    errorMsg = ERROR_TIME_OUT;
                } else if (error instanceof NoConnectionError) {
                    errorMsg = ERROR_NO_CONNECTION;
                } else if (error instanceof AuthFailureError) {
                    errorMsg = ERROR_AUTH_FAIL;
                } else if (error instanceof ServerError) {
                    errorMsg = ERROR_SERVER;
                } else if (error instanceof NetworkError) {
                    errorMsg = ERROR_NETWORK;
                } else if (error instanceof ParseError) {
                    errorMsg = ERROR_PARSE;
                } else {
                    errorMsg = error.getMessage();
                }

                toastmessage(errorMsg);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0f));
        queue.add(stringRequest);
    }

    /**
     * Plays the notification sound and shows the success dialog without breaking the activity's
     * immersive full-screen mode.
     */
    private void alertSuccessDialog() {

        AlertDialog.Builder alert = new AlertDialog.Builder(PaymentModeAdvance.this);
        alert.setTitle(R.string.dialog_title_success);
        alert.setMessage(R.string.msg_payment_success);
        alert.setPositiveButton(R.string.lbl_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                // The same sequence is repeated on the activity window so the navigation bar stays
                // hidden after the dialog closes.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        });

        // If the notification sound cannot play, this is caught so the success dialog is still
        // shown.
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AlertDialog dialog=alert.create();
        // The window is made non-focusable before show() so the dialog does not bring back the
        // system bars. Immersive mode is then applied to the dialog's decor view, and the flag is
        // cleared so the dialog can take input.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.show();
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Schedules the next checkPayment for the same smsid, to run once.
     */
    private void setPaymentTimer(final String smsid){
        // The delay is 10 000 ms, so there are 10 s between the end of one poll and the start of
        // the next.
        Long delay=10000L;
        // Each call creates a new Timer with one task that runs once. The timer field only refers
        // to the most recent one.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                checkPayment(smsid);
            }
        }, delay);
    }

    /**
     * The first step of a chain: it writes the invoice's client id to the "clientid" field of the
     * table. That is followed by "clientidtmp" and then updateClientName.
     */
    private void updateClientId(final int pos) {

        showDialog();
        queue = Volley.newRequestQueue(PaymentModeAdvance.this);

        String urls = preferences.getString(getString(R.string.pref_key_server), null);
        // This also overwrites the static AppConfig.Main_Link, which is shared with other code.
        AppConfig.Main_Link = AppConfig.getAPI(urls,userSessionManager.isSSLEnable());

        String urls2 = AppConfig.Main_Link;

        final Map<String, String> params = new HashMap<>();
        params.put("action", "updatecell");
        params.put("token", userSessionManager.gettoken());
        params.put("field", "clientid");
        params.put("value", invoiceSummery.getClientid());
        params.put("update", "true");
        params.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));
        // keep the session token out of the log
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("token");
        Log.d("POS_updatecell_clientid",urls2+MyContext.getLinkParam(logParams.toString()));

        final StringRequest stringRequest = new StringRequest(Request.Method.POST, urls2, new Response.Listener<String>() {

            @Override
            public void onResponse(final String response) {
                // The progress dialog stays up instead of being hidden, because the next update in
                // the chain starts straight away.
                showDialog();
                String response1 = response.trim();

                if (!response1.equals("")) {
                    Log.d("POS_updatecell_clientid",response);
                }
                // The next update runs after any response, whatever its content. The chain only
                // stops on a network or server error.
                updateClientIdTmp(pos);
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                String errorMsg;
                if (error instanceof TimeoutError) {
                    errorMsg = ERROR_TIME_OUT;
                } else if (error instanceof NoConnectionError) {
                    errorMsg = ERROR_NO_CONNECTION;
                } else if (error instanceof AuthFailureError) {
                    errorMsg = ERROR_AUTH_FAIL;
                } else if (error instanceof ServerError) {
                    errorMsg = ERROR_SERVER;
                } else if (error instanceof NetworkError) {
                    errorMsg = ERROR_NETWORK;
                } else if (error instanceof ParseError) {
                    errorMsg = ERROR_PARSE;
                } else {
                    errorMsg = error.getMessage();
                }
                toastmessage(errorMsg);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0f));
        queue.add(stringRequest);
    }

    /**
     * The second step of the chain: it writes the same client id to "clientidtmp", then continues
     * with updateClientName.
     */
    private void updateClientIdTmp(final int pos) {
        showDialog();

        queue = Volley.newRequestQueue(PaymentModeAdvance.this);

        String urls = preferences.getString(getString(R.string.pref_key_server), null);
        AppConfig.Main_Link = AppConfig.getAPI(urls,userSessionManager.isSSLEnable());

        String urls2 = AppConfig.Main_Link;

        final Map<String, String> params = new HashMap<>();
        params.put("action", "updatecell");
        params.put("token", userSessionManager.gettoken());
        params.put("field", "clientidtmp");
        params.put("value", invoiceSummery.getClientid());
        params.put("update", "true");
        params.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));
        // keep the session token out of the log
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("token");
        Log.d("POS_updatecell_clienttmp",urls2+MyContext.getLinkParam(logParams.toString()));

        final StringRequest stringRequest = new StringRequest(Request.Method.POST, urls2, new Response.Listener<String>() {

            @Override
            public void onResponse(final String response) {
                showDialog();
                String response1 = response.trim();

                if (!response1.equals("")) {
                    Log.d("POS_updatecell_clienttmp",response);
                }
                updateClientName(pos);
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                String errorMsg;
                if (error instanceof TimeoutError) {
                    errorMsg = ERROR_TIME_OUT;
                } else if (error instanceof NoConnectionError) {
                    errorMsg = ERROR_NO_CONNECTION;
                } else if (error instanceof AuthFailureError) {
                    errorMsg = ERROR_AUTH_FAIL;
                } else if (error instanceof ServerError) {
                    errorMsg = ERROR_SERVER;
                } else if (error instanceof NetworkError) {
                    errorMsg = ERROR_NETWORK;
                } else if (error instanceof ParseError) {
                    errorMsg = ERROR_PARSE;
                } else {
                    errorMsg = error.getMessage();
                }
                toastmessage(errorMsg);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0f));
        queue.add(stringRequest);
    }


}
