/*
 * Robolectric tests that drive the table screen, the waiting list and client registration against
 * a StubServer seeded by newServer, checking what shows on screen, the toasts and the extras each
 * tap sends. tables() logs in and stores the table screen's controller in the shared field, so a
 * test must call it before touching that field. The waiting-list and client-registration helpers
 * also start from tables(). Row and text checks go through lay(), which gives the window a fixed
 * size so that RecyclerView rows exist before rows(), names(), tile() or texts() read them.
 */
package com.ralvevio.pos.restaurant.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.AppTestBase;
import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.activities.AddDataDisplayInPhone;
import com.ralvevio.pos.restaurant.activities.DiscountPage;
import com.ralvevio.pos.restaurant.activities.LoginPage;
import com.ralvevio.pos.restaurant.activities.Register;
import com.ralvevio.pos.restaurant.activities.RestaurantList;
import com.ralvevio.pos.restaurant.activities.UserSessionManager;
import com.ralvevio.pos.restaurant.activities.WaitingListActivity;
import com.ralvevio.pos.restaurant.listutils.model.InvoiceSummery;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import posserver.StubServer;

/** Table screen, waiting list, client registration (from the client step of billing). */
public class TablesJobsTest extends AppTestBase {
    /**
     * Null until tables() runs; later calls overwrite it, and only the expired-session test drives
     * its lifecycle.
     */
    private ActivityController<RestaurantList> tables;

    /** The seed, with table T3 of the second restaurant showing an order time. */
    @Override
    protected StubServer newServer() throws Exception {
        // get(8) fails if the seeded "tables" array has fewer than nine entries.
        return StubServer.start(0, 0, 0, -1, seedWith(s -> s.getAsJsonArray("tables").get(8).getAsJsonObject().addProperty("orderTiming", "12:30")));
    }

    /** Logs in and keeps the table screen's controller, so it can be paused and resumed as the system would. */
    private RestaurantList tables(String user, String password) {
        LoginPage login = start(LoginPage.class, new Intent(app, LoginPage.class));
        type(login, R.id.username, user);
        type(login, R.id.userpass, password);
        click(login, R.id.login);
        // Polls until a started intent names a component, meaning a real screen was launched
        // rather than some other intent.
        waitFor("the table screen", () -> {
            Intent i = shadowOf(login).peekNextStartedActivity();
            // An intent with no component at the head of the queue is taken off, so that the next
            // poll can see the intent queued behind it.
            if (i != null && i.getComponent() == null) shadowOf(login).getNextStartedActivity();
            return i != null && i.getComponent() != null;
        });
        // setup() takes the screen through create, start and resume, so its first load begins just
        // as it would after a real login.
        tables = Robolectric.buildActivity(RestaurantList.class, shadowOf(login).getNextStartedActivity()).setup();
        return tables.get();
    }

    /**
     * Rows are only added to a RecyclerView during layout, so without this measure-and-layout pass
     * the lists would report no children.
     */
    private static void lay(Activity a) {
        View d = a.getWindow().getDecorView();
        // Exact 1280 by 2400 pixel specs; only rows that fit within that height get laid out and
        // counted.
        d.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 1280, 2400);
    }

    /** The visible texts of a view tree, space-separated. */
    private static String texts(View v) {
        // An INVISIBLE or GONE view hides its whole subtree, even children that are themselves
        // visible.
        if (v.getVisibility() != View.VISIBLE) return "";
        String s = v instanceof TextView ? ((TextView) v).getText() + " " : "";
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        // Collapsing runs of spaces stops empty TextViews from leaving gaps, and the trailing
        // space stays; for example "1", "Ann", "" and "2" give "1 Ann 2 ", which is the form the
        // tests assert.
        return s.replaceAll(" +", " ");
    }

    /**
     * Lays the screen out first, then returns the list's attached children in display order.
     */
    private static List<View> rows(Activity a, int list) {
        lay(a);
        RecyclerView rv = a.findViewById(list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) rows.add(rv.getChildAt(i));
        return rows;
    }

    /**
     * Reads each tile's table-number text in display order, so tests can assert both the set of
     * tables and their order.
     */
    private static List<String> names(Activity tables) {
        List<String> names = new ArrayList<>();
        for (View row : rows(tables, R.id.recyclertable)) names.add(((TextView) row.findViewById(R.id.tableno)).getText().toString());
        return names;
    }

    /**
     * Returns the first tile whose number text matches exactly; on a miss the error lists every
     * name shown, to help diagnose the failure.
     */
    private static View tile(Activity tables, String name) {
        for (View row : rows(tables, R.id.recyclertable))
            if (((TextView) row.findViewById(R.id.tableno)).getText().toString().equals(name)) return row;
        throw new AssertionError("no tile " + name + " in " + names(tables));
    }

    /**
     * Depth-first search in child order for a TextView whose whole text equals the target; returns
     * null when none matches.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = withText(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** Taps the product tile that shows the given name. */
    private void tapProduct(Activity a, String name) {
        // A name that is not on screen leaves v null, and the loop below then throws.
        lay(a);
        View v = withText(a.getWindow().getDecorView(), name);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }

    private static String subtitle(Activity a) {
        // String.valueOf turns a missing subtitle into the text "null" instead of throwing.
        return String.valueOf(((AppCompatActivity) a).getSupportActionBar().getSubtitle());
    }

    // ---- tables ----

    @Test
    public void tablesShowTheChosenRestaurantInOrderAndSwitch() {
        RestaurantList t = tables("admin", "admin");
        assertEquals("admin", subtitle(t));
        // The first restaurant's tiles, in the order the screen lists them.
        assertEquals(List.of("1", "2", "3", "4 Window", "Delivery", "Takeaway"), names(t));
        assertEquals(View.VISIBLE, tile(t, "Takeaway").findViewById(R.id.img_takeaways).getVisibility());
        assertEquals(View.VISIBLE, tile(t, "Delivery").findViewById(R.id.img_homedelivery).getVisibility());
        // Table 1 has no order yet, so its amount-and-time area stays invisible.
        assertEquals(View.INVISIBLE, tile(t, "1").findViewById(R.id.linearamounttime).getVisibility());
        Spinner spinner = t.findViewById(R.id.spinnerrestaurant);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // Position 1 selects the second restaurant, and settle() lets its reload finish before the
        // tiles are read.
        spinner.setSelection(1);
        settle();
        assertEquals(List.of("T1", "T2", "T3"), names(t));
        assertEquals("12:30", ((TextView) tile(t, "T3").findViewById(R.id.textViewOrderTiming)).getText().toString());
    }

    @Test
    public void theTableScreenAsksAgainEachRefreshInterval() throws Exception {
        // The refresh interval is stored before login so that the table screen reads it when it is
        // created.
        prefs().edit().putString(app.getString(R.string.pref_key_timer), "30").commit();
        RestaurantList t = tables("admin", "admin");
        // Adds an item to table 1 straight on the server, so only a refresh of the table screen
        // can reveal it; the assertion below shows the screen has not refreshed yet.
        api("action", "getproductbyproduct", "tabid", "T1", "product", "301");
        assertEquals(View.INVISIBLE, tile(t, "1").findViewById(R.id.linearamounttime).getVisibility());
        // Moving the main looper clock forward 30 seconds lets the scheduled refresh run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor("the refreshed tile", () -> tile(t, "1").findViewById(R.id.linearamounttime).getVisibility() == View.VISIBLE);
    }

    @Test
    public void phoneTableOpensTheProductsThenTheOrderAndTheDeliveryIconGoesStraightToIt() {
        RestaurantList t = tables("waiter", "1111");
        tile(t, "Takeaway").findViewById(R.id.viewClick).performClick();
        // A tap on the takeaway tile opens the product screen, whose subtitle shows the order type
        // and the table id.
        Activity products = follow(t);
        assertEquals("Take Away | T5", subtitle(products));
        tapProduct(products, "Tomato Soup");
        Activity order = follow(products);
        assertTrue(order instanceof AddDataDisplayInPhone);
        waitFor("the row", () -> texts(order.getWindow().getDecorView()).contains("1 Tomato Soup 1 4.50"));

        // The delivery icon skips product choice: the delivery screen opens the order screen with
        // directClient set.
        tile(t, "Delivery").findViewById(R.id.img_homedelivery).performClick();
        Activity delivery = follow(t);
        assertEquals("Home Delivery | T6", subtitle(delivery));
        Activity deliveryOrder = follow(delivery);
        assertTrue(deliveryOrder instanceof AddDataDisplayInPhone);
        assertTrue(deliveryOrder.getIntent().getBooleanExtra("directClient", false));
        // An empty order has no bill to take to the client step: the server's refusal shows.
        waitFor("the refusal", () -> "No items on table Delivery".equals(lastToast()));
    }

    /** Tile rules and the names and extras a tap sends, from a saved reply as LoginPage leaves it. */
    @Test
    public void tilesShowTheTableStateAndTapsNameTheOrder() throws Exception {
        // Default fields shared by every saved table; each table object repeats some keys after
        // this block, and the assertions expect the later values (amount 19.5, time 0:25, waiting
        // 2) to be the ones shown.
        String table = "\"rid\":1,\"status\":\"open\",\"starttime\":\"\",\"amount\":0,\"waiting\":0,\"itemCount\":0,\"pax\":0,"
                + "\"servicetaxgroup\":1,\"time\":\"\",\"print\":0,\"flag\":0,\"newOrder\":\"0\",\"orderTiming\":\"\",\"dineInOrder\":\"0\"";
        String saved = "[{\"1\":{" + table + ",\"id\":1,\"name\":\"10\",\"zomato\":\"0\",\"takeaway\":0,\"homeDelivery\":0,"
                + "\"flag\":1,\"amount\":19.5,\"time\":\"0:25\",\"waiting\":2,\"print\":1,\"displayName\":\"Alice\",\"dineInOrder\":\"1\"},"
                + "\"2\":{" + table + ",\"id\":2,\"name\":\"2\",\"zomato\":\"Z7\",\"takeaway\":0,\"homeDelivery\":0},"
                + "\"3\":{" + table + ",\"id\":3,\"name\":\"Box\",\"zomato\":\"0\",\"takeaway\":1,\"homeDelivery\":0},"
                + "\"4\":{" + table + ",\"id\":4,\"name\":\"Van\",\"zomato\":\"0\",\"takeaway\":0,\"homeDelivery\":1}},"
                + "{\"1\":{\"id\":1,\"name\":\"Kiosk\",\"tables\":4,\"productgroup\":1,\"kotatpos\":1,\"printer\":1,\"orderDay\":1,\"pickup\":\"1\"}}]";
        // Mode 0 is MODE_PRIVATE, so any earlier restaurant.txt is replaced.
        try (FileOutputStream out = app.openFileOutput("restaurant.txt", 0)) {
            out.write(saved.getBytes());
        }
        UserSessionManager session = new UserSessionManager(app);
        // Both session flags are set before the screen starts, so they are in place while it is
        // created.
        session.setResLoadFirstTime(true);
        session.setKeyIsStock(true);
        RestaurantList t = start(RestaurantList.class, new Intent(app, RestaurantList.class).putExtra("username", "ann"));
        // Table id 2 has a zomato value other than "0", so it is listed first under the label
        // "Zomato Z7"; the other tables follow in id order.
        assertEquals(List.of("Zomato Z7", "10", "Box", "Van"), names(t));
        // With only one restaurant in the saved reply, the restaurant picker is hidden.
        assertEquals(View.GONE, t.findViewById(R.id.spinnerrestaurant).getVisibility());
        // After the tile's own name "10 " is removed, the rest reads: the displayName, the amount
        // with two decimals, the time, the waiting count and the dine-in label that comes with
        // dineInOrder "1".
        assertEquals("Alice 19.50 0:25 2 waiting Dine-in order ", texts(tile(t, "10")).replace("10 ", ""));
        assertEquals(View.VISIBLE, tile(t, "10").findViewById(R.id.imgprint).getVisibility());
        assertEquals(View.GONE, tile(t, "Zomato Z7").findViewById(R.id.tv_display_name).getVisibility());

        // Stock-order mode first asks, in a toast, for a table to be chosen; the next tile tap
        // then carries isStockOrder.
        shadowOf(t).clickMenuItem(R.id.action_stock_order);
        assertEquals(t.getString(R.string.msg_select_table_stock), lastToast());
        tile(t, "Box").findViewById(R.id.viewClick).performClick();
        Intent box = shadowOf(t).getNextStartedActivity();
        assertEquals(t.getString(R.string.drop_off), box.getStringExtra("name"));
        assertTrue(box.getBooleanExtra("isStockOrder", false));
        tile(t, "Van").findViewById(R.id.img_homedelivery).performClick();
        Intent van = shadowOf(t).getNextStartedActivity();
        assertEquals(t.getString(R.string.lbl_pick_up), van.getStringExtra("name"));
        // A default of true means this check passes only if the extra is present and false.
        assertFalse(van.getBooleanExtra("isStockOrder", true));
        assertTrue(van.getBooleanExtra("directClient", false));
        assertEquals(4, van.getIntExtra("id", 0));
    }

    @Test
    public void anExpiredSessionShowsTheServersRefusalOnRefresh() {
        RestaurantList t = tables("admin", "admin");
        // A stale token makes the next server call fail; pause, stop, restart and resume copy the
        // user leaving the screen and coming back, which triggers a refresh.
        new UserSessionManager(app).settoken("stale");
        tables.pause().stop().restart().resume();
        waitFor("the refusal", () -> "Session expired, please log in again".equals(lastToast()));
        // The six tiles loaded before the refusal are kept.
        assertEquals(6, names(t).size());
    }

    // ---- waiting list ----

    private WaitingListActivity waitingList(RestaurantList t) {
        shadowOf(t).clickMenuItem(R.id.action_waiting_list);
        return (WaitingListActivity) follow(t);
    }

    /**
     * Returns the dialog so callers can check whether a refused entry left it open.
     */
    private Dialog addGuest(WaitingListActivity w, String name, String phone, String pax) {
        click(w, R.id.addwaitinglistfab);
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.addgustname)).setText(name);
        ((TextView) d.findViewById(R.id.addphoneno)).setText(phone);
        ((TextView) d.findViewById(R.id.addpax)).setText(pax);
        d.findViewById(R.id.addbtnwiting).performClick();
        return d;
    }

    @Test
    public void waitingGuestIsAddedMessagedAndRemoved() throws Exception {
        WaitingListActivity w = waitingList(tables("admin", "admin"));
        // The waiting list is opened for restaurant "1", the one chosen on the table screen.
        assertEquals("1", w.getIntent().getStringExtra("rid"));
        addGuest(w, "Ann", "9999999999", "2");
        waitFor("the row", () -> rows(w, R.id.recyclerwitinglist).size() == 1);
        View row = rows(w, R.id.recyclerwitinglist).get(0);
        assertEquals("1 Ann 2 ", texts(row));
        row.findViewById(R.id.btnsendsmsicon).performClick();
        waitFor("the SMS", () -> "Message sent".equals(lastToast()));

        row.findViewById(R.id.btndeleteicon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the row to go", () -> rows(w, R.id.recyclerwitinglist).isEmpty());
        // Removing the same reservation on the server now fails, which shows the screen really
        // sent the removal.
        assertTrue(api("action", "removewaiting", "reservationid", "1").contains("Unknown reservation 1"));
    }

    @Test
    public void anEmptyGuestFieldIsRefused() {
        WaitingListActivity w = waitingList(tables("admin", "admin"));
        // A phone of only a space counts as empty: the screen refuses it itself, and the dialog
        // stays open with no row added.
        Dialog d = addGuest(w, "Ann", " ", "2");
        assertEquals("Fill in all details", lastToast());
        assertTrue(d.isShowing());
        assertTrue(rows(w, R.id.recyclerwitinglist).isEmpty());
    }

    @Test
    public void waitingListKeepsItsRowsAndShowsRefusals() {
        WaitingListActivity w = waitingList(tables("admin", "admin"));
        addGuest(w, "Ann", "9999999999", "0");
        // A guest count of 0 is passed on, and the server's refusal message appears as a toast.
        waitFor("the refusal", () -> "Invalid guest count: 0".equals(lastToast()));
        assertTrue(rows(w, R.id.recyclerwitinglist).isEmpty());
        addGuest(w, "Bob", "8888888888", "4");
        waitFor("the row", () -> rows(w, R.id.recyclerwitinglist).size() == 1);
        View row = rows(w, R.id.recyclerwitinglist).get(0);
        row.findViewById(R.id.btndeleteicon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Kept in the local database: a new visit of the screen lists the guest again.
        WaitingListActivity again = start(WaitingListActivity.class, w.getIntent());
        assertEquals("1 Bob 4 ", texts(rows(again, R.id.recyclerwitinglist).get(0)));
        // So is a guest whose removal the server never got.
        server.stop();
        rows(again, R.id.recyclerwitinglist).get(0).findViewById(R.id.btndeleteicon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the connection error", () -> "No connection".equals(lastToast()));
        // Reopening the screen after the failed removal still lists the guest.
        assertEquals("1 Bob 4 ", texts(rows(start(WaitingListActivity.class, w.getIntent()), R.id.recyclerwitinglist).get(0)));
    }

    // ---- client registration ----

    /** The client step as the order screen opens it (request 1111) for table 1. */
    private DiscountPage clientStep() {
        // Logs in first so the session is set up before the client step runs.
        tables("admin", "admin");
        InvoiceSummery bill = new InvoiceSummery();
        bill.setTotal("4.5");
        // Extras as the order screen sends them: table name and id, the current client's phone and
        // id, and a bill with total 4.5.
        Intent i = new Intent(app, DiscountPage.class).putExtra("name", "1").putExtra("tabid", 1).putExtra("clientphone", "1234")
                .putExtra("clientid", "1").putExtra("invoicesummery", bill);
        DiscountPage d = start(DiscountPage.class, i);
        // the screen first looks up the order's client and writes it to the order; its loader would cover a later dialog
        waitFor("the walk-in client", () -> ((TextView) d.findViewById(R.id.textViewClient)).getText().toString().equals("Walk-in - 1234"));
        return d;
    }

    /** Searches an unknown client and takes the offered Register. */
    private Register register(DiscountPage d, String value) {
        type(d, R.id.editTextClient, value);
        click(d, R.id.buttonSearchClient);
        // Waits for the alert that offers to register an unknown client; the positive button then
        // opens Register.
        waitFor("the offer to register", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return (Register) follow(d);
    }

    @Test
    public void newClientIsRegisteredAndReturnedToTheClientStep() {
        DiscountPage d = clientStep();
        Register r = register(d, "5557777");
        // When searching by phone, the search value fills the phone field, and the city is already
        // filled before anything is typed.
        assertEquals("5557777", ((TextView) r.findViewById(R.id.edtphone)).getText().toString());
        assertEquals("Springfield", ((TextView) r.findViewById(R.id.edtcity)).getText().toString());
        type(r, R.id.edtfirstname, "Bob");
        shadowOf(r).clickMenuItem(R.id.registersave);
        waitFor("the save", r::isFinishing);
        // Saving finishes with RESULT_OK and sends back the searched value, here the phone.
        assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
        assertEquals("5557777", shadowOf(r).getResultIntent().getStringExtra("value"));
        // Hands the result back to the client step as the system would, which puts the new client
        // on the bill.
        shadowOf(d).receiveResult(r.getIntent(), shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
        waitFor("the client on the bill", () -> ((TextView) d.findViewById(R.id.textViewClient)).getText().toString().equals("Bob - 5557777"));
    }

    @Test
    public void registrationWithoutAFirstNameIsRefused() {
        Register r = register(clientStep(), "5557777");
        shadowOf(r).clickMenuItem(R.id.registersave);
        // A missing first name shows a field error and keeps the screen open.
        assertEquals("Enter the first name", ((TextView) r.findViewById(R.id.edtfirstname)).getError().toString());
        assertFalse(r.isFinishing());
    }

    @Test
    public void registrationRulesCodeByNameAndRefusal() {
        DiscountPage d = clientStep();
        UserSessionManager session = new UserSessionManager(app);
        // With the registration code setting at "1", the code field becomes required.
        session.setclientregcode("1");
        Register r = register(d, "5557777");
        type(r, R.id.edtfirstname, "Bob");
        shadowOf(r).clickMenuItem(R.id.registersave);
        assertEquals("Enter the code", ((TextView) r.findViewById(R.id.edtcode)).getError().toString());
        assertFalse(r.isFinishing());
        // A phone the server already knows is refused with its message.
        type(r, R.id.edtcode, "B1");
        // The seed already holds this phone, so the server refuses the save, its message shows as
        // a toast, and the screen stays open.
        type(r, R.id.edtphone, "5550001");
        shadowOf(r).clickMenuItem(R.id.registersave);
        waitFor("the refusal", () -> "A client with phone 5550001 exists".equals(lastToast()));
        assertFalse(r.isFinishing());
        // Clients searched by name: no phone is carried over, and the name goes back.
        session.setKeySearchClientBy("name");
        // Code is no longer required, and name search means the phone field starts empty.
        session.setclientregcode("0");
        // A new client step starts from the same intent, so the search runs with the new session
        // settings.
        Register byName = register(start(DiscountPage.class, d.getIntent()), "Carl");
        assertEquals("", ((TextView) byName.findViewById(R.id.edtphone)).getText().toString());
        type(byName, R.id.edtfirstname, "Carl");
        type(byName, R.id.edtphone, "5558888");
        shadowOf(byName).clickMenuItem(R.id.registersave);
        waitFor("the save", byName::isFinishing);
        // When searching by name, the value sent back is the first name rather than the phone.
        assertEquals("Carl", shadowOf(byName).getResultIntent().getStringExtra("value"));
    }
}
