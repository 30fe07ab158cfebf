package com.ralvevio.pos.restaurant.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import com.ralvevio.pos.restaurant.display.DisplayMessage;
import com.ralvevio.pos.restaurant.library.MyContext;
import com.ralvevio.pos.restaurant.listutils.model.AdvancePaidTables;
import com.ralvevio.pos.restaurant.listutils.model.InvoiceSummery;
import com.ralvevio.pos.restaurant.listutils.model.PaymentGetwayList;
import com.ralvevio.pos.restaurant.listutils.model.PrintData;
import com.ralvevio.pos.restaurant.listutils.model.PrinterList;
import com.ralvevio.pos.restaurant.listutils.model.UserDetailList;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import org.json.JSONException;
import org.json.JSONObject;

// Advance payment flow: sending the invoice fields, saving the invoice, flagging the table for
// printing from the device and loading invoice details for printing or the payment screen.
public class PaymentModeAdvance extends BaseActivity {

    final ArrayList<PaymentGetwayList> paymentGetwayLists = new ArrayList<>();
    final List<UserDetailList> userDetailLists = new ArrayList<>();
    UserSessionManager userSessionManager;
    InvoiceSummery invoiceSummery;
    SharedPreferences preferences;
    Spinner complymentryspineer;
    String amount, name;
    /**
     * Number of sendinvoice calls started in the current genrateinvoice pass.
     */
    int loadround = 0;
    CustomEditText lastdigit, receiptid, notes1, roomno;
    TextView txtchange, change;
    PrintData printData;
    boolean browserview = false;
    DisplayMessage screen;
    private Timer timer;
    /**
     * Position in advancePaidTablesList that is removed after the invoice details load; -1 until
     * set.
     */
    private int INDEX = -1;
    private Gson gson = new Gson();
    /**
     * Gson needs this TypeToken to keep the AdvancePaidTables element type when the list is
     * serialized.
     */
    private Type type = new TypeToken<List<AdvancePaidTables>>() {
    }.getType();
    private List<AdvancePaidTables> advancePaidTablesList = new ArrayList<>();
    private String ERROR_TIME_OUT;
    private String ERROR_NO_CONNECTION;
    private String ERROR_AUTH_FAIL;
    private String ERROR_SERVER;
    private String ERROR_NETWORK;
    private String ERROR_PARSE;

    private RequestQueue queue;

    /**
     * Sends the amount and each extra field that the gateway at position i asks for. Saves the
     * invoice directly when it asks for none.
     */
    private void genrateinvoice(int i) {
        // loadround counts the sendinvoice calls started in this pass, one for the amount and one
        // per extra field. Change and complementary add two each.
        loadround = 0;
        showDialog();
        loadround++;
        screen.ShowMessage(getString(R.string.lbl_thank_you));
        sendinvoice("amount", amount, name, true);
        if (paymentGetwayLists.get(i).getChange() == 1) {
            loadround++;
            sendinvoice("cash", change.getText().toString().trim(), name, true);
            loadround++;
            sendinvoice("change", txtchange.getText().toString().trim(), name, true);
        }
        if (paymentGetwayLists.get(i).getLastdigit() == 1) {
            sendinvoice("lastdigit", lastdigit.getText().toString().trim(), name, true);
            loadround++;
        }
        if (paymentGetwayLists.get(i).getReceiptid() == 1) {
            loadround++;
            sendinvoice("receiptid", receiptid.getText().toString().trim(), name, true);
        }

        if (paymentGetwayLists.get(i).getRoomno() == 1) {
            loadround++;
            sendinvoice("roomno", roomno.getText().toString().trim(), name, true);
        }

        if (paymentGetwayLists.get(i).getComplementary() == 1) {
            // Spinner position 0 means no user was chosen. The other positions index
            // userDetailLists directly, so the list must line up with the spinner entries. With no
            // user chosen, the toast shows but the remaining fields are still sent.
            if (complymentryspineer.getSelectedItemPosition() != 0) {
                loadround++;
                sendinvoice("complementary", userDetailLists.get(complymentryspineer.getSelectedItemPosition()).getUsername(), name, true);
                loadround++;
                sendinvoice("complementaryby", String.valueOf(userDetailLists.get(complymentryspineer.getSelectedItemPosition()).getUserid()), name, true);
            } else {
                hideDialog();
                Toast.makeText(PaymentModeAdvance.this.getApplicationContext(), R.string.err_msg_please_select_user, Toast.LENGTH_SHORT).show();
            }

        }

        if (paymentGetwayLists.get(i).getNotes() == 1) {
            loadround++;
            sendinvoice("notes", notes1.getText().toString().trim(), name, true);
        }
        // Only a gateway that asks for none of the extra fields saves the invoice from here. With
        // any of them set, this method never calls sendpayment itself.
        if (paymentGetwayLists.get(i).getChange() == 0 && paymentGetwayLists.get(i).getLastdigit() == 0 && paymentGetwayLists.get(i).getReceiptid() == 0 && paymentGetwayLists.get(i).getRoomno() == 0
                && paymentGetwayLists.get(i).getComplementary() == 0
                && paymentGetwayLists.get(i).getNotes() == 0)
            sendpayment();

    }

    /**
     * Sets the table's printfromdevice cell to 1 on the server, then runs genrateinvoice for
     * gateway position pos.
     */
    private void updatePrinterSet(final int pos) {
        showDialog();
        queue = Volley.newRequestQueue(PaymentModeAdvance.this);
        final String Url = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());

        final Map<String, String> params = new HashMap<String, String>();

        params.put("action", "updatecell");
        params.put("token", userSessionManager.gettoken());
        // Table ids go out as "T" plus the intent's tabid, so 12 becomes "T12". A missing extra
        // sends "T0".
        params.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));
        params.put("field", "printfromdevice");
        params.put("value", "1");

        // log the request without the session token
        Map<String, String> logParams = new HashMap<String, String>(params);
        // Only the copy loses the token; params still carries it for the request itself.
        logParams.remove("token");
        Log.d("POS_updatecell_printfromdevice", Url + MyContext.getLinkParam(logParams.toString()));


        final StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                Url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideDialog();
                        if (!response.trim().equals(""))
                            Log.d("POS_updatecell_printfromdevice", response);
                        // The reply is only logged, never checked. Any successful HTTP response
                        // moves on to sending the invoice fields.
                        genrateinvoice(pos);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                // In Volley, NoConnectionError is a subclass of NetworkError, so it must be tested
                // first or it would get the generic network message. Unlisted error types fall
                // back to the error's own message.
                String errorMessage = (error instanceof TimeoutError) ? ERROR_TIME_OUT
                        : (error instanceof NoConnectionError) ? ERROR_NO_CONNECTION
                        : (error instanceof AuthFailureError) ? ERROR_AUTH_FAIL
                        : (error instanceof ServerError) ? ERROR_SERVER
                        : (error instanceof NetworkError) ? ERROR_NETWORK
                        : (error instanceof ParseError) ? ERROR_PARSE
                        : error.getMessage();
                toastmessage(errorMessage);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };

        // 60-second timeout with zero retries, so Volley never resends this POST on a slow
        // response.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));
        queue.add(stringRequest);


    }

    /**
     * Saves the invoice for the table with the selected gateway's account and the client's name
     * and phone, then loads its details.
     */
    private void sendpayment() {
        showDialog();
        queue = Volley.newRequestQueue(PaymentModeAdvance.this);

        final String Url = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
        final Map<String, String> params = new HashMap<String, String>();
        params.put("action", "saveinvoice");
        params.put("token", userSessionManager.gettoken());
        params.put("accountid", String.valueOf(invoiceSummery.getPaymentGetwayList().getAccount()));
        params.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));
        params.put("clientname", invoiceSummery.getClientName());
        params.put("phone", invoiceSummery.getClientPhone());
        params.put("adminid", userSessionManager.getUserId());
        params.put("receiver", "");
        // Ask the server to leave printing to this device only when a local printer is configured.
        // That means a Bluetooth printer whose MAC is neither blank nor the literal "Bluetooth",
        // or a generic or Epson printer with a non-blank IP. The same test picks the
        // PaymentDetails branch in getInvoiceDetails.
        if ((userSessionManager.getKeyPrinterPriority() == PrinterList.BT_PRINTER && userSessionManager.getKeyPrinterMacAddress() != null && !((userSessionManager.getKeyPrinterMacAddress().trim().equals(""))) && !((userSessionManager.getKeyPrinterMacAddress().trim().equals("Bluetooth")))) || ((userSessionManager.getKeyPrinterPriority() == PrinterList.GEN_PRINTER || userSessionManager.getKeyPrinterPriority() == PrinterList.EPSON_PRINTER) && userSessionManager.getKeyPrinterIpAddress() != null && !(userSessionManager.getKeyPrinterIpAddress().trim().equals("")))) {
            params.put("printfromdevice", "1");
        }
        printData.setCustomerName(invoiceSummery.getClientName());

        // log the request without the session token
        Map<String, String> logParams = new HashMap<String, String>(params);
        logParams.remove("token");
        Log.d("POS_saveinvoice", Url + MyContext.getLinkParam(logParams.toString()));


        final StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                Url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is hidden before parsing; on success getInvoiceDetails shows
                        // it again.
                        hideDialog();
                        if (!response.trim().equals(""))
                            Log.d("POS_saveinvoice", response);
                        try {
                            final JSONObject jObj = new JSONObject(response.trim());
                            // status is compared as an Object, so only the string "success"
                            // matches. A status other than "success" or "error" gives no feedback.
                            if (jObj.get("status").equals("success")) {
                                Toast.makeText(PaymentModeAdvance.this.getApplicationContext(), jObj.getString("msg"), Toast.LENGTH_SHORT).show();
                                // The saved id is kept on invoiceSummery, which is later passed to
                                // PaymentDetails.
                                invoiceSummery.setInvoiceId(jObj.getString("id"));
                                getInvoiceDetails(jObj.getString("id"));
                            } else if (jObj.get("status").equals("error")) {
                                Toast.makeText(PaymentModeAdvance.this.getApplicationContext(), jObj.getString("msg"), Toast.LENGTH_SHORT).show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideDialog();
                            toastmessage(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                String errorMessage = (error instanceof TimeoutError) ? ERROR_TIME_OUT
                        : (error instanceof NoConnectionError) ? ERROR_NO_CONNECTION
                        : (error instanceof AuthFailureError) ? ERROR_AUTH_FAIL
                        : (error instanceof ServerError) ? ERROR_SERVER
                        : (error instanceof NetworkError) ? ERROR_NETWORK
                        : (error instanceof ParseError) ? ERROR_PARSE
                        : error.getMessage();
                toastmessage(errorMessage);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));
        queue.add(stringRequest);


    }

    /**
     * Sends the invoice page from printData's print URL to the Android print service.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void browserPrint(String id) {
        // Set as soon as this method runs, before any printing is attempted.
        browserview = true;
        WebView webView = new WebView(this);
        try {
            String orginalurl = printData.getPrintinvoiceURL();
            String webUrl = orginalurl.substring(0, orginalurl.indexOf("id=") + 3) + id + orginalurl.substring(orginalurl.indexOf("id=") + 3, orginalurl.length());
            webView.loadUrl(orginalurl);
            // PrintManager and WebView print adapters exist only from API 19 (KitKat).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Get a PrintManager instance
                PrintManager printManager = (PrintManager) this
                        .getSystemService(Context.PRINT_SERVICE);

                // Get a print adapter instance
                PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();

                // Create a print job with name and adapter instance
                String jobName = getString(R.string.app_name) + getString(R.string.file_name_document);
                // The job uses default print attributes; its name is the app name followed by the
                // document label.
                printManager.print(jobName, printAdapter,
                        new PrintAttributes.Builder().build());
            }
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }


    }

    /**
     * Loads the saved invoice and removes the INDEX entry from the stored advance list. Then it
     * either prints through the system or opens PaymentDetails.
     */
    public void getInvoiceDetails(String invoiceId) {
        showDialog();
        queue = Volley.newRequestQueue(PaymentModeAdvance.this);

        final String Url = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
        final Map<String, String> params = new HashMap<String, String>();
        params.put("action", "getinvoicedetails");
        params.put("token", userSessionManager.gettoken());
        params.put("invoice", invoiceId);

        // log the request without the session token
        Map<String, String> logParams = new HashMap<String, String>(params);
        logParams.remove("token");
        Log.d("POS_getinvoicedetails", Url + MyContext.getLinkParam(logParams.toString()));


        final StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                Url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (!response.trim().equals(""))
                            Log.d("POS_getinvoicedetails", response);

                        try {
                            final JSONObject jObj = new JSONObject(response.trim());
                            if (jObj.getString("status").equals("success")) {
                                {
                                    // Any running timer is stopped once the invoice details
                                    // arrive; the field may be null if none was started.
                                    if(timer!=null)
                                        timer.cancel();
                                    // INDEX must already point at an entry of
                                    // advancePaidTablesList. remove(int) drops by position, and
                                    // the starting value of -1 would throw
                                    // IndexOutOfBoundsException, which the JSONException catch
                                    // below does not handle.
                                    advancePaidTablesList.remove(INDEX);
                                    String outputStr = gson.toJson(advancePaidTablesList, type);

                                    // The shortened list is written back through the session, so
                                    // the stored advance-payment data no longer holds this entry.
                                    userSessionManager.setAdvancePaymentData(outputStr);
                                    Intent intent;
                                    // printData is replaced by the parsed reply here, so
                                    // browserPrint and PaymentDetails below use the server's
                                    // invoice data, not the object filled before saving.
                                    printData = isSetPrintData(jObj);
                                    Log.d("POS_PRINTDATA", printData.toString());
                                    printData.setDrawer(userSessionManager.getKeyOpenDrawer());
                                    // DEFAULT with localprint "1", and AND_PRINT_SERVICE, print
                                    // through the system print dialog. Other priorities that are
                                    // not BT, GEN or EPSON open PaymentDetails. BT, GEN or EPSON
                                    // with an address also open PaymentDetails; without one they
                                    // fall back to the localprint flag.
                                    if (userSessionManager.getKeyPrinterPriority() == PrinterList.DEFAULT && printData.getLocalprint().equals("1")) {
                                        browserPrint(printData.getInvoiceId());

                                    }
                                    else if (userSessionManager.getKeyPrinterPriority() == PrinterList.AND_PRINT_SERVICE) {
                                        browserPrint(printData.getInvoiceId());

                                    }
                                    else if (userSessionManager.getKeyPrinterPriority() != PrinterList.BT_PRINTER && userSessionManager.getKeyPrinterPriority() != PrinterList.GEN_PRINTER && userSessionManager.getKeyPrinterPriority() != PrinterList.EPSON_PRINTER) {
                                        intent = new Intent(PaymentModeAdvance.this, PaymentDetails.class);
                                        intent.putExtra("name", getIntent().getStringExtra("name"));
                                        intent.putExtra("tabid", getIntent().getIntExtra("tabid", 0));
                                        intent.putExtra("invoicesummery", invoiceSummery);
                                        intent.putExtra("printData", printData);
                                        intent.putExtra("paymentgatwaylist", new Gson().toJson(paymentGetwayLists));
                                        // The result comes back under request code 1144. The
                                        // gateway list travels as a JSON string.
                                        startActivityForResult(intent, 1144);
                                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                    }
                                    else if ((userSessionManager.getKeyPrinterPriority() == PrinterList.BT_PRINTER && userSessionManager.getKeyPrinterMacAddress() != null && !((userSessionManager.getKeyPrinterMacAddress().trim().equals(""))) && !((userSessionManager.getKeyPrinterMacAddress().trim().equals("Bluetooth")))) || ((userSessionManager.getKeyPrinterPriority() == PrinterList.GEN_PRINTER || userSessionManager.getKeyPrinterPriority() == PrinterList.EPSON_PRINTER) && userSessionManager.getKeyPrinterIpAddress() != null && !(userSessionManager.getKeyPrinterIpAddress().trim().equals(""))) ) {
                                        intent = new Intent(PaymentModeAdvance.this, PaymentDetails.class);
                                        intent.putExtra("name", getIntent().getStringExtra("name"));
                                        intent.putExtra("tabid", getIntent().getIntExtra("tabid", 0));
                                        intent.putExtra("invoicesummery", invoiceSummery);
                                        intent.putExtra("printData", printData);
                                        intent.putExtra("paymentgatwaylist", new Gson().toJson(paymentGetwayLists));
                                        startActivityForResult(intent, 1144);
                                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                    }
                                    else if (printData.getLocalprint().equals("1")) {
                                        browserPrint(printData.getInvoiceId());
                                    } else {
                                        intent = new Intent(PaymentModeAdvance.this, PaymentDetails.class);
                                        intent.putExtra("name", getIntent().getStringExtra("name"));
                                        intent.putExtra("tabid", getIntent().getIntExtra("tabid", 0));
                                        intent.putExtra("invoicesummery", invoiceSummery);
                                        intent.putExtra("printData", printData);
                                        intent.putExtra("paymentgatwaylist", new Gson().toJson(paymentGetwayLists));
                                        startActivityForResult(intent, 1144);
                                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                    }

                                }


                            } else if (jObj.has("msg")) {
                                Toast.makeText(PaymentModeAdvance.this, jObj.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideDialog();
                            toastmessage(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();

                String errorMessage = (error instanceof TimeoutError) ? ERROR_TIME_OUT
                        : (error instanceof NoConnectionError) ? ERROR_NO_CONNECTION
                        : (error instanceof AuthFailureError) ? ERROR_AUTH_FAIL
                        : (error instanceof ServerError) ? ERROR_SERVER
                        : (error instanceof NetworkError) ? ERROR_NETWORK
                        : (error instanceof ParseError) ? ERROR_PARSE
                        : error.getMessage();
                toastmessage(errorMessage);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));
        queue.add(stringRequest);

    }
}
