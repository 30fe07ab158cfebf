/*
 * Runs the payment screen for one table. On open it loads the table total from the server, reads
 * cached currency, gateway and user lists from private files, and builds a list of gateways to
 * pick from. Each pick redraws the entry fields and adds its amount to a per-gateway total map.
 * The submit button takes one of two paths. It can record an advance amount for the table and keep
 * per-table advance state as JSON in the session. Or it can run a chain of updatecell requests
 * that ends in posting the payments, saving the invoice and loading its details for printing.
 * Shared fields such as checktotal, afterdiscountvalue, finalSelectedGateway, selectedGatewayList
 * and currentSetData carry state between these callbacks, so layoutvisible must set them before
 * the submit chain reads them.
 */
package com.ralvevio.pos.restaurant.activities;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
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
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralvevio.pos.restaurant.ExtraMy.CustomEditText;
import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.base.BaseActivity;
import com.ralvevio.pos.restaurant.config.AppConfig;
import com.ralvevio.pos.restaurant.display.DisplayMessage;
import com.ralvevio.pos.restaurant.library.CustomFormat;
import com.ralvevio.pos.restaurant.listutils.adapter.BookedRoomAdapter;
import com.ralvevio.pos.restaurant.listutils.adapter.ComplymentryListAdapter;
import com.ralvevio.pos.restaurant.listutils.adapter.CurrancyAdapter;
import com.ralvevio.pos.restaurant.listutils.adapter.PaymentGatwayAdapter;
import com.ralvevio.pos.restaurant.listutils.model.AdvancePaidTables;
import com.ralvevio.pos.restaurant.listutils.model.BookedRoom;
import com.ralvevio.pos.restaurant.listutils.model.Currancylist;
import com.ralvevio.pos.restaurant.listutils.model.InvoiceSummery;
import com.ralvevio.pos.restaurant.listutils.model.ModeList;
import com.ralvevio.pos.restaurant.listutils.model.PaymentGetwayList;
import com.ralvevio.pos.restaurant.listutils.model.PrintData;
import com.ralvevio.pos.restaurant.listutils.model.SelectedGateway;
import com.ralvevio.pos.restaurant.listutils.model.UserDetailList;
import com.ralvevio.pos.restaurant.sync.InternetConnection;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvevio.pos.restaurant.library.MyContext;
import com.ralvevio.pos.restaurant.listutils.model.PrinterList;

import dmax.dialog.SpotsDialog;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Advance payment flow: sending the invoice fields, saving the invoice, flagging the table for
// printing from the device and loading invoice details for printing or the payment screen.
/**
 * Payment screen that can record advance payments per table. It reads the "intentAdvancePayment",
 * "tabid", "name" and "invoicesummery" intent extras.
 *
 * Payment screen where a bill can be split across several gateways. Each gateway's entries are
 * kept in both setPaymentDataList and selectedGatewayList.
 *
 * Payment screen for the advance-payment flow. It talks to the server through form-encoded POSTs
 * built from the session token and the configured server, and keeps the advance totals per table
 * in the user session as a JSON list.
 *
 * Screen for the advanced payment modes. It can fetch a payment QR code, confirm a payment by
 * mobile and OTP, or send a payment link by SMS and poll until it is paid. Every request is a form
 * POST to the server address stored in preferences, with an "action" name and the table id.
 */
public class PaymentModeAdvance extends BaseActivity {

    


    /**
     * Room picker that is visible only for gateways whose roomno flag is 1. It is filled from
     * bookedRoomList through bookedRoomAdapter, which the reply to the bookedroom request builds.
     */
    private Spinner spinner_room;

    /**
     * Session store created in onCreate before any request is built. It supplies the token, the
     * SSL flag, printer settings, the amount prefix and suffix, and the per-table advance JSON.
     */
    UserSessionManager userSessionManager;

    /**
     * Localised texts loaded once by getTextFromRes. Every Volley error listener in this class
     * maps the error subclass to one of these ERROR_ texts and falls back to the error's own
     * message for any other subclass.
     */
    private String TITLE_TABLE, ERROR_TIME_OUT, ERROR_NO_CONNECTION, ERROR_AUTH_FAIL,
            ERROR_SERVER, ERROR_NETWORK, ERROR_PARSE, LABEL_TOTAL, CURRENCY;

    /**
     * File name of the last QR image that DownloadQrCode wrote to external storage. The name is
     * the current time in milliseconds plus ".png", and displayQRInSmall reads it back for the
     * customer display.
     */
    private String QRImage;

    /**
     * Timer holding the next payment-link poll. setPaymentTimer replaces it on every round, and
     * getInvoiceDetails and onDestroy cancel it so no poll runs after the invoice is saved or the
     * screen is closed.
     */
    private Timer timer;
    /**
     * Refreshed from getRequestQueue before each request is built, so every method reassigns it
     * instead of relying on an earlier value.
     */
    private RequestQueue queue;

    /**
     * Non-cancelable progress spinner. showDialog does nothing while it is already showing and
     * hideDialog does nothing while it is hidden, so the chained requests can call both freely.
     */
    SpotsDialog alertDialog;

    /**
     * btnpaymetmode is looked up only on small screens. The label of btn_send_sms switches between
     * sending a link, sending an OTP and submitting, and its click handler branches on that label.
     */
    Button btnpaymetmode, btn_send_sms, btn_scan_ptm_qr;

    /**
     * Cards shown or hidden per gateway by layoutvisible. cardviewtotal stays hidden in the
     * advance flow, even for gateways that allow change.
     */
    CardView cardviewtotal, cardviewtxtchange, cardviewspineer, cardchange;
    /**
     * totalmoney shows the amount due and several handlers parse it back into a number, so its
     * text has to stay a plain number with a dot or comma decimal. lbl_remaining is looked up only
     * on large screens.
     */
    TextView totalvalue, totalmoney, lbl_remaining;
    /**
     * Change owed. It is zero while the entered amounts are short of the total, and otherwise
     * shows how much they exceed it.
     */
    TextView txtchange;
    /**
     * Takes focus after layoutvisible and in onResume so that no input field keeps it. It is shown
     * as a message for room and complementary gateways.
     */
    TextView txtmessage;

    TextView tv_adv_payment_amount;

    /**
     * Text view placed in the action bar on large screens to show the total. The getsalesdetails
     * reply rewrites its text with the parsed total.
     */
    TextView tv;
    /**
     * Amount entered for the current gateway, typed or built by tapping currency notes. A text
     * watcher copies each edit into currentSetData and, while the field is enabled, into
     * finalSelectedGateway and the totals.
     */
    TextView change;
    /**
     * txtnotes, txtlastdigit, txtreceiptid and txtroomno are looked up only on small screens, so
     * every use of them sits behind the same screen-size check.
     */
    TextInputLayout txtnotes, txtlastdigit, txtreceiptid, txtroomno, til_totp, til_mobile_no;
    CustomEditText lastdigit;
    CustomEditText receiptid;
    CustomEditText roomno;
    /**
     * User picker for complementary gateways. Its entries come from userDetailLists, which GetUser
     * starts with an id -11 placeholder and then sorts.
     */
    Spinner complymentryspineer;
    CustomEditText notes1;
    /**
     * Code input shared by two gateways: the paytmtotp gateway needs a six-character code here,
     * and the credit gateway uses it for the OTP once one has been sent.
     */
    CustomEditText et_totp;
    CustomEditText et_mobile_no;
    /**
     * Submit button, hidden until a gateway is picked. For a user allowed to take advances who
     * opened the screen in the advance flow, it is labelled with the back text.
     */
    Button btngenrateinvoice;
    /**
     * transactioncharge shows the fee breakdown built in CheackIsTransaction. tv_resend_otp
     * becomes visible only after a sendsmscredit request succeeds.
     */
    TextView transactioncharge, txtconstotal, txtconschange, tv_resend_otp;
    InternetConnection internetConnection;


    private CardView card_room;
    /**
     * Name of the last picked gateway. It is shown on the customer display and passed to
     * sendinvoice as its note argument.
     */
    String name;
    /**
     * Summary of amounts per gateway, one per line. settotalPaymentList writes it only on small
     * screens.
     */
    TextView paylist;
    /**
     * Remaining or over amount, built at the end of settotalPaymentList with the session prefix
     * and suffix around the number.
     */
    TextView remaining;

    /**
     * Image names in the order of paymentGetwayLists before sorting. Slots for gateways without an
     * image stay null, and InDownloadFile skips null or empty names.
     */
    String[] images;
    /**
     * Starts with only the printer address and model. getInvoiceDetails replaces it with the
     * object that isSetPrintData builds from the invoice reply.
     */
    PrintData printData;

    /**
     * Both online-payment rows are shown together, and only for gateways whose onlinegateway value
     * is set and is not "cod".
     */
    private LinearLayout ll_online_payment;
    private LinearLayout ll_online_payment1;
    /**
     * Shows the waiting text with the current attempt number while a payment link is polled.
     */
    private TextView tv_waiting;
    RecyclerView recyclerView;
    /**
     * Grid of currency notes, three per row. It is visible only for gateways that allow change.
     */
    RecyclerView recyclerViewforcurrancy;

    /**
     * Gateways the user can pick, sorted, with a placeholder row of id 1000 added after the parsed
     * ones. Taps on the last position of the list are ignored.
     */
    final ArrayList<PaymentGetwayList> paymentGetwayLists = new ArrayList<>();
    /**
     * Users for the complementary picker. It is final, so GetUser adds to the same list each time
     * it runs.
     */
    final List<UserDetailList> userDetailLists = new ArrayList<>();
    List<ModeList> modeLists = new ArrayList<>();
    /**
     * Number of sendinvoice calls started in the current genrateinvoice pass.
     *
     * This counts silent updatecell requests still waiting for a response. It only goes down, in
     * the success path.
     */
    int loadround = 0;
    int flag = 0;
    /**
     * Notes read from currency.txt. Each entry's totalcurrval counts how often that note was
     * tapped, and calcclear resets every count.
     */
    List<Currancylist> currancylists = new ArrayList<>();
    /**
     * Starts with a "Select" entry under key "-1", then gets one entry per key of the bookedroom
     * reply. updateGatewayValue drops a room payment whose room is still "-1".
     */
    List<BookedRoom> bookedRoomList = new ArrayList<>();

    ComplymentryListAdapter complymentryListAdapter;
    BookedRoomAdapter bookedRoomAdapter;
    PaymentGatwayAdapter paymentGatwayAdapter;
    CurrancyAdapter currancyAdapter;

    /**
     * Amount offered in the amount field when the current gateway has no saved amount: the due
     * total minus checktotal. For example, 500 due with 300 already entered on other gateways
     * offers 200.
     */
    double remainingAmount;
    /**
     * Running sum of tapped notes. Tapping 100 twice and 50 once gives 250, which is written into
     * the amount field.
     */
    double resultcurr = 0;

    /**
     * amount is the total plus fee, set only when a fee gateway is picked. percentage comes from
     * the getsalesdetails reply (default "0"), and details() reformats it before storing it on
     * invoiceSummery.
     */
    String amount, percentage;
    /**
     * Base text size taken from preferences. On small screens onCreate lowers it by 4 once, and
     * every other size is an offset from it.
     */
    private float fontSize;
    boolean isComplemetary;
    /**
     * checktotal is the sum of amounts entered across gateways, rebuilt by settotalPaymentList.
     * afterdiscountvalue is the table total parsed from invoiceSummery, and every payment is
     * checked against it. total and discount come from gettaxsummary.
     */
    double checktotal, total, discount, afterdiscountvalue;

    /**
     * Set by the first note tap and cleared by the first key press. Each switch clears the field
     * and the note counts, so typed and tapped amounts never add together.
     */
    boolean flagforkeyandcalc;


    /**
     * Customer-facing display. It receives the gateway name, an amount and, when the gateway has
     * one, an image.
     */
    DisplayMessage screen;

    /**
     * Set when an invoice is printed through a WebView. onResume then restarts RestaurantList in a
     * new task and finishes this screen.
     */
    boolean browserview = false;

    //Used For layout change
    DrawerLayout drawerLayout;


    /**
     * One SetPaymentData per gateway id parsed in Payment, plus one per saved advance entry.
     * layoutvisible takes the last entry with the picked id as currentSetData.
     */
    List<SetPaymentData> setPaymentDataList = new ArrayList<>();
    /**
     * Entry the field watchers write into. layoutvisible gives it a fresh object first, so a
     * gateway without a list entry still has somewhere to keep its edits.
     */
    SetPaymentData currentSetData = null;
    //SelectedGateway
    /**
     * Gateway the user is working with now. The SMS and QR responses are applied to every entry in
     * selectedGatewayList whose gateway id equals this one's.
     *
     * The gateway whose receipt id is set after an OTP payment succeeds. Matching entries in
     * selectedGatewayList are compared against it by gateway id.
     */
    SelectedGateway finalSelectedGateway = new SelectedGateway();

    /**
     * True while the picked gateway is a room gateway. It makes settotalPaymentList clear the
     * other gateways' amounts.
     */
    boolean isRoomservice;
    /**
     * Read by the setGateway reply, which starts newGenerateInvoice only while this is true.
     */
    boolean last = false;
    /**
     * Poll attempts for the current payment link. sendPaymentLink sets it back to 0, each
     * checkPayment call adds one, and polling stops being scheduled once it reaches 20.
     */
    int checkPaymentCounter = 0;
    /**
     * Starts at -1 because the lookup loop in onCreate increments before comparing, so a match
     * leaves INDEX at its 0-based list position. When nothing matches it ends at size - 1, so it
     * is only meaningful while newAdvPayment is false.
     *
     * Position in advancePaidTablesList to overwrite when newAdvPayment is false. The initial -1
     * is not a valid index, so it must be set before an existing entry is updated.
     *
     * Position in advancePaidTablesList that is removed after the invoice details load; -1 until
     * set.
     */
    private int INDEX = -1;

    /**
     * Formats amounts for display and, through amountsMatch, compares two amounts at displayed
     * precision.
     */
    private CustomFormat customFormat;

    /**
     * Maps gateway name to the amount text entered for it, and the sum of its values is
     * checktotal. Room and complementary picks clear it, so their amount stands alone.
     */
    private Map<String, String> totalpayment = new HashMap<>();

    /**
     * False once a room or complementary gateway is picked. layoutvisible then treats checktotal
     * as 0 when it offers the remainder, so the full total is offered.
     */
    private boolean isother = true;

    /**
     * True only while the paytmtotp gateway is shown. The submit handler then requires a
     * six-character code and calls actionPaytmOtp instead of sending a link.
     */
    private boolean isPayTmTOtp = false;

    /**
     * One SelectedGateway per parsed gateway. The saved advance list replaces it when one exists.
     * updateGatewayValue turns its selected entries with a positive amount into the payments JSON.
     */
    private List<SelectedGateway> selectedGatewayList = new ArrayList<>();

    SharedPreferences preferences;
    /**
     * Arrives through the intent. It is updated with the total, gateway, room, reply fields and
     * invoice id, and then handed to PaymentDetails.
     */
    InvoiceSummery invoiceSummery;
    /**
     * Name and id of the last picked gateway, both set by layoutvisible. The amount watcher files
     * amounts under selectedGatwayname.
     */
    String selectedGatwayname;
    String selectedGatewayId;

    /**
     * One Gson instance, used with the list TypeToken for both reading and writing the advance
     * JSON.
     */
    private Gson gson = new Gson();
    /**
     * A TypeToken keeps the generic element type, which Gson needs to build AdvancePaidTables
     * objects instead of maps.
     *
     * Gson needs this token to keep the element type when the whole list is serialised.
     *
     * Gson needs this TypeToken to keep the AdvancePaidTables element type when the list is
     * serialized.
     */
    private Type type = new TypeToken<List<AdvancePaidTables>>() {
    }.getType();
    //get table intent for advacne paid
    private boolean intentAdvancePayment = false;
    /**
     * Advance state of every table, read from the session JSON in onCreate. It is written back
     * after each successful advance update and after an invoice's details load.
     */
    private List<AdvancePaidTables> advancePaidTablesList = new ArrayList<>();
    //current advance table object
    private AdvancePaidTables currentAdvancePaidTables = new AdvancePaidTables();
    /**
     * Stays true unless a stored advance entry for this table is found in onCreate.
     *
     * true appends a new entry for this table after a successful update; false replaces the entry
     * at INDEX.
     */
    private boolean newAdvPayment = true;
    //advance payment recieved till now
    private double dAdvancedTotalPaidAmount = 0;



    /**
     * Resolves a theme attribute with reference following turned on, so an attribute that points
     * at a colour resource yields the final colour value in data.
     */
    @ColorInt
    public static int getThemeColor(@NonNull Context context, @AttrRes int attrResId) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attrResId, typedValue, true);
        return typedValue.data;
    }

    /**
     * Must run before any request is sent, because every error listener reads these strings.
     */
    private void getTextFromRes() {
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
     * The font size preference is stored as text. A stored value that is not a number makes
     * Float.parseFloat throw NumberFormatException here, during onCreate.
     */
    private void initSharedPreferences() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        Resources resources = this.getResources();

        String keyFontSize = resources.getString(R.string.app_font_size);
        String defaultFontSize = resources.getString(R.string.default_font_size);

        // The default size string from resources is used when the preference key is absent.
        fontSize = Float.parseFloat(preferences.getString(keyFontSize, defaultFontSize));
    }

    /**
     * Builds the screen in a fixed order: session and advance state, then views, then network
     * loads. getTaxSummery starts the chain gettaxsummary, getsalesdetails, then the gateway file,
     * so the gateway list appears only after both replies. The currency file is read synchronously
     * before that chain starts.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The spinner shown below stays up until the first error, or until the reply to a
        // non-silent sendinvoice made when the default gateway is picked.
        super.onCreate(savedInstanceState);
        screen = new DisplayMessage(this, PaymentModeAdvance.this, getApplication());
        setContentView(R.layout.custompaymentlayout);
        customFormat = new CustomFormat(this);
        //check if advance payment intent passed
        intentAdvancePayment = getIntent().getBooleanExtra("intentAdvancePayment", false);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.action_bar_title_payment_mode);
        }
        initSharedPreferences();
        getTextFromRes();


        userSessionManager = new UserSessionManager(this);
        // The session JSON is parsed twice: once to test for null, which Gson returns for null or
        // empty input, and once to keep the list. Without stored data, the empty list from the
        // field initialiser stays.
        if (gson.fromJson(userSessionManager.getAdvancePaymentData(), type) != null) {
            advancePaidTablesList = gson.fromJson(userSessionManager.getAdvancePaymentData(), type);
        }
        if (!TextUtils.isEmpty(advancePaidTablesList.toString())) {
            Log.d("RPOS_advancePaidTablesList", advancePaidTablesList.toString());

        } else {
            Log.d("RPOS_advancePaidTablesList", "Empty");

        }
        //check if advance payment exists
        for (AdvancePaidTables localAdvancePaidTables : advancePaidTablesList) {
            INDEX++;
            // Matches on the numeric "tabid" extra, which defaults to 0. Only the first matching
            // entry is used, because the loop breaks there.
            if (localAdvancePaidTables.getTableId() == getIntent().getIntExtra("tabid", 0)) {
                newAdvPayment = false;
                currentAdvancePaidTables = localAdvancePaidTables;
                break;
            }
        }

        // Large-screen test used throughout the class: a diagonal of 6.5 inches or more, the model
        // named in resources, or isAsTablet. Only small screens have the drawer and the
        // payment-mode button.
        if (diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet()) {
            // 6.5inch device
            Log.d("Nothing", "");
        } else {
            //smaller device
            drawerLayout = findViewById(R.id.drawer_layout);
            btnpaymetmode = findViewById(R.id.btnpaymetmode);
        }
        // Created here so that onCreateOptionsMenu and the getsalesdetails reply both work with
        // the same view.
        tv = new TextView(PaymentModeAdvance.this);

        //setting intent values
        invoiceSummery = (InvoiceSummery) getIntent().getSerializableExtra("invoicesummery");
        // Seeded with the printer address and label from the session. newGenerateInvoice later
        // adds the gateway name.
        printData = new PrintData();

        printData.setPrinterIP(userSessionManager.getKeyPrinterIpAddress());
        printData.setPrinterModel(userSessionManager.getKeyPrinterLabel());

        // The subtitle reads like "name | T12", using the same "T" plus id form that every request
        // here sends as tabid.
        getSupportActionBar().setSubtitle(getIntent().getStringExtra("name") + " | " + "T" + getIntent().getIntExtra("tabid", 0));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);

        internetConnection = new InternetConnection();

        //intilization of recycler view
        recyclerView = findViewById(R.id.recyclergatwaylist);
        // Fixed size lets the list skip a relayout when its adapter's data changes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerViewforcurrancy = findViewById(R.id.calc);
        // Three notes per row.
        recyclerViewforcurrancy.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerViewforcurrancy.setVisibility(View.GONE);

        // The progress dialog cannot be cancelled, so the user cannot dismiss it while a request
        // is in flight.
        alertDialog = new SpotsDialog(this, R.style.CustomDialog);
        alertDialog.setCancelable(false);

        totalmoney = findViewById(R.id.totalpayment);

        // Shown before the first load and not hidden by the tax or sales replies. The default
        // gateway's non-silent sendinvoice calls close it, or an error does.
        showDialog();

        // Fills currancylists before calclist builds the grid adapter at the end of onCreate.
        fetchCurrency();


        // Starts the request chain that ends in Payment building the gateway list.
        getTaxSummery();
        // Runs alongside the tax request. Its reply builds bookedRoomAdapter, which layoutvisible
        // attaches to the room spinner when a room gateway is picked.
        fetchBookedRoom();

        tv_adv_payment_amount = findViewById(R.id.tv_adv_payment);
        tv_adv_payment_amount.setVisibility(View.GONE);

        //Loading Layout
        txtchange = findViewById(R.id.txtchange);
        txtconstotal = findViewById(R.id.constotal);
        txtconschange = findViewById(R.id.conschange);
        transactioncharge = findViewById(R.id.transactionchargeid);
        tv_resend_otp = findViewById(R.id.tv_resend_otp);
        tv_resend_otp.setVisibility(View.GONE);

        cardviewtotal = findViewById(R.id.cardtotal);
        // The advance flow hides the total card and the fee text. layoutvisible also keeps the
        // total card hidden there.
        if (intentAdvancePayment) {
            cardviewtotal.setVisibility(View.GONE);
            transactioncharge.setVisibility(View.GONE);
        }

        cardviewtxtchange = findViewById(R.id.cardtxtchange);
        cardviewspineer = findViewById(R.id.cardspinner);
        cardchange = findViewById(R.id.cardchange);

        lastdigit = findViewById(R.id.edtlastdigit);
        receiptid = findViewById(R.id.edtreceiptid);
        roomno = findViewById(R.id.edtroomno);
        notes1 = findViewById(R.id.notes);
        change = findViewById(R.id.edtchange);
        // Tapping the amount opens the custom keyboard instead of relying only on the system one.
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customKeyBoard(change);
            }
        });

        til_mobile_no = findViewById(R.id.til_mobile_no);

        et_mobile_no = findViewById(R.id.et_mobile_no);
        btn_send_sms = findViewById(R.id.btn_send_sms);
        btn_scan_ptm_qr = findViewById(R.id.btn_scan_ptm_qr);

        complymentryspineer = findViewById(R.id.edtcomplementary);

        btngenrateinvoice = findViewById(R.id.btngenrateinvoice);
        // Relabels the submit button only for an advance-flow visit by a user allowed to take
        // advances. actionGenerateInvoice then records the advance and returns.
        if (userSessionManager.isCanAdvancePayment()) {
            if (intentAdvancePayment) {
                btngenrateinvoice.setText(R.string.back);
            }
        }
        tv_waiting = findViewById(R.id.tv_waiting);
        txtmessage = findViewById(R.id.txtmessage);
        txtmessage.setVisibility(View.GONE);

        tv_waiting.setVisibility(View.GONE);
        totalmoney.setVisibility(View.GONE);
        txtchange.setVisibility(View.GONE);
        // SRC_IN keeps each icon's shape but replaces its colour, so the change icons are tinted
        // yellow. Empty drawable slots are null and are skipped.
        for (Drawable drawable : txtchange.getCompoundDrawables()) {
            if (drawable != null)
                drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#fdd835"), PorterDuff.Mode.SRC_IN));
        }
        txtconstotal.setVisibility(View.GONE);
        txtconschange.setVisibility(View.GONE);
        transactioncharge.setVisibility(View.GONE);
        receiptid.setVisibility(View.GONE);
        roomno.setVisibility(View.GONE);
        lastdigit.setVisibility(View.GONE);
        notes1.setVisibility(View.GONE);
        change.setVisibility(View.VISIBLE);
        btngenrateinvoice.setVisibility(View.GONE);

        // Same tint technique, making the submit button's icons white.
        for (Drawable drawable : btngenrateinvoice.getCompoundDrawables()) {
            if (drawable != null)
                drawable.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
        }
        complymentryspineer.setVisibility(View.GONE);
        cardviewtotal.setVisibility(View.GONE);
        cardviewtxtchange.setVisibility(View.GONE);
        cardviewspineer.setVisibility(View.GONE);
        cardchange.setVisibility(View.VISIBLE);

        card_room = findViewById(R.id.card_room);
        card_room.setVisibility(View.GONE);
        spinner_room = findViewById(R.id.spinner_room);
        spinner_room.setVisibility(View.GONE);
        paylist = findViewById(R.id.paylist);
        remaining = findViewById(R.id.remaining);

        ll_online_payment = findViewById(R.id.ll_online_payment);
        ll_online_payment.setVisibility(View.GONE);
        ll_online_payment1 = findViewById(R.id.ll_online_payment1);
        ll_online_payment1.setVisibility(View.GONE);

        til_totp = findViewById(R.id.til_totp);
        til_totp.setVisibility(View.GONE);
        et_totp = findViewById(R.id.et_totp);

        tv_resend_otp.setTextSize(fontSize);
        lastdigit.setTextSize(fontSize);
        receiptid.setTextSize(fontSize);
        roomno.setTextSize(fontSize);

        notes1.setTextSize(fontSize);
        et_mobile_no.setTextSize(fontSize);
        btn_send_sms.setTextSize(fontSize);

        btn_scan_ptm_qr.setTextSize(fontSize);
        btngenrateinvoice.setTextSize(fontSize);
        txtmessage.setTextSize(fontSize);

        // Large screens keep the base size and make the amount field 28 larger. Small screens
        // first lower the base by 4, then scale from it. For a base of 18, the amount field is 46
        // on a large screen and 18 - 4 + 12 = 26 on a small one.
        if (diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet()) {
            // 6.5inch device
            lbl_remaining = findViewById(R.id.lbl_remaining);
            Log.d("Nothing", "");
            txtchange.setTextSize(fontSize + 4);
            txtconschange.setTextSize(fontSize + 4);
            change.setTextSize(fontSize + 28);
            tv_waiting.setTextSize(fontSize - 4);
            paylist.setTextSize(fontSize - 4);
            et_totp.setTextSize(fontSize - 4);
            lbl_remaining.setTextSize(fontSize);
            totalmoney.setTextSize(fontSize);
            transactioncharge.setTextSize(fontSize);
            remaining.setTextSize(fontSize);
        } else {
            //smaller device
            fontSize = fontSize - 4;
            // These labelled wrappers exist only in the small layout, which is why they are looked
            // up inside this branch.
            txtnotes = findViewById(R.id.txtnotes);
            txtlastdigit = findViewById(R.id.txtlastdigit);
            txtreceiptid = findViewById(R.id.txtreceiptid);
            txtroomno = findViewById(R.id.txtroomno);

            txtroomno.setVisibility(View.GONE);
            txtreceiptid.setVisibility(View.GONE);
            txtnotes.setVisibility(View.GONE);
            txtlastdigit.setVisibility(View.GONE);
            totalvalue = findViewById(R.id.totalvalue);

            totalvalue.setVisibility(View.GONE);
            totalvalue.setTextSize(fontSize - 4);

            totalmoney.setTextSize(fontSize);
            transactioncharge.setTextSize(fontSize);

            txtchange.setTextSize(fontSize);
            txtconschange.setTextSize(fontSize);

            change.setTextSize(fontSize + 12);

            tv_waiting.setTextSize(fontSize - 4);
            paylist.setTextSize(fontSize - 4);
            et_totp.setTextSize(fontSize - 4);
            remaining.setTextSize(fontSize - 4);
        }
        // Needs currancylists filled and recyclerViewforcurrancy found, both done above.
        calclist();
    }

    /**
     * Posts gettaxsummary for the table and keeps total and discount. The total is also written as
     * text into invoiceSummery, where ListOfGateway reads it back. ListOfGateway is called after
     * the try block, so the chain continues even when the reply does not parse.
     */
    private void getTaxSummery() {
        queue = getRequestQueue();
        // Endpoint built from the saved server preference and the session SSL flag. A missing
        // preference is passed on as null.
        String url = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
        final Map<String, String> param = new HashMap<>();
        param.put("action", "gettaxsummary");
        // Table ids go to the server prefixed with "T", e.g. table 12 is sent as "T12".
        param.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));
        param.put("token", userSessionManager.gettoken());
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s.trim());
                    // getDouble throws when total is missing or not a number. The rest of the
                    // block is then skipped and the discount is not read either.
                    total = jsonObject.getDouble("total");
                    invoiceSummery.setTotal(String.valueOf(total));
                    if (jsonObject.has("discount"))
                        try {
                            // discount arrives as text. A value that is not a number leaves the
                            // previous discount, which is 0 on the first load.
                            discount = Double.valueOf(jsonObject.getString("discount"));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs for both a parsed and an unparsed reply, so the gateway list still loads.
                ListOfGateway();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Each error listener hides the spinner and toasts a text chosen from the Volley
                // error subclass. Checking the subclasses in this order means that, for example, a
                // TimeoutError gets the time-out text even though it is also a kind of
                // VolleyError.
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
                return param;
            }
        };
        // 60 second timeout with no retries and no backoff, so Volley sends each request at most
        // once. The other requests in this class use the same policy.
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 0f));
        queue.add(request);
    }

    /**
     * Builds the room list: a "Select" placeholder with key "-1", then one BookedRoom per key and
     * value of the reply, in the order the JSON iterator yields them. The adapter is built in
     * finally, so it exists even when the reply does not parse.
     */
    private void fetchBookedRoom() {
        // Added before the request, so the placeholder is always position 0 of the spinner.
        bookedRoomList.add(new BookedRoom("-1", "Select "));

        queue = getRequestQueue();
        final String serverpath = preferences.getString(getString(R.string.pref_key_server), null);
        String URL = AppConfig.getAPI(serverpath, userSessionManager.isSSLEnable());

        final Map<String, String> jsonParams = new HashMap<>();
        jsonParams.put("action", "bookedroom");
        jsonParams.put("token", userSessionManager.gettoken());

        Log.d("POS_bookedroom", URL + MyContext.getLinkParam(jsonParams.toString()));

        StringRequest strReq = new StringRequest(Request.Method.POST, URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!response.trim().equals("")) {
                    Log.d("POS_bookedroom", response);
                }

                try {
                    // Each key becomes the room's key, later sent as roomno in the payments JSON.
                    // Each value becomes its label, which is stored on invoiceSummery when the
                    // room is picked.
                    JSONObject jObj = new JSONObject(response);
                    Iterator<String> iter = jObj.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        String value = jObj.getString(key);
                        bookedRoomList.add(new BookedRoom(key, value));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideDialog();

                } finally {
                    // The spinner layouts are passed in here. diagonalInches lets the adapter size
                    // its rows for the screen.
                    bookedRoomAdapter = new BookedRoomAdapter(getApplicationContext(), R.layout.customspinnerforcomplymentry, R.layout.customspinnerclass, bookedRoomList, diagonalInches);
                    bookedRoomAdapter.setDropDownViewResource(R.layout.customspinnerclass);
                }
            }

        }, new com.android.volley.Response.ErrorListener() {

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
        }
        ) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return jsonParams;
            }

        };

        int socketTimeout = 60000;// 60 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 0.0f);

        strReq.setRetryPolicy(policy);

        queue.add(strReq);
    }

    /**
     * Reads currency.txt from app storage line by line and parses it as a JSON array of objects
     * with integer id and currency fields. If reading or parsing fails, the catch hides the
     * spinner and shows the parser's message.
     */
    private void fetchCurrency() {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            FileInputStream fis = openFileInput("currency.txt");
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(isr);
            String readLine;
            while ((readLine = bufferedReader.readLine()) != null) {
                stringBuilder.append(readLine).append('\n');
            }
            bufferedReader.close();
        } catch (IOException e) {
            Log.d("POS_Error", e.getMessage());
        }

        try {
            // Only the id and the note value are read. The tap counts are kept on the same
            // Currancylist objects.
            JSONArray array = new JSONArray(stringBuilder.toString());

            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                currancylists.add(new Currancylist(obj.getInt("id"),
                        obj.getInt("currency")));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            hideDialog();
            toastmessage(e.getMessage());
        }
    }

    /**
     * Posts getsalesdetails for the table and keeps its percentage, defaulting to "0". It then
     * parses the total stored by getTaxSummery into afterdiscountvalue, shows it in the action-bar
     * view and loads the gateway file.
     */
    private void ListOfGateway() {

        queue = getRequestQueue();
        final String serverpath = preferences.getString(getString(R.string.pref_key_server), null);
        String URL = AppConfig.getAPI(serverpath, userSessionManager.isSSLEnable());

        final Map<String, String> jsonParams = new HashMap<>();
        jsonParams.put("action", "getsalesdetails");
        jsonParams.put("token", userSessionManager.gettoken());
        jsonParams.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));

        Log.d("POS_getsalesdetails", URL + MyContext.getLinkParam(jsonParams.toString()));
        StringRequest strReq = new StringRequest(Request.Method.POST, URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!response.trim().equals("")) {
                    Log.d("POS_getsalesdetails", response);
                }

                try {
                    JSONObject jObj = new JSONObject(response.trim());

                    // A reply without percentage stores "0", so details() always has a number to
                    // format.
                    if(jObj.has("percentage")){
                        percentage = jObj.getString("percentage");
                    }else{
                        percentage = "0";
                    }

                    try {
                        // Commas become dots, so "1250,50" reads as 1250.5. Text that is not a
                        // number leaves afterdiscountvalue unchanged, which is 0 on the first
                        // load.
                        afterdiscountvalue = Double.parseDouble(invoiceSummery.getTotal().replace(",", "."));
                    } catch (NumberFormatException es) {
                        es.printStackTrace();
                    }

                    // Reads like the total label, the currency and then the formatted total, e.g.
                    // the label followed by the currency and 1250.50.
                    tv.setText(LABEL_TOTAL + CURRENCY + customFormat.getNoWithDecimal(afterdiscountvalue));
                    // Runs only when the reply parsed; a JSONException instead hides the spinner
                    // and shows the message.
                    Gateway();
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideDialog();
                    toastmessage(e.getMessage());
                }
            }
        }, new com.android.volley.Response.ErrorListener() {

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
        }
        ) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return jsonParams;
            }

        };

        int socketTimeout = 60000;// 60 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 0.0f);

        strReq.setRetryPolicy(policy);

        queue.add(strReq);
    }

    /**
     * Reads paymentgateway.txt from app storage into one string and hands it to Payment. When
     * reading fails, whatever was read before the failure is passed on and Payment's JSON parse
     * decides what happens.
     */
    private void Gateway() {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            FileInputStream fis = openFileInput("paymentgateway.txt");
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(isr);
            String readLine;
            while ((readLine = bufferedReader.readLine()) != null) {
                stringBuilder.append(readLine).append('\n');
            }
            bufferedReader.close();
        } catch (IOException e) {
            Log.d("POS_Error", e.getMessage());
        }

        // Payment also loads users.txt first, so the complementary adapter is ready before a
        // default gateway is picked.
        Payment(stringBuilder.toString());
    }

    /**
     * Attaches the note grid and its tap handler. A tap counts the note, adds its value to
     * resultcurr and writes the sum into the amount field, whose watcher updates the totals.
     */
    public void calclist() {
        currancyAdapter = new CurrancyAdapter(PaymentModeAdvance.this, currancylists, diagonalInches);
        recyclerViewforcurrancy.setAdapter(currancyAdapter);
        recyclerViewforcurrancy.addOnItemTouchListener(new RecyclerTouchListener(PaymentModeAdvance.this, recyclerViewforcurrancy, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {

                // Taps are ignored while the current gateway's amount is recorded as an advance,
                // because that amount must not change.
                if(!finalSelectedGateway.isAdvanceAmount()) {
                    if (!flagforkeyandcalc) {
                        flagforkeyandcalc = true;
                        calcclear(true);
                    }

                    // Both branches leave the tap count one higher: 0 becomes 1 and 2 becomes 3.
                    int qty = currancylists.get(position).getTotalcurrval();
                    int currval = currancylists.get(position).getCurrency();
                    if (qty != 0) {
                        qty = qty + 1;
                        currancylists.get(position).setTotalcurrval(qty);
                        recyclerViewforcurrancy.getAdapter().notifyDataSetChanged();
                    } else {
                        qty = 1;
                        currancylists.get(position).setTotalcurrval(qty);
                        recyclerViewforcurrancy.getAdapter().notifyDataSetChanged();
                    }
                    // For example, tapping a 50 note after a 100 note moves resultcurr from 100 to
                    // 150, and the field shows 150 formatted by customFormat.
                    resultcurr = resultcurr + currval;
                    change.setText(customFormat.getNoWithDecimal(resultcurr));
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Resets every note count and the running sum. true also empties the amount field. false keeps
     * the preset amount, which the room, complementary and pay-full-total paths need.
     */
    public void calcclear(boolean input) {
        for (int i = 0; i < currancylists.size(); i++) {
            currancylists.get(i).setTotalcurrval(0);
        }
        resultcurr = 0;
        recyclerViewforcurrancy.getAdapter().notifyDataSetChanged();
        // The text change fires the amount watcher, so the totals reset along with the field.
        if (input) {
            change.setText("");
        }
    }

    /**
     * Large screens pin the total to the action bar as a text view. Small screens inflate a menu
     * whose payment-mode item opens and closes the gateway drawer.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Uses the total carried by invoiceSummery at the time the menu is built. getsalesdetails
        // later rewrites the same view with the parsed total.
        if ((diagonalInches >= 6.5) || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet()) {
            tv.setText(LABEL_TOTAL + CURRENCY + customFormat.getNoWithDecimal(getDouble(invoiceSummery.getTotal())));
            tv.setTextColor(Color.WHITE);
            tv.setTextSize(20);
            String string = LABEL_TOTAL+CURRENCY + customFormat.getNoWithDecimal(getDouble(invoiceSummery.getTotal()));
            menu.add(string).setActionView(tv).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            getMenuInflater().inflate(R.menu.menuforpayment, menu);
        }

        return true;
    }

    /**
     * Home finishes with the pop animation. On small screens the payment-mode item toggles the
     * drawer on the end side. Both checks run, and the superclass call at the end gets the item in
     * every case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            finish();
            overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
        }
        // On large screens the gateway list is always visible, so there is no drawer to toggle.
        if ((diagonalInches >= 6.5) || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet()) {
            Log.d("Nothing", "");
        } else {
            if (item.getItemId() == R.id.paymentmodeid) {
                if (drawerLayout.isDrawerVisible(GravityCompat.END)) {
                    drawerLayout.closeDrawers();
                } else {
                    drawerLayout.openDrawer(GravityCompat.END);
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads users.txt, a JSON object whose values are objects with id and username, into
     * userDetailLists after a "select user" entry. Sorting and adapter creation happen in finally,
     * so the picker gets an adapter even when the file is missing or bad.
     */
    private void GetUser() {
       StringBuilder stringBuilder = new StringBuilder();
        try {
            FileInputStream fis = openFileInput("users.txt");
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(isr);
            String readLine;
            while ((readLine = bufferedReader.readLine()) != null) {
                stringBuilder.append(readLine).append('\n');
            }
            bufferedReader.close();
        } catch (IOException e) {
            Log.d("POS_Error", e.getMessage());
        }

      // -11 means that no user is chosen. updateGatewayValue leaves out a complementary payment
      // whose user is still -11.
      userDetailLists.add(new UserDetailList(-11, getString(R.string.lbl_select_user)));

        try {
            JSONObject jsonObject = new JSONObject(stringBuilder.toString().trim());
            Iterator<?> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                JSONObject value = jsonObject.getJSONObject(key);
                int id = value.getInt("id");
                String username = String.valueOf(value.getString("username"));
                userDetailLists.add(new UserDetailList(id, username));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
          // Sorts by UserDetailList's natural order, so the placeholder's position depends on that
          // order.
          Collections.sort(userDetailLists);
          complymentryListAdapter = new ComplymentryListAdapter(getApplicationContext(), R.layout.customspinnerforcomplymentry, R.layout.customspinnerclass, userDetailLists, diagonalInches);
          complymentryListAdapter.setDropDownViewResource(R.layout.customspinnerclass);
        }
    }

    /**
     * Parses the gateway JSON, an object whose values are gateways, and builds a SetPaymentData
     * and a SelectedGateway for every gateway. A list row is added unless the gateway requires a
     * client and the invoice has none. It then starts image downloads, sorts and shows the rows,
     * restores any saved advance and picks the first default gateway.
     */
    private void Payment(String paymentjson) {
        // Must run before any gateway is picked below, because the complementary branch of
        // layoutvisible attaches the adapter GetUser builds.
        GetUser();
        PaymentGetwayList paymentGetwayList;

        try {
            JSONObject object = new JSONObject(paymentjson);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                JSONObject jsonObject = object.getJSONObject(keys.next());
                int id = jsonObject.getInt("id");

                // Made for every parsed gateway, including ones later left off the list, so saved
                // values can be matched by id.
                SetPaymentData setPaymentData = new SetPaymentData();

                setPaymentData.setId(id);
                setPaymentDataList.add(setPaymentData);


                String gateway = jsonObject.getString("gateway");
                int account = jsonObject.getInt("account");
                int def = jsonObject.getInt("default");
                int lastdegit = jsonObject.getInt("lastdigit");
                int recepiptid = jsonObject.getInt("receiptid");
                int roomno = jsonObject.getInt("roomno");
                int complementary = jsonObject.getInt("complementary");
                int notes = jsonObject.getInt("notes");
                int change = jsonObject.getInt("change");
                String image = jsonObject.getString("image");
                double gatewayPercentage = jsonObject.getDouble("percentage");
                int client = jsonObject.getInt("clientrequired");
                String onlinegateway = jsonObject.getString("onlinegateway");

                // Copies the change, room and complementary flags, so later checks can read them
                // without looking the gateway up again.
                SelectedGateway selectedGateway=new SelectedGateway();

                selectedGateway.setChange(change);
                selectedGateway.setGatewayId(String.valueOf(id));
                selectedGateway.setCheckComplementary(complementary);
                selectedGateway.setCheckRoom(roomno);
                selectedGateway.setSelected(false);

                selectedGatewayList.add(selectedGateway);

                paymentGetwayList = new PaymentGetwayList(id, gateway, account, def, lastdegit, recepiptid, roomno, complementary, notes, change, 1, gatewayPercentage, client, image);

                // Set only when non-blank. For other gateways getOnlineGateway can stay null,
                // which is why layoutvisible tests for null first.
                if (onlinegateway != null && !onlinegateway.trim().equals("")) {
                    paymentGetwayList.setOnlineGateway(onlinegateway);
                }

                // A gateway with clientrequired 1 is offered only when the invoice has a client.
                // Values other than 0 and 1 keep the gateway off the list too.
                if (client == 1) {//if client required



                    if (invoiceSummery.isClient()) {//if client added

                        paymentGetwayList.setClient(true);
                        paymentGetwayLists.add(paymentGetwayList);
                    } else {//if client not added, the gateway is left out of the list
                        paymentGetwayList.setClient(false);
                    }

                } else if(client==0){


                    paymentGetwayList.setClient(false);
                    paymentGetwayLists.add(paymentGetwayList);

                }

            }

            // Placeholder entry kept as the last item of the list
            PaymentGetwayList getwayListTemp = new PaymentGetwayList(1000, "", -1, -1, -1, -1, -1, -1, -1, -1, -1, -1.0, -1, "");
            // Added after all parsed gateways and before sorting.
            paymentGetwayLists.add(getwayListTemp);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sized after the placeholder is added, so each slot matches a row of the unsorted list.
        images = new String[paymentGetwayLists.size()];

        for (int i = 0; i < images.length; i++) {
            if (!paymentGetwayLists.get(i).getImage().equals("")) {
                images[i] = paymentGetwayLists.get(i).getImage();

                Log.d("ImageLink", paymentGetwayLists.get(i).getImage());

            }
        }
        // Downloads run on an AsyncTask, off the UI thread.
        new InDownloadFile().execute(images);


        // Sorted only after the image names are collected, so the sort does not affect which
        // images are fetched.
        Collections.sort(paymentGetwayLists);
        paymentGatwayAdapter = new PaymentGatwayAdapter(paymentGetwayLists, PaymentModeAdvance.this, diagonalInches);
        recyclerView.setAdapter(paymentGatwayAdapter);
        // A tap picks that row through layoutvisible and highlights it. On small screens the
        // drawer closes afterwards. The last position is not selectable.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(PaymentModeAdvance.this, recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                if (position != (paymentGetwayLists.size() - 1)) {
                    layoutvisible(position);
                    paymentGatwayAdapter.setSelected(position);
                    if (diagonalInches >= 6.5) {
                        Log.d("Nothing", "");
                    } else if (Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model))) {
                        Log.d("Nothing", "");
                    } else if (isAsTablet()) {
                        Log.d("Nothing", "");
                    } else {
                        drawerLayout.closeDrawers();
                    }
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));


        //If advance paid add data
        if (userSessionManager.isCanAdvancePayment() && currentAdvancePaidTables.getAdvancePaymentData() != null) {

            // The saved list replaces the one built above, so its entries bring back the amounts,
            // digits, receipt ids and advance flags of the earlier visit.
            selectedGatewayList = currentAdvancePaidTables.getAdvancePaymentData();

            for (SelectedGateway selectedGateway : selectedGatewayList) {

                // Each selected saved entry is filed in the totals map under its gateway name,
                // which rebuilds checktotal and the remaining label.
                if (selectedGateway.isSelected())
                    for (int i = 0; i < paymentGetwayLists.size(); i++) {
                        PaymentGetwayList pgl = paymentGetwayLists.get(i);
                        int gId = Integer.parseInt(selectedGateway.getGatewayId());
                        if (pgl.getId() == gId) {
                            settotalPaymentList(pgl.getGateway(), selectedGateway.getAmount(), selectedGateway);
                        }
                    }

                // Adds a second SetPaymentData for the same id with the saved values.
                // layoutvisible keeps the last match, so these saved values win over the blank
                // entry made above.
                SetPaymentData setPaymentData = new SetPaymentData();

                int id = Integer.parseInt(selectedGateway.getGatewayId());
                setPaymentData.setId(id);
                setPaymentData.setLastdegit(selectedGateway.getLastdigit());
                setPaymentData.setRecepiptid(selectedGateway.getReceiptid());
                setPaymentData.setRoomno(selectedGateway.getRoomno());
                setPaymentData.setComplementary(selectedGateway.getComplementary());
                setPaymentData.setChange(selectedGateway.getAmount());
                setPaymentDataList.add(setPaymentData);

            }
        }

        // Picks the first default row and returns. modeLists is cleared only when no row is marked
        // default.
        for (int i = 0; i < paymentGetwayLists.size(); i++) {
            if (paymentGetwayLists.get(i).getDefault1() == 1) {
                layoutvisible(i);
                paymentGatwayAdapter.setSelected(i);
                return;
            }
        }


        // Reached only when no gateway is marked default.
        modeLists.clear();

    }

    /**
     * Sends the gateway's account id and gateway id as two non-silent updatecell calls. For a fee
     * gateway it adds the fee to afterdiscountvalue and stores the result in amount. For a gateway
     * without a fee it hides the fee text and leaves amount as it was.
     */
    private void CheackIsTransaction(int position) {

        sendinvoice("accountid", String.valueOf(paymentGetwayLists.get(position).getAccount()), name, false);
        sendinvoice("gatewayid", String.valueOf(paymentGetwayLists.get(position).getId()), name, false);

        // Only istransaction values of 1 and 0 are handled; any other value leaves the fee text as
        // it was.
        if (paymentGetwayLists.get(position).getIstransaction() == 1) {
            double transactionvalue, transactionpercentage;
            String strTotalTransactionCharge, strTotalAmount, textview;

            transactionpercentage = paymentGetwayLists.get(position).getPercentage();
            // For example, 200.00 at 2.5 % gives a fee of 5.0.
            transactionvalue = afterdiscountvalue * transactionpercentage / 100;

            try {
                // %.2f uses the default locale, which may write "5,00". The comma becomes a dot so
                // parseDouble can read the rounded fee back.
                transactionvalue = Double.parseDouble(String.format("%.2f", transactionvalue).replace(",", "."));
            } catch (NullPointerException | NumberFormatException e) {
                e.printStackTrace();
                transactionvalue = 0;
            }

            // For the example, 200 + 5 = 205.0, and that becomes amount.
            double totalWithTransactioncharge = (afterdiscountvalue + transactionvalue);

            if (!intentAdvancePayment)
                transactioncharge.setVisibility(View.VISIBLE);


            strTotalTransactionCharge = getString(R.string.lbl_transaction_charge) + String.format("%.2f", transactionvalue) + " (" + transactionpercentage + " % )";
            // afterdiscountvalue and the sum are printed as plain doubles, so the line reads like
            // "200.0 + 5.00 = 205.0".
            strTotalAmount = getString(R.string.lbl_total_charge) + afterdiscountvalue + " + " + String.format("%.2f", transactionvalue) + " = " + totalWithTransactioncharge;

            amount = String.valueOf(totalWithTransactioncharge);
            textview = strTotalTransactionCharge + "\n\n" + strTotalAmount;

            transactioncharge.setText(String.valueOf(textview));
        } else if (paymentGetwayLists.get(position).getIstransaction() == 0) {

            transactioncharge.setVisibility(View.GONE);
            transactioncharge.setText(null);
        }
    }


    /**
     * Hides the keyboard using the window token of whichever view has focus.
     */
    public void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
    }

    /**
     * Switches the form to the gateway at pos. It marks that gateway's state as current, picks its
     * SetPaymentData, prefills the amount, sends the account and gateway ids, and shows only the
     * fields the gateway's flags ask for. The buttons are wired with pos captured, so their
     * handlers act on this gateway.
     */
    private void layoutvisible(final int pos) {
        // Reset first; the paytmtotp branch below sets it again.
        isPayTmTOtp = false;

        //reset fields
        receiptid.setEnabled(true);
        change.setEnabled(true);
        et_mobile_no.setEnabled(true);
        til_totp.setEnabled(true);
        btn_send_sms.setEnabled(true);

        PaymentGetwayList paymentGetwayList = paymentGetwayLists.get(pos);
        // The state for the picked gateway is marked selected and becomes finalSelectedGateway.
        // Another entry is wiped only when the picked gateway or that entry is a room or
        // complementary kind, since those take the full total and are not mixed with other
        // amounts.
        for (SelectedGateway sgg : selectedGatewayList) {
            if (paymentGetwayList.getId() == Integer.parseInt(sgg.getGatewayId())) {
                sgg.setSelected(true);
                finalSelectedGateway = sgg;
            } else {
                if (paymentGetwayList.getRoomno() == 1 || paymentGetwayList.getComplementary() == 1) {
                } else if (sgg.getCheckComplementary() == 1 || sgg.getCheckRoom() == 1) {
                } else {
                    // Switching between ordinary gateways keeps every other gateway's entered
                    // amount, which is how one bill is split across several gateways.
                    continue;
                }

                sgg.setAmount(null);
                sgg.setLastdigit(null);
                sgg.setReceiptid(null);
                sgg.setRoomno(null);
                sgg.setComplementary(null);
                sgg.setSelected(false);
            }
        }

        txtmessage.setVisibility(View.GONE);
        // Both flags are rebuilt below from the picked gateway's settings.
        isRoomservice = false;
        isComplemetary = false;
        totalmoney.setVisibility(View.VISIBLE);
        change.setEnabled(true);
        change.clearFocus();
        // The due amount shown excludes any transaction fee.
        totalmoney.setText(customFormat.getNoWithDecimal(afterdiscountvalue));

        // Kept as text because the SelectedGateway and SetPaymentData lookups compare ids after
        // parsing.
        selectedGatewayId = String.valueOf(paymentGetwayList.getId());
        selectedGatwayname = paymentGetwayList.getGateway();

        // A fresh object, so edits have a target even when no list entry matches the id.
        currentSetData = new SetPaymentData();

        // For a room or complementary gateway, every SetPaymentData is wiped and checktotal is
        // zeroed, so the full total is offered. Matching by id keeps the last entry with this
        // gateway's id.
        for (SetPaymentData setPaymentData : setPaymentDataList) {
            if (paymentGetwayList.getRoomno() == 1 || paymentGetwayList.getComplementary() == 1) {
                if (paymentGetwayList.getRoomno() == 1) {
                    isRoomservice = true;
                }
                if (paymentGetwayList.getComplementary() == 1) {
                    isComplemetary = true;
                }
                checktotal = 0f;

                setPaymentData.setLastdegit(null);
                setPaymentData.setRecepiptid(null);
                setPaymentData.setNotes(null);
                setPaymentData.setChange(null);
                setPaymentData.setComplementary(null);
                setPaymentData.setRoomno(null);
            }
            // The last match wins, which is how a restored advance entry overrides the blank entry
            // made in Payment.
            if (Integer.parseInt(selectedGatewayId) == setPaymentData.getId()) {
                currentSetData = setPaymentData;
            }
        }

        // An empty, blank, zero or unreadable saved amount counts as nothing entered, so the
        // remainder is offered instead. Commas become dots so comma-decimal text parses, e.g.
        // "12,50" reads as 12.5.
        if (currentSetData.getChange() == null || currentSetData.getChange().trim().equals("") || getDouble(currentSetData.getChange()) == 0) {
            // After a room or complementary pick, the amounts entered on other gateways are
            // ignored when working out the remainder.
            if (!isother) {
                checktotal = 0;
            }

            // For example, 500.00 due with checktotal 320 offers 180. A result of zero or less
            // puts 0 in the field.
            remainingAmount = Double.valueOf(totalmoney.getText().toString().replace(",", "."));
            remainingAmount = remainingAmount - checktotal;

            if (remainingAmount > 0) {
                change.setText(customFormat.getNoWithDecimal(remainingAmount));
                change.clearFocus();
            } else {
                change.setText(customFormat.getNoWithDecimal(0));
            }
        } else {
            // A saved positive amount is restored as it is. A saved amount that is not a number is
            // only logged.
            try {
                if (Double.parseDouble(currentSetData.getChange().replace(",", ".")) > 0) {
                    change.setText(customFormat.getNoWithDecimal(getDouble(currentSetData.getChange())));
                    change.clearFocus();
                } else {
                    change.setText(customFormat.getNoWithDecimal(0));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // isother goes back to true unless the gateway is both a room and a complementary kind.
        // The room and complementary branches below set it to false again.
        if (isRoomservice && isComplemetary) {
        } else {
            isother = true;
        }

        // A new gateway pick starts a new count of silent invoice updates.
        loadround = 0;
        // sendpayment reads the account id from the gateway stored here.
        invoiceSummery.setPaymentGetwayList(paymentGetwayList);
        name = paymentGetwayLists.get(pos).getGateway();

        // Runs after name is set, because it passes name to sendinvoice.
        CheackIsTransaction(pos);

        // amount is whatever was set last. For a fee gateway, CheackIsTransaction has just updated
        // it.
        if (!paymentGetwayLists.get(pos).getImage().equals("")) {
            screen.ShowPayment(name, getString(R.string.currency) + amount, paymentGetwayLists.get(pos).getImage());
        } else {
            screen.ShowProduct(name, getString(R.string.currency) + amount);
        }

        // Every edit is saved into currentSetData. While the field is enabled, the edit also
        // becomes this gateway's amount, and the totals and change are rebuilt. Disabled fields
        // (room, complementary, advance) still keep currentSetData in step.
        change.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                currentSetData.setChange(s.toString());

                // Disabled fields are filled by code, not typing, so they do not change the totals
                // here.
                if (change.isEnabled()) {
                    finalSelectedGateway.setAmount(String.valueOf(s));
                    settotalPaymentList(selectedGatwayname, String.valueOf(s), finalSelectedGateway);

                    if (!change.getText().toString().equals("")) {
                        double change1 = 0d, changeInt;

                        try {
                            // Text that is not a number counts as 0, which also disables the
                            // receipt and last-digit fields below.
                            change1 = Double.parseDouble(change.getText().toString().replace(",", "."));

                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        try {
                            changeInt = Double.parseDouble(totalmoney.getText().toString()
                                    .replace(",", "."));
                        } catch (Exception e) {
                            e.printStackTrace();
                            changeInt = 0.0;
                        }

                        // The change owed is how much the entries exceed the due amount. Due 500
                        // with entries of 520 gives -20, shown as 20. Entries of 480 give a
                        // positive 20, so the change shows 0.
                        changeInt = changeInt - checktotal;
                        Log.d("CHANGE", String.valueOf(changeInt));
                        if (changeInt > 0) {
                            changeInt = 0f;
                        } else {
                            changeInt = Math.abs(changeInt);
                        }

                        txtchange.setText(customFormat.getNoWithDecimal(changeInt));
                        // Receipt and last-digit entry are allowed only once the amount is
                        // positive.
                        if (change1 > 0) {
                            receiptid.setEnabled(true);
                            lastdigit.setEnabled(true);
                        } else {
                            receiptid.setEnabled(false);
                            lastdigit.setEnabled(false);
                        }

                    } else {
                        // An emptied field shows the negated full total as the change, e.g.
                        // -500.00 for a 500 bill.
                        double afterdiscount = 0;
                        afterdiscount = 0 - afterdiscountvalue;
                        txtchange.setText(customFormat.getNoWithDecimal(afterdiscount));
                        receiptid.setEnabled(false);
                        lastdigit.setEnabled(false);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Gateways that allow change show the note grid, the total card (outside the advance flow)
        // and the change card.
        if (paymentGetwayLists.get(pos).getChange() == 1) {

            if (diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet()) {
                Log.d("Nothing", "");
            } else {
                // On small screens totalvalue is filled but stays hidden.
                double totalSum = Double.parseDouble(invoiceSummery.getTotal().replace(",", "."));
                totalvalue.setText(LABEL_TOTAL + customFormat.getNoWithDecimal(totalSum));
                totalvalue.setVisibility(View.GONE);
            }
            cardchange.setVisibility(View.VISIBLE);
            change.setVisibility(View.VISIBLE);

            change.clearFocus();
            if (!intentAdvancePayment) {
                cardviewtotal.setVisibility(View.VISIBLE);
            }
            cardviewtxtchange.setVisibility(View.VISIBLE);
            txtconstotal.setVisibility(View.VISIBLE);
            txtconschange.setVisibility(View.VISIBLE);
            txtchange.setVisibility(View.VISIBLE);

            recyclerViewforcurrancy.setVisibility(View.VISIBLE);
            // Tapping the change card copies the full due amount into the field, then clears the
            // note counts without touching the field.
            cardviewtxtchange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    change.setText(customFormat.getNoWithDecimal(getDouble(totalmoney.getText().toString())));
                    change.clearFocus();
                    calcclear(false);
                }
            });
            // Done hides the soft keyboard and the system bars.
            change.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        handled = true;
                        hideSoftKeyboard(PaymentModeAdvance.this);
                        hidebar();
                    }
                    return handled;
                }
            });
            change.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                }
            });
            // The first key press after note taps clears the tapped sum and the field, so typing
            // starts fresh. Returning false lets the key still reach the field.
            change.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    if (flagforkeyandcalc) {
                        flagforkeyandcalc = false;
                        calcclear(true);
                    }


                    return false;
                }
            });


            // Restores this gateway's saved amount, or else offers the remainder worked out above.
            if (currentSetData.getChange() != null) {
                try {
                    if (Double.parseDouble(currentSetData.getChange().replace(",", ".")) > 0) {
                        change.setText(customFormat.getNoWithDecimal(getDouble(currentSetData.getChange())));
                        change.clearFocus();
                    } else {
                        change.setText(customFormat.getNoWithDecimal(0));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else {

                if (remainingAmount > 0) {
                    change.setText(customFormat.getNoWithDecimal(remainingAmount));
                    change.clearFocus();
                } else {
                    change.setText(customFormat.getNoWithDecimal(0));
                }
            }
        } else {
            // Gateways without change hide the note grid and the total cards but keep the amount
            // card.
            if (diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet()) {
                Log.d("Nothing", "");
            } else {
                totalvalue.setVisibility(View.GONE);
            }
            cardchange.setVisibility(View.VISIBLE);
            txtconstotal.setVisibility(View.GONE);
            txtconschange.setVisibility(View.GONE);
            txtchange.setVisibility(View.VISIBLE);
            totalmoney.setVisibility(View.GONE);

            cardviewtotal.setVisibility(View.GONE);
            cardviewtxtchange.setVisibility(View.GONE);

            recyclerViewforcurrancy.setVisibility(View.GONE);
        }

        //Enter last digits for pos
        if (paymentGetwayLists.get(pos).getLastdigit() == 1) {
            // On large screens the bare field is shown, without its labelled wrapper.
            if (diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet()) {
                Log.d("Nothing", "");
            } else {
                txtlastdigit.setVisibility(View.VISIBLE);
            }
            lastdigit.setVisibility(View.VISIBLE);
            // Keeps the typed digits on finalSelectedGateway, which feeds the payments JSON, and
            // on currentSetData, which restores them when this gateway is picked again.
            lastdigit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    finalSelectedGateway.setLastdigit(String.valueOf(s));
                    currentSetData.setLastdegit(s.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // Setting the saved text fires the watcher above, so the gateway state receives the
            // restored digits too.
            if (currentSetData.getLastdegit() != null) {
                lastdigit.setText(currentSetData.getLastdegit());
            } else {
                lastdigit.setText("");
            }
        } else {
            if (diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet()) {
                Log.d("Nothing", "");
            } else {
                txtlastdigit.setVisibility(View.GONE);
            }
            lastdigit.setVisibility(View.GONE);
        }

        //Enter receipt id for pos
        if (paymentGetwayLists.get(pos).getReceiptid() == 1) {
            if (diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet()) {
                Log.d("Nothing", "");
            } else {
                txtreceiptid.setVisibility(View.VISIBLE);
            }
            receiptid.setVisibility(View.VISIBLE);
            // Same pattern as the last digits: the receipt id goes both to the payments JSON state
            // and to currentSetData.
            receiptid.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    finalSelectedGateway.setReceiptid(String.valueOf(s));
                    currentSetData.setRecepiptid(s.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            if (currentSetData.getRecepiptid() != null) {
                receiptid.setText(currentSetData.getRecepiptid());
            } else {
                receiptid.setText("");
            }
        } else {
            if (diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet()) {
                Log.d("Nothing", "");
            } else {
                txtreceiptid.setVisibility(View.GONE);
            }
            receiptid.setVisibility(View.GONE);
        }

        //enter room no if payment type is the room
        if (paymentGetwayLists.get(pos).getRoomno() == 1) {
            // A room payment takes the full total. The note counts are cleared and the amount
            // field is locked. The chosen room's key and the due amount become this gateway's room
            // and amount.
            calcclear(false);
            change.setEnabled(false);
            isother = false;
            isRoomservice = true;
            if (diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet()) {
                Log.d("Nothing", "");
            } else {
                txtroomno.setVisibility(View.VISIBLE);
            }
            roomno.setVisibility(View.GONE);
            card_room.setVisibility(View.VISIBLE);
            spinner_room.setVisibility(View.VISIBLE);
            // bookedRoomAdapter comes from the bookedroom reply.
            spinner_room.setAdapter(bookedRoomAdapter);
            spinner_room.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    hidebar();

                    // Picking the placeholder stores key "-1", which updateGatewayValue treats as
                    // no room chosen. The room label also goes to invoiceSummery.
                    BookedRoom bookedRoom = bookedRoomList.get(position);

                    currentSetData.setRoomno(bookedRoom.getKey());
                    finalSelectedGateway.setAmount(totalmoney.getText().toString());
                    finalSelectedGateway.setRoomno(bookedRoom.getKey());
                    invoiceSummery.setRoomno(bookedRoom.getValue());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            txtmessage.setVisibility(View.VISIBLE);
        } else {
            if (diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet()) {
                Log.d("Nothing", "");
            } else {
                txtroomno.setVisibility(View.GONE);
            }
            roomno.setVisibility(View.GONE);
            card_room.setVisibility(View.GONE);
            spinner_room.setVisibility(View.GONE);
        }

        //select complymentry spineer if payment type complymentry
        if (paymentGetwayLists.get(pos).getComplementary() == 1) {
            // Same rules as a room payment: the full total, a locked amount field and isother set
            // to false.
            calcclear(false);
            change.setEnabled(false);
            isother = false;
            isComplemetary = true;
            complymentryspineer.setVisibility(View.VISIBLE);
            cardviewspineer.setVisibility(View.VISIBLE);

            complymentryspineer.setAdapter(complymentryListAdapter);
            complymentryspineer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The chosen user's id becomes the complementary value. The placeholder's -11
                    // means no user is chosen.
                    UserDetailList userDetailList = userDetailLists.get(position);
                    finalSelectedGateway.setAmount(totalmoney.getText().toString());
                    finalSelectedGateway.setComplementary(String.valueOf(userDetailList.getUserid()));
                    hidebar();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    hidebar();
                }
            });

            txtmessage.setVisibility(View.VISIBLE);
        } else {
            complymentryspineer.setVisibility(View.GONE);
            cardviewspineer.setVisibility(View.GONE);
        }

        //enter notes
        if (paymentGetwayLists.get(pos).getNotes() == 1) {
            if (diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet()) {
                Log.d("Nothing", "");
            } else {
                txtnotes.setVisibility(View.VISIBLE);
            }
            notes1.setVisibility(View.VISIBLE);
            // The notes text is read directly when the invoice is generated, so this watcher
            // stores nothing.
            notes1.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } else {
            if (diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet()) {
                Log.d("Nothing", "");
            } else {
                txtnotes.setVisibility(View.GONE);
            }
            notes1.setVisibility(View.GONE);
        }

        // Any online gateway other than "cod" shows the mobile-number row and a send-payment-link
        // button. The paytmtotp and credit branches below relabel that button.
        if (paymentGetwayLists.get(pos).getOnlineGateway() != null && !paymentGetwayLists.get(pos).getOnlineGateway().trim().equals("cod")) {
            ll_online_payment.setVisibility(View.VISIBLE);
            ll_online_payment1.setVisibility(View.VISIBLE);
            btn_send_sms.setText(R.string.lbl_send_payment_link);
            btn_send_sms.setEnabled(true);
            btn_scan_ptm_qr.setVisibility(View.GONE);
            til_mobile_no.setVisibility(View.VISIBLE);
            // Once a QR or code payment has gone through (disableAll), the form locks and shows
            // the returned receipt id. A QR payment also hides the phone and code inputs.
            if (finalSelectedGateway.isDisableAll()) {
                if (diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet()) {
                } else {
                    txtreceiptid.setVisibility(View.VISIBLE);
                }
                receiptid.setEnabled(false);
                receiptid.setText(finalSelectedGateway.getReceiptid());
                receiptid.setVisibility(View.VISIBLE);
                change.setEnabled(false);
                et_mobile_no.setEnabled(false);
                til_totp.setEnabled(false);
                btn_send_sms.setEnabled(false);
                btn_scan_ptm_qr.setEnabled(false);

                // The wrapper exists only on small screens, so large screens hide only the bare
                // code field.
                if (finalSelectedGateway.isFromQR()) {
                    btn_send_sms.setVisibility(View.GONE);
                    et_mobile_no.setVisibility(View.GONE);
                    if (diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet()) {
                    } else {
                        til_totp.setVisibility(View.GONE);
                    }
                    et_totp.setVisibility(View.GONE);

                }
            }
            tv_resend_otp.setVisibility(View.GONE);
            // The paytmtotp gateway needs the phone and a code and can also pay by QR. The credit
            // gateway first sends an OTP. Other online gateways only send a link.
            if (paymentGetwayLists.get(pos).getOnlineGateway().trim().equals("paytmtotp")) {
                et_mobile_no.requestFocus();
                til_totp.setVisibility(View.VISIBLE);
                btn_send_sms.setText(R.string.lbl_submit);
                isPayTmTOtp = true;
                btn_scan_ptm_qr.setVisibility(View.VISIBLE);
            } else if (paymentGetwayLists.get(pos).getOnlineGateway().trim().equals("credit")) {
                btn_send_sms.setText(R.string.btn_lbl_send_otp);
            } else {
                til_totp.setVisibility(View.GONE);
            }
            // Prefills the client's phone only when it is exactly 10 characters after trimming.
            // The untrimmed text is what gets written into the field.
            String clientPhone = null;
            if (invoiceSummery != null && !TextUtils.isEmpty(invoiceSummery.getClientPhone())) {
                clientPhone = invoiceSummery.getClientPhone().trim();
            }
            if (clientPhone != null && clientPhone.length() == 10) {
                et_mobile_no.setText(invoiceSummery.getClientPhone());
            }

            // Reads the gateway's amount at click time, so edits made after the form was drawn are
            // included.
            btn_scan_ptm_qr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String returnAmount = finalSelectedGateway.getAmount();
                    getQRCode(returnAmount, pos);
                }
            });
            // Sends the credit OTP again to the typed number. It is checked for being non-empty
            // and exactly 10 characters, and a failed check shows the error on the field.
            tv_resend_otp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String phoneNumber = et_mobile_no.getText().toString().trim();
                    String msg = "";
                    if (!phoneNumber.equals("") && phoneNumber.length() == 10) {
                        String amount = "";
                        amount = finalSelectedGateway.getAmount();
                        actionSendSMSCredit(phoneNumber, amount, finalSelectedGateway.getGatewayId());
                    } else {
                        boolean hasError = false;
                        if (phoneNumber.equals("")) {
                            hasError = true;
                            msg = getString(R.string.err_please_enter_mobile_no);
                        } else if (phoneNumber.length() != 10) {
                            hasError = true;
                            msg = getString(R.string.err_msg_10_digit_mobile_no);
                        }

                        if (hasError) {
                            et_mobile_no.setError(msg);
                        }
                    }
                    hideSoftKeyboard(PaymentModeAdvance.this);
                }
            });
            // One button with four actions. With the credit gateway and the submit label, it
            // checks the OTP and calls actionReceiveSMSCredit. Otherwise it validates a
            // 10-character phone, plus a 6-character code for paytmtotp, and then sends the code
            // payment, a credit OTP or a payment link.
            btn_send_sms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String phoneNumber = et_mobile_no.getText().toString().trim();
                    String msgPhone, msgOtp;
                    msgPhone = msgOtp = "";
                    boolean hasErrorPhone, hasErrorOtp;
                    hasErrorPhone = hasErrorOtp = false;
                    String totalAmount = "";
                    String totalOtp = et_totp.getText().toString().trim();
                    String submitText = getString(R.string.lbl_submit);
                    submitText = submitText.toLowerCase();

                    // Both labels are lowercased, so the comparison ignores case.
                    if (btn_send_sms.getText().toString().toLowerCase().equals(submitText)
                            && paymentGetwayLists.get(pos).getOnlineGateway().trim().equals("credit")) {
                        if (totalOtp.equals("")) {
                            msgOtp = getString(R.string.err_msg_please_enter_otp);
                            et_totp.setError(msgOtp);
                        } else {
                            totalAmount = finalSelectedGateway.getAmount();
                            String gw_id = finalSelectedGateway.getGatewayId();
                            actionReceiveSMSCredit(totalOtp, totalAmount, gw_id);
                        }
                    } else {
                        if (phoneNumber.equals("")) {
                            hasErrorPhone = true;
                            msgPhone = getString(R.string.err_please_enter_mobile_no);
                        } else if (phoneNumber.length() != 10) {
                            hasErrorPhone = true;
                            msgPhone = getString(R.string.err_msg_10_digit_mobile_no);
                        }

                        // Only the paytmtotp gateway checks the code, for example rejecting a
                        // 5-character entry with the six-digit message.
                        if (isPayTmTOtp) {
                            if (totalOtp.equals("")) {
                                hasErrorOtp = true;
                                msgOtp = getString(R.string.err_enter_totp);
                            } else if (totalOtp.length() != 6) {
                                hasErrorOtp = true;
                                msgOtp = getString(R.string.err_enter_6_digit_totp);
                            }
                        }

                        if ((!hasErrorPhone && !hasErrorOtp)) {
                            totalAmount = finalSelectedGateway.getAmount();

                            if (isPayTmTOtp) {
                                actionPaytmOtp(phoneNumber, totalOtp, totalAmount, pos);
                            } else {
                                if (paymentGetwayLists.get(pos).getOnlineGateway().trim().equals("credit")) {
                                    actionSendSMSCredit(phoneNumber, totalAmount, finalSelectedGateway.getGatewayId());
                                } else {
                                    //send payment link
                                    sendPaymentLink(phoneNumber, totalAmount);
                                }
                            }
                        } else {
                            if (hasErrorPhone) {
                                et_mobile_no.setError(msgPhone);
                            }
                            if (hasErrorOtp) {
                                et_totp.setError(msgOtp);
                            }
                        }
                    }
                    hideSoftKeyboard(PaymentModeAdvance.this);
                }
            });

        } else {
            ll_online_payment.setVisibility(View.GONE);
            ll_online_payment1.setVisibility(View.GONE);
        }

        // Shown only after a gateway is picked, with pos captured for the invoice chain.
        btngenrateinvoice.setVisibility(View.VISIBLE);
        btngenrateinvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionGenerateInvoice(pos);
            }
        });

        //remove focus and hide ketboard from edittext
        View view = PaymentModeAdvance.this.getCurrentFocus();
        // getCurrentFocus is null when no view has focus, and then there is no keyboard to hide.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        lastdigit.clearFocus();
        receiptid.clearFocus();
        roomno.clearFocus();
        notes1.clearFocus();
        change.clearFocus();
        txtmessage.requestFocus();
        txtmessage.setFocusable(true);
        cardchange.clearFocus();

        // An amount recorded as an advance is locked on every later visit.
        if (finalSelectedGateway.isAdvanceAmount()) {
            change.setEnabled(false);
        }
    }

    /**
     * Chooses between the advance path and the normal invoice path. The advance path runs when an
     * advance-enabled user opened the screen for an advance, or when this table already has
     * advances to use. Because && binds tighter than ||, the second condition alone is enough.
     */
    private void actionGenerateInvoice(int position) {
        // For example, a table with a saved advance takes this branch even when the screen was
        // opened without the advance extra.
        if (userSessionManager.isCanAdvancePayment() && intentAdvancePayment || currentAdvancePaidTables.isUseAdvancePayment()) {
            currentAdvancePaidTables.setTableId(getIntent().getIntExtra("tabid", 0));
            currentAdvancePaidTables.setAdvancePaymentData(selectedGatewayList);
            // Sum of all entered gateway amounts. For example, 100 cash plus 50 card sends
            // "150.0".
            double advancePayment = 0;
            for (SelectedGateway selectedGateway : selectedGatewayList) {
                if (!TextUtils.isEmpty(selectedGateway.getAmount())) {
                    double parseAmount = 0;
                    try {
                        parseAmount = Double.parseDouble(selectedGateway.getAmount().replace(",", "."));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // In the advance flow each positive amount is flagged, so later visits lock
                    // it. In the use-advance flow, all flags are cleared.
                    if (intentAdvancePayment && parseAmount > 0) {
                        selectedGateway.setAdvanceAmount(true);
                    } else {
                        selectedGateway.setAdvanceAmount(false);
                    }
                    advancePayment = advancePayment + parseAmount;
                }
            }
            // Passing false makes the update return to the previous screen. The use-advance flow
            // carries on into the invoice chain.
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
     * Posts updatecell for field advanceamount with this transaction's amount. On success, a
     * positive running total from the server is saved on the table's entry and the whole list is
     * written to the session. Then it either continues with updateClientId or goes back.
     */
    private void actionUpdateAdvPayment(final String payAmount, final int position, final boolean useAdvPayment) {
        showDialog();
        queue = getRequestQueue();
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
        params.put("tabid", "T".concat(String.valueOf(getIntent().getIntExtra("tabid", 0))));
        // keep the session token out of the log
        Map<String, String> logParams = new HashMap<>(params);
        // The session token is removed from the logged copy only; params still sends it.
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
                                if (jsonObject.has("status") && jsonObject.getString("status").trim().equals("success")) {

                                    // total advance amount paid
                                    if (jsonObject.has("advanceamount") && !TextUtils.isEmpty(jsonObject.getString("advanceamount"))) {
                                        // Commas become dots, so "1500,00" reads as 1500.0. A
                                        // value that is not a number counts as 0, and the session
                                        // is then left unchanged.
                                        String advanceAmount = jsonObject.getString("advanceamount").replace(",", ".");
                                        Double parseAdvAmount = 0.0;
                                        try {
                                            parseAdvAmount = Double.parseDouble(advanceAmount);
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                        // Only a positive server total marks the table as having
                                        // advances to use.
                                        if (parseAdvAmount > 0) {
                                            currentAdvancePaidTables.setUseAdvancePayment(true);
                                            currentAdvancePaidTables.setAdvanceTotalPaidAmount(advanceAmount);
                                            if (newAdvPayment) {
                                                advancePaidTablesList.add(currentAdvancePaidTables);
                                            } else {
                                                advancePaidTablesList.set(INDEX, currentAdvancePaidTables);
                                            }
                                            String json = gson.toJson(advancePaidTablesList, type);
                                            userSessionManager.setAdvancePaymentData(json);
                                        }
                                    }
                                    // Runs for any success reply, whether or not the total was
                                    // saved.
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
     * Posts the credit OTP with the amount and gateway id. On success it hides the resend link.
     * When the reply has a mobile value, it shows that value in the receipt field and stores it as
     * the receipt id of every gateway state sharing finalSelectedGateway's id.
     */
    private void actionReceiveSMSCredit(final String otp, final String amount, final String gatewayId) {
        showDialog();
        queue = getRequestQueue();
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

                                    // The mobile value is used as the receipt id for this payment.
                                    if (jsonObject.has("mobile") && !jsonObject.getString("mobile").trim().equals("")) {
                                        til_totp.setVisibility(View.GONE);
                                        if (diagonalInches < 6.5) {
                                            if (!Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model))) {
                                                if (!isAsTablet()) {
                                                    txtreceiptid.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        }
                                        receiptid.setVisibility(View.VISIBLE);
                                        receiptid.setText(jsonObject.getString("mobile"));
                                        // Every entry with the current gateway id is updated, so
                                        // the value goes into the payments JSON.
                                        for (SelectedGateway selectedGateway : selectedGatewayList) {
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
     * Posts sendsmscredit. On success it swaps the phone input for the OTP input and relabels the
     * button as submit, so the next click goes to actionReceiveSMSCredit. It also shows the resend
     * link.
     */
    private void actionSendSMSCredit(final String mobile, final String amount, final String gatewayId) {
        showDialog();
        queue = getRequestQueue();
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
                                    // Hiding the phone wrapper keeps the number in et_mobile_no
                                    // for a resend.
                                    til_mobile_no.setVisibility(View.GONE);
                                    til_totp.setVisibility(View.VISIBLE);
                                    til_totp.setHint("OTP");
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
                        // Runs for every reply, including an empty one.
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
     * Shows the QR bitmap in a dialog that cannot be cancelled by back or an outside touch. The
     * close icon asks for confirmation first, and the check button asks the server about txnId.
     */
    public void showPayTMQRDialog(Bitmap bitmap, final String txnId, final int position) {
        // Resolves the theme's primary text colour, which then colours the check button.
        int attribute = android.R.attr.textColorPrimary;
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(attribute, typedValue, true);
        TypedArray arr = obtainStyledAttributes(typedValue.data, new int[]{attribute});
        int primaryColor = arr.getColor(0, -1);
        final Dialog dialogPayTMQR;
        // Picks the dialog style by API level, one for Lollipop and later and one for older
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialogPayTMQR = new Dialog(this, R.style.stylefordialog);
        } else {
            dialogPayTMQR = new Dialog(this, R.style.stylefordialog1);
        }
        dialogPayTMQR.setContentView(R.layout.layout_paytm_qr);
        dialogPayTMQR.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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

        // The window stays unfocusable while it is shown, then the immersive flags are set, then
        // focus is allowed again. This sequence keeps the navigation bar hidden when the dialog
        // opens.
        dialogPayTMQR.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialogPayTMQR.show();
        dialogPayTMQR.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        dialogPayTMQR.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Asks before closing the QR dialog. "No" leaves the QR on screen, and "yes" dismisses both
     * dialogs.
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
     * Posts checkpaytmqr with the transaction id. On success it closes the QR dialog. If a txnid
     * comes back, it marks the current gateway as paid by QR with that receipt id, locks every
     * matching gateway state and redraws the form through layoutvisible.
     */
    private void actionCheckPayTMPayment(final String txnId, final int position, final Dialog dialog) {
        showDialog();
        queue = getRequestQueue();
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
                                // getString throws when status is missing, and the catch only logs
                                // it.
                                if (jsonObject.getString("status").equals("success")) {
                                    dialog.dismiss();
                                    if (jsonObject.has("txnid")) {
                                        finalSelectedGateway.setFromQR(true);
                                        String transactionId = jsonObject.getString("txnid");
                                        finalSelectedGateway.setReceiptid(transactionId);
                                        for (SelectedGateway selectedGateway : selectedGatewayList) {
                                            if (selectedGateway.getGatewayId().equals(finalSelectedGateway.getGatewayId())) {
                                                selectedGateway.setDisableAll(true);
                                                // Redraws once for each matching entry, each time
                                                // with the locked state.
                                                layoutvisible(position);
                                            }
                                        }

                                        // Set after the redraw, so the receipt field ends up with
                                        // the returned id.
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

    /**
     * Posts getpaytmqr with the amount. The path in a success reply is base64 image data. It is
     * decoded here for the dialog and also handed to DownloadQrCode, which saves it and shows it
     * on the customer display.
     */
    private void getQRCode(String amount,int pos) {
        showDialog();

        queue = getRequestQueue();
        String urls = preferences.getString(getString(R.string.pref_key_server), null);
        urls = AppConfig.getAPI(urls,userSessionManager.isSSLEnable());

        final String finalUrls = urls;
        final Map<String, String> params = new HashMap<>();
        params.put("action", "getpaytmqr");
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
                String response2 = response.trim();
                if (!response2.equals("")) {
                    Log.d("POS_getpaytmqr",response2);

                    try {
                        JSONObject obj = new JSONObject(response2);
                        if (obj.getString("status").equals("success")) {
                            Bitmap bmp = null;
                            String txnid = null;

                            // Both the dialog and the customer display get the same QR data.
                            if (obj.has("path")) {
                                // BitmapFactory returns null for data it cannot decode, and then
                                // no dialog opens.
                                byte[] decodedString = Base64.decode(obj.getString("path"), Base64.DEFAULT);
                                DownloadQrCode obDodQr=new DownloadQrCode();
                                obDodQr.execute(obj.getString("path"));
                                bmp = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            }
                            if(obj.has("txnid")) {
                                txnid = obj.getString("txnid");
                            }
                            // The dialog needs both the image and the transaction id, because the
                            // check button sends that id.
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
     * Posts the mobile, the code, the amount and the table. On success with a txnid, it stores the
     * id as the receipt, locks every matching gateway state and redraws the form.
     */
    private void actionPaytmOtp(String mobile,String otp,String amount,int pos) {
        showDialog();
        queue = getRequestQueue();
        String urls = preferences.getString(getString(R.string.pref_key_server), null);
        urls = AppConfig.getAPI(urls,userSessionManager.isSSLEnable());

        final String finalUrls = urls;
        final Map<String, String> params = new HashMap<>();
        params.put("action", "paytmotp");
        params.put("mobile", mobile);
        // The code goes out under the key "topt".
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
                        // getString throws when status is missing, and the catch only logs it.
                        if (obj.getString("status").equals("success")) {
                            if(obj.has("txnid")) {
                                String txnid = obj.getString("txnid").trim();
                                finalSelectedGateway.setReceiptid(txnid);
                                for(SelectedGateway gatewayobj:selectedGatewayList){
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
     * Posts sendpaymentlink with the phone and amount. On success it disables the send button so
     * no second link goes out, resets the poll counter and starts polling with the returned smsid.
     */
    private void sendPaymentLink(final String mobile,final String total) {
        showDialog();
        queue = getRequestQueue();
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
                        // A reply without a success status is ignored silently.
                        if (obj.has("status") && obj.getString("status").trim().equals("success")) {
                            btn_send_sms.setEnabled(false);
                            checkPaymentCounter=0;
                            Toast.makeText(PaymentModeAdvance.this, R.string.msg_link_send_success, Toast.LENGTH_SHORT).show();

                            // getString throws when smsid is missing, and then polling does not
                            // start.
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
     * One poll. It counts the attempt, shows the waiting text with the count and posts
     * checkpayment with the smsid. Any other status polls again after 10 seconds, up to 20
     * attempts. Twenty attempts mean nineteen 10-second waits, 190 seconds plus request time.
     */
    private void checkPayment(final String smsid) {
        checkPaymentCounter++;
        final String waitingText=getString(R.string.msg_waiting_for_payment)+checkPaymentCounter;

        tv_waiting.setVisibility(View.VISIBLE);
        // Later polls start on the Timer's thread, so the text update is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_waiting.setText(waitingText);
            }
        });



        queue = getRequestQueue();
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
                                // detail.transid, when present, becomes the receipt id in the
                                // form.
                                if(obj.has("detail")){
                                    JSONObject detailObj=obj.getJSONObject("detail");
                                    if(detailObj.has("transid")){
                                        receiptid.setText(detailObj.getString("transid"));
                                    }
                                }

                                tv_waiting.setVisibility(View.GONE);
                                btn_send_sms.setEnabled(true);
                                alertSuccessDialog();
                            } else {
                                // poll again until the attempt limit is reached
                                if(checkPaymentCounter<20){
                                    // Schedules the next attempt. The counter goes up at the start
                                    // of checkPayment, so attempt 20 is the last one.
                                    setPaymentTimer(smsid);
                                }else{
                                    // At the limit, the waiting text is hidden and the button
                                    // enabled again so a new link can be sent.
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
                // A failed poll is retried after the same 10 s delay until the attempt limit is
                // reached, and each failure also shows its own toast.
                if (checkPaymentCounter < 20) {
                    setPaymentTimer(smsid);
                } else {
                    tv_waiting.setVisibility(View.GONE);
                    btn_send_sms.setEnabled(true);
                }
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
     * Shows a success alert and plays the default notification sound. Failures to play the sound
     * are only logged. The same unfocusable and immersive sequence keeps the navigation bar hidden
     * when the alert opens and after OK.
     */
    private void alertSuccessDialog() {

        AlertDialog.Builder alert = new AlertDialog.Builder(PaymentModeAdvance.this);
        alert.setTitle(R.string.dialog_title_success);
        alert.setMessage(R.string.msg_payment_success);
        alert.setPositiveButton(R.string.lbl_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        });

        // getRingtone can return null, and that lands in this catch as well.
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The flags are set on the created dialog before show(), because the window exists only
        // after create().
        AlertDialog dialog=alert.create();
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.show();
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Schedules one checkPayment after 10 seconds. Cancelling the previous Timer leaves only one
     * poll pending.
     */
    private void setPaymentTimer(final String smsid){
        Long delay=10000L;
        // Each call cancels the previous Timer and creates a new one with one task that runs once.
        if (timer != null) {
            // Cancelling drops any task still scheduled on the old Timer.
            timer.cancel();
        }
        // A cancelled Timer cannot schedule again, so a new one is needed each time.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                checkPayment(smsid);
            }
        }, delay);
    }

    /**
     * First step of the invoice chain: updatecell clientid with the invoice's client id. Any
     * reply, even an error payload, moves on to updateClientIdTmp. Only a network error stops the
     * chain.
     */
    private void updateClientId(final int pos) {

        showDialog();
        queue = getRequestQueue();

        String urls = preferences.getString(getString(R.string.pref_key_server), null);
        // Also stores the API address in the shared AppConfig.Main_Link.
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
                // Keeps the spinner up between chained steps. showDialog does nothing while it is
                // already showing.
                showDialog();
                String response1 = response.trim();

                if (!response1.equals("")) {
                    Log.d("POS_updatecell_clientid",response);
                }
                // The reply content is not checked before moving on.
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
     * Second step: writes the same client id to clientidtmp, then calls updateClientName on any
     * reply.
     */
    private void updateClientIdTmp(final int pos) {
        showDialog();

        queue = getRequestQueue();

        String urls = preferences.getString(getString(R.string.pref_key_server), null);
        AppConfig.Main_Link = AppConfig.getAPI(urls,userSessionManager.isSSLEnable());

        String urls2 = AppConfig.Main_Link;

        final Map<String, String> params = new HashMap<>();
        params.put("action", "updatecell");
        params.put("token", userSessionManager.gettoken());
        params.put("field", "clientidtmp");
        // The same client id as in the first step.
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

    /**
     * Third step: writes the client's name, then calls updateClientPhone on any reply.
     */
    private void updateClientName(final int pos) {
        showDialog();
        queue = getRequestQueue();
        AppConfig.Main_Link = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());

        String url = AppConfig.Main_Link;
        final Map<String, String> params = new HashMap<>();
        params.put("action", "updatecell");
        params.put("token", userSessionManager.gettoken());
        params.put("field", "clientname");
        params.put("value", invoiceSummery.getClientName());
        params.put("update", "true");
        params.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));

        // The session token is left out of the log
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("token");
        Log.d("POS_updatecell_clientname", url + MyContext.getLinkParam(logParams.toString()));

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                showDialog();
                if (!response.trim().equals("")) {
                    Log.d("POS_updatecell_clientname", response);
                }
                // The chain continues regardless of what the server returned.
                updateClientPhone(pos);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                String message;
                if (error instanceof TimeoutError)
                    message = ERROR_TIME_OUT;
                else if (error instanceof NoConnectionError)
                    message = ERROR_NO_CONNECTION;
                else if (error instanceof AuthFailureError)
                    message = ERROR_AUTH_FAIL;
                else if (error instanceof ServerError)
                    message = ERROR_SERVER;
                else if (error instanceof NetworkError)
                    message = ERROR_NETWORK;
                else if (error instanceof ParseError)
                    message = ERROR_PARSE;
                else
                    message = error.getMessage();


                toastmessage(message);

            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));

        // Adding request to request queue
        queue.add(strReq);

    }

    /**
     * Fourth step: writes the client's phone, then updateGatewayValue builds and checks the
     * payments.
     */
    private void updateClientPhone(final int pos) {
        showDialog();
        queue = getRequestQueue();
        String url = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
        final Map<String, String> params = new HashMap<>();
        params.put("action", "updatecell");
        params.put("token", userSessionManager.gettoken());
        params.put("field", "phone");
        params.put("value", invoiceSummery.getClientPhone());
        params.put("update", "true");
        params.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));


        // The session token is left out of the log
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("token");
        Log.d("POS_updatecell_phone", url + MyContext.getLinkParam(logParams.toString()));

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                showDialog();
                if (!response.trim().equals("")) {
                    Log.d("POS_updatecell_phone", response);
                }
                // Leads into the total check, which either posts the payments or stops with a
                // toast.
                updateGatewayValue(pos);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                String message;
                if (error instanceof TimeoutError)
                    message = ERROR_TIME_OUT;
                else if (error instanceof NoConnectionError)
                    message = ERROR_NO_CONNECTION;
                else if (error instanceof AuthFailureError)
                    message = ERROR_AUTH_FAIL;
                else if (error instanceof ServerError)
                    message = ERROR_SERVER;
                else if (error instanceof NetworkError)
                    message = ERROR_NETWORK;
                else if (error instanceof ParseError)
                    message = ERROR_PARSE;
                else
                    message = error.getMessage();


                toastmessage(message);

            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));

        // Adding request to request queue
        queue.add(strReq);

    }

    /**
     * Records the gateway name for printing. When a usable device printer is set up, the table is
     * first flagged printfromdevice before the invoice is generated. A usable printer is Bluetooth
     * with a MAC that is neither blank nor the literal "Bluetooth", or GEN or EPSON with an IP.
     * Otherwise the invoice is generated directly.
     */
    public void newGenerateInvoice(final int position) {
        printData.setPaymentGateWay(paymentGetwayLists.get(position).getGateway());
        if ((userSessionManager.getKeyPrinterPriority() == PrinterList.BT_PRINTER
                && userSessionManager.getKeyPrinterMacAddress() != null
                && !userSessionManager.getKeyPrinterMacAddress().trim().equals("")
                && !userSessionManager.getKeyPrinterMacAddress().trim().equals("Bluetooth"))
                || ((userSessionManager.getKeyPrinterPriority() == PrinterList.GEN_PRINTER
                || userSessionManager.getKeyPrinterPriority() == PrinterList.EPSON_PRINTER)
                && userSessionManager.getKeyPrinterIpAddress() != null
                && !userSessionManager.getKeyPrinterIpAddress().trim().equals(""))) {
            updatePrinterSet(position);
        } else {
            genrateinvoice(position);
        }
    }



    /**
     * Builds the payments array from every selected gateway state with a positive amount. Room and
     * complementary entries are added only when a real room or user is chosen, and they send the
     * amount as a number; other entries send the amount text as typed. An empty array explains
     * which choice is missing; otherwise the total rule below decides whether setPayment runs.
     */
    private void updateGatewayValue(final int position) {
        try {

            // Gets one object per gateway that passes the checks below.
            JSONArray jsonArray = new JSONArray();
            double amount;
            for (int i = 0; i < selectedGatewayList.size(); i++) {
                SelectedGateway selectedGateway = selectedGatewayList.get(i);
                // A comma decimal is accepted. An amount that is not a number counts as 0 and
                // leaves the entry out.
                if (selectedGateway.getAmount() != null && !selectedGateway.getAmount().trim().equals("")) {
                    amount = 0.0;
                    try {
                        amount = Double.parseDouble(selectedGateway.getAmount().trim().replace(",", "."));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else {
                    amount = 0.0;
                }
                // Unselected gateways and zero amounts never reach the server.
                if (selectedGateway.isSelected() && amount > 0) {
                    // Room and complementary entries are added only after their own choice checks
                    // below.
                    if (selectedGateway.getCheckComplementary() == 1 || selectedGateway.getCheckRoom() == 1) {
                        JSONObject object = new JSONObject();
                        object.put("gatewayid", selectedGateway.getGatewayId());
                        if (selectedGateway.getAmount() != null)
                            object.put("amount", amount);
                        if (selectedGateway.getLastdigit() != null)
                            object.put("lastdigit", selectedGateway.getLastdigit());
                        if (selectedGateway.getReceiptid() != null)
                            object.put("receiptid", selectedGateway.getReceiptid());
                        if (selectedGateway.getRoomno() != null)
                            object.put("roomno", selectedGateway.getRoomno());
                        if (selectedGateway.getComplementary() != null)
                            object.put("complementary", selectedGateway.getComplementary());

                        // The placeholders "-11" (user) and "-1" (room) mean nothing was chosen,
                        // so such an entry is left out.
                        if (selectedGateway.getCheckComplementary() == 1) {
                            if (selectedGateway.getComplementary() != null && !selectedGateway.getComplementary().equals("-11")) {
                                jsonArray.put(object);
                            }
                        }
                        if (selectedGateway.getCheckRoom() == 1) {
                            if (selectedGateway.getRoomno() != null && !selectedGateway.getRoomno().equals("-1")) {
                                jsonArray.put(object);
                            }
                        }
                    } else {
                        JSONObject object = new JSONObject();
                        object.put("gatewayid", selectedGateway.getGatewayId());
                        if (selectedGateway.getAmount() != null)
                            object.put("amount", selectedGateway.getAmount());
                        if (selectedGateway.getLastdigit() != null)
                            object.put("lastdigit", selectedGateway.getLastdigit());
                        if (selectedGateway.getReceiptid() != null)
                            object.put("receiptid", selectedGateway.getReceiptid());
                        if (selectedGateway.getRoomno() != null)
                            object.put("roomno", selectedGateway.getRoomno());
                        if (selectedGateway.getComplementary() != null)
                            object.put("complementary", selectedGateway.getComplementary());

                        jsonArray.put(object);
                    }
                }
            }
            Log.d("RPOS", jsonArray.toString());
            // With nothing to send, the spinner is hidden. Each selected room or complementary
            // entry gets its own please-select toast. The generic gateway toast appears only when
            // neither applied.
            if (jsonArray.length() == 0) {
                hideDialog();
                boolean tempValue = true;
                for (int i = 0; i < selectedGatewayList.size(); i++) {
                    SelectedGateway selectedGateway = selectedGatewayList.get(i);
                    if (selectedGateway.isSelected()) {
                        if (selectedGateway.getCheckComplementary() == 1) {
                            Toast.makeText(this, R.string.err_msg_please_select_complementary, Toast.LENGTH_SHORT).show();
                            tempValue = false;
                        }
                        if (selectedGateway.getCheckRoom() == 1) {
                            Toast.makeText(this, R.string.err_msg_please_select_room, Toast.LENGTH_SHORT).show();
                            tempValue = false;
                        }
                    }
                }
                // Reached when no entry was a room or complementary one, so the missing choice is
                // a gateway or an amount.
                if (tempValue)
                    Toast.makeText(this, R.string.err_msg_please_select_gateway, Toast.LENGTH_SHORT).show();
            } else {
                // Three acceptance rules. With an advance payment, the entered total may be equal
                // to (at the displayed precision) or more than afterdiscountvalue. With a single
                // gateway, any amount passes if that gateway allows change (getChange() == 1) and
                // must match at the displayed precision otherwise. With several gateways, the sum
                // must equal afterdiscountvalue at the displayed precision.
                if (currentAdvancePaidTables.isUseAdvancePayment()) {
                    // For example, with an advance and a 500 bill, entries of 520 pass, as do
                    // entries equal to 500 at displayed precision.
                    if (checktotal >= afterdiscountvalue || customFormat.amountsMatch(checktotal, afterdiscountvalue)) {
                        setPayment(jsonArray, position);
                    } else {
                        hideDialog();
                        Toast.makeText(PaymentModeAdvance.this, "Paid Amount must be greater than your total amount", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // The single-entry case looks the gateway up by id to read its change flag.
                    if (jsonArray.length() == 1) {
                        for (int i = 0; i < selectedGatewayList.size(); i++) {
                            SelectedGateway selectedGateway = selectedGatewayList.get(i);
                            // Compares the state's id with the one entry's gatewayid, both read as
                            // numbers.
                            if (Integer.parseInt(selectedGateway.getGatewayId()) == jsonArray.getJSONObject(0).getInt("gatewayid")) {
                                // A gateway that allows change accepts the amount without
                                // comparing it, e.g. 1000 cash on a 640 bill.
                                if (selectedGateway.getChange() == 1) {
                                    setPayment(jsonArray, position);
                                } else {
                                    if (customFormat.amountsMatch(checktotal, afterdiscountvalue)) {
                                        setPayment(jsonArray, position);
                                    } else {
                                        hideDialog();
                                        Toast.makeText(this, R.string.err_msg_total_not_match, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }

                    } else {
                        // Several gateways must add up. For example, 300 cash plus 200 card on a
                        // 500 bill passes, while 300 plus 150 shows the mismatch toast.
                        if (customFormat.amountsMatch(checktotal, afterdiscountvalue)) {
                            setPayment(jsonArray, position);
                        } else {
                            hideDialog();
                            Toast.makeText(this, R.string.err_msg_total_not_match, Toast.LENGTH_LONG).show();
                        }
                    }

                }


            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts action payments with the gateway array, base64-encoded with the platform default
     * charset. A success status continues with newGenerateInvoice. Any other reply hides the
     * spinner and shows its msg when there is one.
     */
    private void setPayment(JSONArray jsonArray, final int pos) throws JSONException {
        // Collapses every run of two or more whitespace characters into one space before encoding.
        final String payment = jsonArray.toString().replaceAll("\\s{2,}", " ");
        queue = getRequestQueue();
        String url = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
        final Map<String, String> param = new HashMap<>();
        param.put("action", "payments");
        // Base64.DEFAULT wraps long output across lines.
        param.put("gateways", Base64.encodeToString(payment.getBytes(), Base64.DEFAULT));
        param.put("token", userSessionManager.gettoken());
        param.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));

        // The session token is left out of the log
        Map<String, String> logParams = new HashMap<>(param);
        logParams.remove("token");
        Log.d("POS_payments", url + MyContext.getLinkParam(logParams.toString()));

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (!response.trim().equals("")) {
                    Log.d("POS_payments", response);
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // getString throws when status is missing. The catch then hides the spinner,
                    // so the chain stops.
                    if (jsonObject.getString("status").equals("success")) {

                        newGenerateInvoice(pos);

                    } else {
                        hideDialog();
                        if (jsonObject.has("msg"))
                            Toast.makeText(PaymentModeAdvance.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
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
                String message;
                if (error instanceof TimeoutError)
                    message = ERROR_TIME_OUT;
                else if (error instanceof NoConnectionError)
                    message = ERROR_NO_CONNECTION;
                else if (error instanceof AuthFailureError)
                    message = ERROR_AUTH_FAIL;
                else if (error instanceof ServerError)
                    message = ERROR_SERVER;
                else if (error instanceof NetworkError)
                    message = ERROR_NETWORK;
                else if (error instanceof ParseError)
                    message = ERROR_PARSE;
                else
                    message = error.getMessage();


                toastmessage(message);

            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return param;
            }

        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));

        // Adding request to request queue
        queue.add(strReq);
    }

    /**
     * Posts action gateway with the gateway id and one extra field named by word, holding
     * payamount. The reply starts newGenerateInvoice only while last is true.
     */
    public void setGateway(final String word, final String payamount, final String gatewayid, final int pos) {
        queue = getRequestQueue();
        String url = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
        final Map<String, String> param = new HashMap<>();
        param.put("action", "gateway");
        param.put("gatewayid", gatewayid);
        param.put("token", userSessionManager.gettoken());
        param.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));
        // word names the field, so one method can send any of the gateway's amount fields.
        param.put(word, payamount);
        // The session token is left out of the log
        Map<String, String> logParams = new HashMap<>(param);
        logParams.remove("token");
        Log.d("POS_gateway", url + MyContext.getLinkParam(logParams.toString()));

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (!response.trim().equals("")) {
                    Log.d("POS_gateway", response);
                }
                // Runs for any reply, whatever it contains.
                if (last)
                    newGenerateInvoice(pos);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                String message;
                if (error instanceof TimeoutError)
                    message = ERROR_TIME_OUT;
                else if (error instanceof NoConnectionError)
                    message = ERROR_NO_CONNECTION;
                else if (error instanceof AuthFailureError)
                    message = ERROR_AUTH_FAIL;
                else if (error instanceof ServerError)
                    message = ERROR_SERVER;
                else if (error instanceof NetworkError)
                    message = ERROR_NETWORK;
                else if (error instanceof ParseError)
                    message = ERROR_PARSE;
                else
                    message = error.getMessage();


                toastmessage(message);

            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return param;
            }

        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));

        // Adding request to request queue
        queue.add(strReq);
    }

    /**
     * Files amount under the gateway name and rebuilds checktotal, the per-gateway text and the
     * remaining or over label. Room and complementary picks clear the map first, so their amount
     * stands alone. On large screens it also writes each row's paid amount for the adapter to
     * show.
     */
    private void settotalPaymentList(String getwaystring, String amount, SelectedGateway selectedGateway) {

        // Room and complementary payments replace every other gateway's amount instead of adding
        // to it.
        if (isRoomservice || !isother || isComplemetary) {
            totalpayment.clear();
        }

        // checktotal is always rebuilt from the map, never added to from outside.
        checktotal = 0.0;
        // Either branch leaves exactly one entry under this gateway name, replacing its previous
        // amount.
        if (totalpayment.size() > 1) {
            for (int i = 0; i < totalpayment.size(); i++) {

                if (totalpayment.containsKey(getwaystring)) {
                    totalpayment.remove(getwaystring);
                }
                totalpayment.put(getwaystring, amount);
            }

        } else {

            totalpayment.put(getwaystring, amount);
        }

        String converter = null;
        // Large screens show each gateway's paid amount in its row instead of in paylist.
        if (diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet()) {
            for (PaymentGetwayList paymentGetwayList : paymentGetwayLists) {

                if (isRoomservice || !isother || isComplemetary) {
                    paymentGetwayList.setPaidAmount(customFormat.getNoWithDecimal(0.0));
                }

                // Only the row whose id matches gets the new amount; other rows keep theirs.
                if (paymentGetwayList.getId() == Integer.parseInt(selectedGateway.getGatewayId())) {
                    paymentGetwayList.setPaidAmount(customFormat.getNoWithDecimal(getDouble(selectedGateway.getAmount())));
                }

            }
        }
        paymentGatwayAdapter.notifyDataSetChanged();
        Log.d("RPOS", totalpayment.toString());
        // Sums the map. Empty values add nothing, values that are not numbers are skipped, and
        // only positive values are listed. For example, 300 cash and 200 card give checktotal 500
        // and one line per gateway, in map order.
        for (Map.Entry<String, String> entry : totalpayment.entrySet()) {

            String getwaylist = entry.getKey();
            String value = entry.getValue();
            String div;
            if ((diagonalInches >= 6.5) || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet()) {
                div = ", ";
            } else {
                div = "\n";
            }

            // The first entry starts both the text and the sum; later entries append to them.
            if (converter == null) {
                if (TextUtils.isEmpty(value)) {
                    checktotal = 0.0;
                } else {
                    try {
                        if (Double.parseDouble(value.replace(",", ".")) > 0) {
                            converter = getwaylist + ": " + customFormat.getNoWithDecimal(getDouble(value.replace(",", ".")));
                        }

                        checktotal = Double.valueOf(value.replace(",", "."));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

            } else {
                // Later entries add to checktotal instead of replacing it.
                if (TextUtils.isEmpty(value)) {
                    checktotal += 0.0;
                } else {
                    try {
                        if (Double.parseDouble(value.replace(",", ".")) > 0)
                            converter += div + getwaylist + ": " + customFormat.getNoWithDecimal(getDouble(value.replace(",", ".")));

                        checktotal += Double.valueOf(value.replace(",", "."));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }


        }


        // With no positive amounts, the summary shows a formatted zero.
        if (TextUtils.isEmpty(converter)) {
            converter = customFormat.getNoWithDecimal(0.0);
        }
        // paylist exists in both layouts but is filled only on small screens.
        if ((diagonalInches < 6.5) && !Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) && !isAsTablet()) {
            paylist.setText(converter);
        }
        // totalmoney can be empty before any gateway is picked, and then the label is left as it
        // was.
        if (!TextUtils.isEmpty(totalmoney.getText().toString())) {
            try {
                // For example, with 500 due and 520 entered the result is -20, so the label reads
                // as over and shows 20. With 300 entered it shows 200 as remaining.
                double value = Double.parseDouble(totalmoney.getText().toString().replace(",", ".")) - checktotal;
                String remainingamount;
                if (value < 0) {
                    String.valueOf(value);
                    value = Math.abs(value);
                    remainingamount = getString(R.string.lbl_over_amount);
                    // On screens of 6.5 inches or more, red marks an overpayment and grey a
                    // remainder.
                    if ((diagonalInches >= 6.5)) {
                        remainingamount = getString(R.string.lbl_over_amount);
                        lbl_remaining.setText(remainingamount);

                        lbl_remaining.setBackgroundColor(Color.parseColor("#b71c1c"));
                        remaining.setBackgroundColor(Color.parseColor("#b71c1c"));
                    }

                } else {

                    remainingamount = getString(R.string.lbl_remaining_amount);
                    if ((diagonalInches >= 6.5)) {
                        lbl_remaining.setText(remainingamount);
                        lbl_remaining.setBackgroundColor(getResources().getColor(R.color.colorGrey));
                        remaining.setBackgroundColor(getResources().getColor(R.color.colorGrey));
                    }
                }
                StringBuilder remainingLabel = new StringBuilder();

                // Below 6.5 inches the label text goes in front of the number, because there is no
                // separate lbl_remaining there.
                if (diagonalInches < 6.5) {
                    remainingLabel.append(remainingamount);
                }

                // The session prefix and suffix wrap the number, with a space before the suffix.
                if (!TextUtils.isEmpty(userSessionManager.getPrefix())) {
                    remainingLabel.append(userSessionManager.getPrefix());
                }
                remainingLabel.append(customFormat.getNoWithDecimal(value));
                if (!TextUtils.isEmpty(userSessionManager.getSuffix())) {
                    remainingLabel.append(getString(R.string.space) + userSessionManager.getSuffix());
                }

                remaining.setText(remainingLabel.toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the amount and each extra field that the gateway at position i asks for. The last
     * reply saves the invoice.
     */
    private void genrateinvoice(int i) {
        // loadround counts the silent updatecell calls started here. Each reply takes one off, and
        // the reply that brings it to 0 calls sendpayment. Volley delivers replies on the main
        // thread, and this method runs there too, so no reply is handled until every send below is
        // queued.
        loadround = 0;
        showDialog();
        loadround++;
        screen.ShowMessage(getString(R.string.lbl_thank_you));
        // amount is the total with fee, set only for fee gateways. name is the gateway name.
        sendinvoice("amount", amount, name, true);
        // Change gateways also send the cash and change as they appear on screen.
        if (paymentGetwayLists.get(i).getChange() == 1) {
            loadround++;
            sendinvoice("cash", change.getText().toString().trim(), name, true);
            loadround++;
            sendinvoice("change", txtchange.getText().toString().trim(), name, true);
        }
        // Here the count goes up after the send. No reply can arrive before this method returns,
        // so the order makes no difference.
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

        // Sends both the user's name and their id.
        if (paymentGetwayLists.get(i).getComplementary() == 1) {
            // Position 0 counts as no user chosen. In that case only a toast appears, and the
            // other sends still complete.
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
        // sendpayment runs once, when the reply to the last of these updates brings loadround
        // back to 0.

    }

    /**
     * Sets printfromdevice to 1 for the table, then runs genrateinvoice on any reply. Only a
     * network error stops the flow.
     */
    private void updatePrinterSet(final int pos) {
        showDialog();
        queue = getRequestQueue();
        final String Url = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());

        final Map<String, String> params = new HashMap<String, String>();

        params.put("action", "updatecell");
        params.put("token", userSessionManager.gettoken());
        params.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));
        params.put("field", "printfromdevice");
        // Sent as the text "1".
        params.put("value", "1");

        // log the request without the session token
        Map<String, String> logParams = new HashMap<String, String>(params);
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
                        // The invoice fields are sent only after the print flag is stored.
                        genrateinvoice(pos);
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
     * Posts saveinvoice with the gateway's account, the client's name and phone, and the session
     * user id. It adds printfromdevice=1 under the same printer test as newGenerateInvoice.
     * Success stores the new invoice id and loads its details. An error status shows the server's
     * message.
     */
    private void sendpayment() {
        showDialog();
        queue = getRequestQueue();

        final String Url = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
        final Map<String, String> params = new HashMap<String, String>();
        params.put("action", "saveinvoice");
        params.put("token", userSessionManager.gettoken());
        params.put("accountid", String.valueOf(invoiceSummery.getPaymentGetwayList().getAccount()));
        params.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));
        params.put("clientname", invoiceSummery.getClientName());
        params.put("phone", invoiceSummery.getClientPhone());
        params.put("adminid", userSessionManager.getUserId());
        // receiver is always sent, as a fixed value.
        params.put("receiver", "");
        // The same usable-printer test as in newGenerateInvoice, so the save request and the
        // earlier flag agree.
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
                        hideDialog();
                        if (!response.trim().equals(""))
                            Log.d("POS_saveinvoice", response);
                        try {
                            final JSONObject jObj = new JSONObject(response.trim());
                            // get returns an Object, and equals compares it with the string, so a
                            // non-string status never matches.
                            if (jObj.get("status").equals("success")) {
                                Toast.makeText(PaymentModeAdvance.this.getApplicationContext(), jObj.getString("msg"), Toast.LENGTH_SHORT).show();
                                // The id is stored first, so invoiceSummery has it before the
                                // details request.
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
     * Prints the invoice page from the server through an off-screen WebView. Setting browserview
     * makes onResume return to RestaurantList afterwards.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void browserPrint(String id) {
        browserview = true;
        WebView webView = new WebView(this);
        try {
            String orginalurl = printData.getPrintinvoiceURL();
            // Inserts the invoice id right after "id=" and keeps the rest of the URL after it. For
            // example, "...?id=&lang=x" with id 57 becomes "...?id=57&lang=x".
            String webUrl = orginalurl.substring(0, orginalurl.indexOf("id=") + 3) + id + orginalurl.substring(orginalurl.indexOf("id=") + 3, orginalurl.length());
            // The print is set to run once the page has loaded, which is why it is set up before
            // loadUrl.
            printWhenLoaded(webView, getString(R.string.app_name) + getString(R.string.file_name_document));
            webView.loadUrl(webUrl);
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }


    }

    /**
     * Posts getinvoicedetails for the saved invoice. On success it stops any payment poll, drops
     * this table's advance entry, saves the list and builds printData. It then picks a print route
     * from the printer priority.
     */
    public void getInvoiceDetails(String invoiceId) {
        showDialog();
        queue = getRequestQueue();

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
                            // Any status other than success hides the spinner and shows msg when
                            // present.
                            if (jObj.getString("status").equals("success")) {
                                {
                                    // Stops any payment-link poll, since the invoice is already
                                    // saved.
                                    if(timer!=null)
                                        timer.cancel();
                                    // The advance-paid entry of this table (at INDEX) is
                                    // dropped; other tables keep theirs.
                                    if (!newAdvPayment)
                                        advancePaidTablesList.remove(INDEX);
                                    // Writes the list back even when nothing was removed.
                                    String outputStr = gson.toJson(advancePaidTablesList, type);

                                    userSessionManager.setAdvancePaymentData(outputStr);
                                    Intent intent;
                                    // Replaces the seeded printData with the invoice content, the
                                    // printer IP and the model.
                                    printData = isSetPrintData(jObj);
                                    Log.d("POS_PRINTDATA", printData.toString());
                                    printData.setDrawer(userSessionManager.getKeyOpenDrawer());
                                    // Browser printing is used for the default priority with
                                    // localprint "1", and for the Android print service.
                                    if (userSessionManager.getKeyPrinterPriority() == PrinterList.DEFAULT && printData.getLocalprint().equals("1")) {
                                        browserPrint(printData.getInvoiceId());

                                    }
                                    else if (userSessionManager.getKeyPrinterPriority() == PrinterList.AND_PRINT_SERVICE) {
                                        browserPrint(printData.getInvoiceId());

                                    }
                                    else if (userSessionManager.getKeyPrinterPriority() != PrinterList.BT_PRINTER && userSessionManager.getKeyPrinterPriority() != PrinterList.GEN_PRINTER && userSessionManager.getKeyPrinterPriority() != PrinterList.EPSON_PRINTER) {
                                        // Priorities other than BT, GEN and EPSON open
                                        // PaymentDetails, including the default priority without
                                        // local printing.
                                        intent = new Intent(PaymentModeAdvance.this, PaymentDetails.class);
                                        intent.putExtra("name", getIntent().getStringExtra("name"));
                                        intent.putExtra("tabid", getIntent().getIntExtra("tabid", 0));
                                        intent.putExtra("invoicesummery", invoiceSummery);
                                        intent.putExtra("printData", printData);
                                        intent.putExtra("paymentgatwaylist", new Gson().toJson(paymentGetwayLists));
                                        // Request code 1144 is what onActivityResult checks to
                                        // finish this screen as well.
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
                                        // A BT, GEN or EPSON priority without a usable address
                                        // prints in the browser when localprint is "1".
                                        browserPrint(printData.getInvoiceId());
                                    } else {
                                        // The remaining cases open PaymentDetails.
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


                            } else {
                                // The spinner is hidden only on failure; the success routes take
                                // over the screen instead.
                                hideDialog();
                                if (jObj.has("msg"))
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

    /**
     * Posts one updatecell for field and value on this table. Non-silent calls show and hide the
     * spinner themselves. Silent calls belong to a genrateinvoice round: they count down
     * loadround, and the reply that reaches 0 calls sendpayment. Every reply goes to details,
     * which copies invoice fields from it.
     */
    private void sendinvoice(final String field, final String value, final String note, final boolean silent) {

        queue = getRequestQueue();

        String url = preferences.getString(getString(R.string.pref_key_server), null);
        String api = AppConfig.getAPI(url, userSessionManager.isSSLEnable());

        final Map<String, String> params = new HashMap<>();
        params.put("action", "updatecell");
        params.put("token", userSessionManager.gettoken());
        params.put("field", field);
        params.put("value", value);
        params.put("update", "true");
        params.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));

        // Silent calls rely on the spinner that genrateinvoice already showed.
        if (!silent) {
            showDialog();
        }

        // the session token is masked in the log output
        Map<String, String> logParams = new HashMap<>(params);
        // The token is replaced with stars in the logged copy only.
        logParams.put("token", "***");
        Log.d("POS_updatecell_" + field, api + MyContext.getLinkParam(logParams.toString()));

        StringRequest postRequest = new StringRequest(Request.Method.POST, api, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (!response.trim().equals("")) {
                    Log.d("POS_updatecell_" + field, response);
                }

                // The count is taken off before the zero check below, so the last reply sees 0.
                if (silent && loadround > 0) {
                    loadround--;
                }

                if (!silent) {
                    hideDialog();
                }
                // Runs before sendpayment, so the invoice fields from this reply are stored first.
                details(response);

                // Only the reply that brings the count to 0 saves the invoice.
                if (silent && loadround == 0) {
                    sendpayment();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A failed silent update takes nothing off loadround, so that round never reaches
                // sendpayment.
                hideDialog();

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
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };

        int mySocketTimeout = 60000;

        postRequest.setRetryPolicy(new DefaultRetryPolicy(mySocketTimeout,
                0,
                0.0f));

        queue.add(postRequest);



    }

    /**
     * On every reply it copies the formatted percentage and discount into invoiceSummery. Cash,
     * change, complementary, receiptid, lastdigit and notes are copied only when the reply has
     * them. A reply that is not a JSON object is only logged.
     */
    private void details(String response) {

        try {
            JSONObject jsonObject = new JSONObject(response);

            // percentage is reformatted on each reply, and both branches below store the same
            // value.
            percentage = customFormat.getNoWithDecimal(getDouble(percentage));
            if (jsonObject.has("percentage")) {
                invoiceSummery.setPercentage(percentage);
            } else {
                invoiceSummery.setPercentage(percentage);
            }

            // The discount from gettaxsummary is used whether or not the reply has discounts.
            String discountValue = customFormat.getNoWithDecimal(discount);
            if (jsonObject.has("discounts")) {
                invoiceSummery.setDiscount(String.valueOf( discountValue));
            } else {
                invoiceSummery.setDiscount(String.valueOf(discountValue));
            }

            // Cash and change from the server are reformatted before storing; the other fields are
            // stored as received.
            if (jsonObject.has("cash")) {
                String cash = customFormat.getNoWithDecimal(getDouble(jsonObject.getString("cash")));
                invoiceSummery.setCash(cash);
            }

            if (jsonObject.has("change")) {
                String changeamont = customFormat.getNoWithDecimal(getDouble(jsonObject.getString("change")));
                invoiceSummery.setChange(changeamont);
            }

            if (jsonObject.has("complementary")) {
                invoiceSummery.setComplementary(jsonObject.getString("complementary"));
            }

            if (jsonObject.has("receiptid")) {
                invoiceSummery.setReceiptid(jsonObject.getString("receiptid"));
            }

            if (jsonObject.has("lastdigit")) {
                invoiceSummery.setLastdigit(jsonObject.getString("lastdigit"));
            }

            if (jsonObject.has("notes")) {
                invoiceSummery.setNotes(jsonObject.getString("notes"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a fresh PrintData from the invoice-details reply: invoice header, company block,
     * localprint flag, items with total quantity, positive charges, payments, print URL, positive
     * taxes, a non-zero round-off and the total. Total rows are added in the order subtotal,
     * discount, taxes, round-off.
     */
    public PrintData isSetPrintData(JSONObject jsonObject) throws JSONException {

        // A local object, separate from the printData field, which getInvoiceDetails replaces with
        // it.
        PrintData printData = new PrintData();
        String printer_type = userSessionManager.getKeyPrinterIpAddress();
        String printer_model = userSessionManager.getKeyPrinterLabel();
        printData.setPrinterIP(printer_type);
        printData.setPrinterModel(printer_model);

        // The invoice header is read only when invoice is a JSON object.
        if (jsonObject.has("invoice") && jsonObject.get("invoice") instanceof JSONObject) {
            JSONObject invoice = jsonObject.getJSONObject("invoice");
            if (invoice.has("id")) {
                String invoiceid = invoice.getString("id").trim();
                if (!invoiceid.equals("")) {
                    invoiceSummery.setInvoiceId(invoiceid);
                }
            }
            // The date in yyyy-MM-dd is rewritten as dd/MM/yyyy. A date that does not parse leaves
            // the print date null.
            String date = null;
            String inputPattern = "yyyy-MM-dd";
            SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
            Date fdate;
            try {
                fdate = inputFormat.parse(invoice.getString("date").trim());
                date = new SimpleDateFormat("dd/MM/yyyy").format(fdate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            printData.setInvoiceId(invoice.getString("id").trim());
            printData.setDate(date);
            printData.setTime(invoice.getString("time").trim());

            // When both are present, the room label set below replaces the complementary one.
            if (invoice.has("complementary") && invoice.getString("complementary") != null && !invoice.getString("complementary").trim().equals("")) {
                printData.setPrintGateway(true);
                printData.setPaymentGateWay(getString(R.string.lbl_complementary_by) + invoice.getString("complementary"));
            }


            // Marks the gateway line for printing with the room label.
            if (invoice.has("room") && invoice.getString("room") != null && !invoice.getString("room").trim().equals("")) {
                printData.setPrintGateway(true);
                printData.setPaymentGateWay(getString(R.string.lbl_room_service) + invoice.getString("room"));
            }

            // Each setTotalDetails call starts a new row object, which is filled and then
            // appended.
            printData.setTotalDetails();
            printData.getTotalDetails().setLabel("subtotal");
            printData.getTotalDetails().setValue(invoice.getString("subtotal"));
            printData.getTotalDetailses().add(printData.getTotalDetails());

            printData.setCustomerName(invoice.getString("clientname").trim());
            printData.setTableName(invoice.getString("tablename"));
            printData.setStaffName(invoice.getString("staff"));

            // A discount row is added only for a positive discount.
            if (invoice.has("discount") && invoice.getString("discount") != null && !invoice.getString("discount").equals("")) {
                if (getDouble(invoice.getString("discount")) > 0) {
                    printData.setTotalDetails();
                    printData.getTotalDetails().setLabel(getString(R.string.print_discount));
                    printData.getTotalDetails().setValue(invoice.getString("discount"));
                    printData.getTotalDetailses().add(printData.getTotalDetails());
                }
            }


            // Tokens are joined as "#4, #7" for tokens 4 and 7, with blank entries skipped.
            if (invoice.has("token") && invoice.getString("token") != null && !invoice.getString("token").trim().equals("")) {

                if (invoice.get("token") instanceof JSONArray) {
                    JSONArray orders = invoice.getJSONArray("token");
                    String list = null;
                    if (orders.length() > 0) {

                        // Walks the tokens in array order, so the printed list keeps the server's
                        // order.
                        for (int i = 0; i < orders.length(); i++) {
                            if (!orders.getString(i).trim().equals("")) {

                                if (orders.length() == 1) {
                                    if (list == null) {
                                        list = "#" + orders.getString(i);
                                    }
                                } else {
                                    if (i == orders.length() - 1) {
                                        list = list + ", #" + orders.getString(i);
                                    } else {
                                        if (list == null) {
                                            list = "#" + orders.getString(i);
                                        } else {
                                            list = list + ", #" + orders.getString(i);
                                        }
                                    }
                                }
                            }
                        }
                        if (list != null) {
                            printData.setTokenList(list);
                        }
                    }
                }
            }
        }


        // Company name, address, terms and an optional non-blank invoice title.
        if (jsonObject.has("company") && jsonObject.get("company") instanceof JSONObject) {
            JSONObject company = jsonObject.getJSONObject("company");
            printData.setCompany(company.getString("companyname"));
            printData.setAddress(company.getString("invoice_address"));
            printData.setTermAndCond(company.getString("invoicetoc"));
            if (company.has("invoicetitle")) {
                String invoiceLabel = company.getString("invoicetitle").trim();
                if (!invoiceLabel.equals("")) {
                    printData.setInvoiceLabel(invoiceLabel);
                }
            }
        }

        // A JSON null for localprint leaves the field as it was.
        if (jsonObject.has("localprint")) {
            if (!jsonObject.isNull("localprint")) {
                printData.setLocalprint(jsonObject.getString("localprint"));
            }
        }

        // Adds one row per item and sums qnt as integers. Quantities 2 and 3 give a total of 5.
        if (jsonObject.has("items")) {
            int quantity = 0;
            if (jsonObject.get("items") instanceof JSONArray) {
                JSONArray orders = jsonObject.getJSONArray("items");
                for (int i = 0; i < orders.length(); i++) {
                    JSONObject obj = orders.getJSONObject(i);
                    printData.setItemDetails();
                    printData.getItemDetails().setItemName(obj.getString("note"));
                    printData.getItemDetails().setQuantity(obj.getString("qnt"));
                    printData.getItemDetails().setPrice(obj.getString("price"));
                    printData.getItemDetails().setHSN(obj.getString("hsn"));
                    printData.getItemDetailses().add(printData.getItemDetails());
                    quantity = quantity + obj.getInt("qnt");
                }
            }

            printData.setTotalQuantity(String.valueOf(quantity));
        }

        // Only positive charges become print rows.
        if (jsonObject.has("charge") && jsonObject.get("charge") instanceof JSONObject) {
            JSONObject charge = jsonObject.getJSONObject("charge");
            Iterator<?> keys = charge.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                if (getDouble(charge.getString(key)) > 0) {
                    printData.setChargesData();
                    printData.getChargesData().setLabel(key);
                    printData.getChargesData().setValue(charge.getString(key));
                    printData.getAllCharges().add(printData.getChargesData());
                }
            }


        }

        // Each key of each payment object becomes a label and value row.
        if (jsonObject.has("payment") && jsonObject.get("payment") instanceof JSONArray) {
            if (jsonObject.getJSONArray("payment").length() > 0) {
                JSONArray arrreserve = jsonObject.getJSONArray("payment");
                for (int demo = 0; demo < arrreserve.length(); demo++) {
                    JSONObject arrproductjson = arrreserve.getJSONObject(demo);
                    Iterator<?> keys = arrproductjson.keys();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        printData.setPayment();
                        printData.getPayment().setLabel(key);
                        printData.getPayment().setValue(arrproductjson.getString(key));
                        printData.getPaymentList().add(printData.getPayment());
                    }
                }
            }
        }

        // The print URL that browserPrint inserts the invoice id into.
        if (jsonObject.has("printinvoice")) {
            printData.setPrintinvoiceURL(jsonObject.getString("printinvoice"));
        }

        // Only positive taxes become total rows.
        if (jsonObject.has("tax") && jsonObject.get("tax") instanceof JSONObject) {

            JSONObject tax = jsonObject.getJSONObject("tax");
            Iterator<?> keys = tax.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                if (getDouble(tax.getString(key)) > 0) {
                    printData.setTotalDetails();
                    printData.getTotalDetails().setLabel(key);
                    printData.getTotalDetails().setValue(tax.getString(key));
                    printData.getTotalDetailses().add(printData.getTotalDetails());
                }
            }

        }

        // A round-off row appears for any non-zero value, negative ones included.
        if (jsonObject.has("roundoff")) {
            if (getDouble(jsonObject.getString("roundoff")) != 0) {
                printData.setTotalDetails();
                printData.getTotalDetails().setLabel(getString(R.string.print_round_off));
                printData.getTotalDetails().setValue(jsonObject.getString("roundoff"));
                printData.getTotalDetailses().add(printData.getTotalDetails());
            }
        }

        // getString throws when total is missing, and the caller's catch handles it.
        printData.setTotalPrice(jsonObject.getString("total"));

        return printData;
    }


    /**
     * When PaymentDetails returns RESULT_OK for request 1144, this screen passes RESULT_OK to its
     * own caller and closes.
     */
    @Override
    protected void onActivityResult(int requestcode, int resultcode, Intent all) {
        super.onActivityResult(requestcode, resultcode, all);

        // Other request codes or results leave this screen open.
        if (resultcode == RESULT_OK && requestcode == 1144) {
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
        }
    }





    /**
     * Clears input focus and keeps the soft keyboard hidden. After a browser print it opens
     * RestaurantList in a fresh task and finishes this screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        lastdigit.clearFocus();
        receiptid.clearFocus();
        roomno.clearFocus();
        notes1.clearFocus();
        change.clearFocus();
        txtmessage.requestFocus();
        txtmessage.setFocusable(true);
        // True only after browserPrint, so resuming from the print flow leaves the payment screen.
        if (browserview) {
            Intent upanel = new Intent(this, RestaurantList.class);
            upanel.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(upanel);
            finish();
        }
        // Keeps the soft keyboard from opening on its own when the screen comes back.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Finishes this screen and plays the pop animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
    }


    /**
     * Shows the spinner unless it is already showing or the activity is finishing. It uses the
     * same unfocusable and immersive sequence as the QR dialog, so the navigation bar stays
     * hidden.
     */
    @SuppressWarnings("deprecation")
    private void showDialog() {
        // The finishing check keeps the dialog off a window that is going away.
        if (!alertDialog.isShowing() && !isFinishing()) {
            alertDialog.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            alertDialog.show();
            alertDialog
                    .getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

            alertDialog.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        }
    }

    /**
     * Dismisses only a showing dialog, and not while the activity is finishing.
     */
    private void hideDialog() {
        if (alertDialog.isShowing() && !isFinishing()) {

            alertDialog.dismiss();
        }
    }

    /**
     * Stops polling, so no checkPayment runs after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    /*

       Download Images
     */
    @SuppressLint("StaticFieldLeak")
    public class InDownloadFile extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Recreates the private images directory. Then, for each non-empty name, it downloads the
         * server's /images/ path with a POST and writes it to a file of that name at the root of
         * external storage. Streams and the connection are closed in nested finally blocks.
         */
        @Override
        protected Void doInBackground(String[] sUrl) {

            // Same private directory that DownloadQrCode clears.
            final File file = new File(getApplicationInfo().dataDir + File.separator + "images");

            if (file.isDirectory()) {
                file.delete();
            }

            try {
                if (file.mkdir()) {
                    System.out.println("Directory created");
                } else {
                    System.out.println("Directory is not created");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Null slots, for gateways without an image, are skipped.
            for (String s : sUrl) {

                if (s != null && !s.isEmpty()) {
                    try {

                        // The image base comes from AppConfig.getPath with the saved server and
                        // SSL flag, not from the API endpoint.
                        URL url =
                                new URL(AppConfig.getPath(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable()) + "/images/" + s);
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setRequestMethod("POST");
                        urlConnection.setDoOutput(true);
                        urlConnection.connect();

                        // Files go to the root of external storage, under the name the server
                        // gave.
                        File sdcard = Environment.getExternalStorageDirectory();

                        File myFile = new File(sdcard, s);
                        if (myFile.createNewFile()) {
                            myFile.createNewFile();
                        }

                        FileOutputStream fileOutput = null;
                        InputStream inputStream = null;
                        int totalSize;
                        int downloadedSize = 0;
                        // The nested finally blocks close the output, then the input, and
                        // disconnect even when a write fails.
                        try {
                            fileOutput = new FileOutputStream(myFile);
                            inputStream = urlConnection.getInputStream();

                            totalSize = urlConnection.getContentLength();

                            // Copies in 1024-byte chunks until read returns -1 at end of stream.
                            byte[] buffer = new byte[1024];
                            int bufferLength;

                            while ((bufferLength = inputStream.read(buffer)) > 0) {
                                fileOutput.write(buffer, 0, bufferLength);
                                downloadedSize += bufferLength;

                            }
                        } finally {
                            try {
                                if (fileOutput != null) {
                                    fileOutput.close();
                                }
                            } finally {
                                if (inputStream != null) {
                                    inputStream.close();
                                }
                                urlConnection.disconnect();
                            }
                        }
                        if (downloadedSize == totalSize) {
                            myFile.getPath();
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class DownloadQrCode extends AsyncTask<String, Void, Object> {

        private boolean isDeleted = false;
        private boolean isCreated = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Clears and recreates the private images directory, then writes each QR image. The QR
         * image is decoded only when both steps succeed.
         */
        @Override
        protected Void doInBackground(String[] sUrl) {

            // This deletes the screen's own images directory (not the shared one on external
            // storage, whose files are the user's) with its contents and recreates it. QR images
            // are decoded only if both steps succeed.
            final File file = new File(getApplicationInfo().dataDir + File.separator + "images");

            // A directory that is not there counts as already deleted.
            if (file.isDirectory()) {
                boolean b = deleteFiles(file);
                if (b) {
                    isDeleted = true;
                }
            } else {
                isDeleted = true;
            }

            // The directory is recreated only after a successful delete, so isCreated stays false
            // otherwise.
            if (isDeleted) {
                try {
                    if (file.mkdir()) {
                        isCreated = true;
                    } else {
                        isCreated = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }



            if (isCreated){
            for (String s : sUrl) {

                if (s != null && !s.isEmpty()) {
                    try {

                        // The name uses the current time in milliseconds, so each QR gets a new
                        // file.
                        setQRImage(System.currentTimeMillis() + ".png");

                        // Written to the root of external storage, the same place
                        // displayQRInSmall's name refers to.
                        File sdcard = Environment.getExternalStorageDirectory();

                        File myFile = new File(sdcard, getQRImage());
                        if (myFile.createNewFile()) {
                            myFile.createNewFile();
                        }

                        // The text is the base64 image data from the getpaytmqr reply.
                        byte[] decodedString = Base64.decode(s, Base64.DEFAULT);
                        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                        ByteArrayOutputStream outStream = new ByteArrayOutputStream();

                        FileOutputStream fileOutput = new FileOutputStream(myFile);

                        // Writes the bitmap as a PNG at quality 100; PNG ignores the quality
                        // value.
                        decodedByte.compress(Bitmap.CompressFormat.PNG, 100, fileOutput);
                        fileOutput.write(outStream.toByteArray());
                        fileOutput.close();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
            return null;
        }

        /**
         * Runs on the UI thread after the background work.
         */
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            // Sends the saved file's name to the customer display.
            displayQRInSmall();

        }

        // Deletes the contents of a directory recursively, then the file or directory itself
        public boolean deleteFiles(File file) {
            // Children are deleted first, because File.delete removes a directory only when it is
            // empty.
            if (file.isDirectory()) {
                File[] children = file.listFiles();
                for (File child : children) {
                    deleteFiles(child);
                }
            }

            // Returns only the result for this file or directory, not for its children.
            return file.delete();
        }
    }

    /**
     * Shows the gateway name, the amount and the QR file name on the customer display.
     */
    private void displayQRInSmall(){
        Log.d("POS_IMAGE_NAME",getQRImage());
        screen.ShowPayment(name, getString(R.string.currency)+customFormat.getNoWithDecimal(getDouble(amount)),getQRImage());
    }

    /**
     * Set by DownloadQrCode just before the file is written.
     */
    public String getQRImage() {
        return QRImage;
    }

    /**
     * Stores the file name read by displayQRInSmall.
     */
    public void setQRImage(String QRImage) {
        this.QRImage = QRImage;
    }
}
