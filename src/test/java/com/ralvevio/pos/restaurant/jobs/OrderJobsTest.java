/*
 * Checks taking an order against the StubServer, on the large layout where a table opens
 * TerminalProduct, and on the default layout where a table opens a product screen whose Items
 * action opens AddDataDisplayInPhone. openTable logs in, then runs a Runnable before the tile is
 * tapped, so server-side orders and session settings prepared there are what the screen loads. The
 * screen is read as flat text lists, and the server's stored copy is read back through stored, so
 * a test checks both what is shown and what was saved. Answers that arrive later are awaited with
 * expect rather than asserted at once.
 */
package com.ralvevio.pos.restaurant.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.AppTestBase;
import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.activities.AddDataDisplayInPhone;
import com.ralvevio.pos.restaurant.activities.TerminalProduct;
import com.ralvevio.pos.restaurant.activities.UserSessionManager;
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

/** Taking an order on the large layout (TerminalProduct) and the phone one (AddDataDisplayInPhone). */
public class OrderJobsTest extends AppTestBase {
    static final String LARGE = "w1280dp-h800dp-land-mdpi";
    /**
     * Set in openTable before the beforeOpen Runnable runs, so lambdas passed there can use it.
     */
    UserSessionManager session;

    // ---- the host's moves on these screens ----

    /** Logs in as admin, lets the session be changed as a login config would, then opens the table from the tables screen. */
    Activity openTable(String name, Runnable beforeOpen) {
        Activity tables = login("admin", "admin");
        // The session must exist before beforeOpen runs, and its changes must come before the tile
        // tap that loads the order.
        session = new UserSessionManager(app);
        beforeOpen.run();
        RecyclerView rv = tables.findViewById(R.id.recyclertable);
        waitFor("tables", () -> rv.getChildCount() > 0);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View tile = rv.getChildAt(i);
            // Unlike a substring search, the tile's tableno text must equal the name exactly, and
            // only attached tiles are searched.
            if (((TextView) tile.findViewById(R.id.tableno)).getText().toString().equals(name)) {
                tile.findViewById(R.id.viewClick).performClick();
                Activity order = follow(tables);
                pause(300);
                return order;
            }
        }
        throw new AssertionError("no table " + name);
    }

    /** Phone: the Items action of the product screen opens the order screen. */
    Activity items(Activity products) {
        shadowOf(products).clickMenuItem(R.id.action_items);
        Activity order = follow(products);
        assertTrue(order instanceof AddDataDisplayInPhone);
        return order;
    }

    /** Waits until got() equals want (Volley answers on its own threads), then asserts it. */
    void expect(Object want, Supplier<Object> got) {
        // If the wait gives up with an AssertionError, assertEquals repeats the comparison so the
        // failure shows both values; want must not be null, and a count such as 1 compares as an
        // Integer against size().
        try {
            waitFor(String.valueOf(want), () -> want.equals(got.get()));
        } catch (AssertionError e) {
            assertEquals(want, got.get());
        }
        // Settles the screen briefly after a match.
        pause(100);
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        texts(v, out);
        return out;
    }

    static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        // Empty TextViews are skipped, and an invisible view hides its whole subtree.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    /**
     * Returns the first visible TextView, depth first, whose whole text equals text, or null if
     * none does.
     */
    static View withText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = withText(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** Taps a RecyclerTouchListener row (guest tiles and chips, quantity bar, price types, category grid) with a down/up pair. */
    void tapRow(View recycler, String text) {
        RecyclerView rv = (RecyclerView) recycler;
        waitFor(text + " in the list", () -> row(rv, text) != null);
        View c = row(rv, text);
        float x = c.getLeft() + c.getWidth() / 2f, y = c.getTop() + c.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart and with no idling between, form the single
        // tap the row's touch listener expects.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        pause(200);
    }

    static View row(RecyclerView rv, String text) {
        // A row matches when any visible TextView in it has exactly this text.
        for (int i = 0; i < rv.getChildCount(); i++) if (withText(rv.getChildAt(i), text) != null) return rv.getChildAt(i);
        return null;
    }

    /** Taps a product or sub-category tile (their item views carry the click listener). */
    void tapTile(Activity a, String text) {
        RecyclerView rv = a.findViewById(R.id.recyclerproductlistitem);
        waitFor(text + " tile", () -> row(rv, text) != null);
        // These tiles answer performClick on the item view, unlike the touch-listener rows tapRow
        // serves.
        row(rv, text).performClick();
        pause(200);
    }

    void browse(Activity a, String category, String product) {
        tapRow(a.findViewById(R.id.recyclerforcategory), category);
        tapTile(a, product);
    }

    static List<String> rows(Activity a) {
        RecyclerView rv = a.findViewById(R.id.recyclerproductitem);
        List<String> out = new ArrayList<>();
        // Each row's visible, non-empty texts are joined by spaces, e.g. "1 Cola 1 2.00" for
        // serial, name, quantity and price.
        for (int i = 0; i < rv.getChildCount(); i++) out.add(String.join(" ", texts(rv.getChildAt(i))));
        return out;
    }

    static String rowAt(Activity a, int i) {
        List<String> r = rows(a);
        // Returns "" when there are fewer rows than i + 1.
        return i < r.size() ? r.get(i) : "";
    }

    View rowView(Activity a, int i) {
        return ((RecyclerView) a.findViewById(R.id.recyclerproductitem)).getChildAt(i);
    }

    /** The window on top: the keypad popup. */
    static View top() {
        // Takes the last registered root view, so it finds the keypad only while the keypad is the
        // newest window.
        WindowManagerGlobal g = WindowManagerGlobal.getInstance();
        String[] names = g.getViewRootNames();
        return g.getRootView(names[names.length - 1]);
    }

    /** Presses the keypad keys by id, Done last. */
    void keypad(View pad, int... keys) {
        // Fails clearly when the top window is not the keypad.
        assertNotNull("keypad", pad.findViewById(R.id.button_done));
        for (int k : keys) pad.findViewById(k).performClick();
        pad.findViewById(R.id.button_done).performClick();
        pause(200);
    }

    static Dialog dialogWith(int id) {
        List<Dialog> all = ShadowDialog.getShownDialogs();
        // Searches from the newest shown dialog backwards and returns the first still-showing one
        // that contains the view.
        for (int i = all.size() - 1; i >= 0; i--) if (all.get(i).isShowing() && all.get(i).findViewById(id) != null) return all.get(i);
        return null;
    }

    static boolean visible(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    // ---- the server, to prepare an order and read back what the app stored ----

    void add(int table, int product) {
        // Adds a product on the server side to table "T" + table, so add(1, 301) targets T1.
        api("action", "getproductbyproduct", "tabid", "T" + table, "product", String.valueOf(product));
    }

    /** A field of the server's copy of the order (item null) or of the row showing item; "" when absent. */
    String stored(int table, String item, String field) {
        try {
            // Reads the items object of the sales details; any request or parse failure, or a
            // missing field, ends in "".
            JSONObject o = new JSONObject(api("action", "getsalesdetails", "tabid", "T" + table)), items = o.getJSONObject("items");
            if (item == null) return o.getString(field);
            for (Iterator<String> k = items.keys(); k.hasNext(); ) {
                JSONObject r = items.getJSONObject(k.next());
                // The first row whose item name equals item gives the field.
                if (r.getString("item").equals(item)) return r.getString(field);
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    static List<String> display() {
        List<String> out = new ArrayList<>();
        // The customer display lines are read from log messages tagged POS_ShowProduct.
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("POS_ShowProduct")) out.add(l.msg);
        return out;
    }

    // ---- open a table's order ----

    @Test
    @Config(qualifiers = LARGE)
    public void j10_tableOrderShowsRowsKotStateAndButtons() {
        // The first two products go on a server-side KOT before the third is added, so the order
        // opens with two sent rows and one waiting row.
        Activity t = openTable("1", () -> {
            add(1, 301);
            add(1, 601);
            api("action", "printkot", "tabid", "T1");
            add(1, 402);
        });
        assertTrue(t instanceof TerminalProduct);
        expect(Arrays.asList("1 Cola 1 2.00", "2 Fries 1 3.00", "3 Masala Tea 1 1.80"), () -> rows(t));
        // Sent rows have the background_high colour behind the serial, while a row waiting for the
        // kitchen stays opaque white.
        int sent = ((ColorDrawable) rowView(t, 0).findViewById(R.id.lrsr).getBackground()).getColor();
        int waiting = ((ColorDrawable) rowView(t, 2).findViewById(R.id.lrsr).getBackground()).getColor();
        assertEquals(app.getColor(R.color.background_high), sent);
        assertEquals(0xFFFFFFFF, waiting);
        assertTrue(visible(t, R.id.btnsaveorder) && visible(t, R.id.btnprintkot) && visible(t, R.id.btngenrateinvoice));
        assertFalse(visible(t, R.id.btn_order_stock));
        assertFalse("a table with items asks no guests", t.findViewById(R.id.buttonAddGuest).isEnabled());
        assertNull(dialogWith(R.id.recyclerViewAddGuest));
        // Opening the order sets RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(t).getResultCode());
    }

    @Test
    public void j10_phoneItemsOpenTheOrderScreen() {
        Activity products = openTable("1", () -> {
            add(1, 301);
            // Sets the first row's quantity to 2 on the server.
            api("action", "updatecell", "tabid", "T1", "rowid", "1", "field", "qntdisplay", "value", "2", "update", "true");
            session.setSellBySerialNo(false);
        });
        // The product screen does not show the order fragment; the order is reached through Items.
        assertFalse(visible(products, R.id.productitemfragmentid));
        Activity order = items(products);
        expect(Arrays.asList("1 Cola 2 2.00"), () -> rows(order));
        assertTrue(visible(order, R.id.btnprintkot) && visible(order, R.id.btngenrateinvoice));
        assertFalse("Save is off on the phone once items exist", visible(order, R.id.btnsaveorder));
        assertFalse("no serial field unless selling by serial", visible(order, R.id.linear_sell_by_serial_no));
    }

    @Test
    @Config(qualifiers = LARGE)
    public void j10_expiredSessionShowsTheServerMessageAndNoRows() {
        // A stale token makes the server refuse the load, leaving no rows and no Print KOT.
        Activity t = openTable("2", () -> session.settoken("stale"));
        expect("Session expired, please log in again", this::lastToast);
        assertEquals(0, rows(t).size());
        assertFalse(visible(t, R.id.btnprintkot));
        assertNull(dialogWith(R.id.recyclerViewAddGuest));
    }

    // ---- browse and add ----

    @Test
    @Config(qualifiers = LARGE)
    public void j11_categoryThenProductAddsTheRowAndShowsItOnTheCustomerDisplay() {
        Activity t = openTable("2", () -> session.setAskPax(false));
        tapRow(t.findViewById(R.id.recyclerforcategory), "Drinks");
        assertEquals("Drinks", ((TextView) t.findViewById(R.id.textViewFilterTitle)).getText().toString());
        // The Drinks list shows the Hot drinks sub-category tile before the products, in this
        // order.
        assertEquals(Arrays.asList("Hot drinks", "CO", "Cola", "BE", "Beer"), texts(t.findViewById(R.id.recyclerproductlistitem)));
        tapTile(t, "Cola");
        expect(Arrays.asList("1 Cola 1 2.00"), () -> rows(t));
        // The customer display logs the line and the running total.
        assertTrue(display().containsAll(Arrays.asList("1 x Cola 2.0 ", "Total 2.0 ")));
    }

    @Test
    @Config(qualifiers = LARGE)
    public void j11_tilesSubCategoriesDisplayModeTextTilesAndAskedQuantity() {
        Activity t = openTable("3", () -> {
            session.setAskPax(false);
            // Tiles shown as a list, with the quantity asked for each new row.
            session.setProductDisplay(false);
            session.setKeyAskQnt(true);
        });
        // List tiles with the veg marker; a sub-category tile opens its own products.
        tapRow(t.findViewById(R.id.recyclerforcategory), "Starters");
        ImageView marker = row(t.findViewById(R.id.recyclerproductlistitem), "Chicken Wings").findViewById(R.id.imgcolor);
        // Chicken Wings carries the nonveg colour as its marker.
        assertEquals(app.getColor(R.color.nonveg), ((ColorDrawable) marker.getDrawable()).getColor());
        tapRow(t.findViewById(R.id.recyclerforcategory), "Drinks");
        tapTile(t, "Hot drinks");
        assertEquals("Hot drinks", ((TextView) t.findViewById(R.id.textViewFilterTitle)).getText().toString());
        // Display mode: the picture, from the server's images, and no row.
        session.setDisplayMode(true);
        tapTile(t, "Espresso");
        ImageView picture = ShadowDialog.getLatestDialog().findViewById(R.id.dispimg);
        expect(true, () -> picture.getDrawable() instanceof BitmapDrawable);
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(0, rows(t).size());
        session.setDisplayMode(false);
        // Asked quantity: the keypad opens for the new row.
        tapTile(t, "Espresso");
        expect(Arrays.asList("1 Espresso 1 2.50"), () -> rows(t));
        // Presses button_cc then button_2 on the keypad opened for the new row, and the row's
        // quantity becomes 2.
        keypad(top(), R.id.button_cc, R.id.button_2);
        expect(Arrays.asList("1 Espresso 2 2.50"), () -> rows(t));
        // Images hidden: text tiles in a flow, which still add.
        prefs().edit().putBoolean(app.getString(R.string.pref_key_hide_image), true).commit();
        tapRow(t.findViewById(R.id.recyclerforcategory), "Desserts");
        RecyclerView list = t.findViewById(R.id.recyclerproductlistitem);
        assertTrue(list.getLayoutManager() instanceof FlowLayoutManager);
        assertEquals(Arrays.asList("Ice Cream"), texts(list));
        tapTile(t, "Ice Cream");
        // Ice Cream adds the second row.
        expect(2, () -> rows(t).size());
    }

    @Test
    @Config(qualifiers = LARGE)
    public void j11_aProductTheServerNoLongerKnowsShowsItsMessage() {
        Activity t = openTable("2", () -> {
            session.setAskPax(false);
            try {
                // Rewrites the cached products file so Cola carries id 399, which the server does
                // not know, and the tap yields its message.
                File f = new File(app.getFilesDir(), "1_getproductsbygroup.txt");
                Files.writeString(f.toPath(), Files.readString(f.toPath()).replace("\"id\":301", "\"id\":399"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        browse(t, "Drinks", "Cola");
        expect("Unknown product 399", this::lastToast);
        assertEquals(0, rows(t).size());
    }

    // ---- serial number and barcode ----

    @Test
    public void j12_typedSerialAddsItsProduct() {
        Activity order = items(openTable("2", () -> { }));
        type(order, R.id.edittext_SerachSrNo, "8900002");
        click(order, R.id.img_button_search);
        expect(Arrays.asList("1 Fries 1 3.00"), () -> rows(order));
        // A found serial clears the field, and the server stores Fries at 3.00.
        assertEquals("", ((TextView) order.findViewById(R.id.edittext_SerachSrNo)).getText().toString());
        assertEquals("3.00", stored(2, "Fries", "selling"));
    }

    @Test
    @Config(qualifiers = LARGE)
    public void j12_scanImeKeyEmptyAndUnknownSerial() {
        Activity t = openTable("2", () -> session.setAskPax(false));
        click(t, R.id.img_button_scan);
        // The scan activity's result is fed back with the serial in SCAN_RESULT.
        Intent scan = shadowOf(t).getNextStartedActivityForResult().intent;
        shadowOf(t).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "8900001"));
        expect(Arrays.asList("1 Cola 1 2.00"), () -> rows(t));
        click(t, R.id.img_button_scan);
        // A cancelled scan shows the no-scan-data message.
        shadowOf(t).receiveResult(shadowOf(t).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.msg_no_scan_data), lastToast());
        TextView serial = t.findViewById(R.id.edittext_SerachSrNo);
        serial.setText("8900002");
        // The IME search action runs the same lookup as the search button.
        serial.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        expect(2, () -> rows(t).size());
        // A serial of only spaces is refused locally as invalid.
        serial.setText("  ");
        click(t, R.id.img_button_search);
        assertEquals("Invalid Serial No", lastToast());
        serial.setText("777");
        click(t, R.id.img_button_search);
        expect("No product with serial no. 777", this::lastToast);
        // An unknown serial leaves the two rows as they were.
        assertEquals(2, rows(t).size());
    }

    // ---- guests ----

    @Test
    @Config(qualifiers = LARGE)
    public void j13_guestCountChipsFilterAndTagNewItems() {
        Activity t = openTable("2", () -> { });
        Dialog guests = dialogWith(R.id.recyclerViewAddGuest);
        // A table opened empty asks for the guest count.
        assertNotNull("an empty open table asks for guests", guests);
        tapRow(guests.findViewById(R.id.recyclerViewAddGuest), "3");
        // Choosing 3 gives the chips ALL, 1, 2 and 3 and stores pax 3.
        expect(Arrays.asList("ALL", "1", "2", "3"), () -> texts(t.findViewById(R.id.recyclerViewGuest)));
        assertEquals("3", stored(2, null, "pax"));
        // With chip 2 selected, a newly added item is stored with paxid 2.
        tapRow(t.findViewById(R.id.recyclerViewGuest), "2");
        browse(t, "Drinks", "Cola");
        expect("2", () -> stored(2, "Cola", "paxid"));
        expect(Arrays.asList("1 Cola 1 2.00"), () -> rows(t));
        // Chips filter the rows: guest 1 has none, and ALL shows them all again.
        tapRow(t.findViewById(R.id.recyclerViewGuest), "1");
        expect(0, () -> rows(t).size());
        tapRow(t.findViewById(R.id.recyclerViewGuest), "ALL");
        expect(1, () -> rows(t).size());
    }

    @Test
    @Config(qualifiers = LARGE)
    public void j13_manualCountAbove20IsClampedAndCancelSendsNothing() {
        Activity t = openTable("2", () -> { });
        Dialog guests = dialogWith(R.id.recyclerViewAddGuest);
        ((TextView) guests.findViewById(R.id.editTextManualGuest)).setText("25");
        guests.findViewById(R.id.buttonOk).performClick();
        // A typed 25 is stored as 20; the chips are ALL plus 1 to 20, i.e. 21.
        expect("20", () -> stored(2, null, "pax"));
        expect(21, () -> ((RecyclerView) t.findViewById(R.id.recyclerViewGuest)).getAdapter().getItemCount());
        t.findViewById(R.id.buttonAddGuest).performClick();
        Dialog again = dialogWith(R.id.recyclerViewAddGuest);
        // Cancelling the reopened dialog closes it and leaves pax at 20.
        again.findViewById(R.id.buttonCancel).performClick();
        pause(500);
        assertFalse(again.isShowing());
        assertEquals("20", stored(2, null, "pax"));
    }

    // ---- quantity ----

    @Test
    public void j14_keypadSetsTheRowQuantity() {
        Activity order = items(openTable("1", () -> add(1, 301)));
        expect(1, () -> rows(order).size());
        rowView(order, 0).findViewById(R.id.linerforquantity).performClick();
        View pad = top();
        // The keypad opens showing the row's current quantity 1; button_cc then button_3 sets it
        // to 3, which the server stores.
        assertEquals("1", ((TextView) pad.findViewById(R.id.text_view_value)).getText().toString());
        keypad(pad, R.id.button_cc, R.id.button_3);
        expect(Arrays.asList("1 Cola 3 2.00"), () -> rows(order));
        assertEquals("3", stored(1, "Cola", "qntdisplay"));
    }

    @Test
    @Config(qualifiers = LARGE)
    public void j14_quantityBarDecimalUnitsAndRowsSentToTheKitchen() {
        Activity t = openTable("2", () -> session.setAskPax(false));
        RecyclerView bar = t.findViewById(R.id.recyclerViewQuantityBar);
        assertTrue(bar.getVisibility() == View.VISIBLE);
        // The quantity bar value 4 applies to the next product only; the following add falls back
        // to 1 and makes a new row.
        tapRow(bar, "4");
        browse(t, "Drinks", "Cola");
        expect(Arrays.asList("1 Cola 4 2.00"), () -> rows(t));
        browse(t, "Drinks", "Cola");
        expect("2 Cola 1 2.00", () -> rowAt(t, 1)); // the bar fell back to 1
        browse(t, "Mains", "Basmati Rice (kg)");
        expect(3, () -> rows(t).size());
        rowView(t, 2).findViewById(R.id.linerforquantity).performClick();
        // Types 1.5 for a product sold by the kg: the row shows 1.500 with three decimals, while
        // the server stores 1.5.
        keypad(top(), R.id.button_cc, R.id.button_1, R.id.button_point, R.id.button_5);
        expect("3 Basmati Rice (kg) 1.500 3.00", () -> rowAt(t, 2));
        assertEquals("1.5", stored(2, "Basmati Rice (kg)", "qntdisplay"));
        click(t, R.id.btnprintkot);
        // After Print KOT the server marks Cola's kot as PENDING.
        expect("PENDING", () -> stored(2, "Cola", "kot"));
        pause(500);
        // Counts root windows so the test can prove that tapping a sent row's quantity opened no
        // keypad.
        int windows = WindowManagerGlobal.getInstance().getViewRootNames().length;
        rowView(t, 0).findViewById(R.id.linerforquantity).performClick();
        assertEquals(app.getString(R.string.err_msg_kot_already_printed), lastToast());
        assertEquals("no keypad", windows, WindowManagerGlobal.getInstance().getViewRootNames().length);
    }

    // ---- price ----

    @Test
    @Config(qualifiers = LARGE)
    public void j15_priceTypeDialogSetsTypeAndItsPrice() {
        Activity t = openTable("2", () -> session.setAskPax(false));
        browse(t, "Starters", "Chicken Wings");
        waitFor("price types", () -> dialogWith(R.id.recyclerprice) != null);
        Dialog types = dialogWith(R.id.recyclerprice);
        // A product with price types opens a dialog listing each type with its price.
        assertEquals(Arrays.asList("Chicken Wings", "Half", "Price:", "4.00", "Full", "Price:", "7.00"), texts(types.getWindow().getDecorView()));
        // Picking Half stores type_id 1 and selling 4.00, closes the dialog and opens no second
        // one.
        tapRow(types.findViewById(R.id.recyclerprice), "Half");
        expect(Arrays.asList("1 Chicken Wings 1 4.00"), () -> rows(t));
        assertEquals("1", stored(2, "Chicken Wings", "type_id"));
        assertEquals("4.00", stored(2, "Chicken Wings", "selling"));
        assertFalse(types.isShowing());
        assertNull("no second price dialog", dialogWith(R.id.recyclerprice));
    }

    @Test
    public void j15_priceKeypadSetsANewSellingPrice() {
        Activity order = items(openTable("1", () -> add(1, 301)));
        expect(1, () -> rows(order).size());
        rowView(order, 0).findViewById(R.id.lrprice).performClick();
        // The price cell opens the keypad; button_cc, 5, point, 5 give a selling price of 5.50.
        keypad(top(), R.id.button_cc, R.id.button_5, R.id.button_point, R.id.button_5);
        expect(Arrays.asList("1 Cola 1 5.50"), () -> rows(order));
        assertEquals("5.50", stored(1, "Cola", "selling"));
    }

    @Test
    public void j15_priceCellLockedWithoutPriceChangeAndAfterTheKitchenTicket() {
        Activity order = items(openTable("1", () -> {
            session.setProductPriceChange(false);
            add(1, 301);
        }));
        expect(1, () -> rows(order).size());
        // With price change off, tapping the price cell adds no window.
        int windows = WindowManagerGlobal.getInstance().getViewRootNames().length;
        rowView(order, 0).findViewById(R.id.lrprice).performClick();
        assertEquals("no keypad without price change", windows, WindowManagerGlobal.getInstance().getViewRootNames().length);
        session.setProductPriceChange(true);
        // With price change back on, Cola is sent to the kitchen on the server; after adding Fries
        // by serial, the first row's price cell is refused as already on a KOT.
        api("action", "printkot", "tabid", "T1");
        type(order, R.id.edittext_SerachSrNo, "8900002");
        click(order, R.id.img_button_search);
        expect(2, () -> rows(order).size());
        rowView(order, 0).findViewById(R.id.lrprice).performClick();
        assertEquals(app.getString(R.string.err_msg_kot_already_printed), lastToast());
        assertEquals(windows, WindowManagerGlobal.getInstance().getViewRootNames().length);
    }
}
