package com.ralvevio.pos.restaurant.activities;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.cardview.widget.CardView;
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

import dmax.dialog.SpotsDialog;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment screen that can record advance payments per table. It reads the "intentAdvancePayment",
 * "tabid", "name" and "invoicesummery" intent extras.
 */
public class PaymentModeAdvance extends BaseActivity {

    


    private Spinner spinner_room;

    UserSessionManager userSessionManager;

    private String TITLE_TABLE, ERROR_TIME_OUT, ERROR_NO_CONNECTION, ERROR_AUTH_FAIL,
            ERROR_SERVER, ERROR_NETWORK, ERROR_PARSE, LABEL_TOTAL, CURRENCY;

    private String QRImage;

    private Timer timer;
    private RequestQueue queue;

    SpotsDialog alertDialog;

    Button btnpaymetmode, btn_send_sms, btn_scan_ptm_qr;

    CardView cardviewtotal, cardviewtxtchange, cardviewspineer, cardchange;
    TextView totalvalue, totalmoney, lbl_remaining;
    TextView txtchange;
    TextView txtmessage;

    TextView tv_adv_payment_amount;

    TextView tv;
    TextView change;
    TextInputLayout txtnotes, txtlastdigit, txtreceiptid, txtroomno, til_totp, til_mobile_no;
    CustomEditText lastdigit;
    CustomEditText receiptid;
    CustomEditText roomno;
    Spinner complymentryspineer;
    CustomEditText notes1;
    CustomEditText et_totp;
    CustomEditText et_mobile_no;
    Button btngenrateinvoice;
    TextView transactioncharge, txtconstotal, txtconschange, tv_resend_otp;
    InternetConnection internetConnection;


    private CardView card_room;
    String name;
    TextView paylist;
    TextView remaining;

    String[] images;
    PrintData printData;

    private LinearLayout ll_online_payment;
    private LinearLayout ll_online_payment1;
    private TextView tv_waiting;
    RecyclerView recyclerView;
    RecyclerView recyclerViewforcurrancy;

    final ArrayList<PaymentGetwayList> paymentGetwayLists = new ArrayList<>();
    final List<UserDetailList> userDetailLists = new ArrayList<>();
    List<ModeList> modeLists = new ArrayList<>();
    int loadround = 0;
    int flag = 0;
    List<Currancylist> currancylists = new ArrayList<>();
    List<BookedRoom> bookedRoomList = new ArrayList<>();

    ComplymentryListAdapter complymentryListAdapter;
    BookedRoomAdapter bookedRoomAdapter;
    PaymentGatwayAdapter paymentGatwayAdapter;
    CurrancyAdapter currancyAdapter;

    double remainingAmount;
    double resultcurr = 0;

    String amount, percentage;
    private float fontSize;
    boolean isComplemetary;
    double checktotal, total, discount, afterdiscountvalue;

    boolean flagforkeyandcalc;


    DisplayMessage screen;

    boolean browserview = false;

    //Used For layout change
    DrawerLayout drawerLayout;


    List<SetPaymentData> setPaymentDataList = new ArrayList<>();
    SetPaymentData currentSetData = null;
    //SelectedGateway
    SelectedGateway finalSelectedGateway = new SelectedGateway();

    boolean isRoomservice;
    boolean last = false;
    int checkPaymentCounter = 0;
    /**
     * Starts at -1 because the lookup loop in onCreate increments before comparing, so a match
     * leaves INDEX at its 0-based list position. When nothing matches it ends at size - 1, so it
     * is only meaningful while newAdvPayment is false.
     */
    private int INDEX = -1;

    private CustomFormat customFormat;

    private Map<String, String> totalpayment = new HashMap<>();

    private boolean isother = true;

    private boolean isPayTmTOtp = false;

    private List<SelectedGateway> selectedGatewayList = new ArrayList<>();

    SharedPreferences preferences;
    InvoiceSummery invoiceSummery;
    String selectedGatwayname;
    String selectedGatewayId;

    private Gson gson = new Gson();
    /**
     * A TypeToken keeps the generic element type, which Gson needs to build AdvancePaidTables
     * objects instead of maps.
     */
    private Type type = new TypeToken<List<AdvancePaidTables>>() {
    }.getType();
    //get table intent for advacne paid
    private boolean intentAdvancePayment = false;
    private List<AdvancePaidTables> advancePaidTablesList = new ArrayList<>();
    //current advance table object
    private AdvancePaidTables currentAdvancePaidTables = new AdvancePaidTables();
    /**
     * Stays true unless a stored advance entry for this table is found in onCreate.
     */
    private boolean newAdvPayment = true;
    //advance payment recieved till now
    private double dAdvancedTotalPaidAmount = 0;



    /**
     * resolveRefs is true, so a theme attribute that points to another resource is followed and
     * data holds the final value.
     */
    @ColorInt
    public static int getThemeColor(@NonNull Context context, @AttrRes int attrResId) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attrResId, typedValue, true);
        return typedValue.data;
    }

    /**
     * Resolves user-facing strings once so the request callbacks can use them directly.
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

    private void initSharedPreferences() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        Resources resources = this.getResources();

        String keyFontSize = resources.getString(R.string.app_font_size);
        String defaultFontSize = resources.getString(R.string.default_font_size);

        // parseFloat throws NumberFormatException if the stored value is not numeric. The resource
        // default applies only when the key is absent.
        fontSize = Float.parseFloat(preferences.getString(keyFontSize, defaultFontSize));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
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
        // The stored list replaces the empty default only when parsing yields a non-null list, so
        // advancePaidTablesList is never null.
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
            // Incremented before the test so INDEX equals the current element's position when the
            // loop breaks.
            INDEX++;
            // A missing "tabid" extra reads as 0. Only the first stored entry with that table id
            // is taken.
            if (localAdvancePaidTables.getTableId() == getIntent().getIntExtra("tabid", 0)) {
                newAdvPayment = false;
                currentAdvancePaidTables = localAdvancePaidTables;
                break;
            }
        }

        // Screens of at least 6.5 inches, the configured model or tablet mode skip the drawer and
        // btnpaymetmode lookup, leaving both null there.
        if (diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet()) {
            // 6.5inch device
            Log.d("Nothing", "");
        } else {
            //smaller device
            drawerLayout = findViewById(R.id.drawer_layout);
            btnpaymetmode = findViewById(R.id.btnpaymetmode);
        }
        tv = new TextView(PaymentModeAdvance.this);

        //setting intent values
        invoiceSummery = (InvoiceSummery) getIntent().getSerializableExtra("invoicesummery");
        printData = new PrintData();

        printData.setPrinterIP(userSessionManager.getKeyPrinterIpAddress());
        printData.setPrinterModel(userSessionManager.getKeyPrinterLabel());

        // Subtitle reads "name | T<tabid>", e.g. tabid 12 gives "T12". This is the same prefixed
        // id sent in the tax summary request.
        getSupportActionBar().setSubtitle(getIntent().getStringExtra("name") + " | " + "T" + getIntent().getIntExtra("tabid", 0));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);

        internetConnection = new InternetConnection();

        //intilization of recycler view
        recyclerView = findViewById(R.id.recyclergatwaylist);
        // Fixed size lets RecyclerView skip relayout of the list itself when adapter contents
        // change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerViewforcurrancy = findViewById(R.id.calc);
        // The currency grid uses three columns and stays hidden until shown elsewhere.
        recyclerViewforcurrancy.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerViewforcurrancy.setVisibility(View.GONE);

        // Not cancelable, so the loading dialog can be closed only from code, such as hideDialog
        // on a request error.
        alertDialog = new SpotsDialog(this, R.style.CustomDialog);
        alertDialog.setCancelable(false);

        totalmoney = findViewById(R.id.totalpayment);

        // The dialog is shown before any request is queued. The tax summary callback then chains
        // into ListOfGateway.
        showDialog();

        fetchCurrency();


        getTaxSummery();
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
        // In advance payment mode the total card and transaction charge are hidden. Both are
        // hidden again further down for every mode.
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
        // The button text becomes "back" only when the session allows advance payments and this
        // screen was opened for one.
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
        // getCompoundDrawables returns null for unset sides, hence the null check before tinting.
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
        // The change field starts visible while the other payment inputs stay hidden until a mode
        // is chosen.
        change.setVisibility(View.VISIBLE);
        btngenrateinvoice.setVisibility(View.GONE);

        // Tints the button's icons white with SRC_IN so they keep their shape but take the white
        // color.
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

        // Large layouts get the stored size unchanged. With 18, change is 46 and the waiting, list
        // and OTP texts are 14.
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
            // These input layouts are looked up only on smaller devices, so the fields stay null
            // on large layouts.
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
        calclist();
    }

    /**
     * Posts a "gettaxsummary" request for this table. On success it sets total, the invoice total
     * and an optional discount, then loads the gateway list.
     */
    private void getTaxSummery() {
        // A new request queue is created on every call.
        queue = Volley.newRequestQueue(PaymentModeAdvance.this);
        String url = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
        final Map<String, String> param = new HashMap<>();
        param.put("action", "gettaxsummary");
        // The server gets the table id with a "T" prefix, not the bare number.
        param.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));
        param.put("token", userSessionManager.gettoken());
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s.trim());
                    // getDouble throws JSONException when "total" is absent or non-numeric, which
                    // also skips the discount parsing below.
                    total = jsonObject.getDouble("total");
                    invoiceSummery.setTotal(String.valueOf(total));
                    if (jsonObject.has("discount"))
                        try {
                            // Parsed in its own try so a non-numeric discount leaves discount
                            // unchanged without discarding the total already read.
                            discount = Double.valueOf(jsonObject.getString("discount"));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Called outside the try so the gateway list still loads when the response is not
                // valid JSON or lacks "total"; in that case total keeps its previous value.
                ListOfGateway();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the loading dialog is closed and ListOfGateway is never called.
                hideDialog();
                String message = null;
                // Order matters: in Volley NoConnectionError is a subclass of NetworkError, so it
                // must be tested first or it would show the generic network message.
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
                    // Falls back to the error's own message, which may be null.
                    message = error.getMessage();
                }
                toastmessage(message);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // These values are sent as the POST form body.
                return param;
            }
        };
        // 60-second timeout with zero retries and no backoff, so this POST is sent at most once.
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 0f));
        queue.add(request);
    }


}
