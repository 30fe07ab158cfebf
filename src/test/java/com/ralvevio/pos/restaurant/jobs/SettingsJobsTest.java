/*
 * Robolectric tests of the settings screen, opened either from login or from the tables. The
 * helpers find a preference in the fragment under settinglayout, tap its row in the list as a user
 * would, and answer the dialog it opens. StartUpJobsTest.idle() runs after each step so stored
 * values, summaries and started activities are up to date. The tests check stored preference
 * strings, UserSessionManager getters, which activity is launched next and with which extras, the
 * language restart, and whether a confirmed theme's colorPrimary reaches later screens.
 */
package com.ralvevio.pos.restaurant.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.util.TypedValue;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.AppTestBase;
import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.activities.APIKEYURL;
import com.ralvevio.pos.restaurant.activities.LoginPage;
import com.ralvevio.pos.restaurant.activities.PrinterSettingActivity;
import com.ralvevio.pos.restaurant.activities.RestaurantList;
import com.ralvevio.pos.restaurant.activities.ThemePage;
import com.ralvevio.pos.restaurant.activities.UserSessionManager;
import com.ralvevio.pos.restaurant.setting.SettingPage;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Settings and theme, with the server entry of the server set-up. */
public class SettingsJobsTest extends AppTestBase {
    /**
     * Starts the login screen directly and takes the settings entry from its menu, so the
     * resulting settings screen is in its before-login state.
     */
    private Activity settingsFromLogin() {
        Activity login = start(LoginPage.class, new Intent(app, LoginPage.class));
        shadowOf(login).clickMenuItem(R.id.setting);
        Activity settings = follow(login);
        StartUpJobsTest.idle();
        return settings;
    }

    /**
     * The fragment is found by its container id, and each preference by the string resource used
     * as its key.
     */
    private Preference pref(Activity settings, int key) {
        PreferenceFragment f = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.settinglayout);
        return f.findPreference(app.getString(key));
    }

    /** Taps the preference's row as a user does; a list or text preference then shows its dialog. */
    private Preference open(Activity settings, int key) {
        Preference p = pref(settings, key);
        ListView list = settings.findViewById(android.R.id.list);
        // Matches the adapter item by identity with the preference, then clicks that position the
        // way a row tap would, which runs the preference's own click handling.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == p) list.performItemClick(null, i, i);
        }
        StartUpJobsTest.idle();
        return p;
    }

    private void choose(Activity settings, int key, int entry) {
        open(settings, key);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, entry, entry);
        StartUpJobsTest.idle();
    }

    private void pickTime(Activity settings, int key, int hour, int minute) {
        open(settings, key);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the time in 24-hour form and confirms, so the stored text is whatever format the
        // app produces from it.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartUpJobsTest.idle();
    }

    private String stored(int key) {
        // Returns null when nothing has been stored under the key.
        return prefs().getString(app.getString(key), null);
    }

    private static CharSequence title(Activity a) {
        return ((AppCompatActivity) a).getSupportActionBar().getTitle();
    }

    @Test
    public void settingsBeforeLoginStoreEachChoiceAndBackReturnsToLogin() {
        Activity settings = settingsFromLogin();
        assertTrue(settings instanceof SettingPage);
        // Each choice is checked both in storage and in the row summary, which is updated as soon
        // as the value changes.
        choose(settings, R.string.pref_key_print_no, 1);
        assertEquals("2", stored(R.string.pref_key_print_no));
        assertEquals("2", pref(settings, R.string.pref_key_print_no).getSummary());
        // Entry 0 stores "14" and maps to font type 1; entry 3 maps to font type 2.
        choose(settings, R.string.app_font_size, 0);
        assertEquals("14", stored(R.string.app_font_size));
        assertEquals(1, new UserSessionManager(app).getAppFontType());
        choose(settings, R.string.app_font_size, 3);
        assertEquals(2, new UserSessionManager(app).getAppFontType());
        choose(settings, R.string.serial_keyboard, 1);
        assertEquals("Text", stored(R.string.serial_keyboard));

        // Text preferences open an edit dialog; its text is set and OK pressed, as a user would.
        EditTextPreference subTotal = (EditTextPreference) open(settings, R.string.pref_key_sub_total);
        subTotal.getEditText().setText("Net");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartUpJobsTest.idle();
        assertEquals("Net", stored(R.string.pref_key_sub_total));
        assertEquals("Net", subTotal.getSummary());

        // 14:05 is shown as "02:05 PM" and 2:30 as "02:30 AM", in 12-hour form with a leading
        // zero.
        pickTime(settings, R.string.pref_key_start_time, 14, 5);
        pickTime(settings, R.string.pref_key_end_time, 2, 30);
        assertEquals("02:05 PM", new UserSessionManager(app).getKeyStartTime());
        assertEquals("02:30 AM", new UserSessionManager(app).getKeyEndTime());
        assertEquals("02:05 PM", pref(settings, R.string.pref_key_start_time).getSummary());

        // From the before-login settings, back finishes the screen and returns to login.
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        assertTrue(follow(settings) instanceof LoginPage);
    }

    @Test
    public void aNewLanguageRestartsTheScreenInItAndTheSameOneDoesNot() {
        Activity settings = settingsFromLogin();
        // Entry 0 is the language already in use, so the screen stays open.
        choose(settings, R.string.app_language, 0);
        assertFalse(settings.isFinishing());
        // Choosing another language stores "es" and restarts the settings screen. The new screen's
        // title is "Ajustes" and it keeps the before-login flag.
        choose(settings, R.string.app_language, 1);
        assertEquals("es", stored(R.string.app_language));
        assertTrue(settings.isFinishing());
        Activity again = follow(settings);
        assertTrue(again instanceof SettingPage);
        assertEquals("Ajustes", title(again));
        assertTrue(again.getIntent().getBooleanExtra(SettingPage.INTENT_KEY_IS_BEFORE_LOGIN, false));
    }

    @Test
    public void printerEntriesOpenThePrinterSetUpAndTheSystemEntryItsPage() {
        Activity settings = settingsFromLogin();
        int[] keys = {R.string.pref_key_printer, R.string.pref_key_kot_printer, R.string.pref_key_label_printer};
        String[] types = {PrinterSettingActivity.PRINTER_TYPE_RECEIPT, PrinterSettingActivity.PRINTER_TYPE_KOT, PrinterSettingActivity.PRINTER_TYPE_LABEL};
        // Each of the three printer rows starts the printer set-up with its own type extra.
        // getNextStartedActivity takes each start off the queue, so every loop pass checks the
        // start that its own tap caused.
        for (int i = 0; i < 3; i++) {
            open(settings, keys[i]);
            Intent next = shadowOf(settings).getNextStartedActivity();
            assertEquals(PrinterSettingActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(types[i], next.getStringExtra(PrinterSettingActivity.PRINTER_TYPE));
        }
        // The system row opens the write-settings page and leaves the settings screen open.
        open(settings, R.string.pref_key_enable_system_setting);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
        assertFalse(settings.isFinishing());
    }

    @Test
    public void settingsAfterLoginReturnToTheTables() {
        Activity tables = login("admin", "admin");
        shadowOf(tables).clickMenuItem(R.id.setting);
        Activity settings = follow(tables);
        // The extra defaults to true here, so reading false shows it was explicitly set to false
        // after login.
        assertFalse(settings.getIntent().getBooleanExtra(SettingPage.INTENT_KEY_IS_BEFORE_LOGIN, true));
        StartUpJobsTest.idle();
        // The up button finishes settings and returns to the tables.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
        assertTrue(follow(settings) instanceof RestaurantList);
    }

    // The server set-up from the settings
    @Test
    public void theServerEntryReopensTheServerSetUp() {
        Activity settings = settingsFromLogin();
        // The summary shows only the host, while the set-up field below holds host:port.
        assertEquals("127.0.0.1", pref(settings, R.string.pref_key_server).getSummary());
        // Opening the server row finishes settings and starts the server set-up with the current
        // address filled in; back returns to settings.
        open(settings, R.string.pref_key_server);
        assertTrue(settings.isFinishing());
        Activity setUp = follow(settings);
        assertTrue(setUp instanceof APIKEYURL);
        assertEquals("127.0.0.1:" + server.port(), ((android.widget.TextView) setUp.findViewById(R.id.edt_server)).getText().toString());
        setUp.onBackPressed();
        assertTrue(follow(setUp) instanceof SettingPage);
    }

    @Test
    public void aConfirmedThemeIsAppliedAndLaterScreensOpenInIt() {
        Activity settings = settingsFromLogin();
        open(settings, R.string.pref_key_theme);
        assertTrue(settings.isFinishing());
        Activity themes = follow(settings);
        assertTrue(themes instanceof ThemePage);
        RecyclerView grid = themes.findViewById(R.id.recyclefortheme);
        StartUpJobsTest.idle();

        // Tile 19 asks for confirmation under the title "Red".
        StartUpJobsTest.tap(grid, 19);
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Red", ((android.widget.TextView) ask.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Cancelling stores nothing, so the read falls back to -1.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StartUpJobsTest.idle();
        assertEquals(-1, prefs().getInt(app.getString(R.string.pref_key_themes), -1));

        StartUpJobsTest.tap(grid, 19);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartUpJobsTest.idle();
        // Confirming stores 20 for tile 19, finishes the theme grid and restarts it in the new
        // colours.
        assertEquals(20, prefs().getInt(app.getString(R.string.pref_key_themes), -1));
        assertTrue(themes.isFinishing());
        Activity restarted = follow(themes);
        assertEquals(app.getColor(R.color.colorPrimaryrred), primary(restarted));
        // A fresh login screen opens in the stored theme too.
        assertEquals(app.getColor(R.color.colorPrimaryrred), primary(start(LoginPage.class, new Intent(app, LoginPage.class))));

        restarted.onBackPressed();
        Activity back = follow(restarted);
        assertTrue(back instanceof SettingPage);
        // Back from the restarted grid leads to settings that still carry the before-login flag.
        assertTrue(back.getIntent().getBooleanExtra(SettingPage.INTENT_KEY_IS_BEFORE_LOGIN, false));
    }

    /**
     * With resolveRefs true, resolveAttribute follows the theme's colorPrimary reference down to a
     * colour, so data holds the ARGB value, comparable with getColor.
     */
    private static int primary(Activity a) {
        TypedValue v = new TypedValue();
        a.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, v, true);
        return v.data;
    }
}
