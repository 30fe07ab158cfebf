/*
 * Tests the app's connections outside the POS screens under Robolectric: Firebase push messages
 * turning into notifications, table item counts published through an exported content provider,
 * and the customer display. The push service is found through its manifest intent filter and built
 * with Robolectric, so the test does not depend on its class name. What the display would show is
 * read back from the log lines the app writes under its display tag. ShadowBuild sets the device
 * model, which decides whether those lines appear. newServer seeds the stub with an extra online
 * wallet gateway, which the payment and QR tests depend on.
 */
package com.ralvevio.pos.restaurant.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.google.gson.JsonObject;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ralvevio.pos.restaurant.AppTestBase;
import com.ralvevio.pos.restaurant.Manifest;
import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.activities.FullscreenActivity;
import com.ralvevio.pos.restaurant.activities.LoginPage;
import com.ralvevio.pos.restaurant.activities.RestaurantList;
import com.ralvevio.pos.restaurant.activities.UserSessionManager;
import com.ralvevio.pos.restaurant.database.table.TableItemCount;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import posserver.StubServer;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

public class IntegrationJobsTest extends AppTestBase {
    /**
     * Landscape 1280 by 800 dp at mdpi, so the large layout is used.
     */
    private static final String LARGE = "w1280dp-h800dp-land-mdpi";



    /** What the Sunmi stand-in was asked to show. */
    private static List<String> display() {
        // Reads the log afresh on each call, so the list grows as the app writes more display
        // lines.
        return ShadowLog.getLogsForTag("SunmiDisplay").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    private static void assertShown(String what) {
        // The failure message includes the whole display list.
        assertTrue(what + " in " + display(), display().stream().anyMatch(m -> m.contains(what)));
    }

    private FirebaseMessagingService pushService() {
        // Looks the service up by the MESSAGING_EVENT action within the app's own package; exactly
        // one must answer it.
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        assertEquals(1, found.size());
        try {
            // create() runs the service's onCreate before the test calls onMessageReceived.
            return (FirebaseMessagingService) Robolectric.buildService(Class.forName(found.get(0).serviceInfo.name).asSubclass(Service.class)).create().get();
        } catch (ClassNotFoundException e) {
            // A declared service class that cannot be loaded fails the test.
            throw new AssertionError(e);
        }
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private Cursor rows() {
        // Sorted by TABLE_ID; the tests read column 1 as the table id, 2 as the table name and 3
        // as the item count.
        return app.getContentResolver().query(TableItemCount.URI, TableItemCount.PROJECTION, null, null, TableItemCount.TABLE_ID);
    }

    @Test
    public void pushMessageBecomesANotification() {
        pushService().onMessageReceived(new RemoteMessage.Builder("pos@fcm.googleapis.com")
                .addData("title", "Order").addData("message", "Table 5 ready").build());
        assertEquals(1, notifications().size());
        Notification n = notifications().get(0);
        assertEquals("Order", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Table 5 ready", n.extras.getString(Notification.EXTRA_TEXT));
        // The notification must clear itself when tapped, be shown at maximum priority and open
        // nothing.
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(Notification.PRIORITY_MAX, n.priority);
        assertNull(n.contentIntent);
    }

    // Title and text are both needed; the token goes only when there is one
    @Test
    public void messagesWithoutTitleAndTextAreIgnoredAndNoTokenIsSentWithoutOne() {
        FirebaseMessagingService service = pushService();
        // Three messages, with a title only, with text only and with neither; none of them may
        // post a notification.
        service.onMessageReceived(new RemoteMessage.Builder("pos@fcm.googleapis.com").addData("title", "Order").build());
        service.onMessageReceived(new RemoteMessage.Builder("pos@fcm.googleapis.com").addData("message", "Table 5 ready").build());
        service.onMessageReceived(new RemoteMessage.Builder("pos@fcm.googleapis.com").build());
        assertTrue(notifications().isEmpty());

        assertTrue(login("admin", "admin") instanceof RestaurantList);
        // No token was received, so the first getrestaurant request must go without a gcmid field.
        String sent = ShadowLog.getLogsForTag("POS_getrestaurant_param").get(0).msg;
        assertTrue(sent, sent.contains("action=getrestaurant") && !sent.contains("gcmid"));
    }

    @Test
    public void tableScreenPublishesItemCounts() {
        Activity tables = login("admin", "admin");
        tap(tables, "2");
        tap(follow(tables), "Chicken Wings");
        // The test goes on only once two getproductbyproduct requests have been logged.
        waitFor("the item", () -> ShadowLog.getLogsForTag("POS_getproductbyproduct").size() == 2);
        // Opening the table screen again makes it publish the counts.
        start(RestaurantList.class, new Intent(app, RestaurantList.class));
        waitFor("the counts", () -> {
            try (Cursor c = rows()) {
                // Nine tables are published, and the row at position 1, table 2, must count the
                // one item added.
                return c.getCount() == 9 && c.moveToPosition(1) && c.getInt(3) == 1;
            }
        });
        try (Cursor c = rows()) {
            c.moveToFirst();
            assertEquals(1, c.getInt(1));
            assertEquals("1", c.getString(2));
            // Table 1 got no item, so its count is 0.
            assertEquals(0, c.getInt(3));
            c.moveToNext();
            assertEquals(2, c.getInt(1));
            assertEquals("2", c.getString(2));
        }
    }

    // What another app may do through the provider, and what it refuses
    @Test
    public void providerInsertsQueriesUpdatesAndDeletesOnlyThroughTheTableUri() {
        ProviderInfo info = app.getPackageManager().resolveContentProvider(TableItemCount.AUTHORITY, 0);
        // Other apps need the ACCESS_DATA permission both to read and to write.
        assertEquals(Manifest.permission.ACCESS_DATA, info.readPermission);
        assertEquals(Manifest.permission.ACCESS_DATA, info.writePermission);
        assertTrue(info.exported);

        ContentResolver resolver = app.getContentResolver();
        Uri row = resolver.insert(TableItemCount.URI, TableItemCount.insertItem(5, "T5", 3));
        // The first inserted row gets id 1, and insert returns the table URI with that id
        // appended.
        assertEquals(TableItemCount.URI + "/1", row.toString());
        // Observers of the inserted row are notified.
        assertEquals(row, shadowOf(resolver).getNotifiedUris().get(0).uri);
        try (Cursor c = rows()) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("5 T5 3", c.getInt(1) + " " + c.getString(2) + " " + c.getInt(3));
        }
        ContentValues more = new ContentValues();
        more.put(TableItemCount.TABLE_ITEM, 4);
        // Selecting by TABLE_ID with the value "5" updates exactly the one inserted row.
        assertEquals(1, resolver.update(TableItemCount.URI, more, TableItemCount.TABLE_ID + "=?", new String[]{"5"}));
        try (Cursor c = rows()) {
            c.moveToFirst();
            assertEquals(4, c.getInt(3));
        }
        // Each call uses the row's own URI, and each must throw UnsupportedOperationException;
        // only the table URI is served.
        for (Runnable itemUri : new Runnable[]{
                () -> resolver.query(row, null, null, null, null),
                () -> resolver.update(row, more, null, null),
                () -> resolver.delete(row, null, null),
                () -> resolver.insert(row, more)}) {
            try {
                itemUri.run();
                // fail throws AssertionError, which the catch below does not catch, so an accepted
                // URI stops the test.
                fail("an item URI was accepted");
            } catch (UnsupportedOperationException expected) {
            }
        }
        // Deleting with no selection removes every row; the one row left gives a count of 1.
        assertEquals(1, resolver.delete(TableItemCount.URI, null, null));
        try (Cursor c = rows()) {
            assertEquals(0, c.getCount());
        }
    }

    // The hotel name at start and at login
    @Test
    public void customerDisplayShowsTheHotelNameAtStartAndLogin() {
        ShadowBuild.setModel("T1-G");
        new UserSessionManager(app).setHotelName("Demo Bistro");
        // The launch intent opens the splash screen, which moves on to the login page.
        Activity splash = start(FullscreenActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertTrue(follow(splash) instanceof LoginPage);
        String hotel = "show single_text on sunmi.dsd: {\"title\":\"\",\"content\":\"Demo Bistro\"}";
        // The same hotel line must appear twice: once at the splash screen and once at login.
        assertEquals(2, display().stream().filter(hotel::equals).count());
    }

    // Another device only logs
    @Test
    public void otherDevicesOnlyLogWhatTheDisplayWouldShow() {
        ShadowBuild.setModel("Pixel 8");
        new UserSessionManager(app).setHotelName("Demo Bistro");
        assertNotNull(start(LoginPage.class, new Intent(app, LoginPage.class)));
        assertTrue(display().isEmpty());
        // On another model the app logs the model name in lower case and writes nothing under the
        // display tag.
        assertEquals("pixel 8", ShadowLog.getLogsForTag("POS_ShowMessage").get(0).msg);
        assertFalse(ShadowLog.getLogsForTag("POS_DisplayMessage").isEmpty());
    }

    // Each added item with the running total, then the gateway, amount, image or QR while paying,
    // "Thank you" at the invoice and the hotel name after it (a T1 has the large layout)
    @Config(qualifiers = LARGE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void customerDisplayFollowsTheOrderAndThePayment() throws Exception {
        ShadowBuild.setModel("T1-G");
        Activity tables = login("admin", "admin");
        tap(tables, "1");
        Activity order = follow(tables);
        waitFor("the guest prompt", () -> ShadowDialog.getLatestDialog() != null);
        // Cancelling the guest prompt lets the items be added.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonCancel).performClick();
        tap(order, "Chicken Wings");
        waitFor("the item", () -> display().toString().contains("1 x Chicken Wings"));
        tap(order, "Tomato Soup");
        waitFor("the second item", () -> display().toString().contains("1 x Tomato Soup"));
        assertShown("\"title\":\"1 x Chicken Wings 7.0 \",\"content\":\"Total 7.0 \"");
        // The running total adds 4.5 to 7.0, giving 11.5.
        assertShown("\"title\":\"1 x Tomato Soup 4.5 \",\"content\":\"Total 11.5 \"");

        click(order, R.id.btngenrateinvoice);
        Activity pay = follow(order);
        File image = new File(Environment.getExternalStorageDirectory(), "online.png");
        // The wallet gateway from newServer is the default, so its image file is shown first.
        waitFor("the gateway", () -> display().toString().contains("file " + image));
        assertShown("{\"title\":\"Wallet\",\"content\":\"Rs. 12.00\"}");
        // The image file may be written after the display line that names it.
        waitFor("its image", image::exists);
        File photo = new File(Environment.getExternalStorageDirectory(), "images/photo.jpg");
        // A file in a subfolder of the same storage directory checks that clearing the QR images
        // does not remove the user's own files.
        assertTrue(photo.getParentFile().mkdirs() && photo.createNewFile());
        click(pay, R.id.btn_scan_ptm_qr);
        // The second file line is the QR image that follows the gateway image.
        waitFor("the QR", () -> display().stream().filter(m -> m.startsWith("file ")).count() == 2);
        String qr = display().stream().filter(m -> m.startsWith("file ")).reduce((a, b) -> b).get();
        // The QR file has a numeric name, and the line reports its size in bytes and the display
        // text that goes with it.
        assertTrue(qr, qr.matches("file " + Environment.getExternalStorageDirectory() + "/\\d+\\.png \\(\\d+ bytes\\) to sunmi.dsd: \\{\"title\":\"Wallet\",\"content\":\"Rs. 12.00\"\\}"));
        waitFor("the QR command", () -> display().get(display().size() - 1).contains("QRCODE"));
        assertTrue("the user's own images stay", photo.exists());
        // The QR dialog must be closed before the invoice can be generated.
        ShadowDialog.getLatestDialog().dismiss();
        click(pay, R.id.btngenrateinvoice);
        Activity details = follow(pay);
        assertShown("{\"title\":\"\",\"content\":\"Thank you\"}");
        // The count before finishing marks where the next display line will appear.
        int before = display().size();
        click(details, R.id.btnfinish);
        // The first line shown after finishing is the table's area name.
        assertEquals("show single_text on sunmi.dsd: {\"title\":\"\",\"content\":\"Main Hall\"}", display().get(before));
    }

    @Config(qualifiers = LARGE)
    @Test
    public void advanceQrKeepsTheUsersImages() throws Exception {
        ShadowBuild.setModel("T1-G");
        Activity tables = login("admin", "admin");
        tap(tables, "2");
        Activity order = follow(tables);
        tap(order, "Tomato Soup");
        waitFor("the item", () -> display().toString().contains("1 x Tomato Soup"));
        File photo = new File(Environment.getExternalStorageDirectory(), "images/photo.jpg");
        // The user's file is made before the advance payment screen opens, so the QR step runs
        // with it in place.
        assertTrue(photo.getParentFile().mkdirs() && photo.createNewFile());
        shadowOf(order).clickMenuItem(R.id.action_advance_payment);
        Activity advance = follow(order);
        click(advance, R.id.btn_scan_ptm_qr);
        // The numeric .png name marks the QR image, as in the payment test.
        waitFor("the QR", () -> display().stream().anyMatch(m -> m.matches("file .*/\\d+\\.png .*")));
        assertTrue(photo.exists());
    }

    /** The seed with a wallet (Paytm) as the default gateway. */
    @Override
    protected StubServer newServer() throws Exception {
        return StubServer.start(0, 0, 0, -1, seedWith(s -> {
            // The wallet is copied from the first gateway before that gateway loses its default
            // flag, so the wallet keeps the flag the first one had.
            JsonObject wallet = s.getAsJsonArray("gateways").get(0).getAsJsonObject().deepCopy();
            wallet.addProperty("id", 4);
            wallet.addProperty("gateway", "Wallet");
            wallet.addProperty("image", "online.png");
            // The onlinegateway value makes the payment screen take the QR path.
            wallet.addProperty("onlinegateway", "paytmtotp");
            // The first gateway is no longer the default, so the wallet is the one offered first.
            s.getAsJsonArray("gateways").get(0).getAsJsonObject().addProperty("default", 0);
            s.getAsJsonArray("gateways").add(wallet);
        }));
    }
}
