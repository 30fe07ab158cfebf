/*
 * Runs the POS app's back-office screens end to end under Robolectric against a StubServer:
 * reprinting invoices, printing the day-end report, and setting up receipt, KOT and label
 * printers. Tests create data through the stub's HTTP API (paidInvoice) or through
 * UserSessionManager preferences. They then open a screen from the table screen's menu, the
 * settings page or an explicit intent, and drive it with clicks, typed text and synthesized touch
 * events. Results are checked in the stub's printer and utility inboxes, the latest toast and the
 * saved session values. printed(n) waits for the nth job in arrival order, so tests that print
 * twice depend on the order of their jobs.
 */
package com.ralvevio.pos.restaurant.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.preference.PreferenceFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.AppTestBase;
import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.activities.DayEndSelling;
import com.ralvevio.pos.restaurant.activities.PrinterSettingActivity;
import com.ralvevio.pos.restaurant.activities.ReprintInvoiceActivity;
import com.ralvevio.pos.restaurant.activities.UserSessionManager;
import com.ralvevio.pos.restaurant.listutils.model.PrinterList;
import com.ralvevio.pos.restaurant.setting.SettingPage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

import posserver.StubServer;

/** Reprint, day-end report, printer set-up; PrintGeneric's fixed port 9100 and the utility's plain-http :8080. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackOfficeJobsTest extends AppTestBase {
    /** Another run may hold the fixed ports a while: waits for them (8080 first, so a busy one leaks no 9100). */
    @Override
    protected StubServer newServer() throws Exception {
        return onFixedPorts(() -> StubServer.start(0, 9100, 8080, 11044));
    }

    /** Set-up through the stub's HTTP API: a paid order of one Cola on table 1; returns its invoice number. */
    private String paidInvoice() throws Exception {
        // The login reply's token must go with every later action on the stub.
        String token = new JSONObject(post("action", "login", "id", "admin", "password", "admin")).getString("token");
        // Puts product 301 on table T1; the invoice saved next holds only that item.
        post("action", "getproductbyproduct", "token", token, "tabid", "T1", "product", "301");
        // Takes the second space-separated word of msg as the invoice number, so a reply such as
        // "Invoice 1001 ..." gives "1001"; a one-word msg makes index 1 throw
        // ArrayIndexOutOfBoundsException.
        return new JSONObject(post("action", "saveinvoice", "token", token, "tabid", "T1")).getString("msg").split(" ")[1];
    }

    /**
     * Tests write through one instance and read through another, so they rely on the values living
     * in the app's storage rather than in the object.
     */
    private UserSessionManager session() {
        return new UserSessionManager(app);
    }

    /**
     * n counts from 1 and jobs are kept in arrival order, so printed(2) is the second job the stub
     * received; calling printed(1) twice returns the same job.
     */
    private String printed(int n) {
        waitFor(n + " print jobs", () -> server.printerInbox().size() >= n);
        // Decodes as UTF-8, so the contains checks work on the printed text.
        return new String(server.printerInbox().get(n - 1), StandardCharsets.UTF_8);
    }

    /** Logs in with a network receipt printer at 127.0.0.1 and opens a screen from the table screen's menu. */
    private Activity fromTables(int menuItem) {
        Activity tables = login("admin", "admin");
        // The priority and address are stored before the menu click, so the screen that opens
        // already finds a network printer on the stub's host.
        session().setKeyPrinterPriority(PrinterList.GEN_PRINTER);
        session().setKeyPrinterIpAddress("127.0.0.1");
        shadowOf(tables).clickMenuItem(menuItem);
        // follow returns the activity that the click started, which is the screen the caller asked
        // for.
        return follow(tables);
    }

    private void tapRow(RecyclerView rv, int position) {
        // The row may not be laid out yet right after the screen opens; findViewByPosition returns
        // null until it is.
        waitFor("row " + position, () -> rv.getLayoutManager().findViewByPosition(position) != null);
        View row = rv.getLayoutManager().findViewByPosition(position);
        // The row's left and top are relative to the RecyclerView, so this aims at the row's
        // centre in the coordinates the RecyclerView's own touch events use.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point 20 ms apart count as a tap, so the row's click
        // handler runs.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    private String text(Activity a, int id) {
        // Throws ClassCastException or NullPointerException if the id is missing from the screen
        // or is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // ---- reprint ----

    @Test
    public void reprintListsRecentInvoicesAndPrintsTheTappedOne() throws Exception {
        String invoice = paidInvoice();
        Activity reprint = fromTables(R.id.action_reprint_invoice);
        assertTrue(reprint instanceof ReprintInvoiceActivity);
        RecyclerView list = reprint.findViewById(R.id.rv_invoice_list);
        // Only one invoice exists, so row 0 is the one just paid.
        tapRow(list, 0);
        assertEquals("#" + invoice, text(reprint, R.id.tv_invoice_no));
        String receipt = printed(1);
        // The receipt must hold the invoice number, the item and the footer line, which shows the
        // tap printed the full invoice.
        assertTrue(receipt, receipt.contains(invoice) && receipt.contains("Cola") && receipt.contains("Thank you, come again"));
        // a swipe to the right across a phone screen is Back
        long t = SystemClock.uptimeMillis();
        // Sent to the activity rather than to a view, so the activity's own gesture handling sees
        // it.
        reprint.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 300, 0));
        // Five moves of 56 px each carry the finger from x 20 to x 300 within 100 ms at a fixed y.
        for (int k = 1; k <= 5; k++) reprint.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 20, MotionEvent.ACTION_MOVE, 20 + k * 56, 300, 0));
        reprint.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300, 300, 0));
        assertTrue(reprint.isFinishing());
    }

    @Test
    public void reprintChecksATypedNumberThenPrintsItAndNamesAnUnknownOne() throws Exception {
        String invoice = paidInvoice();
        Activity reprint = fromTables(R.id.action_reprint_invoice);
        // Waiting for the list to load keeps it from racing the typed check below.
        waitFor("the list", () -> ((RecyclerView) reprint.findViewById(R.id.rv_invoice_list)).getChildCount() == 1);
        type(reprint, R.id.et_incoice_no, invoice);
        click(reprint, R.id.btn_check);
        waitFor("the total", () -> !text(reprint, R.id.tv_total_value).isEmpty());
        // After a check, the total field must equal the invoice's own total.
        assertEquals(text(reprint, R.id.tv_invoice_total), text(reprint, R.id.tv_total_value));
        click(reprint, R.id.btn_print);
        assertTrue(printed(1).contains(invoice));

        // Typing a different number must clear the shown total before any check, which the next
        // line asserts.
        type(reprint, R.id.et_incoice_no, "9999");
        assertEquals("", text(reprint, R.id.tv_total_value));
        click(reprint, R.id.btn_check);
        // The toast is the server's own message text, not an app string.
        waitFor("the server's message", () -> "Invoice 9999 not found".equals(lastToast()));
        // An unknown number leaves the total empty.
        assertEquals("", text(reprint, R.id.tv_total_value));
    }

    @Test
    public void reprintWithoutANumberAsksForOne() {
        // No invoice is needed: both buttons check for an empty number before any request and show
        // the same toast.
        Activity reprint = fromTables(R.id.action_reprint_invoice);
        click(reprint, R.id.btn_check);
        assertEquals(app.getString(R.string.err_msg_enter_invoice_id), lastToast());
        click(reprint, R.id.btn_print);
        assertEquals(app.getString(R.string.err_msg_enter_invoice_id), lastToast());
    }

    // ---- day-end report ----

    private Activity dayEnd() {
        // A period from 12:00 AM to 11:59 PM covers the whole day, so an invoice made during the
        // test falls inside it.
        session().setKeyStartTime("12:00 AM");
        session().setKeyEndTime("11:59 PM");
        Activity dayEnd = fromTables(R.id.action_day_end);
        assertTrue(dayEnd instanceof DayEndSelling);
        Spinner gateways = dayEnd.findViewById(R.id.spinerpaymentgateway);
        // Three gateways come from the stub's data; until the adapter has them, a click could
        // report on no gateway.
        waitFor("the gateways", () -> gateways.getAdapter() != null && gateways.getAdapter().getCount() == 3);
        return dayEnd;
    }

    @Test
    public void dayEndPrintsThePeriodsInvoicesOfTheGateway() throws Exception {
        String invoice = paidInvoice();
        Activity dayEnd = dayEnd();
        assertEquals("12:00 AM", text(dayEnd, R.id.starttimetxt));
        click(dayEnd, R.id.datendbtn);
        String report = printed(1);
        // The report must name the gateway with the user, hold the paid invoice and show the
        // chosen start date.
        assertTrue(report, report.contains("Cash - admin") && report.contains(invoice) && report.contains(text(dayEnd, R.id.startdatetxt)));
    }

    @Test
    public void dayEndOfAPeriodWithoutInvoicesSaysNoData() throws Exception {
        paidInvoice();
        Activity dayEnd = dayEnd();
        // Sets both the start and the end date through their pickers, so the period is a single
        // day with no invoices.
        for (int field : new int[] {R.id.startdatetxt, R.id.enddatetxt}) {
            click(dayEnd, field);
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePicker months start at 0, so (2000, 0, 1) is 1 January 2000, shown as
            // "01/01/2000".
            picker.updateDate(2000, 0, 1);
            // Pressing the positive button writes the chosen date into the field.
            picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        }
        assertEquals("01/01/2000", text(dayEnd, R.id.enddatetxt));
        click(dayEnd, R.id.datendbtn);
        waitFor("no data", () -> app.getString(R.string.err_mgs_no_data_available).equals(lastToast()));
        // The no-data toast comes before any print, so an empty inbox at that point means nothing
        // was sent.
        assertTrue(server.printerInbox().isEmpty());
    }

    @Test
    public void dayEndPrintsThroughTheEpsonStandIn() throws Exception {
        String invoice = paidInvoice();
        Activity dayEnd = dayEnd();
        // Switched after the screen is open; the job still arrives in the stub's printer inbox.
        session().setKeyPrinterPriority(PrinterList.EPSON_PRINTER);
        session().setKeyPrinterLabel(app.getString(R.string.printerseries_t88));
        click(dayEnd, R.id.datendbtn);
        assertTrue(printed(1).contains(invoice));
    }

    // ---- printer set-up ----

    private PreferenceFragment prefs(Activity settings) {
        // The settings page adds its PreferenceFragment into R.id.settinglayout, and the fragment
        // may not be attached when setup() returns.
        waitFor("the settings", () -> settings.getFragmentManager().findFragmentById(R.id.settinglayout) != null);
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.settinglayout);
    }

    private Activity openPrinterPreference(Activity settings, int key) {
        // The Preference object is looked up by its key string and then matched against the list
        // items by identity.
        Object pref = prefs(settings).findPreference(app.getString(key));
        ListView list = prefs(settings).getView().findViewById(android.R.id.list);
        // The ListView's adapter is set only once the fragment has built its view.
        waitFor("the preference list", () -> list.getAdapter() != null);
        // Clicks each position whose item is that preference; if none matches, nothing is clicked
        // and follow finds no started screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) if (list.getAdapter().getItem(i) == pref) list.performItemClick(null, i, i);
        return follow(settings);
    }

    private Activity printerScreen(String type) {
        // PRINTER_TYPE decides which printer types the spinner offers: 24 for receipt, 4 for KOT
        // and 2 for label in the tests below.
        return start(PrinterSettingActivity.class, new Intent(app, PrinterSettingActivity.class).putExtra(PrinterSettingActivity.PRINTER_TYPE, type));
    }

    /** Picks the printer type by its label, as the user does in the spinner. */
    private void choose(Activity screen, int label) {
        Spinner types = screen.findViewById(R.id.spinner_printer);
        // Selects every item whose label matches, so the last match wins; with no match the
        // selection stays as it was.
        for (int i = 0; i < types.getCount(); i++) if (((PrinterList) types.getItemAtPosition(i)).getLabel().equals(app.getString(label))) types.setSelection(i);
        // settle lets the spinner's selection listener run and change the form before the test
        // types into it.
        settle();
    }

    private void save(Activity screen) {
        click(screen, R.id.btn_save);
        // Every save must end with the msg_save toast, whatever the printer type.
        assertEquals(app.getString(R.string.msg_save), lastToast());
    }

    @Test
    public void genericReceiptPrinterIsSavedTestPrintsAndShowsInSettings() {
        // The controller is kept so the settings page can be paused and resumed later to redraw
        // the summary.
        ActivityController<SettingPage> settings = Robolectric.buildActivity(SettingPage.class, new Intent(app, SettingPage.class)).setup();
        Activity screen = openPrinterPreference(settings.get(), R.string.pref_key_printer);
        choose(screen, R.string.generic_network_printer);
        type(screen, R.id.et_printer_ip, "127.0.0.1");
        click(screen, R.id.eightymm);
        save(screen);
        // The 80 mm choice made before saving shows in the test print as "80 MM".
        assertTrue(printed(1).contains("80 MM") && printed(1).contains(app.getString(R.string.test_print_success)));
        assertTrue(screen.isFinishing());
        // Pause and resume make the settings page rebuild the printer summary from the saved
        // values.
        settings.pause().resume();
        settle();
        // The summary is the type label followed by the address in parentheses.
        assertEquals(app.getString(R.string.generic_network_printer) + " (127.0.0.1)",
                prefs(settings.get()).findPreference(app.getString(R.string.pref_key_printer)).getSummary().toString());
    }

    @Test
    public void genericPrinterWithoutAnAddressIsSavedWithoutATestPrint() {
        Activity screen = printerScreen(PrinterSettingActivity.PRINTER_TYPE_RECEIPT);
        choose(screen, R.string.generic_network_printer);
        // An empty address still saves the type, but no test print is sent.
        type(screen, R.id.et_printer_ip, "");
        save(screen);
        settle();
        assertTrue(screen.isFinishing());
        assertEquals(PrinterList.GEN_PRINTER, session().getKeyPrinterPriority());
        assertEquals("", session().getKeyPrinterIpAddress());
        assertTrue(server.printerInbox().isEmpty());
    }

    @Test
    public void bluetoothPrinterIsPickedFromThePairedDevicesTestPrintsAndKeepsSizeAndDrawer() throws Exception {
        // One bonded device with the Bluetooth adapter switched off, so choosing Bluetooth first
        // has to ask for it to be enabled.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("Receipt BT");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(device));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Activity screen = printerScreen(PrinterSettingActivity.PRINTER_TYPE_RECEIPT);
        choose(screen, R.string.bluetooth_printer);
        // The enable request is started for a result; the test answers it itself.
        Intent ask = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        // The adapter is switched on before RESULT_OK is delivered, so the screen then finds it
        // enabled and lists the paired devices.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, null);
        AlertDialog devices = (AlertDialog) ShadowDialog.getLatestDialog();
        // The only paired device sits at position 0.
        devices.getListView().performItemClick(null, 0, 0);
        assertEquals("00:11:22:33:44:55", text(screen, R.id.tv_bluetooth_address));

        // The test reads the bytes the app wrote through the socket Robolectric gives for this
        // device and UUID.
        InputStream sink = shadowOf(device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getOutputStreamSink();
        StringBuilder got = new StringBuilder();
        waitFor("the Bluetooth test print", () -> {
            // got lives outside the lambda, so bytes read on earlier polls are kept; each byte is
            // taken as one char, which holds only for single-byte text.
            try {
                while (sink.available() > 0) got.append((char) sink.read());
            } catch (IOException e) {
                // An I/O error fails the test instead of counting as a poll that came back empty.
                throw new AssertionError(e);
            }
            return got.toString().contains(app.getString(R.string.test_print_success));
        });
        // Paper size and cash drawer are set after the test print and stored with the save.
        click(screen, R.id.eightymm);
        click(screen, R.id.switch_drawer);
        save(screen);
        assertEquals("00:11:22:33:44:55", session().getKeyPrinterMacAddress());

        // A fresh screen of the same type must restore the size, the drawer and the Bluetooth type
        // from the saved settings.
        Activity again = printerScreen(PrinterSettingActivity.PRINTER_TYPE_RECEIPT);
        settle();
        assertTrue(((Checkable) again.findViewById(R.id.switch_drawer)).isChecked());
        assertTrue(((Checkable) again.findViewById(R.id.eightymm)).isChecked());
        assertEquals(app.getString(R.string.bluetooth_printer), ((PrinterList) ((Spinner) again.findViewById(R.id.spinner_printer)).getSelectedItem()).getLabel());
    }

    @Test
    public void epsonModelTestPrintsThroughTheEpsonStandIn() {
        Activity screen = printerScreen(PrinterSettingActivity.PRINTER_TYPE_RECEIPT);
        // The receipt screen offers 24 printer types.
        assertEquals(24, ((Spinner) screen.findViewById(R.id.spinner_printer)).getCount());
        choose(screen, R.string.printerseries_t88);
        type(screen, R.id.et_printer_ip, "127.0.0.1");
        save(screen);
        assertTrue(printed(1).contains(app.getString(R.string.test_print_success)));
        // The app reports success with print_success after the job reaches the stub.
        waitFor("the Epson result", () -> app.getString(R.string.print_success).equals(lastToast()));
        assertEquals(app.getString(R.string.printerseries_t88), session().getKeyPrinterLabel());
    }

    @Test
    public void printerUtilityIsFoundAndGetsTheTestPost() {
        DhcpInfo here = new DhcpInfo();
        // A mask of all ones leaves a network of one address, so only this host can be found.
        here.ipAddress = 0x0100007F; // 127.0.0.1, the device's own network as its DHCP reports it
        here.netmask = 0xFFFFFFFF;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(here);
        Activity screen = printerScreen(PrinterSettingActivity.PRINTER_TYPE_KOT);
        choose(screen, R.string.utility_printer);
        click(screen, R.id.imageButtonSearchServer);
        // The search runs in the background; the list of found utilities opens as an AlertDialog
        // once it ends.
        waitFor("the utility list", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.rv_utility_list), 0);
        // Tapping the found utility fills the address box with host and port.
        assertEquals("127.0.0.1:8080", text(screen, R.id.et_printer_ip));
        save(screen);
        waitFor("the utility's answer", () -> "Sent to the printer".equals(lastToast()));
        // The utility receives a JSON body with one data field; the toast above is the utility's
        // reply.
        assertEquals("{\"data\":\"androiddata\"}", server.utilityInbox().get(0));
        assertEquals("127.0.0.1:8080", session().getKeyKOTPrinterUtilityIpAddress());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void kotAndLabelPrintersOfferTheirTypesAndTestPrintOnTheNetwork() {
        Activity kot = printerScreen(PrinterSettingActivity.PRINTER_TYPE_KOT);
        // KOT offers 4 types and label printers 2, shown by the counts asserted below.
        assertEquals(4, ((Spinner) kot.findViewById(R.id.spinner_printer)).getCount());
        choose(kot, R.string.generic_network_printer);
        type(kot, R.id.et_printer_ip, "127.0.0.1");
        save(kot);
        assertTrue(printed(1).contains("80 MM"));
        assertEquals("127.0.0.1", session().getKeyKotPrinterIpAddress());

        Activity label = printerScreen(PrinterSettingActivity.PRINTER_TYPE_LABEL);
        assertEquals(2, ((Spinner) label.findViewById(R.id.spinner_printer)).getCount());
        choose(label, R.string.generic_network_printer);
        type(label, R.id.et_printer_ip, "127.0.0.1");
        save(label);
        // The KOT test print was job 1, so the label printer's job is job 2.
        assertTrue(printed(2).contains(app.getString(R.string.test_print_success)));
        assertEquals("127.0.0.1", session().getKeyLabelPrinterIpAddress());
    }

    @Test
    public void androidPrintingAndDefaultNeedNoAddress() {
        // The resource name defalut_server is used as it stands.
        for (int type : new int[] {R.string.android_printing, R.string.defalut_server}) {
            Activity screen = printerScreen(PrinterSettingActivity.PRINTER_TYPE_RECEIPT);
            choose(screen, type);
            // Neither type shows the address box.
            assertFalse(screen.findViewById(R.id.ll_address).isShown());
            save(screen);
            assertEquals(app.getString(type), session().getKeyPrinterLabel());
            assertTrue(screen.isFinishing());
        }
        // Checked after the loop, so it covers only the last saved type, defalut_server.
        assertEquals(PrinterList.DEFAULT, session().getKeyPrinterPriority());
    }
}
