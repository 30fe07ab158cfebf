/*
 * Stores the point-of-sale app's login session, printer setup and many feature switches as
 * key-value pairs in one private SharedPreferences file. The constructor opens that file once and
 * keeps the preferences object for reads and a single editor for writes. Every setter puts its
 * value through that editor and then calls commit, so the write reaches disk before the setter
 * returns. Getters read straight from the preferences and return a fixed default, a string
 * resource, or null when the key has never been written. Callers only need to construct the
 * manager with a Context; instances opened on the same file name read each other's committed
 * values.
 */
package com.ralvevio.pos.restaurant.activities;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvevio.pos.restaurant.R;

/**
 * Each key constant below names one entry in the shared file and must keep one value type, because
 * Android's typed getters throw ClassCastException when a key holds a different type, for example
 * reading a String key with getBoolean.
 */
public class UserSessionManager {
    String TAG = UserSessionManager.class.getSimpleName();
    /**
     * Name of the preferences file; renaming it would point every getter at a new, empty file, so
     * all settings would silently fall back to their defaults.
     */
    private static final String PREF_NAME = "POSSystemLogin";
    /**
     * 0 is the value of Context.MODE_PRIVATE, so the file is created readable and writable only by
     * this app.
     */
    int PRIVATE_MODE = 0;
    Context context;
    /**
     * Read side of the file; getters query it directly, so they always see values committed by any
     * setter.
     */
    SharedPreferences sharedPreferences;
    /**
     * A single editor is created once and reused by every setter; because each setter commits
     * immediately, no edits are left pending between calls.
     */
    SharedPreferences.Editor editor;
    /**
     * Key for the client id; getClientId returns null until setClientId has stored a value.
     */
    private static String clientId = "CLIENT_ID";
    private static String FIRST_TIME = "FIRST_TIME";
    /**
     * Instance-level key names for the session token, user name, numeric id, payment mode pair and
     * generic flag; unlike the static keys they are re-created per manager but hold the same text.
     */
    String Token = "token";
    String UserName = "username";
    String Id = "id";
    String ModeName = "modename";
    String ModeValue = "ModeValue";
    String Flag = "flag";
    private String KOTBluetoothPrinterSize;
    private String labelBluetoothPrinterSize;
    private String receiptBluetoothPrinterSize;
    private String receiptGenericPrinterSize;
    private static String KEY_IS_STOCK = "isStock";
    private static final String UTILITY_DATA = "UTILITY_DATA";
    private String utilityData;
    private String selectedOrderDate, selectedOrderTime, selectedOrderTimeId;
    private String pickUp;

    private boolean loadProductImage, quantityBar;

    private String keyLabelPrinterMacAddress;
    private int keyLabelPrinterPriority;
    private String keyLabelPrinterLabel;
    private boolean askPax;

    private static final String PASSWORD = "password";
    private static final String REMEMBER_PASSWORD = "remember_password";
    private static final String KEY_PAYMENT_MODE = "payment_mode";
    private static final String SELECTED_TABLE = "selected_table";
    private static final String KEY_ASK_QNT = "askQnt";
    private static final String KEY_ASK_PAX = "ASK_PAX";
    private static final String KEY_SEARCH_CLIENT_BY = "search_client_by";
    private static final String KEY_FIXED_DISCOUNT = "fixed_discount";
    private static final String KEY_DEFAULT_ROUND = "default_round";
    private static final String KEY_ADVANCE_PAYMENT_DATA = "advance_payment_data";
    private static final String KEY_ADVANCE_PAYMENT = "advance_payment";
    private static final String KEY_SET_SERVER_FIRST_TIME = "set_server_first_time";
    private static final String KEY_ADVANCE_PAYMENT_AMOUNT = "advance_amount";
    private static String KEY_IS_DIRECT_OVERVIEW = "is_direct_overview";
    private static String KEY_APP_FONT_TYPE = "font_size_type";
    private static final String DEFAULT_CITY = "default_city";
    private static final String DEFAULT_STATE = "default_state";
    private static final String DEFAULT_ZIP = "default_zip";
    private static final String APP_VERSION = "app_version";
    private static String KEY_OPEN_DRAWER = "open_drawer";
    private static String KEY_KOT_OPEN_DRAWER = "kot_open_drawer";
    private static final String KEY_RPOS_KOT_PRINT = "rpos_kot_print";
    private static final String KEY_IS_LOGGEDIN = "isLoggedIn";
    private static final String KEY_USE_ADVANCE_PAYMENT = "use_adv_payment";
    private static String KEY_START_TIME = "report_start_time";
    private static String KEY_END_TIME = "report_end_time";
    private static String DENOMINATION_UNIT = "DENOMINATION_UNIT";
    private static String DENOMINATION_FRACTION = "DENOMINATION_FRACTION";

    private static final String UrlFrom = "UrlFrom";
    private static final String Prefix = "Prefix";
    private static final String Suffix = "Suffix";
    private static final String UserId = "userid";
    private static final String TotalItem = "TotalItem";
    private static final String Demo = "Demo";
    private static final String InclusiveTax = "InclusiveTax";
    private static final String HotelName = "HotelName";
    private static String SSL_ENABLE = "SSL_ENABLE";

    private static final String SELL_BY_SERIAL_NO = "SELL_BY_SERIAL_NO";
    private static String KEY_PRINTER_MODEL = "printer_model";
    private static String KEY_PRINTER_ID = "printer_id";
    private static String KEY_PRINTER_LABEL = "printer_name";
    private static String KEY_PRINTER_PRIORITY = "printer_priority";
    private static String KEY_PRINT_SIZE = "print_size";
    private static String KEY_PRINTER_IP_ADDRESS = "printer_ip_address";
    private static final String KEY_PRINTER_UTILITY_IP_ADDRESS = "PRINTER_UTILITY_IP";
    private static final String KEY_KOT_PRINTER_UTILITY_IP_ADDRESS = "KEY_KOT_PRINTER_UTILITY_IP_ADDRESS";


    private static String KEY_PRINTER_MAC_ADDRESS = "printer_mac_address";

    private static String KEY_KOT_PRINTER_MODEL = "kot_printer_model";
    private static String KEY_KOT_PRINTER_MAC_ADDRESS = "kot_printer_mac_address";
    private static String KEY_KOT_PRINTER_IP_ADDRESS = "kot_printer_ip_address";
    private static String KEY_KOT_PRINTER_ID = "kot_printer_id";
    private static String KEY_KOT_PRINTER_LABEL = "kot_printer_name";
    private static String KEY_KOT_PRINTER_PRIORITY = "kot_printer_priority";
    private static final String BrowserPrintPath = "BrowserPrintPath";

    private static final String GENERIC_PRINTER_SIZE = "GENERIC_PRINTER_SIZE";
    private static final String RES_LOAD_FIRST_TIME = "resLoad";

    private static final String MORE_ITEM = "MORE_ITEM";

    private static final String PRODUCT_PRICE_CHANGE = "CHANGE_PRODUCT_ITEM";

    private static final String KEY_LABEL_PRINTER_MODEL = "LABEL_PRINTER_MODEL";
    private static final String KEY_LABEL_PRINTER_ID = "KEY_LABEL_PRINTER_ID";
    private static final String KEY_LABEL_PRINTER_PRIORITY = "LABEL_PRINTER_PRIORITY";
    private static final String KEY_LABEL_PRINTER_IP_ADDRESS = "LABEL_PRINTER_IP_ADDRESS";
    private static final String KEY_LABEL_PRINTER_MAC_ADDRESS = "KEY_LABEL_PRINTER_MAC_ADDRESS";
    private static final String KEY_LABEL_PRINTER_LABEL = "LABEL_PRINTER_LABEL";
    private static final String clientregcode = "clientregcode";

    private static final String KEY_SELECTED_ORDER_DATE = "SELECTED_ORDER_DATE";
    private static final String KEY_SELECTED_ORDER_TIME = "SELECTED_ORDER_TIME";
    private static final String KEY_SELECTED_ORDER_TIME_ID = "SELECTED_ORDER_TIME_ID";
    private static final String KEY_PICK_UP = "PICK_UP";
    private static final String KEY_PICK_UP_MENU = "PICK_UP_MENU";
    private static final String KEY_LOAD_PRODUCT_IMAGE = "LOAD_PRODUCT_IMAGE";
    private static final String KEY_QUANTITY_BAR = "QUANTITY_BAR";
    private static final String KEY_PRINT_TEMP_TOTAL = "PRINT_TEMP_TOTAL";
    private String keyPrinterUtilityIpAddress;

    private static final String KEY_RECEIPT_GENERIC_PRINTER_SIZE = "RECEIPT_GENERIC_PRINTER_SIZE";
    private static final String KEY_RECEIPT_BLUETOOTH_PRINTER_SIZE = "RECEIPT_BLUETOOTH_PRINTER_SIZE";
    private static final String KEY_KOT_BLUETOOTH_PRINTER_SIZE = "KOT_BLUETOOTH_PRINTER_SIZE";
    private static final String KEY_LABEL_BLUETOOTH_PRINTER_SIZE = "LABEL_BLUETOOTH_PRINTER_SIZE";


    /**
     * The context must be non-null; it is dereferenced here to open the file and kept so the
     * printer-size getters can load their default labels from string resources.
     */
    public UserSessionManager(Context context){
        this.context = context;
        sharedPreferences = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = sharedPreferences.edit();
    }
    /**
     * Commits synchronously; passing false is what makes isFirstTime report a later launch.
     */
    public void setFirstTime(boolean isFirstTime) {
        editor.putBoolean(FIRST_TIME, isFirstTime);
        editor.commit();
    }
    /**
     * Defaults to true, so a fresh install or cleared data reports a first run until
     * setFirstTime(false) has been committed.
     */
    public boolean isFirstTime() {

        return (sharedPreferences.getBoolean(FIRST_TIME, true));
    }
    /**
     * Writes the name under "username" and the number under "id" in one commit, so both land
     * together or not at all; getUserName reads back only the name.
     */
    public void setUsername(String username,int id) {

        editor.putString(UserName, username);
        editor.putInt(Id, id);
        editor.commit();
    }
    /**
     * The contains check lets callers tell a never-saved name (null) apart from one saved as an
     * empty string.
     */
    public String getUserName() {
        if (sharedPreferences.contains(UserName)) {
            return sharedPreferences.getString(UserName, "");
        } else
            return null;
    }
    /**
     * Stores the token as given; reading it back goes through gettoken, which returns null until
     * this has been called.
     */
    public void settoken(String token) {
        editor.putString(Token, token);
        editor.commit();
    }
    /**
     * Returns null, not an empty string, when no token has been committed, so callers must
     * null-check before using it.
     */
    public String gettoken() {
        if (sharedPreferences.contains(Token)) {
            return sharedPreferences.getString(Token, "");
        } else
            return null;
    }
    /**
     * Same null-when-absent pattern as the token: null means setUrlFrom was never called.
     */
    public String getUrlFrom() {
        if (sharedPreferences.contains(UrlFrom)) {
            return sharedPreferences.getString(UrlFrom, "");
        } else
            return null;
    }
    public void setUrlFrom(String UrlFrom1) {
        editor.putString(UrlFrom, UrlFrom1);
        editor.commit();
    }
    /**
     * Returns null when no hotel name is stored, otherwise the saved text.
     */
    public String getHotelName() {
        if (sharedPreferences.contains(HotelName)) {
            return sharedPreferences.getString(HotelName, "");
        } else
            return null;
    }
    public void setHotelName(String HotelName1) {
        editor.putString(HotelName, HotelName1);
        editor.commit();
    }
    /**
     * Null when no payment mode name is stored; clerPaymentModeName returns it to that state.
     */
    public String getPaymentModeName() {
        if (sharedPreferences.contains(ModeName)) {
            return sharedPreferences.getString(ModeName, "");
        } else
            return null;
    }
    public void setPaymentModeName(String ModeName1) {
        editor.putString(ModeName, ModeName1);
        editor.commit();
    }
    /**
     * Mode value is kept separately from the mode name, so clearing one leaves the other in place.
     */
    public String getPaymentModeValue() {
        if (sharedPreferences.contains(ModeValue)) {
            return sharedPreferences.getString(ModeValue, "");
        } else
            return null;
    }
    public void setPaymentModeValue(String ModeName1) {
        editor.putString(ModeValue, ModeName1);
        editor.commit();
    }
    /**
     * Removes the key only when present, skipping a needless disk write; afterwards
     * getPaymentModeName returns null again.
     */
    public void clerPaymentModeName() {
        if (sharedPreferences.contains(ModeName)) {
            editor.remove(ModeName);
            editor.commit();
        }
    }
    /**
     * Same guarded removal as for the mode name, applied to the mode value key.
     */
    public void clerPaymentModeValue() {
        if (sharedPreferences.contains(ModeValue)) {
            editor.remove(ModeValue);
            editor.commit();
        }
    }
    /**
     * Takes a boxed Boolean; passing null unboxes inside putBoolean and throws
     * NullPointerException.
     */
    public void setflag(Boolean Flag1) {
        editor.putBoolean(Flag, Flag1);
        editor.commit();
    }
    /**
     * Both branches yield false for an unset key, so the result is false whether the flag was
     * never written or was stored as false.
     */
    public boolean getflag() {
        if (sharedPreferences.contains(Flag)) {
            return sharedPreferences.getBoolean(Flag, false);
        } else
            return false;
    }
      /**
       * Key for the display mode boolean, declared here beside its accessors as an instance field.
       */
      String DisplayMode = "displaymode";
    /**
     * Returns false when the key is absent or stored as false.
     */
    public boolean getDisplayMode() {
        if (sharedPreferences.contains(DisplayMode)) {
            return sharedPreferences.getBoolean(DisplayMode, false);
        } else
            return false;
    }
    /**
     * Boxed argument, so a null value throws NullPointerException on unboxing.
     */
    public void setDisplayMode(Boolean Flag1) {
        editor.putBoolean(DisplayMode, Flag1);
        editor.commit();
    }
    /**
     * Unset demo mode reads as false, the same as an explicit false.
     */
    public boolean getDemo() {
        if (sharedPreferences.contains(Demo)) {
            return sharedPreferences.getBoolean(Demo, false);
        } else
            return false;
    }
    public void setDemo(Boolean Demo1) {
        editor.putBoolean(Demo, Demo1);
        editor.commit();
    }
    /**
     * Kept as a String rather than a boolean, and null when never stored, so callers compare the
     * text themselves.
     */
    public String getInclusiveTax() {
        if (sharedPreferences.contains(InclusiveTax)) {
            return sharedPreferences.getString(InclusiveTax, "");
        } else
            return null;
    }
    public void setInclusiveTax(String InclusiveTax1) {
        editor.putString(InclusiveTax, InclusiveTax1);
        editor.commit();
    }
    /**
     * Null until setclientregcode stores a value.
     */
    public String getclientregcode() {
        if (sharedPreferences.contains(clientregcode)) {
            return sharedPreferences.getString(clientregcode, "");
        } else
            return null;
    }
    public void setclientregcode(String clientregcode1) {
        editor.putString(clientregcode, clientregcode1);
        editor.commit();
    }
    /**
     * Stored as a String under "userid", separate from the int written under "id" by setUsername;
     * the two are never synchronised here.
     */
    public String getUserId() {
        if (sharedPreferences.contains(UserId)) {
            return sharedPreferences.getString(UserId, "");
        } else
            return null;
    }
    /**
     * Overwrites the string user id with the given text in one commit.
     */
    public void setUserId(String clientregcode1) {
        editor.putString(UserId, clientregcode1);
        editor.commit();
    }
    /**
     * The "0" fallback sits inside the contains branch, where the key already exists, so an absent
     * key yields null rather than "0".
     */
    public String getTotalItem() {
        if (sharedPreferences.contains(TotalItem)) {
            return sharedPreferences.getString(TotalItem, "0");
        } else
            return null;
    }
    public void setTotalItem(String clientregcode1) {
        editor.putString(TotalItem, clientregcode1);
        editor.commit();
    }
    /**
     * Returns -1 when no receipt printer model has been saved, letting callers tell an unset model
     * apart from model 0.
     */
    public int getKeyPrinterModel() {
        return this.sharedPreferences.getInt(KEY_PRINTER_MODEL, -1);
    }
    public void setKeyPrinterModel(int model) {
        this.editor.putInt(KEY_PRINTER_MODEL, model);
        this.editor.commit();
    }
    /**
     * Unset printer id reads as 0.
     */
    public int getKeyPrinterId() {
        return this.sharedPreferences.getInt(KEY_PRINTER_ID, 0);
    }
    public void setKeyPrinterId(int i2) {
        this.editor.putInt(KEY_PRINTER_ID, i2);
        this.editor.commit();
    }

    /**
     * Empty string, not null, when no receipt printer label is stored.
     */
    public String getKeyPrinterLabel() {
        return this.sharedPreferences.getString(KEY_PRINTER_LABEL, "");
    }
    public void setKeyPrinterLabel(String string) {
        this.editor.putString(KEY_PRINTER_LABEL, string);
        this.editor.commit();
    }

    /**
     * Receipt printer priority defaults to -1, whereas the KOT and label printer priorities
     * default to 0.
     */
    public int getKeyPrinterPriority() {
        return this.sharedPreferences.getInt(KEY_PRINTER_PRIORITY, -1);
    }
    public void setKeyPrinterPriority(int i2) {
        this.editor.putInt(KEY_PRINTER_PRIORITY, i2);
        this.editor.commit();
    }

    /**
     * Empty string when unset, so an empty check rather than a null check detects a missing
     * address.
     */
    public String getKeyPrinterIpAddress() {
        return this.sharedPreferences.getString(KEY_PRINTER_IP_ADDRESS, "");
    }
    public void setKeyPrinterIpAddress(String string) {
        this.editor.putString(KEY_PRINTER_IP_ADDRESS, string);
        this.editor.commit();
    }

    /**
     * Unlike the KOT printer, an unset receipt printer MAC address is returned as null.
     */
    public String getKeyPrinterMacAddress() {
        return this.sharedPreferences.getString(KEY_PRINTER_MAC_ADDRESS, null);
    }
    public void setKeyPrinterMacAddress(String string) {
        this.editor.putString(KEY_PRINTER_MAC_ADDRESS, string);
        this.editor.commit();
    }
    /**
     * Unset KOT printer id reads as 0.
     */
    public int getKeyKotPrinterId() {
        return this.sharedPreferences.getInt(KEY_KOT_PRINTER_ID, 0);
    }
    public void setKeyKotPrinterId(int i2) {
        this.editor.putInt(KEY_KOT_PRINTER_ID, i2);
        this.editor.commit();
    }

    /**
     * Empty string when no KOT printer label is stored.
     */
    public String getKeyKotPrinterLabel() {
        return this.sharedPreferences.getString(KEY_KOT_PRINTER_LABEL, "");
    }
    public void setKeyKotPrinterLabel(String string) {
        this.editor.putString(KEY_KOT_PRINTER_LABEL, string);
        this.editor.commit();
    }

    /**
     * Empty string when no browser print path has been stored.
     */
    public String getBrowserPrintPath() {
        return this.sharedPreferences.getString(BrowserPrintPath, "");
    }

    public void setBrowserPrintPath(String string) {
        this.editor.putString(BrowserPrintPath, string);
        this.editor.commit();
    }

    /**
     * Prefix and suffix both fall back to an empty string, so concatenating them with other text
     * is a no-op when unset.
     */
    public String getPrefix() {
        return this.sharedPreferences.getString(Prefix, "");
    }

    public void setPrefix(String string) {
        this.editor.putString(Prefix, string);
        this.editor.commit();
    }
    public String getSuffix() {
        return this.sharedPreferences.getString(Suffix, "");
    }

    public void setSuffix(String string) {
        this.editor.putString(Suffix, string);
        this.editor.commit();
    }

    /**
     * Unset KOT priority reads as 0.
     */
    public int getKeyKotPrinterPriority() {
        return this.sharedPreferences.getInt(KEY_KOT_PRINTER_PRIORITY, 0);
    }

    public void setKeyKotPrinterPriority(int i2) {
        this.editor.putInt(KEY_KOT_PRINTER_PRIORITY, i2);
        this.editor.commit();
    }
    /**
     * Empty string when no KOT printer IP is stored.
     */
    public String getKeyKotPrinterIpAddress() {
        return this.sharedPreferences.getString(KEY_KOT_PRINTER_IP_ADDRESS, "");
    }
    public void setKeyKotPrinterIpAddress(String string) {
        this.editor.putString(KEY_KOT_PRINTER_IP_ADDRESS, string);
        this.editor.commit();
    }

    /**
     * Unset KOT MAC address is returned as an empty string, not null as for the receipt and label
     * printers, so code shared across printer types must handle both.
     */
    public String getKeyKotPrinterMacAddress() {
        return this.sharedPreferences.getString(KEY_KOT_PRINTER_MAC_ADDRESS, "");
    }
    public void setKeyKotPrinterMacAddress(String string) {
        this.editor.putString(KEY_KOT_PRINTER_MAC_ADDRESS, string);
        this.editor.commit();
    }
    /**
     * Returns -1 when no KOT printer model has been saved.
     */
    public int getKeyKotPrinterModel() {
        return this.sharedPreferences.getInt(KEY_KOT_PRINTER_MODEL, -1);
    }
    public void setKeyKotPrinterModel(int model) {
        this.editor.putInt(KEY_KOT_PRINTER_MODEL, model);
        this.editor.commit();
    }

    /**
     * Null when no print size was ever saved, otherwise the stored text, which may itself be
     * empty.
     */
    public String getKeyPrintSize() {
        if (sharedPreferences.contains(KEY_PRINT_SIZE)) {
            return sharedPreferences.getString(KEY_PRINT_SIZE, "");
        } else
            return null;
    }
    public void setKeyPrintSize(String clientregcode1) {
        editor.putString(KEY_PRINT_SIZE, clientregcode1);
        editor.commit();
    }

    /**
     * Unset cash-drawer option reads as false.
     */
    public boolean getKeyOpenDrawer() {
        return this.sharedPreferences.getBoolean(KEY_OPEN_DRAWER, false);
    }
    public void setKeyOpenDrawer(boolean b) {
        this.editor.putBoolean(KEY_OPEN_DRAWER, b);
        this.editor.commit();
    }
    /**
     * KOT drawer option is stored separately from the receipt one and also defaults to false.
     */
    public boolean getKeyKotOpenDrawer() {
        return this.sharedPreferences.getBoolean(KEY_KOT_OPEN_DRAWER, false);
    }
    public void setKeyKotOpenDrawer(boolean b) {
        this.editor.putBoolean(KEY_KOT_OPEN_DRAWER, b);
        this.editor.commit();
    }

    /**
     * Defaults to the text "09:30 AM"; the value is stored and returned as a string and is never
     * parsed here, so its format is whatever callers save.
     */
    public String getKeyStartTime() {
        return this.sharedPreferences.getString(KEY_START_TIME, "09:30 AM");

    }
    public void setKeyStartTime(String string) {
        this.editor.putString(KEY_START_TIME, string);
        this.editor.commit();
    }

    /**
     * Defaults to "05:30 PM"; with the start default this gives a 09:30 AM to 05:30 PM window
     * until either is set.
     */
    public String getKeyEndTime() {
        return this.sharedPreferences.getString(KEY_END_TIME, "05:30 PM");

    }
    public void setKeyEndTime(String string) {
        this.editor.putString(KEY_END_TIME, string);
        this.editor.commit();
    }

    /**
     * Stock tracking reads as off until set.
     */
    public boolean getKeyIsStock() {
        return this.sharedPreferences.getBoolean(KEY_IS_STOCK, false);
    }
    public void setKeyIsStock(boolean b) {
        this.editor.putBoolean(KEY_IS_STOCK, b);
        this.editor.commit();
    }
    /**
     * Despite the key name this defaults to false, so a fresh install reports that the first load
     * has not happened.
     */
    public boolean getResLoadFirstTime() {
        return sharedPreferences.getBoolean(RES_LOAD_FIRST_TIME, false);
    }
    public void setResLoadFirstTime(boolean isFirstTime) {
        editor.putBoolean(RES_LOAD_FIRST_TIME, isFirstTime);
        editor.commit();
    }

    /**
     * Unset selected table reads as 0.
     */
    public int getSelectedTable() {
        return this.sharedPreferences.getInt(SELECTED_TABLE, 0);
    }

    public void setSelectedTable(int table) {
        this.editor.putInt(SELECTED_TABLE, table);
        this.editor.commit();
    }

    /**
     * Remember-password option defaults to false.
     */
    public boolean isRememberPassword() {
        return this.sharedPreferences.getBoolean(REMEMBER_PASSWORD, false);
    }
    public void setRememberPassword(boolean b) {
        this.editor.putBoolean(REMEMBER_PASSWORD, b);
        this.editor.commit();
    }

    /**
     * Returns null when no password has been stored.
     */
    public String getPassword() {
        return this.sharedPreferences.getString(PASSWORD, null);
    }
    public void setPassword(String string) {
        this.editor.putString(PASSWORD, string);
        this.editor.commit();
    }

    /**
     * Defaults to the text "1.0" when no version has been saved.
     */
    public String getAppVersion() {
        return this.sharedPreferences.getString(APP_VERSION, "1.0");
    }
    public void setAppVersion(String string) {
        this.editor.putString(APP_VERSION, string);
        this.editor.commit();
    }

    /**
     * City, state and zip each return null when unset.
     */
    public String getDefaultCity() {
        return this.sharedPreferences.getString(DEFAULT_CITY, null);
    }
    public void setDefaultCity(String string) {
        this.editor.putString(DEFAULT_CITY, string);
        this.editor.commit();
    }

    public String getDefaultState() {
        return this.sharedPreferences.getString(DEFAULT_STATE, null);
    }
    public void setDefaultState(String string) {
        this.editor.putString(DEFAULT_STATE, string);
        this.editor.commit();
    }
    public String getDefaultZip() {
        return this.sharedPreferences.getString(DEFAULT_ZIP, null);
    }
    public void setDefaultZip(String string) {
        this.editor.putString(DEFAULT_ZIP, string);
        this.editor.commit();
    }
    /**
     * Unset font type reads as 2.
     */
    public int getAppFontType() {
        return this.sharedPreferences.getInt(KEY_APP_FONT_TYPE, 2);
    }
    public void setAppFontType(int type) {
        this.editor.putInt(KEY_APP_FONT_TYPE, type);
        this.editor.commit();
    }

    /**
     * Direct-overview option defaults to false.
     */
    public boolean getKeyIsDirectOverview() {
        return this.sharedPreferences.getBoolean(KEY_IS_DIRECT_OVERVIEW, false);
    }
    public void setKeyIsDirectOverview(boolean b) {
        this.editor.putBoolean(KEY_IS_DIRECT_OVERVIEW, b);
        this.editor.commit();
    }
    /**
     * Defaults to true, so a fresh install reports that the server has not yet been set up until
     * setFirstTimeServer(false) is committed.
     */
    public boolean isFirstTimeServer() {
        return this.sharedPreferences.getBoolean(KEY_SET_SERVER_FIRST_TIME, true);
    }
    public void setFirstTimeServer(boolean b) {
        this.editor.putBoolean(KEY_SET_SERVER_FIRST_TIME, b);
        this.editor.commit();
    }
    /**
     * Advance payment is allowed by default: an unset key reads as true.
     */
    public boolean isCanAdvancePayment() {
        return this.sharedPreferences.getBoolean(KEY_ADVANCE_PAYMENT, true);
    }
    public void setCanAdvancePayment(boolean b) {
        this.editor.putBoolean(KEY_ADVANCE_PAYMENT, b);
        this.editor.commit();
    }
    /**
     * Stored as one opaque string; null when nothing has been saved.
     */
    public String getAdvancePaymentData() {
        return this.sharedPreferences.getString(KEY_ADVANCE_PAYMENT_DATA, null);
    }
    public void setAdvancePaymentData(String string) {
        this.editor.putString(KEY_ADVANCE_PAYMENT_DATA, string);
        this.editor.commit();
    }
    /**
     * Unset rounding reads as 2.
     */
    public int getKeyDefaultRound() {
        return this.sharedPreferences.getInt(KEY_DEFAULT_ROUND, 2);
    }
    public void setKeyDefaultRound(int round) {
        this.editor.putInt(KEY_DEFAULT_ROUND, round);
        this.editor.commit();
    }

    /**
     * Fixed discount defaults to false.
     */
    public boolean isFixedDiscount() {
        return this.sharedPreferences.getBoolean(KEY_FIXED_DISCOUNT, false);
    }
    public void setFixedDiscount(boolean b) {
        this.editor.putBoolean(KEY_FIXED_DISCOUNT, b);
        this.editor.commit();
    }
    /**
     * Defaults to the text "phone" when no search field has been chosen.
     */
    public String getKeySearchClientBy() {
        return this.sharedPreferences.getString(KEY_SEARCH_CLIENT_BY, "phone");
    }
    public void setKeySearchClientBy(String search_by) {
        this.editor.putString(KEY_SEARCH_CLIENT_BY, search_by);
        this.editor.commit();
    }
    /**
     * Defaults to true when the key has never been written.
     */
    public boolean isPaymentMode() {
        return this.sharedPreferences.getBoolean(KEY_PAYMENT_MODE, true);
    }
    public void setPaymentMode(boolean b) {
        this.editor.putBoolean(KEY_PAYMENT_MODE, b);
        this.editor.commit();
    }
    /**
     * Ask-quantity option defaults to false.
     */
    public boolean isKeyAskQnt() {
       return sharedPreferences.getBoolean(KEY_ASK_QNT,false);
    }
    public void setKeyAskQnt(boolean pref_askQnt) {
        this.editor.putBoolean(KEY_ASK_QNT, pref_askQnt);
        this.editor.commit();
    }
    /**
     * Defaults to false until setRPosKotPrint(true) is committed.
     */
    public boolean isRPosKotPrint() {
        return sharedPreferences.getBoolean(KEY_RPOS_KOT_PRINT,false);
    }
    public void setRPosKotPrint(boolean b) {
        this.editor.putBoolean(KEY_RPOS_KOT_PRINT, b);
        this.editor.commit();
    }
    /**
     * Empty string when no denomination unit is stored.
     */
    public String getDenominationUnit() {
        return sharedPreferences.getString(DENOMINATION_UNIT,"");
    }
    public void setDenominationUnit(String DENOMINATION) {
        this.editor.putString(DENOMINATION_UNIT, DENOMINATION);
        this.editor.commit();
    }
    public String getDenominationFraction() {
        return sharedPreferences.getString(DENOMINATION_FRACTION,"");
    }

    /**
     * The parameter shares its name with the key constant, so the key is qualified with the class
     * name; an unqualified name would use the caller's value as the key itself.
     */
    public void setDenominationFraction(String DENOMINATION_FRACTION) {
        this.editor.putString(UserSessionManager.DENOMINATION_FRACTION, DENOMINATION_FRACTION);
        this.editor.commit();
    }
    /**
     * The resource default is evaluated on every call, even when a size is stored, so the kept
     * context must still be able to load strings; an unset key returns that resource text.
     */
    public String getKeyGenericPrinterSize() {
        return this.sharedPreferences.getString(GENERIC_PRINTER_SIZE, context.getString(R.string.lbl_80_mm));
    }
    public void setKeyGenericPrinterSize(String string) {
        this.editor.putString(GENERIC_PRINTER_SIZE, string);
        this.editor.commit();
    }

    /**
     * Backed by the key "MORE_ITEM" and defaults to false.
     */
    public boolean isProductDisplay() {
        return sharedPreferences.getBoolean(MORE_ITEM,false);
    }

    public void setProductDisplay(boolean b) {
        this.editor.putBoolean(MORE_ITEM, b);
        this.editor.commit();
    }
    /**
     * Null until a client id has been stored.
     */
    public String getClientId() {
        return  sharedPreferences.getString(clientId,null);
    }
    public void setClientId(String clientId1) {
        editor.putString(clientId,clientId1);
        editor.commit();
    }
    /**
     * Backed by the key "CHANGE_PRODUCT_ITEM"; defaults to false.
     */
    public boolean isProductPriceChange() {
        return  sharedPreferences.getBoolean(PRODUCT_PRICE_CHANGE,false);
    }

    public void setProductPriceChange(boolean b) {
        editor.putBoolean(PRODUCT_PRICE_CHANGE,b);
        editor.commit();
    }

    /**
     * Unset label printer id reads as 0.
     */
    public int getKeyLabelPrinterId() {
        return this.sharedPreferences.getInt(KEY_LABEL_PRINTER_ID, 0);
    }

    public void setKeyLabelPrinterId(int labelPrinterId) {
        this.editor.putInt(KEY_LABEL_PRINTER_ID, labelPrinterId);
        this.editor.commit();
    }
    /**
     * Null when unset, whereas the receipt and KOT printer IP getters return an empty string.
     */
    public String getKeyLabelPrinterIpAddress() {
        return this.sharedPreferences.getString(KEY_LABEL_PRINTER_IP_ADDRESS, null);
    }

    public void setKeyLabelPrinterIpAddress(String labelPrinterIpAddress) {
        this.editor.putString(KEY_LABEL_PRINTER_IP_ADDRESS, labelPrinterIpAddress);
        this.editor.commit();
    }
    /**
     * Empty string when no label printer label is stored.
     */
    public String getKeyLabelPrinterLabel() {
        return this.sharedPreferences.getString(KEY_LABEL_PRINTER_LABEL, "");
    }

    public void setKeyLabelPrinterLabel(String labelPrinterLabel) {
        this.editor.putString(KEY_LABEL_PRINTER_LABEL, labelPrinterLabel);
        this.editor.commit();
    }

    /**
     * Unset label printer priority reads as 0.
     */
    public int getKeyLabelPrinterPriority() {
        return this.sharedPreferences.getInt(KEY_LABEL_PRINTER_PRIORITY, 0);
    }

    public void setKeyLabelPrinterPriority(int labelPrinterPriority) {
        this.editor.putInt(KEY_LABEL_PRINTER_PRIORITY, labelPrinterPriority);
        this.editor.commit();
    }

    /**
     * Returns -1 when no label printer model has been saved, matching the receipt and KOT model
     * defaults.
     */
    public int getKeyLabelPrinterModel() {
        return this.sharedPreferences.getInt(KEY_LABEL_PRINTER_MODEL, -1);
    }

    public void setKeyLabelPrinterModel(int labelPrinterModel) {
        this.editor.putInt(KEY_LABEL_PRINTER_MODEL, labelPrinterModel);
        this.editor.commit();
    }

    /**
     * Ask-pax option defaults to false.
     */
    public boolean isAskPax() {
        return this.sharedPreferences.getBoolean(KEY_ASK_PAX, false);
    }

    public void setAskPax(boolean askPax) {
        this.editor.putBoolean(KEY_ASK_PAX, askPax);
        this.editor.commit();
    }
    /**
     * Selected order date, time and time id are independent string entries, each null until set,
     * so clearing one does not clear the others.
     */
    public String getSelectedOrderDate() {
        return this.sharedPreferences.getString(KEY_SELECTED_ORDER_DATE, null);

    }

    public void setSelectedOrderDate(String selectedOrderDate) {
        this.editor.putString(KEY_SELECTED_ORDER_DATE, selectedOrderDate);
        this.editor.commit();
    }
    public String getSelectedOrderTime() {
        return this.sharedPreferences.getString(KEY_SELECTED_ORDER_TIME, null);

    }

    public void setSelectedOrderTime(String selectedOrderTime) {
        this.editor.putString(KEY_SELECTED_ORDER_TIME, selectedOrderTime);
        this.editor.commit();
    }
    public String getSelectedOrderTimeId() {
        return this.sharedPreferences.getString(KEY_SELECTED_ORDER_TIME_ID, null);

    }

    public void setSelectedOrderTimeId(String selectedOrderTimeId) {
        this.editor.putString(KEY_SELECTED_ORDER_TIME_ID, selectedOrderTimeId);
        this.editor.commit();
    }
    /**
     * Null when no label printer MAC address is stored.
     */
    public String getKeyLabelPrinterMacAddress() {
        return this.sharedPreferences.getString(KEY_LABEL_PRINTER_MAC_ADDRESS, null);

    }

    public void setKeyLabelPrinterMacAddress(String labelPrinterMacAddress) {
        this.editor.putString(KEY_LABEL_PRINTER_MAC_ADDRESS, labelPrinterMacAddress);
        this.editor.commit();
    }

    //LABEL BLUETOOTH PRINTER SIZE
    public String getLabelBluetoothPrinterSize() {
        // Falls back to the 56 mm string resource when unset; the resource is loaded on every
        // call, as with the generic printer size.
        return this.sharedPreferences.getString(KEY_LABEL_BLUETOOTH_PRINTER_SIZE, context.getString(R.string.lbl_56_mm));
    }

    public void setLabelBluetoothPrinterSize(String labelPrinterSize) {
        this.editor.putString(KEY_LABEL_BLUETOOTH_PRINTER_SIZE, labelPrinterSize);
        this.editor.commit();
    }


    // RECEIPT GENERIC PRINTER SIZE
    public String getReceiptGenericPrinterSize() {
        // Null when unset, unlike getKeyGenericPrinterSize, which reads a different key and falls
        // back to the 80 mm resource.
        return this.sharedPreferences.getString(KEY_RECEIPT_GENERIC_PRINTER_SIZE, null);
    }

    public void setReceiptGenericPrinterSize(String receiptGenericPrinterSize) {
        this.editor.putString(KEY_RECEIPT_GENERIC_PRINTER_SIZE, receiptGenericPrinterSize);
        this.editor.commit();
    }

    /**
     * Null when no receipt Bluetooth size has been stored.
     */
    public String getReceiptBluetoothPrinterSize() {
        return this.sharedPreferences.getString(KEY_RECEIPT_BLUETOOTH_PRINTER_SIZE, null);

    }

    public void setReceiptBluetoothPrinterSize(String receiptBluetoothPrinterSize) {
        this.editor.putString(KEY_RECEIPT_BLUETOOTH_PRINTER_SIZE, receiptBluetoothPrinterSize);
        this.editor.commit();
    }

    //KOT BLUETOOTH PRINTER SIZE
    public String getKOTBluetoothPrinterSize() {
        // Null when no KOT Bluetooth size has been stored.
        return this.sharedPreferences.getString(KEY_KOT_BLUETOOTH_PRINTER_SIZE, null);
    }

    public void setKOTBluetoothPrinterSize(String KOTBluetoothPrinterSize) {
        this.editor.putString(KEY_KOT_BLUETOOTH_PRINTER_SIZE, KOTBluetoothPrinterSize);
        this.editor.commit();
    }

    public String getPickUp() {
        // Stored as text, defaulting to the string "0" rather than a number or null.
        return this.sharedPreferences.getString(KEY_PICK_UP, "0");
    }

    public void setPickUp(String pickUp) {
        this.editor.putString(KEY_PICK_UP, pickUp);
        this.editor.commit();
    }
    public String getPickUpMenu() {
        // Also a string defaulting to "0", kept under its own key separate from the pick-up value.
        return this.sharedPreferences.getString(KEY_PICK_UP_MENU, "0");
    }

    public void setPickUpMenu(String pickUpMenu) {
        this.editor.putString(KEY_PICK_UP_MENU, pickUpMenu);
        this.editor.commit();
    }
    public boolean isLoadProductImage() {
        // Image loading is on by default: an unset key reads as true.
        return this.sharedPreferences.getBoolean(KEY_LOAD_PRODUCT_IMAGE, true);
    }

    public void setLoadProductImage(boolean loadProductImage) {
        this.editor.putBoolean(KEY_LOAD_PRODUCT_IMAGE, loadProductImage);
        this.editor.commit();
    }
    public void setQuantityBar(boolean quantityBar) {
        this.editor.putBoolean(KEY_QUANTITY_BAR, quantityBar);
        this.editor.commit();
    }

    public boolean isQuantityBar() {
        // Quantity bar defaults to false.
        return this.sharedPreferences.getBoolean(KEY_QUANTITY_BAR, false);
    }
    public void setPrintTempTotal(boolean printTempTotal) {
        this.editor.putBoolean(KEY_PRINT_TEMP_TOTAL, printTempTotal);
        this.editor.commit();
    }

    /**
     * Temporary-total printing defaults to false.
     */
    public boolean isPrintTempTotal() {
        return this.sharedPreferences.getBoolean(KEY_PRINT_TEMP_TOTAL, false);
    }
    /**
     * Serial-number selling defaults to false.
     */
    public boolean isSellBySerialNo() {
        return this.sharedPreferences.getBoolean(SELL_BY_SERIAL_NO,false);
    }
    public void setSellBySerialNo(boolean sellBySerialNo) {
        this.editor.putBoolean(SELL_BY_SERIAL_NO, sellBySerialNo);
        this.editor.commit();
    }

    public void setKeyPrinterUtilityIpAddress(String keyPrinterUtilityIpAddress) {
        this.editor.putString(KEY_PRINTER_UTILITY_IP_ADDRESS, keyPrinterUtilityIpAddress);
        this.editor.commit();
    }
    /**
     * Null when no receipt utility IP has been stored.
     */
    public String getKeyPrinterUtilityIpAddress() {
        return this.sharedPreferences.getString(KEY_PRINTER_UTILITY_IP_ADDRESS, null);
    }
    public void setKeyKOTPrinterUtilityIpAddress(String keyPrinterKOTUtilityIpAddress) {
        this.editor.putString(KEY_KOT_PRINTER_UTILITY_IP_ADDRESS, keyPrinterKOTUtilityIpAddress);
        this.editor.commit();
    }

    /**
     * The KOT utility IP uses its own key and is null when unset, independent of the receipt
     * utility IP.
     */
    public String getKeyKOTPrinterUtilityIpAddress() {
        return this.sharedPreferences.getString(KEY_KOT_PRINTER_UTILITY_IP_ADDRESS, null);
    }
    public void setUtilityData(String utilityData) {
        this.editor.putString(UTILITY_DATA,utilityData);
        this.editor.commit();
    }

    /**
     * Returns the stored string as saved, or null if setUtilityData was never called.
     */
    public String getUtilityData() {
        return this.sharedPreferences.getString(UTILITY_DATA, null);
    }

    public void setSslEnable(boolean sslEnable) {
        this.editor.putBoolean(SSL_ENABLE,sslEnable);
        this.editor.commit();
    }

    /**
     * SSL defaults to false when the key has never been written.
     */
    public boolean isSSLEnable() {
        return this.sharedPreferences.getBoolean(SSL_ENABLE, false);
    }

}
