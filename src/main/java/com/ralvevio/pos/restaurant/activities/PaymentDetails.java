/*
 * Shows the outcome of a settled restaurant invoice and sends that invoice to the printer chosen
 * by the session's printer priority. onCreate does all the work in order. It loads the font and
 * print-count settings and starts the print: Bluetooth, a network printer chosen by paper width,
 * EPSON, or an HTTP post to a printer utility. It then parses the payment gateway list passed in
 * the intent and appends one label/value row per detail to a vertical layout through createlayout.
 * Amounts arrive as strings that may use a decimal comma and are shown with the session's currency
 * prefix and suffix. Bluetooth printing may pause while the user turns Bluetooth on and resumes in
 * onActivityResult; the back key is disabled, so the finish button is what leads away.
 */
package com.ralvevio.pos.restaurant.activities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.cardview.widget.CardView;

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
import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.base.BaseActivity;
import com.ralvevio.pos.restaurant.display.DisplayMessage;
import com.ralvevio.pos.restaurant.library.CustomFormat;
import com.ralvevio.pos.restaurant.listutils.model.InvoiceSummery;
import com.ralvevio.pos.restaurant.listutils.model.PaymentGetwayList;
import com.ralvevio.pos.restaurant.listutils.model.PrintData;
import com.ralvevio.pos.restaurant.listutils.model.PrinterList;
import com.ralvevio.pos.restaurant.print.PrintBluetooth;
import com.ralvevio.pos.restaurant.print.PrintEPSON;
import com.ralvevio.pos.restaurant.print.PrintGeneric;
import com.ralvevio.pos.restaurant.sync.InternetConnection;

import dmax.dialog.SpotsDialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentDetails extends BaseActivity
{

    /**
     * Vertical container that receives every detail row built by createlayout, in the order those
     * calls are made.
     */
    LinearLayout linearpaymentdetail;
    Button finish1;
    InternetConnection internetConnection;
    CardView cardView;
    SharedPreferences sharedPrefs;
    String name;
    /**
     * Text size in sp applied to the finish button and to both text views of every detail row; set
     * once by initSharedPreferences.
     */
    private float fontSize;
    private CustomFormat customFormat;
    SpotsDialog alertDialog;
    DisplayMessage screen;
    PrintEPSON printEPSON;

    /**
     * Request code that ties the enable-Bluetooth prompt started in bluetoothPrint to its result
     * in onActivityResult.
     */
    private static final int REQUEST_ENABLE_BT = 2;
    PrintBluetooth printBluetooth;
    PrintData printData;
    BluetoothAdapter bluetoothAdapter;
    BluetoothDevice bluetoothDevice;
    UserSessionManager userSessionManager;
    String discount;
    String percentage;
    /**
     * Number of copies handed to every printer path; overwritten in onCreate from the print-count
     * preference, which defaults to "1".
     */
    int printno=1;
    /**
     * Gateways parsed from the intent's paymentgatwaylist JSON; the entries marked selected decide
     * which extra rows layoutvisible adds.
     */
    List<PaymentGetwayList> paymentGetwayLists=new ArrayList<>();
    InvoiceSummery invoiceSummery;

    private String TITLE_TABLE,DEVICE_NOT_SUPPORTED;
    /**
     * Reads the font-size preference, which is stored as a string, and shrinks it by 4 when
     * diagonalInches is below 6.5; e.g. a stored "18" becomes 14 on a 5.5-inch screen. A value
     * that is not a number makes parseFloat throw, which stops onCreate.
     */
    private void initSharedPreferences() {
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        Resources resources = getResources();
        String fontSizeKey =resources.getString(R.string.app_font_size);
        String defaultFontSize = resources.getString(R.string.default_font_size);
        fontSize= Float.parseFloat(sharedPrefs.getString(fontSizeKey, defaultFontSize));
        if(diagonalInches<6.5)
        {
            fontSize=fontSize-4;
        }
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paymentdetails);

        customFormat=new CustomFormat(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.action_bar_title_payment_details);
        }
        // Must run before the print-count lookup below, which reads sharedPrefs, and before any
        // createlayout call, which uses fontSize.
        initSharedPreferences();
        String print = sharedPrefs.getString(getString(R.string.pref_key_print_no), "1");
        printBluetooth = new PrintBluetooth(this);

        // A non-numeric print-count preference throws NumberFormatException here, and nothing
        // catches it.
        printno=Integer.parseInt(print);

        // Loads DEVICE_NOT_SUPPORTED before the print dispatch, because the Bluetooth path may
        // need it for its toast.
        getTextFromRes();

        screen = new DisplayMessage(this, PaymentDetails.this, getApplication());

        // The intent must carry both serialized extras, since invoiceSummery is used without a
        // null check throughout onCreate and layoutvisible.
        invoiceSummery=(InvoiceSummery)getIntent().getSerializableExtra("invoicesummery");

        printData = (PrintData) getIntent().getSerializableExtra("printData");

        userSessionManager=new UserSessionManager(this);

        // In the printer dispatch below, only the first matching branch runs. Bluetooth needs a
        // stored MAC address that is neither empty nor the text "Bluetooth". The generic and EPSON
        // branches need a non-empty IP address, and the utility branch needs stored utility JSON.
        // When no branch matches, nothing is printed and the screen still loads.
        printEPSON=new PrintEPSON(this);

        //Print
        if (userSessionManager.getKeyPrinterPriority() == PrinterList.BT_PRINTER && userSessionManager.getKeyPrinterMacAddress() != null && !userSessionManager.getKeyPrinterMacAddress().equals("") && !userSessionManager.getKeyPrinterMacAddress().trim().equals("Bluetooth")) {
            // May return before printing; the print then resumes from onActivityResult once the
            // user enables Bluetooth.
            bluetoothPrint(printData);

        } else if (userSessionManager.getKeyPrinterPriority() == PrinterList.GEN_PRINTER && userSessionManager.getKeyPrinterIpAddress() != null && !userSessionManager.getKeyPrinterIpAddress().equals("")) {

            // Generic printers are chosen by comparing the stored paper width with the 56, 72, 76
            // and 80 mm labels; any other stored width prints nothing.
            if (userSessionManager.getKeyGenericPrinterSize().equals(getString(R.string.lbl_56_mm))) {
                PrintGeneric.invoicePrint56mm(this,userSessionManager.getKeyPrinterIpAddress(),printData,PrintGeneric.FINAL_PRINT,printno);
            } else if (userSessionManager.getKeyGenericPrinterSize().equals(getString(R.string.lbl_72_mm))) {
                PrintGeneric.invoicePrint72mm(this,userSessionManager.getKeyPrinterIpAddress(),printData,PrintGeneric.FINAL_PRINT,printno);
            } else if (userSessionManager.getKeyGenericPrinterSize().equals(getString(R.string.lbl_76_mm))) {
                PrintGeneric.invoicePrint76mm(this,userSessionManager.getKeyPrinterIpAddress(),printData,PrintGeneric.FINAL_PRINT,printno);
            } else if (userSessionManager.getKeyGenericPrinterSize().equals(getString(R.string.lbl_80_mm))) {
                PrintGeneric.invoicePrint80mm(this,userSessionManager.getKeyPrinterIpAddress(),printData,PrintGeneric.FINAL_PRINT,printno);
            }

        }else if (userSessionManager.getKeyPrinterPriority() == PrinterList.EPSON_PRINTER && userSessionManager.getKeyPrinterIpAddress() != null && !userSessionManager.getKeyPrinterIpAddress().equals("")) {

            printEPSON.startPrint(printData,1,printno);

        }  else if (userSessionManager.getKeyPrinterPriority() == PrinterList.UTILITY_PRINTER) {
            if(!TextUtils.isEmpty(userSessionManager.getUtilityData())){
                try {
                    // A stored string that is not valid JSON only logs a stack trace, so no print
                    // is sent.
                    postToPrinterUtility(new JSONObject(userSessionManager.getUtilityData()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        internetConnection = new InternetConnection();
        // The subtitle joins the name extra with T and the table id; e.g. name "Hall" and tabid 5
        // give "Hall | T5", and a missing tabid shows T0.
        getSupportActionBar().setSubtitle(getIntent().getStringExtra("name")+" | "+'T'+getIntent().getIntExtra("tabid",0));
        cardView = (CardView) findViewById(R.id.cardpaymentdetail);
        linearpaymentdetail = (LinearLayout) findViewById(R.id.linearpaymentdetail);
        finish1 = (Button) findViewById(R.id.btnfinish);
        finish1.setTextSize(fontSize);
        alertDialog=new SpotsDialog(this, R.style.CustomDialog);
        alertDialog.setCancelable(false);

        try {
            // Each array element must have every key read below. A missing or mistyped key throws,
            // the catch ends the loop, and only the gateways parsed before that element are kept.
            JSONArray array = new JSONArray(getIntent().getStringExtra("paymentgatwaylist"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);

                int id = jsonObject.getInt("id");
                String gateway = jsonObject.getString("gateway");
                int account = jsonObject.getInt("account");
                int aDefault = jsonObject.getInt("default1");
                int lastdigit = jsonObject.getInt("lastdigit");
                int receiptid = jsonObject.getInt("receiptid");
                int roomno = jsonObject.getInt("roomno");
                int complementary = jsonObject.getInt("complementary");
                int notes = jsonObject.getInt("notes");
                int change = jsonObject.getInt("change");
                int istransaction = jsonObject.getInt("istransaction");
                int percentage = jsonObject.getInt("percentage");
                int clientrequired = jsonObject.getInt("clientrequired");
                boolean selected = jsonObject.getBoolean("selected");
                String image= jsonObject.getString("image");
                paymentGetwayLists.add(new PaymentGetwayList(id,gateway,account,aDefault,lastdigit,receiptid,roomno,complementary,notes,change,istransaction,percentage,clientrequired,selected,image));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // NC-type invoices label their id row with the NC text instead of the invoice id label.
        if(invoiceSummery.isNCType()){
            createlayout(getString(R.string.NC), invoiceSummery.getInvoiceId());
        }else{
            createlayout(getString(R.string.lbl_invoice_id), invoiceSummery.getInvoiceId());
        }
        createlayout(getString(R.string.client_name),invoiceSummery.getClientName());
        createlayout(getString(R.string.lbl_client_phone_no),invoiceSummery.getClientPhone());
        // The summary's payment gateway must be non-null, because its gateway name is read
        // directly.
        createlayout(getString(R.string.lbl_payment_mode), invoiceSummery.getPaymentGetwayList().getGateway());

        // Totals are strings that may use a decimal comma, so the comma becomes a point before
        // parsing; e.g. "12,50" becomes 12.5, and an unparsable value leaves 0.
        double dtotal = 0, dDiscount = 0;
        try {
            dtotal = Double.parseDouble(invoiceSummery.getTotal().replace(",", "."));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            dDiscount = Double.parseDouble(invoiceSummery.getDiscount().replace(",", "."));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        String totalstr = customFormat.getNoWithDecimal(dtotal);

        // Builds prefix, then total, then the space resource and suffix. With a positive discount,
        // the gross amount and the discount follow in brackets; e.g. total 90 and discount 10 add
        // (100 - 10), since gross is total plus discount, each formatted by getNoWithDecimal.
        StringBuilder amount = new StringBuilder();
        if (!TextUtils.isEmpty(userSessionManager.getPrefix())) {
            amount.append(userSessionManager.getPrefix());
        }
        amount.append(totalstr);
        if (!TextUtils.isEmpty(userSessionManager.getSuffix())) {
            amount.append(getString(R.string.space) + userSessionManager.getSuffix());
        }

        if (dDiscount > 0) {
            amount.append(" (" + customFormat.getNoWithDecimal(dtotal+dDiscount)+ " - " + customFormat.getNoWithDecimal(dDiscount)+")");
        }
        createlayout(getString(R.string.total_price), amount.toString());

        // The discount row is added only when both strings are present and the parsed discount is
        // above zero; a percentage that fails to parse shows as 0.
        if (invoiceSummery.getDiscount() != null && invoiceSummery.getPercentage() != null) {

            double dDiscount1 = 0, dpercentage = 0;

            try {
                dDiscount1 = Double.parseDouble(invoiceSummery.getDiscount().replace(",", "."));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            try {
                dpercentage = Double.parseDouble(invoiceSummery.getPercentage().replace(",", "."));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            if (dDiscount1 > 0) {

                StringBuilder discountStr = new StringBuilder();
                if (!TextUtils.isEmpty(userSessionManager.getPrefix())) {
                    discountStr.append(userSessionManager.getPrefix());
                }
                discountStr.append(customFormat.getNoWithDecimal(dDiscount1));
                if (!TextUtils.isEmpty(userSessionManager.getSuffix())) {
                    discountStr.append(getString(R.string.space) + userSessionManager.getSuffix());
                }
                    // The percentage is appended only for percentage discounts; a fixed discount
                    // shows the amount alone.
                    if (!userSessionManager.isFixedDiscount()) {
                        discountStr.append(" ("+ customFormat.getNoWithDecimal(dpercentage)+" %)");
                    }
                    createlayout(getString(R.string.label_discount), discountStr.toString());

            }
        }
        finish1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Shows the hotel name through DisplayMessage, then opens RestaurantList in a
                // cleared task, so this screen and everything under it leave the back stack.
                screen.ShowMessage(userSessionManager.getHotelName());
                Intent i = new Intent(PaymentDetails.this, RestaurantList.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);


            }
        });

        // Every selected gateway adds its own rows, so with two selected gateways the cash row,
        // when present, appears twice.
        for(int i=0;i<paymentGetwayLists.size();i++){

            if(paymentGetwayLists.get(i).isSelected()){
                layoutvisible(i);
            }
        }
    }


    /**
     * Checks the session with the platform default verifier, using the host name from the
     * utilityhostname resource.
     */
    private HostnameVerifier getHostnameVerifier(){
        return new HostnameVerifier() {
            @Override
            public boolean verify(String arg0, SSLSession arg1) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(getString(R.string.utilityhostname), arg1);
            }
        };
    }

    /**
     * Posts the stored utility print job, wrapped as an object with a data key, to the printer
     * utility at the session's utility IP address. A fresh request queue is built for each call
     * and stopped by whichever listener runs. The loader shown before sending is hidden in both
     * outcomes.
     */
    private void postToPrinterUtility(JSONObject jsonObject) {
        try {
            JSONObject jsonObjectData = new JSONObject();
            jsonObjectData.put("data", jsonObject);
            Log.d("SEND DATA", jsonObjectData.toString());

            // The body is form-style: data= followed by the URL-encoded JSON text.
            final String requestBody = "data="+ URLEncoder.encode(jsonObjectData.toString(),"utf-8");
            String URL = getString(R.string.utility_url);
            // replaceAll treats the utilityreplacestring resource as a regular expression and puts
            // the utility IP address in place of each match.
            URL = URL.replaceAll(getString(R.string.utilityreplacestring), userSessionManager.getKeyPrinterUtilityIpAddress());
            HurlStack hurlStack = new HurlStack() {
                @Override
                protected HttpURLConnection createConnection(URL url) throws IOException {
                    // Connections made through this stack are cast to HttpsURLConnection so the
                    // verifier from getHostnameVerifier can be set on them.
                    HttpsURLConnection httpsURLConnection = (HttpsURLConnection) super.createConnection(url);
                    try {
                        httpsURLConnection.setHostnameVerifier(getHostnameVerifier());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return httpsURLConnection;
                }
            };
            final RequestQueue requestQueue;
            showLoader();
            Log.d("debug",URL);
            if(URL.contains(":8080")) {
                requestQueue = Volley.newRequestQueue(PaymentDetails.this);
            }else {
                URL=URL.replace("http","https");
                requestQueue = Volley.newRequestQueue(PaymentDetails.this,hurlStack);
            }
            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    requestQueue.stop();
                    Log.e("VOLLEY", response);
                    // A reply is shown only when it is a JSON object with a status key; its msg
                    // text is used when present and non-empty, otherwise ERROR. Replies that lack
                    // status or are not JSON show nothing.
                    if(!TextUtils.isEmpty(response)){
                        try {
                            JSONObject obj = new JSONObject(response);
                            if(obj.has("status")){
                                String message ;
                                if(obj.has("msg") && !TextUtils.isEmpty(obj.getString("msg"))) {
                                    message= obj.getString("msg");
                                }else {
                                    message = "ERROR";
                                }
                                toastmessage(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    hideLoader();
                    hidebar();
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    requestQueue.stop();
                    hideLoader();
                    hidebar();

                    // Volley's NoConnectionError is a NetworkError subclass, so it is tested first
                    // to keep its own message. Any error type not listed shows its getMessage
                    // text, which can be null.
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
                public byte[] getBody() {
                    // Sends the form string built above as UTF-8 bytes; null is returned only if
                    // UTF-8 were unsupported.
                    try {
                        return requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        return null;
                    }
                }


                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };
            // One attempt with a 60-second timeout: zero retries and no backoff multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    60000,
                    0,
                    0.0f));
            requestQueue.add(stringRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches resource strings; must run before bluetoothPrint so its toast text is loaded.
     */
    private void getTextFromRes() {
        TITLE_TABLE = getString(R.string.action_bar_title_table);
        DEVICE_NOT_SUPPORTED = getString(R.string.err_msg_device_not_supported);
    }

    /**
     * Adds the rows for one selected gateway. A cash row appears whenever the invoice carries a
     * cash amount. Change, last digits, receipt id, room number, complementary and notes rows
     * appear for each of those gateway flags that equals 1. E.g. a gateway with lastdigit 1 and
     * the other flags 0 adds only the last-digit row, plus cash if present.
     */
    private void layoutvisible(int position) {

        double dCash = 0;

        if (invoiceSummery.getCash() != null && !invoiceSummery.getCash().equals("")) {
            try {
                dCash = Double.parseDouble(invoiceSummery.getCash().replace(",", "."));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            StringBuilder cash = new StringBuilder();
            if (!TextUtils.isEmpty(userSessionManager.getPrefix())) {
                cash.append(userSessionManager.getPrefix());
            }
            cash.append(customFormat.getNoWithDecimal(dCash));
            if (!TextUtils.isEmpty(userSessionManager.getSuffix())) {
                cash.append(getString(R.string.space) + userSessionManager.getSuffix());
            }
            createlayout(getString(R.string.label_cash),cash.toString());

        }
        if(paymentGetwayLists.get(position).getChange()==1)
        {
            // Change is parsed like the other amounts, with comma to point and 0 on a parse
            // failure; getChange must not be null when the flag is 1, because only
            // NumberFormatException is caught.
            double dChange=0;
            try {
                dChange= Double.parseDouble(invoiceSummery.getChange().replace(",", "."));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            StringBuilder change = new StringBuilder();
            if (!TextUtils.isEmpty(userSessionManager.getPrefix())) {
                change.append(userSessionManager.getPrefix());
            }
            change.append(customFormat.getNoWithDecimal(dChange));
            if (!TextUtils.isEmpty(userSessionManager.getSuffix())) {
                change.append(getString(R.string.space) + userSessionManager.getSuffix());
            }
            createlayout(getString(R.string.label_change),change.toString());
        }
        if(paymentGetwayLists.get(position).getLastdigit()==1)       {
            createlayout(getString(R.string.label_last_degit),invoiceSummery.getLastdigit());
        }
        if(paymentGetwayLists.get(position).getReceiptid()==1)       {
            createlayout(getString(R.string.label_receipt_id),invoiceSummery.getReceiptid());
        }
        if(paymentGetwayLists.get(position).getRoomno()==1)      {
            createlayout(getString(R.string.label_room_no),invoiceSummery.getRoomno());
        }
        if(paymentGetwayLists.get(position).getComplementary()==1)       {
            createlayout(getString(R.string.label_complementary),invoiceSummery.getComplementary());
        }
        if(paymentGetwayLists.get(position).getNotes()==1)       {
            createlayout(getString(R.string.label_notes),invoiceSummery.getNotes());
        }
    }

    /**
     * Starts the Bluetooth print. No adapter shows the not-supported toast and prints nothing. A
     * disabled adapter asks the user to enable it, and setdevice then runs from onActivityResult.
     * An enabled adapter goes straight to setdevice.
     */
    private void bluetoothPrint(PrintData printData) {
        bluetoothAdapter = printBluetooth.getBluetoothAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(this, DEVICE_NOT_SUPPORTED, Toast.LENGTH_SHORT).show();
        } else {
            if (bluetoothAdapter.isEnabled()) {
                setdevice(printData);
            } else {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(intent, REQUEST_ENABLE_BT);
            }
        }
    }

    /**
     * Selects the printer by the session's MAC address, then waits 2000 ms on a Handler bound to
     * the calling thread before checking the connection. If it is not connected by then, nothing
     * is printed and nothing is retried.
     */
    private void setdevice(PrintData printData) {
        printBluetooth.setDevice(bluetoothAdapter,userSessionManager.getKeyPrinterMacAddress());

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (printBluetooth.isConnected()) {
                    // Only the exact sizes "56 mm" and "80 mm" print, as the small and big invoice
                    // layouts; any other stored size prints nothing.
                    if (userSessionManager.getKeyPrintSize().equals("56 mm")) {
                        printBluetooth.createInvoiceSmall(printData, PrintBluetooth.FINAL_PRINT,printno);
                    } else if (userSessionManager.getKeyPrintSize().equals("80 mm")) {
                        printBluetooth.createInvoiceBig(printData, PrintBluetooth.FINAL_PRINT,printno);
                    }
                }
            }
        }, 2000);
    }

    /**
     * Inflates one label/value row, applies fontSize to both texts and appends the row to
     * linearpaymentdetail, so rows appear in call order. With a null parent, the row root's XML
     * layout parameters are not applied, and addView gives it the container's default ones.
     */
    public void createlayout(String name,String value)
    {
        LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.custompaymentdetail, null);
        TextView textViewdetails=(TextView)linearLayout.findViewById(R.id.detailsname);
        textViewdetails.setTextSize(fontSize);
        TextView textViewdetailvalue=(TextView)linearLayout.findViewById(R.id.detailsvalue);
        textViewdetailvalue.setTextSize(fontSize);
        textViewdetails.setText(name);
        textViewdetailvalue.setText(value);
        linearpaymentdetail.addView(linearLayout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Resumes the print only when the user accepted the enable request; a refusal leaves the
        // invoice unprinted.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            setdevice(printData);
        }
    }

    /**
     * Empty body: the back key does nothing on this screen, so the finish button is what leads to
     * the restaurant list.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Passes every item to the base class unchanged.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
