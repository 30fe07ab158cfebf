/*
 * Lets the user print a day-end sales report for a chosen date and time range and payment gateway.
 * On creation it loads the available gateways from the server into the spinner. The print button
 * posts the range and the selected gateway's id with the "dayend" action, turns the returned JSON
 * rows into DayEndList items and sends them to the printer set in the user session: Bluetooth,
 * generic network or EPSON. paymentGatewayLists ties spinner positions to gateway ids and names,
 * so gateways must finish loading before a report can be requested.
 */
package com.ralvevio.pos.restaurant.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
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
import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.base.BaseActivity;
import com.ralvevio.pos.restaurant.config.AppConfig;
import com.ralvevio.pos.restaurant.library.CustomFormat;
import com.ralvevio.pos.restaurant.listutils.adapter.DayEndSellingAdapter;
import com.ralvevio.pos.restaurant.listutils.model.DayEndList;
import com.ralvevio.pos.restaurant.listutils.model.PaymentGetwayList;
import com.ralvevio.pos.restaurant.listutils.model.PrintData;
import com.ralvevio.pos.restaurant.listutils.model.PrinterList;
import com.ralvevio.pos.restaurant.print.PrintBluetooth;
import com.ralvevio.pos.restaurant.print.PrintEPSON;
import com.ralvevio.pos.restaurant.print.PrintGeneric;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import dmax.dialog.SpotsDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DayEndSelling extends BaseActivity implements View.OnClickListener {
    TextView startdatetxt, enddatetxt, starttimetxt, endtimetxt;
    AsyncHttpClient client;
    /**
     * mYear, mMonth and mDay hold today's date when a date picker opens and serve as its initial
     * value.
     */
    private int mYear, mMonth, mDay, mHour, mMinute;
    Button datendbtn;
    PrintData printData;
    /**
     * Current hour and minute, captured just before a time picker opens, used as its initial
     * value.
     */
    private int hour;
    private int minute;
    SpotsDialog alertDialog;
    SharedPreferences sharedPrefs;
    PrintEPSON printEPSON;
    private float fontSize;
    UserSessionManager sessionManager;
    /**
     * Filled by FetchPaymentGateway and used as the spinner adapter's data, so a spinner position
     * indexes straight into this list in PrintInvoice and ParseData.
     */
    List<PaymentGetwayList> paymentGatewayLists = new ArrayList<>();
    DayEndSellingAdapter dayEndSellingAdapter;
    Spinner spinerpaymentgateway;
    private String ERROR_TIME_OUT;
    private String ERROR_NO_CONNECTION;
    private String ERROR_AUTH_FAIL;
    private String ERROR_SERVER;
    private String ERROR_NETWORK;
    private String ERROR_PARSE;
    private String FROM;
    private String TO;
    private String HYPHEN;
    private String ERROR_NO_DATA;
    private CustomFormat customFormat;
    private String ERROR_DEVICE_NOT_SUPPORTED;
    /**
     * Request code that onActivityResult matches to recognise the answer to the Bluetooth enable
     * prompt.
     */
    private static final int REQUEST_ENABLE_BT = 2;
    BluetoothAdapter bluetoothAdapter;
    PrintBluetooth printBluetooth;
    /**
     * Report held while the Bluetooth enable prompt is open. onActivityResult prints it only on
     * approval and clears the list in every case.
     */
    private List<DayEndList> pendingDayEndList;
    private String pendingDate, pendingGateway, pendingUsername;


    /**
     * Resolves the localized messages and labels once, so the network callbacks and the report
     * header can use these fields directly.
     */
    private void getTextFromRes() {
        ERROR_TIME_OUT = getString(R.string.err_msg_time_out);
        ERROR_NO_CONNECTION = getString(R.string.err_msg_no_connection);
        ERROR_AUTH_FAIL = getString(R.string.err_msg_auth_fail);
        ERROR_SERVER = getString(R.string.err_msg_server);
        ERROR_NETWORK = getString(R.string.err_msg_network);
        ERROR_PARSE = getString(R.string.err_msg_parse);
        FROM = getString(R.string.lbl_from);
        TO = getString(R.string.lbl_to);
        HYPHEN = getString(R.string.hyphen);
        ERROR_NO_DATA = getString(R.string.err_mgs_no_data_available);
        ERROR_DEVICE_NOT_SUPPORTED = getString(R.string.err_msg_device_not_supported);
    }

    /**
     * The font size is stored as a string preference under a key taken from resources, with the
     * default also read from resources. For example, "18" becomes 18.0f. A non-numeric stored
     * value makes Float.parseFloat throw, and onCreate would then fail.
     */
    private void initSharedPreferences() {
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        Resources resources = getResources();
        String fontSizeKey = resources.getString(R.string.app_font_size);
        String defaultSize = resources.getString(R.string.default_font_size);
        String fontStringValue = sharedPrefs.getString(fontSizeKey, defaultSize);
        fontSize = Float.parseFloat(fontStringValue);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_day_end_selling);
        customFormat = new CustomFormat(this);
        // Must run before the views are set up, because every text size below is derived from
        // fontSize.
        initSharedPreferences();
        sessionManager = new UserSessionManager(this);
        getTextFromRes();
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        printBluetooth = new PrintBluetooth(this);
        // Both dates start as today in dd/MM/yyyy. The date pickers write back the same pattern,
        // so the server always receives dates in one format.
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        String formattedDate = df.format(new Date());
        startdatetxt = (TextView) findViewById(R.id.startdatetxt);
        // Each text size is four below the preference, for example 18 gives 14 sp.
        startdatetxt.setTextSize(fontSize - 4.0f);
        startdatetxt.setText(df.format(new Date()));
        enddatetxt = (TextView) findViewById(R.id.enddatetxt);
        enddatetxt.setTextSize(fontSize - 4.0f);
        enddatetxt.setText(df.format(new Date()));
        starttimetxt = (TextView) findViewById(R.id.starttimetxt);
        starttimetxt.setTextSize(fontSize - 4.0f);
        // The times start from the session's stored start and end times, not from the clock.
        starttimetxt.setText(sessionManager.getKeyStartTime());
        endtimetxt = (TextView) findViewById(R.id.endtimetxt);
        endtimetxt.setTextSize(fontSize - 4.0f);
        endtimetxt.setText(sessionManager.getKeyEndTime());
        datendbtn = (Button) findViewById(R.id.datendbtn);
        datendbtn.setTextSize(fontSize - 4.0f);
        spinerpaymentgateway = (Spinner) findViewById(R.id.spinerpaymentgateway);
        alertDialog = new SpotsDialog(this, R.style.CustomDialog);
        alertDialog.setCancelable(false);
        client = new AsyncHttpClient();
        startdatetxt.setOnClickListener(this);
        enddatetxt.setOnClickListener(this);
        starttimetxt.setOnClickListener(this);
        endtimetxt.setOnClickListener(this);
        datendbtn.setOnClickListener(this);
        // Gateways are requested at once. Until the reply arrives the list is empty, and the print
        // button only shows the no-payment-option toast.
        FetchPaymentGateway();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Up navigation acts like Back, and the call still falls through to the superclass
            // handler afterwards.
            case android.R.id.home:
                hidebar();
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the payment gateways with a Volley POST that carries action "payment" and the session
     * token. The progress dialog stays up until the reply or an error arrives.
     */
    private void FetchPaymentGateway() {
        showDialog();
        RequestQueue requestQueue = getRequestQueue();
        // The base URL comes from the server preference and the session's SSL setting. Here the
        // action goes in the POST body, while PrintInvoice puts it in the query string.
        String url = AppConfig.getAPI(sharedPrefs.getString(getString(R.string.pref_key_server), null), sessionManager.isSSLEnable());
        final Map<String, String> params = new HashMap<String, String>();
        params.put("action", "payment");
        params.put("token", sessionManager.gettoken());
        Log.d("POS_payment", url);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String responseJson) {
                hideDialog();
                if (!responseJson.trim().equals("")) {
                    Log.d("POS_payment", responseJson);
                }
                try {
                    // The reply is an object whose values are gateway objects, and each one needs
                    // every field read below. A missing or mistyped field throws JSONException,
                    // which stops the loop at that entry, keeps the entries already added and
                    // toasts the exception message.
                    JSONObject responseObject = new JSONObject(responseJson);

                    JSONObject jsonObject;
                    for (Iterator<String> iter = responseObject.keys(); iter.hasNext(); ) {
                        String key = iter.next();
                        jsonObject = responseObject.getJSONObject(key);
                        int id = jsonObject.getInt("id");
                        String gateway = jsonObject.getString("gateway");
                        int account = jsonObject.getInt("account");
                        int isdefault = jsonObject.getInt("default");
                        int lastdigit = jsonObject.getInt("lastdigit");
                        int receiptid = jsonObject.getInt("receiptid");
                        int roomno = jsonObject.getInt("roomno");
                        int complementary = jsonObject.getInt("complementary");
                        int notes = jsonObject.getInt("notes");
                        int change = jsonObject.getInt("change");
                        String image = jsonObject.getString("image");
                        double percentage = jsonObject.getDouble("percentage");
                        int clientrequired = jsonObject.getInt("clientrequired");
                        paymentGatewayLists.add(new PaymentGetwayList(id, gateway, account, isdefault, lastdigit, receiptid, roomno, complementary, notes, change, 1, percentage, clientrequired, image));
                        dayEndSellingAdapter = new DayEndSellingAdapter(getApplicationContext(), R.layout.customspinnerforcomplymentry, R.layout.customspinnerclass, paymentGatewayLists);
                        dayEndSellingAdapter.setDropDownViewResource(R.layout.customspinnerclass);
                        spinerpaymentgateway.setAdapter(dayEndSellingAdapter);
                        // Changing the selection only hides the bars. The chosen gateway is read
                        // from the spinner position when the report is requested.
                        spinerpaymentgateway.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                hidebar();
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                                hidebar();
                            }

                        });
                    }
                } catch (JSONException e) {
                    hideDialog();
                    e.printStackTrace();
                    toastmessage(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                String errorMsg;
                // Maps Volley error subclasses to localized messages. The order matters:
                // NoConnectionError is a subclass of NetworkError, so testing NetworkError first
                // would hide the more specific message.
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
                    // Any other error shows the exception's own message.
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
        // One attempt with a 60-second timeout and no retries, so a slow server is never sent the
        // same request twice.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0f));
        requestQueue.add(request);
    }

    /**
     * Opens a date picker set to today, not to the start date currently shown, and writes the pick
     * back as dd/MM/yyyy.
     */
    public void StartDateDialog() {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            final SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");

            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                try {
                    // DatePicker months are zero-based, hence the +1. Parsing and re-formatting
                    // pads the fields, so day 3 with month index 0 gives "3/1/<year>" and then
                    // "03/01/<year>".
                    Date date = df.parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                    startdatetxt.setText(df.format(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    /**
     * Works like StartDateDialog but fills the end date. Here the formatter is created outside the
     * listener and captured by it.
     */
    public void EndDateDialog() {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        final SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                try {
                    Date date = df.parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                    enddatetxt.setText(df.format(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    /**
     * Opens a 12-hour time picker set to the current time and shows the pick as "hh:mm a".
     */
    private void EndTimeDialog() {
        final Calendar c = Calendar.getInstance();
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);
        TimePickerDialog tpd = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker tp, int hourOfDay, int minuteOfHour) {
                // Builds an unpadded 24-hour string and re-formats it. For example, 14 and 5 give
                // "14:5" and then "02:05 PM" in an English locale. This displayed text is what
                // PrintInvoice sends as endtime.
                String time = String.valueOf(hourOfDay) + ":" + String.valueOf(minuteOfHour);
                DateFormat f1 = new SimpleDateFormat("HH:mm");
                DateFormat f2 = new SimpleDateFormat("hh:mm a");
                try {
                    Date d = f1.parse(time);
                    endtimetxt.setText(f2.format(d));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, hour, minute, false);
        tpd.show();
    }

    /**
     * Mirrors EndTimeDialog for the start time, with the same 24-hour to "hh:mm a" conversion.
     */
    private void StartTimeDialog() {
        final Calendar c = Calendar.getInstance();
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);
        TimePickerDialog tpd = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker tp, int hourOfDay, int minuteOfHour) {
                String time = String.valueOf(hourOfDay) + ":" + String.valueOf(minuteOfHour);
                DateFormat f1 = new SimpleDateFormat("HH:mm");
                DateFormat f2 = new SimpleDateFormat("hh:mm a");
                try {
                    Date d = f1.parse(time);
                    starttimetxt.setText(f2.format(d));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, hour, minute, false);
        tpd.show();
    }

    /**
     * Requests the report with the async HTTP client. The action goes in the query string, and the
     * user id, token, range and gateway go in the POST body. Without loaded gateways it only shows
     * a toast, because no spinner position could be mapped to an id.
     */
    public void PrintInvoice() {
        if (paymentGatewayLists.size() > 0) {
            showDialog();
            String url = AppConfig.getAPI(sharedPrefs.getString(getString(R.string.pref_key_server), null), sessionManager.isSSLEnable()) + "?action=dayend";
            RequestParams requestParams = new RequestParams();
            requestParams.put("adminid", sessionManager.getUserId());
            requestParams.put("token", sessionManager.gettoken());
            // The values are sent exactly as displayed: dates as dd/MM/yyyy, and times as stored
            // in the session or as "hh:mm a" after a pick.
            requestParams.put("start", startdatetxt.getText().toString().trim());
            requestParams.put("end", enddatetxt.getText().toString().trim());
            requestParams.put("starttime", starttimetxt.getText().toString().trim());
            requestParams.put("endtime", endtimetxt.getText().toString().trim());
            // The selected spinner position indexes paymentGatewayLists because the adapter was
            // built on that same list.
            requestParams.put("gateway", paymentGatewayLists.get(spinerpaymentgateway.getSelectedItemPosition()).getId());
            Log.d("link", url);

            client.post(getApplicationContext(), url, requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    hideDialog();
                    // Every successful reply, including an empty body, goes to ParseData, which
                    // chooses between printing and the no-data toast.
                    ParseData(responseBody);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // A failure dismisses the progress dialog and shows an error message. Nothing
                    // is printed.
                    hideDialog();
                    toastmessage(ERROR_NETWORK);
                }
            });
        } else {
            Toast.makeText(DayEndSelling.this, "No Payment Option Available", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Expects a JSON array of rows, each holding invoice, qnt and amount. An empty body shows the
     * no-data toast. A body that is not an array is logged and shows the parse error toast.
     */
    public void ParseData(byte[] responseBody) {
        String json = new String(responseBody);
        if (!json.trim().equals("")) {
            Log.d("REPORTDATA", json);
            DayEndList dayEndList;
            List<DayEndList> dayendlist = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(new String(responseBody));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // A row missing invoice or qnt throws JSONException. That abandons the whole
                    // report with the parse-error toast, and nothing is printed.
                    String invoice = jsonObject.getString("invoice");
                    String qnt = jsonObject.getString("qnt");
                    // Amounts may use a comma as the decimal separator, so "12,50" becomes 12.5. A
                    // value that still fails to parse is logged and kept as 0.0, and the report
                    // goes on.
                    double amount = 0.0;
                    try {
                        amount = Double.parseDouble(jsonObject.getString("amount").replace(",", "."));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dayEndList = new DayEndList(invoice,
                            qnt,
                            customFormat.getNoWithDecimal(amount));
                    dayendlist.add(dayEndList);
                }
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);
                mHour = c.get(Calendar.HOUR);
                mMinute = c.get(Calendar.MINUTE);

                String username = sessionManager.getUserName();
                // The header has two lines, "<FROM><start date> - <start time>" and "<TO><end
                // date> - <end time>". It is read from the fields when the reply arrives.
                String date = FROM + startdatetxt.getText().toString().trim() + " - " + starttimetxt.getText().toString().trim() + "\n" + TO + enddatetxt.getText().toString().trim() + " - " + endtimetxt.getText().toString().trim();
                // The gateway name comes from the spinner selection at the moment the reply is
                // parsed, not from the moment the request was sent.
                String paymentgateway = paymentGatewayLists.get(spinerpaymentgateway.getSelectedItemPosition()).getGateway();
                PrintReport(dayendlist, date, paymentgateway, username);

            } catch (JSONException e) {
                e.printStackTrace();
                toastmessage(ERROR_PARSE);
            }

        } else {
            Toast.makeText(getApplicationContext(), ERROR_NO_DATA, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Picks the printer from the session's priority setting. Each branch also needs an address: a
     * MAC for Bluetooth, an IP for the generic and EPSON printers. If no branch matches, nothing
     * prints and no message is shown.
     */
    private void PrintReport(List<DayEndList> dayendlist, String date, String paymentgateway, String username) {
        printEPSON = new PrintEPSON(this);
        // The MAC must be non-null, non-empty and, once trimmed, not the literal "Bluetooth".
        if (sessionManager.getKeyPrinterPriority() == PrinterList.BT_PRINTER && sessionManager.getKeyPrinterMacAddress() != null && !sessionManager.getKeyPrinterMacAddress().equals("") && !sessionManager.getKeyPrinterMacAddress().trim().equals("Bluetooth")) {
            bluetoothPrint(dayendlist, date, paymentgateway, username);
        } else if (sessionManager.getKeyPrinterPriority() == PrinterList.GEN_PRINTER && sessionManager.getKeyPrinterIpAddress() != null && !sessionManager.getKeyPrinterIpAddress().equals("")) {
            PrintGeneric.DayEndReport(this, sessionManager.getKeyPrinterIpAddress(), date, paymentgateway, dayendlist, PrintGeneric.FINAL_PRINT, username);
        } else if (sessionManager.getKeyPrinterPriority() == PrinterList.EPSON_PRINTER && sessionManager.getKeyPrinterIpAddress() != null && !sessionManager.getKeyPrinterIpAddress().equals("")) {
            // The EPSON printer is described by the session's IP address and printer label.
            printData = new PrintData();
            printData.setPrinterIP(sessionManager.getKeyPrinterIpAddress());
            printData.setPrinterModel(sessionManager.getKeyPrinterLabel());

            printEPSON.startDayEnd(printData, 3, dayendlist, date, paymentgateway, username);
        }
    }

    private void bluetoothPrint(List<DayEndList> dayendlist, String date, String paymentgateway, String username) {
        // The adapter is kept in a field because setdevice reads it later, also after the enable
        // prompt returns. A device without Bluetooth yields null, and only a toast is shown.
        bluetoothAdapter = printBluetooth.getBluetoothAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(this, ERROR_DEVICE_NOT_SUPPORTED, Toast.LENGTH_SHORT).show();
            return;
        }
        // When Bluetooth is off, this call asks the user to enable it and keeps the report, which
        // is printed once the user has enabled the adapter.
        if (!bluetoothAdapter.isEnabled()) {
            pendingDayEndList = dayendlist;
            pendingDate = date;
            pendingGateway = paymentgateway;
            pendingUsername = username;
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } else {
            setdevice(dayendlist, date, paymentgateway, username);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == RESULT_OK && pendingDayEndList != null) {
                setdevice(pendingDayEndList, pendingDate, pendingGateway, pendingUsername);
            }
            pendingDayEndList = null;
        }
    }

    /**
     * Points printBluetooth at the adapter and the session's printer MAC. bluetoothAdapter must
     * already have been set by bluetoothPrint.
     */
    private void setdevice(final List<DayEndList> dayendlist, final String date, final String payemntgateway, final String username) {
        printBluetooth.setDevice(bluetoothAdapter, sessionManager.getKeyPrinterMacAddress());
        final Handler handler = new Handler();
        // Give the printer connection time to come up before printing
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After the 2000 ms delay the report prints only if the connection is up,
                // otherwise it is dropped silently. The paper-size setting must be exactly "56 mm"
                // or "80 mm" to pick the small or big layout; any other value prints nothing.
                if (printBluetooth.isConnected()) {
                    if (sessionManager.getKeyPrintSize().equals("56 mm")) {
                        printBluetooth.DayEndBluesmall(date, payemntgateway, dayendlist, username);
                    } else if (sessionManager.getKeyPrintSize().equals("80 mm")) {
                        printBluetooth.DayEndBlueBig(date, payemntgateway, dayendlist, username);
                    }
                }
            }
        }, 2000);
    }

    @Override
    public void onClick(View v) {

        // Views are compared by identity. Each view registered in onCreate opens one picker, or
        // starts the report request for the button.
        if (v == startdatetxt) {
            StartDateDialog();
        }

        if (v == enddatetxt) {
            EndDateDialog();
        }

        if (v == starttimetxt) {
            StartTimeDialog();
        }

        if (v == endtimetxt) {
            EndTimeDialog();
        }

        if (v == datendbtn) {
            PrintInvoice();
        }
    }

    private void showDialog() {
        // Skipped when the dialog is already showing or the activity is finishing, because showing
        // a window for a finishing activity can fail.
        if (!alertDialog.isShowing() && !isFinishing()) {
            // The window is made non-focusable before show and the flag is cleared after the
            // immersive flags are applied. This keeps the dialog from taking focus, so the
            // navigation bar stays hidden.
            alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            alertDialog.show();
            alertDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    private void hideDialog() {
        // Dismisses only while the dialog is showing and the activity is still alive. Calls in any
        // other state do nothing.
        if (alertDialog.isShowing() && !isFinishing())
            alertDialog.dismiss();
    }

}
