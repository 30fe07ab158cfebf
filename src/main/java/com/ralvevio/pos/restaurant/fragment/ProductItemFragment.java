/*
 * Drives the order screen for one table: it loads the table's order lines from the server, lets
 * the user add, edit, split by guest and delete lines, prints KOTs and walks the checkout steps.
 * Every change is a Volley POST to the API URL built from the server preference, naming the table
 * as "T" plus the activity's "id" extra. Most responses go to setData, which refills
 * productAddLists, sets which buttons show, applies the guest filter and may send follow-up
 * updates for the last added row. Checkout is a chain of callbacks: client lookup, phone, name,
 * percentage, resume, tax summary, then the next activity. Behaviour splits on one screen check
 * between a TerminalProduct host and an AddDataDisplayInPhone host.
 */
package com.ralvevio.pos.restaurant.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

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
import com.ralvevio.pos.restaurant.activities.AddDataDisplayInPhone;
import com.ralvevio.pos.restaurant.activities.DiscountPage;
import com.ralvevio.pos.restaurant.activities.DividerItemDecoration;
import com.ralvevio.pos.restaurant.activities.Invoice;
import com.ralvevio.pos.restaurant.activities.PaymentMode;
import com.ralvevio.pos.restaurant.activities.PaymentModeAdvance;
import com.ralvevio.pos.restaurant.activities.RecyclerTouchListener;
import com.ralvevio.pos.restaurant.activities.RestaurantList;
import com.ralvevio.pos.restaurant.activities.TerminalProduct;
import com.ralvevio.pos.restaurant.activities.UserSessionManager;
import com.ralvevio.pos.restaurant.base.BaseFragmentV4;
import com.ralvevio.pos.restaurant.config.AppConfig;
import com.ralvevio.pos.restaurant.display.DisplayMessage;
import com.ralvevio.pos.restaurant.library.CustomFormat;
import com.ralvevio.pos.restaurant.library.MyContext;
import com.ralvevio.pos.restaurant.listutils.adapter.GuestAdapter;
import com.ralvevio.pos.restaurant.listutils.adapter.GuestAddedAdapter;
import com.ralvevio.pos.restaurant.listutils.adapter.PriceAdapter;
import com.ralvevio.pos.restaurant.listutils.adapter.ProductAddAdapter;
import com.ralvevio.pos.restaurant.listutils.adapter.QuantityAdapter;
import com.ralvevio.pos.restaurant.listutils.adapter.ReasonAdapater;
import com.ralvevio.pos.restaurant.listutils.model.Guest;
import com.ralvevio.pos.restaurant.listutils.model.InvoiceSummery;
import com.ralvevio.pos.restaurant.listutils.model.PriceList;
import com.ralvevio.pos.restaurant.listutils.model.PrintData;
import com.ralvevio.pos.restaurant.listutils.model.PrinterKOT;
import com.ralvevio.pos.restaurant.listutils.model.PrinterList;
import com.ralvevio.pos.restaurant.listutils.model.ProductAddList;
import com.ralvevio.pos.restaurant.listutils.model.Quantity;
import com.ralvevio.pos.restaurant.print.PrintBluetooth;
import com.ralvevio.pos.restaurant.print.PrintGeneric;
import com.ralvevio.pos.restaurant.sync.InternetConnection;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import dmax.dialog.SpotsDialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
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

/**
 * The fragment casts its host in onCreate. On the TerminalProduct branch the activity must be both
 * Confirmationchaeck and TerminalProduct; otherwise it must be AddDataDisplayInPhone. Attaching it
 * to any other activity fails with a ClassCastException before a view exists.
 */
public class ProductItemFragment extends BaseFragmentV4 implements View.OnClickListener {
    /**
     * Filled during checkout: updatePercentage sets client name and phone, and actionGetTaxSummary
     * sets total and discount, before it is put into the next screen's intent. generateinvoice
     * builds its own local InvoiceSummery and does not touch this field.
     */
    final InvoiceSummery invoiceSummery = new InvoiceSummery();
    /**
     * Built only on the TerminalProduct branch of onCreateView, as ten entries for quantities 1 to
     * 10. Exactly one entry is marked selected at any time, and its quantity is mirrored in
     * defaultQuantity.
     */
    private final List<Quantity> quantityList = new ArrayList<>();
    /**
     * Shared by the swipe callback's onChildDraw for both the red background and the delete icon,
     * so its colour is set again on every draw.
     */
    Paint p = new Paint();
    ProductAddAdapter productAddAdapter;
    RecyclerView recyclerView;
    private TextView tv_lbl_sr, tv_lbl_item, tv_lbl_qnt, tv_lbl_tag, tv_lbl_price, tv_lbl_total_price;
    TextView tv_price, tv_tag, tv_total_price;
    double subtotal = 0.0;
    Button btngenrateinvoice, btn_label_print, btnkot, btnsave, btn_order_stock, btn_out_for_delivery, btn_summary;
    /**
     * Full set of order lines for the table. setData clears and refills it from each successful
     * response and sorts it afterwards; the adapter built in onCreateView holds this same list
     * object.
     */
    List<ProductAddList> productAddLists = new ArrayList<>();
    UserSessionManager userSessionManager;
    /**
     * UrlKey gets an action query appended in onCreate, but AddData, searchProductBySerialNo and
     * stockRequestProcess overwrite it with the bare API URL before sending. UrlUpdatekey is also
     * reset before each use. printerip and printerport begin as the session KOT printer address
     * and 9100, and newPrintKot overwrites them per ticket.
     */
    String UrlKey, UrlUpdatekey, UrlDeleteTag, printerip, printerport;
    SharedPreferences preferences;
    InternetConnection internetConnection;
    double total;
    AsyncHttpClient client;
    PrintBluetooth printBluetooth;
    private RequestQueue requestQueue;
    private String ERROR_TIME_OUT, ERROR_NO_CONNECTION, ERROR_AUTH_FAIL, ERROR_SERVER;
    private String ERROR_NETWORK, ERROR_PARSE, LABEL_TOTAL, CURRENCY, TITLE_TABLE;
    /**
     * Both come from a successful printkot response whose kotmaster is an array. printKOts keeps
     * the printkots object so a later reprint can rebuild the tickets through newPrintKot without
     * asking the server again.
     */
    JSONArray kotmaster;
    private JSONObject printKOts;
    /**
     * isStock is read from the "isStockOrder" extra in onCreate and decides between the stock
     * button and the KOT, save and invoice buttons in setData. stock reads the same extra in
     * onCreateView and only hides the tag and price columns.
     */
    boolean isStock = false;
    private CustomFormat customFormat;
    boolean stock = false;
    /**
     * One non-cancelable progress dialog shared by every request. Overlapping requests share this
     * single spinner, so the first response to call hideDialog dismisses it for all of them.
     */
    SpotsDialog alertDialog;
    private LinearLayout linear_sell_by_serial_no;
    private CustomEditText edittext_SerachSrNo;
    private ImageButton img_button_scan, img_button_search;
    View view;
    private String QRImage;
    /**
     * The chosen client. The fields start as phone "1234", id "1" and percentage "0", and setData
     * and fetchclientdata overwrite them. isClientSelected turns true only when a setData response
     * carries "phone"; it decides whether checkout first looks a client up by mobile.
     */
    private boolean isClientSelected = false;
    private String selectedClientPhone = "1234";
    private String selectedClientName;
    private String selectedClientId = "1";
    private String selectedClientDiscount;
    private String selectedClientPercentage = "0";
    private float fontSize;
    private String printerSize;
    /**
     * Set by checkInvoiceSummery and cleared in onResume. While true, actionGetTaxSummary opens
     * Invoice instead of a payment screen.
     */
    private boolean isDirectInvoiceSummery = false;
    private FloatingActionButton fab_ready_sms;
    /**
     * True only after actionGenerateInvoice(true). It makes actionGetTaxSummary open
     * PaymentModeAdvance, and onResume and checkInvoiceSummeryProcess reset it to false.
     */
    private boolean advPayment = false;
    /**
     * Collects every ticket built by newPrintKot through setKotBluetoothPrint and is passed to the
     * payment screens as the "printData" extra. bluetoothPrintData holds the data waiting for the
     * user to enable Bluetooth.
     */
    private PrintData printData = new PrintData();
    private PrintData bluetoothPrintData;
    RecyclerView recyclerViewGuest;
    private List<Guest> guestList = new ArrayList<>();
    private GuestAddedAdapter guestAddedAdapter;
    /**
     * Guest chosen in the guest bar; 0 means all guests. filterItemList sets it, and setData uses
     * it to tag the last added row through updatePaxId.
     */
    private int selectedPaxID = 0;
    /**
     * The list behind the adapter now on screen: productAddLists itself, or a filtered and sorted
     * copy. The swipe handler reads adapter positions from it, so it must change together with the
     * adapter in filterItemList.
     */
    private List<ProductAddList> shownItems = productAddLists;
    RecyclerView recyclerViewQuantityBar;
    private QuantityAdapter quantityAdapter;
    TerminalProduct terminalProduct;

    /**
     * Quantity from the quantity bar to apply to the next added product. setData sends it with
     * SetQnt when it is above 1 and then sets it back to 1.
     */
    private int defaultQuantity = 1;

    /**
     * Host callback on the TerminalProduct branch. confirmflag is called after a successful stock
     * order, save, KOT print, resume, and full table load that has items.
     */
    public interface Confirmationchaeck {
        public void confirmflag();
    }

    /**
     * Stays null on the AddDataDisplayInPhone branch. Every confirmflag call in this class sits
     * behind a screen check for that reason.
     */
    Confirmationchaeck confirmationchaeck;
    DisplayMessage screen;
    private boolean directClient = false;
    /**
     * Set in bluetoothPrint and read by setdevice, including when setdevice runs later from
     * onActivityResult after the user has enabled Bluetooth.
     */
    BluetoothAdapter bluetoothAdapter;
    private static final int REQUEST_ENABLE_BT = 2;

    /**
     * Returns the field set in onCreateView. Because of this override, the getView().findViewById
     * lookups made inside onCreateView find the inflated layout before the framework has attached
     * it.
     */
    @Nullable
    @Override
    public View getView() {
        return view;
    }

    /**
     * Creates one Volley queue for the activity on first use and returns it on every later call.
     * The many "requestQueue = getRequestQueue()" lines therefore keep the same instance;
     * postToPrinterUtility builds a separate queue of its own.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        return requestQueue;
    }


    /**
     * Order matters here. Preferences and strings are read first, because the URL and the error
     * toasts need them. The host cast then decides which activity the "isStockOrder" extra comes
     * from, and setClientId stores the default client id before any response arrives.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initSharedPreferences();

        getTextFromRes();

        requestQueue = getRequestQueue();

        client = new AsyncHttpClient();
        // 60 * 1000 = 60000 ms, matching the Volley timeouts; this async client is used only by
        // saveorder.
        client.setTimeout(60 * 1000);

        printBluetooth = new PrintBluetooth(getActivity());
        // This three-part test recurs throughout the class: a diagonal of at least 6.5, a model
        // equal to the selected_model string, or isAsTablet(). When any part holds, the host is
        // treated as TerminalProduct and Confirmationchaeck; otherwise as AddDataDisplayInPhone.
        if ((diagonalInches >= 6.5) || (Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet())) {
            confirmationchaeck = ((Confirmationchaeck) getActivity());
            terminalProduct = (TerminalProduct) getContext();
            isStock = terminalProduct.getIntent().getBooleanExtra("isStockOrder", false);
        } else {
            isStock = ((AddDataDisplayInPhone) getActivity()).getIntent().getBooleanExtra("isStockOrder", false);
        }
        screen = new DisplayMessage(getContext(), getActivity(), getActivity().getApplication());
        userSessionManager = new UserSessionManager(getActivity());
        userSessionManager.setClientId(selectedClientId);


        internetConnection = new InternetConnection();
        alertDialog = new SpotsDialog(getActivity(), R.style.CustomDialog);
        alertDialog.setCancelable(false);
        // Built from the server preference and the session's SSL setting. A missing server
        // preference passes null to AppConfig.getAPI.
        UrlKey = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable()) + "?action=getproductbyproduct";
        printerip = userSessionManager.getKeyKotPrinterIpAddress();
        printerport = String.valueOf(9100);
        // When set, the first getsalesdetails response goes straight to generateinvoice instead of
        // only hiding the progress dialog.
        directClient = getActivity().getIntent().getBooleanExtra("directClient", false);
    }

    /**
     * The font size is stored as a string and parsed here, so a value that is not a number throws
     * NumberFormatException during onCreate. Labels use fontSize - 4 and buttons fontSize - 8; for
     * example, 18 gives labels of 14 and buttons of 10.
     */
    private void initSharedPreferences() {
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Resources resources = getResources();
        String sizeKey = resources.getString(R.string.app_font_size);
        String defaultSize = resources.getString(R.string.default_font_size);
        fontSize = Float.parseFloat(preferences.getString(sizeKey, defaultSize));
    }

    /**
     * Resolves the toast texts once, so the many Volley error listeners can choose one by error
     * class without reading resources inside the callback.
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
     * Builds the header, the guest and quantity bars, and the action buttons, attaches
     * swipe-to-delete, then starts the first getsalesdetails load. The KOT, save and invoice
     * buttons start hidden, and setData reveals them when the server answers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_product_item, container, false);
        customFormat = new CustomFormat(getContext());

        tv_lbl_sr = (TextView) view.findViewById(R.id.tv_lbl_sr);
        tv_lbl_sr.setTextSize(fontSize - 4);

        tv_lbl_item = (TextView) view.findViewById(R.id.tv_lbl_item);
        tv_lbl_item.setTextSize(fontSize - 4);

        tv_lbl_qnt = (TextView) view.findViewById(R.id.tv_lbl_qnt);
        tv_lbl_qnt.setTextSize(fontSize - 4);

        tv_tag = (TextView) view.findViewById(R.id.tv_lbl_tag);
        tv_tag.setTextSize(fontSize - 4);
        tv_tag.setVisibility(View.GONE);

        tv_price = (TextView) view.findViewById(R.id.tv_lbl_price);
        tv_price.setTextSize(fontSize - 4);
        tv_total_price = (TextView) view.findViewById(R.id.tv_lbl_total_price);
        // The total column is hidden unless the hide-price preference is explicitly false; its
        // default is true.
        if (preferences.getBoolean(getString(R.string.pref_key_hide_price), true)) {
            tv_total_price.setVisibility(View.GONE);
        }
        tv_total_price.setTextSize(fontSize - 4);

        // The guest bar and the quantity bar are set up only on this branch. On the other branch
        // guestAddedAdapter, recyclerViewGuest and quantityAdapter stay null, and the code that
        // uses them runs behind a screen check.
        if ((diagonalInches >= 6.5) || (Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet())) {
            stock = ((TerminalProduct) getActivity()).getIntent().getBooleanExtra("isStockOrder", false);
            if (stock) {
                tv_tag.setVisibility(View.GONE);
                tv_price.setVisibility(View.GONE);
                tv_total_price.setVisibility(View.GONE);
            }
            hidebar();

            guestAddedAdapter = new GuestAddedAdapter(getContext(), guestList, false);
            recyclerViewGuest = (RecyclerView) view.findViewById(R.id.recyclerViewGuest);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
            recyclerViewGuest.setLayoutManager(layoutManager);
            // Tapping a guest marks only that chip as selected and filters the list to that
            // guest's rows. Chip 0, added first by addGuest, shows every row.
            recyclerViewGuest.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerViewGuest, new RecyclerTouchListener.ClickListener() {
                @Override
                public void onClick(View view, int position) {
                    for (Guest g : guestList) {
                        g.setSelected(false);
                    }
                    guestList.get(position).setSelected(true);
                    guestAddedAdapter.notifyDataSetChanged();
                    filterItemList(guestList.get(position).getId());
                }

                @Override
                    public void onLongClick(View view, int position) {

                    }
                }));
                recyclerViewGuest.setAdapter(guestAddedAdapter);
                recyclerViewGuest.setVisibility(View.GONE);
                recyclerViewQuantityBar = (RecyclerView) view.findViewById(R.id.recyclerViewQuantityBar);
                recyclerViewQuantityBar.setVisibility(View.GONE);
                // The quantity bar is hidden unless the session enables it, but the ten entries
                // are built either way, so defaultQuantity has a value.
                if (userSessionManager.isQuantityBar()) {
                    recyclerViewQuantityBar.setVisibility(View.VISIBLE);
                }
                recyclerViewQuantityBar.setLayoutManager(new LinearLayoutManager(getContext()));
                // Builds quantities 1 to 10 with 1 preselected, so the first product added uses a
                // single unit until the user picks another value.
                int i = 1;
                while (i <= 10) {
                    Quantity quantity = new Quantity();
                    if (i == 1) {
                        quantity.setSelected(true);
                        defaultQuantity = 1;
                    }
                    quantity.setQuantity(i);
                    quantityList.add(quantity);
                    i++;
                }
                quantityAdapter = new QuantityAdapter(getContext(), quantityList);
                recyclerViewQuantityBar.setAdapter(quantityAdapter);
                // Tapping a quantity makes it the only selected one and stores it for the next
                // added product. Nothing is sent until an add response reaches setData.
                recyclerViewQuantityBar.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerViewQuantityBar, new RecyclerTouchListener.ClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        for (Quantity quantity : quantityList) {
                            quantity.setSelected(false);
                        }
                        quantityList.get(position).setSelected(true);
                        defaultQuantity = quantityList.get(position).getQuantity();
                        quantityAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }));
            } else {
                stock = ((AddDataDisplayInPhone) getActivity()).getIntent().getBooleanExtra("isStockOrder", false);
                if (stock) {
                    tv_tag.setVisibility(View.GONE);
                    tv_price.setVisibility(View.GONE);
                    tv_total_price.setVisibility(View.GONE);
                }
                hidebar();
            }
            // From here the code runs on both branches, using getView(), which returns the layout
            // inflated above.
            linear_sell_by_serial_no = (LinearLayout) getView().findViewById(R.id.linear_sell_by_serial_no);
            if (!userSessionManager.isSellBySerialNo())
                linear_sell_by_serial_no.setVisibility(View.GONE);

            edittext_SerachSrNo = (CustomEditText) getView().findViewById(R.id.edittext_SerachSrNo);
            String keyboard_key = getResources().getString(R.string.serial_keyboard);
            String keyboard_def = getResources().getString(R.string.lbl_keyboard_numeric);
            String keyboard_type = preferences.getString(keyboard_key, keyboard_def);
            Log.d("KEYBOARD", keyboard_type);
            // A numeric keyboard is used when the stored choice equals the numeric label text; any
            // other stored value gives a text keyboard.
            if (keyboard_type.equalsIgnoreCase(keyboard_def)) {
                edittext_SerachSrNo.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else {
                edittext_SerachSrNo.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            // Only the search IME action starts a lookup. The field is cleared right after, and
            // returning true tells the IME the action was handled.
            edittext_SerachSrNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(edittext_SerachSrNo, InputMethodManager.SHOW_IMPLICIT);

                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        String serialNo = edittext_SerachSrNo.getText().toString().trim();
                        searchProductBySerialNo(serialNo);
                        edittext_SerachSrNo.setText("");
                        handled = true;
                    }
                    return handled;
                }
            });

            img_button_search = (ImageButton) getView().findViewById(R.id.img_button_search);
            img_button_search.setOnClickListener(this);

            img_button_scan = (ImageButton) getView().findViewById(R.id.img_button_scan);
            img_button_scan.setOnClickListener(this);

            btnsave = (Button) getView().findViewById(R.id.btnsaveorder);
            btnsave.setTextSize(fontSize - 8);

            btnkot = (Button) getView().findViewById(R.id.btnprintkot);
            btnkot.setTextSize(fontSize - 8);

            btn_label_print = (Button) getView().findViewById(R.id.btn_label_print);
            btn_label_print.setTextSize(fontSize - 8);
            // Both outcomes of the label-printer check leave this button hidden.
            btn_label_print.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(userSessionManager.getKeyLabelPrinterIpAddress())) {
                btn_label_print.setVisibility(View.GONE);
            }
            btn_label_print.setOnClickListener(this);

            btngenrateinvoice = (Button) getView().findViewById(R.id.btngenrateinvoice);
            btngenrateinvoice.setTextSize(fontSize - 8);
            // With the invoice preference on the button reads Next; otherwise it reads settlement.
            // The click path is the same, and actionGetTaxSummary reads the preference again to
            // choose the next screen.
            if (preferences.getBoolean(getString(R.string.pref_key_invoice), false)) {
                btngenrateinvoice.setText(R.string.lbl_next);
            } else {
                btngenrateinvoice.setText(R.string.btn_label_settlement);
            }

            btn_order_stock = (Button) getView().findViewById(R.id.btn_order_stock);
            btn_order_stock.setTextSize(fontSize - 8);

            btn_out_for_delivery = (Button) getView().findViewById(R.id.btn_out_for_delivery);
            btn_out_for_delivery.setTextSize(fontSize - 8);
            btn_out_for_delivery.setOnClickListener(this);

            fab_ready_sms = (FloatingActionButton) getView().findViewById(R.id.fab_ready_sms);
            fab_ready_sms.setOnClickListener(this);

            // Delivery-type tables get the ready action: a name extra equal to home delivery, take
            // away, pick up or drop off, or another extra equal to "1". The name extra must not be
            // null. When no name matches, that other extra must not be null either, because equals
            // is called on each value directly.
            if (getActivity().getIntent().getStringExtra("name").equals(getString(R.string.lbl_home_delivery)) ||
                    getActivity().getIntent().getStringExtra("name").equals(getString(R.string.lbl_take_away)) ||
                    getActivity().getIntent().getStringExtra("name").equals(getString(R.string.lbl_pick_up)) ||
                    getActivity().getIntent().getStringExtra("name").equals(getString(R.string.drop_off)) ||
                    getActivity().getIntent().getStringExtra("zomato").equals("1")) {
                // The TerminalProduct branch shows the floating button with an icon for the order
                // type; the other branch shows the text button instead.
                if ((diagonalInches >= 6.5) || (Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet())) {
                    fab_ready_sms.setVisibility(View.VISIBLE);
                    if (getActivity().getIntent().getStringExtra("name").equals(getString(R.string.lbl_home_delivery)) ||
                            getActivity().getIntent().getStringExtra("name").equals(getString(R.string.lbl_pick_up))) {
                        fab_ready_sms.setImageResource(R.drawable.ic_homedeliverys);
                    }
                    if (getActivity().getIntent().getStringExtra("name").equals(getString(R.string.lbl_take_away)) ||
                            getActivity().getIntent().getStringExtra("name").equals(getString(R.string.drop_off))) {
                        fab_ready_sms.setImageResource(R.drawable.ic_takeaways);
                    }
                } else {
                    btn_out_for_delivery.setVisibility(View.VISIBLE);
                }
                // Take away relabels the text button as pick up, whichever branch is active.
                if (getActivity().getIntent().getStringExtra("name").equals(getString(R.string.lbl_take_away))) {
                    btn_out_for_delivery.setText(R.string.btn_lbl_pick_up);
                }
            } else {
                btn_out_for_delivery.setVisibility(View.GONE);
            }


        btn_summary = (Button) getView().findViewById(R.id.btn_summary);
        btn_summary.setTextSize(fontSize - 8);


        // The summary button shows only on the TerminalProduct branch, and never for stock orders.
        if (!(diagonalInches >= 6.5) && (!Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) && !isAsTablet())) {
            btn_summary.setVisibility(View.GONE);
        }
        if (isStock) {
            btn_summary.setVisibility(View.GONE);
        }
        btn_summary.setOnClickListener(this);

        btn_order_stock.setVisibility(View.GONE);
        btn_order_stock.setOnClickListener(this);
        btnsave.setOnClickListener(this);
        btnkot.setOnClickListener(this);
        btngenrateinvoice.setOnClickListener(this);
        // The KOT, save and invoice buttons start hidden. setData shows the right set after a
        // successful response, according to isStock and the item count.
        btnkot.setVisibility(View.GONE);
        btnsave.setVisibility(View.GONE);
        btngenrateinvoice.setVisibility(View.GONE);
        // The adapter starts on productAddLists itself, so setData's refills appear through
        // notifyDataSetChanged until filterItemList swaps in another adapter.
        productAddAdapter = new ProductAddAdapter(getActivity(), productAddLists);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerproductitem);
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        // New rows animate in over 2000 ms.
        animator.setAddDuration(2000L);
        recyclerView.setItemAnimator(animator);
        // One span with orientation 1, which is StaggeredGridLayoutManager.VERTICAL, so it lays
        // the rows out as a single column.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, 1));
        recyclerView.setAdapter(productAddAdapter);
        recyclerView.scrollToPosition(productAddLists.size() - 1);
        recyclerView.setHasFixedSize(true);

        initSwipe();

        // true lets this first load ask for the guest count when the table is open and empty.
        firsttimeAdd(true);

        return getView();

    }

    /**
     * With 0, it shows every row. With another id, it keeps only the rows whose paxId parses to
     * that id, sorts that copy and sets a new adapter over it. For example, rows with paxId "2",
     * "1" and "" under selection 2 show only the first. Rows with an empty paxId appear only under
     * 0. A paxId that is not numeric throws NumberFormatException.
     */
    private void filterItemList(int selectedPaxID) {
        this.selectedPaxID = selectedPaxID;
        if (selectedPaxID == 0) {
            // shownItems must be reassigned together with the adapter, because the swipe handler
            // looks up rows by adapter position in it.
            shownItems = productAddLists;
            productAddAdapter = new ProductAddAdapter(getContext(), productAddLists);
            recyclerView.setAdapter(productAddAdapter);
        } else {
            List<ProductAddList> filteredItems = new ArrayList<>();
            for (ProductAddList productAddList : productAddLists) {
                if (!TextUtils.isEmpty(productAddList.getPaxId()) && Integer.parseInt(productAddList.getPaxId()) == selectedPaxID) {
                    filteredItems.add(productAddList);
                }
            }
            Collections.sort(filteredItems);
            shownItems = filteredItems;
            productAddAdapter = new ProductAddAdapter(getContext(), filteredItems);
            recyclerView.setAdapter(productAddAdapter);
        }
    }

    /**
     * Offers chips 1 to 12 in a four-column grid plus a manual entry field. Either path sends the
     * count through updateTotalPax and closes the dialog, and the guest bar is rebuilt once that
     * response reaches setData.
     */
    public void alertDialogAddGuest() {
        final List<Guest> guestAddList = new ArrayList<>();
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(false);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_add_guest, null);
        builder.setView(view);
        ((TextView) view.findViewById(R.id.textViewGuestTitle)).setTextSize(fontSize - 4);
        RecyclerView recyclerViewAddGuest = (RecyclerView) view.findViewById(R.id.recyclerViewAddGuest);
        recyclerViewAddGuest.setLayoutManager(new GridLayoutManager(getContext(), 4));
        GuestAdapter guestAdapter = new GuestAdapter(getContext(), guestAddList, true);
        recyclerViewAddGuest.setAdapter(guestAdapter);
        // Chips are added after the adapter is set, so notifyDataSetChanged below is needed for
        // them to appear.
        int i = 1;
        while (i <= 12) {
            Guest g = new Guest();
            g.setId(i);
            guestAddList.add(g);
            i = i + 1;
        }
        guestAdapter.notifyDataSetChanged();
        CustomEditText editTextManualGuest = (CustomEditText) view.findViewById(R.id.editTextManualGuest);
        editTextManualGuest.setTextSize(fontSize - 4);
        final Button okButton = (Button) view.findViewById(R.id.buttonOk);
        okButton.setTextSize(fontSize - 4);
        final Button cancelButton = (Button) view.findViewById(R.id.buttonCancel);
        cancelButton.setTextSize(fontSize - 4);
        final AlertDialog alertDialogAddGuest = builder.create();
        alertDialogAddGuest.getWindow().setFlags(8, 8);
        alertDialogAddGuest.show();
        alertDialogAddGuest.getWindow().getDecorView().setSystemUiVisibility(4098);
        alertDialogAddGuest.getWindow().clearFlags(8);
        recyclerViewAddGuest.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerViewAddGuest, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Sends the id of the tapped chip, which equals position + 1 because ids were
                // assigned from 1.
                updateTotalPax(guestAddList.get(position).getId());
                alertDialogAddGuest.dismiss();
                hidebar();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));


        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Examples: typing 35 sends 20, typing 7 sends 7, and a blank field sends 0. Text
                // that is not an integer throws from parseInt.
                int pax;
                if (!TextUtils.isEmpty(editTextManualGuest.getText().toString().trim())) {
                    pax = Integer.parseInt(editTextManualGuest.getText().toString());
                } else {
                    pax = 0;
                }
                if (pax > 20) {
                    pax = 20;
                }

                updateTotalPax(pax);
                alertDialogAddGuest.dismiss();
                hidebar();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialogAddGuest.dismiss();
                hidebar();
            }
        });
    }

    /**
     * Rebuilds the guest bar for pax guests plus chip 0, which is selected first. For example, pax
     * 3 gives chips 0, 1, 2 and 3. A pax of 0 or less leaves the list empty and hides the bar.
     */
    private void addGuest(int pax) {
        guestList.clear();
        if (pax != 0) {
            for (int i = 0; i <= pax; i++) {
                Guest guest = new Guest();
                guest.setId(i);
                if (i == 0) {
                    guest.setSelected(true);
                }
                guestList.add(guest);
            }
        }
        if (guestList.size() > 0) {
            recyclerViewGuest.setVisibility(View.VISIBLE);
        } else {
            recyclerViewGuest.setVisibility(View.GONE);
        }
        guestAddedAdapter.notifyDataSetChanged();
    }

    /**
     * Hides the soft keyboard using the window token of the given field.
     */
    public void hideKeyBoard(EditText e) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(e.getWindowToken(), 0);
    }

    /**
     * Writes the guest count to the table's pax field. The response describes the whole table and
     * is passed to setData with i = 1, which is how addGuest rebuilds the bar.
     */
    private void updateTotalPax(final int pax) {

        requestQueue = getRequestQueue();
        final String URL = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());

        final Map<String, String> params = new HashMap<>();
        params.put("action", "updatecell");
        params.put("token", userSessionManager.gettoken());
        params.put("field", "pax");
        params.put("value", String.valueOf(pax));
        params.put("update", "true");
        // The table is always identified as "T" followed by the activity's "id" extra; for
        // example, id 12 gives "T12", and a missing extra gives "T0".
        params.put("tabid", "T" + getActivity().getIntent().getIntExtra("id", 0));

        StringRequest strReq = new StringRequest(Request.Method.POST,
                URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideDialog();
                if (!response.trim().equals("")) {
                    Log.d("POS_updatecell_pax", response);
                }
                // setData runs even after an empty body. There the JSON parse fails and only the
                // finally block's sort and redraw take effect.
                setData(response, 1, false, false, false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                String msg;
                if (error instanceof TimeoutError) {
                    msg = ERROR_TIME_OUT;
                } else if (error instanceof NoConnectionError) {
                    msg = ERROR_NO_CONNECTION;
                } else if (error instanceof AuthFailureError) {
                    msg = ERROR_AUTH_FAIL;
                } else if (error instanceof ServerError) {
                    msg = ERROR_SERVER;
                } else if (error instanceof NetworkError) {
                    msg = ERROR_NETWORK;
                } else if (error instanceof ParseError) {
                    msg = ERROR_PARSE;
                } else {
                    msg = error.getMessage();
                }
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

        };

        // 60000 ms timeout, 0 retries and a 0 backoff multiplier, so a slow POST is sent once and
        // not repeated. Every Volley request in this class uses the same policy.
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));

        requestQueue.add(strReq);
    }

    /**
     * Re-enables the invoice button that actionGenerateInvoice disabled and clears both checkout
     * flags, so a return from a payment or invoice screen starts the next checkout fresh.
     */
    @Override
    public void onResume() {
        super.onResume();
        btngenrateinvoice.setEnabled(true);
        isDirectInvoiceSummery = false;
        advPayment = false;

    }

    /**
     * Dismisses the shared spinner when the screen leaves the foreground. A later response that
     * calls hideDialog then finds it not showing and does nothing.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * 1111 is the request code used when DiscountPage is opened. When it returns OK, this table
     * screen closes with RESULT_OK as well. REQUEST_ENABLE_BT returning OK prints the kept KOT.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 1111) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);

        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_ENABLE_BT) {
            setdevice(bluetoothPrintData);
        }

    }

    /**
     * Single listener for every button registered with this fragment. The text button and the
     * floating button both send the out-for-delivery action.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_button_scan:

                // IntentIntegrator is given the host activity, so the scan result returns to that
                // activity's onActivityResult, not to this fragment.
                if ((diagonalInches >= 6.5) || (Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet())) {
                    IntentIntegrator scanIntegrator = new IntentIntegrator(terminalProduct);
                    scanIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
                    scanIntegrator.setPrompt("Scan a your code");
                    scanIntegrator.setCameraId(0);
                    scanIntegrator.initiateScan();
                } else {
                    IntentIntegrator scanIntegrator = new IntentIntegrator((AddDataDisplayInPhone) getActivity());
                    scanIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
                    scanIntegrator.setPrompt("Scan a your code");
                    scanIntegrator.setCameraId(0);
                    scanIntegrator.initiateScan();
                }
                break;
            case R.id.img_button_search:
                // The search button uses the same lookup as the IME search action but leaves
                // clearing the field to searchProductBySerialNo.
                String serialNo = edittext_SerachSrNo.getText().toString().trim();
                searchProductBySerialNo(serialNo);
                break;
            case R.id.btn_order_stock:
                stockRequestProcess();
                break;
            case R.id.btn_out_for_delivery:
                actionOutForDelivery();
                break;
            case R.id.fab_ready_sms:
                actionOutForDelivery();
                break;
            case R.id.btn_summary:
                checkInvoiceSummeryProcess();
                break;
            case R.id.btnprintkot:
                printKotProcess();
                break;
            case R.id.btngenrateinvoice:
                actionGenerateInvoice(false);
                break;
            case R.id.btnsaveorder:
                saveorder(1);
                break;
        }
    }

    /**
     * Adds a product found by serial number through getproductbyserialno. The response goes
     * through the same setData call as AddData, so guest tagging and the quantity bar apply to
     * serial adds too.
     */
    public void searchProductBySerialNo(String serialNo) {
        hideKeyBoard(edittext_SerachSrNo);

        // An empty serial only shows a toast and sends nothing. The keyboard has already been
        // hidden either way.
        if (serialNo.isEmpty()) {
            Toast.makeText(getContext(), "Invalid Serial No", Toast.LENGTH_LONG).show();
        } else {
            requestQueue = getRequestQueue();
            showDialog();
            int RID = getActivity().getIntent().getIntExtra("id", 0);
            UrlKey = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
            final Map<String, String> params = new HashMap<>();
            params.put("action", "getproductbyserialno");
            params.put("token", userSessionManager.gettoken());
            params.put("serial", serialNo);
            params.put("tabid", "T" + RID);
            // The field is cleared before the request is sent, so a repeated search cannot resend
            // the old text.
            edittext_SerachSrNo.setText(null);
            Log.d("POS_getproductbyproduct", UrlKey + MyContext.getLinkParam(paramsForLog(params).toString()));
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    UrlKey, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    hideDialog();
                    if (!response.trim().equals("")) {
                        Log.d("POS_getproductbyproduct", response);
                    }
                    // Any add puts the KOT button back to print mode, so the next press asks the
                    // server for a new printkot instead of reprinting the stored tickets.
                    btnkot.setText(getString(R.string.lbl_print_kot));
                    setData(response, 0, true, true, true);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideDialog();
                    String msg;
                    if (error instanceof TimeoutError) {
                        msg = ERROR_TIME_OUT;
                    } else if (error instanceof NoConnectionError) {
                        msg = ERROR_NO_CONNECTION;
                    } else if (error instanceof AuthFailureError) {
                        msg = ERROR_AUTH_FAIL;
                    } else if (error instanceof ServerError) {
                        msg = ERROR_SERVER;
                    } else if (error instanceof NetworkError) {
                        msg = ERROR_NETWORK;
                    } else if (error instanceof ParseError) {
                        msg = ERROR_PARSE;
                    } else {
                        msg = error.getMessage();
                    }
                    if (msg != null) {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return params;
                }

            };

            strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));
            requestQueue.add(strReq);
        }
    }

    /**
     * Submits the table as a stock order. On success the large-screen branch notifies the host and
     * goes back, while the other branch restarts RestaurantList with the task cleared. Any status
     * other than success shows nothing.
     */
    public void stockRequestProcess() {
        requestQueue = getRequestQueue();
        showDialog();
        int RID = getActivity().getIntent().getIntExtra("id", 0);
        UrlKey = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
        final Map<String, String> params = new HashMap<>();
        params.put("action", "stockorder");
        params.put("token", userSessionManager.gettoken());
        params.put("tabid", "T" + String.valueOf(RID));
        params.put("adminid", userSessionManager.getUserId());

        Log.d("POS_stockorder", UrlKey + MyContext.getLinkParam(paramsForLog(params).toString()));
        StringRequest strReq = new StringRequest(Request.Method.POST,
                UrlKey, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideDialog();
                if (!response.trim().equals("")) {
                    Log.d("POS_stockorder", response);
                }
                try {
                    JSONObject jsnobj = new JSONObject(response);
                    // Only the exact status "success" counts here. The toast shows that status
                    // word, not a message.
                    if (jsnobj.getString("status").equals("success")) {
                        Toast.makeText(getContext(), jsnobj.getString("status"), Toast.LENGTH_SHORT).show();
                        // This check uses a strict greater-than against 6.5, so a diagonal of
                        // exactly 6.5 takes the RestaurantList path unless the model or tablet
                        // test holds.
                        if ((diagonalInches > 6.5) || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet()) {
                            confirmationchaeck.confirmflag();
                            getActivity().onBackPressed();
                        } else {
                            Intent i = new Intent(getContext(), RestaurantList.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                            getActivity().finish();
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
                String msg;
                if (error instanceof TimeoutError) {
                    msg = ERROR_TIME_OUT;
                } else if (error instanceof NoConnectionError) {
                    msg = ERROR_NO_CONNECTION;
                } else if (error instanceof AuthFailureError) {
                    msg = ERROR_AUTH_FAIL;
                } else if (error instanceof ServerError) {
                    msg = ERROR_SERVER;
                } else if (error instanceof NetworkError) {
                    msg = ERROR_NETWORK;
                } else if (error instanceof ParseError) {
                    msg = ERROR_PARSE;
                } else {
                    msg = error.getMessage();
                }
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));
        requestQueue.add(strReq);
    }

    /**
     * Clears advPayment before starting, so the summary path cannot open the advance payment
     * screen.
     */
    public void checkInvoiceSummeryProcess() {
        advPayment = false;
        checkInvoiceSummery();
    }

    /**
     * For a Bluetooth or generic printer, the table is first marked as printed from this device
     * through updatePrintFromDevice. Other priorities go straight to the server. btnkot's label is
     * the state here: the print label calls printkot, and the reprint label rebuilds the tickets
     * stored in printKOts.
     */
    public void printKotProcess() {
        if (userSessionManager.getKeyKotPrinterPriority() == PrinterList.BT_PRINTER || userSessionManager.getKeyKotPrinterPriority() == PrinterList.GEN_PRINTER) {
            updatePrintFromDevice();
        } else {
            if (btnkot.getText().toString().trim().equals(getString(R.string.lbl_print_kot))) {
                printkot();
            } else if (btnkot.getText().toString().trim().equals(getString(R.string.btn_lbl_reprint_kot))) {
                newPrintKot(printKOts);
            }
        }
    }

    /**
     * Starts checkout. With a known client it goes directly to updatePercentage; otherwise it
     * first looks a client up by the fixed mobile "1234".
     */
    public void actionGenerateInvoice(boolean advance) {
        advPayment = advance;
        // Disabled here and re-enabled only in onResume, so further taps are ignored while the
        // chain of requests runs.
        btngenrateinvoice.setEnabled(false);
        if (isClientSelected) {
            updatePercentage();
        } else {
            actionGetClientByMobile("1234");
        }
    }

    /**
     * Tells the server the order is out. Only the response's msg is shown, and the list is not
     * reloaded. No spinner is shown for this call, though its error path calls hideDialog.
     */
    private void actionOutForDelivery() {
        requestQueue = getRequestQueue();
        final String URL = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
        final Map<String, String> params = new HashMap<>();
        params.put("action", "outfordelivery");
        params.put("token", userSessionManager.gettoken());
        params.put("tabid", "T" + getActivity().getIntent().getIntExtra("id", 0));
        Log.d("POS_outfordelivery", URL + MyContext.getLinkParam(paramsForLog(params).toString()));
        StringRequest strReq = new StringRequest(Request.Method.POST,
                URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!response.trim().equals("")) {
                    Log.d("POS_outfordelivery", response);
                }
                try {
                    JSONObject jsnobj = new JSONObject(response);
                    // A response without msg shows nothing, and a body that is not JSON is only
                    // logged.
                    if (jsnobj.has("msg")) {
                        Toast.makeText(getContext(), jsnobj.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                String msg;
                if (error instanceof TimeoutError) {
                    msg = ERROR_TIME_OUT;
                } else if (error instanceof NoConnectionError) {
                    msg = ERROR_NO_CONNECTION;
                } else if (error instanceof AuthFailureError) {
                    msg = ERROR_AUTH_FAIL;
                } else if (error instanceof ServerError) {
                    msg = ERROR_SERVER;
                } else if (error instanceof NetworkError) {
                    msg = ERROR_NETWORK;
                } else if (error instanceof ParseError) {
                    msg = ERROR_PARSE;
                } else {
                    msg = error.getMessage();
                }
                try {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));
        requestQueue.add(strReq);
    }

    /**
     * Sets the table's printfromdevice field to "1". On success it prints through the same label
     * switch as printKotProcess. An error status hides the spinner and shows the server message.
     */
    private void updatePrintFromDevice() {
        requestQueue = getRequestQueue();
        final String URL = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
        final Map<String, String> params = new HashMap<>();
        params.put("action", "updatecell");
        params.put("token", userSessionManager.gettoken());
        params.put("tabid", "T" + getActivity().getIntent().getIntExtra("id", 0));
        params.put("field", "printfromdevice");
        params.put("value", "1");

        Log.d("POS_updatecell_printfromdevice", URL + MyContext.getLinkParam(paramsForLog(params).toString()));
        StringRequest strReq = new StringRequest(Request.Method.POST,
                URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!response.trim().equals("")) {
                    Log.d("POS_updatecell_printfromdevice", response);
                }
                try {
                    JSONObject jsnobj = new JSONObject(response);
                    // Printing starts only while the fragment still has an activity, because the
                    // label check and the toasts need resources.
                    if (jsnobj.get("status").equals("success")) {
                        if (getActivity() != null) {
                            if (btnkot.getText().toString().trim().equals(getString(R.string.lbl_print_kot))) {
                                printkot();
                            } else if (btnkot.getText().toString().trim().equals(getString(R.string.btn_lbl_reprint_kot))) {
                                Toast.makeText(getActivity(), R.string.msg_reprint, Toast.LENGTH_SHORT).show();
                                newPrintKot(printKOts);
                            }
                        }
                    } else {
                        // Failure shows the server's msg; a body without msg throws JSONException
                        // here, and the toast is skipped.
                        hideDialog();
                        Toast.makeText(getActivity(), jsnobj.getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                String msg;
                if (error instanceof TimeoutError) {
                    msg = ERROR_TIME_OUT;
                } else if (error instanceof NoConnectionError) {
                    msg = ERROR_NO_CONNECTION;
                } else if (error instanceof AuthFailureError) {
                    msg = ERROR_AUTH_FAIL;
                } else if (error instanceof ServerError) {
                    msg = ERROR_SERVER;
                } else if (error instanceof NetworkError) {
                    msg = ERROR_NETWORK;
                } else if (error instanceof ParseError) {
                    msg = ERROR_PARSE;
                } else {
                    msg = error.getMessage();
                }
                try {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));
        requestQueue.add(strReq);
    }

    /**
     * Enables left swipe to delete on the order list. The row is only removed from the server
     * through delete. Cancel, an empty reason or a server error call notifyDataSetChanged, which
     * redraws the swiped row in place.
     */
    private void initSwipe() {
        // No drag directions (0) and left swipe only.
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Returning false refuses every move, so rows cannot be reordered by dragging.
                return false;
            }

            @Override
            public void onSwiped(final RecyclerView.ViewHolder viewHolder, int direction) {
                if (direction == ItemTouchHelper.LEFT) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setCancelable(false);
                    // Items already sent to the kitchen need a cancel reason
                    if (shownItems.get(viewHolder.getAdapterPosition()).getKot().equals("PENDING") || shownItems.get(viewHolder.getAdapterPosition()).getKot().equals("DELIVERED")) {
                        // Tapping a reason copies its text into the field, which stays editable,
                        // so a custom reason can be typed as well.
                        final List<String> cancelReason = new ArrayList<>();
                        cancelReason.add(getString(R.string.reason_row_material_unavailable));
                        cancelReason.add(getString(R.string.reason_unhappy_with_quality));
                        cancelReason.add(getString(R.string.reason_item_delayed));
                        cancelReason.add(getString(R.string.reason_customer_unavailable));
                        cancelReason.add(getString(R.string.reason_item_modified));
                        cancelReason.add(getString(R.string.reason_item_unavailable));
                        cancelReason.add(getString(R.string.reason_spoilage));
                        alertDialog.setTitle(R.string.dialog_title_confirm_delete);
                        View view = getActivity().getLayoutInflater().inflate(R.layout.layout_item_delete, null);
                        alertDialog.setView(view);
                        final CustomEditText editText = (CustomEditText) view.findViewById(R.id.et_cancel_reason);
                        RecyclerView recyclerViewCancelReason = (RecyclerView) view.findViewById(R.id.rv_reason);
                        recyclerViewCancelReason.setLayoutManager(new LinearLayoutManager(getActivity()));
                        recyclerViewCancelReason.setAdapter(new ReasonAdapater(getContext(), cancelReason));
                        recyclerViewCancelReason.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerViewCancelReason, new RecyclerTouchListener.ClickListener() {
                            @Override
                            public void onClick(View view, int position) {
                                editText.setText((cancelReason.get(position)));

                            }

                            @Override
                            public void onLongClick(View view, int position) {

                            }
                        }));
                        alertDialog.setPositiveButton(R.string.lbl_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                // The dialog closes after any positive press, so a blank reason
                                // only warns and redraws the row; the user must swipe again to
                                // retry.
                                if (editText.getText().toString().trim().equals("")) {
                                    editText.setError(getString(R.string.err_msg_enter_reason));
                                    Toast.makeText(getActivity(), R.string.err_msg_enter_reason, Toast.LENGTH_SHORT).show();
                                    recyclerView.getAdapter().notifyDataSetChanged();
                                } else {
                                    // isPrintable is true, so after the server removes the row,
                                    // delete also prints a KOT for the cancellation.
                                    delete(shownItems.get(viewHolder.getAdapterPosition()).getRowid(), editText.getText().toString().trim(), true);
                                }
                            }
                        });

                    } else {
                        // Rows not in PENDING or DELIVERED state are deleted without a reason and
                        // without printing.
                        alertDialog.setMessage(R.string.dialog_msg_confirm_delete);
                        alertDialog.setTitle(R.string.dialog_title_confirm_delete);
                        alertDialog.setPositiveButton(R.string.lbl_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                try {
                                    // An empty productAddLists sends nothing. An exception here,
                                    // such as a stale adapter position, is caught and discarded.
                                    if (productAddLists.size() > 0)
                                        delete(shownItems.get(viewHolder.getAdapterPosition()).getRowid(), null, false);
                                } catch (Exception e) {
                                    e.getMessage();
                                }
                            }
                        });
                    }
                    alertDialog.setNegativeButton(R.string.lbl_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Rebinding restores the row that the swipe moved off screen.
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }
                    });
                    Dialog dialog = alertDialog.create();
                    dialog.getWindow().setFlags(8, 8);
                    dialog.show();
                    dialog.getWindow().getDecorView().setSystemUiVisibility(4098);
                    dialog.getWindow().clearFlags(8);
                }
            }

            // Paints a red strip from the row's right edge out to the swipe offset and places a
            // delete icon inside it, then lets the superclass draw the moving row.
            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                Bitmap icon;
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

                    View itemView = viewHolder.itemView;
                    // The icon box is one third of the row height, inset a third from top and
                    // bottom and placed one to two thirds in from the right edge. For a 90 px row
                    // it is a 30 px square, 30 to 60 px from the right.
                    float height = (float) itemView.getBottom() - (float) itemView.getTop();
                    float width = height / 3;

                    if (dX < 0) {
                        p.setColor(Color.parseColor("#D32F2F"));
                        RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                        c.drawRect(background, p);
                        icon = BitmapFactory.decodeResource(getResources(), R.drawable.delete);
                        RectF icon_dest = new RectF((float) itemView.getRight() - 2 * width, (float) itemView.getTop() + width, (float) itemView.getRight() - width, (float) itemView.getBottom() - width);
                        c.drawBitmap(icon, null, icon_dest, p);
                    }
                }
                // The background is drawn first, so the row drawn by the superclass slides over
                // it.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
        // The helper listens on recyclerView, so it keeps working when filterItemList sets a new
        // adapter on the same view.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Reloads the whole table with getsalesdetails. isSetPax allows the first load to open the
     * guest dialog; printkot passes false when it reloads after printing, so the dialog does not
     * appear again.
     */
    public void firsttimeAdd(final boolean isSetPax) {
        try {
            // A detached fragment sends nothing, because every later step reads the activity's
            // intent and resources.
            if (getActivity() == null) {
                return;
            }
            requestQueue = getRequestQueue();
            showDialog();
            final String URL = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
            final Map<String, String> params = new HashMap<>();
            params.put("action", "getsalesdetails");
            params.put("token", userSessionManager.gettoken());
            params.put("tabid", "T" + getActivity().getIntent().getIntExtra("id", 0));
            params.put("getdatafirsttime", "true");
            Log.d("POS_getsalesdetails", URL + MyContext.getLinkParam(paramsForLog(params).toString()));
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (!response.trim().equals("")) {
                        Log.d("POS_getsalesdetails", response);
                        try {
                            JSONObject jsnobj = new JSONObject(response.trim());
                            if (jsnobj.has("status") && jsnobj.getString("status").equalsIgnoreCase("success")) {
                                // totalitem may arrive as a JSON number or as a string, and both
                                // are accepted. Any other type, or a missing key, leaves 0.
                                int totalItem = 0;
                                if (jsnobj.has("totalitem")) {
                                    if (jsnobj.get("totalitem") instanceof Integer) {
                                        totalItem = jsnobj.getInt("totalitem");
                                    } else if (jsnobj.get("totalitem") instanceof String) {
                                        totalItem = Integer.parseInt(jsnobj.getString("totalitem"));
                                    }
                                }
                                // The guest dialog opens only on the TerminalProduct branch, with
                                // ask-pax enabled, isSetPax true, no items yet and a status extra
                                // of "open". The status extra must be present, because trim is
                                // called on it.
                                if ((diagonalInches >= 6.5) || (Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet())) {

                                    if (getActivity().getIntent() != null) {
                                        String status = getActivity().getIntent().getStringExtra("status").trim();
                                        if (userSessionManager.isAskPax() && isSetPax && totalItem == 0 && !TextUtils.isEmpty(status) && status.equalsIgnoreCase("open")) {
                                            alertDialogAddGuest();

                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs once: the flag is cleared before generateinvoice, so later reloads do
                    // not restart checkout. In that case the spinner stays up, because
                    // generateinvoice shows it and its own callbacks hide it.
                    if (directClient) {
                        directClient = false;
                        generateinvoice();
                    } else {
                        hideDialog();
                    }
                    // setData runs even when the body is empty or not a success. It then fails to
                    // parse or skips the rebuild, and only sorts and redraws the list.
                    setData(response, 1, false, false, false);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideDialog();
                    String msg = "";
                    if (error instanceof TimeoutError) {
                        msg = ERROR_TIME_OUT;
                    } else if (error instanceof NoConnectionError) {
                        msg = ERROR_NO_CONNECTION;
                    } else if (error instanceof AuthFailureError) {
                        msg = ERROR_AUTH_FAIL;
                    } else if (error instanceof ServerError) {
                        msg = ERROR_SERVER;
                    } else if (error instanceof NetworkError) {
                        msg = ERROR_NETWORK;
                    } else if (error instanceof ParseError) {
                        msg = ERROR_PARSE;
                    } else {
                        msg = error.getMessage();
                    }
                    // A plain VolleyError with no message falls back to the generic text, so the
                    // toast is never blank.
                    if (TextUtils.isEmpty(msg)) {
                        msg = getString(R.string.err_msg_something_wrong);
                    }
                    if (!TextUtils.isEmpty(msg) && getActivity() != null) {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return params;
                }

            };
            strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));
            requestQueue.add(strReq);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends instruction and extra-note edits for one row in a single updatecellarray call. For
     * example, ed_value "no onion" with extra_note "spicy" sends instruction "no onion, spicy" and
     * extranotes "spicy". A null argument leaves that field out of the array.
     */
    public void refreshdata(String rowid, String ed_value, String extra_note) throws JSONException {
        requestQueue = getRequestQueue();
        String URL = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
        final Map<String, String> params = new HashMap<>();
        params.put("action", "updatecellarray");
        params.put("token", userSessionManager.gettoken());
        params.put("tabid", "T" + getActivity().getIntent().getIntExtra("id", 0));
        JSONArray updatearray = new JSONArray();
        JSONObject objectInstruction, objectExtraNote;
        if (ed_value != null) {
            objectInstruction = new JSONObject();
            objectInstruction.put("field", "instruction");
            objectInstruction.put("rowid", rowid);
            objectInstruction.put("type", "");
            objectInstruction.put("value", !TextUtils.isEmpty(extra_note) ? ed_value + ", " + extra_note : ed_value);
            updatearray.put(objectInstruction);
        }
        if (extra_note != null) {
            objectExtraNote = new JSONObject();
            objectExtraNote.put("field", "extranotes");
            objectExtraNote.put("rowid", rowid);
            objectExtraNote.put("type", "");
            objectExtraNote.put("value", extra_note);
            updatearray.put(objectExtraNote);
        }


        // The JSON array is Base64-encoded with DEFAULT flags, which wrap long output with line
        // breaks, and is posted as one field.
        params.put("updatearray", Base64.encodeToString(updatearray.toString().getBytes(), Base64.DEFAULT));
        Log.d("POS_updatecell_instruction", URL + MyContext.getLinkParam(paramsForLog(params).toString()));
        StringRequest strReq = new StringRequest(Request.Method.POST,
                URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideDialog();
                if (!response.trim().equals("")) {
                    Log.d("POS_updatecell_instruction", response);
                }
                // The response refreshes the list with i = 0 and updatePax false, so no quantity
                // or guest follow-up is sent.
                setData(response, 0, false, false, false);
                hidebar();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                String msg;
                if (error instanceof TimeoutError) {
                    msg = ERROR_TIME_OUT;
                } else if (error instanceof NoConnectionError) {
                    msg = ERROR_NO_CONNECTION;
                } else if (error instanceof AuthFailureError) {
                    msg = ERROR_AUTH_FAIL;
                } else if (error instanceof ServerError) {
                    msg = ERROR_SERVER;
                } else if (error instanceof NetworkError) {
                    msg = ERROR_NETWORK;
                } else if (error instanceof ParseError) {
                    msg = ERROR_PARSE;
                } else {
                    msg = error.getMessage();
                }
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));
        requestQueue.add(strReq);
    }

    /**
     * Adds one unit of the product with this id to the table. The response describes the whole
     * table, including its "lastadded" row id. setData is called with isFirstTime, updatePax and
     * tagPriceOnce all true, which allows guest tagging and the quantity-bar follow-up for that
     * row.
     */
    public void AddData(int id) {

        requestQueue = getRequestQueue();
        showDialog();
        int RID = getActivity().getIntent().getIntExtra("id", 0);
        UrlKey = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
        final Map<String, String> params = new HashMap<>();
        params.put("action", "getproductbyproduct");
        params.put("token", userSessionManager.gettoken());
        params.put("product", String.valueOf(id));
        params.put("tabid", "T" + RID);
        Log.d("POS_getproductbyproduct", UrlKey + MyContext.getLinkParam(paramsForLog(params).toString()));
        StringRequest strReq = new StringRequest(Request.Method.POST,
                UrlKey, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideDialog();
                if (!response.trim().equals("")) {
                    Log.d("POS_getproductbyproduct", response);
                }
                btnkot.setText(getString(R.string.lbl_print_kot));
                setData(response, 0, true, true, true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                String msg;
                if (error instanceof TimeoutError) {
                    msg = ERROR_TIME_OUT;
                } else if (error instanceof NoConnectionError) {
                    msg = ERROR_NO_CONNECTION;
                } else if (error instanceof AuthFailureError) {
                    msg = ERROR_AUTH_FAIL;
                } else if (error instanceof ServerError) {
                    msg = ERROR_SERVER;
                } else if (error instanceof NetworkError) {
                    msg = ERROR_NETWORK;
                } else if (error instanceof ParseError) {
                    msg = ERROR_PARSE;
                } else {
                    msg = error.getMessage();
                }
                if (msg != null) {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));
        requestQueue.add(strReq);
    }

    /**
     * Deletes one row, recording the session user id and, when present, a reason. A response whose
     * status is anything but "error" refreshes the list. When isPrintable is true, it then prints
     * through the same branch as printKotProcess.
     */
    public void delete(String rowid, final String reason, final boolean isPrintable) {
        showDialog();
        requestQueue = getRequestQueue();
        final int RID = getActivity().getIntent().getIntExtra("id", 0);
        final Map<String, String> params = new HashMap<>();
        params.put("action", "deleterow");
        params.put("token", userSessionManager.gettoken());
        params.put("rowid", rowid);
        params.put("aid", userSessionManager.getUserId());
        // A null reason leaves the key out entirely rather than sending an empty value.
        if (reason != null)
            params.put("reason", reason);
        params.put("tabid", "T" + RID);
        String URL = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
        Log.d("POS_deleterow", URL + MyContext.getLinkParam(paramsForLog(params).toString()));
        StringRequest strReq = new StringRequest(Request.Method.POST,
                URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideDialog();
                if (!response.trim().equals("")) {
                    Log.d("POS_deleterow", response);
                }
                try {
                    JSONObject jsnobj = new JSONObject(response);
                    // The label was just set to print mode, so the label check below always
                    // chooses printkot, directly or after updatePrintFromDevice.
                    if (!jsnobj.get("status").equals("error")) {
                        btnkot.setText(getString(R.string.lbl_print_kot));
                        setData(response, 0, false, false, false);
                        if (isPrintable) {
                            if (userSessionManager.getKeyKotPrinterPriority() == PrinterList.BT_PRINTER || userSessionManager.getKeyKotPrinterPriority() == PrinterList.GEN_PRINTER) {
                                updatePrintFromDevice();
                            } else {
                                if (btnkot.getText().toString().trim().equals(getString(R.string.lbl_print_kot))) {
                                    printkot();
                                } else if (btnkot.getText().toString().trim().equals(getString(R.string.btn_lbl_reprint_kot))) {
                                    newPrintKot(printKOts);
                                }
                            }
                        }
                    } else {
                        // On an error status the server message is shown, and the swiped row is
                        // redrawn in place.
                        Toast.makeText(getActivity(), jsnobj.getString("msg"), Toast.LENGTH_SHORT).show();
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                String msg;
                if (error instanceof TimeoutError) {
                    msg = ERROR_TIME_OUT;
                } else if (error instanceof NoConnectionError) {
                    msg = ERROR_NO_CONNECTION;
                } else if (error instanceof AuthFailureError) {
                    msg = ERROR_AUTH_FAIL;
                } else if (error instanceof ServerError) {
                    msg = ERROR_SERVER;
                } else if (error instanceof NetworkError) {
                    msg = ERROR_NETWORK;
                } else if (error instanceof ParseError) {
                    msg = ERROR_PARSE;
                } else {
                    msg = error.getMessage();
                }
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));
        requestQueue.add(strReq);
    }

    /**
     * Offers the type prices of one row. Each typeprice entry is keyed by type id and holds a name
     * and a price. Entries whose price is null, blank or not above 0 after converting a comma to a
     * dot are dropped, and the rest are sorted. For example, {"3": {"name": "Large", "price":
     * "2,50"}} gives one option, type 3 at "2,50". A price that is not numeric throws
     * NumberFormatException, which is not caught here.
     */
    public void updateprice(JSONObject pricelist, String pName, String rowid) {
        List<PriceList> priceLists = new ArrayList<>();
        try {
            // Parsing the object's string form gives a new object to iterate.
            JSONObject jobj = new JSONObject(String.valueOf(pricelist));
            Iterator<String> iter = jobj.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                JSONObject value = jobj.getJSONObject(key);
                String name = value.getString("name");
                String price = "null";
                if (!String.valueOf(value.get("price")).equals("null"))
                    price = value.getString("price");
                if (!price.equals("null") && !price.trim().equals("") && Double.parseDouble(price.replace(",", ".")) > 0) {
                    PriceList list = new PriceList(key, price, name);
                    priceLists.add(list);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();

        } finally {
            // Sorting in finally keeps and orders the entries parsed before a malformed one.
            Collections.sort(priceLists);
        }
        final Dialog dialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog = new Dialog(getActivity(), R.style.stylefordialogprice);
        } else {
            dialog = new Dialog(getActivity(), R.style.stylefordialogprice);
        }
        dialog.setContentView(R.layout.pricelayout);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView txtview = (TextView) dialog.findViewById(R.id.txtprice);
        txtview.setTextSize(fontSize);
        txtview.setText(pName);
        RecyclerView recyclerpop = (RecyclerView) dialog.findViewById(R.id.recyclerprice);
        recyclerpop.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerpop.setHasFixedSize(true);
        recyclerpop.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        recyclerpop.setAdapter(new PriceAdapter(getActivity(), priceLists));

        recyclerpop.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerpop, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The chosen entry's type id and original price text go to pricedata, together
                // with the row id passed in.
                pricedata(priceLists.get(position).getType_id(), priceLists.get(position).getPrice(), rowid);
                dialog.dismiss();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        dialog.getWindow().setFlags(8, 8);
        // The dialog is shown only when at least one price survives the filter; otherwise the tap
        // on the row has no visible effect.
        if (priceLists.size() > 0)
            dialog.show();
        dialog.getWindow().getDecorView().setSystemUiVisibility(4098);
        dialog.getWindow().clearFlags(8);
    }

    /**
     * Updates in two steps: first the row's type_id; then, only when the chosen price is neither
     * "0.00" nor "null", the row's selling price. Only the last response of the chain reaches
     * setData, and the spinner stays up until then.
     */
    public void pricedata(final String type_id, final String price, final String rowid) {
        requestQueue = getRequestQueue();
        showDialog();
        String URL = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
        final int tabid = getActivity().getIntent().getIntExtra("id", 0);
        final Map<String, String> params = new HashMap<>();
        params.put("action", "updatecell");
        params.put("token", userSessionManager.gettoken());
        params.put("rowid", rowid);
        params.put("field", "type_id");
        params.put("value", type_id);
        params.put("update", "true");
        params.put("tabid", "T" + tabid);
        Log.d("POS_typeid", URL + MyContext.getLinkParam(paramsForLog(params).toString()));
        final StringRequest strReq = new StringRequest(Request.Method.POST,
                URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!response.trim().equals("")) {
                    Log.d("POS_typeid", response);
                }
                // A type with its own price also updates the selling price
                if (!price.equals("0.00") && !price.equals("null")) {
                    final Map<String, String> params = new HashMap<>();
                    params.put("action", "updatecell");
                    params.put("token", userSessionManager.gettoken());
                    params.put("rowid", rowid);
                    params.put("field", "selling");
                    params.put("value", price);
                    params.put("update", "true");
                    params.put("tabid", "T" + tabid);
                    Log.d("POS_updatecell_selling", URL + MyContext.getLinkParam(paramsForLog(params).toString()));
                    StringRequest strReq = new StringRequest(Request.Method.POST,
                            URL, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            hideDialog();
                            if (!response.trim().equals("")) {
                                Log.d("POS_updatecell_selling", response);
                            }
                            // The selling update's response refreshes the list and hides the
                            // spinner, which stayed up since the type request.
                            setData(response, 0, false, false, false);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            hideDialog();
                            String msg;
                            if (error instanceof TimeoutError) {
                                msg = ERROR_TIME_OUT;
                            } else if (error instanceof NoConnectionError) {
                                msg = ERROR_NO_CONNECTION;
                            } else if (error instanceof AuthFailureError) {
                                msg = ERROR_AUTH_FAIL;
                            } else if (error instanceof ServerError) {
                                msg = ERROR_SERVER;
                            } else if (error instanceof NetworkError) {
                                msg = ERROR_NETWORK;
                            } else if (error instanceof ParseError) {
                                msg = ERROR_PARSE;
                            } else {
                                msg = error.getMessage();
                            }
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                        }
                    }) {

                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            return params;
                        }

                    };
                    strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));
                    requestQueue.add(strReq);
                } else {
                    // Without a usable price, the type update's own response refreshes the list.
                    hideDialog();
                    setData(response, 0, false, false, false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                String msg;
                if (error instanceof TimeoutError) {
                    msg = ERROR_TIME_OUT;
                } else if (error instanceof NoConnectionError) {
                    msg = ERROR_NO_CONNECTION;
                } else if (error instanceof AuthFailureError) {
                    msg = ERROR_AUTH_FAIL;
                } else if (error instanceof ServerError) {
                    msg = ERROR_SERVER;
                } else if (error instanceof NetworkError) {
                    msg = ERROR_NETWORK;
                } else if (error instanceof ParseError) {
                    msg = ERROR_PARSE;
                } else {
                    msg = error.getMessage();
                }
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));
        requestQueue.add(strReq);
    }

    /**
     * Sets the displayed quantity of one row. The text is sent as given, so "1.5" reaches the
     * server unchanged. Its response goes to setData with updatePax false, so it cannot trigger
     * another SetQnt.
     */
    public void SetQnt(final String rowid, String qnt) {
        if (!qnt.equals("")) {
            requestQueue = getRequestQueue();
            showDialog();
            UrlUpdatekey = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
            final Map<String, String> params = new HashMap<>();
            params.put("action", "updatecell");
            params.put("token", userSessionManager.gettoken());
            params.put("rowid", rowid);
            params.put("field", "qntdisplay");
            params.put("value", qnt);
            params.put("update", "true");
            params.put("tabid", "T" + getActivity().getIntent().getIntExtra("id", 0));
            Log.d("POS_updatecell_qntdisplay", UrlUpdatekey + MyContext.getLinkParam(paramsForLog(params).toString()));
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    UrlUpdatekey, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    hideDialog();
                    if (!response.trim().equals("")) {
                        Log.d("POS_updatecell_qntdisplay", response);
                    }
                    // The refreshed list shows the new quantity and line total, since setData
                    // recomputes totals from each row's qntdisplay.
                    setData(response, 0, false, false, false);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideDialog();
                    String msg;
                    if (error instanceof TimeoutError) {
                        msg = ERROR_TIME_OUT;
                    } else if (error instanceof NoConnectionError) {
                        msg = ERROR_NO_CONNECTION;
                    } else if (error instanceof AuthFailureError) {
                        msg = ERROR_AUTH_FAIL;
                    } else if (error instanceof ServerError) {
                        msg = ERROR_SERVER;
                    } else if (error instanceof NetworkError) {
                        msg = ERROR_NETWORK;
                    } else if (error instanceof ParseError) {
                        msg = ERROR_PARSE;
                    } else {
                        msg = error.getMessage();
                    }
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return params;
                }

            };
            strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));
            requestQueue.add(strReq);
        } else {
            Toast.makeText(getActivity(), R.string.err_msg_enter_quantity, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Attaches tag id to a row with the given price. The id is sent both as "update" and as
     * "field", and the price as "value". The response is only logged, so the list and totals on
     * screen are not rebuilt from it.
     */
    public void AddTag(String rowid, int id, double price) {
        showDialog();
        requestQueue = getRequestQueue();
        String URL = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
        final Map<String, String> params = new HashMap<>();
        params.put("action", "updatecell");
        params.put("token", userSessionManager.gettoken());
        params.put("tabid", "T" + getActivity().getIntent().getIntExtra("id", 0));
        params.put("type", "tags");
        params.put("rowid", rowid);
        params.put("update", String.valueOf(id));
        params.put("value", String.valueOf(price));
        params.put("field", String.valueOf(id));
        Log.d("POS_tags", URL + MyContext.getLinkParam(paramsForLog(params).toString()));
        StringRequest strReq = new StringRequest(Request.Method.POST,
                URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Hides the spinner and logs; nothing reaches setData from this call.
                hideDialog();
                if (!response.trim().equals("")) {
                    Log.d("POS_tags", response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                String msg;
                if (error instanceof TimeoutError) {
                    msg = ERROR_TIME_OUT;
                } else if (error instanceof NoConnectionError) {
                    msg = ERROR_NO_CONNECTION;
                } else if (error instanceof AuthFailureError) {
                    msg = ERROR_AUTH_FAIL;
                } else if (error instanceof ServerError) {
                    msg = ERROR_SERVER;
                } else if (error instanceof NetworkError) {
                    msg = ERROR_NETWORK;
                } else if (error instanceof ParseError) {
                    msg = ERROR_PARSE;
                } else {
                    msg = error.getMessage();
                }
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));
        requestQueue.add(strReq);
    }

    /**
     * Removes a tag from a row: "delete" carries the id passed in, and "typeid" the tag's type. As
     * with AddTag, the response is only logged.
     */
    public void RemoveTag(String id, int tags_id) {
        showDialog();
        requestQueue = getRequestQueue();
        String URL = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
        final Map<String, String> params = new HashMap<>();
        params.put("action", "deletetag");
        params.put("token", userSessionManager.gettoken());
        params.put("delete", id);
        params.put("tabid", "T" + getActivity().getIntent().getIntExtra("id", 0));
        params.put("type", "tags");
        params.put("typeid", String.valueOf(tags_id));
        Log.d("POS_deletetag", URL + MyContext.getLinkParam(paramsForLog(params).toString()));
        StringRequest strReq = new StringRequest(Request.Method.POST,
                URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideDialog();
                if (!response.trim().equals("")) {
                    Log.d("POS_deletetag", response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                String msg;
                if (error instanceof TimeoutError) {
                    msg = ERROR_TIME_OUT;
                } else if (error instanceof NoConnectionError) {
                    msg = ERROR_NO_CONNECTION;
                } else if (error instanceof AuthFailureError) {
                    msg = ERROR_AUTH_FAIL;
                } else if (error instanceof ServerError) {
                    msg = ERROR_SERVER;
                } else if (error instanceof NetworkError) {
                    msg = ERROR_NETWORK;
                } else if (error instanceof ParseError) {
                    msg = ERROR_PARSE;
                } else {
                    msg = error.getMessage();
                }
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));
        requestQueue.add(strReq);
    }

    /**
     * Sends a new selling price for one row. The text has its comma turned into a dot and is
     * parsed, then formatted by customFormat.getNoWithDecimal. For example, "12,5" is sent as 12.5
     * in that format. Input that does not parse is logged, and 0 is sent.
     */
    public void ModifyPrice(String id, String price) {
        showDialog();
        requestQueue = getRequestQueue();
        double Ndouble = 0;
        try {
            Ndouble = Double.parseDouble(price.replace(",", "."));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        UrlUpdatekey = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
        final Map<String, String> params = new HashMap<>();
        params.put("action", "updatecell");
        params.put("token", userSessionManager.gettoken());
        params.put("rowid", id);
        params.put("field", "selling");
        // The formatted value is sent, not the raw text.
        params.put("value", customFormat.getNoWithDecimal(Ndouble));
        params.put("update", "true");
        params.put("tabid", "T" + getActivity().getIntent().getIntExtra("id", 0));
        Log.d("POS_updatecell_selling", UrlUpdatekey + MyContext.getLinkParam(paramsForLog(params).toString()));
        StringRequest strReq = new StringRequest(Request.Method.POST,
                UrlUpdatekey, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideDialog();
                if (!response.trim().equals("")) {
                    Log.d("POS_updatecell_selling", response);
                }
                setData(response, 0, false, false, false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                String msg;
                if (error instanceof TimeoutError) {
                    msg = ERROR_TIME_OUT;
                } else if (error instanceof NoConnectionError) {
                    msg = ERROR_NO_CONNECTION;
                } else if (error instanceof AuthFailureError) {
                    msg = ERROR_AUTH_FAIL;
                } else if (error instanceof ServerError) {
                    msg = ERROR_SERVER;
                } else if (error instanceof NetworkError) {
                    msg = ERROR_NETWORK;
                } else if (error instanceof ParseError) {
                    msg = ERROR_PARSE;
                } else {
                    msg = error.getMessage();
                }
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));
        requestQueue.add(strReq);
    }

    /**
     * Saves the order through the async client. i == 1 marks a user-started save: only then does
     * it show the spinner and act on the response, while any other value posts silently. Without a
     * network, it shows a toast and sends nothing.
     */
    public void saveorder(final int i) {

        // Only i == 1 shows the spinner, and only i == 1 hides it again in the callbacks.
        if (i == 1) {
            showDialog();
        }
        final String URL = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
        RequestParams params = new RequestParams();
        params.put("action", "resume");
        // RequestParams takes booleans and ints directly, unlike the string maps given to Volley.
        params.put("saveorder", true);
        params.put("tabid", "T" + getActivity().getIntent().getIntExtra("id", 0));
        params.put("token", userSessionManager.gettoken());
        params.put("restaurantpos", 1);
        params.put("verifywithother", true);

        if (internetConnection.isNetworkAvailable(getActivity())) {
            client.post(getActivity(), URL, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (i == 1) {
                        try {
                            JSONObject jsnobj = new JSONObject(new String(responseBody));
                            // On success the TerminalProduct branch notifies the host, and the
                            // server message is shown on both branches.
                            if (jsnobj.get("status").equals("success")) {
                                if ((diagonalInches >= 6.5) || (Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet())) {
                                    confirmationchaeck.confirmflag();
                                }
                                Toast.makeText(getActivity(), jsnobj.getString("msg"), Toast.LENGTH_SHORT).show();
                            } else {
                                // A failure response without "redirect" throws here and skips the
                                // toast; hideDialog below still runs after the catch.
                                if (jsnobj.getString("redirect").trim().equals("1")) {
                                    getActivity().onBackPressed();
                                }
                                Toast.makeText(getActivity(), jsnobj.getString("msg"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        hideDialog();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (i == 1) {
                        hideDialog();
                    }
                    // A failed save is only logged, and the user sees no toast.
                    Log.d("POS_Error", "->" + error.getMessage());
                }

            });
        } else {
            if (i == 1) {
                hideDialog();
            }
            Toast.makeText(getActivity(), R.string.lbl_msg_no_connection, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the server to create KOTs for the table. With the utility printer priority it adds
     * utility=1 and afterwards forwards the whole response to postToPrinterUtility. When kotmaster
     * is an array, printkots is kept in printKOts, btnkot switches to reprint and newPrintKot
     * prints now. Finally it reloads the table with firsttimeAdd(false).
     */
    public void printkot() {
        requestQueue = getRequestQueue();
        showDialog();
        final String URL = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
        final Map<String, String> params = new HashMap<>();
        params.put("action", "printkot");
        if (userSessionManager.getKeyKotPrinterPriority() == PrinterList.UTILITY_PRINTER) {
            params.put("utility", "1");
        }
        params.put("token", userSessionManager.gettoken());
        params.put("tabid", "T" + getActivity().getIntent().getIntExtra("id", 0));
        params.put("verifywithother", "true");
        Log.d("POS_printkot", URL + MyContext.getLinkParam(paramsForLog(params).toString()));
        StringRequest strReq = new StringRequest(Request.Method.POST,
                URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideDialog();
                if (!response.trim().equals("")) {
                    Log.d("POS_printkot", response);
                }
                try {
                    JSONObject jsnobj = new JSONObject(response);
                    if (jsnobj.get("status").equals("success")) {
                        if ((diagonalInches >= 6.5) || (Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet())) {
                            confirmationchaeck.confirmflag();
                        }
                        // When kotmaster is not an array, nothing is stored or printed, and the
                        // button keeps its print label.
                        if (jsnobj.get("kotmaster") instanceof JSONArray) {
                            kotmaster = jsnobj.getJSONArray("kotmaster");
                            printKOts = jsnobj.getJSONObject("printkots");
                            btnkot.setText(R.string.btn_lbl_reprint_kot);
                            newPrintKot(jsnobj.getJSONObject("printkots"));
                        }
                        Toast.makeText(getActivity(), jsnobj.getString("msg"), Toast.LENGTH_SHORT).show();

                        // Cleared before the reload, so the reload cannot jump into
                        // generateinvoice.
                        directClient = false;
                        firsttimeAdd(false);
                        // The utility printer receives the same response after the reload has been
                        // started. newPrintKot prints nothing for this priority and only collects
                        // the ticket data.
                        if (userSessionManager.getKeyKotPrinterPriority() == PrinterList.UTILITY_PRINTER) {
                            postToPrinterUtility(jsnobj);
                        }
                    } else {
                        // An unsuccessful status shows the server's msg; the spinner was already
                        // hidden at the top of the callback.
                        hideDialog();
                        Toast.makeText(getActivity(), jsnobj.getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                String msg;
                if (error instanceof TimeoutError) {
                    msg = ERROR_TIME_OUT;
                } else if (error instanceof NoConnectionError) {
                    msg = ERROR_NO_CONNECTION;
                } else if (error instanceof AuthFailureError) {
                    msg = ERROR_AUTH_FAIL;
                } else if (error instanceof ServerError) {
                    msg = ERROR_SERVER;
                } else if (error instanceof NetworkError) {
                    msg = ERROR_NETWORK;
                } else if (error instanceof ParseError) {
                    msg = ERROR_PARSE;
                } else {
                    msg = error.getMessage();
                }
                if (!TextUtils.isEmpty(msg))
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));
        requestQueue.add(strReq);
    }

    /**
     * The verifier checks the TLS session against the fixed name in R.string.utilityhostname,
     * using the platform's default verifier, instead of the host actually connected to.
     */
    private HostnameVerifier getHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                String CNStr = getString(R.string.utilityhostname);
                return hv.verify(CNStr, session);

            }
        };
    }

    /**
     * Wraps the printkot response as {"data": response}, URL-encodes it into a "data=" form body
     * and posts it to the utility URL. The URL comes from replacing the utilityreplacestring
     * resource with the session's utility IP. A URL containing ":8080" uses a plain queue; any
     * other is rewritten to https and uses a HurlStack whose connections get the verifier above.
     */
    private void postToPrinterUtility(JSONObject finalObject) {
        try {
            JSONObject object = new JSONObject();
            object.put("data", finalObject);
            Log.d("SEND DATA", object.toString());
            final String requestBody = "data=" + URLEncoder.encode(object.toString(), "utf-8");
            // replaceAll treats the utilityreplacestring resource as a regular expression and the
            // IP as the replacement text.
            String url = getString(R.string.utility_url).replaceAll(getString(R.string.utilityreplacestring), userSessionManager.getKeyKOTPrinterUtilityIpAddress());
            HurlStack hurlStack = new HurlStack() {
                @Override
                protected HttpURLConnection createConnection(URL url) throws IOException {
                    // This stack is used only for the URL rewritten to https below, which is why
                    // the cast to HttpsURLConnection holds.
                    HttpsURLConnection httpsURLConnection = (HttpsURLConnection) super.createConnection(url);
                    try {
                        httpsURLConnection.setHostnameVerifier(getHostnameVerifier());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return httpsURLConnection;
                }
            };
            showDialog();
            Log.d("debug", url);
            final RequestQueue requestQueue;
            // A new queue is created for each call and stopped in both listeners once its single
            // request finishes.
            if (url.contains(":8080")) {
                requestQueue = Volley.newRequestQueue(getContext());
            } else {
                url = url.replace("http", "https");
                requestQueue = Volley.newRequestQueue(getContext(), hurlStack);
            }

            // Request a string response from the provided URL.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Stopping right away releases this one-off queue's dispatcher threads.
                    requestQueue.stop();
                    Log.e("VOLLEY", response);
                    // When the reply has a status, a toast shows its msg, or "ERROR" when msg is
                    // missing or empty.
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("status")) {
                                String message = "ERROR";
                                if (jsonObject.has("msg") && !TextUtils.isEmpty(jsonObject.getString("msg"))) {
                                    message = jsonObject.getString("msg");
                                }
                                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException | NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                    hideDialog();
                    hidebar();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    requestQueue.stop();
                    hideDialog();
                    hidebar();
                    String msg;
                    if (error instanceof TimeoutError) {
                        msg = ERROR_TIME_OUT;
                    } else if (error instanceof NoConnectionError) {
                        msg = ERROR_NO_CONNECTION;
                    } else if (error instanceof AuthFailureError) {
                        msg = ERROR_AUTH_FAIL;
                    } else if (error instanceof ServerError) {
                        msg = ERROR_SERVER;
                    } else if (error instanceof NetworkError) {
                        msg = ERROR_NETWORK;
                    } else if (error instanceof ParseError) {
                        msg = ERROR_PARSE;
                    } else {
                        msg = error.getMessage();
                    }
                    // A detached fragment skips the toast, because there is no context to show it
                    // in.
                    if (getContext() != null)
                        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                public byte[] getBody() {
                    // The body is the encoded form string built above, sent as UTF-8 bytes.
                    try {
                        return requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        uee.printStackTrace();
                        return null;
                    }
                }

                // The declared content type is JSON, though the body is the "data=" form string.
                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));
            requestQueue.add(stringRequest);


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the printkots object, one entry per ticket, into PrintData. For the generic printer,
     * each ticket's ip, port, size and extra printers are read, with the session IP, 9100 and "0"
     * as fallbacks. printerip, printerport and printerSize are fields, so each ticket overwrites
     * them before generateKotPrint reads them. Generic printing happens per ticket with a
     * one-second pause, and Bluetooth prints the collected list once at the end.
     */
    private void newPrintKot(JSONObject POBj) {

        try {
            Iterator<String> iter = POBj.keys();
            List<PrintData> printDataList = new ArrayList<>();
            while (iter.hasNext()) {
                List<PrinterKOT> printerKOTS = new ArrayList<>();
                String key = iter.next();
                JSONObject printObject = POBj.getJSONObject(key);
                PrintData printData = new PrintData();
                // With the pick-up setting "1", the labels read Drop Off and Pick UP instead of
                // Takeaway and Home Delivery. Home delivery is checked second, so it wins when
                // both flags are "1".
                if (printObject.has("takeaway") && printObject.getString("takeaway").equals("1")) {
                    if (userSessionManager.getPickUp().equalsIgnoreCase("1")) {
                        printData.setTableName("Drop Off");
                    } else {
                        printData.setTableName("Takeaway");
                    }
                }
                if (printObject.has("homedelivery") && printObject.getString("homedelivery").equals("1")) {
                    if (userSessionManager.getPickUp().equalsIgnoreCase("1")) {
                        printData.setTableName("Pick UP");
                    } else {
                        printData.setTableName("Home Delivery");
                    }
                }
                // Only the generic printer reads per-ticket addresses; the Bluetooth path uses the
                // session MAC address instead.
                if (userSessionManager.getKeyKotPrinterPriority() == PrinterList.GEN_PRINTER) {
                    if (printObject.has("ip")) {
                        if (!printObject.isNull("ip") && !printObject.getString("ip").trim().equals("")) {
                            printerip = printObject.getString("ip");
                        } else {
                            printerip = userSessionManager.getKeyKotPrinterIpAddress();
                        }
                    } else {
                        printerip = userSessionManager.getKeyKotPrinterIpAddress();
                    }
                    // For example, a port of null or "" falls back to 9100, while "9101" is kept
                    // as text and parsed in generateKotPrint.
                    if (printObject.has("port")) {
                        if (!printObject.isNull("port") && !printObject.getString("port").trim().equals("")) {
                            printerport = printObject.getString("port");
                        } else {
                            printerport = String.valueOf(9100);
                        }
                    } else {
                        printerport = String.valueOf(9100);
                    }
                    if (printObject.has("size")) {
                        if (!printObject.isNull("size") && !printObject.getString("size").trim().equals("")) {
                            printerSize = printObject.getString("size");
                        } else {
                            printerSize = "0";
                        }
                    } else {
                        printerSize = "0";
                    }
                    // Extra printers print the same ticket. Each one keeps only the non-empty ip,
                    // port and size values; generateKotPrint later skips any printer lacking ip or
                    // port.
                    if (printObject.has("printers")) {
                        if (printObject.get("printers") instanceof JSONObject) {
                            JSONObject jsonObject = printObject.getJSONObject("printers");
                            printerKOTS.clear();
                            Iterator<String> iterator = jsonObject.keys();
                            while (iterator.hasNext()) {
                                JSONObject object = jsonObject.getJSONObject(iterator.next());
                                PrinterKOT printerKOT = new PrinterKOT();
                                if (object.has("ip") && !TextUtils.isEmpty(object.getString("ip")))
                                    printerKOT.setId(object.getString("ip"));
                                if (object.has("port") && !TextUtils.isEmpty(object.getString("port")))
                                    printerKOT.setPort(object.getString("port"));
                                if (object.has("size") && !TextUtils.isEmpty(object.getString("size")))
                                    printerKOT.setSize(object.getString("size"));
                                printerKOTS.add(printerKOT);
                            }
                        }
                    }
                }

                if (printObject.has("kotid"))
                    printData.setKotId(printObject.getString("kotid"));
                if (printObject.has("date"))
                    printData.setDate(printObject.getString("date"));
                if (printObject.has("time"))
                    printData.setTime(printObject.getString("time"));
                // Every item goes through setKotDetails, is filled through getKotDetails, and is
                // then added to getDetailsList.
                if (printObject.has("kotitem")) {
                    JSONObject jsonObject = printObject.getJSONObject("kotitem");
                    Iterator<String> iograped = jsonObject.keys();
                    while (iograped.hasNext()) {
                        JSONObject values = jsonObject.getJSONObject(iograped.next());
                        printData.setKotDetails();
                        printData.getKotDetails().setGroupName(values.getString("group"));
                        String str = null;
                        // For example, qnt "2", item "Tea" and type "Large" give "2 X Tea Large".
                        // An empty type adds nothing.
                        if (values.has("qnt")) {
                            str = values.getString("qnt") + " X ";
                        }
                        if (values.has("item")) {
                            str += values.getString("item");
                        }
                        if (values.has("type") && !values.getString("type").equals(""))
                            str += " " + values.getString("type");
                        if (values.has("status")) {
                            printData.getKotDetails().setStatus(values.getString("status"));
                        }
                        printData.getKotDetails().setItemWithQntAndType(str);
                        // Each tag becomes its own line; for example, ["Sugar", "Milk"] gives "  +
                        // Sugar\n  + Milk\n". An empty array sets no tags.
                        if (values.get("tags") instanceof JSONArray) {
                            JSONArray tags = values.getJSONArray("tags");
                            if (tags.length() > 0) {
                                String str1 = null;
                                for (int i = 0; i < tags.length(); i++) {
                                    if (str1 == null) {
                                        str1 = "  + " + tags.getString(i) + "\n";
                                    } else {
                                        if (i == tags.length() - 1) {
                                            str1 += "  + " + tags.getString(i) + "\n";
                                        } else {
                                            str1 += "  + " + tags.getString(i) + "\n";
                                        }
                                    }
                                }
                                printData.getKotDetails().setTags(str1);
                            }
                        }
                        // A non-blank instruction prints on its own line, as "\n  * " + text +
                        // "\n".
                        if (values.has("instruction") && !values.getString("instruction").trim().equals("") && values.getString("instruction") != null) {
                            printData.getKotDetails().setInstruction("\n  * " + values.getString("instruction") + "\n");
                        }
                        printData.getDetailsList().add(printData.getKotDetails());
                    }
                }
                // Builds up to five lines: name and phone, address and address2, city and pin,
                // state and country, then the GST number. A line is ended only if one of its parts
                // was non-blank, and the result is trimmed. For example, first_name "Guest", phone
                // "100" and city "North" give "Guest 100\nNorth".
                if (printObject.has("client") && printObject.get("client") instanceof JSONObject) {
                    JSONObject client = printObject.getJSONObject("client");
                    String customerDetails = "";
                    boolean isNewLine = false;
                    if (client.has("first_name") && !client.getString("first_name").trim().equals("")) {
                        customerDetails += client.getString("first_name").trim() + " ";
                        isNewLine = true;
                    }
                    if (client.has("last_name") && !client.getString("last_name").trim().equals("")) {
                        customerDetails += client.getString("last_name").trim() + " ";
                        isNewLine = true;
                    }
                    if (client.has("phone") && !client.getString("phone").trim().equals("")) {
                        customerDetails += client.getString("phone").trim();
                        isNewLine = true;
                    }
                    if (isNewLine) {
                        customerDetails += "\n";
                        isNewLine = false;
                    }
                    if (client.has("address") && !client.getString("address").trim().equals("")) {
                        customerDetails += client.getString("address").trim() + " ";
                        isNewLine = true;
                    }
                    if (client.has("address2") && !client.getString("address2").trim().equals("")) {
                        customerDetails += client.getString("address2").trim();
                        isNewLine = true;
                    }
                    if (isNewLine) {
                        customerDetails += "\n";
                        isNewLine = false;
                    }
                    if (client.has("city") && !client.getString("city").trim().equals("")) {
                        customerDetails += client.getString("city").trim() + " ";
                        isNewLine = true;
                    }
                    if (client.has("pin") && !client.getString("pin").trim().equals("")) {
                        customerDetails += client.getString("pin").trim();
                        isNewLine = true;
                    }
                    if (isNewLine) {
                        customerDetails += "\n";
                        isNewLine = false;
                    }
                    if (client.has("state") && !client.getString("state").trim().equals("")) {
                        customerDetails += client.getString("state").trim() + " ";
                        isNewLine = true;
                    }
                    if (client.has("country") && !client.getString("country").trim().equals("")) {
                        customerDetails += client.getString("country").trim();
                        isNewLine = true;
                    }
                    if (isNewLine) {
                        customerDetails += "\n";
                        isNewLine = false;
                    }
                    if (client.has("gstin") && !client.getString("gstin").trim().equals("")) {
                        customerDetails += getString(R.string.lbl_gst_in) + client.getString("gstin").trim();
                        isNewLine = true;
                    }
                    if (isNewLine) {
                        customerDetails += "\n";
                    }
                    printData.setKotClientDetails(customerDetails.trim());
                }
                // A "clientdetails" value of "1" turns client details on, while "datetime" and
                // "tableinfo" set to "1" turn their sections off.
                if (printObject.has("clientdetails") && printObject.getString("clientdetails").trim().equals("1")) {
                    printData.setPrintClientDetails(true);
                }
                if (printObject.has("datetime") && printObject.getString("datetime").trim().equals("1")) {
                    printData.setPrintDateTime(false);
                }
                if (printObject.has("tableinfo") && printObject.getString("tableinfo").trim().equals("1")) {
                    printData.setPrintTableInfo(false);
                }
                if (printObject.has("title") && !printObject.getString("title").trim().equals("")) {
                    printData.setKotTitle(printObject.getString("title").trim());
                }
                if (printObject.has("table")) {
                    printData.setTableId(printObject.getString("table"));
                }
                // The local printData is this ticket, and this.printData is the field. The field
                // is handed the growing list after each ticket, so after the loop it holds every
                // ticket.
                printDataList.add(printData);
                this.printData.setKotBluetoothPrint(printDataList);
                // Generic printing happens inside the loop, with a 1000 ms pause before the next
                // ticket is parsed.
                if (userSessionManager.getKeyKotPrinterPriority() == PrinterList.GEN_PRINTER) {
                    generateKotPrint(printData, printerKOTS);
                    Thread.sleep(1000);
                }

            }
            // Bluetooth prints once, after the loop, using the field that holds every ticket.
            if (userSessionManager.getKeyKotPrinterPriority() == PrinterList.BT_PRINTER) {
                generateKotPrint(this.printData, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // The spinner is hidden even if parsing stops part way through the tickets.
            hideDialog();
        }
    }

    /**
     * Bluetooth is used only when its priority is set and a MAC address other than empty or the
     * literal "Bluetooth" is stored. The generic path requires a stored session IP, even when the
     * ticket supplied its own, and then prints to printerip:printerport. Other priorities print
     * nothing here.
     */
    private void generateKotPrint(PrintData printData, List<PrinterKOT> printerKOTList) {
        if (userSessionManager.getKeyKotPrinterPriority() == PrinterList.BT_PRINTER
                && userSessionManager.getKeyKotPrinterMacAddress() != null
                && !userSessionManager.getKeyKotPrinterMacAddress().equals("")
                && !userSessionManager.getKeyKotPrinterMacAddress().trim().equals("Bluetooth")) {
            bluetoothPrint(printData);
        } else if (userSessionManager.getKeyKotPrinterPriority() == PrinterList.GEN_PRINTER
                && userSessionManager.getKeyKotPrinterIpAddress() != null
                && !userSessionManager.getKeyKotPrinterIpAddress().equals("")) {
            // The port text is parsed here, so a port that is not numeric throws
            // NumberFormatException.
            PrintGeneric.kotPtint(getContext(), printerip, Integer.parseInt(printerport), printData, printerSize);
            // For example, a ticket with one complete extra printer prints twice: first to the
            // main printer, then to the extra one after its call.
            if (printerKOTList != null && printerKOTList.size() > 0) {
                for (PrinterKOT printerKOT : printerKOTList) {
                    String id = printerKOT.getId();
                    String port = printerKOT.getPort();
                    String size = "0";
                    // A missing or empty size prints with "0", matching the main printer's
                    // fallback.
                    if (printerKOT.getSize() != null && !TextUtils.isEmpty(printerKOT.getSize())) {
                        size = printerKOT.getSize();
                    }
                    // The 500 ms pause follows each extra printer that was actually sent to.
                    if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(port)) {
                        try {
                            PrintGeneric.kotPtint(getContext(), id, Integer.parseInt(port), printData, size);
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * With Bluetooth off, the system enable request is started with REQUEST_ENABLE_BT, and the
     * print data is kept for onActivityResult, which prints once the user has enabled it.
     */
    private void bluetoothPrint(PrintData printData) {
        bluetoothAdapter = printBluetooth.getBluetoothAdapter();
        // A null adapter means the device offers no Bluetooth, so only the toast is shown and
        // nothing prints.
        if (bluetoothAdapter == null) {
            Toast.makeText(getActivity(), R.string.err_msg_device_not_supported, Toast.LENGTH_SHORT).show();
        } else {
            if (bluetoothAdapter.isEnabled()) {
                setdevice(printData);
            } else {
                bluetoothPrintData = printData;
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        }
    }

    /**
     * Selects the stored printer by MAC address, then waits 50 ms before checking the connection
     * and printing. If the printer is not connected by then, nothing prints.
     */
    private void setdevice(PrintData printData) {
        printBluetooth.setDevice(bluetoothAdapter, userSessionManager.getKeyKotPrinterMacAddress());

        final PrintData printDataKot = printData;
        // The drawer setting is applied to the data inside the delayed task, just before printing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                printDataKot.setDrawer(userSessionManager.getKeyKotOpenDrawer());
                if (printBluetooth.isConnected()) {
                    // Only the "56 mm" and "80 mm" print-size settings print; any other value
                    // prints nothing.
                    if (userSessionManager.getKeyPrintSize().equals("56 mm")) {
                        printBluetooth.createKotPrintSmall(printDataKot);
                    } else if (userSessionManager.getKeyPrintSize().equals("80 mm")) {
                        printBluetooth.createKotPrintBig(printDataKot);
                    }
                }
            }
        }, 50);
    }

    /**
     * Asks for confirmation, then cancels the whole table, recording the session user id. Success
     * closes the screen with RESULT_OK, and an "error" status shows the server's msg.
     */
    public void cancelorder() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setMessage(R.string.lbl_msg_cancel_order);
        builder.setTitle(R.string.lbl_msg_confirm_cancel);
        builder.setNegativeButton(R.string.lbl_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();
                hidebar();
            }
        });
        // Nothing is sent unless OK is pressed. Cancel only closes the dialog.
        builder.setPositiveButton(R.string.lbl_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                requestQueue = getRequestQueue();
                showDialog();
                String URL = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
                final Map<String, String> params = new HashMap<>();
                params.put("action", "cancelorder");
                params.put("aid", userSessionManager.getUserId());
                params.put("token", userSessionManager.gettoken());
                params.put("tabid", "T" + getActivity().getIntent().getIntExtra("id", 0));
                Log.d("POS_cancelorder", URL + MyContext.getLinkParam(paramsForLog(params).toString()));

                StringRequest strReq = new StringRequest(Request.Method.POST,
                        URL, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideDialog();
                        if (!response.trim().equals("")) {
                            Log.d("POS_cancelorder", response);
                        }

                        try {
                            JSONObject jsnobj = new JSONObject(response.trim());
                            // Statuses other than "error" and "success" leave the screen as it is.
                            if (jsnobj.get("status").equals("error")) {
                                Toast.makeText(getActivity(), jsnobj.getString("msg"), Toast.LENGTH_SHORT).show();
                            } else if (jsnobj.get("status").equals("success")) {
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                                getActivity().overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The confirmation dialog is dismissed only once the response has been
                        // handled, whatever its status.
                        dialog.dismiss();

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideDialog();
                        String msg;
                        if (error instanceof TimeoutError) {
                            msg = ERROR_TIME_OUT;
                        } else if (error instanceof NoConnectionError) {
                            msg = ERROR_NO_CONNECTION;
                        } else if (error instanceof AuthFailureError) {
                            msg = ERROR_AUTH_FAIL;
                        } else if (error instanceof ServerError) {
                            msg = ERROR_SERVER;
                        } else if (error instanceof NetworkError) {
                            msg = ERROR_NETWORK;
                        } else if (error instanceof ParseError) {
                            msg = ERROR_PARSE;
                        } else {
                            msg = error.getMessage();
                        }
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        return params;
                    }

                };
                strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));
                requestQueue.add(strReq);
            }
        });
        Dialog dialog1 = builder.create();
        dialog1.getWindow().setFlags(8, 8);
        dialog1.show();
        dialog1.getWindow().getDecorView().setSystemUiVisibility(4098);
        dialog1.getWindow().clearFlags(8);

    }

    /**
     * Marks the flow as a direct summary, so actionGetTaxSummary opens Invoice. A chosen client's
     * id is stored in the session again before continuing.
     */
    public void checkInvoiceSummery() {
        isDirectInvoiceSummery = true;
        if (isClientSelected) {
            userSessionManager.setClientId(selectedClientId);
            updatePercentage();
        } else {
            actionGetClientByMobile("1234");
        }
    }

    /**
     * Shorter checkout used by the directClient load: resume, then gettaxsummary, then
     * DiscountPage started with request code 1111 and the selected client's phone, name and id. It
     * fills a local InvoiceSummery with only the total.
     */
    public void generateinvoice() {
        requestQueue = getRequestQueue();
        showDialog();
        final String URL = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
        final Map<String, String> params = new HashMap<>();
        params.put("action", "resume");
        params.put("saveorder", "true");
        params.put("tabid", "T" + getActivity().getIntent().getIntExtra("id", 0));
        params.put("token", userSessionManager.gettoken());
        params.put("restaurantpos", "1");

        StringRequest strReq = new StringRequest(Request.Method.POST,
                URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!response.trim().equals("")) {
                    Log.d("POS_resume", response);
                }
                try {
                    JSONObject jsnobj = new JSONObject(response);
                    // Any status other than "error" continues to the tax summary.
                    if (!jsnobj.get("status").equals("error")) {
                        if ((diagonalInches >= 6.5) || (Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet())) {
                            confirmationchaeck.confirmflag();
                        }
                        requestQueue = getRequestQueue();
                        final InvoiceSummery invoiceSummery = new InvoiceSummery();
                        String URL = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
                        final Map<String, String> params = new HashMap<>();
                        params.put("action", "gettaxsummary");
                        params.put("tabid", "T" + getActivity().getIntent().getIntExtra("id", 0));
                        params.put("token", userSessionManager.gettoken());
                        StringRequest strReq = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                hideDialog();
                                if (!response.trim().equals("")) {
                                    Log.d("POS_gettaxsummery", response);
                                }
                                try {
                                    JSONObject jsnobj = new JSONObject(response.trim());
                                    // total is required; a summary without it throws JSONException
                                    // and no screen opens.
                                    total = jsnobj.getDouble("total");
                                    invoiceSummery.setTotal(String.valueOf(total));
                                    Intent i = new Intent(getActivity(), DiscountPage.class);
                                    i.putExtra("name", getActivity().getIntent().getStringExtra("name"));
                                    i.putExtra("tabid", getActivity().getIntent().getIntExtra("id", 0));
                                    i.putExtra("clientphone", selectedClientPhone);
                                    i.putExtra("clientname", selectedClientName);
                                    i.putExtra("clientid", selectedClientId);
                                    i.putExtra("invoicesummery", invoiceSummery);
                                    // Started through the activity, so the result is delivered to
                                    // the host activity's onActivityResult; this fragment's
                                    // handling of 1111 runs only if the host passes the result on.
                                    getActivity().startActivityForResult(i, 1111);
                                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                hideDialog();
                                String msg;
                                if (error instanceof TimeoutError) {
                                    msg = ERROR_TIME_OUT;
                                } else if (error instanceof NoConnectionError) {
                                    msg = ERROR_NO_CONNECTION;
                                } else if (error instanceof AuthFailureError) {
                                    msg = ERROR_AUTH_FAIL;
                                } else if (error instanceof ServerError) {
                                    msg = ERROR_SERVER;
                                } else if (error instanceof NetworkError) {
                                    msg = ERROR_NETWORK;
                                } else if (error instanceof ParseError) {
                                    msg = ERROR_PARSE;
                                } else {
                                    msg = error.getMessage();
                                }
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            }

                        }) {

                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                return params;
                            }

                        };

                        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));
                        requestQueue.add(strReq);
                    } else {
                        // An "error" status stops the flow with the server's msg.
                        hideDialog();
                        Toast.makeText(getActivity(), jsnobj.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                String msg;
                if (error instanceof TimeoutError) {
                    msg = ERROR_TIME_OUT;
                } else if (error instanceof NoConnectionError) {
                    msg = ERROR_NO_CONNECTION;
                } else if (error instanceof AuthFailureError) {
                    msg = ERROR_AUTH_FAIL;
                } else if (error instanceof ServerError) {
                    msg = ERROR_SERVER;
                } else if (error instanceof NetworkError) {
                    msg = ERROR_NETWORK;
                } else if (error instanceof ParseError) {
                    msg = ERROR_PARSE;
                } else {
                    msg = error.getMessage();
                }
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }

        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));
        requestQueue.add(strReq);
    }

    /**
     * Returns the table stored in the session, which is separate from the "id" extra used as tabid
     * in every request.
     */
    public int TableId() {
        return userSessionManager.getSelectedTable();
    }


    /**
     * Central response handler. It reads the client fields, may rebuild the guest chips, shows any
     * msg, and on status "success" refills productAddLists from "items", sets which buttons show,
     * applies the guest filter and sends the last added line to the display. i == 1 marks a full
     * table load; isFirstTime and tagPriceOnce are copied onto each row; updatePax allows the
     * follow-up calls for the last added row. The finally block sorts, scrolls and redraws even
     * after a parse error.
     */
    public void setData(String response, int i, boolean isFirstTime, boolean updatePax, boolean tagPriceOnce) {
        try {
            JSONObject jsnobj = new JSONObject(response.trim());
            // Only a response that carries phone marks the client as chosen.
            if (jsnobj.has("phone")) {
                selectedClientPhone = jsnobj.getString("phone");
                isClientSelected = true;
            }
            // clientid wins over clientidtmp for selectedClientId. The session, however, gets
            // clientidtmp written last, so it keeps that value when both keys are present.
            if (jsnobj.has("clientid")) {
                selectedClientId = jsnobj.getString("clientid");
            } else if (jsnobj.has("clientidtmp")) {
                selectedClientId = jsnobj.getString("clientidtmp");
            }
            if (jsnobj.has("clientid")) {
                userSessionManager.setClientId(jsnobj.getString("clientid"));
            }
            if (jsnobj.has("clientidtmp")) {
                userSessionManager.setClientId(jsnobj.getString("clientidtmp"));
            }
            if (jsnobj.has("discounts")) {
                selectedClientDiscount = jsnobj.getString("discounts");

            }
            if (jsnobj.has("percentage")) {
                selectedClientPercentage = jsnobj.getString("percentage");
            }
            if (jsnobj.has("clientname")) {
                selectedClientName = jsnobj.getString("clientname");
            }
            // Guest chips are rebuilt for a full load (i == 1) on a diagonal of 6.5 or more, or on
            // any call when the model or tablet test holds. A pax value that is not numeric throws
            // from parseInt.
            if ((i == 1 && diagonalInches >= 6.5) || (Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet())) {
                if (jsnobj.has("pax") && !TextUtils.isEmpty(jsnobj.getString("pax").trim())) {
                    addGuest(Integer.parseInt(jsnobj.getString("pax").trim()));
                }
            }
            // The message is shown before the status is checked, so error responses show their
            // text too.
            if (jsnobj.has("msg")) {
                Toast.makeText(getContext(), jsnobj.getString("msg"), Toast.LENGTH_SHORT).show();
            }
            String rowid = "";
            if (jsnobj.has("totals") && !TextUtils.isEmpty(jsnobj.getString("totals"))) {
                jsnobj.getString("totals");
            }

            // A response without status throws here and skips the rebuild; the finally block still
            // runs.
            if (jsnobj.getString("status").equals("success")) {
                productAddLists.clear();
                // "lastadded" is the row id the customer display and the quantity bar act on. It
                // stays "" when status is not success, and no quantity is then sent.
                rowid = jsnobj.getString("lastadded");
                // totalitem is required on success. With items, the TerminalProduct branch
                // disables adding guests and calls confirmflag on a full load, and the save button
                // shows only on that branch. With no items, save shows on both branches.
                if (jsnobj.getInt("totalitem") != 0) {
                    if ((diagonalInches >= 6.5) || (Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet())) {
                        terminalProduct.buttonAddGuest.setEnabled(false);
                        if (i == 1) {
                            confirmationchaeck.confirmflag();
                        }
                    }
                    if (isStock)
                        btn_order_stock.setVisibility(View.VISIBLE);
                    else {
                        btnkot.setVisibility(View.VISIBLE);
                        if (!(diagonalInches >= 6.5) && (!Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) && !isAsTablet()))
                            btnsave.setVisibility(View.GONE);
                        else
                            btnsave.setVisibility(View.VISIBLE);
                        btngenrateinvoice.setVisibility(View.VISIBLE);
                    }

                } else {
                    if (isStock)
                        btn_order_stock.setVisibility(View.VISIBLE);
                    else {
                        btnkot.setVisibility(View.VISIBLE);
                        if ((diagonalInches >= 6.5) || (Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet())) {
                            btnsave.setVisibility(View.VISIBLE);
                        } else {
                            btnsave.setVisibility(View.VISIBLE);
                        }
                        btngenrateinvoice.setVisibility(View.VISIBLE);
                        btn_order_stock.setVisibility(View.GONE);

                    }
                }
                // Each item must carry taxgroup, item, srno and rowid; any missing one throws
                // JSONException and stops the loop, leaving a partial list. The other fields fall
                // back to defaults.
                if (jsnobj.has("items") && jsnobj.get("items") instanceof JSONObject) {
                    JSONObject jsonObject1 = jsnobj.getJSONObject("items");
                    Iterator<String> iter = jsonObject1.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        JSONObject value = jsonObject1.getJSONObject(key);
                        int taxgroup = value.getInt("taxgroup");
                        String item = value.getString("item");
                        double qntdisplay = 0;
                        // A missing or empty qntdisplay counts as 0, which makes that line's total
                        // 0.
                        if (value.has("qntdisplay") && !TextUtils.isEmpty(value.getString("qntdisplay"))) {
                            qntdisplay = value.getDouble("qntdisplay");
                        }
                        int srno = value.getInt("srno");
                        String rowids = value.getString("rowid");
                        String unittype = null;
                        if (value.has("unittype"))
                            unittype = value.getString("unittype");
                        String paxid = null;
                        if (value.has("paxid") && !TextUtils.isEmpty(value.getString("paxid").trim()))
                            paxid = value.getString("paxid").trim();
                        // "" + 0.00 gives "0.0", so an item without selling carries "0.0".
                        String selling = "" + 0.00;
                        if (value.has("selling"))
                            selling = value.getString("selling");
                        JSONObject typeprice;
                        // A missing typeprice, tag option or tags field is replaced by an object
                        // holding one key mapped to JSON null. The total loop below tests for
                        // nulltagprice with has() to skip a row without tags.
                        if (value.has("typeprice")) {
                            typeprice = value.getJSONObject("typeprice");
                        } else {
                            typeprice = new JSONObject();
                            typeprice.put("nullprice", JSONObject.NULL);
                        }
                        JSONObject tagoption2;
                        if (!value.isNull("tagoption2") && (value.get("tagoption2") instanceof JSONObject)) {
                            tagoption2 = value.getJSONObject("tagoption2");
                        } else {
                            tagoption2 = new JSONObject();

                            tagoption2.put("nulltag", JSONObject.NULL);
                        }
                        JSONObject tagoption1;
                        if (!value.isNull("tagoption") && value.get("tagoption") instanceof JSONObject) {
                            tagoption1 = value.getJSONObject("tagoption");
                        } else {
                            tagoption1 = new JSONObject();
                            tagoption1.put("nulltag", JSONObject.NULL);
                        }
                        int type_ppid;
                        boolean tagflag;
                        if (value.has("type_id")) {
                            type_ppid = value.getInt("type_id");
                        } else {
                            type_ppid = 0;

                        }
                        JSONObject tags;
                        if (value.has("tags") && value.get("tags") instanceof JSONObject) {
                            tags = value.getJSONObject("tags");
                        } else {
                            tags = new JSONObject();
                            tags.put("nulltagprice", JSONObject.NULL);
                        }
                        // Boolean.parseBoolean accepts only "true" in any case, so "1" becomes
                        // false.
                        if (value.has("tagflag")) {
                            tagflag = Boolean.parseBoolean(value.getString("tagflag"));
                        } else {
                            tagflag = false;
                        }
                        String instruction = "";
                        if (value.has("instruction"))
                            instruction = value.getString("instruction");
                        String kot = "";
                        if (value.has("kot"))
                            kot = value.getString("kot");
                        String imageLink = null;
                        if (value.has("image_link1") && !TextUtils.isEmpty(value.getString("image_link1")))
                            imageLink = value.getString("image_link1");
                        String extraNotes = null;
                        if (value.has("extranotes") && !TextUtils.isEmpty(value.getString("extranotes")))
                            extraNotes = value.getString("extranotes");
                        // The row count passed in is the table's totalitem, the same value for
                        // every row.
                        ProductAddList list = new ProductAddList(tagoption2, item, qntdisplay, selling, srno, rowids, typeprice, type_ppid, tags, instruction, tagflag, kot, jsnobj.getInt("totalitem"), 0.00, taxgroup);
                        list.setTagOption1(tagoption1);
                        // Every row receives the same lastadded row id.
                        list.setLastadded(rowid);
                        list.setIsfirstTime(isFirstTime);
                        list.setUnitType(unittype);
                        list.setPaxId(paxid);
                        list.setTagPriceOnce(tagPriceOnce);
                        list.setImageLink(imageLink);
                        list.setExtraNotes(extraNotes);
                        productAddLists.add(list);
                    }
                    // On the TerminalProduct branch, a guest selection other than 0 with updatePax
                    // true tags the last added row with that guest. The filter is then applied
                    // again, which also sets a new adapter. The other branch stores totalitem in
                    // the session instead.
                    if ((diagonalInches >= 6.5) || (Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet())) {
                        if (selectedPaxID != 0 && updatePax) {
                            updatePaxId(rowid, tagPriceOnce);
                        }
                        filterItemList(selectedPaxID);
                    } else
                        userSessionManager.setTotalItem(String.valueOf(jsnobj.getInt("totalitem")));
                    // Line total = qntdisplay × (selling + sum of tag prices). Tag prices have
                    // their commas turned into dots, and tag values that do not parse are skipped.
                    // For example, qty 2, selling "10" and tags {"5": "1,50"} give 2 × (10 + 1.5)
                    // = 23.0.
                    double Final_total = 0;
                    for (int k = 0; k < productAddLists.size(); k++) {

                        ProductAddList productAddList = productAddLists.get(k);
                        JSONObject json = productAddLists.get(k).getTags();
                        double totalamounttag = 0;
                        // Rows carrying the nulltagprice key have no tags and add only their
                        // selling price.
                        if (!json.has("nulltagprice")) {
                            Iterator<String> tagIterator = json.keys();
                            while (tagIterator.hasNext()) {
                                String key = tagIterator.next();
                                String value = json.getString(key).replace(",", ".");
                                try {
                                    totalamounttag += Double.parseDouble(value);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                        double selling = getDouble(productAddList.getSelling());
                        double itemTotal = productAddList.getQntdisplay() * (totalamounttag + selling);
                        Final_total += itemTotal;
                        // Show the last added item and the running total on the customer display
                        if (productAddLists.get(k).getRowid().equals(rowid)) {
                            String Product_name = productAddLists.get(k).getItem();
                            String seling = productAddLists.get(k).getSelling();
                            // The int cast drops the fraction, so a quantity of 1.5 shows as 1 on
                            // the display, while itemTotal uses 1.5.
                            int qnt = (int) productAddLists.get(k).getQntdisplay();
                            String tag = "" + productAddLists.get(k).getTags();
                            double selingprice = 0;
                            JSONObject jsnobtags = productAddLists.get(k).getTags();
                            if (!jsnobtags.has("nulltagprice")) {
                                Iterator<String> iters = jsnobtags.keys();
                                while (iters.hasNext()) {
                                    String key = iters.next();
                                    String value = jsnobtags.getString(key).replace(",", ".");
                                    try {
                                        selingprice += Double.parseDouble(value);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                            double ss = 0;
                            try {
                                ss = Double.parseDouble(seling.replace(",", "."));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            String nSeling = String.valueOf(ss + selingprice);
                            // Shows this line's total, not its unit price; for example "2 x Tea "
                            // + prefix + "23.0" + " " + suffix. Final_total at this point covers
                            // the rows up to and including this one in list order.
                            String finalvalues = (qnt + " x ") + (Product_name + " ") + userSessionManager.getPrefix() + itemTotal + (" " + userSessionManager.getSuffix());

                            screen.ShowProduct(finalvalues, "Total " + userSessionManager.getPrefix() + Final_total + ((" " + userSessionManager.getSuffix())));
                        }
                    }
                    Gson gson = new Gson();
                    String json = gson.toJson(productAddLists);


                }
            }
            // The quantity bar applies to one item at a time. When a value above 1 is selected and
            // this call follows an addition, it is sent for the row the server reported as last
            // added, and the bar then drops back to 1. The reset happens before SetQnt's response
            // reaches setData again, so that second pass sees defaultQuantity == 1 and does not
            // send another update.
            if ((diagonalInches >= 6.5) || (Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet())) {
                if (updatePax && defaultQuantity > 1 && !TextUtils.isEmpty(rowid)) {
                    SetQnt(rowid, String.valueOf(defaultQuantity));
                    for (Quantity quantity : quantityList) {
                        quantity.setSelected(false);
                        if (quantity.getQuantity() == 1) {
                            quantity.setSelected(true);
                            defaultQuantity = quantity.getQuantity();
                        }
                    }
                    quantityAdapter.notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs even after a JSON error, so the list is re-sorted and redrawn from whatever it
            // holds. getAdapter() is whichever adapter is set, possibly over a filtered copy.
            Collections.sort(productAddLists);
            // With an empty adapter this scrolls to position -1.
            recyclerView.scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
            recyclerView.getAdapter().notifyDataSetChanged();
        }
        hidebar();
    }

    /**
     * Assigns the row to selectedPaxID. The response reaches setData with updatePax false, so it
     * does not call itself again, and with isFirstTime true and the caller's tagPriceOnce.
     */
    private void updatePaxId(final String rowId, final boolean isPrice) {
        showDialog();
        requestQueue = getRequestQueue();
        UrlUpdatekey = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
        final Map<String, String> params = new HashMap<>();
        params.put("action", "updatecell");
        params.put("token", userSessionManager.gettoken());
        params.put("rowid", rowId);
        params.put("field", "paxid");
        params.put("value", String.valueOf(selectedPaxID));
        params.put("update", "true");
        params.put("tabid", "T" + getActivity().getIntent().getIntExtra("id", 0));
        Log.d("POS_updatecell_paxid", UrlUpdatekey + MyContext.getLinkParam(paramsForLog(params).toString()));
        StringRequest strReq = new StringRequest(Request.Method.POST,
                UrlUpdatekey, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideDialog();
                if (!response.trim().equals("")) {
                    Log.d("POS_updatecell_selling", response);
                }
                // Logged under the selling tag, though this response belongs to the paxid update.
                setData(response, 0, true, false, isPrice);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                String msg;
                if (error instanceof TimeoutError) {
                    msg = ERROR_TIME_OUT;
                } else if (error instanceof NoConnectionError) {
                    msg = ERROR_NO_CONNECTION;
                } else if (error instanceof AuthFailureError) {
                    msg = ERROR_AUTH_FAIL;
                } else if (error instanceof ServerError) {
                    msg = ERROR_SERVER;
                } else if (error instanceof NetworkError) {
                    msg = ERROR_NETWORK;
                } else if (error instanceof ParseError) {
                    msg = ERROR_PARSE;
                } else {
                    msg = error.getMessage();
                }
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));
        requestQueue.add(strReq);
    }

    /**
     * First step of checkout when no client is chosen. It looks the client up by mobile and hands
     * any "result" array to fetchclientdata. A response without "result" ends the chain here with
     * the spinner hidden.
     */
    private void actionGetClientByMobile(String mobile) {
        showDialog();
        requestQueue = getRequestQueue();
        String URL = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
        final Map<String, String> params = new HashMap<>();
        params.put("action", "getclientbymobile");
        params.put("token", userSessionManager.gettoken());
        params.put("mobile", mobile);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideDialog();
                if (!response.trim().equals("")) {
                    Log.d("POS_getclientbymobile", response);
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A body that is not JSON is only logged, and the chain stops.
                    if (jsonObject.has("result")) {
                        JSONArray result = jsonObject.getJSONArray("result");
                        fetchclientdata(result);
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
                String msg;
                if (error instanceof TimeoutError) {
                    msg = ERROR_TIME_OUT;
                } else if (error instanceof NoConnectionError) {
                    msg = ERROR_NO_CONNECTION;
                } else if (error instanceof AuthFailureError) {
                    msg = ERROR_AUTH_FAIL;
                } else if (error instanceof ServerError) {
                    msg = ERROR_SERVER;
                } else if (error instanceof NetworkError) {
                    msg = ERROR_NETWORK;
                } else if (error instanceof ParseError) {
                    msg = ERROR_PARSE;
                } else {
                    msg = error.getMessage();
                }
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }

        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));
        requestQueue.add(strReq);

    }

    /**
     * When several clients match, the last one's fields are kept; an empty array keeps the current
     * values. Either way it continues to updatePhone.
     */
    private void fetchclientdata(JSONArray result) throws JSONException {
        for (int i = 0; i < result.length(); i++) {
            JSONObject value = result.getJSONObject(i);
            selectedClientId = value.getString("id");
            selectedClientPhone = value.getString("phone");
            selectedClientName = value.getString("first_name");
            selectedClientPercentage = value.getString("discount");
        }
        // Stored in the session before the table updates, so the next screens can read the client
        // id even if a later step fails.
        userSessionManager.setClientId(selectedClientId);
        updatePhone();
    }

    /**
     * Writes the client's phone to the table and then, from its response, calls updateClientName.
     * Each step waits for the previous one, so the server receives phone, name and percentage in
     * that order.
     */
    private void updatePhone() {

        requestQueue = getRequestQueue();
        String URL = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());

        final Map<String, String> params = new HashMap<>();
        params.put("action", "updatecell");
        params.put("token", userSessionManager.gettoken());
        params.put("field", "phone");
        params.put("value", selectedClientPhone);
        params.put("update", "true");
        params.put("tabid", "T" + getActivity().getIntent().getIntExtra("id", 0));
        StringRequest strReq1 = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideDialog();
                if (!response.trim().equals("")) {
                    Log.d("POS_updatecell_phone", response);
                }
                // Continues even if the server reported an error for the phone update; only a
                // transport error stops the chain.
                updateClientName();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                String msg;
                if (error instanceof TimeoutError) {
                    msg = ERROR_TIME_OUT;
                } else if (error instanceof NoConnectionError) {
                    msg = ERROR_NO_CONNECTION;
                } else if (error instanceof AuthFailureError) {
                    msg = ERROR_AUTH_FAIL;
                } else if (error instanceof ServerError) {
                    msg = ERROR_SERVER;
                } else if (error instanceof NetworkError) {
                    msg = ERROR_NETWORK;
                } else if (error instanceof ParseError) {
                    msg = ERROR_PARSE;
                } else {
                    msg = error.getMessage();
                }
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }

        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

        };

        strReq1.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));
        requestQueue.add(strReq1);
    }

    /**
     * Writes the client name to the table. It runs only from updatePhone's response, so it sees
     * the fields fetchclientdata set.
     */
    private void updateClientName() {

        requestQueue = getRequestQueue();
        String URL = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());

        final Map<String, String> params = new HashMap<>();
        params.put("action", "updatecell");
        params.put("token", userSessionManager.gettoken());
        params.put("field", "clientname");
        params.put("value", selectedClientName);
        params.put("update", "true");
        params.put("tabid", "T" + getActivity().getIntent().getIntExtra("id", 0));
        Log.d("POS_updatecell_PARAM", MyContext.getLinkParam(paramsForLog(params).toString()));
        StringRequest strReq1 = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!response.trim().equals("")) {
                    Log.d("POS_updatecell_clientname", response);
                }
                // Moves on to the percentage whatever the body says; only a transport error stops
                // here.
                updatePercentage();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                String msg;
                if (error instanceof TimeoutError) {
                    msg = ERROR_TIME_OUT;
                } else if (error instanceof NoConnectionError) {
                    msg = ERROR_NO_CONNECTION;
                } else if (error instanceof AuthFailureError) {
                    msg = ERROR_AUTH_FAIL;
                } else if (error instanceof ServerError) {
                    msg = ERROR_SERVER;
                } else if (error instanceof NetworkError) {
                    msg = ERROR_NETWORK;
                } else if (error instanceof ParseError) {
                    msg = ERROR_PARSE;
                } else {
                    msg = error.getMessage();
                }
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }

        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

        };

        strReq1.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));
        requestQueue.add(strReq1);
    }

    /**
     * Writes the client discount percentage to the table, copies any returned client name and
     * phone into invoiceSummery, then calls actionResume. The percentage is "0" until a setData or
     * client lookup response provides one.
     */
    private void updatePercentage() {
        showDialog();
        requestQueue = getRequestQueue();

        final String URL = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
        final Map<String, String> params = new HashMap<>();
        params.put("action", "updatecell");
        params.put("token", userSessionManager.gettoken());
        params.put("field", "percentage");
        params.put("value", selectedClientPercentage);
        params.put("update", "true");
        params.put("tabid", "T" + getActivity().getIntent().getIntExtra("id", 0));

        Log.d("POS_updatecell_percentage", MyContext.getLinkParam(paramsForLog(params).toString()));

        StringRequest strReq = new StringRequest(Request.Method.POST,
                URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!response.trim().equals("")) {
                    Log.d("POS_updatecell_percentage", response);
                }
                try {
                    // A body that is not JSON leaves the summary's client fields unchanged, and
                    // actionResume still runs.
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("clientname"))
                        invoiceSummery.setClientName(jsonObject.getString("clientname"));
                    if (jsonObject.has("phone"))
                        invoiceSummery.setClientPhone(jsonObject.getString("phone"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Called after the try, so the chain continues even when parsing failed.
                actionResume();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                String msg;
                if (error instanceof TimeoutError) {
                    msg = ERROR_TIME_OUT;
                } else if (error instanceof NoConnectionError) {
                    msg = ERROR_NO_CONNECTION;
                } else if (error instanceof AuthFailureError) {
                    msg = ERROR_AUTH_FAIL;
                } else if (error instanceof ServerError) {
                    msg = ERROR_SERVER;
                } else if (error instanceof NetworkError) {
                    msg = ERROR_NETWORK;
                } else if (error instanceof ParseError) {
                    msg = ERROR_PARSE;
                } else {
                    msg = error.getMessage();
                }
                if (msg != null) {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));
        requestQueue.add(strReq);
    }

    /**
     * Saves the order with resume and saveorder before asking for the tax summary. An "error"
     * status stops the chain with the server's msg.
     */
    private void actionResume() {
        requestQueue = getRequestQueue();
        showDialog();
        final String URL = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
        final Map<String, String> params = new HashMap<>();
        params.put("action", "resume");
        params.put("saveorder", "true");
        params.put("tabid", "T" + getActivity().getIntent().getIntExtra("id", 0));
        params.put("token", userSessionManager.gettoken());
        params.put("restaurantpos", "1");

        StringRequest strReq = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!response.trim().equals("")) {
                    Log.d("POS_resume", response);
                }
                try {
                    JSONObject jsnobj = new JSONObject(response);
                    // The spinner shown at the start stays up into actionGetTaxSummary, whose
                    // response hides it.
                    if (!jsnobj.get("status").equals("error")) {
                        if ((diagonalInches >= 6.5) || (Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet())) {
                            confirmationchaeck.confirmflag();
                        }
                        // On the TerminalProduct branch the host has been notified before the
                        // summary is fetched.
                        actionGetTaxSummary();

                    } else {
                        hideDialog();
                        Toast.makeText(getActivity(), jsnobj.getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                String msg;
                if (error instanceof TimeoutError) {
                    msg = ERROR_TIME_OUT;
                } else if (error instanceof NoConnectionError) {
                    msg = ERROR_NO_CONNECTION;
                } else if (error instanceof AuthFailureError) {
                    msg = ERROR_AUTH_FAIL;
                } else if (error instanceof ServerError) {
                    msg = ERROR_SERVER;
                } else if (error instanceof NetworkError) {
                    msg = ERROR_NETWORK;
                } else if (error instanceof ParseError) {
                    msg = ERROR_PARSE;
                } else {
                    msg = error.getMessage();
                }
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));
        requestQueue.add(strReq);
    }

    /**
     * Last checkout step: stores the total and any discounts in invoiceSummery and chooses the
     * next screen. advPayment opens PaymentModeAdvance. Otherwise, with the invoice preference off
     * and no direct summary, PaymentMode opens when payment mode is enabled, or the app returns to
     * RestaurantList with a new task. With the preference on or a direct summary, Invoice opens.
     */
    private void actionGetTaxSummary() {
        requestQueue = getRequestQueue();
        String URL = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
        final Map<String, String> params = new HashMap<>();
        params.put("action", "gettaxsummary");
        params.put("tabid", "T" + getActivity().getIntent().getIntExtra("id", 0));
        params.put("token", userSessionManager.gettoken());
        StringRequest strReq = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                hideDialog();
                if (!response.trim().equals("")) {
                    Log.d("POS_gettaxsummery", response);
                }
                try {
                    JSONObject jsnobj = new JSONObject(response.trim());
                    // A summary without total throws JSONException, and no screen opens.
                    total = jsnobj.getDouble("total");
                    invoiceSummery.setTotal(String.valueOf(total));
                    if (jsnobj.has("discounts"))
                        invoiceSummery.setDiscount(jsnobj.getString("discounts"));
                    // Advance payment ignores both the invoice preference and the direct-summary
                    // flag.
                    if (advPayment) {
                        Intent intent = new Intent(getActivity(), PaymentModeAdvance.class);
                        intent.putExtra("name", getActivity().getIntent().getStringExtra("name"));
                        intent.putExtra("tabid", getActivity().getIntent().getIntExtra("id", 0));
                        intent.putExtra("invoicesummery", invoiceSummery);
                        intent.putExtra("printData", printData);
                        intent.putExtra("intentAdvancePayment", advPayment);
                        // Started from the fragment, so the result returns to this fragment's
                        // onActivityResult, which acts only on 1111 and REQUEST_ENABLE_BT.
                        startActivityForResult(intent, 1133);
                        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    } else {

                        // Navigation is skipped when the activity is already finishing, for
                        // example if it was closed while the request ran.
                        if (getContext() != null && !((Activity) getContext()).isFinishing()) {
                            // Payment screens open only when the invoice preference is off and the
                            // flow did not come from checkInvoiceSummery.
                            if (!preferences.getBoolean(getString(R.string.pref_key_invoice), false) && !isDirectInvoiceSummery) {
                                if (userSessionManager.isPaymentMode()) {
                                    Intent intent = new Intent(getActivity(), PaymentMode.class);
                                    intent.putExtra("name", getActivity().getIntent().getStringExtra("name"));
                                    intent.putExtra("tabid", getActivity().getIntent().getIntExtra("id", 0));
                                    intent.putExtra("invoicesummery", invoiceSummery);
                                    intent.putExtra("printData", printData);
                                    intent.putExtra("intentAdvancePayment", advPayment);
                                    startActivityForResult(intent, 1133);
                                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                } else {
                                    Intent i = new Intent(getActivity(), RestaurantList.class);
                                    // NEW_TASK with CLEAR_TASK starts RestaurantList as the only
                                    // activity in a fresh task, and the current activity is
                                    // finished first.
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    getActivity().finish();
                                    startActivity(i);
                                    getActivity().overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
                                }
                            } else {
                                // The session's direct-overview flag is cleared before Invoice
                                // opens.
                                userSessionManager.setKeyIsDirectOverview(false);
                                Intent i = new Intent(getActivity(), Invoice.class);
                                i.putExtra("name", getActivity().getIntent().getStringExtra("name"));
                                i.putExtra("tabid", getActivity().getIntent().getIntExtra("id", 0));
                                i.putExtra("invoicesummery", invoiceSummery);
                                // Started from the fragment with code 1122; onActivityResult here
                                // does not act on it.
                                startActivityForResult(i, 1122);
                                getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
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
                String msg;
                if (error instanceof TimeoutError) {
                    msg = ERROR_TIME_OUT;
                } else if (error instanceof NoConnectionError) {
                    msg = ERROR_NO_CONNECTION;
                } else if (error instanceof AuthFailureError) {
                    msg = ERROR_AUTH_FAIL;
                } else if (error instanceof ServerError) {
                    msg = ERROR_SERVER;
                } else if (error instanceof NetworkError) {
                    msg = ERROR_NETWORK;
                } else if (error instanceof ParseError) {
                    msg = ERROR_PARSE;
                } else {
                    msg = error.getMessage();
                }
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }

        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));
        requestQueue.add(strReq);
    }

    // Copy of the request parameters without the session token, for logging
    private Map<String, String> paramsForLog(Map<String, String> params) {
        // The copy leaves the caller's map intact; that same map object is later returned by
        // getParams when the request is sent.
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("token");
        return logParams;
    }

    /**
     * Shows the shared spinner only while the activity is not finishing and the dialog is not
     * already up, so repeated calls during a chain leave a single dialog.
     */
    private void showDialog() {
        if (getContext() != null && !((Activity) getContext()).isFinishing()) {
            if (!alertDialog.isShowing()) {
                alertDialog.getWindow().setFlags(8, 8);
                alertDialog.show();
                alertDialog.getWindow().getDecorView().setSystemUiVisibility(4098);
                alertDialog.getWindow().clearFlags(8);
            }
        }
    }

    /**
     * Acts only while the fragment is attached to an activity that is not finishing. A response
     * arriving after detach leaves the dialog alone, and onPause has already dismissed it by then.
     */
    private void hideDialog() {
        if (getActivity() != null && isAdded()) {
            if (!((Activity) getContext()).isFinishing()) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        }
    }

}
