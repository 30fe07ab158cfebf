/*
 * Hosts the settings screen, where an embedded preference fragment shows stored values as
 * summaries, opens sub-screens for server, theme and printers, and stores shift start and end
 * times. The activity reads a before-login flag from its intent. On back or up it finishes and
 * opens either the login screen or the restaurant list according to that flag. Every bound
 * preference goes through one change listener that formats the summary, sets a font type from the
 * chosen size and restarts the activity when the language changes. Printer summaries are rebuilt
 * from the session on each fragment resume, and a flag keeps the first round of bindings from
 * causing a restart.
 */
package com.ralvevio.pos.restaurant.setting;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TimePicker;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.activities.APIKEYURL;
import com.ralvevio.pos.restaurant.activities.LoginPage;
import com.ralvevio.pos.restaurant.activities.PrinterSettingActivity;
import com.ralvevio.pos.restaurant.activities.RestaurantList;
import com.ralvevio.pos.restaurant.activities.ThemePage;
import com.ralvevio.pos.restaurant.activities.UserSessionManager;
import com.ralvevio.pos.restaurant.base.BaseActivity;
import com.ralvevio.pos.restaurant.listutils.model.PrinterList;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

public class SettingPage extends BaseActivity {
    /**
     * Intent extra key that onResume reads and that the server and theme handlers pass on; when
     * the extra is absent, the screen behaves as if it was opened before login.
     */
    public static String INTENT_KEY_IS_BEFORE_LOGIN = "before_login";
    boolean is_before_login = true;
    /**
     * Matches four dotted numbers, each 0 to 255, followed by a colon and a port of one or more
     * digits; the change listener uses it to show only the address part of such a value.
     */
    private static final String IPADDRESS_WITH_PORT_PATTERN = "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
            "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
            "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
            "([01]?\\d\\d?|2[0-4]\\d|25[0-5]):(\\d+)$";

    /**
     * Only sets the layout and the title here; the preference fragment is attached in onResume
     * instead.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settingpage);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.action_bar_title_settings);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The fragment is replaced on every resume, so a fresh MyPreferenceFragment, with its
        // onCreate flag set back to true, is built each time the screen returns to the foreground.
        getFragmentManager().beginTransaction().replace(R.id.settinglayout, new MyPreferenceFragment()).commit();
        // Read after the fragment swap; a missing extra defaults to true, which sends the user to
        // LoginPage on back or up.
        is_before_login = getIntent().getBooleanExtra(INTENT_KEY_IS_BEFORE_LOGIN, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button acts like back: it finishes, opens the screen chosen by is_before_login
        // and slides out to the right.
        if (item.getItemId() == android.R.id.home) {
            finish();
            movepage();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Chooses where to go on leaving: LoginPage when the flag is true, RestaurantList otherwise.
     */
    private void movepage() {
        if(is_before_login){
            startActivity(new Intent(getApplicationContext(), LoginPage.class));
        }else{
            startActivity(new Intent(getApplicationContext(), RestaurantList.class));
        }
    }

    /**
     * Does not call super; it finishes and starts the target screen itself, so the destination
     * depends on the flag and not on the back stack.
     */
    @Override
    public void onBackPressed() {
        finish();
        movepage();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }


    /**
     * Holds the preference tree loaded from R.xml.setting. The session manager supplies the stored
     * printer and shift values, and onCreate records whether the first resume has finished.
     */
    public static class MyPreferenceFragment extends PreferenceFragment {
        private UserSessionManager session;
        private String server_url;
        /**
         * Stays true until the end of the first onResume; while it is true, a language value does
         * not restart the activity, because those calls come from initial binding rather than from
         * the user.
         */
        private boolean onCreate = true;
        /**
         * Start values for the time picker; they are reset to the current time whenever the start
         * or end entry is clicked, and both pickers share them.
         */
        int hour, minute;

        /**
         * Attaches the shared listener and calls it once right away with the stored string, so the
         * summary shows the saved value before any edit; a null result from findPreference is
         * skipped.
         */
        private void bindPreferenceSummaryToValue(Preference preference) {
            if (preference != null) {
                preference.setOnPreferenceChangeListener(getsBindPreferenceSummaryToValueListener);
                getsBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                        PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                                .getString(preference.getKey(), ""));
            }
        }

        /**
         * The framework calls this when the user edits a preference, and
         * bindPreferenceSummaryToValue calls it directly; returning true lets the framework save
         * the new value.
         */
        private Preference.OnPreferenceChangeListener getsBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                String stringValue = value.toString();
                // For the language key the summary still holds the previous choice at this point,
                // because setSummary below has not run yet; capturing it here allows a comparison
                // after the new summary is set.
                boolean languageChanged = preference.getKey().equals(preference.getContext().getResources().getString(R.string.app_language));
                String old_language = null;
                if (languageChanged) {
                    old_language = preference.getSummary().toString();
                }
                if (preference instanceof ListPreference) {
                    ((SettingPage) preference.getContext()).hidebar();
                    ListPreference listPreference = (ListPreference) preference;
                    // findIndexOfValue returns -1 for a value not among the entry values, such as
                    // the empty default when nothing is stored, and the summary is then cleared to
                    // null.
                    int prefIndex = listPreference.findIndexOfValue(stringValue);
                    preference.setSummary(prefIndex >= 0 ? listPreference.getEntries()[prefIndex] : null);

                    // The font type comes from the displayed entry text: a summary of Tiny or
                    // Small gives type 1, and any other entry gives type 2.
                    if (preference.getKey().equals(preference.getContext().getResources().getString(R.string.app_font_size))) {
                        String value1 = preference.getSummary().toString();
                        if (value1.trim().equals("Tiny") || value1.trim().equals("Small")) {
                            session.setAppFontType(1);// Font 1
                        } else {
                            session.setAppFontType(2);// Font 2
                        }
                    }
                    if (preference.getKey().equals(preference.getContext().getResources().getString(R.string.app_language))) {
                        // Restart only when the user changes the language, not on first binding.
                        if (!onCreate) {
                            String new_language = preference.getSummary().toString();
                            // Compares the trimmed entry texts, so rebinding the already saved
                            // value from onResume or onPause finds them equal and does not
                            // restart.
                            if (!old_language.trim().equals(new_language.trim())) {
                                recreateActivity();
                            }
                        }
                    }
                } else if (preference instanceof EditTextPreference) {
                    // Edit text values are shown exactly as stored.
                    preference.setSummary(stringValue);
                } else {
                    // Any other preference type shows its stored string, except that a value of
                    // the form a.b.c.d:port shows only a.b.c.d.
                    if (Pattern.compile(IPADDRESS_WITH_PORT_PATTERN).matcher(stringValue).matches()) {
                        // The pattern allows exactly one colon, so val[0] is the address and
                        // val[1] is the port.
                        String[] val = stringValue.split(":");
                        Log.d("POS_WITH_PORT2", stringValue);
                        // IP with PORT.
                        stringValue = val[0]; // Show only ip.
                    }
                    preference.setSummary(stringValue);
                }
                return true;
            }
        };

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The XML must be loaded before any findPreference call below, and session must exist
            // before binding, because the font size binding writes the font type to it.
            addPreferencesFromResource(R.xml.setting);
            session = new UserSessionManager(getActivity());
            server_url = getResources().getString(R.string.server_url);
            // These bindings run while onCreate is still true, so the language entry cannot cause
            // a restart here.
            bindPreferenceSummaryToValue(findPreference(getString(R.string.pref_key_server)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.pref_key_sub_total)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.pref_key_timer)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.pref_key_print_no)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.app_font_size)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.app_language)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.serial_keyboard)));

            // Opens the server URL screen and closes settings; the extra is forced to true
            // whichever way settings was opened.
            findPreference(getString(R.string.pref_key_server)).setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            Intent intent = new Intent(getActivity(), APIKEYURL.class);
                            intent.putExtra(INTENT_KEY_IS_BEFORE_LOGIN, true);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                            getActivity().finish();
                            return true;
                        }
                    }
            );


            // Closes settings before opening the theme screen and forwards this activity's own
            // before-login flag, so the flag survives the step to the theme screen.
            findPreference(getString(R.string.pref_key_theme)).setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            getActivity().finish();
                            Intent intent2 = new Intent(getActivity(), ThemePage.class);
                            intent2.putExtra(INTENT_KEY_IS_BEFORE_LOGIN,
                                    getActivity().getIntent().getBooleanExtra(INTENT_KEY_IS_BEFORE_LOGIN, true)
                            );
                            getActivity().startActivity(intent2);
                            getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                            return true;
                        }
                    }
            );


            // Opens the shared printer settings activity in receipt mode without finishing
            // settings, so on return onResume rebuilds the printer summary; returning false leaves
            // the click to default handling.
            findPreference(getString(R.string.pref_key_printer)).setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            Intent intent = new Intent(getActivity(), PrinterSettingActivity.class);
                            intent.putExtra(PrinterSettingActivity.PRINTER_TYPE, PrinterSettingActivity.PRINTER_TYPE_RECEIPT);
                            getActivity().startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.slide_in_left,
                                    R.anim.slide_out_right);
                            return false;
                        }
                    }
            );

            // Works the same as the receipt printer entry, with the KOT printer type.
            findPreference(getString(R.string.pref_key_kot_printer)).setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            Intent intent = new Intent(getActivity(), PrinterSettingActivity.class);
                            intent.putExtra(PrinterSettingActivity.PRINTER_TYPE, PrinterSettingActivity.PRINTER_TYPE_KOT);
                            getActivity().startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.slide_in_left,
                                    R.anim.slide_out_right);
                            return false;
                        }
                    }
            );
            // Works the same as the receipt printer entry, with the label printer type.
            findPreference(getString(R.string.pref_key_label_printer)).setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            Intent intent = new Intent(getActivity(), PrinterSettingActivity.class);
                            intent.putExtra(PrinterSettingActivity.PRINTER_TYPE, PrinterSettingActivity.PRINTER_TYPE_LABEL);
                            getActivity().startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.slide_in_left,
                                    R.anim.slide_out_right);
                            return false;
                        }
                    }
            );

            Preference pref_system_setting = findPreference(getString(R.string.pref_key_enable_system_setting));
            // Settings.ACTION_MANAGE_WRITE_SETTINGS exists from API 23 (M); on older releases the
            // entry is disabled instead of getting a click handler.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pref_system_setting.setOnPreferenceClickListener(
                        new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                startActivity(intent);
                                return true;
                            }
                        }
                );
            } else {
                findPreference(getString(R.string.pref_key_enable_system_setting)).setEnabled(false);
            }
            // The host is cast to SettingPage to read diagonalInches, so inside any other activity
            // this cast would throw ClassCastException.
            SettingPage ac = (SettingPage) getActivity();
            CheckBoxPreference displayCategory = (CheckBoxPreference) findPreference(getString(R.string
                    .pref_key_display_category));
            // The display category starts disabled and is enabled only when diagonalInches is at
            // least 6.5; exactly 6.5 enables it.
            displayCategory.setEnabled(false);
            if (ac.diagonalInches >= 6.5) {
                displayCategory.setEnabled(true);
            }
            Preference start = findPreference(getString(R.string.pref_key_start_time));
            start.setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // The picker opens at the current time, not at the saved start time.
                            Calendar mcurrentTime = Calendar.getInstance();
                            hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                            minute = mcurrentTime.get(Calendar.MINUTE);
                            TimePickerDialog mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                                    UserSessionManager sessionManager = new UserSessionManager(getActivity());
                                    // Builds an H:m string with no zero padding: 13 and 5 give
                                    // 13:5, which HH:mm parses as five past one in the afternoon,
                                    // and hh:mm a then stores as 01:05 PM under an English locale.
                                    String str = String.valueOf(selectedHour) + ":" + String.valueOf(selectedMinute);
                                    DateFormat isoFormat = new SimpleDateFormat("HH:mm");
                                    DateFormat dateformat = new SimpleDateFormat("hh:mm a");
                                    Date outdate = null;
                                    try {
                                        outdate = isoFormat.parse(str);
                                        // The 12-hour text is saved and the summary is read back
                                        // from the session, so it shows exactly what was stored.
                                        sessionManager.setKeyStartTime(dateformat.format(outdate));
                                        findPreference(getString(R.string.pref_key_start_time)).setSummary(sessionManager.getKeyStartTime());
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, hour, minute, false);// 12 hour time
                            mTimePicker.show();
                            // Returns false so default click handling still runs after the dialog
                            // is shown.
                            return false;
                        }
                    }
            );

            // Follows the same flow as the start time, but saves with setKeyEndTime and updates
            // the end time entry.
            Preference end = findPreference(getString(R.string.pref_key_end_time));
            end.setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            Calendar mcurrentTime = Calendar.getInstance();
                            hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                            minute = mcurrentTime.get(Calendar.MINUTE);
                            TimePickerDialog mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                                    UserSessionManager sessionManager = new UserSessionManager(getActivity());
                                    String str = String.valueOf(selectedHour) + ":" + String.valueOf(selectedMinute);
                                    DateFormat isoFormat = new SimpleDateFormat("HH:mm");
                                    DateFormat dateformat = new SimpleDateFormat("hh:mm a");
                                    Date outdate = null;
                                    try {
                                        outdate = isoFormat.parse(str);
                                        sessionManager.setKeyEndTime(dateformat.format(outdate));
                                        findPreference(getString(R.string.pref_key_end_time)).setSummary(sessionManager.getKeyEndTime());
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, hour, minute, false);// 12 hour time
                            mTimePicker.show();
                            return false;
                        }
                    }
            );

        }

        /**
         * Rebinds the value summaries, then rebuilds the three printer summaries and both shift
         * times from the session on every resume; pref_key_sub_total is bound only in onCreate.
         */
        @Override
        public void onResume() {
            super.onResume();
            bindPreferenceSummaryToValue(findPreference(getString(R.string.pref_key_server)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.pref_key_timer)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.pref_key_print_no)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.app_font_size)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.app_language)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.serial_keyboard)));


            // Receipt printer summary: the label plus, in parentheses, the MAC address for a
            // Bluetooth printer or the IP for network and utility printers, when that value is
            // non-empty.
            String msg = session.getKeyPrinterLabel();//printer_label
            // A Bluetooth priority with a null or empty MAC fails this test and is then checked
            // against the branches that follow.
            if (session.getKeyPrinterPriority() == PrinterList.BT_PRINTER
                    && session.getKeyPrinterMacAddress() != null &&
                    !session.getKeyPrinterMacAddress().equals("")
                    ) {
                msg = msg + " (" + session.getKeyPrinterMacAddress() + ")";
            } else if (session.getKeyPrinterPriority() == PrinterList.GEN_PRINTER
                    || session.getKeyPrinterPriority() == PrinterList.EPSON_PRINTER
                    ) {
                // GEN and EPSON read the same IP setting; without it the label is shown alone.
                if (session.getKeyPrinterIpAddress() != null && !session.getKeyPrinterIpAddress()
                        .equals("")) {
                    msg = msg + " (" + session.getKeyPrinterIpAddress() + ")";
                }
            } else if(session.getKeyPrinterPriority() == PrinterList.UTILITY_PRINTER){
                // TextUtils.isEmpty treats null and empty alike here.
                if(!TextUtils.isEmpty(session.getKeyPrinterUtilityIpAddress())){
                    msg =msg + " ("+session.getKeyPrinterUtilityIpAddress()+")";
                }

            }else if (session.getKeyPrinterPriority() == PrinterList.DEFAULT || session.getKeyPrinterPriority() == PrinterList.AND_PRINT_SERVICE) {
                // These printers show the label alone.
            } else {
                // Any priority not named above replaces the label with the prompt to set a
                // printer.
                msg = getString(R.string.msg_set_printer);
            }
            findPreference(getString(R.string.pref_key_printer)).setSummary(msg);


            // The KOT summary follows the same rules as the receipt summary, using the KOT session
            // values and reusing msg.
            msg = session.getKeyKotPrinterLabel();//printer_label

            if (session.getKeyKotPrinterPriority() == PrinterList.BT_PRINTER
                    && session.getKeyKotPrinterMacAddress() != null &&
                    !session.getKeyKotPrinterMacAddress().equals("")
                    ) {
                msg = msg + " (" + session.getKeyKotPrinterMacAddress() + ")";
            } else if (session.getKeyKotPrinterPriority() == PrinterList.GEN_PRINTER
                    || session.getKeyKotPrinterPriority() == PrinterList.EPSON_PRINTER
                    ) {
                if (session.getKeyKotPrinterIpAddress() != null && !session
                        .getKeyKotPrinterIpAddress().equals("")) {
                    msg = msg + " (" + session.getKeyKotPrinterIpAddress() + ")";
                }
            } else if(session.getKeyKotPrinterPriority() == PrinterList.UTILITY_PRINTER){
                if(!TextUtils.isEmpty(session.getKeyKOTPrinterUtilityIpAddress())){
                    msg =msg + " ("+session.getKeyKOTPrinterUtilityIpAddress()+")";
                }

            }else if (session.getKeyKotPrinterPriority() == PrinterList.DEFAULT || session.getKeyKotPrinterPriority() == PrinterList.AND_PRINT_SERVICE) {
                // These printers show the label alone.
            } else {
                msg = getString(R.string.msg_set_printer);
            }
            findPreference(getString(R.string.pref_key_kot_printer)).setSummary(msg);

            // The label printer recognises only GEN and Bluetooth, so every other priority,
            // DEFAULT included, shows the set-printer prompt.
            msg = session.getKeyLabelPrinterLabel();//printer_label
            if (session.getKeyLabelPrinterPriority() == PrinterList.GEN_PRINTER) {
                if (session.getKeyLabelPrinterIpAddress() != null && !session
                        .getKeyLabelPrinterIpAddress()
                        .equals("")) {
                    msg = msg + " (" + session.getKeyLabelPrinterIpAddress() + ")";
                }
            } else if (session.getKeyLabelPrinterPriority() == PrinterList.BT_PRINTER) {
                if (!TextUtils.isEmpty(session.getKeyLabelPrinterMacAddress())) {
                    msg = msg + " (" + session.getKeyLabelPrinterMacAddress() + ") ";
                }
            } else {
                msg = getString(R.string.msg_set_printer);
            }
            findPreference(getString(R.string.pref_key_label_printer)).setSummary(msg);
            // Shift times are shown in the 12-hour text the time pickers stored.
            findPreference(getString(R.string.pref_key_start_time)).setSummary(session
                    .getKeyStartTime
                            ());
            findPreference(getString(R.string.pref_key_end_time)).setSummary(session.getKeyEndTime());
            // Cleared last, after the language binding above, so only later changes by the user
            // can restart the activity.
            onCreate = false;
        }

        /**
         * Rebinds the same value summaries from the saved values; the listener compares against
         * the current summary, so rebinding a saved language causes no restart.
         */
        @Override
        public void onPause() {
            super.onPause();
            bindPreferenceSummaryToValue(findPreference(getString(R.string.pref_key_server)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.pref_key_timer)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.app_font_size)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.app_language)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.pref_key_print_no)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.serial_keyboard)));

        }

        /**
         * Restarts the host with its original intent, which keeps the before-login extra, and
         * turns off the transition animation.
         */
        public void recreateActivity() {
            Intent intent = getActivity().getIntent();
            getActivity().finish();
            startActivity(intent);
            getActivity().overridePendingTransition(0, 0);
        }
    }
}
