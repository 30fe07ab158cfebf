/*
 * Robolectric tests drive the app's start-up screens against the stub server in the inherited
 * server field: splash, server set-up, password and card log-in, switch user, the contact page and
 * device set-up. Small helpers start LoginPage, walk the first-run set-up, drain the intents an
 * activity started, gather the visible text of a screen and tap list rows with real touch events.
 * Each test then checks the next screen, what UserSessionManager and the preferences hold, and the
 * files written under the app's files directory. Stopping the server mid-test makes later calls
 * fail to connect, which is how the unreachable-server cases are reached.
 */
package com.ralvevio.pos.restaurant.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.AppTestBase;
import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.activities.APIKEYURL;
import com.ralvevio.pos.restaurant.activities.ContactUs;
import com.ralvevio.pos.restaurant.activities.FullscreenActivity;
import com.ralvevio.pos.restaurant.activities.LoginPage;
import com.ralvevio.pos.restaurant.activities.RestaurantList;
import com.ralvevio.pos.restaurant.activities.UserList;
import com.ralvevio.pos.restaurant.activities.UserSessionManager;
import com.ralvevio.pos.restaurant.databasehelper.SqliteDataHelper;
import com.ralvevio.pos.restaurant.setting.SettingPage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Splash, server set-up, log-in, card log-in, switch user, contact page, device set-up. */
public class StartUpJobsTest extends AppTestBase {
    private UserSessionManager session() {
        return new UserSessionManager(app);
    }

    /**
     * With a saved server address this stays the log-in screen; without one, LoginPage finishes at
     * once and opens the set-up screen, as the first-run test checks.
     */
    private LoginPage loginPage() {
        return start(LoginPage.class, new Intent(app, LoginPage.class));
    }

    /** First run: LoginPage hands over to the set-up screen, where the server is entered and saved. */
    private Activity setUpServer(int port, boolean ssl) {
        // Removing the saved server is what makes LoginPage hand over to set-up, so the follow
        // below returns the set-up screen, not the log-in form.
        prefs().edit().remove(app.getString(R.string.pref_key_server)).commit();
        Activity setUp = follow(loginPage());
        type(setUp, R.id.edt_server, "127.0.0.1:" + port);
        ((CheckBox) setUp.findViewById(R.id.chk_ssl)).setChecked(ssl);
        click(setUp, R.id.btn_save_server);
        // Saving opens a fresh LoginPage, which the caller logs in on.
        return follow(setUp);
    }

    /**
     * Depth-first gathering of the text of visible views only, one line per TextView (typed
     * EditText content included); a view that is not VISIBLE drops its whole subtree, so text
     * inside a GONE layout never shows up.
     */
    private static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        String s = v instanceof TextView ? ((TextView) v).getText() + "\n" : "";
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }

    /** Runs the main looper for 300 ms of its clock: posted work, dialog dismissals and frames. */
    static void idle() {
        // Unlike a plain idle(), idleFor moves the clock forward, so work posted with a delay of
        // up to 300 ms also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    static List<Intent> started(Activity a) {
        List<Intent> all = new ArrayList<>();
        // Each getNextStartedActivity call removes the intent it returns, so this drains the
        // queue; later checks on the same activity see only intents started afterwards.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) all.add(i);
        return all;
    }

    /** The next screen of the app a started (the system's permission prompt is left aside), or null. */
    static Intent nextScreen(Activity a) {
        // Implicit intents, such as the permission prompt or the write-settings screen, carry no
        // component and are skipped; because started drains the queue, every intent after the
        // first explicit one is discarded too.
        for (Intent i : started(a)) if (i.getComponent() != null) return i;
        return null;
    }

    private String screenText(Activity a) {
        // Idling first lets posted text updates and dismissals land before the views are read.
        idle();
        return texts(a.getWindow().getDecorView());
    }

    static void tap(RecyclerView list, int position) {
        // Scrolling and idling lay the row out; without it findViewHolderForAdapterPosition can
        // return null for an off-screen position.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // Row edges are in the list's own coordinates, so the centre is dispatched straight to the
        // list; for a row with top 120 and height 80, y is 160.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down at the same point, so it reads as a tap rather than a
        // long press or a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void splashOpensLoginAfterItsTimerAndAboutStaysUntilBack() {
        // About is opened from the log-in menu before the splash, so its intent can be checked for
        // the loading flag afterwards.
        Activity about = follow(clickMenu(loginPage(), R.id.action_about));
        Activity splash = start(FullscreenActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertEquals("Version 1.0", ((TextView) splash.findViewById(R.id.versionid)).getText().toString());
        assertEquals("1.0", session().getAppVersion());
        // Back on the loading splash is ignored; it finishes only when its timer opens LoginPage.
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
        assertTrue(follow(splash) instanceof LoginPage);
        assertTrue(splash.isFinishing());
        // The default of true makes this fail if the extra is missing, so it proves About was
        // launched with loading explicitly off, which is why it opens no next screen.
        assertFalse(about.getIntent().getBooleanExtra(FullscreenActivity.INTENT_KEY_IS_LOADING, true));
        assertNull(nextScreen(about));
        about.onBackPressed();
        assertTrue(about.isFinishing());
    }

    private Activity clickMenu(Activity a, int item) {
        shadowOf(a).clickMenuItem(item);
        return a;
    }

    @Test
    public void firstRunAsksForTheServerAndEveryCallUsesIt() {
        prefs().edit().remove(app.getString(R.string.pref_key_server)).commit();
        LoginPage first = loginPage();
        assertTrue(first.isFinishing());
        Activity setUp = follow(first);
        assertTrue(setUp instanceof APIKEYURL);
        // Saving with the address field empty is refused with a toast and the set-up screen stays
        // open.
        click(setUp, R.id.btn_save_server);
        assertEquals("Enter the server address", lastToast());
        assertFalse(setUp.isFinishing());

        Activity login = setUpServer(server.port(), false);
        assertTrue(login instanceof LoginPage);
        assertEquals("127.0.0.1:" + server.port(), prefs().getString(app.getString(R.string.pref_key_server), null));
        // Saving the server stores exactly one URL key row in the local database.
        assertEquals(1, new SqliteDataHelper(app).getUrlKey().size());
        type(login, R.id.username, "cashier");
        type(login, R.id.userpass, "2222");
        click(login, R.id.login);
        assertTrue(follow(login) instanceof RestaurantList);
    }

    @Test
    public void aServerSavedWithSslIsCalledOverHttps() throws Exception {
        // A plain TCP listener on a free loopback port with a backlog of one: it accepts the
        // connection but never answers the handshake, so the call must fail after showing which
        // protocol it opened with.
        try (ServerSocket tls = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Activity login = setUpServer(tls.getLocalPort(), true);
            assertTrue(session().isSSLEnable());
            type(login, R.id.username, "admin");
            type(login, R.id.userpass, "admin");
            click(login, R.id.login);
            // Without a timeout accept could block the test forever if the app never calls.
            tls.setSoTimeout(15000);
            try (Socket call = tls.accept()) {
                assertEquals(0x16, call.getInputStream().read()); // a TLS handshake record, not "POST"
            }
            // Closing the accepted socket ends the handshake, and the app reports the failed call
            // without storing a token or opening a screen.
            waitFor("the failed call's message", () -> "No connection".equals(lastToast()));
            assertNull(session().gettoken());
            assertNull(nextScreen(login));
        }
    }

    @Test
    public void loginAppliesTheConfigSavesTheShopAndOpensTheTables() throws Exception {
        LoginPage login = loginPage();
        ((CheckBox) login.findViewById(R.id.chk_remember_me)).setChecked(true);
        type(login, R.id.username, "admin");
        type(login, R.id.userpass, "admin");
        click(login, R.id.login);
        Activity tables = follow(login);
        assertTrue(tables instanceof RestaurantList);
        assertEquals("admin", tables.getIntent().getStringExtra("username"));
        assertEquals(1, tables.getIntent().getIntExtra("id", 0));
        assertTrue(login.isFinishing());

        UserSessionManager s = session();
        // A successful log-in stores the server's 32-character token.
        assertEquals(32, s.gettoken().length());
        assertEquals("1", s.getUserId());
        assertEquals("admin", s.getUserName());
        String flags = ""; // on: payment, advance, pax, quantity bar, serial, square, price change, images; off: qnt, kot, total, stock
        // The order of this array must match the 1s and 0s in the expected string: the first eight
        // flags must be on and the last four off.
        for (boolean b : new boolean[]{s.isPaymentMode(), s.isCanAdvancePayment(), s.isAskPax(), s.isQuantityBar(), s.isSellBySerialNo(),
                s.isProductDisplay(), s.isProductPriceChange(), s.isLoadProductImage(), s.isKeyAskQnt(), s.isRPosKotPrint(),
                s.isPrintTempTotal(), s.getKeyIsStock()}) flags += b ? 1 : 0;
        assertEquals("11111111" + "0000", flags);
        assertEquals(2, s.getKeyDefaultRound());
        assertEquals("Springfield", s.getDefaultCity());
        assertEquals("phone", s.getKeySearchClientBy());
        File dir = app.getFilesDir();
        // The currency list is cached as a JSON array of six entries.
        assertEquals(6, new JSONArray(read(new File(dir, "currency.txt"))).length());
        assertTrue(new JSONObject(read(new File(dir, "users.txt"))).has("3"));
        for (String f : new String[]{"offers.txt", "paymentgateway.txt"}) assertTrue(f, new JSONObject(read(new File(dir, f))).length() > 0);
        // Element 1 of the cached restaurant array maps keys to groups; every group's product list
        // is cached under its productgroup id followed by "_getproductsbygroup.txt" and must be
        // non-empty.
        JSONObject groups = new JSONArray(read(new File(dir, "restaurant.txt"))).getJSONObject(1);
        for (Iterator<String> k = groups.keys(); k.hasNext(); ) {
            String gid = groups.getJSONObject(k.next()).getString("productgroup");
            assertTrue(new JSONArray(read(new File(dir, gid + "_getproductsbygroup.txt"))).length() > 0);
        }

        // A second launch with remember-me ticked refills the password field and keeps the box
        // ticked.
        LoginPage next = loginPage();
        assertEquals("admin", ((TextView) next.findViewById(R.id.userpass)).getText().toString());
        assertTrue(((CheckBox) next.findViewById(R.id.chk_remember_me)).isChecked());
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()));
    }

    @Test
    public void loginRefusesWrongOrMissingPasswordAndReportsAnUnreachableServer() {
        LoginPage login = loginPage();
        type(login, R.id.username, "admin");
        type(login, R.id.userpass, "wrong");
        click(login, R.id.login);
        waitFor("the server's refusal", () -> screenText(login).contains("Wrong username or password"));
        assertNull(session().gettoken());

        TextView pass = login.findViewById(R.id.userpass);
        // Counting the shown dialogs first lets the check below prove the empty-password submit
        // showed no loading dialog, so no call was made.
        int loaders = ShadowDialog.getShownDialogs().size();
        pass.setText("");
        pass.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Enter the password", pass.getError().toString());
        assertEquals(loaders, ShadowDialog.getShownDialogs().size()); // no call, so no loader

        // With the server stopped, the next submit reaches the network code and fails to connect.
        server.stop();
        pass.setText("admin");
        pass.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor("the connection error", () -> lastToast() != null);
        assertEquals("No connection", lastToast());
        assertNull(session().gettoken());
        assertNull(nextScreen(login));
    }

    @Test
    public void aUserWithoutBillingGetsPaymentModeOffAndAnUncheckedRememberClearsThePassword() {
        // A remembered password is seeded so the test can show that logging in with the box
        // unticked clears it to null.
        session().setRememberPassword(true);
        session().setPassword("old");
        LoginPage login = loginPage();
        ((CheckBox) login.findViewById(R.id.chk_remember_me)).setChecked(false);
        type(login, R.id.username, "waiter");
        type(login, R.id.userpass, "1111");
        click(login, R.id.login);
        follow(login);
        assertFalse(session().isPaymentMode());
        assertFalse(session().isCanAdvancePayment());
        assertNull(session().getPassword());
    }

    @Test
    public void exitGoesToTheHomeScreen() {
        LoginPage login = loginPage();
        // Drains the intents LoginPage started on launch, so the next one read is the one exit
        // starts.
        started(login);
        click(login, R.id.btn_exit);
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void theStaffCardAloneLogsIn() {
        LoginPage login = loginPage();
        click(login, R.id.buttonLoginUsingCard);
        Dialog card = ShadowDialog.getLatestDialog();
        TextView code = card.findViewById(R.id.editTextCardCode);
        code.setText("CARD-9999");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The card dialog closes on Done even when the server then refuses the card.
        assertFalse(card.isShowing());
        waitFor("the unknown card refusal", () -> screenText(login).contains("Unknown card"));

        click(login, R.id.buttonLoginUsingCard);
        code = ShadowDialog.getLatestDialog().findViewById(R.id.editTextCardCode);
        code.setText("CARD-0001");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(follow(login) instanceof RestaurantList);
        assertEquals("1", session().getUserId());
        // A card log-in stores the user id but leaves the user name unset.
        assertNull(session().getUserName());
    }

    @Test
    public void switchUserListsTheServersUsersAndFillsTheChosenName() {
        Activity login = setUpServer(server.port(), false);
        type(login, R.id.username, "admin");
        type(login, R.id.userpass, "admin");
        click(login, R.id.login);
        // Log-in opens the tables screen, whose switch-user menu item opens the user list.
        Activity users = follow(clickMenu(follow(login), R.id.action_switch_user));
        assertTrue(users instanceof UserList);
        RecyclerView grid = users.findViewById(R.id.UserRecyclerview);
        // The grid fills only when the server's three users arrive; the extra idle then lays the
        // rows out before the tap.
        waitFor("the users", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3);
        idle();
        // Position 1 is the second user, waiter, whose id 2 travels to the new LoginPage.
        tap(grid, 1);
        Activity next = follow(users);
        assertTrue(next instanceof LoginPage);
        assertEquals("waiter", ((TextView) next.findViewById(R.id.username)).getText().toString());
        assertEquals(2, next.getIntent().getIntExtra("id", 0));
        assertTrue(users.isFinishing());
    }

    @Test
    public void switchUserWithTheServerDownShowsAnEmptyGrid() {
        // Set-up first points the saved server at the stub's port, so once it stops the user list
        // call fails to connect instead of having no address.
        setUpServer(server.port(), false);
        server.stop();
        Activity users = start(UserList.class, new Intent(app, UserList.class));
        waitFor("the failure message", () -> app.getString(R.string.err_msg_network).equals(lastToast()));
        RecyclerView grid = users.findViewById(R.id.UserRecyclerview);
        assertNull(grid.getAdapter());
        assertFalse(users.isFinishing());
    }

    @Test
    public void registerOpensTheContactPageAndKeepsLinksInside() {
        Activity contact = follow(clickMenu(loginPage(), R.id.action_register));
        assertTrue(contact instanceof ContactUs);
        android.webkit.WebView web = contact.findViewById(R.id.help_webview);
        assertEquals("http://www.posvendor.example/contactus", shadowOf(web).getLastLoadedUrl());
        // The client returns true and loads the link itself, so followed links stay in this
        // WebView instead of leaving the app.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.posvendor.example/about"));
        assertEquals("http://www.posvendor.example/about", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aPhoneAsksForStorageOpensWriteSettingsOnceAndSwipesBack() throws Exception {
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Write-settings access is denied here, so the first LoginPage opens the system screen to
        // grant it; the second launch must not open it again.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        LoginPage login = loginPage();
        // Storage is requested with request code 1, and a phone-sized screen locks to sensor
        // portrait.
        assertEquals(1, shadowOf(login).getLastRequestedPermission().requestCode);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, login.getRequestedOrientation());
        assertTrue(started(login).stream().anyMatch(i -> Settings.ACTION_MANAGE_WRITE_SETTINGS.equals(i.getAction())));
        assertTrue(started(loginPage()).stream().noneMatch(i -> Settings.ACTION_MANAGE_WRITE_SETTINGS.equals(i.getAction())));

        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Once write-settings access is allowed, LoginPage turns auto-rotate off, so the 1 written
        // here must read back as 0.
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        loginPage();
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));

        Activity settings = start(SettingPage.class, new Intent(app, SettingPage.class));
        // A left-to-right swipe from x 10 to x 300 at a constant y of 200 over 60 ms; it finishes
        // the settings screen and returns to LoginPage.
        long t = SystemClock.uptimeMillis();
        settings.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
        settings.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 200, 0));
        settings.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 200, 200, 0));
        settings.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 300, 200, 0));
        assertTrue(settings.isFinishing());
        assertTrue(follow(settings) instanceof LoginPage);
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void aLargeScreenRunsInLandscape() {
        LoginPage login = loginPage();
        // The qualifier gives 1280 by 800 dp at mdpi, or 160 dpi, a diagonal of sqrt(1280² + 800²)
        // / 160, about 9.4 inches, above the 6.5 needed for landscape.
        assertTrue(login.diagonalInches >= 6.5);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, login.getRequestedOrientation());
        Activity splash = start(FullscreenActivity.class, new Intent(app, FullscreenActivity.class));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, splash.getRequestedOrientation());
    }
}
