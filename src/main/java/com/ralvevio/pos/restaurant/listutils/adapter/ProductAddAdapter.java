/*
 * Shows an order's product rows in a RecyclerView and lets the user edit each row's quantity and
 * price through an on-screen keypad popup. The constructor reads the font size and the stock-order
 * flag, then starts a Volley POST whose reply (the getprenotes JSON) is kept in a field and later
 * passed, with a shared predefined-tag list, to the holder's tag dialog. onBindViewHolder formats
 * the quantity, colours the serial cell by the row's KOT state, works out the row total from the
 * unit price plus any tag prices, and may push a type price to ProductItemFragment. Both keypads
 * write their result back to the row's text view and then to ProductItemFragment (ModifyPrice or
 * SetQnt). The host must therefore be a BaseActivity and a FragmentActivity holding that fragment
 * under productitemfragmentid. Rows whose KOT is PENDING or DELIVERED refuse quantity, price and
 * item edits with a toast.
 */
package com.ralvevio.pos.restaurant.listutils.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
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
import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.activities.AddDataDisplayInPhone;
import com.ralvevio.pos.restaurant.activities.TerminalProduct;
import com.ralvevio.pos.restaurant.activities.UserSessionManager;
import com.ralvevio.pos.restaurant.base.BaseActivity;
import com.ralvevio.pos.restaurant.config.AppConfig;
import com.ralvevio.pos.restaurant.fragment.ProductItemFragment;
import com.ralvevio.pos.restaurant.library.CustomFormat;
import com.ralvevio.pos.restaurant.library.MyContext;
import com.ralvevio.pos.restaurant.listutils.model.PredefineTagList;
import com.ralvevio.pos.restaurant.listutils.model.ProductAddList;
import com.ralvevio.pos.restaurant.listutils.viewholder.ProductAddViewHolder;
import com.ralvevio.pos.restaurant.sync.InternetConnection;
import com.loopj.android.http.AsyncHttpClient;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every bind replaces the quantity, item and tag-button click listeners, so those listeners act on
 * the row last bound to that holder and on the position passed to that bind.
 */
public class ProductAddAdapter extends RecyclerView.Adapter<ProductAddViewHolder> {
    /**
     * This is the caller's list reference, not a copy; onBindViewHolder also writes each row's
     * computed total back into these objects through setTotalprice.
     */
    List<ProductAddList> productAddLists;
    /**
     * Overwritten by every onCreateViewHolder call, so it refers only to the most recently created
     * holder and not to any particular row.
     */
    ProductAddViewHolder productAddViewHolder;
    Context context;
    private Button b0, b1, b2, b3, b4, b5, b6, b7, b8, b9;
    ImageButton bdone, bcancel, bclear;
    private AppCompatCheckBox inclusiveprice;
    String Urlkey;
    SharedPreferences preferences;
    DisplayMetrics metrics;
    private float fontSize;
    /**
     * Set asynchronously by Predefine. It stays null until a non-blank, parseable reply arrives,
     * and a tag dialog gets whatever it holds at the moment of the click.
     */
    private JSONObject preNotesReponseJson;
    UserSessionManager userSessionManager;
    private BaseActivity baseActivity;
    InternetConnection internetConnection;
    /**
     * Starts empty, and this same list instance is passed to every row's tag dialog.
     */
    List<PredefineTagList> predefineTagList1 = new ArrayList<PredefineTagList>();
    AsyncHttpClient client;
    int flag = 0;
    SpotsDialog alertDialog;
    /**
     * True when the launching TerminalProduct or AddDataDisplayInPhone intent has isStockOrder set
     * to true. Every bind then hides the price, total and tag areas, and the quantity keypad pops
     * up on its own for the matching row.
     */
    boolean isStock = false;
    private CustomFormat customFormat;

    /**
     * Order matters here. initSharedPreferences must run before Predefine because Predefine reads
     * the server key from preferences, and userSessionManager must exist before Predefine reads
     * the token. The context is cast to BaseActivity, so any other host type makes construction
     * throw ClassCastException.
     */
    public ProductAddAdapter(Context context, List<ProductAddList> productAddLists) {
        this.context = context;
        customFormat = new CustomFormat(context);
        this.productAddLists = productAddLists;
        client = new AsyncHttpClient();
        initSharedPreferences();
        userSessionManager = new UserSessionManager(context);
        // The request is only queued here, and Volley delivers its reply later on the main thread.
        // Rows tapped before that reply arrives pass a null prenotes object to the tag dialog.
        Predefine();
        baseActivity = (BaseActivity) context;
        internetConnection = new InternetConnection();
        alertDialog = new SpotsDialog(context, R.style.CustomDialog);
        alertDialog.setCancelable(false);

        // Both checks read the same extra. If the context is neither activity, isStock keeps its
        // default of false.
        if (context instanceof TerminalProduct) {
            TerminalProduct terminalProduct = (TerminalProduct) context;
            // getBooleanExtra returns the given default, false, when the intent has no such extra.
            isStock = terminalProduct.getIntent().getBooleanExtra("isStockOrder", false);
        }
        if (context instanceof AddDataDisplayInPhone) {
            AddDataDisplayInPhone addDataDisplayInPhone = (AddDataDisplayInPhone) context;
            isStock = addDataDisplayInPhone.getIntent().getBooleanExtra("isStockOrder", false);
        }
    }

    /**
     * Fetches prenotes for the session. It builds the API URL from the stored server preference
     * and the session's SSL flag, posts action=getprenotes with the session token, and parses a
     * non-blank reply into preNotesReponseJson. Failures only produce a toast, so the field keeps
     * its previous value. The method can be called again to refresh the field.
     */
    public void Predefine() {
        // A new request queue is created on every call and stopped once the reply is in.
        final RequestQueue requestQueue3 = Volley.newRequestQueue(context);
        // With no stored server preference this is null, and that null is passed on to
        // AppConfig.getAPI as it is.
        String serverURL = preferences.getString(context.getString(R.string.pref_key_server), null);
        String URL = AppConfig.getAPI(serverURL, userSessionManager.isSSLEnable());
        final Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("action", "getprenotes");
        paramMap.put("token", userSessionManager.gettoken());

        // the session token is masked in the log output
        Map<String, String> logParamMap = new HashMap<String, String>(paramMap);
        // Only the copy is masked. paramMap, which getParams returns as the request body, still
        // holds the real token.
        logParamMap.put("token", "***");
        Log.d("POS_getpretag", URL + MyContext.getLinkParam(logParamMap.toString()));
        // For a POST, Volley takes the body from getParams, so paramMap is sent form-encoded and
        // is not part of the URL string logged above.
        StringRequest Predefine = new StringRequest(Request.Method.POST, URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Stopping the queue first means its threads end whatever the body turns out to
                // hold.
                requestQueue3.stop();
                // A blank or whitespace-only body is neither logged nor parsed, so any prenotes
                // loaded earlier stay in place.
                if (!response.trim().equals("")) {
                    Log.d("POS_getpretag", response);
                }
                if (!response.trim().equals("")) {
                    try {
                        // A body that is not a JSON object throws JSONException, which is only
                        // printed. The field then keeps its previous value, which is null on the
                        // first call.
                        JSONObject json = new JSONObject(response);
                        preNotesReponseJson = json;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path also stops the queue, so the single attempt releases it whether
                // it succeeds or fails.
                requestQueue3.stop();
                String errorMsg;
                // Order matters in this chain. In Volley, NoConnectionError is a subclass of
                // NetworkError, so it has to be tested before NetworkError to get its own message.
                if (error instanceof TimeoutError) {
                    errorMsg = context.getString(R.string.err_msg_time_out);
                } else if (error instanceof NoConnectionError) {
                    errorMsg = context.getString(R.string.err_msg_no_connection);
                } else if (error instanceof AuthFailureError) {
                    errorMsg = context.getString(R.string.err_msg_auth_fail);
                } else if (error instanceof ServerError) {
                    errorMsg = context.getString(R.string.err_msg_server);
                } else if (error instanceof NetworkError) {
                    errorMsg = context.getString(R.string.err_msg_network);
                } else if (error instanceof ParseError) {
                    errorMsg = context.getString(R.string.err_msg_parse);
                } else {
                    // Any other VolleyError is shown with the text of its own getMessage().
                    errorMsg = error.getMessage();
                }
                Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Returns the unmasked map built above, including the real token, as the form
                // fields.
                return paramMap;
            }
        };
        // The request uses a 60000 ms timeout, zero retries and no backoff multiplier. A slow
        // server gets one minute and a single attempt before the timeout toast appears.
        Predefine.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                0.0F));
        requestQueue3.add(Predefine);
    }

    /**
     * Loads the default SharedPreferences, which Predefine and onBindViewHolder also read, and the
     * app font size. That size is stored as a string under the app_font_size key and defaults to
     * the default_font_size resource.
     */
    private void initSharedPreferences() {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        Resources resources = context.getResources();
        String fontSizeKey = resources.getString(R.string.app_font_size);
        String defaultFontSizeValue = resources.getString(R.string.default_font_size);
        String fontSizeStr = preferences.getString(fontSizeKey, defaultFontSizeValue);
        // A stored value that is not a number makes Float.parseFloat throw NumberFormatException,
        // and that exception leaves the constructor.
        fontSize = Float.parseFloat(fontSizeStr);
    }

    /**
     * Inflates customproductadd without attaching it to parent, because RecyclerView attaches row
     * views itself. The new holder is also kept in productAddViewHolder.
     */
    @Override
    public ProductAddViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View selectedProductView = LayoutInflater.from(parent.getContext()).inflate(R.layout.customproductadd, parent, false);
        productAddViewHolder = new ProductAddViewHolder(selectedProductView);
        return productAddViewHolder;
    }

    /**
     * Runs each time a row is shown or recycled, so every step sets or recomputes view state
     * instead of relying on defaults. The steps run in this order: text sizes and visibility,
     * texts, KOT colours, tag views, the total, the type price, then the click listeners.
     */
    @Override
    public void onBindViewHolder(ProductAddViewHolder holder, int position) {
        // Row text is four units smaller than the configured size in sp. For example, a stored
        // "18" gives 14 sp.
        holder.txtsrno.setTextSize(fontSize - 4);
        holder.txtitemname.setTextSize(fontSize - 4);
        holder.txtprice.setTextSize(fontSize - 4);
        holder.txtqnt.setTextSize(fontSize - 4);
        holder.txttotalprice.setTextSize(fontSize - 4);


        // The hide-price preference defaults to true, so with no stored value the total divider
        // and the final total row are hidden.
        if (preferences.getBoolean(context.getString(R.string.pref_key_hide_price), true)) {
            holder.viewTotalDivider.setVisibility(View.GONE);
            holder.linear_final_total.setVisibility(View.GONE);
        }

        // The tag item view is hidden on every bind before the row's data is applied.
        holder.tagitem.setVisibility(View.GONE);
        final ProductAddList productAddList = productAddLists.get(position);
        holder.txtsrno.setText(String.valueOf(productAddList.getSrno()));
        // The item name is trimmed only for display; the model keeps its own value.
        holder.txtitemname.setText(productAddList.getItem().trim());
        // The selling string is shown as stored, so a decimal comma stays visible here and is
        // turned into a dot only where the text is parsed.
        holder.txtprice.setText(String.valueOf(productAddList.getSelling()));
        // If getQntdisplay throws NumberFormatException the quantity falls back to 0, so the row
        // still binds and shows zero.
        double qntdisplay = 0;
        try {
            qntdisplay = productAddList.getQntdisplay();
        } catch (NumberFormatException n) {
            n.printStackTrace();
        }

        String qnt;

        // Only the exact unit type "floatval" passes 3 to getNoWithDecimal. Any other type,
        // including null or empty, passes 0.
        if (!TextUtils.isEmpty(productAddList.getUnitType()) && productAddList.getUnitType().equals("floatval")) {
            qnt = customFormat.getNoWithDecimal(3, qntdisplay);
        } else {
            qnt = customFormat.getNoWithDecimal(0, qntdisplay);
        }
        holder.txtqnt.setText(qnt);
        // Stock orders and sessions that ask for a quantity both enter this block, but only stock
        // orders hide the total, price and tag views.
        if (isStock || userSessionManager.isKeyAskQnt()) {
            if (isStock) {
                holder.linear_final_total.setVisibility(View.GONE);
                // Hiding linerprice also removes the tap area that opens the price keypad.
                holder.linerprice.setVisibility(View.GONE);
                holder.tagitem.setVisibility(View.GONE);
            }

            // The keypad opens without a tap only when the row's rowid equals its lastadded value
            // and its first-time flag is set. It edits this holder's quantity text.
            if (productAddList.getRowid().equals(productAddList.getLastadded()) && productAddList.isfirstTime()) {
                customKeyBoardQuantity(holder.txtqnt, productAddList.getRowid(), productAddList.getUnitType());
            }
        }
        // The tag object and the KOT state together decide the serial cell. PENDING uses the
        // background_high colour and DELIVERED uses #5899da, both with white text and no tag
        // button. A blank or any other KOT value gives white with black text.
        try {
            // The tag object is turned into text and parsed again. If that text is not a JSON
            // object, the JSONException is printed and this row keeps the colours and visibility
            // its holder had from an earlier bind.
            JSONObject tempObj = new JSONObject(String.valueOf(productAddList.getTagobject()));
            if (!tempObj.has("nulltag")) {
                // Without a "nulltag" key the tag button is shown first. PENDING and DELIVERED
                // rows then swap it for the notag view.
                holder.notag.setVisibility(View.GONE);
                holder.tagbtn.setVisibility(View.VISIBLE);
                if (productAddList.getKot().equals("PENDING")) {
                    holder.notag.setVisibility(View.VISIBLE);
                    holder.tagbtn.setVisibility(View.GONE);
                    holder.linersr.setBackgroundColor(context.getResources().getColor(R.color.background_high));
                    holder.txtsrno.setTextColor(Color.WHITE);
                } else if (productAddList.getKot().equals("DELIVERED")) {
                    holder.notag.setVisibility(View.VISIBLE);
                    holder.tagbtn.setVisibility(View.GONE);
                    holder.linersr.setBackgroundColor(Color.parseColor("#5899da"));
                    holder.txtsrno.setTextColor(Color.WHITE);

                } else if (productAddList.getKot().equals("")) {
                    // An empty KOT and any unrecognised value are styled the same way. They are
                    // still set explicitly because a recycled holder may carry PENDING or
                    // DELIVERED colours.
                    holder.linersr.setBackgroundColor(Color.WHITE);
                    holder.txtsrno.setTextColor(Color.BLACK);
                } else {
                    holder.linersr.setBackgroundColor(Color.WHITE);
                    holder.txtsrno.setTextColor(Color.BLACK);
                }
            } else {
                // With a "nulltag" key the notag view stays hidden, and only the tag button's
                // visibility depends on the KOT state.
                holder.notag.setVisibility(View.GONE);
                holder.tagbtn.setVisibility(View.VISIBLE);
                if (productAddList.getKot().equals("PENDING")) {
                    holder.tagbtn.setVisibility(View.GONE);
                    holder.linersr.setBackgroundColor(context.getResources().getColor(R.color.background_high));
                    holder.txtsrno.setTextColor(Color.WHITE);
                } else if (productAddList.getKot().equals("DELIVERED")) {
                    holder.tagbtn.setVisibility(View.GONE);
                    holder.linersr.setBackgroundColor(Color.parseColor("#5899da"));
                    holder.txtsrno.setTextColor(Color.WHITE);
                } else if (productAddList.getKot().equals("")) {
                    holder.linersr.setBackgroundColor(Color.WHITE);
                    holder.txtsrno.setTextColor(Color.BLACK);
                } else {
                    holder.linersr.setBackgroundColor(Color.WHITE);
                    holder.txtsrno.setTextColor(Color.BLACK);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Instruction and tag views are handed to the holder on every bind, whatever the KOT
        // state.
        holder.addpredefine(productAddList.getInstruction());
        holder.addTag(productAddList.getTagobject(), productAddList.getType_id());
        /*#########Calculation#########*/
        double sum = 0;
        try {
            // The tags object holds per-tag prices. Unless it has a "nulltagprice" key, every
            // value is added up. Example: tags with values 1.5 and 2, selling "10,00" and quantity
            // 2 give a sum of 3.5, a unit price of 10.0, a price of 13.5 and a total of 27.0.
            JSONObject tempObj = new JSONObject(String.valueOf(productAddList.getTags()));
            if (!tempObj.has("nulltagprice")) {
                Iterator<String> iter = tempObj.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    // A tag value that is not numeric makes getDouble throw JSONException. That
                    // skips the rest of this block, so the stored total and the total text stay as
                    // they were.
                    if (sum == 0) {
                        sum = tempObj.getDouble(key);
                    } else {
                        sum = sum + tempObj.getDouble(key);
                    }
                }
                double unitPrice = 0;
                try {
                    // Selling prices may use a decimal comma, so "12,50" becomes 12.5. An
                    // unparsable price counts as 0, which leaves only the tag prices in the total.
                    unitPrice = Double.parseDouble(productAddList.getSelling().replace(",", "."));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                double price = unitPrice + sum;
                // The total uses the numeric quantity, not the formatted text, and is stored on
                // the model before it is shown.
                productAddList.setTotalprice((productAddList.getQntdisplay()) * price);
                holder.txttotalprice.setText(customFormat.getNoWithDecimal(productAddList.getTotalprice()));
            } else {
                // Without tag prices, the total is rebuilt from the texts just set on this row:
                // the displayed price, with comma turned to dot, times the displayed quantity. For
                // example, "4,5" and "3" give 13.5. If either text fails to parse, that factor is
                // 0 and the total becomes 0.
                double price = 0;
                try {
                    String currentProductPrice = holder.txtprice.getText().toString();
                    price = Double.parseDouble(currentProductPrice.replace(",", "."));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                double qntValue = 0;
                try {
                    qntValue = Double.parseDouble(holder.txtqnt.getText().toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                productAddList.setTotalprice(price * qntValue);
                holder.txttotalprice.setText(customFormat.getNoWithDecimal(productAddList.getTotalprice()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // When typeprice holds a price and the row has type_id 0 with the tag-price-once flag
            // set, the parsed object goes to ProductItemFragment. A typeprice text that does not
            // parse skips this step and only prints the exception.
            JSONObject jsonObject = new JSONObject(String.valueOf(productAddList.getTypeprice()));
            if (!jsonObject.has("nullprice")) {
                if (productAddList.getType_id() == 0 && productAddList.isTagPriceOnce()) {
                    // This requires the host activity to hold a ProductItemFragment under
                    // productitemfragmentid.
                    FragmentManager fm = ((FragmentActivity) (Activity) context).getSupportFragmentManager();
                    Fragment fragment = fm.findFragmentById(R.id.productitemfragmentid);
                    ProductItemFragment bottomFragment = (ProductItemFragment) fragment;
                    // updateprice receives the parsed typeprice object, the row's item name and
                    // its rowid.
                    bottomFragment.updateprice(jsonObject, productAddList.getItem(), productAddList.getRowid());
                } else {
                    Log.d("Nothing", "");
                }
            } else {
                Log.d("Nothing", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The quantity tap opens the keypad on this holder's quantity text. Rows whose KOT is
        // PENDING or DELIVERED get the already-printed toast instead.
        holder.linerqnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentPosition = position;
                if (currentPosition >= 0) {
                    if (!productAddList.getKot().equals("PENDING") && !productAddList.getKot().equals("DELIVERED")) {
                        customKeyBoardQuantity(holder.txtqnt, productAddList.getRowid(), productAddList.getUnitType());
                    } else {
                        popMessage();
                    }
                }
            }
        });
        // Tapping the item opens the holder's tag dialog. It gets the row's tag object, the shared
        // predefineTagList1, the instruction, type_id, tag options, the prenotes JSON (null if
        // Predefine has not answered) and the extra notes.
        holder.linearProductItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentPosition = position;
                if (currentPosition >= 0) {
                    if (currentPosition >= 0) {
                        if (!productAddList.getKot().equals("PENDING") && !productAddList.getKot().equals("DELIVERED")) {
                            try {
                                // A tag object that does not parse stops the dialog from opening,
                                // and the exception is only printed.
                                JSONObject jsonObject = new JSONObject(String.valueOf(productAddList.getTagobject()));
                                JSONObject jsonObjectTag = productAddList.getTagOption1();
                                List<PredefineTagList> predefineTagList = new ArrayList<PredefineTagList>();
                                predefineTagList = predefineTagList1;
                                holder.taglist(productAddList.getRowid(), jsonObject, predefineTagList, productAddList.getInstruction(), productAddList.getType_id(), jsonObjectTag, preNotesReponseJson, productAddList.getExtraNotes());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            popMessage();
                        }
                    }
                }
            }
        });
        // The tag button opens the same dialog without the KOT check. Binding already hides this
        // button for PENDING and DELIVERED rows.
        holder.tagbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentPosition = position;
                if (currentPosition >= 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(String.valueOf(productAddList.getTagobject()));
                        JSONObject jsonObjectTag = productAddList.getTagOption1();
                        List<PredefineTagList> predefineTagList = new ArrayList<PredefineTagList>();
                        predefineTagList = predefineTagList1;
                        holder.taglist(productAddList.getRowid(), jsonObject, predefineTagList, productAddList.getInstruction(), productAddList.getType_id(), jsonObjectTag, preNotesReponseJson, productAddList.getExtraNotes());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // The price keypad is wired only when the session allows price changes. It edits the row's
        // price text and reports back by rowid.
        if (userSessionManager.isProductPriceChange()) {
            holder.linerprice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int currentPosition = position;
                    if (currentPosition >= 0) {
                        if (!productAddList.getKot().equals("PENDING") && !productAddList.getKot().equals("DELIVERED")) {
                            customKeyBoardPrice(holder.txtprice, String.valueOf(productAddList.getTaxgroup()), productAddList.getSelling(), productAddList.getRowid());
                        } else {
                            popMessage();
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows a focusable, full-width keypad popup at the bottom of the window, starting from the
     * row's price. Keys 0 to 9 and 00 append their label, while button_10, button_20, button_50
     * and button_100 replace the value. When the add toggle is on, every one of these keys adds
     * its label instead. Done copies the result into textView and sends it to
     * ProductItemFragment.ModifyPrice with rowid, and return closes the popup without changes.
     */
    public void customKeyBoardPrice(final TextView textView, final String taxid, String selling, final String rowid) {
        // hide keyboard
        if (baseActivity.getCurrentFocus() instanceof EditText) {
            // The soft keyboard is hidden first so it does not cover the popup. This is done only
            // when the focused view is an EditText.
            InputMethodManager inputManager = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(baseActivity
                            .getCurrentFocus().getWindowToken(),
                    0);
        }
        // Generating the Keyboardview
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View keyboardView = layoutInflater.inflate(
                R.layout.custom_layout, null);
        // The last argument makes the popup focusable, so it takes key input and the back key
        // dismisses it.
        final PopupWindow popupWindow = new PopupWindow(keyboardView,
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        // Some configuration on the popup window
        popupWindow.setAnimationStyle(R.style.popup_animation);
        // Shown at the bottom of the window that holds textView; textView only supplies that
        // window.
        popupWindow.showAtLocation(textView, Gravity.BOTTOM, 0, 0);

        // Runs on every dismissal, whether by done, return or back, and calls
        // baseActivity.hidebar().
        popupWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                baseActivity.hidebar();
            }
        });
        // Button listener
        final TextView text_view_value = (TextView) keyboardView .findViewById(R.id.text_view_value);
        // The keypad starts from the price currently shown in the row, with a decimal comma shown as a dot.
        text_view_value.setText(textView.getText().toString().replace(",", "."));
        // The addition checkbox holds the mode that every value key reads. It is switched through
        // button_add below.
        final CheckBox addition = (CheckBox) keyboardView
                .findViewById(R.id.addition);

        Button but10;

        but10 = (Button) keyboardView.findViewById(R.id.button_10);
        // Preset key. In normal mode it replaces the display with its label: with a label of 10,
        // "35" becomes "10". In addition mode it adds the label, so "35" becomes "45.0".
        but10.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Button but = (Button) view;
                String str = but.getText().toString();

                String svalue = text_view_value.getText().toString();
                // "click" and a lone "0" count as no input. This lets the first key replace them
                // instead of leaving a leading zero.
                if (svalue.equalsIgnoreCase("click") || svalue.equalsIgnoreCase("0")) {
                    svalue = "";
                }

                String snvalue = "";
                if (addition.isChecked()) {
                    if (TextUtils.isEmpty(svalue))
                        svalue = "0";

                    // Summing goes through Double, so the result always shows a fractional part,
                    // as in "45.0". Both the display and the key label must be numeric text, or
                    // parseDouble throws inside the click.
                    Double n = Double.parseDouble(svalue) + Double.parseDouble(str);
                    snvalue = String.valueOf(n);
                } else {
                    snvalue = str;
                }


                text_view_value.setText(snvalue);

            }
        });
        Button but1;
        but1 = (Button) keyboardView.findViewById(R.id.button_1);
        but1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Button but = (Button) view;
                String str = but.getText().toString();

                String svalue = text_view_value.getText().toString();
                // Digit keys follow the same empty rule, so a display of "0" followed by the 1 key
                // reads "1", not "01".
                if (svalue.equalsIgnoreCase("click") || svalue.equalsIgnoreCase("0")) {
                    svalue = "";
                }

                String snvalue = "";
                if (addition.isChecked()) {
                    if (TextUtils.isEmpty(svalue))
                        svalue = "0";

                    Double n = Double.parseDouble(svalue)
                            + Double.parseDouble(str);
                    snvalue = String.valueOf(n);

                } else {

                    // Normal mode appends the label. "12" followed by 1 gives "121", and after an
                    // addition result such as "45.0" it gives "45.01".
                    snvalue = svalue + str;

                }
                text_view_value.setText(snvalue);

            }
        });

        Button but2;
        but2 = (Button) keyboardView.findViewById(R.id.button_2);
        but2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Button but = (Button) view;
                String str = but.getText().toString();

                String svalue = text_view_value.getText().toString();
                if (svalue.equalsIgnoreCase("click") || svalue.equalsIgnoreCase("0")) {
                    svalue = "";
                }

                String snvalue = "";
                if (addition.isChecked()) {
                    if (TextUtils.isEmpty(svalue))
                        svalue = "0";

                    // In addition mode a digit key adds its own value, so "12" with the 2 key
                    // gives "14.0".
                    Double n = Double.parseDouble(svalue)
                            + Double.parseDouble(str);
                    snvalue = String.valueOf(n);

                } else {

                    snvalue = svalue + str;

                }
                text_view_value.setText(snvalue);

            }
        });
        Button but3;
        but3 = (Button) keyboardView.findViewById(R.id.button_3);
        but3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Button but = (Button) view;
                String str = but.getText().toString();

                String svalue = text_view_value.getText().toString();
                if (svalue.equalsIgnoreCase("click") || svalue.equalsIgnoreCase("0")) {
                    svalue = "";
                }

                String snvalue = "";
                if (addition.isChecked()) {
                    if (TextUtils.isEmpty(svalue))
                        svalue = "0";

                    Double n = Double.parseDouble(svalue)
                            + Double.parseDouble(str);
                    snvalue = String.valueOf(n);

                } else {

                    snvalue = svalue + str;

                }
                text_view_value.setText(snvalue);

            }
        });


        ImageButton clear;

        clear = (ImageButton) keyboardView
                .findViewById(R.id.button_clear);

        clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Backspace. It drops the last character and falls back to "0" once one character
                // or none is left. For example, "125" becomes "12", then "1", then "0", and "45.0"
                // becomes "45.".
                String str = text_view_value.getText().toString();

                String value = "";

                if (str.length() > 1)
                    value = str.substring(0, str.length() - 1);
                else
                    value = "0";


                text_view_value.setText(value);
            }
        });

        Button but20;
        but20 = (Button) keyboardView.findViewById(R.id.button_20);
        // Same replace-or-add rule as button_10, using this key's label.
        but20.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Button but = (Button) view;
                String str = but.getText().toString();

                String svalue = text_view_value.getText().toString();
                if (svalue.equalsIgnoreCase("click") || svalue.equalsIgnoreCase("0")) {
                    svalue = "";
                }

                String snvalue = "";
                if (addition.isChecked()) {
                    if (TextUtils.isEmpty(svalue))
                        svalue = "0";

                    Double n = Double.parseDouble(svalue)
                            + Double.parseDouble(str);
                    snvalue = String.valueOf(n);

                } else {

                    snvalue = str;


                }
                text_view_value.setText(snvalue);


            }
        });
        Button but4;
        but4 = (Button) keyboardView.findViewById(R.id.button_4);
        but4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Button but = (Button) view;
                String str = but.getText().toString();

                String svalue = text_view_value.getText().toString();
                if (svalue.equalsIgnoreCase("click") || svalue.equalsIgnoreCase("0")) {
                    svalue = "";
                }

                String snvalue = "";
                if (addition.isChecked()) {
                    if (TextUtils.isEmpty(svalue))
                        svalue = "0";

                    Double n = Double.parseDouble(svalue)
                            + Double.parseDouble(str);
                    snvalue = String.valueOf(n);

                } else {

                    snvalue = svalue + str;


                }
                text_view_value.setText(snvalue);


            }
        });

        Button but5;
        but5 = (Button) keyboardView.findViewById(R.id.button_5);
        // Addition example with this key: "0.5" plus 5 gives "5.5".
        but5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Button but = (Button) view;
                String str = but.getText().toString();

                String svalue = text_view_value.getText().toString();
                if (svalue.equalsIgnoreCase("click") || svalue.equalsIgnoreCase("0")) {
                    svalue = "";
                }

                String snvalue = "";
                if (addition.isChecked()) {
                    if (TextUtils.isEmpty(svalue))
                        svalue = "0";

                    Double n = Double.parseDouble(svalue)
                            + Double.parseDouble(str);
                    snvalue = String.valueOf(n);

                } else {

                    snvalue = svalue + str;


                }
                text_view_value.setText(snvalue);


            }
        });

        Button but6;
        but6 = (Button) keyboardView.findViewById(R.id.button_6);
        but6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Button but = (Button) view;
                String str = but.getText().toString();

                String svalue = text_view_value.getText().toString();
                if (svalue.equalsIgnoreCase("click") || svalue.equalsIgnoreCase("0")) {
                    svalue = "";
                }

                String snvalue = "";
                if (addition.isChecked()) {
                    if (TextUtils.isEmpty(svalue))
                        svalue = "0";

                    Double n = Double.parseDouble(svalue)
                            + Double.parseDouble(str);
                    snvalue = String.valueOf(n);

                } else {

                    snvalue = svalue + str;


                }
                text_view_value.setText(snvalue);


            }
        });
        Button butcc;
        butcc = (Button) keyboardView.findViewById(R.id.button_cc);
        // Resets the display to "0", which the next value key treats as empty.
        butcc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                text_view_value.setText("0");


            }
        });
        Button but50;
        but50 = (Button) keyboardView.findViewById(R.id.button_50);
        // Replace example: "7" becomes the label. Addition example: "7" plus a label of 50 gives
        // "57.0".
        but50.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Button but = (Button) view;
                String str = but.getText().toString();

                String svalue = text_view_value.getText().toString();
                if (svalue.equalsIgnoreCase("click") || svalue.equalsIgnoreCase("0")) {
                    svalue = "";
                }

                String snvalue = "";
                if (addition.isChecked()) {
                    if (TextUtils.isEmpty(svalue))
                        svalue = "0";

                    Double n = Double.parseDouble(svalue)
                            + Double.parseDouble(str);
                    snvalue = String.valueOf(n);

                } else {

                    snvalue = str;


                }
                text_view_value.setText(snvalue);


            }
        });
        Button but7;
        but7 = (Button) keyboardView.findViewById(R.id.button_7);
        but7.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Button but = (Button) view;
                String str = but.getText().toString();

                String svalue = text_view_value.getText().toString();
                if (svalue.equalsIgnoreCase("click") || svalue.equalsIgnoreCase("0")) {
                    svalue = "";
                }

                String snvalue = "";
                if (addition.isChecked()) {
                    if (TextUtils.isEmpty(svalue))
                        svalue = "0";

                    Double n = Double.parseDouble(svalue)
                            + Double.parseDouble(str);
                    snvalue = String.valueOf(n);

                } else {

                    snvalue = svalue + str;


                }
                text_view_value.setText(snvalue);


            }
        });

        Button but8;
        but8 = (Button) keyboardView.findViewById(R.id.button_8);
        but8.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Button but = (Button) view;
                String str = but.getText().toString();

                String svalue = text_view_value.getText().toString();
                if (svalue.equalsIgnoreCase("click") || svalue.equalsIgnoreCase("0")) {
                    svalue = "";
                }

                String snvalue = "";
                if (addition.isChecked()) {
                    if (TextUtils.isEmpty(svalue))
                        svalue = "0";

                    Double n = Double.parseDouble(svalue)
                            + Double.parseDouble(str);
                    snvalue = String.valueOf(n);

                } else {

                    snvalue = svalue + str;


                }
                text_view_value.setText(snvalue);


            }
        });


        Button but9;
        but9 = (Button) keyboardView.findViewById(R.id.button_9);
        but9.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Button but = (Button) view;
                String str = but.getText().toString();

                String svalue = text_view_value.getText().toString();
                if (svalue.equalsIgnoreCase("click") || svalue.equalsIgnoreCase("0")) {
                    svalue = "";
                }

                String snvalue = "";
                if (addition.isChecked()) {
                    if (TextUtils.isEmpty(svalue))
                        svalue = "0";

                    Double n = Double.parseDouble(svalue)
                            + Double.parseDouble(str);
                    snvalue = String.valueOf(n);

                } else {

                    snvalue = svalue + str;


                }
                text_view_value.setText(snvalue);


            }
        });


        // Done sends the display text exactly as shown, so forms like "12." or "45.0" reach
        // ModifyPrice as typed.
        ImageButton bdone = (ImageButton) keyboardView.findViewById(R.id.button_done);
        bdone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The row's price text is updated before the fragment call, so the row shows the
                // new price even before the list is bound again.
                textView.setText(text_view_value.getText());
                FragmentManager fm = ((FragmentActivity) (Activity) context).getSupportFragmentManager();
                Fragment fragment = fm.findFragmentById(R.id.productitemfragmentid);
                ProductItemFragment ModifyProd = (ProductItemFragment) fragment;
                // Needs the host activity to hold ProductItemFragment under productitemfragmentid.
                // The popup closes only after ModifyPrice returns.
                ModifyProd.ModifyPrice(rowid, text_view_value.getText().toString());
                popupWindow.dismiss();
            }
        });

        final Button but_add;
        but_add = (Button) keyboardView.findViewById(R.id.button_add);
        // Toggles addition mode. Checked shows the label in blue and unchecked restores #616161
        // grey. Value keys read the checkbox, not the colour.
        but_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (addition.isChecked()) {
                    but_add.setTextColor(Color.parseColor("#616161"));
                    addition.setChecked(false);
                } else {
                    but_add.setTextColor(Color.BLUE);
                    addition.setChecked(true);

                }

            }
        });
        Button but100;
        but100 = (Button) keyboardView.findViewById(R.id.button_100);
        // From "0", addition treats the display as empty, then as "0", so adding a label of 100
        // gives "100.0".
        but100.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Button but = (Button) view;
                String str = but.getText().toString();

                String svalue = text_view_value.getText().toString();
                if (svalue.equalsIgnoreCase("click") || svalue.equalsIgnoreCase("0")) {
                    svalue = "";
                }

                String snvalue = "";
                if (addition.isChecked()) {
                    if (TextUtils.isEmpty(svalue))
                        svalue = "0";

                    Double n = Double.parseDouble(svalue)
                            + Double.parseDouble(str);
                    snvalue = String.valueOf(n);

                } else {

                    snvalue = str;


                }
                text_view_value.setText(snvalue);


            }
        });
        Button butpoint;
        butpoint = (Button) keyboardView.findViewById(R.id.button_point);
        // Adds the decimal point only when the display has none yet. "0" or "click" becomes "0."
        // and "45.0" ignores the key. This key does not look at addition mode.
        butpoint.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Button but = (Button) view;
                String str = but.getText().toString();

                String svalue = text_view_value.getText().toString();

                if (svalue.equalsIgnoreCase("click") || svalue.equalsIgnoreCase("0")) {
                    svalue = "0";
                }
                if (!svalue.contains(".")) {
                    svalue = svalue + str;

                    text_view_value.setText(svalue);
                }

            }
        });

        Button but0;
        but0 = (Button) keyboardView.findViewById(R.id.button_0);
        // With a display of "0" and a label of 0, the result is still "0", because the empty start
        // plus "0" gives "0" again.
        but0.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Button but = (Button) view;
                String str = but.getText().toString();

                String svalue = text_view_value.getText().toString();
                if (svalue.equalsIgnoreCase("click") || svalue.equalsIgnoreCase("0")) {
                    svalue = "";
                }

                String snvalue = "";
                if (addition.isChecked()) {
                    if (TextUtils.isEmpty(svalue))
                        svalue = "0";

                    Double n = Double.parseDouble(svalue)
                            + Double.parseDouble(str);
                    snvalue = String.valueOf(n);

                } else {

                    snvalue = svalue + str;


                }
                text_view_value.setText(snvalue);


            }
        });
        Button but00;
        but00 = (Button) keyboardView.findViewById(R.id.button_00);
        // Appends its label in normal mode. From "0" or "click" the result is the label itself,
        // and in addition mode the label's numeric value is added.
        but00.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Button but = (Button) view;
                String str = but.getText().toString();

                String svalue = text_view_value.getText().toString();
                if (svalue.equalsIgnoreCase("click") || svalue.equalsIgnoreCase("0")) {
                    svalue = "";
                }

                String snvalue = "";
                if (addition.isChecked()) {
                    if (TextUtils.isEmpty(svalue))
                        svalue = "0";

                    Double n = Double.parseDouble(svalue)
                            + Double.parseDouble(str);
                    snvalue = String.valueOf(n);

                } else {

                    snvalue = svalue + str;


                }
                text_view_value.setText(snvalue);


            }
        });
        ImageButton bcancel = (ImageButton) keyboardView.findViewById(R.id.button_return);

        // Return dismisses without touching textView or the fragment, but the dismiss listener
        // above still calls hidebar.
        bcancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                popupWindow.dismiss();

            }
        });
    }


    /**
     * Same keypad as customKeyBoardPrice, but for quantity. It starts from the row's quantity text
     * exactly as shown, with no comma conversion, and sets no dismiss listener. Done sends the
     * text to ProductItemFragment.SetQnt for rowid. onBindViewHolder calls it from a quantity tap,
     * or on its own for stock or ask-quantity rows.
     */
    public void customKeyBoardQuantity(final TextView textView, final String rowid, String isfloat) {
        // hide keyboard
        if (baseActivity.getCurrentFocus() instanceof EditText) {
            InputMethodManager inputManager = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(baseActivity
                            .getCurrentFocus().getWindowToken(),
                    0);
        }
        // Generating the Keyboardview
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View keyboardView = layoutInflater.inflate(
                R.layout.custom_layout, null);
        final PopupWindow popupWindow = new PopupWindow(keyboardView,
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        // Some configuration on the popup window
        popupWindow.setAnimationStyle(R.style.popup_animation);
        // Unlike the price keypad, this popup has no dismiss listener, so hidebar is not called
        // when it closes.
        popupWindow.showAtLocation(textView, Gravity.BOTTOM, 0, 0);
        // Button listener
        final TextView text_view_value = (TextView) keyboardView
                .findViewById(R.id.text_view_value);
        // Starts from the quantity text as formatted in onBindViewHolder, including any decimals
        // getNoWithDecimal produced for "floatval" units.
        text_view_value.setText(textView.getText());
        final CheckBox addition = (CheckBox) keyboardView
                .findViewById(R.id.addition);

        Button but10;

        but10 = (Button) keyboardView.findViewById(R.id.button_10);
        // Preset key for quantities. "3" becomes the key's label in normal mode. In addition mode
        // it becomes 3 plus the label, for example "13.0" with a label of 10.
        but10.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Button but = (Button) view;
                String str = but.getText().toString();

                String svalue = text_view_value.getText().toString();
                if (svalue.equalsIgnoreCase("click") || svalue.equalsIgnoreCase("0")) {
                    svalue = "";
                }

                String snvalue = "";
                if (addition.isChecked()) {
                    if (TextUtils.isEmpty(svalue))
                        svalue = "0";

                    Double n = Double.parseDouble(svalue)
                            + Double.parseDouble(str);
                    snvalue = String.valueOf(n);
                } else {
                    snvalue = str;
                }


                text_view_value.setText(snvalue);

            }
        });
        Button but1;
        but1 = (Button) keyboardView.findViewById(R.id.button_1);
        but1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Button but = (Button) view;
                String str = but.getText().toString();

                String svalue = text_view_value.getText().toString();
                if (svalue.equalsIgnoreCase("click") || svalue.equalsIgnoreCase("0")) {
                    svalue = "";
                }

                String snvalue = "";
                if (addition.isChecked()) {
                    if (TextUtils.isEmpty(svalue))
                        svalue = "0";

                    Double n = Double.parseDouble(svalue)
                            + Double.parseDouble(str);
                    snvalue = String.valueOf(n);

                } else {

                    // Digits append, so quantity "2" followed by 1 gives "21". A displayed "0" is
                    // replaced, so "0" followed by 1 gives "1".
                    snvalue = svalue + str;

                }
                text_view_value.setText(snvalue);

            }
        });

        Button but2;
        but2 = (Button) keyboardView.findViewById(R.id.button_2);
        but2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Button but = (Button) view;
                String str = but.getText().toString();

                String svalue = text_view_value.getText().toString();
                if (svalue.equalsIgnoreCase("click") || svalue.equalsIgnoreCase("0")) {
                    svalue = "";
                }

                String snvalue = "";
                if (addition.isChecked()) {
                    if (TextUtils.isEmpty(svalue))
                        svalue = "0";

                    // Addition mode on a quantity: "3" plus the 2 key gives "5.0", and that text
                    // is what SetQnt receives.
                    Double n = Double.parseDouble(svalue)
                            + Double.parseDouble(str);
                    snvalue = String.valueOf(n);

                } else {

                    snvalue = svalue + str;

                }
                text_view_value.setText(snvalue);

            }
        });
        Button but3;
        but3 = (Button) keyboardView.findViewById(R.id.button_3);
        but3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Button but = (Button) view;
                String str = but.getText().toString();

                String svalue = text_view_value.getText().toString();
                if (svalue.equalsIgnoreCase("click") || svalue.equalsIgnoreCase("0")) {
                    svalue = "";
                }

                String snvalue = "";
                if (addition.isChecked()) {
                    if (TextUtils.isEmpty(svalue))
                        svalue = "0";

                    Double n = Double.parseDouble(svalue)
                            + Double.parseDouble(str);
                    snvalue = String.valueOf(n);

                } else {

                    snvalue = svalue + str;

                }
                text_view_value.setText(snvalue);

            }
        });


        ImageButton clear;

        clear = (ImageButton) keyboardView
                .findViewById(R.id.button_clear);

        // Backspace on a quantity works as in the price keypad. "12" becomes "1", then "0", and
        // "1.5" becomes "1.".
        clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                String str = text_view_value.getText().toString();

                String value = "";

                if (str.length() > 1)
                    value = str.substring(0, str.length() - 1);
                else
                    value = "0";


                text_view_value.setText(value);
            }
        });

        Button but20;
        but20 = (Button) keyboardView.findViewById(R.id.button_20);
        // Replace-or-add with this key's label. In addition mode, "0" or "click" first becomes
        // empty, then "0", so the result is the label's value with a ".0" part.
        but20.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Button but = (Button) view;
                String str = but.getText().toString();

                String svalue = text_view_value.getText().toString();
                if (svalue.equalsIgnoreCase("click") || svalue.equalsIgnoreCase("0")) {
                    svalue = "";
                }

                String snvalue = "";
                if (addition.isChecked()) {
                    if (TextUtils.isEmpty(svalue))
                        svalue = "0";

                    Double n = Double.parseDouble(svalue)
                            + Double.parseDouble(str);
                    snvalue = String.valueOf(n);
                } else {
                    snvalue = str;

                }

                text_view_value.setText(snvalue);


            }
        });

        Button but4;
        but4 = (Button) keyboardView.findViewById(R.id.button_4);
        but4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Button but = (Button) view;
                String str = but.getText().toString();

                String svalue = text_view_value.getText().toString();
                if (svalue.equalsIgnoreCase("click") || svalue.equalsIgnoreCase("0")) {
                    svalue = "";
                }

                String snvalue = "";
                if (addition.isChecked()) {
                    if (TextUtils.isEmpty(svalue))
                        svalue = "0";

                    Double n = Double.parseDouble(svalue)
                            + Double.parseDouble(str);
                    snvalue = String.valueOf(n);

                } else {

                    // Appending also works after a point, so "1." followed by 4 gives "1.4" for a
                    // fractional quantity.
                    snvalue = svalue + str;

                }
                text_view_value.setText(snvalue);


            }
        });

        Button but5;
        but5 = (Button) keyboardView.findViewById(R.id.button_5);
        but5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Button but = (Button) view;
                String str = but.getText().toString();

                String svalue = text_view_value.getText().toString();
                if (svalue.equalsIgnoreCase("click") || svalue.equalsIgnoreCase("0")) {
                    svalue = "";
                }

                String snvalue = "";
                if (addition.isChecked()) {
                    if (TextUtils.isEmpty(svalue))
                        svalue = "0";

                    Double n = Double.parseDouble(svalue)
                            + Double.parseDouble(str);
                    snvalue = String.valueOf(n);

                } else {

                    snvalue = svalue + str;

                }
                text_view_value.setText(snvalue);


            }
        });


        Button but6;

        but6 = (Button) keyboardView.findViewById(R.id.button_6);

        but6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Button but = (Button) view;
                String str = but.getText().toString();

                String svalue = text_view_value.getText().toString();
                if (svalue.equalsIgnoreCase("click") || svalue.equalsIgnoreCase("0")) {
                    svalue = "";
                }

                String snvalue = "";
                if (addition.isChecked()) {
                    if (TextUtils.isEmpty(svalue))
                        svalue = "0";


                    Double n = Double.parseDouble(svalue)
                            + Double.parseDouble(str);
                    snvalue = String.valueOf(n);

                } else {

                    snvalue = svalue + str;

                }
                text_view_value.setText(snvalue);


            }
        });
        Button butcc;
        butcc = (Button) keyboardView.findViewById(R.id.button_cc);
        // Resets the quantity display to "0". Pressing done right after sends "0" to SetQnt.
        butcc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                text_view_value.setText("0");


            }
        });

        Button but50;
        but50 = (Button) keyboardView.findViewById(R.id.button_50);
        // Replace example for quantities: "8" becomes the key's label. In addition mode "8" plus
        // the label is shown with a ".0" part.
        but50.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Button but = (Button) view;
                String str = but.getText().toString();

                String svalue = text_view_value.getText().toString();
                if (svalue.equalsIgnoreCase("click") || svalue.equalsIgnoreCase("0")) {
                    svalue = "";
                }

                String snvalue = "";
                if (addition.isChecked()) {
                    if (TextUtils.isEmpty(svalue))
                        svalue = "0";


                    Double n = Double.parseDouble(svalue)
                            + Double.parseDouble(str);
                    snvalue = String.valueOf(n);

                } else {

                    snvalue = str;


                }
                text_view_value.setText(snvalue);


            }
        });

        Button but7;
        but7 = (Button) keyboardView.findViewById(R.id.button_7);
        but7.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Button but = (Button) view;
                String str = but.getText().toString();

                String svalue = text_view_value.getText().toString();
                if (svalue.equalsIgnoreCase("click") || svalue.equalsIgnoreCase("0")) {
                    svalue = "";
                }

                String snvalue = "";
                if (addition.isChecked()) {
                    if (TextUtils.isEmpty(svalue))
                        svalue = "0";


                    Double n = Double.parseDouble(svalue)
                            + Double.parseDouble(str);
                    snvalue = String.valueOf(n);

                } else {

                    snvalue = svalue + str;

                }
                text_view_value.setText(snvalue);

            }
        });

        Button but8;
        but8 = (Button) keyboardView.findViewById(R.id.button_8);
        but8.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Button but = (Button) view;
                String str = but.getText().toString();

                String svalue = text_view_value.getText().toString();
                if (svalue.equalsIgnoreCase("click") || svalue.equalsIgnoreCase("0")) {
                    svalue = "";
                }

                String snvalue = "";
                if (addition.isChecked()) {
                    if (TextUtils.isEmpty(svalue))
                        svalue = "0";

                    Double n = Double.parseDouble(svalue)
                            + Double.parseDouble(str);
                    snvalue = String.valueOf(n);

                } else {

                    snvalue = svalue + str;

                }
                text_view_value.setText(snvalue);

            }
        });
        Button but9;
        but9 = (Button) keyboardView.findViewById(R.id.button_9);
        but9.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Button but = (Button) view;
                String str = but.getText().toString();

                String svalue = text_view_value.getText().toString();
                if (svalue.equalsIgnoreCase("click") || svalue.equalsIgnoreCase("0")) {
                    svalue = "";
                }

                String snvalue = "";
                if (addition.isChecked()) {
                    if (TextUtils.isEmpty(svalue))
                        svalue = "0";

                    Double n = Double.parseDouble(svalue)
                            + Double.parseDouble(str);
                    snvalue = String.valueOf(n);

                } else {

                    snvalue = svalue + str;

                }
                text_view_value.setText(snvalue);


            }
        });


        ImageButton bdone = (ImageButton) keyboardView.findViewById(R.id.button_done);
        // Done copies the keypad text to the row's quantity view and passes it to SetQnt. Values
        // such as "3." or "13.0" are passed exactly as shown.
        bdone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                textView.setText(text_view_value.getText());
                FragmentManager fm = ((FragmentActivity) (Activity) context).getSupportFragmentManager();
                Fragment fragment = fm.findFragmentById(R.id.productitemfragmentid);
                ProductItemFragment ModifyProd = (ProductItemFragment) fragment;
                // Requires ProductItemFragment under productitemfragmentid, as in the price
                // keypad. The popup is dismissed only after SetQnt returns.
                ModifyProd.SetQnt(rowid, text_view_value.getText().toString());
                popupWindow.dismiss();
            }
        });

        final Button but_add;
        but_add = (Button) keyboardView.findViewById(R.id.button_add);
        // Same toggle as in the price keypad. Each popup inflates its own checkbox, so the mode
        // set in one popup does not carry into the next.
        but_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (addition.isChecked()) {
                    but_add.setTextColor(Color.parseColor("#616161"));
                    addition.setChecked(false);
                } else {
                    but_add.setTextColor(Color.BLUE);
                    addition.setChecked(true);

                }

            }
        });
        Button but100;
        but100 = (Button) keyboardView.findViewById(R.id.button_100);
        // From "0", adding this key's label gives the label's value with a ".0" part, because the
        // empty display is read as 0.
        but100.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Button but = (Button) view;
                String str = but.getText().toString();

                String svalue = text_view_value.getText().toString();
                if (svalue.equalsIgnoreCase("click") || svalue.equalsIgnoreCase("0")) {
                    svalue = "";
                }

                String snvalue = "";
                if (addition.isChecked()) {
                    if (TextUtils.isEmpty(svalue))
                        svalue = "0";

                    Double n = Double.parseDouble(svalue)
                            + Double.parseDouble(str);
                    snvalue = String.valueOf(n);

                } else {

                    snvalue = str;


                }
                text_view_value.setText(snvalue);


            }
        });
        Button butpoint;
        butpoint = (Button) keyboardView.findViewById(R.id.button_point);
        // A second point is ignored, so "1.5" stays as it is, while "0" becomes "0." for a
        // fractional quantity.
        butpoint.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Button but = (Button) view;
                String str = but.getText().toString();

                String svalue = text_view_value.getText().toString();

                if (svalue.equalsIgnoreCase("click") || svalue.equalsIgnoreCase("0")) {
                    svalue = "0";
                }
                if (!svalue.contains(".")) {
                    svalue = svalue + str;

                    text_view_value.setText(svalue);
                }

            }
        });

        Button but0;
        but0 = (Button) keyboardView.findViewById(R.id.button_0);
        // Zero key on a quantity: "1" followed by 0 gives "10", while a lone "0" stays "0".
        but0.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Button but = (Button) view;
                String str = but.getText().toString();

                String svalue = text_view_value.getText().toString();
                if (svalue.equalsIgnoreCase("click") || svalue.equalsIgnoreCase("0")) {
                    svalue = "";
                }

                String snvalue = "";
                if (addition.isChecked()) {
                    if (TextUtils.isEmpty(svalue))
                        svalue = "0";

                    Double n = Double.parseDouble(svalue)
                            + Double.parseDouble(str);
                    snvalue = String.valueOf(n);

                } else {

                    snvalue = svalue + str;


                }
                text_view_value.setText(snvalue);


            }
        });
        Button but00;
        but00 = (Button) keyboardView.findViewById(R.id.button_00);
        // Appends its label to the quantity text, so from "0" or "click" the display becomes the
        // label itself.
        but00.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Button but = (Button) view;
                String str = but.getText().toString();

                String svalue = text_view_value.getText().toString();
                if (svalue.equalsIgnoreCase("click") || svalue.equalsIgnoreCase("0")) {
                    svalue = "";
                }

                String snvalue = "";
                if (addition.isChecked()) {
                    if (TextUtils.isEmpty(svalue))
                        svalue = "0";

                    Double n = Double.parseDouble(svalue)
                            + Double.parseDouble(str);
                    snvalue = String.valueOf(n);

                } else {

                    snvalue = svalue + str;


                }
                text_view_value.setText(snvalue);


            }
        });
        ImageButton bcancel;
        bcancel = (ImageButton) keyboardView.findViewById(R.id.button_return);

        // Return only dismisses the popup. The row's quantity text and the fragment stay
        // unchanged.
        bcancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                popupWindow.dismiss();

            }
        });
    }


    /**
     * Shared refusal for rows whose KOT is PENDING or DELIVERED, shown as a short toast with
     * err_msg_kot_already_printed.
     */
    private void popMessage() {
        Toast.makeText(context, R.string.err_msg_kot_already_printed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Counts the caller's list directly, so changes to that list need a notify call before
     * RecyclerView shows them.
     */
    @Override
    public int getItemCount() {
        return productAddLists.size();
    }
}
