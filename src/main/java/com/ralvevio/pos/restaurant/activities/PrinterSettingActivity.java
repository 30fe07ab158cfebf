/*
 * Lets the user choose and configure the printer for one role (receipt, KOT or label) and stores
 * the choice through UserSessionManager; the role is read from the intent extra under
 * PRINTER_TYPE. onCreate builds the role's printer list, binds it to the spinner and restores
 * saved values. The spinner listener then shows only the inputs the chosen type needs: an IP
 * field, a Bluetooth address, a utility address with a search button, paper sizes or the drawer
 * switch. Save writes the role's keys, may send a test print, and leaves the screen. Utility
 * printers are found by a UDP broadcast in a background task and contacted over HTTP(S) with
 * Volley.
 */
package com.ralvevio.pos.restaurant.activities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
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
import com.ralvevio.pos.restaurant.listutils.adapter.PrinterTypeAdapter;
import com.ralvevio.pos.restaurant.listutils.adapter.UtilityAdapter;
import com.ralvevio.pos.restaurant.listutils.model.PrintData;
import com.ralvevio.pos.restaurant.listutils.model.PrinterList;
import com.ralvevio.pos.restaurant.listutils.model.PrinterUtility;
import com.ralvevio.pos.restaurant.print.PrintBluetooth;
import com.ralvevio.pos.restaurant.print.PrintEPSON;
import com.ralvevio.pos.restaurant.print.PrintGeneric;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves the search button, the save button and the Bluetooth address text, and it
 * dispatches on view id.
 */
public class PrinterSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key that carries the role. Its value is compared case-insensitively with the
     * three role constants below, and most branches treat any value other than RECEIPT or KOT as
     * the label role.
     */
    public static String PRINTER_TYPE = "invoicePrinter";
    public static String PRINTER_TYPE_RECEIPT = "RECEIPT";
    public static String PRINTER_TYPE_KOT = "KOT";
    public static String PRINTER_TYPE_LABEL = "LABEL";
    /**
     * Request code sent with the enable-Bluetooth intent. onActivityResult opens the paired-device
     * list only when a result arrives with this code and RESULT_OK.
     */
    private static final int REQUEST_ENABLE_BT = 2;
    /**
     * Localized messages for Volley failures. getTextFromRes loads them in onCreate, and the error
     * listener in postToPrinterUtility picks one by error class.
     */
    private String ERROR_TIME_OUT;
    private String ERROR_NO_CONNECTION;
    private String ERROR_AUTH_FAIL;
    private String ERROR_SERVER;
    private String ERROR_NETWORK;
    private String ERROR_PARSE;
    /**
     * Role of this screen, read once in onCreate. It must be non-null because onCreate calls
     * equalsIgnoreCase on it straight away.
     */
    public String invoicePrinter;
    PrintEPSON printEPSON;
    /**
     * Base text size taken from preferences. Headings, the save button and the radio labels use
     * fontSize - 4, so a stored 18 gives 14.
     */
    private float fontSize;
    private SharedPreferences sharedPrefs;

    private UserSessionManager sessionManager;
    /**
     * Spinner entries for the current role. Each id comes from getid in insertion order, so id
     * equals list position, and a stored id is later passed straight to setSelection. Reordering
     * entries changes which printer a stored id restores. For RECEIPT the 24 entries run default
     * 0, Android printing 1, utility 2, Bluetooth 3, generic 4, then Epson models 5 to 23. KOT has
     * default 0, utility 1, Bluetooth 2, generic 3. LABEL has Bluetooth 0 and generic 1.
     */
    private List<PrinterList> printerLists = new ArrayList<>();
    private PrinterTypeAdapter printerTypeAdapter;
    private Spinner spinner_printer;
    private LinearLayout ll_address;
    private TextView tv_heading_lbl;
    private CustomEditText et_printer_ip;
    private ImageButton imageButtonSearchServer;

    private RadioGroup radioGroup;
    private RadioButton radioButton;
    private RadioButton fiftysixmm;
    private RadioButton eightymm;
    private RadioButton seventysixmm;
    private RadioButton seventytwomm;

    private TextView tv_bluetooth_address;
    private Switch switch_drawer;
    private Button btn_save;

    private BluetoothAdapter bluetoothAdapter;
    private PrintBluetooth printBluetooth;
    private AlertDialog.Builder builder;
    private ArrayAdapter<String> pairDeviceAdapter;
    /**
     * MAC address taken from the last paired-device entry chosen in the setBuilder dialog.
     */
    String address;

    /**
     * Counter behind getid. It starts at 0 and is never reset, so the list must be built only once
     * per activity.
     */
    private int id = 0;

    /**
     * Must run before any Volley request completes, because the error listener reads these fields.
     */
    private void getTextFromRes() {
        ERROR_TIME_OUT = getString(R.string.err_msg_time_out);
        ERROR_NO_CONNECTION = getString(R.string.err_msg_no_connection);
        ERROR_AUTH_FAIL = getString(R.string.err_msg_auth_fail);
        ERROR_SERVER = getString(R.string.err_msg_server);
        ERROR_NETWORK = getString(R.string.err_msg_network);
        ERROR_PARSE = getString(R.string.err_msg_parse);
    }

    /**
     * The font size is stored as a string, so a stored value that is not a decimal number makes
     * Float.parseFloat throw NumberFormatException here. This runs before any view reads fontSize.
     */
    private void initSharedPreferences() {
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        Resources resources = this.getResources();
        String keyFontSize = resources.getString(R.string.app_font_size);

        String defFontSize = resources.getString(R.string.default_font_size);
        fontSize = Float.parseFloat(sharedPrefs.getString(keyFontSize, defFontSize));
    }

    /**
     * Post-increment returns the current value and then advances it, so successive calls yield 0,
     * 1, 2 and so on.
     */
    public int getid() {
        return id++;
    }

    /**
     * Entries depend on role. The default server is listed only for RECEIPT and KOT, Android
     * printing only for RECEIPT, and utility for every role but LABEL. Bluetooth and generic are
     * listed for every role, and the Epson series only for RECEIPT. The last constructor argument
     * is the Epson model index, 0 to 18 in list order, and -1 for every non-Epson entry.
     */
    public void createPrinterList() {
        if (invoicePrinter.equalsIgnoreCase(PRINTER_TYPE_RECEIPT) || invoicePrinter.equalsIgnoreCase(PRINTER_TYPE_KOT)) {
            printerLists.add(new PrinterList(getid(), PrinterList.DEFAULT, getString(R.string.defalut_server), -1));
        }

        if (invoicePrinter.equalsIgnoreCase(PRINTER_TYPE_RECEIPT)) {
            printerLists.add(new PrinterList(getid(), PrinterList.AND_PRINT_SERVICE, getString(R.string.android_printing), -1));
        }

        if (!invoicePrinter.equalsIgnoreCase(PRINTER_TYPE_LABEL)) {
            printerLists.add(new PrinterList(getid(), PrinterList.UTILITY_PRINTER, getString(R.string.utility_printer), -1));
        }

        printerLists.add(new PrinterList(getid(), PrinterList.BT_PRINTER, getString(R.string.bluetooth_printer), -1));
        printerLists.add(new PrinterList(getid(), PrinterList.GEN_PRINTER, getString(R.string.generic_network_printer), -1));
        // Save stores each model index with the choice, through getPrinterModel.
        if (invoicePrinter.equalsIgnoreCase(PRINTER_TYPE_RECEIPT)) {
            printerLists.add(new PrinterList(getid(), PrinterList.EPSON_PRINTER, getString(R.string.printerseries_m10), 0));
            printerLists.add(new PrinterList(getid(), PrinterList.EPSON_PRINTER, getString(R.string.printerseries_m30), 1));
            printerLists.add(new PrinterList(getid(), PrinterList.EPSON_PRINTER, getString(R.string.printerseries_p20), 2));
            printerLists.add(new PrinterList(getid(), PrinterList.EPSON_PRINTER, getString(R.string.printerseries_p60), 3));
            printerLists.add(new PrinterList(getid(), PrinterList.EPSON_PRINTER, getString(R.string.printerseries_p60ii), 4));
            printerLists.add(new PrinterList(getid(), PrinterList.EPSON_PRINTER, getString(R.string.printerseries_p80), 5));
            printerLists.add(new PrinterList(getid(), PrinterList.EPSON_PRINTER, getString(R.string.printerseries_t20), 6));
            printerLists.add(new PrinterList(getid(), PrinterList.EPSON_PRINTER, getString(R.string.printerseries_t60), 7));
            printerLists.add(new PrinterList(getid(), PrinterList.EPSON_PRINTER, getString(R.string.printerseries_t70), 8));
            printerLists.add(new PrinterList(getid(), PrinterList.EPSON_PRINTER, getString(R.string.printerseries_t81), 9));
            printerLists.add(new PrinterList(getid(), PrinterList.EPSON_PRINTER, getString(R.string.printerseries_t82), 10));
            printerLists.add(new PrinterList(getid(), PrinterList.EPSON_PRINTER, getString(R.string.printerseries_t83), 11));
            printerLists.add(new PrinterList(getid(), PrinterList.EPSON_PRINTER, getString(R.string.printerseries_t88), 12));
            printerLists.add(new PrinterList(getid(), PrinterList.EPSON_PRINTER, getString(R.string.printerseries_t90), 13));
            printerLists.add(new PrinterList(getid(), PrinterList.EPSON_PRINTER, getString(R.string.printerseries_t90kp), 14));
            printerLists.add(new PrinterList(getid(), PrinterList.EPSON_PRINTER, getString(R.string.printerseries_u220), 15));
            printerLists.add(new PrinterList(getid(), PrinterList.EPSON_PRINTER, getString(R.string.printerseries_u330), 16));
            printerLists.add(new PrinterList(getid(), PrinterList.EPSON_PRINTER, getString(R.string.printerseries_l90), 17));
            printerLists.add(new PrinterList(getid(), PrinterList.EPSON_PRINTER, getString(R.string.printerseries_h6000), 18));
        }
    }

    /**
     * The adapter holds the same printerLists instance that the selection listener indexes by
     * position, so list positions and spinner positions agree.
     */
    public void setPrinterTypeAdapter() {
        printerTypeAdapter = new PrinterTypeAdapter(this, R.layout.customspinnerforcomplymentry, R.layout.customspinnerclass, printerLists);
        printerTypeAdapter.setDropDownViewResource(R.layout.customspinnerclass);

    }


    /**
     * Restores the role's saved printer id as the spinner position, which works only because ids
     * equal positions. The listener reads ll_address, et_printer_ip, radioGroup and other fields
     * that onCreate assigns after this call, so those assignments must stay in onCreate ahead of
     * any selection callback.
     */
    public void setSpinner_printer() {
        spinner_printer = (Spinner) findViewById(R.id.spinner_printer);
        spinner_printer.setAdapter(printerTypeAdapter);
        if (invoicePrinter.equalsIgnoreCase(PRINTER_TYPE_RECEIPT)) {
            spinner_printer.setSelection(sessionManager.getKeyPrinterId());
        } else if (invoicePrinter.equalsIgnoreCase(PRINTER_TYPE_KOT)) {
            spinner_printer.setSelection(sessionManager.getKeyKotPrinterId());
        } else {
            spinner_printer.setSelection(sessionManager.getKeyLabelPrinterId());
        }
        spinner_printer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Hidden for every type first; only the utility branch shows it again.
                imageButtonSearchServer.setVisibility(View.GONE);
                PrinterList printerList = printerLists.get(position);
                // Generic network and Epson printers are addressed by IP. The field shows the
                // role's saved IP and overwrites anything typed before the type was switched.
                if (printerList.getPrinterType() == PrinterList.GEN_PRINTER || printerList.getPrinterType() == PrinterList.EPSON_PRINTER) {

                    ll_address.setVisibility(View.VISIBLE);
                    tv_heading_lbl.setText(R.string.lbl_printer_ip);
                    et_printer_ip.setVisibility(View.VISIBLE);
                    if (invoicePrinter.equalsIgnoreCase(PRINTER_TYPE_RECEIPT)) {
                        et_printer_ip.setText(sessionManager.getKeyPrinterIpAddress());
                    } else if (invoicePrinter.equalsIgnoreCase(PRINTER_TYPE_KOT)) {
                        et_printer_ip.setText(sessionManager.getKeyKotPrinterIpAddress());
                    } else {
                        et_printer_ip.setText(sessionManager.getKeyLabelPrinterIpAddress());
                    }
                    tv_bluetooth_address.setVisibility(View.GONE);
                    switch_drawer.setVisibility(View.GONE);


                    // Paper size is offered only for a generic printer on the receipt role.
                    // genericPrinterSettings re-checks the saved size, and that can fire the radio
                    // listener, which writes the same size back.
                    if (printerList.getPrinterType() == PrinterList.GEN_PRINTER) {
                        if (invoicePrinter.equalsIgnoreCase(PRINTER_TYPE_RECEIPT)) {
                            radioGroup.setVisibility(View.VISIBLE);
                            seventytwomm.setVisibility(View.VISIBLE);
                            seventysixmm.setVisibility(View.VISIBLE);
                            genericPrinterSettings();
                        } else {
                            radioGroup.setVisibility(View.GONE);
                        }
                    } else {
                        radioGroup.setVisibility(View.GONE);
                    }


                } else if (printerList.getPrinterType() == PrinterList.BT_PRINTER) {

                    // The label role restores its own size key, while other roles use the shared
                    // Bluetooth size. The 72 and 76 mm buttons are hidden, so only 56 and 80 mm
                    // can be chosen.
                    if (invoicePrinter.equalsIgnoreCase(PRINTER_TYPE_LABEL)) {
                        labelBlueToothPrinterSettings();
                    } else {
                        bluetoothPrinterSettings();
                    }
                    seventytwomm.setVisibility(View.GONE);
                    seventysixmm.setVisibility(View.GONE);

                    ll_address.setVisibility(View.VISIBLE);
                    tv_heading_lbl.setText(R.string.lbl_bluetooth_printer);
                    et_printer_ip.setVisibility(View.GONE);
                    tv_bluetooth_address.setVisibility(View.VISIBLE);
                    switch_drawer.setVisibility(View.VISIBLE);
                    radioGroup.setVisibility(View.VISIBLE);

                    // Each time Bluetooth becomes the selection, the paired-device dialog opens.
                    // It opens directly if the adapter is on, or after the user enables it through
                    // the system request handled in onActivityResult. A null adapter means the
                    // device has no Bluetooth, so only a toast is shown.
                    bluetoothAdapter = printBluetooth.getBluetoothAdapter();
                    if (bluetoothAdapter == null) {
                        Toast.makeText(com.ralvevio.pos.restaurant.activities.PrinterSettingActivity.this, R.string.err_msg_device_not_supported, Toast.LENGTH_SHORT).show();
                    } else if (!bluetoothAdapter.isEnabled()) {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                    } else {
                        setBuilder();
                    }
                } else if (printerList.getPrinterType() == PrinterList.UTILITY_PRINTER) {
                    ll_address.setVisibility(View.VISIBLE);
                    tv_heading_lbl.setText(R.string.lbl_printer_utility_name);
                    et_printer_ip.setVisibility(View.VISIBLE);
                    if (invoicePrinter.equalsIgnoreCase(PRINTER_TYPE_RECEIPT)) {
                        et_printer_ip.setText(sessionManager.getKeyPrinterUtilityIpAddress());
                    }

                    if (invoicePrinter.equalsIgnoreCase(PRINTER_TYPE_KOT)) {
                        et_printer_ip.setText(sessionManager.getKeyKOTPrinterUtilityIpAddress());
                    }


                    tv_bluetooth_address.setVisibility(View.GONE);
                    switch_drawer.setVisibility(View.GONE);
                    imageButtonSearchServer.setVisibility(View.VISIBLE);
                    radioGroup.setVisibility(View.GONE);
                } else {
                    ll_address.setVisibility(View.GONE);
                    tv_heading_lbl.setText("");
                    et_printer_ip.setVisibility(View.GONE);
                    tv_bluetooth_address.setVisibility(View.GONE);
                    radioGroup.setVisibility(View.GONE);
                    switch_drawer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Starts hidden; the spinner listener shows it for IP, Bluetooth and utility types.
     */
    public void setLl_address() {
        ll_address = (LinearLayout) findViewById(R.id.ll_address);
        ll_address.setVisibility(View.GONE);
    }

    public void setTv_heading_lbl() {
        tv_heading_lbl = (TextView) findViewById(R.id.tv_heading_lbl);
        tv_heading_lbl.setTextSize(fontSize - 4);
    }

    /**
     * Prefills the role's saved IP only when it is non-empty, and leaves the field empty
     * otherwise. The field stays hidden until the spinner selects an IP-based type.
     */
    public void setEt_printer_ip() {
        et_printer_ip = (CustomEditText) findViewById(R.id.et_printer_ip);
        et_printer_ip.setTextSize(fontSize);
        et_printer_ip.setVisibility(View.GONE);
        if (invoicePrinter.equalsIgnoreCase(PRINTER_TYPE_RECEIPT)) {
            if (sessionManager.getKeyPrinterIpAddress() != null && !sessionManager.getKeyPrinterIpAddress().equals("")) {
                et_printer_ip.setText(sessionManager.getKeyPrinterIpAddress());
            }
        } else if (invoicePrinter.equalsIgnoreCase(PRINTER_TYPE_KOT)) {
            if (sessionManager.getKeyKotPrinterIpAddress() != null && !sessionManager.getKeyKotPrinterIpAddress().equals("")) {
                et_printer_ip.setText(sessionManager.getKeyKotPrinterIpAddress());
            }
        } else {
            if (sessionManager.getKeyLabelPrinterIpAddress() != null && !sessionManager.getKeyLabelPrinterIpAddress().equals("")) {
                et_printer_ip.setText(sessionManager.getKeyLabelPrinterIpAddress());
            }
        }
    }

    /**
     * Clicks go to onClick, which starts a new PrinterUtilityTask.
     */
    public void setImageButtonSearchServer() {
        imageButtonSearchServer = (ImageButton) findViewById(R.id.imageButtonSearchServer);
        imageButtonSearchServer.setVisibility(View.GONE);
        imageButtonSearchServer.setOnClickListener(this);
    }


    /**
     * Besides the address text, this restores the paper-size radios and installs their listener,
     * so radioGroup and the four radio buttons must already be looked up. onCreate does that just
     * before calling this. The 56 mm button is checked first and stays as the choice when a helper
     * finds no matching saved size.
     */
    public void setTv_bluetooth_address() {
        tv_bluetooth_address = (TextView) findViewById(R.id.tv_bluetooth_address);
        tv_bluetooth_address.setTextSize(fontSize);
        tv_bluetooth_address.setVisibility(View.GONE);

        fiftysixmm.setChecked(true);
        if (invoicePrinter.equalsIgnoreCase(PRINTER_TYPE_LABEL)) {
            labelBlueToothPrinterSettings();
        } else {
            if (sessionManager.getKeyPrinterPriority() == PrinterList.BT_PRINTER) {
                bluetoothPrinterSettings();
            }

            if (sessionManager.getKeyPrinterPriority() == PrinterList.GEN_PRINTER) {
                genericPrinterSettings();
            }
        }


        // Registered after the setChecked calls above, so restoring sizes during setup writes
        // nothing. Later checks, made by the user or by the helpers the spinner listener calls,
        // store the button's text. For example, on the receipt role with Bluetooth selected,
        // checking the 80 mm button stores its text through setKeyPrintSize and
        // setReceiptBluetoothPrinterSize.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                radioButton = (RadioButton) findViewById(group.getCheckedRadioButtonId());
                radioButton.setChecked(true);
                // The stored size is the button's trimmed label. The read-back helpers match only
                // if the layout's labels equal the lbl_56_mm-style strings and the literals "56
                // mm" and "80 mm" they compare against.
                String size = radioButton.getText().toString().trim();
                PrinterList printerType = (PrinterList) spinner_printer.getSelectedItem();

                // Generic and Bluetooth sizes each have one key shared by all roles plus a
                // role-specific key; other printer types store nothing.
                if (printerType.getPrinterType() == PrinterList.GEN_PRINTER) {
                    sessionManager.setKeyGenericPrinterSize(size);
                } else if (printerType.getPrinterType() == PrinterList.BT_PRINTER) {
                    sessionManager.setKeyPrintSize(size);
                }
                if (invoicePrinter.equalsIgnoreCase(PRINTER_TYPE_RECEIPT)) {
                    if (printerType.getPrinterType() == PrinterList.GEN_PRINTER) {
                        sessionManager.setReceiptGenericPrinterSize(size);
                    } else if (printerType.getPrinterType() == PrinterList.BT_PRINTER) {
                        sessionManager.setReceiptBluetoothPrinterSize(size);
                    }
                } else if (invoicePrinter.equalsIgnoreCase(PRINTER_TYPE_KOT)) {
                    if (printerType.getPrinterType() == PrinterList.BT_PRINTER) {
                        sessionManager.setKOTBluetoothPrinterSize(size);
                    }
                } else if (invoicePrinter.equalsIgnoreCase(PRINTER_TYPE_LABEL)) {
                    if (printerType.getPrinterType() == PrinterList.BT_PRINTER) {
                        sessionManager.setLabelBluetoothPrinterSize(size);
                    }
                }

            }
        });
        // Hidden until the spinner listener picks a type that offers sizes.
        radioGroup.setVisibility(View.GONE);
        if (invoicePrinter.equalsIgnoreCase(PRINTER_TYPE_RECEIPT)) {
            if (sessionManager.getKeyPrinterMacAddress() != null && !sessionManager.getKeyPrinterMacAddress().equals("")) {
                tv_bluetooth_address.setText(sessionManager.getKeyPrinterMacAddress());
            }
        } else if (invoicePrinter.equalsIgnoreCase(PRINTER_TYPE_KOT)) {
            if (sessionManager.getKeyKotPrinterMacAddress() != null && !sessionManager.getKeyKotPrinterMacAddress().equals("")) {
                tv_bluetooth_address.setText(sessionManager.getKeyKotPrinterMacAddress());
            }
        } else if (invoicePrinter.equalsIgnoreCase(PRINTER_TYPE_LABEL)) {
            if (sessionManager.getKeyLabelPrinterMacAddress() != null && !sessionManager.getKeyLabelPrinterMacAddress().equals("")) {
                tv_bluetooth_address.setText(sessionManager.getKeyLabelPrinterMacAddress());
            }
        }
        // Tapping the address opens the paired-device picker through onClick.
        tv_bluetooth_address.setOnClickListener(this);
    }

    /**
     * Any saved value other than the 56 mm label, compared ignoring case and surrounding spaces,
     * selects 80 mm.
     */
    private void labelBlueToothPrinterSettings() {
        if (sessionManager.getLabelBluetoothPrinterSize().trim().equalsIgnoreCase(getString(R.string.lbl_56_mm))) {
            fiftysixmm.setChecked(true);
        } else {
            eightymm.setChecked(true);
        }
    }

    /**
     * Matches the trimmed value exactly. When nothing matches, the button already checked stays
     * checked, which on first setup is the 56 mm default.
     */
    private void genericPrinterSettings() {
        if (sessionManager.getKeyGenericPrinterSize().trim().equals(getString(R.string.lbl_56_mm))) {
            fiftysixmm.setChecked(true);
        } else if (sessionManager.getKeyGenericPrinterSize().trim().equals(getString(R.string.lbl_72_mm))) {
            seventytwomm.setChecked(true);
        } else if (sessionManager.getKeyGenericPrinterSize().trim().equals(getString(R.string.lbl_76_mm))) {
            seventysixmm.setChecked(true);
        } else if (sessionManager.getKeyGenericPrinterSize().trim().equals(getString(R.string.lbl_80_mm))) {
            eightymm.setChecked(true);
        }
    }

    /**
     * With no saved size, "56 mm" is stored as the default and the radios are left alone, so the
     * 56 mm check from setup remains. "80 mm" is compared without trimming.
     */
    private void bluetoothPrinterSettings() {
        if (sessionManager.getKeyPrintSize() == null) {
            sessionManager.setKeyPrintSize("56 mm");
        } else if (sessionManager.getKeyPrintSize().trim().equals("56 mm")) {
            fiftysixmm.setChecked(true);
        } else if (sessionManager.getKeyPrintSize().equals("80 mm")) {
            eightymm.setChecked(true);
        }
    }

    /**
     * Clicks go to onClick, which saves for the current role.
     */
    public void setBtn_save() {
        btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setTextSize(fontSize - 4);
        btn_save.setOnClickListener(this);
    }

    /**
     * Only RECEIPT and KOT have a drawer setting. A toggle is stored the moment it changes, not on
     * save, and for LABEL the switch is neither restored nor stored.
     */
    public void setSwitch_drawer() {
        switch_drawer = (Switch) findViewById(R.id.switch_drawer);
        switch_drawer.setTextSize(fontSize - 4);
        if (invoicePrinter.equalsIgnoreCase(PRINTER_TYPE_RECEIPT)) {
            switch_drawer.setChecked(sessionManager.getKeyOpenDrawer());
        } else if (invoicePrinter.equalsIgnoreCase(PRINTER_TYPE_KOT)) {
            switch_drawer.setChecked(sessionManager.getKeyKotOpenDrawer());
        }
        switch_drawer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (invoicePrinter.equalsIgnoreCase(PRINTER_TYPE_RECEIPT)) {
                    sessionManager.setKeyOpenDrawer(isChecked);
                } else if (invoicePrinter.equalsIgnoreCase(PRINTER_TYPE_KOT)) {
                    sessionManager.setKeyKotOpenDrawer(isChecked);
                }

            }
        });
    }

    /**
     * Builds and shows a dialog of paired devices, each entry formatted as name, newline, address;
     * when none are paired, a single placeholder line is listed. Callers must first set
     * bluetoothAdapter to a non-null, enabled adapter, because it is passed to getPairDevices and
     * setDevice.
     */
    public void setBuilder() {
        builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_bluetooth_list);
        pairDeviceAdapter = new ArrayAdapter<String>(com.ralvevio.pos.restaurant.activities.PrinterSettingActivity.this, android.R.layout.simple_list_item_1);
        Set<BluetoothDevice> pairedDevices = printBluetooth.getPairDevices(bluetoothAdapter);
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                pairDeviceAdapter.add(device.getName() + "\n" + device.getAddress());
            }
        } else {
            String noDevices = getString(R.string.none_paired);
            pairDeviceAdapter.add(noDevices);
        }


        builder.setAdapter(pairDeviceAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String info = pairDeviceAdapter.getItem(which);
                if (info != null) {
                    // A colon-separated MAC address such as 00:11:22:33:44:55 is 17 characters
                    // long, so the last 17 characters of an entry are its address. Entries of 17
                    // characters or fewer are ignored.
                    if (info.length() > 17) {
                        address = info.substring(info.length() - 17);
                        printBluetooth.setDevice(bluetoothAdapter, address);
                        tv_bluetooth_address.setText(address);

                        // The Handler binds to the main thread's looper because this runs in a
                        // dialog callback. The connection is checked once, 2000 ms later; if it is
                        // not connected then, no test receipt is printed and there is no retry.
                        final Handler handler = new Handler();
                        final Runnable r = new Runnable() {
                            public void run() {
                                //if connected to the bluetooth device create the test receipt
                                if (printBluetooth.isConnected()) {
                                    printBluetooth.createTest();
                                }

                            }
                        };

                        handler.postDelayed(r, 2000);
                    }
                }
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Leaves through onBackPressed, which already applies the pop animation; the transition is
     * then set again here.
     */
    public void mOnBack() {
        onBackPressed();
        overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
    }


    /**
     * The order matters. Preferences and error strings load first, and the role is read before
     * anything branches on it. sessionManager and printBluetooth exist before the list and widgets
     * use them. The radio views are looked up before setTv_bluetooth_address, which checks them
     * and listens on them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_setting);
        initSharedPreferences();
        getTextFromRes();
        // The launching intent must carry the role; a missing extra leaves this null, and the next
        // line then throws.
        invoicePrinter = getIntent().getStringExtra(PRINTER_TYPE);

        ActionBar actionBar = getSupportActionBar();
        if (invoicePrinter.equalsIgnoreCase(PRINTER_TYPE_RECEIPT)) {
            actionBar.setTitle(R.string.action_bar_title_printer_setting);
        } else if (invoicePrinter.equalsIgnoreCase(PRINTER_TYPE_KOT)) {
            actionBar.setTitle(R.string.action_bar_title_kot_printer_setting);
        } else {
            actionBar.setTitle(R.string.label_printer_settings);
        }

        actionBar.setDisplayHomeAsUpEnabled(true);

        sessionManager = new UserSessionManager(this);
        printBluetooth = new PrintBluetooth(this);
        printEPSON = new PrintEPSON(this);
        createPrinterList();
        setPrinterTypeAdapter();
        setSpinner_printer();
        setLl_address();
        setTv_heading_lbl();
        setEt_printer_ip();
        setImageButtonSearchServer();

        radioGroup = (RadioGroup) findViewById(R.id.radiogrp);
        fiftysixmm = (RadioButton) findViewById(R.id.fiftysixmm);
        fiftysixmm.setTextSize(fontSize - 4);
        seventytwomm = (RadioButton) findViewById(R.id.seventytwomm);
        seventytwomm.setTextSize(fontSize - 4);
        seventysixmm = (RadioButton) findViewById(R.id.seventysixmm);
        seventysixmm.setTextSize(fontSize - 4);
        eightymm = (RadioButton) findViewById(R.id.eightymm);
        eightymm.setTextSize(fontSize - 4);

        setTv_bluetooth_address();
        setBtn_save();
        setSwitch_drawer();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.imageButtonSearchServer:
                // Discovery runs off the main thread, and its result arrives in
                // LoadPrinterUtility.
                new PrinterUtilityTask().execute();
                break;

            case R.id.btn_save:
                // The confirmation toast appears before saving. For utility printers the screen
                // stays open until the HTTP request succeeds.
                Toast.makeText(com.ralvevio.pos.restaurant.activities.PrinterSettingActivity.this, R.string.msg_save, Toast.LENGTH_SHORT).show();
                if (invoicePrinter.equalsIgnoreCase(PRINTER_TYPE_RECEIPT)) {
                    setInvoicePrinter();
                } else if (invoicePrinter.equalsIgnoreCase(PRINTER_TYPE_KOT)) {
                    setKOTPrinter();
                } else {
                    setLabelPrinter();
                }

                break;

            // Same adapter check as the spinner's Bluetooth branch: an unsupported device shows a
            // toast, a disabled adapter brings up the system enable request, and an enabled one
            // opens the picker.
            case R.id.tv_bluetooth_address:
                bluetoothAdapter = printBluetooth.getBluetoothAdapter();
                if (bluetoothAdapter == null) {
                    Toast.makeText(com.ralvevio.pos.restaurant.activities.PrinterSettingActivity.this, R.string.err_msg_device_not_supported, Toast.LENGTH_SHORT).show();
                } else if (!bluetoothAdapter.isEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                } else {
                    setBuilder();
                }
                break;

        }
    }

    /**
     * Saves the selection for the label role, whose list offers only Bluetooth and generic. A
     * non-empty generic IP gets a test print with size index 3, the index setInvoicePrinter uses
     * for 80 mm. The screen is left in every case.
     */
    private void setLabelPrinter() {
        PrinterList printerList = (PrinterList) spinner_printer.getSelectedItem();
        sessionManager.setKeyLabelPrinterId(printerList.getId());
        sessionManager.setKeyLabelPrinterLabel(printerList.getLabel());
        sessionManager.setKeyLabelPrinterPriority(printerList.getPrinterType());
        sessionManager.setKeyLabelPrinterModel(printerList.getPrinterModel());

        if (printerList.getPrinterType() == PrinterList.BT_PRINTER) {
            sessionManager.setKeyLabelPrinterMacAddress(tv_bluetooth_address.getText().toString());
        } else if (printerList.getPrinterType() == PrinterList.GEN_PRINTER) {
            String ptrIp = et_printer_ip.getText().toString().trim();
            sessionManager.setKeyLabelPrinterIpAddress(ptrIp);
            if (!ptrIp.equals("")) {
                if (printerList.getPrinterType() == PrinterList.GEN_PRINTER) {
                    PrintGeneric.testPrint(this, sessionManager.getKeyLabelPrinterIpAddress(), 3);
                }
            }
        }
        mOnBack();
    }

    /**
     * Saves the KOT selection. Bluetooth stores the shown address. IP types store the trimmed
     * field and, when it is non-empty, send a test print; generic always uses size index 3.
     * Utility stores the address and leaves only after postToPrinterUtility succeeds, and every
     * other type leaves at once.
     */
    private void setKOTPrinter() {
        PrinterList printerList = (PrinterList) spinner_printer.getSelectedItem();
        sessionManager.setKeyKotPrinterId(printerList.getId());
        sessionManager.setKeyKotPrinterLabel(printerList.getLabel());
        sessionManager.setKeyKotPrinterPriority(printerList.getPrinterType());
        sessionManager.setKeyKotPrinterModel(printerList.getPrinterModel());

        if (printerList.getPrinterType() == PrinterList.BT_PRINTER) {
            sessionManager.setKeyKotPrinterMacAddress(tv_bluetooth_address.getText().toString());
            mOnBack();
        } else if (printerList.getPrinterType() == PrinterList.EPSON_PRINTER || printerList.getPrinterType() == PrinterList.GEN_PRINTER) {
            String ptrIp = et_printer_ip.getText().toString().trim();
            sessionManager.setKeyKotPrinterIpAddress(ptrIp);
            if (!ptrIp.equals("")) {
                if (printerList.getPrinterType() == PrinterList.GEN_PRINTER) {
                    PrintGeneric.testPrint(this, sessionManager.getKeyKotPrinterIpAddress(), 3);
                }
                if (printerList.getPrinterType() == PrinterList.EPSON_PRINTER) {
                    PrintData printData = new PrintData();
                    printData.setPrinterIP(sessionManager.getKeyKotPrinterIpAddress());
                    // The Epson model is passed as the saved label text, not the model index.
                    printData.setPrinterModel(sessionManager.getKeyKotPrinterLabel());
                    printEPSON.startPrint(printData, 2, 1);
                }
            }
            mOnBack();
        } else if (printerList.getPrinterType() == PrinterList.UTILITY_PRINTER) {

            String ptrIp = et_printer_ip.getText().toString().trim();
            sessionManager.setKeyKOTPrinterUtilityIpAddress(ptrIp);
            postToPrinterUtility();

        } else {
            mOnBack();
        }
    }

    /**
     * Saves the receipt selection the same way as setKOTPrinter, except that the generic test
     * print follows the saved generic size: 56 mm maps to index 0, 72 to 1, 76 to 2 and 80 to 3. A
     * size matching none of these sends no test print.
     */
    private void setInvoicePrinter() {
        PrinterList printerList = (PrinterList) spinner_printer.getSelectedItem();
        sessionManager.setKeyPrinterId(printerList.getId());
        sessionManager.setKeyPrinterLabel(printerList.getLabel());
        sessionManager.setKeyPrinterPriority(printerList.getPrinterType());
        sessionManager.setKeyPrinterModel(printerList.getPrinterModel());

        if (printerList.getPrinterType() == PrinterList.BT_PRINTER) {
            sessionManager.setKeyPrinterMacAddress(tv_bluetooth_address.getText().toString());
            mOnBack();
        } else if (printerList.getPrinterType() == PrinterList.EPSON_PRINTER || printerList.getPrinterType() == PrinterList.GEN_PRINTER) {
            String ptrIp = et_printer_ip.getText().toString().trim();
            sessionManager.setKeyPrinterIpAddress(ptrIp);
            if (!ptrIp.equals("")) {
                if (printerList.getPrinterType() == PrinterList.GEN_PRINTER) {
                    // Reads the size key shared by all roles, which the radio listener writes
                    // whenever a generic size is checked.
                    if (sessionManager.getKeyGenericPrinterSize().equals(getString(R.string.lbl_56_mm))) {
                        PrintGeneric.testPrint(this, sessionManager.getKeyPrinterIpAddress(), 0);
                    } else if (sessionManager.getKeyGenericPrinterSize().equals(getString(R.string.lbl_72_mm))) {
                        PrintGeneric.testPrint(this, sessionManager.getKeyPrinterIpAddress(), 1);
                    } else if (sessionManager.getKeyGenericPrinterSize().equals(getString(R.string.lbl_76_mm))) {
                        PrintGeneric.testPrint(this, sessionManager.getKeyPrinterIpAddress(), 2);
                    } else if (sessionManager.getKeyGenericPrinterSize().equals(getString(R.string.lbl_80_mm))) {
                        PrintGeneric.testPrint(this, sessionManager.getKeyPrinterIpAddress(), 3);
                    }

                }
                if (printerList.getPrinterType() == PrinterList.EPSON_PRINTER) {
                    PrintData printData = new PrintData();
                    printData.setPrinterIP(sessionManager.getKeyPrinterIpAddress());
                    printData.setPrinterModel(sessionManager.getKeyPrinterLabel());
                    printEPSON.startPrint(printData, 2, 1);
                }
            }
            mOnBack();
        } else if (printerList.getPrinterType() == PrinterList.UTILITY_PRINTER) {

            String ptrIp = et_printer_ip.getText().toString().trim();
            sessionManager.setKeyPrinterUtilityIpAddress(ptrIp);
            postToPrinterUtility();

        } else {
            mOnBack();
        }
    }


    /**
     * Sends one POST to the chosen utility. The body is "data=" followed by the URL-encoded JSON
     * {"data":"androiddata"}. The host is the role's saved utility address, with the receipt
     * address used for any role other than KOT, put into the utility_url template where the
     * utilityreplacestring pattern appears. Success shows any status message and leaves the
     * screen; failure stays and shows a toast.
     */
    private void postToPrinterUtility() {
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("data", "androiddata");
            Log.d("SEND DATA", jsonBody.toString());
            String bodyString = "data=" + URLEncoder.encode(jsonBody.toString(), "utf-8");

            String ip = sessionManager.getKeyPrinterUtilityIpAddress();
            if (invoicePrinter.equalsIgnoreCase(PRINTER_TYPE_RECEIPT)) {
                ip = sessionManager.getKeyPrinterUtilityIpAddress();
            } else if (invoicePrinter.equalsIgnoreCase(PRINTER_TYPE_KOT)) {
                ip = sessionManager.getKeyKOTPrinterUtilityIpAddress();
            }
            // replaceAll reads the placeholder as a regular expression and the ip as a replacement
            // string, so a backslash or dollar sign in the ip would be taken as replacement
            // syntax.
            String url = getString(R.string.utility_url).replaceAll(getString(R.string.utilityreplacestring), ip);

            // The cast to HttpsURLConnection holds only for https URLs, and this stack is used
            // only in the branch that rewrites the scheme to https.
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
            // A URL containing port 8080 goes over plain HTTP with the default stack. Any other
            // URL has "http" replaced by "https" and goes through the custom stack.
            if (url.contains(":8080")) {
                requestQueue = Volley.newRequestQueue(this);
            } else {
                url = url.replace("http", "https");
                requestQueue = Volley.newRequestQueue(this, hurlStack);
            }


            // Each call builds its own queue, and both listeners stop it, so the queue lives only
            // for this one request.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e("VOLLEY", response);
                            if (!TextUtils.isEmpty(response)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // A reply with a status key always produces a toast, showing
                                    // its msg when non-empty and "ERROR" otherwise. A reply that
                                    // is not JSON is only logged, and the screen is still left.
                                    if (jsonObject.has("status")) {
                                        String message = "ERROR";
                                        if (jsonObject.has("msg") && !TextUtils.isEmpty(jsonObject.getString("msg"))) {
                                            message = jsonObject.getString("msg");
                                        }
                                        toastmessage(message);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                            requestQueue.stop();
                            hideLoader();
                            hidebar();
                            mOnBack();

                        }

                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            requestQueue.stop();
                            hideLoader();
                            hidebar();

                            String errorMessage = "";

                            if (error instanceof TimeoutError) {
                                errorMessage = ERROR_TIME_OUT;
                            } else if (error instanceof NoConnectionError) {
                                errorMessage = ERROR_NO_CONNECTION;
                            } else if (error instanceof AuthFailureError) {
                                errorMessage = ERROR_AUTH_FAIL;
                            } else if (error instanceof ServerError) {
                                errorMessage = ERROR_SERVER;
                            } else if (error instanceof NetworkError) {
                                errorMessage = ERROR_NETWORK;
                            } else if (error instanceof ParseError) {
                                errorMessage = ERROR_PARSE;
                            } else {
                                errorMessage = error.getMessage();
                            }
                            toastmessage(errorMessage);

                        }
                    }) {


                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

                @Override
                public byte[] getBody() {
                    try {
                        return bodyString.getBytes("utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        return null;
                    }

                }
            };
            // Sixty-second timeout, zero retries and a zero backoff multiplier, so a slow utility
            // produces one TimeoutError after a minute rather than a repeated POST.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0f));
            requestQueue.add(stringRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private HostnameVerifier getHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                HostnameVerifier hv =
                        HttpsURLConnection.getDefaultHostnameVerifier();

                return hv.verify(getString(R.string.utilityhostname), session);
            }
        };
    }


    /**
     * Runs on the main thread from onPostExecute. It hides the loader started in onPreExecute,
     * then lists the found utilities in a dialog, or shows a toast when the list is empty. Tapping
     * a row closes the dialog and copies that utility's ip into the address field, which the user
     * still has to save.
     */
    private void LoadPrinterUtility(final List<PrinterUtility> printerUtilities) {
        hideLoader();


        if (printerUtilities.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(com.ralvevio.pos.restaurant.activities.PrinterSettingActivity.this);
            View v = getLayoutInflater().inflate(R.layout.layout_utility_dialog_view, null);
            RecyclerView rv_utility_list = (RecyclerView) v.findViewById(R.id.rv_utility_list);
            rv_utility_list.setLayoutManager(new LinearLayoutManager(this));
            rv_utility_list.setAdapter(new UtilityAdapter(this, printerUtilities));
            builder.setView(v);
            final AlertDialog alertDialog = builder.create();
            alertDialog.show();

            rv_utility_list.addOnItemTouchListener(new RecyclerTouchListener(this, rv_utility_list, new RecyclerTouchListener.ClickListener() {
                @Override
                public void onClick(View view, int position) {
                    alertDialog.dismiss();
                    setUtilityIp(printerUtilities.get(position).getIp());


                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));

        } else {
            Toast.makeText(com.ralvevio.pos.restaurant.activities.PrinterSettingActivity.this, R.string.no_utility_detect, Toast.LENGTH_LONG).show();
        }

    }


    InetAddress getBroadcastAddress() throws IOException {
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi.getDhcpInfo();

        // ipAddress & netmask keeps the network part, and OR with ~netmask turns every host bit
        // on.
        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        // DhcpInfo keeps the first octet in the lowest byte, so shifting by 0, 8, 16 and 24 yields
        // the octets in dotted order. In the example, k = 0 gives 192 and k = 3 gives 255.
        for (int k = 0; k < 4; k++)
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        return InetAddress.getByAddress(quads);
    }


    /**
     * The action bar's up arrow leaves the screen the same way save does, through mOnBack.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            mOnBack();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds the pop animation to every back navigation, including the system back button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
    }


    /**
     * Only the enable-Bluetooth request is handled. When the user declines, no picker opens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    setBuilder();
                }
                break;
        }
    }

    /**
     * Fills the address field only; nothing is stored until save.
     */
    public void setUtilityIp(String ip) {
        et_printer_ip.setText(ip);
    }


    /**
     * Finds printer utilities on the local network. onPreExecute shows the loader, doInBackground
     * broadcasts a request and gathers JSON replies, and onPostExecute hands the list to
     * LoadPrinterUtility on the main thread. Each click creates a new instance, because an
     * AsyncTask can run only once.
     */
    public class PrinterUtilityTask extends AsyncTask<Void, Void, List<PrinterUtility>> {
        /**
         * doInBackground fills and returns this list, and onPostExecute receives it as its
         * parameter.
         */
        List<PrinterUtility> printerUtilities = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoader();
            Log.d("step", "2");
        }

        @Override
        protected void onPostExecute(List<PrinterUtility> printerUtilities) {
            super.onPostExecute(printerUtilities);
            Log.d("step", "5");
            LoadPrinterUtility(printerUtilities);
        }

        @Override
        protected List<PrinterUtility> doInBackground(Void... params) {
            Log.d("step", "3");
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
            DatagramSocket socket = null;
            try {
                //Open a random port to send the package
                socket = new DatagramSocket();
                String msg = "SomeRequestData";
                byte[] buffer = msg.getBytes();

                // The request goes to the subnet broadcast address on port 11044. If resolving
                // that address or sending fails, control falls to the outer catch and the task
                // returns an empty list, which shows the no-utility toast.
                DatagramPacket packet
                        = new DatagramPacket(buffer, buffer.length, getBroadcastAddress(), 11044);
                socket.setBroadcast(true);
                Log.d("MSG", String.valueOf(packet.getLength()));
                // Each receive waits at most 1000 ms. That timeout is what ends collection,
                // because the loop below has no other exit.
                socket.setSoTimeout(1000);
                socket.send(packet);
                try {
                    // Each reply is parsed as one JSON object, and absent keys leave the matching
                    // field unset, so a reply without ip gives a utility with no ip to copy. A
                    // reply that is not valid JSON throws and, like a timeout, ends collection
                    // with the replies gathered so far.
                    while (true) {
                        // A fresh buffer for each packet; receive truncates any datagram longer
                        // than 15000 bytes.
                        byte[] recvBuf = new byte[15000];
                        DatagramPacket receivePacket = new DatagramPacket(recvBuf, recvBuf.length);
                        socket.receive(receivePacket);

                        Log.i("MSG", "Packet received from: " + receivePacket.getAddress().getHostAddress());
                        // getData returns the whole 15000-byte buffer, and trim strips the
                        // trailing zero bytes because it removes every leading and trailing
                        // character at or below a space.
                        String data = new String(receivePacket.getData()).trim();
                        if (!TextUtils.isEmpty(data)) {
                            JSONObject jsonObject = new JSONObject(data);
                            PrinterUtility printerUtility = new PrinterUtility();
                            if (jsonObject.has("devicename")) {
                                printerUtility.setDevicename(jsonObject.getString("devicename"));
                            }

                            if (jsonObject.has("platform")) {
                                printerUtility.setPlatform(jsonObject.getString("platform"));
                            }
                            if (jsonObject.has("ip")) {
                                printerUtility.setIp(jsonObject.getString("ip"));
                            }
                            if (jsonObject.has("terminalid")) {
                                printerUtility.setTerminalid(jsonObject.getString("terminalid"));
                            }
                            if (jsonObject.has("application")) {
                                printerUtility.setApplication(jsonObject.getString("application"));
                            }
                            if (jsonObject.has("version")) {
                                printerUtility.setVersion(jsonObject.getString("version"));
                            }
                            printerUtilities.add(printerUtility);
                        }

                        Log.d("MSG", "Packet received; data: " + data);
                    }
                } catch (Exception e) {
                    Log.d("MSG", "Oops" + e.getMessage());
                    // Closing here and again in finally does no harm, because closing an already
                    // closed DatagramSocket has no effect.
                    socket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (socket != null) {
                    socket.close();
                }
            }

            Log.d("step", "4");
            return printerUtilities;
        }
    }
}
