/*
 * Binds one order line of a product list and opens the modal editors for it: a numeric keypad for
 * quantity, a keypad for unit price with an optional server lookup of the tax-inclusive price, and
 * a full-screen dialog for choosing addons and preset instructions. Each editor reports its result
 * to the ProductItemFragment found by id in the host activity, through SetQnt, ModifyPrice,
 * AddTag, RemoveTag or refreshdata. Both keypads reuse the holder's digit button fields and the
 * shared flag, and reset flag when they open and close. Text sizes come from a font size that the
 * constructor reads once from default shared preferences.
 */
package com.ralvevio.pos.restaurant.listutils.viewholder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.ExtraMy.checkbox;
import com.ralvevio.pos.restaurant.ExtraMy.checkboxforpredefine;
import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.activities.DividerItemDecoration;
import com.ralvevio.pos.restaurant.activities.RecyclerTouchListener;
import com.ralvevio.pos.restaurant.activities.UserSessionManager;
import com.ralvevio.pos.restaurant.base.DimensionActivity;
import com.ralvevio.pos.restaurant.config.AppConfig;
import com.ralvevio.pos.restaurant.fragment.ProductItemFragment;
import com.ralvevio.pos.restaurant.listutils.adapter.AddTagAdapter;
import com.ralvevio.pos.restaurant.listutils.adapter.PredefineAdapter;
import com.ralvevio.pos.restaurant.listutils.adapter.SelectedAddonAdapter;
import com.ralvevio.pos.restaurant.listutils.adapter.TagHeadingAdapter;
import com.ralvevio.pos.restaurant.listutils.adapter.TagOptionAdapter;
import com.ralvevio.pos.restaurant.listutils.model.PredefineTagList;
import com.ralvevio.pos.restaurant.listutils.model.SelectedAddon;
import com.ralvevio.pos.restaurant.listutils.model.TagHeading;
import com.ralvevio.pos.restaurant.listutils.model.TagNotes;
import com.ralvevio.pos.restaurant.listutils.model.Tagoptionlist;
import com.ralvevio.pos.restaurant.sync.InternetConnection;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host context must be a DimensionActivity that is also a FragmentActivity, and an
 * AppCompatActivity for the tag dialog's OK button and hideSoftKeyboard, because the constructor
 * and several click handlers cast the item view's context to those types.
 */
public class ProductAddViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout tagitem, linear_final_total;

    public TextView txtitemname;

    public ImageButton tagbtn;

    public LinearLayout linearProductItem, linerqnt;

    public TextView txtqnt, txtprice, txttotalprice, txtsrno, txttest;

    public LinearLayout notag;

    TagOptionViewHolder tagOptionViewHolder;

    public LinearLayout linersr, linerprice;

    /**
     * Host activity, used for its screen diagonal, its tablet mode and its finishing state. The
     * constructor casts the item view's context to it, so a host of any other type throws
     * ClassCastException while the holder is being built.
     */
    private DimensionActivity dimensionActivity;

    Button btntag, btntagexit;

    EditText txtextra;

    checkbox tagCheckbox;

    checkboxforpredefine predefineCheckbox;

    public LinearLayout lineartag;

    public RecyclerView recyclerView;

    public View placeholderView1, placeholderView2, placeholderView3, placeholderView4, placeholderView5, placeholderView6;

    final List<PredefineTagList> list = new ArrayList<>();

    List<String> predefine = new ArrayList<>();

    /**
     * Shared by every keypad dialog of this holder. 0 means the next key replaces the value
     * preloaded into the result field, and 1 means keys append. Opening a keypad dialog and its
     * cancel and done buttons set it back to 0.
     */
    int flag = 0;

    private Button digit0Button, digit1Button, digit2Button;
    private Button digit3Button, digit4Button, digit5Button;
    private Button digit6Button, digit7Button, digit8Button;
    private Button digit9Button, btnDot;
    ImageButton bcancel, bdone, bclear;

    /**
     * Index into the tag dialog's heading list of the heading tapped last. Index 0 is always the
     * "+Addon" heading. The instruction checkbox listener reads it to find which group a tapped
     * note belongs to, so it must be updated before that listener fires.
     */
    private int selectedHeading = 0;

    /**
     * Base text size parsed from preferences. Keypad text uses it with 8 added, titles in the tag
     * dialog add 4, the free-text field subtracts 4, and the row's extra-item label subtracts 8.
     */
    private float fontSize;

    /**
     * Recomputed on every press of the dot key from the current result text. True means the dot is
     * ignored, and false means a dot may be appended.
     */
    private boolean flagDot = false;

    private Context context;

    SharedPreferences preferences;
    UserSessionManager userSessionManager;

    InternetConnection internetConnection;
    /**
     * One HTTP client per holder, used only for the inclusive-price request in modifyprice.
     */
    AsyncHttpClient client;

    /**
     * Spinner shown while the inclusive-price request runs. It is opened and closed only through
     * showDialog and hideDialog.
     */
    SpotsDialog alertDialog;

    /**
     * Rebound each time modifyprice opens, to the checkbox in that dialog's layout.
     */
    private AppCompatCheckBox inclusiveprice;
    public View viewTotalDivider;

    public ProductAddViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        // Must run before the font-type check below, which reads the userSessionManager that this
        // call creates.
        initSharedPreferences();
        dimensionActivity = (DimensionActivity) itemView.getContext();
        tagitem = itemView.findViewById(R.id.tagitem);
        linear_final_total = itemView.findViewById(R.id.linear_final_total);
        txtitemname = itemView.findViewById(R.id.productName);
        tagbtn = itemView.findViewById(R.id.btnproducttag);
        // Font type 1 swaps in the tiny tag drawable for the row's tag button.
        if (userSessionManager.getAppFontType() == 1) {
            tagbtn.setImageResource(R.drawable.ic_tag_tiny);
        }
        linearProductItem = itemView.findViewById(R.id.linearProductItem);
        linerqnt = itemView.findViewById(R.id.linerforquantity);

        txtqnt = itemView.findViewById(R.id.quantity);
        txtprice = itemView.findViewById(R.id.price);
        txttotalprice = itemView.findViewById(R.id.totalprice);
        txtsrno = itemView.findViewById(R.id.srno);
        notag = itemView.findViewById(R.id.notagliner);
        tagOptionViewHolder = new TagOptionViewHolder(itemView);
        linersr = itemView.findViewById(R.id.lrsr);
        linerprice = itemView.findViewById(R.id.lrprice);
        internetConnection = new InternetConnection();
        // setCancelable(false) keeps a back press from closing the spinner, so only hideDialog
        // closes it once the request ends.
        alertDialog = new SpotsDialog(itemView.getContext(),
                R.style.CustomDialog);
        alertDialog.setCancelable(false);
        viewTotalDivider = itemView.findViewById(R.id.viewTotalDivider);
        client = new AsyncHttpClient();
    }

    /**
     * Resolves a theme attribute such as colorPrimary against the context's theme, following
     * references, and returns the raw data word, which is the packed ARGB color when the attribute
     * holds a color.
     */
    @ColorInt
    public static int getThemeColor(@NonNull Context context, @AttrRes int attributeColor) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attributeColor, value, true);
        return value.data;
    }

    /**
     * Opens the quantity keypad preloaded with the row's current quantity. On done it passes the
     * typed text for rowid to the fragment's SetQnt. A productData of "floatval" allows one
     * decimal point, and any other value, including null or empty, allows whole numbers only.
     */
    public void Qnt(final String rowid, final String productData) {
        Dialog dialog1;


        // The dialog style depends on whether the device runs Lollipop or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog1 = new Dialog(itemView.getContext(),
                    R.style.stylefordialog);
        } else {
            dialog1 = new Dialog(itemView.getContext(),
                    R.style.stylefordialog1);
        }

        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setContentView(R.layout.qntdialog);
        // The keypad is as wide as its content and fills the screen height.
        dialog1.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.FILL_PARENT);
        final TextView txtres = dialog1.findViewById(R.id.result);
        txtres.setTextSize(fontSize + 8);

        final TextView view = dialog1.findViewById(R.id.txttitleforqnt);
        view.setTextSize(fontSize + 8);
        view.setText(R.string.dialog_title_quantity);
        // The current quantity is shown first and flag is reset to 0, so the first key pressed
        // replaces it instead of appending to it.
        txtres.setText(txtqnt.getText());
        flag = 0;
        txtres.setSelectAllOnFocus(true);


        digit0Button = dialog1.findViewById(R.id.btn0);
        digit0Button.setTextSize(fontSize + 8);

        digit1Button = dialog1.findViewById(R.id.btn1);
        digit1Button.setTextSize(fontSize + 8);

        digit2Button = dialog1.findViewById(R.id.btn2);
        digit2Button.setTextSize(fontSize + 8);

        digit3Button = dialog1.findViewById(R.id.btn3);
        digit3Button.setTextSize(fontSize + 8);

        digit4Button = dialog1.findViewById(R.id.btn4);
        digit4Button.setTextSize(fontSize + 8);

        digit5Button = dialog1.findViewById(R.id.btn5);
        digit5Button.setTextSize(fontSize + 8);

        digit6Button = dialog1.findViewById(R.id.btn6);
        digit6Button.setTextSize(fontSize + 8);

        digit7Button = dialog1.findViewById(R.id.btn7);
        digit7Button.setTextSize(fontSize + 8);

        digit8Button = dialog1.findViewById(R.id.btn8);
        digit8Button.setTextSize(fontSize + 8);

        digit9Button = dialog1.findViewById(R.id.btn9);
        digit9Button.setTextSize(fontSize + 8);

        btnDot = dialog1.findViewById(R.id.btnDot);
        btnDot.setTextSize(fontSize + 8);

        boolean usePoint;

        // Only the exact string "floatval" shows the dot key. Otherwise the key is hidden, so
        // quantities stay whole numbers.
        if (!TextUtils.isEmpty(productData) && productData.equals("floatval")) {
            btnDot.setVisibility(View.VISIBLE);
            usePoint = true;
        } else {
            btnDot.setVisibility(View.GONE);
            usePoint = false;
        }

        bclear = dialog1.findViewById(R.id.btnclear);
        bcancel = dialog1.findViewById(R.id.btncancel);
        bdone = dialog1.findViewById(R.id.btndone);
        int colorPrimary = getThemeColor(itemView.getContext(), R.attr.colorPrimary);

        bdone.setBackgroundColor(colorPrimary);

        // Every digit key follows the same rule. With flag 0 the key replaces the whole field and
        // sets flag to 1, and after that keys append. For example, with a preloaded "3", pressing
        // 1 then 2 gives "1", then "12".
        digit0Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (flag != 0) {
                    String result = txtres.getText() + "0";
                    txtres.setText(result);
                } else {
                    txtres.setText(null);
                    txtres.setText("0");
                    flag = 1;
                }
            }
        });
        digit1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag != 0) {
                    String result = txtres.getText() + "1";
                    txtres.setText(result);
                } else {
                    txtres.setText(null);
                    txtres.setText("1");
                    flag = 1;
                }
            }
        });

        digit2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag != 0) {
                    String result = txtres.getText() + "2";
                    txtres.setText(result);
                } else {
                    txtres.setText(null);
                    txtres.setText("2");
                    flag = 1;
                }
            }
        });

        digit3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag != 0) {
                    String result = txtres.getText() + "3";
                    txtres.setText(result);
                } else {
                    txtres.setText(null);
                    txtres.setText("3");
                    flag = 1;
                }
            }
        });

        digit4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag != 0) {
                    String result = txtres.getText() + "4";
                    txtres.setText(result);
                } else {
                    txtres.setText(null);
                    txtres.setText("4");
                    flag = 1;
                }
            }
        });

        digit5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag != 0) {
                    String result = txtres.getText() + "5";
                    txtres.setText(result);
                } else {
                    txtres.setText(null);
                    txtres.setText("5");
                    flag = 1;
                }
            }
        });

        digit6Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag != 0) {
                    String result = txtres.getText() + "6";
                    txtres.setText(result);
                } else {
                    txtres.setText(null);
                    txtres.setText("6");
                    flag = 1;
                }
            }
        });

        digit7Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag != 0) {
                    String result = txtres.getText() + "7";
                    txtres.setText(result);
                } else {
                    txtres.setText(null);
                    txtres.setText("7");
                    flag = 1;
                }
            }
        });

        digit8Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag != 0) {
                    String result = txtres.getText() + "8";
                    txtres.setText(result);
                } else {
                    txtres.setText(null);
                    txtres.setText("8");
                    flag = 1;
                }
            }
        });

        digit9Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag != 0) {
                    String result = txtres.getText() + "9";
                    txtres.setText(result);
                } else {
                    txtres.setText(null);
                    txtres.setText("9");
                    flag = 1;
                }
            }
        });

        // Copied into a final local so the anonymous dot listener can capture it.
        final boolean finalUsePoint = usePoint;
        btnDot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dot is allowed only when decimals are enabled and the text has no dot yet,
                // so "12" becomes "12." and a second press leaves it unchanged.
                if (!txtres.getText().toString().contains(".") && finalUsePoint) {
                    flagDot = false;
                } else {
                    flagDot = true;
                }

                if (flag != 0) {
                    if (!flagDot) {
                        String result = txtres.getText() + ".";
                        txtres.setText(result);
                    }
                } else {
                    txtres.setText(null);
                    if (finalUsePoint) {
                        txtres.setText("0.");
                    } else {
                        txtres.setText("0");
                    }
                    flag = 1;
                }

            }
        });

        // Removes the last character, so "125" becomes "12". With one character or none, the field
        // is emptied. flag is not changed, so digits typed next keep appending once editing has
        // started.
        bclear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String data = txtres.getText().toString();
                if (data.length() > 1) {
                    String result = data.substring(0, data.length() - 1);
                    txtres.setText(result);
                } else if (data.length() <= 1) {
                    txtres.setText(null);
                }
            }
        });

        final Dialog dialog = dialog1;
        bcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                flag = 0;
            }
        });

        // Sends the trimmed text to the fragment as typed, without parsing it, so an empty field
        // is passed on as an empty string. flag is then reset for the next keypad.
        bdone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment is looked up by its container id each time, so the host activity
                // must contain productitemfragmentid as a ProductItemFragment, or the cast or the
                // SetQnt call fails.
                FragmentActivity fa = (FragmentActivity) itemView.getContext();
                String qntresult = txtres.getText().toString().trim();
                ProductItemFragment productItemFragment = (ProductItemFragment) fa.getSupportFragmentManager().findFragmentById(R.id.productitemfragmentid);
                productItemFragment.SetQnt(rowid, qntresult);
                dialog.dismiss();
                flag = 0;
            }
        });

        // The window is made non-focusable while it is shown and the immersive flags are applied,
        // so that showing the dialog does not bring back the system bars.
        dialog1.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog1.show();

        // Hide the navigation bar
        dialog1.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // Focus is allowed again once the dialog is up, so its window can receive focus and key
        // input.
        dialog1.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Builds and shows the full-screen tag dialog for one row. Heading 0, "+Addon", lists the
     * priced options from jsonObject. Every further heading is an instruction group from
     * instructiontag. Tapped options and notes collect in selectedAddonList, and on OK the
     * instruction names are joined and sent with the free text to the fragment's refreshdata.
     */
    public void taglist(final String rowid, final JSONObject jsonObject, final List<PredefineTagList> tagHeadingList, final String extrainstruction, final int orderask, final JSONObject defaulttag, JSONObject instructiontag, String gstEntryMode) {

        final Dialog dialog;


        // check android version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog = new Dialog(itemView.getContext(),
                    R.style.stylefortagdialog);
        } else {
            dialog = new Dialog(itemView.getContext(),
                    R.style.stylefordialog);
        }

        // Full Screen

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // With the dialog not cancelable, the OK button is the only control here that closes it.
        dialog.setContentView(R.layout.customtagoptionlayout);
        dialog.setCancelable(false);
        TextView tagtitle = dialog.findViewById(R.id.tagtitle);
        tagtitle.setTextSize(fontSize + 4);
        tagtitle.setText(txtitemname.getText().toString().trim());

        // The instruction panel stays hidden until a heading other than "+Addon" is tapped.
        final LinearLayout linearInstruction = dialog.findViewById(R.id.linear_instruction);
        linearInstruction.setVisibility(View.GONE);
        final RelativeLayout relativeTags = dialog.findViewById(R.id.relativie_tags);

        // Holds the chosen addons and instructions, one entry per name. Entries are added or
        // removed only through setSelectedAddonList, which toggles by checkName and refreshes the
        // adapter.
        final List<SelectedAddon> selectedAddonList = new ArrayList<>();
        SelectedAddonAdapter selectedAddonAdapter = new SelectedAddonAdapter(itemView.getContext(), selectedAddonList);

        // For Tablet
        if (dimensionActivity.diagonalInches >= 6.5) {
            RecyclerView rvSelectedAddon = dialog.findViewById(R.id.rv_selected_addon);
            rvSelectedAddon.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            rvSelectedAddon.setAdapter(selectedAddonAdapter);
        }

        final RecyclerView rvTagHeadings = dialog.findViewById(R.id.rv_tag_headings);

        final List<TagHeading> tagHeadingList1 = new ArrayList<>();
        // The addon heading is always first and starts out selected, which matches the initial
        // value 0 of selectedHeading.
        tagHeadingList1.add(new TagHeading("+Addon", null, true));

        //First Group After +Addon
        if (instructiontag != null) {
            // The try block wraps the whole loop, so one malformed group stops the parsing and
            // keeps only the headings already added.
            try {
                for (Iterator<String> iter = instructiontag.keys(); iter.hasNext(); ) {

                    String key = iter.next();
                    JSONObject data = instructiontag.getJSONObject(key);

                    List<TagNotes> tagNotesList = new ArrayList<>();

                    // A group without "group" is skipped. Its "info" array supplies the note
                    // names, each tagged with its group name.
                    if (data.has("group")) {
                        String group = data.getString("group");

                        if (data.has("info")) {
                            JSONArray info = data.getJSONArray("info");
                            for (int i5 = 0; i5 < info.length(); i5++) {

                                String name = info.getString(i5);
                                TagNotes tagNotes =  new TagNotes(name, group);
                                tagNotesList.add(tagNotes);
                            }
                        }

                        TagHeading tagHeading =  new TagHeading(group, tagNotesList, false);
                        // Headings default to white, and a non-empty "color" string overrides
                        // that.
                        tagHeading.setColorCode("#ffffff");

                        if(data.has("color") && !TextUtils.isEmpty(data.getString("color"))){
                            tagHeading.setColorCode(data.getString("color"));
                        }

                        tagHeadingList1.add(tagHeading);
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //Get Base List
        final RecyclerView mRecyclerView = dialog.findViewById(R.id.recycletagoption);

        //+Addon Tag Heading
        List<Tagoptionlist> tagoptionlist1 = new ArrayList<>();
        // A "nulltag" key marks a product without addons. The options grid then gets no adapter
        // and stays empty.
        if (!jsonObject.has("nulltag")) {
            JSONObject item = null;
            try {
                // Options are read from the key equal to orderask and fall back to key "0". If
                // neither exists, the exception is caught, item stays null and no options are
                // listed.
                if (jsonObject.has(String.valueOf(orderask)))
                    item = jsonObject.getJSONObject(String.valueOf(orderask));
                else
                    item = jsonObject.getJSONObject("0");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            //+Addon List
            if (item != null)
            for (Iterator<String> iter = item.keys(); iter.hasNext(); ) {
                String key = iter.next();
                try {

                    // fitered null value from json array
                    if (!item.isNull(key)) {
                        JSONObject json = item.getJSONObject(key);
                        int id = json.getInt("id");
                        String name = json.getString("name");
                        double price = json.getDouble("price");
                        int isSel = 0;
                        String isselected = "";
                        // A boolean isselected is turned into a string, with true giving "1" and
                        // false giving "". "1" adds the option as selected and also preselects it
                        // in selectedAddonList, and "" or a missing key adds it unselected.
                        if (json.has("isselected")) {
                            if ((json.get("isselected") instanceof Boolean)) {
                                if (json.getBoolean("isselected")) {
                                    isselected = "1";
                                } else {
                                    isselected = "";
                                }
                            } else {
                                isselected = json.getString("isselected");
                            }

                            if (isselected.equals("1")) {

                                isSel = Integer.parseInt(isselected);
                                tagoptionlist1.add(new Tagoptionlist(id, name, price, isSel));

                                // Add Default Addon
                                String strDisplay = " + " + name + " : " + price;
                                SelectedAddon selectedAddon = new SelectedAddon();
                                selectedAddon.setColor("#ffffff");
                                selectedAddon.setName(name);
                                selectedAddon.setType("extra");
                                selectedAddon.setCheckName(name);
                                selectedAddon.setVisible(true);
                                setSelectedAddonList(selectedAddon, selectedAddonList, selectedAddonAdapter);

                            } else if (isselected.equals("")) {
                                isSel = Integer.parseInt("0");
                                tagoptionlist1.add(new Tagoptionlist(id, name, price, isSel));
                            }
                        } else {
                            isSel = Integer.parseInt("0");
                            tagoptionlist1.add(new Tagoptionlist(id, name, price, isSel));
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The adapter is set again after every key, even when that key throws, so the
                    // grid always shows the options parsed so far.
                    mRecyclerView.setAdapter(new TagOptionAdapter(itemView.getContext(), tagoptionlist1));
                }
            }
        }


        // Final alias of the same list, so the click handler below reads and replaces the entries
        // the adapter shows.
        final List<Tagoptionlist> tagoptionlists = tagoptionlist1;

        // Tablets, the configured device model, and hosts in tablet mode get a three-column grid.
        // All other screens get a single column.
        if (dimensionActivity.diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(context.getString(R.string.selected_model)) ||
                dimensionActivity.isAsTablet()) {
            // show 3 rv in row
            mRecyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 3));
        } else {
            mRecyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 1));
        }

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(itemView.getContext(), LinearLayoutManager.VERTICAL));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(itemView.getContext(), LinearLayoutManager.HORIZONTAL));

        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(itemView.getContext(), mRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                FragmentActivity fa = (FragmentActivity) itemView.getContext();
                ProductItemFragment productItemFragment = (ProductItemFragment) fa.getSupportFragmentManager().findFragmentById(R.id.productitemfragmentid);

                String strDisplay = " + " + tagoptionlists.get(position).getName() + " : " + String.valueOf(tagoptionlists.get(position).getPrice());

                // The option's current state decides the call: 0 asks the fragment to add the tag
                // with its price, and 1 asks it to remove the tag.
                if (tagoptionlists.get(position).getIsSelect() == 0) {
                    productItemFragment.AddTag(rowid, tagoptionlists.get(position).getId(), tagoptionlists.get(position).getPrice());
                } else {
                    productItemFragment.RemoveTag(rowid, tagoptionlists.get(position).getId());
                }
                // The entry is replaced with its state flipped by 1 minus the current value, so 0
                // becomes 1 and 1 becomes 0, and the next tap reverses this tap.
                tagoptionlists.set(position, new Tagoptionlist(tagoptionlists.get(position).getId(), tagoptionlists.get(position).getName(), tagoptionlists.get(position).getPrice(), 1 - tagoptionlists.get(position).getIsSelect()));

                CheckBox view1 = view.findViewById(R.id.chkbtn);
                SelectedAddon selectedAddon = new SelectedAddon();
                selectedAddon.setColor("#ffffff");
                selectedAddon.setName(tagoptionlists.get(position).getName());
                selectedAddon.setType("extra");
                selectedAddon.setCheckName(tagoptionlists.get(position).getName());
                selectedAddon.setVisible(true);
                // Toggles the name in the chosen list, keeping it in step with the add or remove
                // call above.
                setSelectedAddonList(selectedAddon, selectedAddonList, selectedAddonAdapter);

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));


        final RecyclerView recyclerView4 = dialog.findViewById(R.id.recycletestoption);

        if (dimensionActivity.diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(context.getString(R.string.selected_model)) ||
                dimensionActivity.isAsTablet()) {
            // show 3 rv in row
            recyclerView4.setLayoutManager(new GridLayoutManager(itemView.getContext(), 3));
        } else {
            recyclerView4.setLayoutManager(new GridLayoutManager(itemView.getContext(), 1));
        }

        recyclerView4.setHasFixedSize(true);

        // set Scroll enable or not
        if (dimensionActivity.diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(context.getString(R.string.selected_model)) ||
                dimensionActivity.isAsTablet()) {
            // scroll enable
        } else {
            // On smaller screens both grids leave nested scrolling off, so they scroll with the
            // dialog's outer container and not on their own.
            mRecyclerView.setNestedScrollingEnabled(false);
            recyclerView4.setNestedScrollingEnabled(false);
        }

        // The free-text field is preloaded from gstEntryMode when that is non-empty, and it stays
        // hidden until an instruction heading is tapped.
        txtextra = dialog.findViewById(R.id.edtstsitem);
        if (!TextUtils.isEmpty(gstEntryMode))
            txtextra.setText(gstEntryMode);
        txtextra.setTextSize(fontSize - 4);
        txtextra.setVisibility(View.GONE);
        btntag = dialog.findViewById(R.id.btnok);
        btntag.setTextSize(fontSize);


        // Preselect the instructions already stored for this item
        if (!extrainstruction.equals("")) {
            // Preselects stored instructions, given as comma-separated names matched
            // case-insensitively against note names. isNew adds a name only once even if several
            // groups contain it, taking the color of the first group found. Because
            // setSelectedAddonList toggles by name, a name listed twice here ends up unselected.
            final String[] instructions = extrainstruction.split(",");
            for (final String instruction : instructions) {

                boolean isNew = true;
                for (TagHeading tagHeading : tagHeadingList1) {

                    if (tagHeading.getTagNotesList() != null) {
                        for (TagNotes tagNotes : tagHeading.getTagNotesList()) {

                            Log.d("CHECK", instruction + " - " + tagNotes.getName());
                            if (tagNotes.getName().equalsIgnoreCase(instruction) && isNew) {
                                SelectedAddon selectedAddon = new SelectedAddon();
                                selectedAddon.setColor(tagHeading.getColorCode());
                                selectedAddon.setName(instruction);
                                selectedAddon.setType("instruction");
                                selectedAddon.setCheckName(instruction);
                                selectedAddon.setVisible(true);
                                setSelectedAddonList(selectedAddon, selectedAddonList, selectedAddonAdapter);
                                isNew = false;
                            }
                        }
                    }
                }
            }
        }


        recyclerView4.addOnItemTouchListener(new RecyclerTouchListener(itemView.getContext(), recyclerView4, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // Each tap on a note row registers a fresh change listener on that row's checkbox.
                // The checkbox's own check change then records the selection.
                predefineCheckbox = view.findViewById(R.id.chkbtn);
                predefineCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        // The group comes from selectedHeading, and position indexes that group's
                        // notes, so the adapter must list the notes of the heading tapped last in
                        // the same order.
                        TagHeading groupTag = tagHeadingList1.get(selectedHeading);

                        TagNotes tagNotes = groupTag.getTagNotesList().get(position);
                        tagNotes.setSelectedNote(isChecked);

                        SelectedAddon selectedAddon = new SelectedAddon();
                        selectedAddon.setColor(groupTag.getColorCode());
                        selectedAddon.setName(tagNotes.getName());
                        selectedAddon.setType("instruction");
                        selectedAddon.setCheckName(tagNotes.getName());
                        selectedAddon.setVisible(true);
                        setSelectedAddonList(selectedAddon, selectedAddonList, selectedAddonAdapter);
                    }
                });
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));


        btntag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentActivity fa = (AppCompatActivity) itemView.getContext();
                dialog.dismiss();

                FragmentActivity fa2 = (FragmentActivity) itemView.getContext();
                ProductItemFragment productItemFragment = (ProductItemFragment) fa2.getSupportFragmentManager().findFragmentById(R.id.productitemfragmentid);
                StringBuilder instruction = new StringBuilder();

                // Only instruction entries are joined, each followed by a comma unless it is the
                // last list entry. For example, [extra A, instruction "No onion", instruction
                // "Spicy"] gives "No onion,Spicy".
                for (int i = 0; i < selectedAddonList.size(); i++) {

                    SelectedAddon selectedAddon = selectedAddonList.get(i);
                    if (selectedAddon.getType().equalsIgnoreCase("instruction")) {
                        instruction.append(selectedAddon.getName());
                    } else {
                        continue;
                    }

                    if (i < selectedAddonList.size() - 1) {
                        instruction.append(",");
                    }
                }
                // Removes the comma left when the last list entry is not an instruction. For
                // example, [instruction X, extra Y] first builds "X," and then becomes "X".
                if (instruction.length() > 0 && instruction.charAt(instruction.length() - 1) == ',') {
                    instruction.setLength(instruction.length() - 1);
                }

                try {
                    // The fragment receives the joined instruction names and the free text for
                    // this row. The dialog is already dismissed at this point.
                    productItemFragment.refreshdata(rowid, instruction.toString(), txtextra.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                hideSoftKeyboard((Activity) fa);
            }
        });

        // set Slected or unselected color
        final TagHeadingAdapter tagHeadingAdapter = new TagHeadingAdapter(context, tagHeadingList1);
        // The adapter sizes its cells from the screen diagonal.
        tagHeadingAdapter.setScreenSize(dimensionActivity.diagonalInches);
        rvTagHeadings.setAdapter(tagHeadingAdapter);

        // Tablets with fewer than six headings show them all in one row, with one grid column per
        // heading, for example four columns for four headings. Otherwise the headings scroll
        // horizontally.
        if (tagHeadingList1.size() < 6 && dimensionActivity.diagonalInches >= 6.5) {
            rvTagHeadings.setLayoutManager(new GridLayoutManager(itemView.getContext(), tagHeadingList1.size()));
        } else {
            rvTagHeadings.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        }

        rvTagHeadings.addOnItemTouchListener(new RecyclerTouchListener(context, rvTagHeadings, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {

                // Stores the tapped index first, so later note taps resolve against this heading.
                selectedHeading = position;
                for (TagHeading heading : tagHeadingList1) {
                    heading.setSelected(false);
                }

                tagHeadingList1.get(position).setSelected(true);
                tagHeadingAdapter.notifyDataSetChanged();

                // The compare ignores case, so it matches the first heading, "+Addon", and would
                // also match any instruction group of that name.
                if (tagHeadingList1.get(position).getHeadingTagName().equalsIgnoreCase("+addon")) {
                    relativeTags.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    linearInstruction.setVisibility(View.GONE);
                    txtextra.setVisibility(View.GONE);
                } else {
                    relativeTags.setVisibility(View.GONE);
                    // A new adapter is built for each tap, over that heading's notes and the
                    // shared chosen list.
                    PredefineAdapter predefineAdapter = new PredefineAdapter(itemView.getContext(), tagHeadingList1.get(position).getTagNotesList(), selectedAddonList);
                    recyclerView4.setAdapter(predefineAdapter);
                    mRecyclerView.setVisibility(View.GONE);
                    txtextra.setVisibility(View.VISIBLE);
                    linearInstruction.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.show();

        // Hide the navigation bar
        dialog.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Toggles an entry by checkName, ignoring case. A matching entry is removed, and otherwise the
     * new one is appended. The adapter is notified either way, so a second call with the same name
     * undoes the first.
     */
    private void setSelectedAddonList(SelectedAddon selectedAddon, List<SelectedAddon> selectedAddonList,
                                      SelectedAddonAdapter selectedAddonAdapter) {

        boolean isNew = true;
        for (SelectedAddon addon : selectedAddonList) {

            if (addon.getCheckName().equalsIgnoreCase(selectedAddon.getCheckName())) {
                // Breaking right after remove avoids a ConcurrentModificationException from
                // continuing the for-each over the list just changed.
                selectedAddonList.remove(addon);
                isNew = false;
                break;
            }
        }

        if (isNew) {
            selectedAddonList.add(selectedAddon);
        }

        selectedAddonAdapter.notifyDataSetChanged();
    }

    /**
     * Hides the soft keyboard using the window token of the host activity's focused view, so a
     * view must hold focus when this is called.
     */
    public void hideSoftKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow((((AppCompatActivity) itemView.getContext()).getCurrentFocus()).getApplicationWindowToken(), 0);
    }

    /**
     * Rebuilds the free-text field as the comma-joined names of every selected note, in heading
     * order and then note order. For example, heading A with x selected and heading B with z
     * selected gives "x,z", and no selected notes leave the field empty.
     */
    public void addtext(List<TagHeading> addarry, List<SelectedAddon> selectedAddonList,
                        SelectedAddonAdapter selectedAddonAdapter) {

        txtextra.setText("");

        for (int b = 0; b < addarry.size(); b++) {

            List<TagNotes> newList = addarry.get(b).getTagNotesList();

            if (newList != null) {

                for (int a = 0; a < newList.size(); a++) {

                    if (newList.get(a).isSelectedNote()) {

                        if (txtextra.getText().toString().equals("")) {
                            txtextra.setText(newList.get(a).getName());
                        } else {
                            txtextra.setText(txtextra.getText() + "," + newList.get(a).getName());
                        }

                    }

                }

            }

        }

    }


    /**
     * Shows in the row's extra-item list only the options marked selected for the chosen orderask,
     * falling back to key "0" as in taglist. When there are none, or when jsonObject has
     * "nulltag", the list is hidden.
     */
    public void addTag(JSONObject jsonObject, int orderask) {

        if (!jsonObject.has("nulltag")) {
            List<Tagoptionlist> tagoptionlist = new ArrayList<>();
            JSONObject item = null;
            try {
                if (jsonObject.has(String.valueOf(orderask)))
                    item = jsonObject.getJSONObject(String.valueOf(orderask));
                else
                    item = jsonObject.getJSONObject("0");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (item != null) {
                for (Iterator<String> iter = item.keys(); iter.hasNext(); ) {
                    String key = iter.next();
                    try {
                        JSONObject json = item.getJSONObject(key);
                        int id = json.getInt("id");
                        String name = json.getString("name");
                        double price = json.getDouble("price");
                        int isSel = 0;
                        String isselected = "";
                        if (json.has("isselected")) {
                            // A boolean true is treated as "1" and false as "0", and only the
                            // string "1" puts the option into the row list. One bad entry is
                            // logged and skipped, and the rest are still read.
                            if (json.get("isselected") instanceof Boolean) {
                                if (json.getBoolean("isselected")) {
                                    isselected = "1";
                                } else {
                                    isselected = "0";
                                }
                            } else {
                                isselected = json.getString("isselected");
                            }

                            if (isselected.equals("1")) {
                                isSel = Integer.parseInt(isselected);
                                tagoptionlist.add(new Tagoptionlist(id, name, price, isSel));
                            }
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            RecyclerView recyclerView = itemView.findViewById(R.id.recyclertxtextraitem);

            if (tagoptionlist.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext()));

                recyclerView.setAdapter(new AddTagAdapter(itemView.getContext(), tagoptionlist));
            } else {
                recyclerView.setVisibility(View.GONE);
            }

        } else {
            RecyclerView recyclerView = itemView.findViewById(R.id.recyclertxtextraitem);
            recyclerView.setVisibility(View.GONE);
        }


    }

    /**
     * Creates the session manager and reads the font size, stored as a string under a key from
     * string resources, with a default from resources. A stored value that is not a number makes
     * Float.parseFloat throw, and construction fails.
     */
    private void initSharedPreferences() {

        userSessionManager = new UserSessionManager(context);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        Resources resources = context.getResources();
        String APP_FONT_SIZE = resources.getString(R.string.app_font_size);
        String DEFAULT_APP_FONT_SIZE = resources.getString(R.string.default_font_size);
        fontSize = Float.parseFloat(preferences.getString(APP_FONT_SIZE, DEFAULT_APP_FONT_SIZE));
    }

    /**
     * Shows a non-blank text, such as joined instructions, under the row in the smaller font.
     * Blank text hides the label and clears it.
     */
    public void addpredefine(String text) {
        TextView textView = itemView.findViewById(R.id.txtextraitemtest);
        textView.setTextSize(fontSize - 8);
        if (!text.trim().equals("")) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        } else {
            textView.setVisibility(View.GONE);
            textView.setText("");
        }
    }

    /**
     * Opens the price keypad preloaded with the row's displayed price. When inclusive tax is set
     * in the session, a checkbox can replace the value with the tax-inclusive price from the
     * server. On done, a non-empty value goes to the fragment's ModifyPrice for rowid.
     */
    public void modifyprice(final String taxgroup, final String price, final String rowid) {
        final Dialog dialog1;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog1 = new Dialog(itemView.getContext(),
                    R.style.stylefordialog);
        } else {
            dialog1 = new Dialog(itemView.getContext(),
                    R.style.stylefordialog1);
        }

        dialog1.setContentView(R.layout.qntdialog);

        dialog1.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.FILL_PARENT);

        final TextView view = dialog1.findViewById(R.id.txttitleforqnt);
        view.setTextSize(fontSize);
        view.setText(R.string.dialog_title_price);


        final TextView txtres = dialog1.findViewById(R.id.result);
        txtres.setTextSize(fontSize);
        txtres.setText(txtprice.getText());
        flag = 0;
        txtres.setSelectAllOnFocus(true);

        // Kept so that unchecking the inclusive box restores the price shown when the dialog
        // opened.
        final String originalprice = txtprice.getText().toString();


        digit0Button = dialog1.findViewById(R.id.btn0);
        digit0Button.setTextSize(fontSize);

        digit1Button = dialog1.findViewById(R.id.btn1);
        digit1Button.setTextSize(fontSize);

        digit2Button = dialog1.findViewById(R.id.btn2);
        digit2Button.setTextSize(fontSize);

        digit3Button = dialog1.findViewById(R.id.btn3);
        digit3Button.setTextSize(fontSize);

        digit4Button = dialog1.findViewById(R.id.btn4);
        digit4Button.setTextSize(fontSize);

        digit5Button = dialog1.findViewById(R.id.btn5);
        digit5Button.setTextSize(fontSize);

        digit6Button = dialog1.findViewById(R.id.btn6);
        digit6Button.setTextSize(fontSize);

        digit7Button = dialog1.findViewById(R.id.btn7);
        digit7Button.setTextSize(fontSize);

        digit8Button = dialog1.findViewById(R.id.btn8);
        digit8Button.setTextSize(fontSize);

        digit9Button = dialog1.findViewById(R.id.btn9);
        digit9Button.setTextSize(fontSize);

        btnDot = dialog1.findViewById(R.id.btnDot);
        btnDot.setTextSize(fontSize + 8);


        bclear = dialog1.findViewById(R.id.btnclear);
        bcancel = dialog1.findViewById(R.id.btncancel);
        bdone = dialog1.findViewById(R.id.btndone);
        inclusiveprice = dialog1.findViewById(R.id.inclusiveprice);

        int colorPrimary = getThemeColor(itemView.getContext(), R.attr.colorPrimary);

        bdone.setBackgroundColor(colorPrimary);

        final FragmentActivity fa = (FragmentActivity) itemView.getContext();
        final ProductItemFragment productItemFragment = (ProductItemFragment) fa.getSupportFragmentManager().findFragmentById(R.id.productitemfragmentid);

        // The inclusive option is offered only when the session's inclusive-tax value is non-empty
        // and not "0".
        if (!TextUtils.isEmpty(userSessionManager.getInclusiveTax()) && !userSessionManager.getInclusiveTax().equals("0")) {
            inclusiveprice.setVisibility(View.VISIBLE);
            inclusiveprice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        showDialog();


                        // The endpoint comes from the stored server preference, with a null
                        // default, and the session's SSL setting. The request sends the tax group,
                        // the price passed in, the session token and the row id.
                        String api = AppConfig.getAPI(preferences.getString(itemView.getContext().getString(R.string.pref_key_server), null),
                                userSessionManager.isSSLEnable());
                        RequestParams params = new RequestParams();
                        params.put("action", "getinclusiveprice");
                        params.put("taxgroup", taxgroup);
                        params.put("price", price);
                        params.put("token", userSessionManager.gettoken());
                        try {
                            // The table id is sent with a "T" prefix, so table 5 is sent as "T5".
                            // If looking it up throws NullPointerException, the parameter is left
                            // out and the request still goes.
                            params.put("tabid", "T" + productItemFragment.TableId());
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        params.put("rowid", rowid);


                        // Without a network the spinner just opened is closed and a toast is
                        // shown, and the field keeps its value.
                        if (internetConnection.isNetworkAvailable(itemView.getContext())) {
                            client.post(itemView.getContext(), api, params, new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    hideDialog();
                                    String GetResponse = new String(responseBody).trim();
                                    // The whole trimmed response body becomes the field's value.
                                    // flag is not changed, so if no key was pressed yet, the next
                                    // digit replaces it.
                                    txtres.setText(GetResponse);
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    hideDialog();
                                    Log.d("POS_Error", String.valueOf(error.getMessage()));
                                }
                            });
                        } else {
                            hideDialog();
                            Toast.makeText(itemView.getContext(), R.string.lbl_msg_no_connection, Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // Unchecking discards both the fetched value and any typed digits,
                        // restoring the price from when the dialog opened.
                        txtres.setText(originalprice);
                    }

                }
            });
        }


        // The digit keys follow the quantity keypad rule: the first key after opening replaces the
        // preloaded price, and later keys append.
        digit0Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (flag != 0) {
                    String result = txtres.getText() + "0";
                    txtres.setText(result);
                } else {
                    txtres.setText(null);
                    txtres.setText("0");
                    flag = 1;
                }
            }
        });
        digit1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag != 0) {
                    String result = txtres.getText() + "1";
                    txtres.setText(result);
                } else {
                    txtres.setText(null);
                    txtres.setText("1");
                    flag = 1;
                }
            }
        });

        digit2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag != 0) {
                    String result = txtres.getText() + "2";
                    txtres.setText(result);
                } else {
                    txtres.setText(null);
                    txtres.setText("2");
                    flag = 1;
                }
            }
        });

        digit3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag != 0) {
                    String result = txtres.getText() + "3";
                    txtres.setText(result);
                } else {
                    txtres.setText(null);
                    txtres.setText("3");
                    flag = 1;
                }
            }
        });

        digit4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag != 0) {
                    String result = txtres.getText() + "4";
                    txtres.setText(result);
                } else {
                    txtres.setText(null);
                    txtres.setText("4");
                    flag = 1;
                }
            }
        });

        digit5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag != 0) {
                    String result = txtres.getText() + "5";
                    txtres.setText(result);
                } else {
                    txtres.setText(null);
                    txtres.setText("5");
                    flag = 1;
                }
            }
        });

        digit6Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag != 0) {
                    String result = txtres.getText() + "6";
                    txtres.setText(result);
                } else {
                    txtres.setText(null);
                    txtres.setText("6");
                    flag = 1;
                }
            }
        });

        digit7Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag != 0) {
                    String result = txtres.getText() + "7";
                    txtres.setText(result);
                } else {
                    txtres.setText(null);
                    txtres.setText("7");
                    flag = 1;
                }
            }
        });

        digit8Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag != 0) {
                    String result = txtres.getText() + "8";
                    txtres.setText(result);
                } else {
                    txtres.setText(null);
                    txtres.setText("8");
                    flag = 1;
                }
            }
        });

        digit9Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag != 0) {
                    String result = txtres.getText() + "9";
                    txtres.setText(result);
                } else {
                    txtres.setText(null);
                    txtres.setText("9");
                    flag = 1;
                }
            }
        });

        btnDot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dot is always available here, and only one is allowed. A first key of dot
                // gives "0.", so "12" becomes "12." and a repeat press does nothing.
                if (txtres.getText().toString().contains(".")) {
                    flagDot = true;
                } else {
                    flagDot = false;
                }

                if (flag != 0) {
                    if (!flagDot) {
                        String result = txtres.getText() + ".";
                        txtres.setText(result);
                    }
                } else {
                    txtres.setText(null);
                    txtres.setText("0.");
                    flag = 1;
                }
            }
        });

        bclear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String data = txtres.getText().toString();
                if (data.length() > 1) {
                    String result = data.substring(0, data.length() - 1);
                    txtres.setText(result);
                } else if (data.length() <= 1) {
                    txtres.setText(null);
                }
            }
        });

        final Dialog dialog = dialog1;
        bcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                flag = 0;
            }
        });

        bdone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String priceresult = txtres.getText().toString().trim();
                // An empty result is not sent. A toast asks for a price, and the dialog still
                // closes with the row unchanged.
                if (!priceresult.isEmpty()) {
                    productItemFragment.ModifyPrice(rowid, priceresult);
                } else {
                    Toast.makeText(itemView.getContext(), R.string.err_msg_enter_price, Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
                flag = 0;
            }
        });

        dialog1.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog1.show();

        // Hide the navigation bar
        dialog1.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        dialog1.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }


    /**
     * Opens the spinner only when it is not already open and the host activity is not finishing,
     * with the same focus handling as the keypads so the system bars stay hidden.
     */
    private void showDialog() {
        if (!alertDialog.isShowing() && !dimensionActivity.isFinishing()) {
            alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            alertDialog.show();
            alertDialog.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Closes the spinner only when it is open and the host activity is not finishing, so late
     * network callbacks do not touch a window being torn down.
     */
    private void hideDialog() {
        if (alertDialog.isShowing() && !dimensionActivity.isFinishing()) {
            alertDialog.dismiss();
        }
    }
}
