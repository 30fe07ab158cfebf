/*
 * Screen for reprinting past restaurant invoices: it loads the user's recent invoices from the
 * server into a list, looks up one invoice by number, and sends a chosen invoice to a browser
 * print page, a Bluetooth printer, a generic network printer or an Epson printer, as picked by the
 * session's printer priority. onCreate starts the "getlastinvoices" POST and wires the views;
 * tapping a list row posts "getinvoicedetails" and prints at once, while Check or the keyboard's
 * Done posts the same action, only shows the total and sets isConfirm so the Print button can then
 * print. The parsed response is kept in printData and read by every print path. Editing the
 * invoice number clears the total and isConfirm, so Check has to succeed again before Print does
 * anything.
 */
package com.ralvevio.pos.restaurant.activities;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import com.ralvevio.pos.restaurant.library.CustomFormat;
import com.ralvevio.pos.restaurant.library.MyContext;
import com.ralvevio.pos.restaurant.listutils.adapter.InvoiceAdapter;
import com.ralvevio.pos.restaurant.listutils.model.InvoiceList;
import com.ralvevio.pos.restaurant.listutils.model.PrintData;
import com.ralvevio.pos.restaurant.listutils.model.PrinterList;
import com.ralvevio.pos.restaurant.print.PrintBluetooth;
import com.ralvevio.pos.restaurant.print.PrintEPSON;
import com.ralvevio.pos.restaurant.print.PrintGeneric;
import com.ralvevio.pos.restaurant.sync.InternetConnection;

import dmax.dialog.SpotsDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that joins the invoice list, the manual invoice lookup and the printer dispatch; it
 * handles taps on the Check and Print buttons itself through onClick.
 */
public class ReprintInvoiceActivity extends BaseActivity implements View.OnClickListener {

    RecyclerView rv_invoice_list;
    CustomEditText et_incoice_no;
    Button btn_check, btn_print;
    TextView tv_lbl_rtotal_price, tv_total_value;
    /**
     * Backing list of the adapter; fetchInvoiceList appends to it and a row tap reads it by
     * position.
     */
    List<InvoiceList> invoiceLists = new ArrayList<>();
    InternetConnection internetConnection;
    InvoiceAdapter invoiceAdapter;
    SharedPreferences preferences;
    /**
     * Text size read from preferences in commonInitialize and applied to the input, labels and
     * buttons.
     */
    private float fontSize;
    private CustomFormat customFormat;
    SpotsDialog dialog;
    UserSessionManager sessionManager;
    /**
     * Form parameters of the latest details request; each lookup replaces it with a new map.
     */
    private Map<String, String> requestParam = new HashMap<>();
    private String TITLE_TABLE;
    PrintBluetooth printBluetooth;
    /**
     * printData holds the last parsed invoice details used by every print path;
     * permissionPrintData keeps the invoice waiting while the user is asked to turn Bluetooth on.
     */
    PrintData printData, permissionPrintData;
    String printerIp = null;
    String printerModel = null;
    PrintEPSON printEPSON;
    boolean isSetPrintData = false;
    /**
     * True only after a Check or Done lookup has loaded the invoice now typed in the field; the
     * Print button needs it.
     */
    boolean isConfirm = false;
    /**
     * Request code passed with the Bluetooth enable intent and matched in onActivityResult.
     */
    private static final int REQUEST_ENABLE_BT = 2;
    BluetoothAdapter bluetoothAdapter;
    private String CURRENCY;

    // Constant related to Error
    private String ERROR_TIME_OUT, ERROR_NO_CONNECTION, ERROR_AUTH_FAIL, ERROR_SERVER,
            ERROR_NETWORK, ERROR_PARSE;

    private String LABEL_TOTAL;

    boolean go = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before the setup methods below, since each of them finds its
        // views in this layout.
        setContentView(R.layout.activity_reprint_invoice);
        getSupportActionBar().setTitle(R.string.action_bar_title_reprint_invoice);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        printBluetooth = new PrintBluetooth(this);
        customFormat = new CustomFormat(this);
        commonInitialize();
        getTextFromRes();
        // The request is started before the adapter exists; Volley delivers its response on the
        // main thread after onCreate has returned, so setRv_invoice_list has set invoiceAdapter by
        // then.
        fetchInvoiceList();
        setRv_invoice_list();
        setEt_incoice_no();
        setBtn_check();
        setTv_lbl_rtotal_price();
        setTv_total_value();
        setBtn_print();
    }

    private void getTextFromRes() {
        // Strings are read once here so the error and label text is ready before any network
        // response arrives.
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

    /**
     * Here we are initializing common variable which is used in different section of
     * activity
     */
    public void commonInitialize() {
        // Must run before fetchInvoiceList, which shows the dialog and reads preferences and
        // sessionManager set here.
        internetConnection = new InternetConnection();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        Resources resources = getResources();
        String keyFontSize = resources.getString(R.string.app_font_size), defaultSize = resources
                .getString(R.string.default_font_size);
        String fontSizePreference = preferences.getString(keyFontSize, defaultSize);
        // The stored size must parse as a float; Float.parseFloat throws NumberFormatException on
        // any other text.
        fontSize = Float.parseFloat(fontSizePreference);
        sessionManager = new UserSessionManager(this);
        dialog = new SpotsDialog(this, R.style.CustomDialog);
        // Not cancelable, so the user can't dismiss the loading dialog while a request is still
        // running.
        dialog.setCancelable(false);
        printEPSON = new PrintEPSON(this);
    }

    private void fetchInvoiceList() {
        dialog.show();
        RequestQueue requestQueue = getRequestQueue();
        // Getting server URL which is saved previously
        String baseUrl = preferences.getString(getString(R.string.pref_key_server), null);
        String invoiceUrl = AppConfig.getAPI(baseUrl, sessionManager.isSSLEnable());
        final Map<String, String> params = new HashMap<>();
        params.put("action", "getlastinvoices");
        params.put("adminid", sessionManager.getUserId());
        params.put("token", sessionManager.gettoken());
        // The session token is left out of the log
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("token");
        Log.d("POS_" + "getlastinvoices", invoiceUrl + MyContext.getLinkParam(logParams.toString()));
        StringRequest stringRequest = new StringRequest(Request.Method.POST, invoiceUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        if (!response.trim().equals("")) {
                            Log.d("POS_" + "getlastinvoices", response);
                        }
                        try {
                            // The body must be a JSON array of invoice objects; any other body
                            // throws JSONException, which is only printed, and the list stays as
                            // it was.
                            JSONArray invoiceArray = new JSONArray(response.trim());
                            for (int invoiceIndex = 0; invoiceIndex < invoiceArray
                                    .length(); invoiceIndex++) {
                                JSONObject invoiceObject = invoiceArray
                                        .getJSONObject(invoiceIndex);
                                InvoiceList invoiceList = new InvoiceList();
                                // A "uniqueid" wins over "id"; the flag records which one was
                                // used, so a row tap later knows to send the warehouse id along
                                // with it.
                                if (invoiceObject.has("uniqueid")) {
                                    String id = invoiceObject.getString("uniqueid").trim();
                                    invoiceList.setUniqueId(true);
                                    invoiceList.setId(id);
                                } else if (invoiceObject.has("id")) {
                                    String id = invoiceObject.getString("id").trim();
                                    invoiceList.setUniqueId(false);
                                    invoiceList.setId(id);
                                }

                                if (invoiceObject.has("total")) {
                                    // The shown total is the session prefix, the formatted number,
                                    // then a space and the suffix, each part only if set; with no
                                    // prefix and suffix "EUR", total "12.5" becomes the formatted
                                    // 12.5 followed by " EUR".
                                    StringBuilder total = new StringBuilder();
                                    if (!TextUtils.isEmpty(sessionManager.getPrefix())) {
                                        total.append(sessionManager.getPrefix());
                                    }
                                    total.append(customFormat
                                            .getNoWithDecimal(getDouble(invoiceObject.getString(
                                                    "total"))));
                                    if (!TextUtils.isEmpty(sessionManager.getSuffix())) {
                                        total.append(getString(R.string.space) + sessionManager
                                                .getSuffix());
                                    }
                                    invoiceList.setTotal(total.toString());
                                }
                                if (invoiceObject.has("ware")) {
                                    invoiceList.setWareHouse(invoiceObject.getString("ware"));
                                }
                                // "ware" fills the row's warehouse field while "warehouse" fills
                                // the id that a row tap sends with unique-id invoices.
                                if (invoiceObject.has("warehouse")) {
                                    invoiceList.setWareHouseId(invoiceObject.getString(
                                            "warehouse"));
                                }
                                invoiceLists.add(invoiceList);
                            }
                            // Rows are appended without clearing, so the adapter is told of the
                            // whole data change once after the loop.
                            invoiceAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialog.dismiss();
                String error;
                // NoConnectionError is a subclass of NetworkError in Volley, so it must be tested
                // first or it would get the generic network message; errors of no listed type fall
                // back to Volley's own message.
                if (volleyError instanceof TimeoutError)
                    error = ERROR_TIME_OUT;
                else if (volleyError instanceof NoConnectionError)
                    error = ERROR_NO_CONNECTION;
                else if (volleyError instanceof AuthFailureError)
                    error = ERROR_AUTH_FAIL;
                else if (volleyError instanceof ServerError)
                    error = ERROR_SERVER;
                else if (volleyError instanceof NetworkError)
                    error = ERROR_NETWORK;
                else if (volleyError instanceof ParseError)
                    error = ERROR_PARSE;
                else
                    error = volleyError.getMessage();
                toastmessage(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                // Volley sends this map as the URL-encoded POST body.
                return params;
            }
        };
        // 60-second timeout, zero retries and no backoff, so a slow server fails once instead of
        // sending the request again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(1000 * 60, 0, 0f));
        requestQueue.add(stringRequest);
    }

    /**
     * This method is used to setup recycler list which will display all invoice with total
     * amount
     */
    public void setRv_invoice_list() {
        rv_invoice_list = findViewById(R.id.rv_invoice_list);
        invoiceAdapter = new InvoiceAdapter(this, invoiceLists);
        rv_invoice_list.setLayoutManager(new LinearLayoutManager(this));
        // Rows have a fixed size, so the list skips relayouts when the adapter content changes.
        rv_invoice_list.setHasFixedSize(true);
        rv_invoice_list.setAdapter(invoiceAdapter);
        rv_invoice_list.addOnItemTouchListener(new
                RecyclerTouchListener(this, rv_invoice_list,
                new RecyclerTouchListener.ClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        InvoiceList invoiceList = invoiceLists.get(position);
                        // A fresh map is built on each tap; the request keeps the map it was
                        // given, so a later tap can't change an in-flight request.
                        requestParam = new HashMap<>();
                        requestParam.put("action", "getinvoicedetails");
                        requestParam.put("token", sessionManager.gettoken());
                        requestParam.put("invoice", invoiceList.getId());
                        if (invoiceList.isUniqueId()) {
                            // Only unique-id invoices carry the warehouse, since a unique id is
                            // looked up together with its warehouse.
                            requestParam.put("warehouse", invoiceList.getWareHouseId());
                        }
                        requestParam.put("reprint", "1");
                        // "fromapp" is sent only on this list path, not by the manual lookup.
                        requestParam.put("fromapp", "1");
                        requestParam.put("adminid", sessionManager.getUserId());
                        // Passing true makes the response print straight away rather than just
                        // show the total.
                        getInvoiceDetails(true, requestParam);
                        isConfirm = false;
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }));
    }


    /**
     * Setting up TextChanged listener to edit text
     * When the user's input changes, the shown total is cleared and the invoice has to be
     * checked again before printing
     */
    public void setEt_incoice_no() {
        et_incoice_no = findViewById(R.id.et_incoice_no);
        et_incoice_no.setTextSize(fontSize);
        et_incoice_no.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to the typed number drops the shown total and the confirmation, so
                // Print can't act on details loaded for a different invoice.
                tv_total_value.setText("");
                isConfirm = false;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_incoice_no.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done key triggers the lookup; other editor actions return false and
                // keep their default handling.
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    String invoiceNo = et_incoice_no.getText().toString().trim();
                    if (invoiceNo.isEmpty()) {
                        Toast.makeText(ReprintInvoiceActivity.this, R.string
                                .err_msg_enter_invoice_id, Toast.LENGTH_SHORT).show();
                    } else {
                        // Same parameters as the Check button, so Done and Check behave alike and
                        // only show the total.
                        requestParam = new HashMap<>();
                        requestParam.put("action", "getinvoicedetails");
                        requestParam.put("token", sessionManager.gettoken());
                        requestParam.put("invoice", invoiceNo);
                        requestParam.put("reprint", "1");
                        requestParam.put("adminid", sessionManager.getUserId());
                        getInvoiceDetails(false, requestParam);
                    }
                    // The keyboard is hidden on Done whether the field was empty or not; returning
                    // true consumes the action.
                    hideKeyBoard(et_incoice_no);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * This method is used to hide the keyboard
     */
    public void hideKeyBoard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context
                .INPUT_METHOD_SERVICE);
        // Uses the field's window token, so the field must be attached to a window when this runs.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * This method is used to setup button font size and its click listener
     */
    public void setBtn_check() {
        btn_check = findViewById(R.id.btn_check);
        btn_check.setTextSize(fontSize);
        btn_check.setOnClickListener(this);
    }

    /**
     * This method is used to setup TextView (lbl_rtotal_price) and set font size of TextView
     * (lbl_rtotal_price)
     */
    public void setTv_lbl_rtotal_price() {
        tv_lbl_rtotal_price = findViewById(R.id.tv_lbl_rtotal_price);
        tv_lbl_rtotal_price.setTextSize(fontSize);
    }

    /**
     * This method is used to setup TextView (total_value) and set font size of TextView
     * (total_value)
     */
    public void setTv_total_value() {
        tv_total_value = findViewById(R.id.tv_total_value);
        tv_total_value.setTextSize(fontSize);
    }

    /**
     * This method is used to setup button font size and its click listener
     */
    public void setBtn_print() {
        btn_print = findViewById(R.id.btn_print);
        // The print button text is 4 units smaller than the rest; a font size of 18 gives 14.
        btn_print.setTextSize(fontSize - 4);
        btn_print.setOnClickListener(this);
    }

    public String getFormatedString(double val) {
        // Rounds to two decimals in the default locale: 3.14159 gives "3.14", or "3,14" where the
        // comma is the decimal mark.
        return String.format("%.2f", val);
    }

    /**
     * Posts "getinvoicedetails" with the given map and parses a "success" reply into printData;
     * isDirect true prints it right away by printer priority, false only shows the total and sets
     * isConfirm for the Print button.
     */
    public void getInvoiceDetails(final boolean isDirect, final Map<String, String>
            requestParam) {
        dialog.show();
        RequestQueue requestQueue = getRequestQueue();
        // Getting server URL which is saved previously
        String baseUrl = preferences.getString(getString(R.string.pref_key_server), null);
        String invoiceDetailsUrl = AppConfig.getAPI(baseUrl, sessionManager.isSSLEnable());

        // The session token is left out of the log
        Map<String, String> logParams = new HashMap<>(requestParam);
        logParams.remove("token");
        Log.d("POS_" + "getinvoicedetails", invoiceDetailsUrl + MyContext.getLinkParam
                (logParams.toString()));
        StringRequest stringRequest = new StringRequest(Request.Method.POST, invoiceDetailsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        if (!response.trim().equals("")) {
                            Log.d("POS_" + "getinvoicedetails", response);
                        }
                        // The response must be a JSON object with "status". Otherwise the
                        // JSONException is logged and a parse error message is shown.
                        try {
                            JSONObject invoiceObject = new JSONObject(response.trim());
                            String status = invoiceObject.getString("status");
                            if (status.equals("success")) {
                                // The coupon text is passed on only when present and not empty;
                                // otherwise printData gets null.
                                String couponText = null;
                                if (invoiceObject.has("coupontext") && !TextUtils.isEmpty
                                        (invoiceObject.getString("coupontext"))) {
                                    couponText = invoiceObject.getString("coupontext");
                                }

                                printData = isSetPrintData(invoiceObject, couponText);

                                if (isDirect) {
                                    // DEFAULT with localprint "1" and the Android print service
                                    // both use the browser page; Bluetooth, generic and Epson
                                    // priorities go through printInvoice; DEFAULT without
                                    // localprint "1" prints nothing.
                                    if (sessionManager.getKeyPrinterPriority() == PrinterList
                                            .DEFAULT && printData.getLocalprint().equals("1")) {
                                        browserPrint(printData.getInvoiceId());
                                    } else if (sessionManager.getKeyPrinterPriority() == PrinterList
                                            .AND_PRINT_SERVICE) {
                                        browserPrint(printData.getInvoiceId());
                                    } else if (sessionManager.getKeyPrinterPriority() == PrinterList
                                            .BT_PRINTER ||
                                            sessionManager.getKeyPrinterPriority() ==
                                                    PrinterList.GEN_PRINTER || sessionManager
                                            .getKeyPrinterPriority() == PrinterList
                                            .EPSON_PRINTER) {
                                        printInvoice();
                                    }
                                } else {
                                    isConfirm = true;
                                    // The total is parsed again from printData and shown with the
                                    // session prefix and suffix, the same way list rows build
                                    // theirs.
                                    double total = getDouble(printData.getTotalPrice());
                                    StringBuilder totalValue = new StringBuilder();
                                    if (!TextUtils.isEmpty(sessionManager.getPrefix())) {
                                        totalValue.append(sessionManager.getPrefix());
                                    }
                                    totalValue.append(customFormat.getNoWithDecimal(total));
                                    if (!TextUtils.isEmpty(sessionManager.getSuffix())) {
                                        totalValue.append(getString(R.string.space) +
                                                sessionManager.getSuffix());
                                    }
                                    tv_total_value.setText(totalValue.toString());
                                }
                            } else if (invoiceObject.has("msg")) {
                                Toast.makeText(ReprintInvoiceActivity.this, invoiceObject.getString
                                        ("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Any missing required key, from here or from isSetPrintData, ends up
                            // as the parse error toast.
                            toastmessage(ERROR_PARSE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialog.hide();
                String error;
                // Same error mapping as the invoice list; NoConnectionError is tested before its
                // parent NetworkError.
                if (volleyError instanceof TimeoutError)
                    error = ERROR_TIME_OUT;
                else if (volleyError instanceof NoConnectionError)
                    error = ERROR_NO_CONNECTION;
                else if (volleyError instanceof AuthFailureError)
                    error = ERROR_AUTH_FAIL;
                else if (volleyError instanceof ServerError)
                    error = ERROR_SERVER;
                else if (volleyError instanceof NetworkError)
                    error = ERROR_NETWORK;
                else if (volleyError instanceof ParseError)
                    error = ERROR_PARSE;
                else
                    error = volleyError.getMessage();
                toastmessage(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                // Returns the final parameter, not the field, so this request keeps the parameters
                // it was created with.
                return requestParam;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(1000 * 60, 0, 0f));
        requestQueue.add(stringRequest);
    }

    private void bluetoothPrint(PrintData printData) {
        bluetoothAdapter = printBluetooth.getBluetoothAdapter();
        // A null adapter means the device has no Bluetooth hardware, so only a toast is shown.
        if (bluetoothAdapter == null) {
            Toast.makeText(this, R.string.err_msg_device_not_supported, Toast.LENGTH_SHORT).show();
        } else {
            if (!bluetoothAdapter.isEnabled()) {
                // When Bluetooth is off the system is asked to turn it on, and the invoice is kept
                // so onActivityResult can print it after approval.
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                this.permissionPrintData = printData;
            } else {
                setdevice(printData);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs only for the Bluetooth request code with RESULT_OK; if the user declines, the kept
        // invoice is not printed.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            //If the permission dialog is shown and approved from the user do it again here
            setdevice(permissionPrintData);
        }
    }

    private void setdevice(PrintData printData) {
        // Targets the MAC address saved in the session, then waits 2000 ms on the main thread
        // before checking the connection.
        printBluetooth.setDevice(bluetoothAdapter, sessionManager.getKeyPrinterMacAddress());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If no connection exists after the wait, nothing is printed and no message is
                // shown.
                if (printBluetooth.isConnected()) {
                    printData.setDrawer(sessionManager.getKeyOpenDrawer());
                    // Paper size picks the layout: "56 mm" uses the small invoice, "80 mm" the big
                    // one, and any other size prints nothing.
                    if (sessionManager.getKeyPrintSize().equals("56 mm")) {
                        printBluetooth.createInvoiceSmall(printData,
                                PrintBluetooth.FINAL_PRINT, 1);
                    } else if (sessionManager.getKeyPrintSize().equals("80 mm")) {
                        printBluetooth.createInvoiceBig(printData, PrintBluetooth.FINAL_PRINT, 1);
                    }
                }
            }
        }, 2000);
    }

    /**
     * Builds the print model from a "success" response and also refreshes printerIp and
     * printerModel from the session. The keys date, time, subtotal, clientname, tablename and
     * staff (under invoice), invoice_address and invoicetoc (under company), and the top-level
     * total are read without a has() check. A missing one throws JSONException, which the caller
     * logs and reports as a parse error, and nothing prints.
     */
    public PrintData isSetPrintData(JSONObject invoiceObject, String couponText) throws
            JSONException {
        // The keys are read in this order and each optional block is skipped if its key is missing
        // or has the wrong JSON type, so a partial reply still yields a printable model as long as
        // the keys named above exist.
        PrintData printData = new PrintData();
        // Printer address and label come from the session at each parse, so a change in settings
        // is picked up by the next lookup.
        printerIp = sessionManager.getKeyPrinterIpAddress();
        printerModel = sessionManager.getKeyPrinterLabel();
        printData.setPrinterIP(printerIp);
        printData.setPrinterModel(printerModel);

        if (invoiceObject.has("invoice") && invoiceObject.get("invoice") instanceof JSONObject) {
            JSONObject invoiceJSON = invoiceObject.getJSONObject("invoice");
            // Formatted date with requested format
            SimpleDateFormat displayFormat = new SimpleDateFormat("dd/MM/yyyy");
            // Format of date which is coming from server
            SimpleDateFormat incomingFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date requestedDate = null;
            String requestedDateStr = null;
            try {
                requestedDate = incomingFormat.parse(invoiceJSON.getString("date").trim());
                requestedDateStr = displayFormat.format(requestedDate);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }

            // A blank "uniqueid" counts as absent, and "id" is used as the invoice id instead.
            if (invoiceJSON.has("uniqueid") && !TextUtils.isEmpty(invoiceJSON.getString
                    ("uniqueid").trim())) {
                printData.setInvoiceId(invoiceJSON.getString("uniqueid"));
            } else {
                printData.setInvoiceId(invoiceJSON.getString("id"));
            }

            printData.setDate(requestedDateStr);
            printData.setTime(invoiceJSON.getString("time"));

            // Both a complementary note and a room number switch on the gateway line with their
            // own label; when both exist the room call comes second.
            if (invoiceJSON.has("complementary") && invoiceJSON.getString("complementary")
                    != null
                    && !invoiceJSON.getString("complementary").trim().equals("")) {
                printData.setPrintGateway(true);
                printData.setPaymentGateWay(getString(R.string
                        .lbl_complementary_by) + invoiceJSON.getString("complementary"));
            }
            // The literal text "null" is also treated as no room.
            if (invoiceJSON.has("room") && invoiceJSON.getString("room") != null
                    && !invoiceJSON.getString("room").trim().equals("")
                    && !invoiceJSON.getString("room").trim().equals("null")) {
                printData.setPrintGateway(true);
                printData.setPaymentGateWay(getString(R.string.lbl_room_service) + invoiceJSON
                        .getString("room"));
            }

            // Each setTotalDetails call starts a new entry that is then added to the totals list;
            // entries are added in the order subtotal, discount, taxes, round off.
            printData.setTotalDetails();
            printData.getTotalDetails().setLabel("subtotal");
            printData.getTotalDetails().setValue(customFormat.getNoWithDecimal(getDouble
                    (invoiceJSON.getString("subtotal"))));
            printData.getTotalDetailses().add(printData.getTotalDetails());

            printData.setCustomerName(invoiceJSON.getString("clientname"));
            printData.setTableName(invoiceJSON.getString("tablename"));
            printData.setStaffName(invoiceJSON.getString("staff"));


            // A discount is added only when it is a positive number; zero or empty adds no line.
            if (invoiceJSON.has("discount") && invoiceJSON.getString("discount") != null
                    && !invoiceJSON.getString("discount").equals("")
                    && getDouble(invoiceJSON.getString("discount")) > 0) {
                printData.setTotalDetails();
                printData.getTotalDetails().setLabel(getString(R.string.print_discount));
                printData.getTotalDetails().setValue(customFormat.getNoWithDecimal(getDouble
                        (invoiceJSON.getString("discount"))));
                printData.getTotalDetailses().add(printData.getTotalDetails());
            }
        }

        if (invoiceObject.has("company") && invoiceObject.get("company") instanceof JSONObject) {
            JSONObject companyJSON = invoiceObject.getJSONObject("company");
            // Company name, invoice title, country, logo and barcode flag are optional; address
            // and terms are required.
            if (companyJSON.has("companyname")) {
                printData.setCompany(companyJSON.getString("companyname"));
            }
            printData.setAddress(companyJSON.getString("invoice_address"));
            printData.setTermAndCond(companyJSON.getString("invoicetoc"));

            if (companyJSON.has("invoicetitle")) {
                String invoicetitle = companyJSON.getString("invoicetitle").trim();
                if (!invoicetitle.equals("")) {
                    printData.setInvoiceLabel(invoicetitle);
                }
            }

            if (companyJSON.has("country")) {
                printData.setCountry(companyJSON.getString("country").trim());
            }

            if (companyJSON.has("logobinary") && !TextUtils.isEmpty(companyJSON.getString
                    ("logobinary"))) {
                printData.setCompanyLogo(companyJSON.getString("logobinary"));
            }

            // The barcode is printed only when "printbarcode" is "1", ignoring case.
            if (companyJSON.has("printbarcode") && !TextUtils.isEmpty(companyJSON.getString
                    ("printbarcode")) && companyJSON.getString("printbarcode").equalsIgnoreCase
                    ("1")) {
                printData.setPrintBarCode(true);
            }
        }

        // localprint is set only when present and not JSON null; the print paths compare it with
        // "1".
        if (invoiceObject.has("localprint") && !invoiceObject.isNull("localprint")
                ) {
            printData.setLocalprint(invoiceObject.getString("localprint"));
        }

        if (invoiceObject.has("items")) {
            // Quantities of all items are summed as integers; items "2" and "3" give a total
            // quantity of "5", and an "items" value that isn't an array gives "0".
            int qnt = 0;
            if (invoiceObject.get("items") instanceof JSONArray) {
                JSONArray itemList = invoiceObject.getJSONArray("items");
                for (int i1 = 0; i1 < itemList.length(); i1++) {
                    JSONObject jsonObject = itemList.getJSONObject(i1);
                    printData.setItemDetails();
                    // Each item needs "note", "qnt", "price" and "hsn"; a missing one throws
                    // JSONException and the whole parse fails.
                    printData.getItemDetails().setItemName(jsonObject.getString("note"));
                    printData.getItemDetails().setQuantity(jsonObject.getString("qnt"));
                    printData.getItemDetails().setPrice(customFormat.getNoWithDecimal
                            (getDouble(jsonObject.getString("price"))));
                    printData.getItemDetails().setHSN(jsonObject.getString("hsn"));

                    printData.getItemDetailses().add(printData.getItemDetails());
                    if (jsonObject.has("otherlanguage") && !TextUtils.isEmpty(jsonObject.getString
                            ("otherlanguage"))) {
                        printData.getItemDetails().setOtherLanguage
                                (jsonObject.getString("otherlanguage"));
                    }
                    qnt = qnt + jsonObject.getInt("qnt");
                }
            }
            printData.setTotalQuantity(String.valueOf(qnt));
        }

        if (invoiceObject.has("charge") && invoiceObject.get("charge") instanceof JSONObject) {
            JSONObject charges = invoiceObject.getJSONObject("charge");
            // Every charge key becomes a label and only positive amounts are kept, so zero charges
            // leave no line; keys are read in the JSON object's order.
            Iterator<String> myIterator = charges.keys();
            while (myIterator.hasNext()) {
                String key = myIterator.next();
                if (getDouble(charges.getString(key)) > 0) {
                    printData.setChargesData();
                    printData.getChargesData().setLabel(key);
                    printData.getChargesData().setValue(customFormat.getNoWithDecimal
                            (getDouble(charges.getString(key))));
                    printData.getAllCharges().add(printData.getChargesData());
                }
            }
        }

        if (invoiceObject.has("payment") && invoiceObject.get("payment") instanceof JSONArray) {
            JSONArray payments = invoiceObject.getJSONArray("payment");
            if (payments.length() > 0) {
                // Payments are an array of objects whose keys are method names; each positive
                // amount adds one payment line.
                for (int i1 = 0; i1 < payments.length(); i1++) {
                    JSONObject mainObject = payments.getJSONObject(i1);
                    Iterator<String> myIterator = mainObject.keys();
                    while (myIterator.hasNext()) {
                        String key = myIterator.next();
                        if (getDouble(mainObject.getString(key)) > 0) {
                            printData.setPayment();
                            printData.getPayment().setLabel(key);
                            printData.getPayment().setValue(customFormat.getNoWithDecimal
                                    (getDouble(mainObject.getString(key))));
                            printData.getPaymentList().add(printData.getPayment());
                        }
                    }
                }
            }
        }

        if (invoiceObject.has("printinvoice")) {
            // URL of the print page, later used by browserPrint to build the page address.
            printData.setPrintinvoiceURL(invoiceObject.getString("printinvoice"));
        }

        // Tax entries join the same totals list as the subtotal, one per positive tax key.
        if(invoiceObject.has("tax") && invoiceObject.get("tax") instanceof JSONObject) {
            JSONObject tax = invoiceObject.getJSONObject("tax");
            Iterator<String> myIterator = tax.keys();
            while (myIterator.hasNext()) {
                String key = myIterator.next();
                if (getDouble(tax.getString(key)) > 0) {
                    printData.setTotalDetails();
                    printData.getTotalDetails().setLabel(key);
                    printData.getTotalDetails().setValue(customFormat.getNoWithDecimal
                            (getDouble(tax.getString(key))));
                    printData.getTotalDetailses().add(printData.getTotalDetails());
                }
            }
        }

        // Round off is added last and only when positive; a negative adjustment adds no line.
        if (invoiceObject.has("roundoff") && getDouble(invoiceObject.getString("roundoff")) > 0) {
            printData.setTotalDetails();
            printData.getTotalDetails().setLabel(getString(R.string.print_round_off));
            printData.getTotalDetails().setValue(customFormat.getNoWithDecimal(getDouble
                    (invoiceObject.getString("roundoff"))));
            printData.getTotalDetailses().add(printData.getTotalDetails());
        }
        testLog("STEP1", invoiceObject.getString("total"));
        testLog("STEP4", customFormat.getNoWithDecimal(getDouble(invoiceObject.getString("total"))));
        // The required top-level "total" is stored already formatted; the Check path parses this
        // formatted text again to show it.
        printData.setTotalPrice(customFormat.getNoWithDecimal(getDouble(invoiceObject.getString
                ("total"))));
        if (invoiceObject.has("totalother") && !TextUtils.isEmpty(invoiceObject.getString
                ("totalother"))) {
            // The second total is stored as received, with no number formatting.
            printData.setTotalPriceOther(invoiceObject.getString("totalother"));
        }

        printData.setCouponText(couponText);

        return printData;
    }

    public void browserPrint(String invoiceId) {
        // Here we are creating WebView which will load "PrintInvoice" page
        final WebView myWebView = new WebView(this);

        // Building the print page URL from the one received from the API,
        // with the invoice id inserted after "id="
        String baseUrl = printData.getPrintinvoiceURL();
        // The invoice id is put right after the first "id=" in the page URL: "print?id=&copy=1"
        // with id 42 gives "print?id=42&copy=1".
        String url = baseUrl.substring(0, baseUrl.indexOf("id=") + 3);
        url += invoiceId;
        url += baseUrl.substring(baseUrl.indexOf("id=") + 3);

        // Here we are getting Print Manager object
        // and which will print content of print page in print adapter
        printWhenLoaded(myWebView, getString(R.string.app_name) + getString(R.string.file_name_document));
        // Finally we are loading URL on WebView
        myWebView.loadUrl(url);
    }

    /**
     * Checks the printer priority in the order Bluetooth, generic network, Epson; each needs its
     * saved address, and when none applies the browser page is used only if localprint is "1".
     */
    public void printInvoice() {
        // Bluetooth needs a saved MAC address that is neither empty nor the text "Bluetooth".
        if (sessionManager.getKeyPrinterPriority() == PrinterList.BT_PRINTER && sessionManager
                .getKeyPrinterMacAddress() != null && !sessionManager
                .getKeyPrinterMacAddress().equals("") && !sessionManager.getKeyPrinterMacAddress
                ().trim().equals("Bluetooth")) {
            bluetoothPrint(printData);
        } else if (sessionManager.getKeyPrinterPriority() == PrinterList.GEN_PRINTER &&
                sessionManager.getKeyPrinterIpAddress() != null && !sessionManager
                .getKeyPrinterIpAddress().equals("")) {
            // The generic printer's paper size picks one of four layouts, 56, 72, 76 or 80 mm; any
            // other size prints nothing.
            if (sessionManager.getKeyGenericPrinterSize().equals(getString(R.string.lbl_56_mm))) {
                PrintGeneric.invoicePrint56mm(this, sessionManager.getKeyPrinterIpAddress(),
                        printData, PrintGeneric.FINAL_PRINT, 1);
            }
            else if (sessionManager.getKeyGenericPrinterSize().equals(getString(R.string
                    .lbl_72_mm))) {
                PrintGeneric.invoicePrint72mm(this, sessionManager.getKeyPrinterIpAddress(),
                        printData, PrintGeneric.FINAL_PRINT, 1);
            }
            else if (sessionManager.getKeyGenericPrinterSize().equals(getString(R.string
                    .lbl_76_mm))) {
                PrintGeneric.invoicePrint76mm(this, sessionManager.getKeyPrinterIpAddress(),
                        printData, PrintGeneric.FINAL_PRINT, 1);
            }
            else if (sessionManager.getKeyGenericPrinterSize().equals(getString(R.string
                    .lbl_80_mm))) {
                PrintGeneric.invoicePrint80mm(this, sessionManager.getKeyPrinterIpAddress(),
                        printData, PrintGeneric.FINAL_PRINT, 1);
            }
        } else if (sessionManager.getKeyPrinterPriority() == PrinterList.EPSON_PRINTER &&
                sessionManager.getKeyPrinterIpAddress() != null && !sessionManager
                .getKeyPrinterIpAddress().equals("")) {
            // The Epson printer reaches the network address saved in the session through the
            // printerIp copied into printData.
            printEPSON.startPrint(printData, 1, 1);
        } else if (printData.getLocalprint().equals("1")) {
            browserPrint(printData.getInvoiceId());
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Check only loads and shows the invoice total; it prints nothing.
            case R.id.btn_check:
                String invoiceNo = et_incoice_no.getText().toString().trim();
                if (invoiceNo.isEmpty()) {
                    Toast.makeText(this, R.string.err_msg_enter_invoice_id, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    requestParam = new HashMap<>();
                    requestParam.put("action", "getinvoicedetails");
                    requestParam.put("token", sessionManager.gettoken());
                    requestParam.put("invoice", invoiceNo);
                    requestParam.put("reprint", "1");
                    requestParam.put("adminid", sessionManager.getUserId());
                    getInvoiceDetails(false, requestParam);
                }
                break;
            case R.id.btn_print:
                // The field must be non-empty and isConfirm true; without a successful Check for
                // the current text, Print does nothing.
                if (et_incoice_no.getText().toString().trim().isEmpty()) {
                    Toast.makeText(this, R.string.err_msg_enter_invoice_id, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    if (isConfirm) {
                        // Same choice as a list tap: DEFAULT with localprint "1" or the Android
                        // print service use the browser page, everything else goes to
                        // printInvoice.
                        if (sessionManager.getKeyPrinterPriority() == PrinterList.DEFAULT &&
                                printData.getLocalprint().equals("1")) {
                            browserPrint(printData.getInvoiceId());
                        } else if (sessionManager.getKeyPrinterPriority() == PrinterList
                                .AND_PRINT_SERVICE) {
                            browserPrint(printData.getInvoiceId());
                        } else {
                            printInvoice();
                        }
                    }
                }
                break;
            default:
                // Reached only for a view this activity registered without a case here.
                Toast.makeText(this, R.string.err_msg_invalid_string, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // onBackPressed already sets the pop animation; setting it again here keeps it for
                // the home button too.
                onBackPressed();
                overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The pop transition is set after finishing so closing the screen uses the reverse
        // animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
    }
}
