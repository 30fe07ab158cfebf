/*
 * Drives a table's invoice screen in a restaurant point-of-sale app: it loads the bill's tax
 * summary and shows the total, tax rows and charges. It also lets staff apply a coupon or offers,
 * print item labels, print the invoice, or go on to payment. Each request to the app server is a
 * Volley POST to the address built from the server preference and the SSL setting, and carries the
 * session token and the table as T plus the tabid extra. Work runs as callback chains: a coupon
 * goes coupondiscount, updatePercentage, GetTaxSummary; offers go sendOfferRequest, offerResponse,
 * saveorder, getSalesDetails, GetTaxSummary; printing goes updatePrinterSet for a device printer,
 * then printinvoice and getPrintInvoiceDetails, then a Bluetooth, network, EPSON, printer-utility
 * or WebView print. GetTaxSummary fills printData, the tax and charge lists and the total field,
 * and later prints and the coupon request read that state, so its answer has to arrive before
 * those steps give correct output.
 */
package com.ralvevio.pos.restaurant.activities;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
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
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ralvevio.pos.restaurant.ExtraMy.CustomEditText;
import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.base.BaseActivity;
import com.ralvevio.pos.restaurant.config.AppConfig;
import com.ralvevio.pos.restaurant.library.CustomFormat;
import com.ralvevio.pos.restaurant.library.MyContext;
import com.ralvevio.pos.restaurant.listutils.adapter.ComplymentryListAdapter;
import com.ralvevio.pos.restaurant.listutils.adapter.OfferAdapter;
import com.ralvevio.pos.restaurant.listutils.adapter.TaxCalcAdapter;
import com.ralvevio.pos.restaurant.listutils.model.InvoiceSummery;
import com.ralvevio.pos.restaurant.listutils.model.ModeList;
import com.ralvevio.pos.restaurant.listutils.model.Offer;
import com.ralvevio.pos.restaurant.listutils.model.PrintData;
import com.ralvevio.pos.restaurant.listutils.model.PrinterList;
import com.ralvevio.pos.restaurant.listutils.model.ProductAddList;
import com.ralvevio.pos.restaurant.listutils.model.Tax;
import com.ralvevio.pos.restaurant.print.PrintBluetooth;
import com.ralvevio.pos.restaurant.print.PrintEPSON;
import com.ralvevio.pos.restaurant.print.PrintGeneric;
import com.ralvevio.pos.restaurant.sync.InternetConnection;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.loopj.android.http.Base64;

import dmax.dialog.SpotsDialog;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Invoice extends BaseActivity implements View.OnClickListener {
    /**
     * Print-type tags passed to bluetoothPrint and compared case-insensitively in setdevice to
     * choose between the invoice layouts and the label layouts; a type matching neither prints
     * nothing even when the printer connects.
     */
    private static final String PRINT_LABEL = "PRINT_LABEL";
    private static final String PRINT_INVOICE = "PRINT_INVOICE";
    /**
     * Request code for the system Bluetooth-enable prompt; onActivityResult matches it to resume
     * the print whose type and MAC were kept in pendingPrintType and pendingPrinterMac.
     */
    private static final int REQUEST_ENABLE_BT = 2;
    final List<ModeList> modeLists = new ArrayList<>();
    SessionManagerForPaymentMode sessionManagerForPaymentMode;
    /**
     * Rows shown in recyclerView: each non-zero tax from the summary's tax object plus each other
     * positive amount in the summary. The list is cleared at the start of every GetTaxSummary
     * answer and rebuilt from it.
     */
    List<Tax> totalsubpricelists = new ArrayList<>();
    /**
     * Positive charges from the summary's charge object, shown in recyclercharge. The list is
     * cleared only when an answer contains a charge key, so an answer without one leaves the last
     * charges on screen.
     */
    List<Tax> chargeList = new ArrayList<>();
    TaxCalcAdapter taxCalcAdapter;
    TaxCalcAdapter chargeAdapter;
    /**
     * EPSON printer helper; while its isCheck() reports a running job, the Next button refuses to
     * leave the screen.
     */
    PrintEPSON printEPSON;
    PrintBluetooth printBluetooth;
    /**
     * Id counter for the Tax rows in totalsubpricelists. It is never reset, so ids keep rising
     * across refreshes: three rows in the first answer get 0 to 2, and the next answer starts at
     * 3.
     */
    int taxCount = 0;
    /**
     * Receipt model built up across calls: printer address and model plus staff and table names in
     * onCreate, header texts, totals and charges in GetTaxSummary, and item rows, payments and the
     * invoice id in getPrintInvoiceDetails. It is also passed to PaymentMode.
     */
    PrintData printData = new PrintData();
    private CustomFormat customFormat;
    Button print;
    TextView tv_currency_symbol;
    InternetConnection internetConnection;
    CoordinatorLayout coordinatorLayout;
    TextView txttaxname, txttotal, subtotal, txtSubtotal;
    RecyclerView recyclerView, recyclercharge;
    /**
     * Bill total from the summary's total key. It keeps its previous value when an answer has no
     * total, is shown in txttotal, and is sent as the total of a coupon request.
     */
    double total;
    SharedPreferences preferences;
    private String ERROR_TIME_OUT, ERROR_NO_CONNECTION, ERROR_AUTH_FAIL, ERROR_SERVER, ERROR_NETWORK, ERROR_PARSE, TITLE_TABLE, PRINT_PROCESS_RUNNING, DISCOUNT, BILL_STORE_FOR_RESUME, DEVICE_NOT_SUPPORTED;      
    UserSessionManager userSessionManager;
    Button next, overview, btn_coupon, btn_offers, btn_label_print1;
    FloatingActionButton fab_offer, fab_coupon, fab_label;
    SpotsDialog alertDialog;
    ComplymentryListAdapter complymentryListAdapter;
    InvoiceSummery invoiceSummery;
    /**
     * Table number from the tabid extra, set just before a label print so both label printers show
     * the current table.
     */
    private int tableId;
    /**
     * Customer details printed on labels. Each setData call resets them to 1234 and guest, then
     * replaces them with the phone and clientname keys of the answer when those keys are present.
     */
    private String selectedClientPhone, selectedClientName;
    /**
     * Order items parsed by setData from a getsalesdetails answer; both label printers read this
     * list.
     */
    List<ProductAddList> productAddLists = new ArrayList<>();
    BluetoothAdapter bluetoothAdapter;
    BluetoothDevice bluetoothDevice;
    private float fontSize;
    /**
     * Separate queue for printer-utility calls over HTTPS, created on first use in
     * postToPrinterUtility with the custom connection stack and stopped in onDestroy.
     */
    private RequestQueue utilityRequestQueue;
    /**
     * Print type and printer MAC kept while the user answers the Bluetooth-enable prompt, so the
     * print can resume afterwards.
     */
    private String pendingPrintType, pendingPrinterMac;

    @Override
    public void onDestroy() {
        // Stops the dispatcher threads of the utility queue so they do not outlive the screen; the
        // field is null when no HTTPS utility print ran.
        if (utilityRequestQueue != null) {
            utilityRequestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Caches the error and status texts in fields for the request callbacks. onCreate calls it
     * before the first request, so no callback reads a null message field.
     */
    private void getTextFromRes() {
        ERROR_TIME_OUT = getString(R.string.err_msg_time_out);
        ERROR_NO_CONNECTION = getString(R.string.err_msg_no_connection);
        ERROR_AUTH_FAIL = getString(R.string.err_msg_auth_fail);
        ERROR_SERVER = getString(R.string.err_msg_server);
        ERROR_NETWORK = getString(R.string.err_msg_network);
        ERROR_PARSE = getString(R.string.err_msg_parse);
        TITLE_TABLE = getString(R.string.action_bar_title_table);
        PRINT_PROCESS_RUNNING = getString(R.string.msg_print_process_running);
        DISCOUNT = getString(R.string.lbl_discount);
        BILL_STORE_FOR_RESUME = getString(R.string.msg_bill_store_for_resume);
        DEVICE_NOT_SUPPORTED = getString(R.string.err_msg_device_not_supported);
    }

    /**
     * Loads the font size, stored as text under the key named by the app_font_size resource, with
     * default_font_size as the fallback; a stored 18 gives 18.0f. A stored value that is not a
     * number makes parseFloat throw and stops onCreate.
     */
    private void initSharedPreferences() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        Resources resources = getResources();
        String appFontSize = resources.getString(R.string.app_font_size);
        String defaultFontValue = resources.getString(R.string.default_font_size);
        fontSize = Float.parseFloat(preferences.getString(appFontSize, defaultFontValue));
    }

    /**
     * Sets up helpers and views, then starts GetTaxSummary to fill the screen.
     * initSharedPreferences and getTextFromRes run first because the text sizing and every error
     * callback depend on the values they set.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invoicelayout);
        
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setTitle(R.string.action_bar_title_invoice_list);

        initSharedPreferences();
        getTextFromRes();
        customFormat = new CustomFormat(this);
        printEPSON = new PrintEPSON(this);
        printBluetooth = new PrintBluetooth(this);
        userSessionManager = new UserSessionManager(this);
        // The invoice printer address and model are copied into printData here, so later print
        // paths read them from printData instead of the session.
        printData.setPrinterIP(userSessionManager.getKeyPrinterIpAddress());
        printData.setPrinterModel(userSessionManager.getKeyPrinterLabel());
        // The InvoiceSummery passed by the opener. GetTaxSummary writes total and discount into it
        // and it is forwarded to PaymentMode, so the screen has to be opened with this extra.
        invoiceSummery = (InvoiceSummery) getIntent().getSerializableExtra("invoicesummery");
        internetConnection = new InternetConnection();
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinateforinvoice);
        txtSubtotal = (TextView) findViewById(R.id.txtSubtotal);
        tv_currency_symbol = (TextView) findViewById(R.id.tv_currency_symbol);
        tv_currency_symbol.setVisibility(View.GONE);
        txttaxname = (TextView) findViewById(R.id.txttaxname);
        txttotal = (TextView) findViewById(R.id.txttaxprice);
        subtotal = (TextView) findViewById(R.id.txtsubprice);
        print = (Button) findViewById(R.id.btnprintinvoice);
        next = (Button) findViewById(R.id.btnnext);
        overview = (Button) findViewById(R.id.overviewbtn);
        // Large layout when the diagonal is at least 6.5 inches, the model equals selected_model,
        // or isAsTablet() holds. It uses plain buttons for offers, coupon and label, with larger
        // text: fontSize 16 gives buttons 16, headline texts 36 and subtotal texts 20. The other
        // branch uses floating buttons, button text 4 smaller (12) and all texts at 16.
        if (diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet()) {

            overview.setTextSize(fontSize);
            print.setTextSize(fontSize);
            next.setTextSize(fontSize);
            txttaxname.setTextSize(fontSize + 20);
            txtSubtotal.setTextSize(fontSize + 4);
            tv_currency_symbol.setTextSize(fontSize + 4);
            txttotal.setTextSize(fontSize + 20);
            subtotal.setTextSize(fontSize + 4);

            btn_offers = (Button) findViewById(R.id.btn_offers);
            btn_offers.setTextSize(fontSize);
            btn_offers.setOnClickListener(this);

            btn_coupon = (Button) findViewById(R.id.btn_coupon);
            btn_coupon.setTextSize(fontSize);
            btn_coupon.setOnClickListener(this);

            btn_label_print1 = (Button) findViewById(R.id.btn_label_print1);
            btn_label_print1.setTextSize(fontSize);
            btn_label_print1.setOnClickListener(this);
            btn_label_print1.setVisibility(View.GONE);
            // The label button appears only when the chosen label printer has an address: a
            // generic printer needs a non-empty IP, a Bluetooth printer a non-empty MAC. Any other
            // label priority keeps the button hidden.
            if (
                    (
                            userSessionManager.getKeyLabelPrinterPriority() == PrinterList.GEN_PRINTER &&
                                    !TextUtils.isEmpty(userSessionManager.getKeyLabelPrinterIpAddress())
                    )
                            ||
                            (
                                    userSessionManager.getKeyLabelPrinterPriority() == PrinterList.BT_PRINTER &&
                                            !TextUtils.isEmpty(userSessionManager.getKeyLabelPrinterMacAddress())
                            )
            ) {
                btn_label_print1.setVisibility(View.VISIBLE);
            }
        } else {

            overview.setTextSize(fontSize - 4);
            print.setTextSize(fontSize - 4);
            next.setTextSize(fontSize - 4);
            txttaxname.setTextSize(fontSize);
            txtSubtotal.setTextSize(fontSize);
            tv_currency_symbol.setTextSize(fontSize);
            txttotal.setTextSize(fontSize);
            subtotal.setTextSize(fontSize);

            fab_offer = (FloatingActionButton) findViewById(R.id.fab_offer);
            fab_offer.setOnClickListener(this);
            // bringToFront moves each floating button to the top of its parent's drawing order, so
            // overlapping content does not cover it.
            fab_offer.bringToFront();

            fab_coupon = (FloatingActionButton) findViewById(R.id.fab_coupon);
            fab_coupon.setOnClickListener(this);
            fab_coupon.bringToFront();

            fab_label = (FloatingActionButton) findViewById(R.id.fab_label);
            fab_label.setOnClickListener(this);
            fab_label.bringToFront();
            fab_label.setVisibility(View.GONE);
            // Same visibility rule as the large layout's label button, applied to the floating
            // label button.
            if (
                    (
                            userSessionManager.getKeyLabelPrinterPriority() == PrinterList.GEN_PRINTER &&
                                    !TextUtils.isEmpty(userSessionManager.getKeyLabelPrinterIpAddress())
                    )
                            ||
                            (
                                    userSessionManager.getKeyLabelPrinterPriority() == PrinterList.BT_PRINTER &&
                                            !TextUtils.isEmpty(userSessionManager.getKeyLabelPrinterMacAddress())
                            )
            ) {
                fab_label.setVisibility(View.VISIBLE);
            }
        }
        // Subtitle is the name extra, then T and the table id; name Patio with tabid 5 shows Patio
        // | T5. The same T prefix forms the tabid parameter of every request.
        getSupportActionBar().setSubtitle(getIntent().getStringExtra("name") + " | T" + getIntent().getIntExtra("tabid", 0));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        sessionManagerForPaymentMode = new SessionManagerForPaymentMode(this);
        alertDialog = new SpotsDialog(this, R.style.CustomDialog);
        alertDialog.setCancelable(false);
        recyclercharge = (RecyclerView) findViewById(R.id.recyclercharge);
        recyclercharge.setLayoutManager(new LinearLayoutManager(this));
        // This first charge adapter is never attached; recyclercharge receives an adapter only
        // when GetTaxSummary reads a charge object and builds a new one.
        chargeAdapter = new TaxCalcAdapter(this, chargeList, diagonalInches);
        recyclerView = (RecyclerView) findViewById(R.id.recyclertax);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // First load of the totals; the loading dialog stays up until its answer or error arrives.
        // The request is asynchronous and the click listeners are set right after it, so a tap can
        // come before the totals are in.
        GetTaxSummary();
        next.setOnClickListener(this);
        print.setOnClickListener(this);
        overview.setOnClickListener(this);
        // Staff and table names fill the receipt header for every print path.
        printData.setStaffName(userSessionManager.getUserName());
        printData.setTableName(getIntent().getStringExtra("name"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation. After printinvoice has set the direct-overview flag, Up restarts
        // RestaurantList as the root of a cleared task instead of returning to the previous
        // screen; otherwise it only finishes this screen. In both branches the pop transition is
        // applied after finish.
        if (item.getItemId() == android.R.id.home) {
            if(userSessionManager.getKeyIsDirectOverview()){
                Intent i = new Intent(this, RestaurantList.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                finish();
                startActivity(i);
                this.overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
            }else{
                finish();
                this.overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // The large-layout buttons and the floating buttons share actions, so each action is
        // reached from whichever layout onCreate wired.
        switch (v.getId()) {
            case R.id.btn_coupon:
                viewCoupon();
                break;

            case R.id.fab_coupon:
                viewCoupon();
                break;

            case R.id.btn_label_print1:
                firsttimeAdd();
                break;

            case R.id.fab_label:
                firsttimeAdd();
                break;

            case R.id.btn_offers:
                viewOffer();
                break;

            case R.id.fab_offer:
                viewOffer();
                break;

            case R.id.btnnext:
                // Leaving is refused while printEPSON reports a running job, and the user sees the
                // print-running message instead.
                if (printEPSON.isCheck()) {
                    Toast.makeText(this, PRINT_PROCESS_RUNNING, Toast.LENGTH_LONG).show();
                } else {
                    // With payment mode on, PaymentMode opens under request code 1133 with the
                    // table, the InvoiceSummery and the receipt data. Otherwise the app returns to
                    // RestaurantList in a cleared task and this screen finishes.
                    if (userSessionManager.isPaymentMode()) {
                        Intent intent = new Intent(getApplicationContext(), PaymentMode.class);
                        intent.putExtra("name", getIntent().getStringExtra("name"));
                        intent.putExtra("tabid", getIntent().getIntExtra("tabid", 0));
                        intent.putExtra("invoicesummery", invoiceSummery);
                        intent.putExtra("printData", printData);
                        startActivityForResult(intent, 1133);
                        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    } else {
                        Intent i = new Intent(this, RestaurantList.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        finish();
                        startActivity(i);
                        this.overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
                    }
                }
                break;
            case R.id.btnprintinvoice:
                // A device printer counts as set up when the Bluetooth priority has a MAC that is
                // neither empty nor the text Bluetooth, or the generic or EPSON priority has a
                // non-empty IP. Then updatePrinterSet first marks the bill as printed from the
                // device and calls printinvoice itself; every other case goes straight to
                // printinvoice.
                if (
                        (
                                userSessionManager.getKeyPrinterPriority() == PrinterList.BT_PRINTER &&
                                        userSessionManager.getKeyPrinterMacAddress() != null &&
                                        !userSessionManager.getKeyPrinterMacAddress().equals("") &&
                                        !userSessionManager.getKeyPrinterMacAddress().trim().equals("Bluetooth")
                        )
                                ||
                                (
                                        (
                                                userSessionManager.getKeyPrinterPriority() == PrinterList.GEN_PRINTER
                                                        ||
                                                        userSessionManager.getKeyPrinterPriority() == PrinterList.EPSON_PRINTER
                                        ) &&
                                                userSessionManager.getKeyPrinterIpAddress() != null &&
                                                !userSessionManager.getKeyPrinterIpAddress().equals("")
                                )
                ) {
                    updatePrinterSet();
                } else {
                    printinvoice();
                }

                break;
            case R.id.overviewbtn:
                // Overview returns to RestaurantList as the root of a cleared task, finishing this
                // screen first.
                Intent i = new Intent(this, RestaurantList.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                finish();
                startActivity(i);
                this.overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
                break;
        }
    }

    /**
     * Label print action: fetches the table's order with getdatafirsttime set and passes the
     * answer to setData, which parses the items and prints labels. The error handler falls back to
     * a generic message, so a toast appears even when Volley supplies no text.
     */
    public void firsttimeAdd() {
        showDialog();
        // Requests in this class share one RequestQueue, stopped when the screen is destroyed.
        RequestQueue requestQueue = getRequestQueue();
        String restoId = preferences.getString(getString(R.string.pref_key_server), null);
        String API = AppConfig.getAPI(restoId,userSessionManager.isSSLEnable());
        final Map<String, String> params = new HashMap<>();
        params.put("action", "getsalesdetails");
        params.put("token", userSessionManager.gettoken());
        params.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));
        params.put("getdatafirsttime", "true");


        // The logged URL carries no token because paramsForLog strips it from a copy of the
        // parameters.
        Log.d("POS_getsalesdetails",API+ MyContext.getLinkParam(paramsForLog(params)));
        StringRequest stringRequest = new StringRequest(Request.Method.POST, API, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideDialog();
                if (!response.trim().equals(""))
                    Log.d("POS_getsalesdetails", response);
                // firstTime false is stored on each parsed item through setIsfirstTime.
                setData(response, 1, false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                String message = null;
                // NoConnectionError is a subclass of NetworkError in Volley, so it has to be
                // tested before NetworkError or the no-connection text would never be chosen.
                // Every error handler in this class uses this same order.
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

                // Empty or null text from the last branch falls back to the generic
                // something-wrong message, so the toast below always has text.
                if (TextUtils.isEmpty(message)) {
                    message = getString(R.string.err_msg_something_wrong);
                }

                if (!TextUtils.isEmpty(message)) {
                    Toast.makeText(Invoice.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        // 60-second timeout with zero retries: a POST that times out is reported to the error
        // handler rather than sent again by Volley.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0));
        requestQueue.add(stringRequest);
    }

    /**
     * Parses a getsalesdetails answer into productAddLists and then prints labels for it. Missing
     * optional item fields get defaults: unittype, image link and extra notes stay null, selling
     * is 0.0, instruction and kot are empty, type_id is 0 and tagflag is false. Missing typeprice,
     * tagoption, tagoption2 or tags maps become an object with a single null-valued marker key,
     * which later code tests with has().
     */
    public void setData(String response, int index, boolean firstTime) {
        // These defaults also reach the labels when the answer cannot be parsed, because the print
        // step below runs after the catch.
        selectedClientPhone = "1234";
        selectedClientName = "guest";
        try {
            JSONObject jObject = new JSONObject(response.trim());


            if (jObject.has("phone")) {
                selectedClientPhone = jObject.getString("phone");
            }
            if (jObject.has("clientname")) {
                selectedClientName = jObject.getString("clientname");
            }
            // Only a success answer replaces the list; it is cleared first, so items from an
            // earlier call do not stay mixed in.
            if (jObject.getString("status").equals("success")) {
                productAddLists.clear();

                // lastadded is required on success; a missing key throws before any item is read,
                // and nothing is added.
                String lastadded = jObject.getString("lastadded");

                // items must be an object keyed by row; an array or a missing key leaves the
                // freshly cleared list empty, and no label prints.
                if (jObject.has("items") && jObject.get("items") instanceof JSONObject) {
                    JSONObject items = jObject.getJSONObject("items");

                    Iterator<String> keys = items.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONObject item = items.getJSONObject(key);
                        // taxgroup, item, qntdisplay, srno and rowid are required for each item. A
                        // missing one throws and ends the loop, but the items added before it stay
                        // in the list and still reach the label print below.
                        int taxgroup = item.getInt("taxgroup");

                        String itemName = item.getString("item");
                        double qntdisplay = item.getDouble("qntdisplay");
                        int srno = item.getInt("srno");
                        String rowid = item.getString("rowid");
                        String unittype = null;
                        if (item.has("unittype")) {
                            unittype = item.getString("unittype");
                        }

                        String selling = String.valueOf(0.0);
                        if (item.has("selling")) {
                            selling = item.getString("selling");
                        }
                        JSONObject typeprice = new JSONObject();
                        if (item.has("typeprice")) {
                            typeprice = item.getJSONObject("typeprice");
                        } else {
                            typeprice.put("nullprice", JSONObject.NULL);
                        }

                        JSONObject tagoption2 = new JSONObject();
                        // isNull is tested first because it is true for both a missing key and a
                        // JSON null, which keeps get() from throwing; the instanceof test sends
                        // any non-object value to the marker branch as well.
                        if (!item.isNull("tagoption2") && item.get("tagoption2") instanceof JSONObject) {
                            tagoption2 = item.getJSONObject("tagoption2");
                        } else {
                            tagoption2.put("nulltag", JSONObject.NULL);
                        }
                        JSONObject tagoption = new JSONObject();
                        if (!item.isNull("tagoption") && item.get("tagoption") instanceof JSONObject) {
                            tagoption = item.getJSONObject("tagoption");
                        } else {
                            tagoption.put("nulltag", JSONObject.NULL);
                        }
                        int typeid = 0;
                        if (item.has("type_id")) {
                            typeid = item.getInt("type_id");
                        }

                        JSONObject tags = new JSONObject();
                        if (item.has("tags") && item.get("tags") instanceof JSONObject) {
                            tags = item.getJSONObject("tags");
                        } else {
                            tags.put("nulltagprice", JSONObject.NULL);
                        }
                        boolean tagflag = false;
                        if (item.has("tagflag")) {
                            // tagflag is read as text, so only the string true in any letter case,
                            // or a JSON boolean true, gives true.
                            tagflag = Boolean.parseBoolean(item.getString("tagflag"));
                        }
                        String instruction = "";
                        if (item.has("instruction")) {
                            instruction = item.getString("instruction");
                        }
                        String kot = "";
                        if (item.has("kot")) {
                            kot = item.getString("kot");
                        }
                        String itemLink=null;
                        // An empty image link or extra-notes string counts as missing and leaves
                        // the field null.
                        if (item.has("image_link1") && !TextUtils.isEmpty(item.getString("image_link1"))) {
                            itemLink = item.getString("image_link1");
                        }
                        String extraNotes=null;
                        if (item.has("extranotes") && !TextUtils.isEmpty(item.getString("extranotes"))) {
                            extraNotes = item.getString("extranotes");
                        }
                        // totalitem is read from the top level of the answer, so every item gets
                        // the same count.
                        int totalitem = jObject.getInt("totalitem");
                        ProductAddList productAddList = new ProductAddList(tagoption2, itemName, qntdisplay, selling, srno, rowid, typeprice, typeid, tags, instruction, tagflag, kot, totalitem, 0, taxgroup);
                        productAddList.setTagOption1(tagoption);
                        productAddList.setLastadded(lastadded);
                        productAddList.setIsfirstTime(firstTime);
                        productAddList.setUnitType(unittype);
                        productAddList.setExtraNotes(extraNotes);
                        productAddList.setImageLink(itemLink);
                        productAddLists.add(productAddList);
                    }


                    // Order total built from the parsed items: each item's unit price is its
                    // selling price plus every tag price, times its quantity, with commas turned
                    // into dots before parsing. Selling 2,50 with one tag of 0,50 and quantity 2
                    // gives (2.50 + 0.50) x 2 = 6.00. This local total is separate from the total
                    // field shown on screen.
                    double total = 0;
                    for (int i = 0; i < productAddLists.size(); i++) {
                        ProductAddList productAddList = productAddLists.get(i);
                        JSONObject tags = productAddLists.get(i).getTags();
                        double taxprice = 0.0;
                        // The marker key set in the parsing loop means the item has no tags; a tag
                        // price that is not a number is skipped with a stack trace, adding
                        // nothing.
                        if (!tags.has("nulltagprice")) {
                            Iterator<String> keytagitem = tags.keys();
                            while (keytagitem.hasNext()) {

                                String keytagprice = keytagitem.next();
                                String tagpriceis = tags.getString(keytagprice).replace(",", ".");
                                try {
                                    taxprice = taxprice + Double.parseDouble(tagpriceis);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        double sprce = Double.parseDouble(productAddList.getSelling().replace(",", "."));
                        double selling = sprce + taxprice;
                        double subselling = productAddList.getQntdisplay() * selling;
                        total = total + subselling;

                        // For the item whose rowid equals lastadded, its tag-inclusive unit price
                        // and a quantity line are computed again. The quantity is cut to a whole
                        // number here, so 1.5 shows as 1.
                        if (productAddLists.get(i).getRowid().equals(lastadded)) {

                            String item_name = productAddLists.get(i).getItem();
                            String item_price = productAddLists.get(i).getSelling();
                            int qntdisplay = (int) productAddLists.get(i).getQntdisplay();
                            String tax = productAddLists.get(i).getTags() + "";

                            JSONObject tags1 = productAddLists.get(i).getTags();
                            taxprice = 0.0;
                            if (!tags1.has("nulltagprice")) {
                                Iterator<String> keytagitem = tags1.keys();
                                while (keytagitem.hasNext()) {
                                    String keytagprice = keytagitem.next();
                                    String tagpriceis = tags1.getString(keytagprice).replace(",", ".");
                                    try {
                                        taxprice = taxprice + Double.parseDouble(tagpriceis);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            double parseDouble = 0.0;
                            try {
                                parseDouble = Double.parseDouble(item_price.replace(",", "."));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            taxprice = taxprice + parseDouble;
                            item_price = String.valueOf(taxprice);
                            String qntitem_price = qntdisplay + " x " + item_name + " " + userSessionManager.getPrefix() + String.valueOf(subselling) + " " + userSessionManager.getSuffix();


                            String totalitem = "Total " + userSessionManager.getPrefix() + total + " " + userSessionManager.getSuffix();

                        }
                    }

                    String json = new Gson().toJson(productAddLists);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Labels print whenever items were parsed: over Bluetooth when the label priority is
        // Bluetooth and a MAC other than empty or the text Bluetooth is stored, otherwise on a
        // generic network printer when its IP is set. tableId is read from the intent just before,
        // so both printers show the current table.
        if (productAddLists.size() > 0) {
            tableId = getIntent().getIntExtra("tabid", 0);
            if (
                    userSessionManager.getKeyLabelPrinterPriority() == PrinterList.BT_PRINTER
                            &&
                            userSessionManager.getKeyLabelPrinterMacAddress() != null
                            &&
                            !userSessionManager.getKeyLabelPrinterMacAddress().trim().equals("")
                            &&
                            !userSessionManager.getKeyLabelPrinterMacAddress().trim().equals("Bluetooth")
            ) {
                bluetoothPrint(null, PRINT_LABEL, userSessionManager.getKeyLabelPrinterMacAddress());
            } else if (
                    userSessionManager.getKeyLabelPrinterPriority() == PrinterList.GEN_PRINTER
                            &&
                            userSessionManager.getKeyLabelPrinterIpAddress() != null
                            &&
                            !userSessionManager.getKeyLabelPrinterIpAddress().trim().equals("")
            ) {
                PrintGeneric.printLabel(userSessionManager.getKeyLabelPrinterIpAddress(), selectedClientName, selectedClientPhone, String.valueOf(tableId), productAddLists, this);
            }
        }
    }

    /**
     * Opens a non-cancelable dialog for a coupon code. An empty code only marks the field with an
     * error. Otherwise coupondiscount is sent with the current total and, when one is stored, the
     * client id. A positive discount from the server is written to the bill through
     * updatePercentage, which then reloads the totals.
     */
    private void viewCoupon() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        View view = getLayoutInflater().inflate(R.layout.layout_dialog_coupon_code, null);
        builder.setView(view);
        final CustomEditText editTextCouponCode = (CustomEditText) view.findViewById(R.id.editTextCouponCode);
        Button buttonApplyCouponCode = (Button) view.findViewById(R.id.buttonApplyCouponCode);
        ImageView imageViewCancel = (ImageView) view.findViewById(R.id.imageViewCancel);

        final Dialog couponDialog = builder.create();

        imageViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                couponDialog.dismiss();
                hidebar();
            }
        });

        buttonApplyCouponCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String couponCode = editTextCouponCode.getText().toString();
                if (TextUtils.isEmpty(couponCode)) {
                    editTextCouponCode.setError(getString(R.string.please_enter_coupon_code));
                } else {
                    showDialog();
                    RequestQueue requestQueue = getRequestQueue();
                    String restoId = preferences.getString(getString(R.string.pref_key_server), null);
                    String API = AppConfig.getAPI(restoId, userSessionManager.isSSLEnable());
                    final Map<String, String> params = new HashMap<>();
                    params.put("action", "coupondiscount");
                    if(!TextUtils.isEmpty(userSessionManager.getClientId())){
                        params.put("clientid", userSessionManager.getClientId());
                    }
                    // total is the value from the last GetTaxSummary answer, formatted by
                    // CustomFormat, so it reflects the bill as last loaded.
                    params.put("total", customFormat.getNoWithDecimal(total));
                    params.put("token", userSessionManager.gettoken());
                    params.put("coupon", couponCode);
                    params.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));


                    Log.d("POS_updatecell_printfromdevice", API + MyContext.getLinkParam(paramsForLog(params)));
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, API, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The coupon dialog closes on any answer before the answer is parsed;
                            // a rejected code shows the server's msg when there is one, and the
                            // user reopens the dialog to try again.
                            couponDialog.dismiss();
                            hidebar();
                            if (!response.trim().equals("")) {
                                Log.d("POS_updatecell_printfromdevice", response);
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("success")) {
                                        double couponDiscount = 0;
                                        if (jsonObject.has("discount")) {
                                            try {
                                                couponDiscount = jsonObject.getDouble("discount");
                                            } catch (NumberFormatException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // A zero or missing discount ends here with no change. A
                                        // positive value such as 5.0 is sent as the text 5.0 for
                                        // the discounts cell; the loading dialog stays up, and the
                                        // showDialog call in updatePercentage does nothing because
                                        // it is already showing.
                                        if (couponDiscount > 0) {
                                            updatePercentage(String.valueOf(couponDiscount));
                                        } else {
                                            hideDialog();

                                        }
                                    } else {
                                        hideDialog();
                                        if (jsonObject.has("msg") && !TextUtils.isEmpty(jsonObject.getString("msg"))) {
                                            Toast.makeText(Invoice.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (JSONException e) {
                                    hideDialog();
                                    e.printStackTrace();
                                }
                            } else {
                                hideDialog();
                            }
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
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0));
                    requestQueue.add(stringRequest);
                }
            }
        });
        // The window is shown while it cannot take focus so the immersive, hidden-navigation flags
        // can be set on its decor view first; clearing the flag afterwards lets the code field
        // take input.
        couponDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        couponDialog.show();
        couponDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        couponDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

    }

    /**
     * Writes the given amount into the bill's discounts cell with updatecell and update set; the
     * answer is only logged, and no totals refresh follows.
     */
    private void updateDiscountType(String discountAmount) {
        showDialog();
        RequestQueue requestQueue = getRequestQueue();
        String restoId = preferences.getString(getString(R.string.pref_key_server), null);
        String API = AppConfig.getAPI(restoId, userSessionManager.isSSLEnable());
        final Map<String, String> params = new HashMap<>();
        params.put("action", "updatecell");
        params.put("token", userSessionManager.gettoken());
        params.put("field", "discounts");
        params.put("value", discountAmount);
        params.put("update", "true");
        params.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));


        Log.d("POS_updatecell_percentage", MyContext.getLinkParam(paramsForLog(params)));
        StringRequest stringRequest = new StringRequest(Request.Method.POST, API, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    Log.d("RESPONSE_COUPON_DISCOUNT", response);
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

                if (message != null)
                    Toast.makeText(Invoice.this, "" + message, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0));
        requestQueue.add(stringRequest);
    }

    /**
     * Writes amountValue into the bill's discounts cell. On success GetTaxSummary reloads the
     * totals, hides the loading dialog and rebuilds the tax rows, so the discount appears as a
     * total line. A failure status or unreadable answer hides the dialog, and the server's msg is
     * toasted when present.
     */
    private void updatePercentage(final String amountValue) {
        showDialog();
        RequestQueue requestQueue = getRequestQueue();
        String restoId = preferences.getString(getString(R.string.pref_key_server), null);
        String API = AppConfig.getAPI(restoId, userSessionManager.isSSLEnable());
        final Map<String, String> params = new HashMap<>();
        params.put("action", "updatecell");
        params.put("action", "updatecell");
        params.put("token", userSessionManager.gettoken());
        params.put("field", "discounts");
        params.put("value", amountValue);
        params.put("update", "true");
        params.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));


        Log.d("POS_updatecell_percentage", MyContext.getLinkParam(paramsForLog(params)));
        StringRequest stringRequest = new StringRequest(Request.Method.POST, API, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    Log.d("RESPONSE_COUPON_DISCOUNT", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("success")) {
                            GetTaxSummary();
                        } else {
                            hideDialog();
                            if (jsonObject.has("msg") && !TextUtils.isEmpty(jsonObject.getString("msg"))) {
                                toastmessage(jsonObject.getString("msg"));
                            }
                        }
                    } catch (JSONException e) {
                        hideDialog();
                        e.printStackTrace();
                    }
                } else {
                    hideDialog();
                }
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

                if (message != null)
                    Toast.makeText(Invoice.this, "" + message, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0));
        requestQueue.add(stringRequest);
    }

    /**
     * Sends resume with saveorder and restaurantpos for the table, the same parameters as
     * saveorder(). Any non-empty answer leads straight to GetTaxSummary without a status check.
     */
    private void actionResume() {
        RequestQueue requestQueue = getRequestQueue();
        showDialog();
        String uri = preferences.getString(getString(R.string.pref_key_server), null);
        String API = AppConfig.getAPI(uri,userSessionManager.isSSLEnable());
        final Map<String, String> params = new HashMap<>();
        params.put("action", "resume");
        params.put("saveorder", "true");
        params.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));
        params.put("token", userSessionManager.gettoken());
        params.put("restaurantpos", "1");


        StringRequest stringRequest = new StringRequest(Request.Method.POST, API, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!response.trim().equals("")) {
                    Log.d("POS_resume", response);
                    GetTaxSummary();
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

                Toast.makeText(Invoice.this, message, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0));
        requestQueue.add(stringRequest);

    }

    /**
     * Reads the offer list from offers.txt in the app's private files: a JSON object whose values
     * each hold an id and an offer text. A missing file only logs, leaving the text empty, which
     * fails JSON parsing and gives an empty list. Parsing stops at the first bad entry but keeps
     * the offers read before it.
     */
    private void viewOffer() {
        List<Offer> offers = new ArrayList<>();
        StringBuilder text = new StringBuilder();
        try {
            FileInputStream fis = openFileInput("offers.txt");
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        } catch (IOException e) {
            Log.d("POS_Error", e.getMessage());
        }
        try {
            JSONObject offerObject = new JSONObject(text.toString());
            Iterator<String> keys = offerObject.keys();
            while (keys.hasNext()) {
                JSONObject jsonObject = offerObject.getJSONObject(keys.next());
                Offer offer = new Offer();
                offer.setId(jsonObject.getString("id"));
                offer.setOffer(jsonObject.getString("offer"));
                offers.add(offer);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final Dialog dialog;
        // Lollipop and later use the tag-dialog style; older releases use the plain dialog style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog = new Dialog(Invoice.this, R.style.stylefortagdialog);
        } else {
            dialog = new Dialog(Invoice.this, R.style.stylefordialog);
        }
        dialog.setContentView(R.layout.layout_dialog_offers);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        tv_title.setTextSize(fontSize);
        tv_title.setText(R.string.dialog_title_offer);
        RecyclerView rv_offer_list = (RecyclerView) dialog.findViewById(R.id.rv_offer_list);
        rv_offer_list.setLayoutManager(new LinearLayoutManager(this));
        final OfferAdapter offerAdapter = new OfferAdapter(this, offers);
        rv_offer_list.setAdapter(offerAdapter);
        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
        btn_ok.setTextSize(fontSize);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Selected offers are sent as one object keyed by offer id: offer 7 with quantity
                // 2 gives {"7":{"code":"7","qnt":2}}. Two selected offers with the same id leave
                // only the later one, as put replaces the key. Nothing is sent when no offer is
                // selected.
                try {
                    JSONObject jsonObject = new JSONObject();
                    for (Offer offer : offerAdapter.getOfferList()) {
                        if (offer.isSelectedOffer()) {
                            JSONObject obj = new JSONObject();
                            obj.put("code", offer.getId());
                            obj.put("qnt", offer.getQuantity());
                            jsonObject.put(offer.getId(), obj);
                        }
                    }

                    if (jsonObject.length() != 0) {
                        sendOfferRequest(jsonObject);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        dialog.setCancelable(true);

        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.show();
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Sends the selected offers for the table and hands the answer to offerResponse; an answer
     * that is not valid JSON hides the loading dialog instead.
     */
    private void sendOfferRequest(final JSONObject jsonObject) {
        showDialog();
        RequestQueue requestQueue = getRequestQueue();
        String restoId = preferences.getString(getString(R.string.pref_key_server), null);
        String API = AppConfig.getAPI(restoId,userSessionManager.isSSLEnable());
        final Map<String, String> params = new HashMap<>();
        params.put("action", "offer");
        params.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));
        params.put("token", userSessionManager.gettoken());
        // offercode is the offers JSON text, turned into bytes with the platform's default charset
        // and Base64-encoded with the DEFAULT flags.
        params.put("offercode", Base64.encodeToString(jsonObject.toString().getBytes(), Base64.DEFAULT));

        Log.d("POS_offer", API + MyContext.getLinkParam(paramsForLog(params)));
        StringRequest stringRequest = new StringRequest(Request.Method.POST, API, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!response.trim().equals("")) {
                    Log.d("POS_offer", response);
                }
                try {
                    offerResponse(response);
                } catch (JSONException e) {
                    hideDialog();
                    e.printStackTrace();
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
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0));
        requestQueue.add(stringRequest);
    }

    /**
     * On success saveorder runs while the loading dialog stays up; any other status hides it. The
     * trimmed msg is toasted in both cases when it is present, not null and not blank. A missing
     * status key throws to the caller, which hides the dialog.
     */
    private void offerResponse(final String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        if (jsonObject.getString("status").equals("success")) {
            saveorder();
        } else {
            hideDialog();
        }
        if (jsonObject.has("msg")
                && !jsonObject.isNull("msg")
                && !jsonObject.getString("msg").trim().equals("")) {
            Toast.makeText(this, jsonObject.getString("msg").trim(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Saves the order with the resume action and saveorder flag. On success getSalesDetails
     * follows with the loading dialog still up; any other status or an unreadable answer hides it.
     */
    public void saveorder() {
        showDialog();
        RequestQueue requestQueue = getRequestQueue();
        String restoId = preferences.getString(getString(R.string.pref_key_server), null);
        String API = AppConfig.getAPI(restoId,userSessionManager.isSSLEnable());
        final Map<String, String> params = new HashMap<>();
        params.put("action", "resume");
        params.put("saveorder", "true");
        params.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));
        params.put("token", userSessionManager.gettoken());
        params.put("restaurantpos", "1");

        Log.d("POS_resume", API + MyContext.getLinkParam(paramsForLog(params)));
        StringRequest stringRequest = new StringRequest(Request.Method.POST, API, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!response.trim().equals("")) {
                    Log.d("POS_resume", response);
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equals("success")) {
                        getSalesDetails();
                    } else {
                        hideDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideDialog();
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
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0));
        requestQueue.add(stringRequest);
    }

    /**
     * Re-reads the order after an offer was applied. On success it empties the tax rows and the
     * receipt's total lines, then calls GetTaxSummary to rebuild them.
     */
    private void getSalesDetails() {
        showDialog();
        RequestQueue requestQueue = getRequestQueue();
        String restoId = preferences.getString(getString(R.string.pref_key_server), null);
        String API = AppConfig.getAPI(restoId,userSessionManager.isSSLEnable());
        final Map<String, String> params = new HashMap<>();
        params.put("action", "getsalesdetails");
        params.put("token", userSessionManager.gettoken());
        params.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));
        params.put("getdatafirsttime", "true");

        Log.d("POS_getsalesdetails", API + MyContext.getLinkParam(paramsForLog(params)));
        StringRequest stringRequest = new StringRequest(Request.Method.POST, API, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!response.trim().equals("")) {
                    Log.d("POS_getsalesdetails", response);
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equals("success")) {
                        // printData's total lines are cleared here because GetTaxSummary replaces
                        // them only after its loop finishes; if its parsing fails, the receipt
                        // keeps no stale totals.
                        totalsubpricelists.clear();
                        printData.getTotalDetailses().clear();
                        GetTaxSummary();

                    } else {
                        hideDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideDialog();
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
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0));
        requestQueue.add(stringRequest);
    }

    /**
     * Loads the table's tax summary and rebuilds the screen and receipt totals from it. Each
     * top-level key is handled by name: tax and charge objects become rows, header keys go into
     * printData, total and subtotal update the screen, and any other key holding a positive number
     * becomes an extra total line. Rows follow the key order of the parsed JSON object.
     */
    private void GetTaxSummary() {

        showDialog();
        RequestQueue requestQueue = getRequestQueue();
        String restoId = preferences.getString(getString(R.string.pref_key_server), null);
        String API = AppConfig.getAPI(restoId,userSessionManager.isSSLEnable());

        final Map<String, String> params = new HashMap<>();
        params.put("action", "gettaxsummary");
        params.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));
        params.put("token", userSessionManager.gettoken());


        Log.d("POS_gettaxsummery", API + MyContext.getLinkParam(paramsForLog(params)));
        StringRequest stringRequest = new StringRequest(Request.Method.POST, API, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The loading dialog is closed before parsing, ending the wait that the calling
                // chain left open.
                hidebar();

                hideDialog();
                if (!response.trim().equals("")) {
                    Log.d("POS_gettaxsummery", response);
                }
                // Total lines are gathered in a new list and set on printData only after the loop;
                // the receipt charges and the tax rows are cleared up front and refilled as keys
                // are read.
                List<PrintData.TotalDetails> totalDetailses = new ArrayList<>();
                printData.getAllCharges().clear();
                totalsubpricelists.clear();
                try {
                    String res = response.trim();
                    JSONObject jObject = new JSONObject(res);
                    Iterator<String> keys = jObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next().trim();
                        // value is the text form of any value type, for example 12.5, or null for
                        // a JSON null, which is why the branches below compare it with the text
                        // null.
                        final String value = String.valueOf(jObject.get(key));
                        if (key.equals("tax")) {

                            if (jObject.get(key) instanceof JSONObject) {
                                final JSONObject object = jObject.getJSONObject(key);
                                Iterator<String> labelIterator = object.keys();
                                while (labelIterator.hasNext()) {
                                    final String labelKey = labelIterator.next();
                                    final String labelValues = String.valueOf(object.get(labelKey));

                                    // Tax values of zero are dropped, and commas become dots, so
                                    // 1,25 gives 1.25 and one row with the formatted value; a
                                    // value that is not a number is skipped.
                                    if (labelValues != null && !labelValues.trim().equals("")) {
                                        try {
                                            double taxValue = Double.parseDouble(labelValues.replace(",", "."));
                                            if (taxValue != 0) {
                                                totalsubpricelists.add(new Tax(taxCount++, labelKey, customFormat.getNoWithDecimal(taxValue)));
                                                printData.setTotalDetails();
                                                printData.getTotalDetails().setLabel(labelKey);
                                                printData.getTotalDetails().setValue(customFormat.getNoWithDecimal(taxValue));
                                                totalDetailses.add(printData.getTotalDetails());
                                            }
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                            }
                        } else if (key.equals("charge")) {
                            // The charge list resets only when a charge key arrives; non-positive
                            // or non-numeric charges are skipped, and a new adapter shows the
                            // rest.
                            chargeList.clear();
                            int i = 0;
                            if (jObject.get(key) instanceof JSONObject) {
                                JSONObject chargeObject = jObject.getJSONObject(key);
                                Iterator<String> keytaxvalue = chargeObject.keys();
                                while (keytaxvalue.hasNext()) {
                                    String chargeLabel = keytaxvalue.next();
                                    try {
                                        Double value1 = Double.valueOf(chargeObject.getString(chargeLabel));

                                        if (value1 > 0) {
                                            String charge = customFormat.getNoWithDecimal(value1);
                                            chargeList.add(new Tax(i++, chargeLabel, charge));
                                            printData.setChargesData();
                                            printData.getChargesData().setLabel(chargeLabel);
                                            printData.getChargesData().setValue(charge);
                                            printData.getAllCharges().add(printData.getChargesData());
                                        }
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                                chargeAdapter = new TaxCalcAdapter(getApplicationContext(), chargeList, diagonalInches);
                                recyclercharge.setAdapter(chargeAdapter);
                            }
                        } else if (key.equals("company") || key.equals("address") || key.equals("contact") || key.equals("localprint") || key.equals("toc") || key.equals("invoicetitle") || key.equals("percentage") || key.equalsIgnoreCase("word")) {
                            // Header keys are copied as text into printData, and an empty address
                            // is ignored so the previous one stays. percentage and word are
                            // matched above so they stay out of the generic branch, but their
                            // values are not stored.
                            if (key.equals("company")) {
                                printData.setCompany(jObject.getString(key));
                            }
                            if (key.equals("address")) {
                                if (!TextUtils.isEmpty(jObject.getString("address"))) {
                                    printData.setAddress(jObject.getString(key));
                                }
                            }
                            if (key.equals("contact")) {
                                printData.setContact(jObject.getString(key));
                            }
                            if (key.equals("localprint")) {
                                printData.setLocalprint(jObject.getString(key));
                            }
                            if (key.equals("toc")) {
                                printData.setTermAndCond(jObject.getString(key));
                            }
                            if (key.equals("invoicetitle")) {
                                printData.setInvoiceLabel(jObject.getString(key));
                            }
                        } else if (key.equals("total")) {
                            // getDouble throws when total is not numeric, which ends the loop in
                            // the JSONException handler; the finally block then shows the earlier
                            // total.
                            total = jObject.getDouble(key);
                            invoiceSummery.setTotal(customFormat.getNoWithDecimal(total));
                            printData.setTotalPrice(customFormat.getNoWithDecimal(total));
                        } else if (key.equals("subtotal")) {
                            double value1 = 0;
                            try {
                                value1 = Double.parseDouble(value.replace(",", "."));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Subtotal text is the prefix, the formatted number, then a space and
                            // the suffix, each affix added only when set; a subtotal that cannot
                            // be parsed shows as 0 in CustomFormat's form.
                            StringBuilder strSubTotal = new StringBuilder();
                            if (!TextUtils.isEmpty(userSessionManager.getPrefix())) {
                                strSubTotal.append(userSessionManager.getPrefix());
                            }
                            strSubTotal.append(customFormat.getNoWithDecimal(value1));
                            if (!TextUtils.isEmpty(userSessionManager.getSuffix())) {
                                strSubTotal.append(getString(R.string.space) + userSessionManager.getSuffix());
                            }
                            subtotal.setText(strSubTotal.toString());
                        } else {
                            // discount is also stored in InvoiceSummery, even when it is zero, and
                            // then falls through to the general rule below.
                            if (key.equals("discount") && !TextUtils.isEmpty(value) && !value.equalsIgnoreCase("null")) {
                                double value1 = 0;
                                try {
                                    value1 = Double.parseDouble(value.replace(",", "."));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                invoiceSummery.setDiscount(customFormat.getNoWithDecimal(value1));
                            }

                            // Any other positive amount (discount, roundoff, ...) is listed as a total line
                            if (!TextUtils.isEmpty(value.trim()) && !value.equalsIgnoreCase("null")) {
                                try {
                                    double discountValue = 0;
                                    try {
                                        discountValue = Double.parseDouble(value.replace(",", "."));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Only positive amounts become lines. The screen row keeps the
                                    // raw key, while the receipt label for discount and roundoff
                                    // is replaced with the localized print text; roundoff 0,20
                                    // gives a row named roundoff and a receipt line labelled with
                                    // print_round_off, both with the value 0.20 formatted.
                                    if (discountValue > 0) {
                                        totalsubpricelists.add(new Tax(taxCount++, key, customFormat.getNoWithDecimal(discountValue)));
                                        printData.setTotalDetails();
                                        if (key.equals("discount")) {
                                            key = getString(R.string.print_discount);
                                        }
                                        if (key.equals("roundoff")) {
                                            key = getString(R.string.print_round_off);
                                        }
                                        printData.getTotalDetails().setLabel(key);
                                        printData.getTotalDetails().setValue(customFormat.getNoWithDecimal(discountValue));
                                        totalDetailses.add(printData.getTotalDetails());
                                    }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }

                    printData.setTotalDetailses(totalDetailses);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure shows the exception text; the finally blocks still refresh
                    // the total text and the tax list with whatever was read before the failure.
                    hideDialog();
                    toastmessage(e.getMessage());
                } finally {
                    try {

                        // Runs for every answer, using the same affix rule as the subtotal; an
                        // answer without a total shows the earlier field value, which is 0 before
                        // any total has been read.
                        StringBuilder strTotal = new StringBuilder();
                        if (!TextUtils.isEmpty(userSessionManager.getPrefix())) {
                            strTotal.append(userSessionManager.getPrefix());
                        }
                        strTotal.append(customFormat.getNoWithDecimal(total));
                        if (!TextUtils.isEmpty(userSessionManager.getSuffix())) {
                            strTotal.append(getString(R.string.space) + userSessionManager.getSuffix());
                        }
                        txttotal.setText(strTotal.toString());
                    } catch (Exception e) {
                        e.getMessage();
                    } finally {
                        // A new adapter is attached each time rather than notifying the old one,
                        // so the list always shows the current contents of totalsubpricelists.
                        taxCalcAdapter = new TaxCalcAdapter(getApplicationContext(), totalsubpricelists, diagonalInches);
                        recyclerView.setAdapter(taxCalcAdapter);
                    }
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
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0));
        requestQueue.add(stringRequest);
    }

    /**
     * Sets printfromdevice to 1 for the bill, stores the server's item count on printData for the
     * receipt, then calls printinvoice. Only a network error stops the chain, and in that case the
     * error is toasted and nothing prints.
     */
    private void updatePrinterSet() {
        showDialog();
        RequestQueue requestQueue = getRequestQueue();
        String restoId = preferences.getString(getString(R.string.pref_key_server), null);
        String API = AppConfig.getAPI(restoId,userSessionManager.isSSLEnable());
        final Map<String, String> params = new HashMap<>();
        params.put("action", "updatecell");
        params.put("token", userSessionManager.gettoken());
        params.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));
        params.put("field", "printfromdevice");
        params.put("value", "1");


        Log.d("POS_updatecell_printfromdevice", API + MyContext.getLinkParam(paramsForLog(params)));
        StringRequest stringRequest = new StringRequest(Request.Method.POST, API, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideDialog();
                if (!response.trim().equals("")) {
                    Log.d("POS_updatecell_printfromdevice", response);
                }
                try {
                    JSONObject jsonObject = new JSONObject(response.trim());

                    if (jsonObject.get("status").equals("success")) {
                        // totalitem is read as text for the receipt's quantity; a missing key
                        // throws and skips to printinvoice below without a toast.
                        printData.setTotalQuantity(jsonObject.getString("totalitem"));
                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // printinvoice sits outside the try, so it runs after any answer, including a
                // failure status or unreadable JSON.
                printinvoice();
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
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0));
        requestQueue.add(stringRequest);
    }

    /**
     * Asks the server to create the invoice for the table. On success the returned tmpinvoiceid
     * becomes the receipt's invoice id and getPrintInvoiceDetails fetches the printable data; on
     * failure the server's msg is toasted.
     */
    private void printinvoice() {
        showDialog();
        RequestQueue requestQueue = getRequestQueue();
        String restoId = preferences.getString(getString(R.string.pref_key_server), null);
        String API = AppConfig.getAPI(restoId,userSessionManager.isSSLEnable());
        final Map<String, String> params = new HashMap<>();
        params.put("action", "printinvoice");
        params.put("token", userSessionManager.gettoken());
        params.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));


        Log.d("POS_printinvoice", API + MyContext.getLinkParam(paramsForLog(params)));
        StringRequest stringRequest = new StringRequest(Request.Method.POST, API, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideDialog();
                if (!response.trim().equals("")) {
                    Log.d("POS_printinvoice", response);
                }
                // Set before parsing, so even a failed or unreadable answer makes Up restart
                // RestaurantList afterwards.
                userSessionManager.setKeyIsDirectOverview(true);
                try {
                    JSONObject jObject = new JSONObject(response.trim());

                    if (jObject.get("status").equals("success")) {
                        Toast.makeText(getApplicationContext(), BILL_STORE_FOR_RESUME, Toast.LENGTH_SHORT).show();
                        printData.setInvoiceId(jObject.getString("tmpinvoiceid"));
                        getPrintInvoiceDetails(jObject.getString("tmpinvoiceid"));
                    } else {
                        Toast.makeText(getApplicationContext(), jObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0));
        requestQueue.add(stringRequest);
    }

    /**
     * Fetches the invoice content for the given id and prints it on the configured printer. For
     * the printer utility the request asks for utility output and a success answer is forwarded
     * whole; for other printers the answer is merged into printData and routed by printer
     * priority.
     */
    private void getPrintInvoiceDetails(String invoiceUniqueId) {
        RequestQueue requestQueue = getRequestQueue();
        String restoId = preferences.getString(getString(R.string.pref_key_server), null);
        String API = AppConfig.getAPI(restoId,userSessionManager.isSSLEnable());
        final Map<String, String> params = new HashMap<>();
        params.put("action", "printinvoicedetails");
        // The utility flag follows the same priority that the answer handler tests, so the request
        // and the handling of its answer agree.
        if (userSessionManager.getKeyPrinterPriority() == PrinterList.UTILITY_PRINTER) {
            params.put("utility", "1");
        }
        params.put("invoice", invoiceUniqueId);
        params.put("adminid", userSessionManager.getUserId());
        params.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));
        params.put("token", userSessionManager.gettoken());

        Log.d("POS_printinvoicedetails", API + MyContext.getLinkParam(paramsForLog(params)));
        StringRequest stringRequest = new StringRequest(Request.Method.POST, API, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideDialog();
                if (!response.trim().equals("")) {
                    Log.d("POS_printinvoicedetails", response);
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (userSessionManager.getKeyPrinterPriority() == PrinterList.UTILITY_PRINTER) {
                        if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("success")) {
                            Log.d("CONDITION", "IF");
                            postToPrinterUtility(jsonObject);
                        }
                    } else {
                        Log.d("CONDITION", "ELSE");
                        // The receipt's subtotal line is replaced by the one from this answer; a
                        // value that is not a number prints as 0.
                        if (jsonObject.has("subtotal")) {
                            for (int i = 0; i < printData.getTotalDetailses().size(); i++) {
                                if (printData.getTotalDetailses().get(i).getLabel().trim().equals("subtotal")) {
                                    printData.getTotalDetailses().remove(i);
                                }
                            }
                            printData.setTotalDetails();
                            printData.getTotalDetails().setLabel("subtotal");
                            double parseDouble = 0;
                            try {
                                parseDouble = Double.parseDouble(jsonObject.getString("subtotal").replace(",", "."));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            printData.getTotalDetails().setValue(customFormat.getNoWithDecimal(parseDouble));
                            printData.getTotalDetailses().add(printData.getTotalDetails());
                        }
                        if (jsonObject.has("companydetail")) {
                            JSONObject jsonCompanyDetail = jsonObject.getJSONObject("companydetail");
                            if (jsonCompanyDetail.has("country")) {
                                printData.setCountry(jsonCompanyDetail.getString("country"));
                            }
                            // The logo is taken from logobinary only when it is non-empty, so an
                            // empty value keeps any logo already set.
                            if (jsonCompanyDetail.has("logobinary") && !TextUtils.isEmpty(jsonCompanyDetail.getString("logobinary"))) {
                                printData.setCompanyLogo(jsonCompanyDetail.getString("logobinary"));
                            }
                        }
                        if (jsonObject.has("invoice") && jsonObject.get("invoice") instanceof JSONObject) {
                            JSONObject jsonInvoiceObject = jsonObject.getJSONObject("invoice");
                            if (jsonInvoiceObject.has("clientname")) {
                                printData.setCustomerName(jsonInvoiceObject.getString("clientname"));
                            }
                            if (jsonInvoiceObject.has("items") && jsonInvoiceObject.get("items") instanceof JSONObject) {
                                JSONObject jsonItemsObject = jsonInvoiceObject.getJSONObject("items");
                                Iterator<String> iterator = jsonItemsObject.keys();
                                // Item rows are rebuilt for each answer: name, quantity text,
                                // price with commas read as dots, and hsn, which has to be present
                                // or parsing stops at that item.
                                List<PrintData.ItemDetails> itemDetailsList = new ArrayList<PrintData.ItemDetails>();
                                while (iterator.hasNext()) {
                                    String itemKey = iterator.next();
                                    JSONObject jsonItem = jsonItemsObject.getJSONObject(itemKey);
                                    printData.setItemDetails();
                                    printData.getItemDetails().setItemName(jsonItem.getString("item"));
                                    printData.getItemDetails().setQuantity(jsonItem.getString("qntdisplay"));
                                    double parseDouble = 0.0;
                                    try {
                                        parseDouble = Double.parseDouble(jsonItem.getString("price").replace(",", "."));
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                    printData.getItemDetails().setPrice(customFormat.getNoWithDecimal(parseDouble));
                                    printData.getItemDetails().setHSN(jsonItem.getString("hsn"));
                                    itemDetailsList.add(printData.getItemDetails());
                                }
                                printData.setItemDetailses(itemDetailsList);
                            }
                            // A non-empty uniqueid replaces the temporary id from printinvoice,
                            // and the print paths below use whichever id was set last.
                            if (jsonInvoiceObject.has("uniqueid")) {
                                String uniqueid = jsonInvoiceObject.getString("uniqueid").trim();
                                if (!uniqueid.equals("")) {
                                    printData.setInvoiceId(uniqueid);
                                }
                            }
                        }
                        // When a discount line exists, the stored total price text is parsed again
                        // and reformatted; 12,5 is read as 12.5 and passed through CustomFormat.
                        // Other totals are left as stored.
                        for (PrintData.TotalDetails totalDetails : printData.getTotalDetailses()) {
                            String keyTotal = totalDetails.getLabel();
                            if (keyTotal.equals("discount")) {
                                double parseDouble = 0.0;
                                try {
                                    parseDouble = Double.parseDouble(printData.getTotalPrice().replace(",", "."));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                printData.setTotalPrice(customFormat.getNoWithDecimal(parseDouble));
                            }
                        }

                        // Each payment object adds one row per key, so [{"cash":"10"}] adds label
                        // cash with value 10; rows are appended to the existing payment list.
                        if (jsonObject.has("payment") && jsonObject.get("payment") instanceof JSONArray && jsonObject.getJSONArray("payment").length() > 0) {
                            JSONArray jsonArray = jsonObject.getJSONArray("payment");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObjectPayment = jsonArray.getJSONObject(i);
                                Iterator<String> iterator = jsonObjectPayment.keys();
                                while (iterator.hasNext()) {
                                    String labelPayment = iterator.next();
                                    printData.setPayment();
                                    printData.getPayment().setLabel(labelPayment);
                                    printData.getPayment().setValue(jsonObjectPayment.getString(labelPayment));
                                    printData.getPaymentList().add(printData.getPayment());
                                }
                            }
                        }
                        if (jsonObject.has("printinvoice")) {
                            printData.setPrintinvoiceURL(jsonObject.getString("printinvoice"));
                        }
                        // Default priority prints through the WebView only when the server's
                        // localprint is 1; the Android print service always uses the WebView.
                        // Bluetooth, generic and EPSON print on the device when their address is
                        // set, with a WebView fallback when localprint is 1. Other priorities
                        // print nothing here.
                        if (userSessionManager.getKeyPrinterPriority() == PrinterList.DEFAULT &&
                                printData.getLocalprint().equals("1")) {
                            browserPrint(printData.getInvoiceId());
                        } else if (userSessionManager.getKeyPrinterPriority() == PrinterList.AND_PRINT_SERVICE) {
                            browserPrint(printData.getInvoiceId());
                        } else if (
                                userSessionManager.getKeyPrinterPriority() == PrinterList.BT_PRINTER
                                        ||
                                        userSessionManager.getKeyPrinterPriority() == PrinterList.GEN_PRINTER
                                        ||
                                        userSessionManager.getKeyPrinterPriority() == PrinterList.EPSON_PRINTER) {
                            if (
                                    userSessionManager.getKeyPrinterPriority() == PrinterList.BT_PRINTER
                                            &&
                                            userSessionManager.getKeyPrinterMacAddress() != null
                                            &&
                                            !userSessionManager.getKeyPrinterMacAddress().trim().equals("")
                                            &&
                                            !userSessionManager.getKeyPrinterMacAddress().trim().equals("Bluetooth")
                            ) {
                                bluetoothPrint(printData, PRINT_INVOICE, userSessionManager.getKeyPrinterMacAddress());
                            } else if (
                                    userSessionManager.getKeyPrinterPriority() == PrinterList.GEN_PRINTER
                                            &&
                                            userSessionManager.getKeyPrinterIpAddress() != null
                                            &&
                                            !userSessionManager.getKeyPrinterIpAddress().trim().equals("")
                            ) {
                                // The generic printer picks its layout by the stored paper-size
                                // text; a size matching none of the 56, 72, 76 or 80 mm labels
                                // prints nothing.
                                if (userSessionManager.getKeyGenericPrinterSize().equals(getString(R.string.lbl_56_mm)))
                                    PrintGeneric.invoicePrint56mm(Invoice.this, userSessionManager.getKeyPrinterIpAddress(), printData, PrintGeneric.TEMP_PRINT, 1);
                                else if (userSessionManager.getKeyGenericPrinterSize().equals(getString(R.string.lbl_72_mm)))
                                    PrintGeneric.invoicePrint72mm(Invoice.this, userSessionManager.getKeyPrinterIpAddress(), printData, PrintGeneric.TEMP_PRINT, 1);
                                else if (userSessionManager.getKeyGenericPrinterSize().equals(getString(R.string.lbl_76_mm)))
                                    PrintGeneric.invoicePrint76mm(Invoice.this, userSessionManager.getKeyPrinterIpAddress(), printData, PrintGeneric.TEMP_PRINT, 1);
                                else if (userSessionManager.getKeyGenericPrinterSize().equals(getString(R.string.lbl_80_mm)))
                                    PrintGeneric.invoicePrint80mm(Invoice.this, userSessionManager.getKeyPrinterIpAddress(), printData, PrintGeneric.TEMP_PRINT, 1);
                            } else if (
                                    userSessionManager.getKeyPrinterPriority() == PrinterList.EPSON_PRINTER
                                            &&
                                            userSessionManager.getKeyPrinterIpAddress() != null
                                            &&
                                            !userSessionManager.getKeyPrinterIpAddress().trim().equals("")
                            ) {
                                printEPSON.startPrint(printData, 0, 1);
                            } else if (printData.getLocalprint().equals("1")) {
                                browserPrint(printData.getInvoiceId());
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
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
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0));
        requestQueue.add(stringRequest);
    }

    /**
     * Returns a verifier that ignores the hostname it is given and instead checks the session,
     * using the platform default verifier, against the name in the utilityhostname resource. The
     * utility's certificate therefore has to match that name, whatever IP the URL uses.
     */
    private HostnameVerifier getHostnameVerifier() {
        HostnameVerifier hostnameVerifier = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                return hv.verify(getString(R.string.utilityhostname), session);
            }
        };
        return hostnameVerifier;
    }

    /**
     * Forwards the invoice answer to the printer utility: the JSON is wrapped as {"data": answer},
     * and the body is data= followed by its URL-encoded text in UTF-8. The address is the
     * utility_url resource with its placeholder replaced by the stored utility IP.
     */
    private void postToPrinterUtility(final JSONObject jsonObject) {


        try {
            JSONObject jSendOrder = new JSONObject();
            jSendOrder.put("data", jsonObject);
            Log.d("SEND DATA", jSendOrder.toString());
            final String requestBody = "data=" + URLEncoder.encode(jSendOrder.toString(), "utf-8");
            // replaceAll treats the placeholder resource as a regular expression and the IP as
            // replacement text.
            String url = getString(R.string.utility_url).replaceAll(getString(R.string.utilityreplacestring), userSessionManager.getKeyPrinterUtilityIpAddress());
            Log.d("UTILITY_URL", url);


            // Connections are cast to HttpsURLConnection, which only holds for https URLs; this
            // stack is used only after http is rewritten to https below.
            HurlStack hurlStack = new HurlStack() {
                @Override
                protected HttpURLConnection createConnection(URL url) throws IOException {
                    HttpsURLConnection httpsURLConnection = (HttpsURLConnection) super.createConnection(url);

                    try {
                        httpsURLConnection.setHostnameVerifier(getHostnameVerifier());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return httpsURLConnection;
                }
            };

            showLoader();

            RequestQueue requestQueue;

            Log.d("debug", url);

            if (url.contains(":8080")) {
                requestQueue = getRequestQueue();
            } else {
                url = url.replace("http", "https");
                // The utility queue is built once and reused, as each Volley.newRequestQueue
                // starts its own worker threads; onDestroy stops it.
                if (utilityRequestQueue == null) {
                    utilityRequestQueue = Volley.newRequestQueue(this, hurlStack);
                }
                requestQueue = utilityRequestQueue;
            }
            StringRequest stringReq = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e("VOLLEY", response);
                            if (!TextUtils.isEmpty(response)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // An answer with a status key shows the utility's msg, or
                                    // ERROR when msg is missing or empty; an answer without status
                                    // shows nothing.
                                    if (jsonObject.has("status")) {
                                        String status = "ERROR";

                                        if (jsonObject.has("msg") && !TextUtils.isEmpty(jsonObject.getString("msg"))) {
                                            status = jsonObject.getString("msg");
                                        }

                                        toastmessage(status);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            hideLoader();
                            hidebar();

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            hideLoader();
                            hidebar();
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
                    }
            ) {

                // The body is the data= text prepared above, encoded as UTF-8; a missing encoding
                // returns null.
                @Override
                public byte[] getBody() {
                    try {
                        return requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        uee.printStackTrace();
                        return null;
                    }
                }

                // This content type is sent as the request header alongside the data= body text.
                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };

            // No retries: a print job that times out is reported rather than sent again.
            stringReq.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 0));
            requestQueue.add(stringReq);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a Bluetooth print of the given type on the printer with the given MAC. A null adapter
     * means the device has no Bluetooth support, a disabled adapter triggers the system enable
     * prompt, and an enabled one connects at once through setdevice.
     */
    private void bluetoothPrint(PrintData printData, String printType, String printerMac) {
        bluetoothAdapter = printBluetooth.getBluetoothAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(this, DEVICE_NOT_SUPPORTED, Toast.LENGTH_SHORT).show();
        } else if (!bluetoothAdapter.isEnabled()) {
            // This only asks the system to turn Bluetooth on. The answer arrives in
            // onActivityResult under REQUEST_ENABLE_BT, which prints with the kept type and MAC.
            pendingPrintType = printType;
            pendingPrinterMac = printerMac;
            Intent enableAdapter = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableAdapter, REQUEST_ENABLE_BT);
        } else {
            setdevice(printData, printType, printerMac);
        }
    }

    /**
     * Connects to the printer and, 2000 ms later, prints if the connection is up; if it is still
     * down then, nothing prints and no message appears. Invoices use the small or big layout by
     * the stored print size text, 56 mm or 80 mm. Labels use the 56 or 80 mm label layout from the
     * label size setting, with the client, table and parsed items. An empty MAC does nothing.
     */
    private void setdevice(final PrintData printData, final String printType, final String printerMac) {
        if (!TextUtils.isEmpty(printerMac)) {
            // The adapter comes from the field set in bluetoothPrint; on the Bluetooth-enable path
            // it was set there before the prompt opened.
            printBluetooth.setDevice(bluetoothAdapter, printerMac);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (printBluetooth.isConnected() && !TextUtils.isEmpty(printType)) {
                        if (printType.equalsIgnoreCase(PRINT_INVOICE)) {
                            if (userSessionManager.getKeyPrintSize().equals("56 mm")) {
                                printBluetooth.createInvoiceSmall(printData, PrintBluetooth.TEMP_PRINT, 1);
                            } else if (userSessionManager.getKeyPrintSize().equals("80 mm")) {
                                printBluetooth.createInvoiceBig(printData, PrintBluetooth.TEMP_PRINT, 1);
                            }
                        }
                        if (printType.equalsIgnoreCase(PRINT_LABEL)) {
                            if (userSessionManager.getLabelBluetoothPrinterSize().equalsIgnoreCase(getString(R.string.lbl_56_mm))) {
                                printBluetooth.printLabel56(selectedClientName, selectedClientPhone, String.valueOf(tableId), productAddLists);
                            } else if (userSessionManager.getLabelBluetoothPrinterSize().equalsIgnoreCase(getString(R.string.lbl_80_mm))) {
                                printBluetooth.printLabel80(selectedClientName, selectedClientPhone, String.valueOf(tableId), productAddLists);
                            }
                        }
                    }
                }
            }, 2000);
        }
    }

    /**
     * Prints the invoice page through a WebView. In the server's printinvoice URL the five letters
     * Array after tmpinvoice= are replaced with the invoice id: ...?tmpinvoice=Array&x=1 with id
     * 42 gives ...?tmpinvoice=42&x=1.
     */
    private void browserPrint(String uniquid) {
        WebView webView = new WebView(this);
        String url = printData.getPrintinvoiceURL();
        // Offset 11 is the length of tmpinvoice=, and offset 16 adds the five letters of Array, so
        // the substring between them is exactly Array.
        int startIndex = url.indexOf("tmpinvoice=Array") + 11;
        int endIndex = url.indexOf("tmpinvoice=Array") + 16;

        String defaultUrl = url.substring(0, startIndex) + uniquid + url.substring(endIndex);

        printWhenLoaded(webView, getString(R.string.app_name) + " Document");
        webView.loadUrl(defaultUrl);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1133 is the PaymentMode screen opened from btnnext. A
        // completed payment closes this screen as well and passes RESULT_OK back to whoever opened
        // it.
        if (resultCode == RESULT_OK && requestCode == 1133) {
            setResult(RESULT_OK);
            finish();
            this.overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
        }

        // Return from the system Bluetooth-enable prompt: the print that asked for it starts.
        if (resultCode == RESULT_OK && requestCode == REQUEST_ENABLE_BT) {
            setdevice(printData, pendingPrintType, pendingPrinterMac);
        }

    }

    @Override
    public void onBackPressed() {
        // Back closes the screen with the pop animation, without the direct-overview restart that
        // Up performs.
        super.onBackPressed();
        finish();
        this.overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
    }

    /**
     * Shows the loading dialog unless it is already up, so chained request steps share one dialog,
     * and not while the activity is finishing, when a new window cannot be shown. The focus-flag
     * steps keep immersive mode in the same way as the other dialogs.
     */
    private void showDialog() {
        if (!alertDialog.isShowing() && !isFinishing()) {
            alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            alertDialog.show();
            alertDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Dismisses the loading dialog; hidebar runs only when the dialog was showing, and dismissing
     * a dialog that is already hidden has no effect.
     */
    private void hideDialog() {
        if (alertDialog.isShowing()) {
            hidebar();
        }
        alertDialog.dismiss();
    }

    // Request parameters as text for logging, without the session token
    static String paramsForLog(Map<String, String> params) {
        // A copy is made so that removing the token does not alter the map that getParams sends to
        // the server.
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("token");
        return logParams.toString();
    }
}
