package com.ralvevio.pos.restaurant.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.TextUtils;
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

public class PaymentMode extends BaseActivity {
    final ArrayList<PaymentGetwayList> paymentGetwayLists = new ArrayList<>();
    final List<UserDetailList> userDetailLists = new ArrayList<>();
    UserSessionManager userSessionManager;
    CustomEditText roomno, notes1, lastdigit, receiptid;
    DisplayMessage screen;
    TextView txtchange, change;
    SharedPreferences preferences;
    Spinner complymentryspineer;
    private Timer timer;
    String totalAmount, name;
    private String ERROR_TIME_OUT;
    private String ERROR_NO_CONNECTION;
    private String ERROR_AUTH_FAIL;
    private String ERROR_SERVER;
    private String ERROR_NETWORK;
    private String ERROR_PARSE;
    boolean browserview = false;
    private RequestQueue queue;
    InvoiceSummery invoiceSummery;
    PrintData printData;
    /**
     * -1 until an advance-paid entry is chosen; the success path of getInvoiceDetails removes the
     * entry at this index.
     */
    private int INDEX = -1;
    private Gson gson = new Gson();
    private List<AdvancePaidTables> advancePaidTablesList = new ArrayList<>();
    /**
     * Captures the full generic list type, since a plain List.class would lose the element type to
     * erasure. This lets Gson write the advance-paid list as AdvancePaidTables entries.
     */
    private Type type = new TypeToken<List<AdvancePaidTables>>() {
    }.getType();


    /**
     * Number of sendinvoice calls issued by the latest genrateinvoice pass; it is reset to 0 at
     * the start of each pass.
     */
    int loadround = 0;


    /**
     * Starts payment for the gateway at pos. Each flag equal to 1 on that gateway adds field
     * updates through sendinvoice. loadround is reset and then raised once per sendinvoice call.
     * For example, a gateway with change=1 and notes=1 ends with loadround 1 + 2 + 1 = 4.
     */
    private void genrateinvoice(int pos) {
        loadround = 0;
        showDialog();
        loadround += 1;
        screen.ShowMessage(getString(R.string.lbl_thank_you));
        sendinvoice("amount", totalAmount, name, true);
        if (paymentGetwayLists.get(pos).getChange() == 1) {
            loadround += 1;
            sendinvoice("cash", change.getText().toString().trim(), name, true);
            loadround += 1;
            sendinvoice("change", txtchange.getText().toString().trim(), name, true);
        }
        if (paymentGetwayLists.get(pos).getLastdigit() == 1) {
            sendinvoice("lastdigit", lastdigit.getText().toString().trim(), name, true);
            loadround += 1;
        }
        if (paymentGetwayLists.get(pos).getReceiptid() == 1) {
            loadround += 1;
            sendinvoice("receiptid", receiptid.getText().toString().trim(), name, true);
        }
        if (paymentGetwayLists.get(pos).getRoomno() == 1) {
            loadround += 1;
            sendinvoice("roomno", roomno.getText().toString().trim(), name, true);
        }
        if (paymentGetwayLists.get(pos).getComplementary() == 1) {
            // Spinner position 0 counts as no user chosen, so userDetailLists is indexed by the
            // same position as the spinner.
            if (complymentryspineer.getSelectedItemPosition() != 0) {
                loadround += 1;
                sendinvoice("complementary", userDetailLists.get(complymentryspineer.getSelectedItemPosition()).getUsername(), name, true);
                loadround += 1;
                sendinvoice("complementaryby", String.valueOf(userDetailLists.get(complymentryspineer.getSelectedItemPosition()).getUserid()), name, true);
            } else {
                hideDialog();
                Toast.makeText(getApplicationContext(), R.string.err_msg_please_select_user, Toast.LENGTH_SHORT).show();
            }
        }
        if (paymentGetwayLists.get(pos).getNotes() == 1) {
            loadround += 1;
            sendinvoice("notes", notes1.getText().toString().trim(), name, true);
        }
        // Only a gateway with every field flag at 0 saves the invoice straight away. Any flag at 1
        // leaves sendpayment uncalled here.
        if (paymentGetwayLists.get(pos).getChange() == 0 && paymentGetwayLists.get(pos).getLastdigit() == 0 && paymentGetwayLists.get(pos).getReceiptid() == 0 &&
                paymentGetwayLists.get(pos).getRoomno() == 0 && paymentGetwayLists.get(pos).getComplementary() == 0 && paymentGetwayLists.get(pos).getNotes() == 0) {
            sendpayment();
        }
    }

    //set the status of the order to has been print on mobile
    private void updatePrinterSet(int pos) {
        showDialog();
        queue = getRequest();
        String apiurl = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
        final Map<String, String> maps = new HashMap<>();
        maps.put("action", "updatecell");
        maps.put("token", userSessionManager.gettoken());
        // The table id is sent with a "T" prefix; a missing "tabid" extra becomes "T0".
        maps.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));
        maps.put("field", "printfromdevice");
        maps.put("value", "1"); //1: has been printed on the device
        // the session token is left out of the log
        Map<String, String> logMaps = new HashMap<>(maps);
        logMaps.remove("token");
        Log.d("POS_updatecell_printfromdevice", apiurl + MyContext.getLinkParam(logMaps.toString()));
        StringRequest stringRequest = new StringRequest(Request.Method.POST, apiurl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideDialog();
                        if (!response.trim().equals(""))
                            Log.d("POS_updatecell_printfromdevice", response);
                        // Any successful HTTP reply moves on to the invoice fields, whatever its
                        // body says. An error reply only shows a message, and no invoice is
                        // started.
                        genrateinvoice(pos);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        hideDialog();
                        // Volley's NoConnectionError is a subclass of NetworkError, so it must be
                        // tested before NetworkError or it would get the generic network message.
                        // Other errors fall back to getMessage(), which can be null.
                        String message = volleyError instanceof TimeoutError ? ERROR_TIME_OUT : (volleyError instanceof NoConnectionError) ? ERROR_NO_CONNECTION :
                                (volleyError instanceof AuthFailureError) ? ERROR_AUTH_FAIL : (volleyError instanceof ServerError) ? ERROR_SERVER :
                                        (volleyError instanceof NetworkError) ? ERROR_NETWORK : (volleyError instanceof ParseError) ? ERROR_PARSE : volleyError.getMessage();
                        toastmessage(message);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return maps;
            }
        };
        // 60 s timeout, 0 retries and no backoff, so the POST is sent only once; a timeout is not
        // resent automatically.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                0, 0f));
        queue.add(stringRequest);
    }

    private void sendpayment() {
        showDialog();
        queue = getRequest();
        String apiurl = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
        final Map<String, String> maps = new HashMap<>();
        maps.put("action", "saveinvoice");
        maps.put("token", userSessionManager.gettoken());
        maps.put("accountid", String.valueOf(invoiceSummery.getPaymentGetwayList().getAccount()));
        maps.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));
        maps.put("clientname", invoiceSummery.getClientName());
        maps.put("phone", invoiceSummery.getClientPhone());
        maps.put("adminid", userSessionManager.getUserId());
        maps.put("receiver", "");

        //mark the invoice as printed from the device when a device printer is configured
        if ((userSessionManager.getKeyPrinterPriority() == PrinterList.BT_PRINTER && userSessionManager.getKeyPrinterMacAddress() != null
                && !userSessionManager.getKeyPrinterMacAddress().trim().equals("") && !userSessionManager.getKeyPrinterMacAddress().trim().equals("Bluetooth")) ||
                ((userSessionManager.getKeyPrinterPriority() == PrinterList.GEN_PRINTER || userSessionManager.getKeyPrinterPriority() == PrinterList.EPSON_PRINTER) &&
                        userSessionManager.getKeyPrinterIpAddress() != null && !userSessionManager.getKeyPrinterIpAddress().trim().equals(""))) {
            maps.put("printfromdevice", "1");
        }
        printData.setCustomerName(invoiceSummery.getClientName());

        // the session token is left out of the log
        Map<String, String> logMaps = new HashMap<>(maps);
        logMaps.remove("token");
        Log.d("POS_saveinvoice", apiurl + MyContext.getLinkParam(logMaps.toString()));
        StringRequest stringRequest = new StringRequest(Request.Method.POST, apiurl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideDialog();
                        if (!response.trim().equals(""))
                            Log.d("POS_saveinvoice", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response.trim());
                            // "status" is required; if it is missing, getString throws and the
                            // JSONException branch shows the message. A status that is neither
                            // "success" nor "error" does nothing.
                            if (jsonObject.get("status").equals("success")) {
                                Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                // The invoice id from this reply is stored on the summary before
                                // the details request, which is passed the same id.
                                invoiceSummery.setInvoiceId(jsonObject.getString("id"));
                                String nctypes = null;
                                invoiceSummery.setNCType(false);
                                // Only a "type" of "nc" (any case) marks the invoice as NC.
                                // Otherwise nctypes stays null and getInvoiceDetails sends no "nc"
                                // parameter.
                                if (jsonObject.has("type") && !TextUtils.isEmpty(jsonObject.getString("type")) &&
                                        jsonObject.getString("type").equalsIgnoreCase("nc")) {
                                    nctypes = jsonObject.getString("type");
                                    invoiceSummery.setNCType(true);
                                }
                                getInvoiceDetails(jsonObject.getString("id"), nctypes);

                            } else if (jsonObject.get("status").equals("error")) {
                                Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideDialog();
                            toastmessage(e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        hideDialog();
                        String message = volleyError instanceof TimeoutError ? ERROR_TIME_OUT : (volleyError instanceof NoConnectionError) ? ERROR_NO_CONNECTION :
                                (volleyError instanceof AuthFailureError) ? ERROR_AUTH_FAIL : (volleyError instanceof ServerError) ? ERROR_SERVER :
                                        (volleyError instanceof NetworkError) ? ERROR_NETWORK : (volleyError instanceof ParseError) ? ERROR_PARSE : volleyError.getMessage();
                        if (!TextUtils.isEmpty(message)) {
                            Log.d("POS_saveinvoice", message);
                            toastmessage(message);
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return maps;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                0, 0f));
        queue.add(stringRequest);
    }

    /**
     * Opens the invoice print page in a fresh WebView and hands it to the system print service.
     * browserview records that the browser print route was taken.
     */
    private void browserPrint(String id) {
        browserview = true;
        WebView mWebView = new WebView(PaymentMode.this);
        try {
            String prinurl = printData.getPrintinvoiceURL();
            String result = prinurl.substring(0, prinurl.indexOf("id=") + 3) + id + prinurl.substring(prinurl.indexOf("id=") + 3);
            mWebView.loadUrl(prinurl);
            // PrintManager and WebView.createPrintDocumentAdapter() need API 19. On older devices
            // the page is loaded but no print job starts.
            if (Build.VERSION.SDK_INT >= 19) {
                PrintManager printManager = (PrintManager) PaymentMode.this.getSystemService(Context.PRINT_SERVICE);
                PrintDocumentAdapter printAdapter = mWebView.createPrintDocumentAdapter();
                String jobName = getString(R.string.app_name) + getString(R.string.file_name_document);
                printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
            }
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }


    //check the status of invoiceId and get the all element from the invoice
    public void getInvoiceDetails(final String invoiceId, final String nctypes) {
        showDialog();
        queue = getRequest();
        String apiurl = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
        final Map<String, String> maps = new HashMap<>();
        maps.put("action", "getinvoicedetails");
        maps.put("token", userSessionManager.gettoken());
        maps.put("invoice", invoiceId);
        if (userSessionManager.getKeyPrinterPriority() == PrinterList.UTILITY_PRINTER) {
            maps.put("utility", "1");
        }
        maps.put("fromapp", "1");
        maps.put("invoice", invoiceId);
        if (!TextUtils.isEmpty(nctypes)) {
            maps.put("nc", "1");
        }
        // the session token is left out of the log
        Map<String, String> logMaps = new HashMap<>(maps);
        logMaps.remove("token");
        Log.d("POS_getinvoicedetails", apiurl + MyContext.getLinkParam(logMaps.toString()));
        StringRequest stringRequest = new StringRequest(Request.Method.POST, apiurl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideDialog();
                        if (!response.trim().equals(""))
                            Log.d("POS_getinvoicedetails", response);
                        try {
                            if (userSessionManager.getKeyPrinterPriority() == PrinterList.UTILITY_PRINTER) {
                                // The raw reply is stored for the utility printer before it is
                                // parsed, so it is kept even when the status is not success or the
                                // JSON is invalid.
                                userSessionManager.setUtilityData(response);
                            }
                            JSONObject jsonObject = new JSONObject(response.trim());
                            if (jsonObject.getString("status").equals("success")) {
                                if (timer != null) {
                                    timer.cancel();
                                }
                                // The advance-paid entry at INDEX is dropped before the list is
                                // serialized, so the saved preference no longer holds the paid
                                // table.
                                if (advancePaidTablesList.size() > 0)
                                    advancePaidTablesList.remove(INDEX);

                                String coupontxt = null;
                                // An empty coupon text is treated the same as none and passed on
                                // as null.
                                if (jsonObject.has("coupontext") && !TextUtils.isEmpty(jsonObject.getString("coupontext"))) {
                                    coupontxt = jsonObject.getString("coupontext");
                                }
                                String json = gson.toJson(advancePaidTablesList, type);
                                userSessionManager.setAdvancePaymentData(json);
                                printData = isSetPrintData(jsonObject, coupontxt);
                                Log.d("POS_PRINTDATA", printData.toString());
                                // The drawer setting is applied after isSetPrintData builds the
                                // object, so it replaces whatever that method set.
                                printData.setDrawer(userSessionManager.getKeyOpenDrawer());

                                // Print routing: DEFAULT with localprint "1" and AND_PRINT_SERVICE
                                // print through the browser. Any other priority that is not BT,
                                // generic or Epson opens PaymentDetails. BT, generic or Epson with
                                // an address set also opens PaymentDetails. Without an address,
                                // they print through the browser when localprint is "1" and
                                // otherwise open PaymentDetails.
                                if (userSessionManager.getKeyPrinterPriority() == PrinterList.DEFAULT && printData.getLocalprint().equals("1")) {
                                    browserPrint(printData.getInvoiceId());
                                } else if (userSessionManager.getKeyPrinterPriority() == PrinterList.AND_PRINT_SERVICE) {
                                    browserPrint(printData.getInvoiceId());
                                } else if (userSessionManager.getKeyPrinterPriority() != PrinterList.BT_PRINTER
                                        && userSessionManager.getKeyPrinterPriority() != PrinterList.GEN_PRINTER
                                        && userSessionManager.getKeyPrinterPriority() != PrinterList.EPSON_PRINTER) {
                                    Intent intent = new Intent(PaymentMode.this, PaymentDetails.class);
                                    intent.putExtra("name", getIntent().getStringExtra("name"));
                                    intent.putExtra("tabid", getIntent().getIntExtra("tabid", 0));
                                    intent.putExtra("invoicesummery", invoiceSummery);
                                    intent.putExtra("printData", printData);
                                    intent.putExtra("paymentgatwaylist", new Gson().toJson(paymentGetwayLists));
                                    // 1144 is the request code this activity receives back from
                                    // PaymentDetails.
                                    startActivityForResult(intent, 1144);
                                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                } else if ((userSessionManager.getKeyPrinterPriority() == PrinterList.BT_PRINTER && userSessionManager.getKeyPrinterMacAddress() != null
                                        && !userSessionManager.getKeyPrinterMacAddress().trim().equals("") && !userSessionManager.getKeyPrinterMacAddress().trim().equals("Bluetooth")) ||
                                        ((userSessionManager.getKeyPrinterPriority() == PrinterList.GEN_PRINTER || userSessionManager.getKeyPrinterPriority() == PrinterList.EPSON_PRINTER) && userSessionManager.getKeyPrinterIpAddress() != null
                                                && !userSessionManager.getKeyPrinterIpAddress().trim().equals(""))) {
                                    Intent intent = new Intent(PaymentMode.this, PaymentDetails.class);
                                    intent.putExtra("name", getIntent().getStringExtra("name"));
                                    intent.putExtra("tabid", getIntent().getIntExtra("tabid", 0));
                                    intent.putExtra("invoicesummery", invoiceSummery);
                                    intent.putExtra("printData", printData);
                                    intent.putExtra("paymentgatwaylist", new Gson().toJson(paymentGetwayLists));
                                    startActivityForResult(intent, 1144);
                                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                } else if (printData.getLocalprint().equals("1")) {
                                    browserPrint(printData.getInvoiceId());
                                } else {
                                    Intent intent = new Intent(PaymentMode.this, PaymentDetails.class);
                                    intent.putExtra("name", getIntent().getStringExtra("name"));
                                    intent.putExtra("tabid", getIntent().getIntExtra("tabid", 0));
                                    intent.putExtra("invoicesummery", invoiceSummery);
                                    intent.putExtra("printData", printData);
                                    intent.putExtra("paymentgatwaylist", new Gson().toJson(paymentGetwayLists));
                                    startActivityForResult(intent, 1144);
                                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                }
                            } else if (jsonObject.has("msg")) {
                                Toast.makeText(PaymentMode.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideDialog();
                            toastmessage(e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        hideDialog();
                        String message = volleyError instanceof TimeoutError ? ERROR_TIME_OUT : (volleyError instanceof NoConnectionError) ? ERROR_NO_CONNECTION :
                                (volleyError instanceof AuthFailureError) ? ERROR_AUTH_FAIL : (volleyError instanceof ServerError) ? ERROR_SERVER :
                                        (volleyError instanceof NetworkError) ? ERROR_NETWORK : (volleyError instanceof ParseError) ? ERROR_PARSE : volleyError.getMessage();
                        toastmessage(message);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return maps;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                0, 0f));
        queue.add(stringRequest);
    }
}
