/*
 * Drives the restaurant order screen end to end under Robolectric against a StubServer, checking
 * rows, toasts, dialogs and the bytes that reach the printer inboxes. Each test logs in, opens a
 * table's order from the table screen and adds products by tapping tiles. The helpers build on one
 * another: open logs in once and keeps the table screen in the tables field, add and tags change
 * the order through its RecyclerViews, and printKot waits for the button to read Reprint KOT
 * before any slip is read. Taps and swipes are sent as MotionEvent sequences, with the main looper
 * idled between events, so the rows' touch and swipe listeners see whole gestures.
 */
package com.ralvevio.pos.restaurant.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.ralvevio.pos.restaurant.AppTestBase;
import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.activities.UserSessionManager;
import com.ralvevio.pos.restaurant.listutils.model.PrinterList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;

import posserver.StubServer;

/** Add-ons and notes, removing an item, save, KOT, out for delivery, stock order, cancelling the order. */
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class KitchenJobsTest extends AppTestBase {
    /**
     * Gives newServer the name of the running test method, which decides how the server is
     * started.
     */
    @Rule
    public TestName name = new TestName();
    /**
     * The table screen from the first login of a test; null until login runs, then reused by open
     * and by tile.
     */
    private Activity tables;

    /** The utility test puts the printer utility stand-in where a utility takes plain http: :8080 (other runs may hold it a while). */
    @Override
    protected StubServer newServer() throws Exception {
        if (!name.getMethodName().contains("Utility")) return StubServer.start(0);
        return onFixedPorts(() -> StubServer.start(0, 0, 8080, -1));
    }

    /**
     * Flattens visible text depth first, with each TextView's text followed by a newline, so an
     * empty TextView still adds a bare "\n". A view that is not VISIBLE adds nothing and hides its
     * whole subtree, so expected strings such as "1\nTomato Soup\n..." follow the nesting order of
     * the row layout.
     */
    private static String text(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(text(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /**
     * Matches by substring on the attached rows only, and the first match wins, so a short text
     * such as "1" can match any row containing that digit. On a miss, the error carries the text
     * of the whole list.
     */
    private static View child(RecyclerView rv, String shown) {
        for (int i = 0; i < rv.getChildCount(); i++) if (text(rv.getChildAt(i)).contains(shown)) return rv.getChildAt(i);
        throw new AssertionError("no " + shown + " in " + text(rv));
    }

    /**
     * Each event keeps the gesture's downTime t with the current time as eventTime, then idles the
     * main looper 20 ms so work posted by the touch runs before the next event.
     */
    private void touch(RecyclerView rv, long t, int action, float x, float y) {
        rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Finger taps on the rows showing these texts, as RecyclerTouchListener sees them. */
    private void tap(RecyclerView rv, String... shown) {
        for (String s : shown) {
            View row = child(rv, s);
            // Aims at the row's centre in the RecyclerView's coordinates; a row at top 100 with
            // height 60 is hit at y = 130.
            float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
            long t = SystemClock.uptimeMillis();
            touch(rv, t, MotionEvent.ACTION_DOWN, x, y);
            touch(rv, t, MotionEvent.ACTION_UP, x, y);
            pause(300);
        }
    }

    /** A finger swipe of row i to the left, as ItemTouchHelper sees it; returns the dialog it opens. */
    private AlertDialog swipe(Activity order, int i) {
        View row = rows(order).getChildAt(i);
        // The finger starts 10 px inside the right edge, at the row's vertical centre.
        float y = row.getTop() + row.getHeight() / 2f, x = row.getRight() - 10;
        long t = SystemClock.uptimeMillis();
        touch(rows(order), t, MotionEvent.ACTION_DOWN, x, y);
        // Ten moves, each a tenth of the width further left: for a 1000 px row the finger passes
        // x-100, x-200 … x-1000, so the drag covers the whole row width in steps.
        for (int k = 1; k <= 10; k++) touch(rows(order), t, MotionEvent.ACTION_MOVE, x - k * row.getWidth() / 10f, y);
        touch(rows(order), t, MotionEvent.ACTION_UP, x - row.getWidth(), y);
        // Gives the swipe animation and the dialog it opens a second; the cast fails if the latest
        // dialog is not an AlertDialog.
        pause(1000);
        return (AlertDialog) dialog();
    }

    private void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        pause(300);
    }

    /**
     * The latest dialog can already be dismissed, which is why callers check isShowing before
     * using it.
     */
    private Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private UserSessionManager session() {
        return new UserSessionManager(app);
    }

    private void login() {
        // Turns off price hiding before login so rows show the price columns the assertions
        // compare.
        prefs().edit().putBoolean(app.getString(R.string.pref_key_hide_price), false).commit();
        tables = login("admin", "admin");
    }

    /** Taps the table's tile on the table screen (logging in first) and answers the guest question with Cancel. */
    private Activity open(String table) {
        // Logs in lazily, so a second open in the same test reuses the same table screen.
        if (tables == null) login();
        RecyclerView tiles = tables.findViewById(R.id.recyclertable);
        waitFor("tables", () -> tiles.getChildCount() > 0);
        // The tile is found by substring, so "4 Window" or "Takeaway" select tiles by their shown
        // text.
        child(tiles, table).findViewById(R.id.viewClick).performClick();
        Activity order = follow(tables);
        waitFor("the products", () -> !text(order.findViewById(R.id.recyclerproductlistitem)).isEmpty());
        pause(300);
        // Each condition is checked before the click, so a table that opens without the guest
        // question goes straight on.
        if (dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.buttonCancel) != null) dialog().findViewById(R.id.buttonCancel).performClick();
        // the system gives the first field the focus
        View first = order.findViewById(R.id.edittext_SerachSrNo);
        // Focus is set on the shadow only when requestFocus succeeded.
        if (first != null && first.requestFocus()) shadowOf(order).setCurrentFocus(first);
        return order;
    }

    /** Brings the table screen back to the front, as going back to it does; returns what the table's tile shows. */
    private String tile(String table) {
        // Resumes the kept table screen by hand and waits 1.5 s before reading the tile, so the
        // tile reflects what the order screen left on the server.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(tables);
        pause(1500);
        return text(child(tables.findViewById(R.id.recyclertable), table));
    }

    private RecyclerView rows(Activity order) {
        return order.findViewById(R.id.recyclerproductitem);
    }

    private String row(Activity order, int i) {
        return text(rows(order).getChildAt(i));
    }

    private void add(Activity order, String category, String product) {
        // The wait below needs one more row after each add; an add that only changed an existing
        // row would never satisfy it and would time out.
        int before = rows(order).getChildCount();
        // A null category leaves the product list as it is.
        if (category != null) {
            child(order.findViewById(R.id.recyclerforcategory), category).performClick();
            pause(200);
        }
        child(order.findViewById(R.id.recyclerproductlistitem), product).performClick();
        waitFor(product + " on the order", () -> rows(order).getChildCount() > before);
        pause(300);
    }

    private Dialog tagDialog(Activity order, int i) {
        pause(500); // the row's adapter asks for the predefined notes when it is made
        rows(order).getChildAt(i).findViewById(R.id.btnproducttag).performClick();
        pause(200);
        return dialog();
    }

    private void ok(Activity order, Dialog tags, int i) {
        // The row's text is captured first so OK can wait for it to change; an OK that leaves the
        // row unchanged times out here.
        String before = row(order, i);
        tags.findViewById(R.id.btnok).performClick();
        waitFor("the row to change", () -> !row(order, i).equals(before));
    }

    /** Row i's tag dialog: an add-on, a predefined note of a heading, a free note; OK. */
    private void tags(Activity order, int i, String addon, String heading, String note, String free) {
        Dialog d = tagDialog(order, i);
        // Each of the three lists is tapped through tap, so the texts match by substring.
        tap(d.findViewById(R.id.recycletagoption), addon);
        tap(d.findViewById(R.id.rv_tag_headings), heading);
        tap(d.findViewById(R.id.recycletestoption), note);
        ((TextView) d.findViewById(R.id.edtstsitem)).setText(free);
        ok(order, d, i);
    }

    private TextView kotButton(Activity order) {
        return order.findViewById(R.id.btnprintkot);
    }

    private void printKot(Activity order) {
        button(order, R.id.btnprintkot);
        // The button's label switching to Reprint KOT marks the KOT as done; then the latest
        // dialog must close before the rows are read again.
        waitFor("Reprint KOT", () -> kotButton(order).getText().toString().equals("Reprint KOT"));
        waitFor("the reloaded order", () -> !dialog().isShowing());
        pause(300);
    }

    private void networkKotPrinter() {
        // A general network printer at the loopback address, so KOT slips land in
        // server.printerInbox.
        session().setKeyKotPrinterPriority(PrinterList.GEN_PRINTER);
        session().setKeyKotPrinterIpAddress("127.0.0.1");
    }

    private String slip(int i) {
        // Inbox entries are raw bytes in arrival order, decoded as US-ASCII for the contains
        // checks; i = 0 is the first slip.
        return new String(server.printerInbox().get(i), StandardCharsets.US_ASCII);
    }

    /** Clicks a button the screen shows. */
    private void button(Activity a, int id) {
        // Asserts the button is shown first, so a hidden button fails here rather than being
        // clicked anyway.
        assertTrue(a.findViewById(id).isShown());
        click(a, id);
    }

    private void toast(String text) {
        // Waits until the last toast equals text exactly.
        waitFor("the toast " + text, () -> text.equals(lastToast()));
    }

    @Test
    public void addOnsAndNotesShowOnTheRowWithTheAddOnPriceInItsTotal() {
        Activity order = open("1");
        add(order, null, "Tomato Soup");
        tags(order, 0, "Croutons", "Serving", "No onion", "well done");
        // The row reads serial 1, the name, the predefined note then the free note joined by ", ",
        // the add-on with its 0.50, quantity 1, unit price 4.50 and a total of 5.00, that is 4.50
        // + 0.50.
        assertEquals("1\nTomato Soup\nNo onion, well done\nCroutons\n0.50\n1\n4.50\n5.00\n", row(order, 0));
    }

    @Test
    public void removingAKitchenItemTakesAReasonAndPrintsACancellationKot() {
        networkKotPrinter();
        Activity order = open("2");
        add(order, null, "Tomato Soup");
        add(order, "Mains", "Grilled Fish");
        // Both items go on the first KOT, so removing either one needs a reason.
        printKot(order);
        waitFor("the first KOT", () -> server.printerInbox().size() == 1);
        // Row 0 is the Tomato Soup already on a KOT, so its swipe opens the reason dialog.
        AlertDialog d = swipe(order, 0);
        tap(d.findViewById(R.id.rv_reason), "Item delayed");
        press(d, DialogInterface.BUTTON_POSITIVE);
        waitFor("the cancellation KOT", () -> server.printerInbox().size() == 2);
        // slip(1) is the second slip, the cancellation, carrying both the CANCELED line and the
        // chosen reason.
        assertTrue(slip(1), slip(1).contains("1 X Tomato Soup\n**CANCELED**") && slip(1).contains("* Item delayed"));
        // The remaining row keeps its serial 2; rows are not renumbered after a removal.
        assertEquals("2\nGrilled Fish\n1\n12.00\n12.00\n", text(rows(order)));
    }

    @Test
    public void saveStoresTheOrderAndTheTableShowsOccupied() {
        Activity order = open("3");
        add(order, null, "Tomato Soup");
        button(order, R.id.btnsaveorder);
        toast("Order saved");
        order.onBackPressed();
        String tile = tile("3");
        // The tile shows the saved order's 4.50 on a line of its own.
        assertTrue(tile, tile.contains("\n4.50\n"));
    }

    @Test
    public void kotPrintsOneSlipPerKitchenOnTheNetworkPrinterAndAnyChangeResetsTheButton() {
        networkKotPrinter();
        Activity order = open("4 Window");
        add(order, null, "Tomato Soup");
        tags(order, 0, "Croutons", "Serving", "No onion", "well done");
        add(order, "Drinks", "Cola");
        printKot(order);
        // One slip per kitchen: slip 0 for Tomato Soup, slip 1 for the Cola.
        waitFor("two slips", () -> server.printerInbox().size() == 2);
        // The kitchen slip carries the add-on upper-cased with "+" and the notes with "*", and no
        // Cola.
        assertTrue(slip(0), slip(0).contains("KOT#") && slip(0).contains("Table ID: 4") && slip(0).contains("1 X Tomato Soup")
                && slip(0).contains("+ CROUTONS") && slip(0).contains("* No onion, well done") && !slip(0).contains("Cola"));
        assertTrue(slip(1), slip(1).startsWith("\u001b!") && slip(1).contains("BAR KOT#") && slip(1).contains("1 X Cola"));
        button(order, R.id.btnprintkot);
        // Reprint sends both slips again, so the inbox reaches four and slip 3 is the reprinted
        // bar slip.
        waitFor("the reprint", () -> server.printerInbox().size() == 4);
        assertEquals("Reprinting", lastToast());
        // Times of the form dd:dd are stripped from both slips, since the reprint can carry a
        // different minute.
        assertEquals(slip(1).replaceAll("\\d\\d:\\d\\d", ""), slip(3).replaceAll("\\d\\d:\\d\\d", ""));
        add(order, "Drinks", "Cola");
        // Adding any row after printing resets the label to Print KOT.
        assertEquals("Print KOT", kotButton(order).getText().toString());
    }

    @Test
    public void kotPrintsOnTheBluetoothPrinter() throws Exception {
        String mac = "00:11:22:33:44:55";
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The app's bytes are read from this socket's shadow output sink.
        BluetoothSocket socket = adapter.getRemoteDevice(mac).createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // transferTo blocks until the sink ends, so it runs on its own thread while the test
        // drives the screen.
        Thread printer = new Thread(() -> {
            try {
                shadowOf(socket).getOutputStreamSink().transferTo(printed);
            } catch (IOException ignored) {
            }
        });
        printer.start();
        session().setKeyKotPrinterPriority(PrinterList.BT_PRINTER);
        session().setKeyKotPrinterMacAddress(mac);
        // Print size is set alongside the Bluetooth printer choice before the order is opened.
        session().setKeyPrintSize("80 mm");
        Activity order = open("1");
        add(order, null, "Tomato Soup");
        printKot(order);
        // Waits at most 5 s for the reader thread, then reads whatever bytes were captured.
        printer.join(5000);
        String slip = printed.toString(StandardCharsets.US_ASCII);
        assertTrue(slip, slip.contains("KOT#1") && slip.contains("Table ID: 1") && slip.contains("1 X Tomato Soup"));
    }

    @Test
    public void kotGoesToThePrinterUtility() {
        session().setKeyKotPrinterPriority(PrinterList.UTILITY_PRINTER);
        session().setKeyKOTPrinterUtilityIpAddress("127.0.0.1:8080");
        Activity order = open("1");
        add(order, null, "Tomato Soup");
        printKot(order);
        waitFor("the utility", () -> server.utilityInbox().size() == 1);
        // Utility inbox entries are strings; the KOT arrives as JSON naming the item.
        assertTrue(server.utilityInbox().get(0), server.utilityInbox().get(0).contains("\"item\":\"Tomato Soup\""));
        toast("Sent to the printer");
    }

    @Test
    public void readyButtonOfATakeAwayOrderTellsTheServer() {
        Activity order = open("Takeaway");
        add(order, null, "Tomato Soup");
        button(order, R.id.fab_ready_sms);
        toast("Order is ready for pick-up");
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-mdpi")
    public void outForDeliveryOnAPhoneTellsTheServer() {
        // On a phone the table opens a product screen, and tapping a product leads on to the order
        // screen.
        Activity terminal = open("Delivery");
        child(terminal.findViewById(R.id.recyclerproductlistitem), "Tomato Soup").performClick();
        Activity order = follow(terminal);
        waitFor("the row", () -> rows(order).getChildCount() == 1);
        button(order, R.id.btn_out_for_delivery);
        toast("Order is out for delivery");
    }

    @Test
    public void stockOrderHidesPricesAndSendsTheItemsAsAStockRequest() {
        login();
        session().setKeyIsStock(true);
        // Choosing stock order from the table screen's menu only prompts for a table.
        shadowOf(tables).clickMenuItem(R.id.action_stock_order);
        assertEquals("Select a table for the stock order", lastToast());
        Activity order = open("1");
        // In stock mode the price label is gone.
        assertEquals(View.GONE, order.findViewById(R.id.tv_lbl_price).getVisibility());
        add(order, null, "Tomato Soup");
        // Adding in stock mode opens the quantity keypad popup; button_10 then Done is pressed on
        // it.
        PopupWindow keypad = shadowOf(app).getLatestPopupWindow();
        assertTrue(keypad.isShowing());
        keypad.getContentView().findViewById(R.id.button_10).performClick();
        keypad.getContentView().findViewById(R.id.button_done).performClick();
        // The stock row shows serial, name and quantity 10, with no price or total.
        waitFor("10 soups", () -> row(order, 0).equals("1\nTomato Soup\n10\n"));
        button(order, R.id.btn_order_stock);
        waitFor("back to the tables", order::isFinishing);
        assertEquals("success", lastToast());
        // A free table's tile shows only its number.
        assertEquals("1\n", tile("1"));
    }

    @Test
    public void cancellingTheOrderVoidsItAndFreesTheTable() {
        Activity order = open("2");
        add(order, null, "Tomato Soup");
        shadowOf(order).clickMenuItem(R.id.action_cancel_order);
        press((AlertDialog) dialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor("the screen to close", order::isFinishing);
        // Cancelling finishes the order screen with RESULT_OK before the tile is read.
        assertEquals(Activity.RESULT_OK, shadowOf(order).getResultCode());
        assertEquals("2\n", tile("2"));
    }

    /** A reopened dialog shows what the row has; an add-on tapped twice, or a chosen one tapped, comes off; a row on a KOT is locked. */
    @Test
    public void tagDialogTakesAddOnsOffAgainAndKitchenRowsAreLocked() {
        Activity order = open("1");
        add(order, null, "Tomato Soup");
        tags(order, 0, "Croutons", "Serving", "No onion", "well done");
        Dialog d = tagDialog(order, 0);
        // The reopened dialog lists the chosen add-on and predefined note, and the free note is
        // back in its field.
        waitFor("what the row has", () -> text(d.findViewById(R.id.rv_selected_addon)).equals("Croutons\nNo onion\n"));
        assertEquals("well done", ((TextView) d.findViewById(R.id.edtstsitem)).getText().toString());
        // Cream tapped twice goes on and comes off; tapping the chosen Croutons takes it off,
        // leaving no add-on and a total of 4.50.
        tap(d.findViewById(R.id.recycletagoption), "Cream", "Cream", "Croutons");
        ok(order, d, 0);
        assertEquals("1\nTomato Soup\nNo onion, well done\n1\n4.50\n4.50\n", row(order, 0));
        printKot(order);
        // After the KOT the tag button is GONE on the printed row.
        waitFor("the locked row", () -> rows(order).getChildAt(0).findViewById(R.id.btnproducttag).getVisibility() == View.GONE);
        Dialog last = dialog();
        rows(order).getChildAt(0).findViewById(R.id.linearProductItem).performClick();
        assertEquals("KOT already printed", lastToast());
        // The latest dialog is unchanged, so tapping a printed row opens nothing new.
        assertEquals(last, dialog());
    }

    /** A kitchen row is not removed without a reason; Cancel puts a swiped row back; a new row goes on Yes alone, with no KOT. */
    @Test
    public void removingRules() {
        networkKotPrinter();
        Activity order = open("2");
        add(order, null, "Tomato Soup");
        printKot(order);
        add(order, "Mains", "Grilled Fish");
        AlertDialog d = swipe(order, 0);
        // Pressing Yes with no reason keeps the dialog and sets an error on the reason field.
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Enter the reason", ((TextView) d.findViewById(R.id.et_cancel_reason)).getError().toString());
        // Row 1, Grilled Fish, is not on a KOT, so its swipe asks a plain confirmation instead.
        d = swipe(order, 1);
        assertEquals("Confirm Delete\nDelete this item?\nCancel\nYes\n", text(d.getWindow().getDecorView()));
        press(d, DialogInterface.BUTTON_NEGATIVE);
        // Cancel slides the swiped row back to translation 0 and keeps both rows.
        assertEquals(0f, rows(order).getChildAt(1).getTranslationX(), 0f);
        assertEquals(2, rows(order).getAdapter().getItemCount());
        press(swipe(order, 1), DialogInterface.BUTTON_POSITIVE);
        waitFor("the row to go", () -> rows(order).getAdapter().getItemCount() == 1);
        // After the wait, still only the first KOT slip exists: deleting an unprinted row sends
        // nothing to the printer.
        pause(1500);
        assertEquals(1, server.printerInbox().size());
    }

    /** The server's refusals are shown and the order screen stays (the Default KOT printer leaves printing to the server). */
    @Test
    public void refusalsAreShownAndTheScreenStays() {
        Activity order = open("Takeaway");
        button(order, R.id.btnsaveorder);
        // Saving an empty Takeaway order is refused with the server's message.
        toast("No items on table Takeaway");
        // Sets a pax value on T5 through the server API before Print KOT is pressed.
        api("action", "updatecell", "tabid", "T5", "field", "pax", "value", "2");
        button(order, R.id.btnprintkot);
        toast("No items on table Takeaway");
        // A refused KOT leaves the button at Print KOT.
        assertEquals("Print KOT", kotButton(order).getText().toString());
        add(order, null, "Tomato Soup");
        printKot(order);
        toast("1 KOT sent");
        button(order, R.id.fab_ready_sms);
        toast("Order is ready for pick-up");
        button(order, R.id.fab_ready_sms);
        // A second ready press is refused with the server's message.
        toast("Order on Takeaway was already sent");
        assertFalse(order.isFinishing());
        // The Default KOT printer leaves the inbox empty even after a KOT is sent.
        assertEquals(0, server.printerInbox().size());
    }

    /** A refused stock request is silent and keeps the screen; declining the cancel question keeps the order. */
    @Test
    public void refusedStockRequestAndDeclinedCancelKeepTheOrder() {
        login();
        session().setKeyIsStock(true);
        shadowOf(tables).clickMenuItem(R.id.action_stock_order);
        Activity stock = open("1");
        button(stock, R.id.btn_order_stock);
        pause(1500);
        // A refused stock request leaves the screen open, and the last toast is still the stock
        // order prompt, so no toast was shown.
        assertFalse(stock.isFinishing());
        assertEquals("Select a table for the stock order", lastToast());
        Activity order = open("2");
        add(order, null, "Tomato Soup");
        shadowOf(order).clickMenuItem(R.id.action_cancel_order);
        press((AlertDialog) dialog(), DialogInterface.BUTTON_NEGATIVE);
        pause(1000);
        assertFalse(order.isFinishing());
        // Declining keeps the order, so the table's tile still shows its 4.50.
        assertTrue(tile("2").contains("4.50"));
    }
}
