/*
 * Lets the user pick one of twenty color themes from a grid, then stores the choice and restarts
 * this screen. onCreate sizes the grid, binds an adapter to the shared themeLists, fills that list
 * through prepareColorData, and attaches a touch listener. A tap opens a confirmation dialog for
 * the tapped entry. Apply writes the entry's number through Utility.setTheme and then calls
 * recreateActivity, which relaunches this activity as the root of a cleared task. Leaving by the
 * Up button or Back finishes this screen and opens SettingPage, passing the before-login flag on
 * with a default of true.
 */
package com.ralvevio.pos.restaurant.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.base.BaseActivity;
import com.ralvevio.pos.restaurant.listutils.adapter.ThemeAdapter;
import com.ralvevio.pos.restaurant.listutils.model.ThemeList;
import com.ralvevio.pos.restaurant.setting.SettingPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Theme picker screen; its list holds one entry per selectable theme, in the order the grid shows
 * them.
 */
public class ThemePage extends BaseActivity {

    RecyclerView recyclerView;
    public ThemeAdapter themeAdapter;
    /**
     * Shared by the adapter and the click listener. The grid position indexes it directly, so the
     * order in which prepareColorData adds entries is both the display order and the order that
     * taps resolve to.
     */
    private List<ThemeList> themeLists = new ArrayList<>();
    /**
     * One builder is reused for every tap. Each tap sets the message and both buttons again before
     * create, so no state from an earlier tap carries over.
     */
    AlertDialog.Builder builder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.themepage);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.action_bar_title_theme);
        }
        recyclerView = (RecyclerView) findViewById(R.id.recyclefortheme);// here find the id of recycler view
        // Uses five columns when the inherited diagonalInches is at least 6.5, when the device
        // model matches the configured model string ignoring case, or when isAsTablet reports
        // true. Otherwise it uses two columns.
        if (diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet()) {
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL));  // grid layout
        } else {
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));  // grid layout
        }
        // The adapter wraps this same list instance. Entries added afterwards by prepareColorData
        // appear once that method calls notifyDataSetChanged.
        themeAdapter = new ThemeAdapter(themeLists); //themelist adapter
        recyclerView.setAdapter(themeAdapter);
        // Must run after themeAdapter is assigned, because prepareColorData ends by calling
        // themeAdapter.notifyDataSetChanged; called earlier, that call would hit a null field.
        prepareColorData();
        builder = new AlertDialog.Builder(this);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(ThemePage.this, recyclerView, new RecyclerTouchListener.ClickListener() {

            @Override
            public void onClick(View view, final int position) {

                // Captured as final so the dialog callback applies the entry that was tapped, not
                // whatever is tapped later.
                final ThemeList theme = themeLists.get(position);
                // Not cancelable, so the dialog closes only through Apply or Cancel, not by Back
                // or by tapping outside it.
                builder.setMessage(R.string.theme_change).setCancelable(false)
                        .setPositiveButton(R.string.lbl_apply, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // Stores the entry's own number, not the grid position: tapping
                                // position 8 stores 9.
                                Utility.setTheme(getApplicationContext(), theme.getNumber());
                                // Restarting is what makes the stored theme take effect on this
                                // screen; without it the old colors stay until the next launch.
                                recreateActivity();

                            }
                        })
                        .setNegativeButton(R.string.lbl_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                //  Action for 'NO' Button
                                dialog.cancel();

                            }
                        });
                //Creating dialog box
                AlertDialog alert = builder.create();
                // The title is set on the built dialog rather than on the builder, so it shows the
                // tapped theme's name.
                alert.setTitle(theme.getTitle());
                alert.show();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up is handled like Back: this screen finishes and SettingPage opens with the pop
        // animations.
        if (item.getItemId() == android.R.id.home) {
            finish();
            Intent intent = new Intent(getApplicationContext(), SettingPage.class);
            // Passes on the flag this screen was started with; if it was never set, SettingPage
            // receives true.
            intent.putExtra(SettingPage.INTENT_KEY_IS_BEFORE_LOGIN, getIntent().getBooleanExtra(SettingPage.INTENT_KEY_IS_BEFORE_LOGIN, true));
            startActivity(intent);
            overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
        }
        // Still defers to the superclass for every item, including home, and returns its result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back leads to a fresh SettingPage with the same flag and animation as Up, instead of
        // only returning to the previous screen.
        super.onBackPressed();
        finish();
        Intent intent = new Intent(getApplicationContext(), SettingPage.class);
        intent.putExtra(SettingPage.INTENT_KEY_IS_BEFORE_LOGIN, getIntent().getBooleanExtra(SettingPage.INTENT_KEY_IS_BEFORE_LOGIN, true));
        startActivity(intent);
        overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
    }


    /**
     * Adds twenty entries numbered 1 to 20 in grid order, each with a primary color, an accent
     * color and a localized title. It does not clear the list, so a second call would append a
     * second copy of all twenty.
     */
    private void prepareColorData() {

        ThemeList themeList = new ThemeList(1, R.color.colorPrimaryblack, R.color.colorAccentblack, getString(R.string.theme_near_black));
        themeLists.add(themeList);

        themeList = new ThemeList(2, R.color.colorPrimaryDarklivid, R.color.colorAccentDarklivid, getString(R.string.theme_dark_livid));
        themeLists.add(themeList);

        themeList = new ThemeList(3, R.color.colorPrimaryRoyalBlue, R.color.colorAccentRoyalBlue, getString(R.string.theme_royal_blue));
        themeLists.add(themeList);

        themeList = new ThemeList(4, R.color.colorPrimaryDarkGray, R.color.colorAccentDarkGray, getString(R.string.theme_dark_gray));
        themeLists.add(themeList);

        themeList = new ThemeList(5, R.color.colorPrimaryGray, R.color.colorAccentGray, getString(R.string.theme_gray));
        themeLists.add(themeList);

        themeList = new ThemeList(6, R.color.colorPrimaryDimGray, R.color.colorAccentDimGray, getString(R.string.theme_dim_gray));
        themeLists.add(themeList);

        themeList = new ThemeList(7, R.color.colorPrimaryBlueGray, R.color.colorAccentBlueGray, getString(R.string.theme_blue_gray));
        themeLists.add(themeList);

        themeList = new ThemeList(8, R.color.colorPrimaryBrown, R.color.colorAccentBrown, getString(R.string.theme_brown));
        themeLists.add(themeList);

        themeList = new ThemeList(9, R.color.colorPrimaryDeepOrange, R.color.colorAccentDeepOrange, getString(R.string.theme_deep_orange));
        themeLists.add(themeList);

        themeList = new ThemeList(10, R.color.colorPrimaryOrange, R.color.colorAccentOrange, getString(R.string.theme_orange));
        themeLists.add(themeList);

        themeList = new ThemeList(11, R.color.colorPrimaryGreen, R.color.colorAccentGreen, getString(R.string.theme_green));
        themeLists.add(themeList);

        themeList = new ThemeList(12, R.color.colorPrimaryteel, R.color.colorAccentteel, getString(R.string.theme_teal));
        themeLists.add(themeList);

        themeList = new ThemeList(13, R.color.colorPrimaryCyan, R.color.colorAccentCyan, getString(R.string.theme_cyan));
        themeLists.add(themeList);

        themeList = new ThemeList(14, R.color.colorPrimaryLightBlue, R.color.colorAccentLightBlue, getString(R.string.theme_light_blue));
        themeLists.add(themeList);

        themeList = new ThemeList(15, R.color.colorPrimaryBlue, R.color.colorAccentBlue, getString(R.string.theme_blue));
        themeLists.add(themeList);

        themeList = new ThemeList(16, R.color.colorPrimaryIndigo, R.color.colorAccentIndigo, getString(R.string.theme_indigo));
        themeLists.add(themeList);

        themeList = new ThemeList(17, R.color.colorPrimaryDeepPurple, R.color.colorAccentDeepPurpleo, getString(R.string.theme_deep_purple));
        themeLists.add(themeList);

        themeList = new ThemeList(18, R.color.colorPrimaryPurple, R.color.colorAccentPurpleo, getString(R.string.theme_purple));
        themeLists.add(themeList);

        themeList = new ThemeList(19, R.color.colorPrimaryPink, R.color.colorAccentPink, getString(R.string.theme_pink));
        themeLists.add(themeList);

        themeList = new ThemeList(20, R.color.colorPrimaryrred, R.color.colorAccentred, getString(R.string.theme_red));
        themeLists.add(themeList);

        // Tells the adapter the list was filled after it was bound, so the grid draws all twenty
        // entries.
        themeAdapter.notifyDataSetChanged();

    }

    //Recreate current activity.
    public void recreateActivity() {

        // Reuses the intent that started this screen, so its extras survive the restart. The
        // before-login flag is written back with its current value, or true if it was absent.
        Intent intent = getIntent();
        intent.putExtra(SettingPage.INTENT_KEY_IS_BEFORE_LOGIN, getIntent().getBooleanExtra(SettingPage.INTENT_KEY_IS_BEFORE_LOGIN, true));
        // NEW_TASK together with CLEAR_TASK removes the existing activities of the task, so the
        // relaunched screen becomes its new root.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
        startActivity(intent);
        // Zero animations make the restart appear instant instead of sliding.
        overridePendingTransition(0, 0);
    }
}
