/*
 * Two Robolectric checks on the app's resources. One checks that each layout file under
 * src/main/res/layout inflates with the app theme. The other checks that the settings screen
 * opened before login holds the preference keys SettingPage reads. The layout check gathers
 * failures and asserts once at the end, so one run reports every broken layout.
 */
package com.ralvevio.pos.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;

import androidx.appcompat.app.AppCompatActivity;

import com.ralvevio.pos.restaurant.setting.SettingPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void everyLayoutInflates() throws Exception {
        // Built but not set up: only its theme and inflater are used.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).get();
        activity.setTheme(R.style.AppTheme);
        List<String> failed = new ArrayList<>();
        // the app's own layouts (R.layout also holds the libraries')
        for (String file : new File("src/main/res/layout").list()) {
            // Maps the file to its R.layout field by dropping ".xml", e.g. customaddtag.xml gives
            // R.layout.customaddtag; a file with no such field throws NoSuchFieldException, which
            // is checked and fails the test at once.
            String name = file.replace(".xml", "");
            // the phone order screen declares ProductItemFragment, which needs its host's order: the order jobs run it
            if (name.equals("activity_add_data_display_in_phone")) continue;
            try {
                assertNotNull(activity.getLayoutInflater().inflate(R.layout.class.getField(name).getInt(null), null));
            } catch (RuntimeException e) {
                failed.add(name + ": " + e);
            }
        }
        assertTrue(failed.toString(), failed.isEmpty());
    }

    @Test
    public void preferenceScreenHoldsTheKeysSettingPageLooksUp() {
        // The extra opens the page in its before-login mode, the path this check covers.
        SettingPage page = Robolectric.buildActivity(SettingPage.class,
                new Intent().putExtra(SettingPage.INTENT_KEY_IS_BEFORE_LOGIN, true)).setup().get();
        PreferenceFragment screen = (PreferenceFragment) page.getFragmentManager().findFragmentById(R.id.settinglayout);
        assertTrue(screen.findPreference(page.getString(R.string.pref_key_display_category)) instanceof CheckBoxPreference);
        ListPreference fontSize = (ListPreference) screen.findPreference(page.getString(R.string.app_font_size));
        // The default value must be the same string that adapters such as BookedRoomAdapter fall
        // back to when reading this key.
        assertEquals(page.getString(R.string.default_font_size), fontSize.getValue());
        for (int key : new int[]{R.string.pref_key_server, R.string.pref_key_theme, R.string.pref_key_printer,
                R.string.pref_key_kot_printer, R.string.pref_key_label_printer, R.string.pref_key_enable_system_setting,
                R.string.pref_key_start_time, R.string.pref_key_end_time, R.string.pref_key_sub_total,
                R.string.pref_key_timer, R.string.pref_key_print_no, R.string.app_language, R.string.serial_keyboard}) {
            // The key string is the assertion message, so a failure names the missing key.
            assertNotNull(page.getString(key), screen.findPreference(page.getString(key)));
        }
    }
}
