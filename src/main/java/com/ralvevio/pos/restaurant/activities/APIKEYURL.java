package com.ralvevio.pos.restaurant.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.ralvevio.pos.restaurant.ExtraMy.CustomEditText;
import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.base.BaseActivity;
import com.ralvevio.pos.restaurant.databasehelper.SqliteDataHelper;
import com.ralvevio.pos.restaurant.setting.SettingPage;

/**
 * Server set-up: stores host[:port][/path] under pref_key_server, from which AppConfig.getAPI
 * builds http(s)://server/api/, then opens LoginPage.
 */
public class APIKEYURL extends BaseActivity implements View.OnClickListener {

    CustomEditText edtServer;
    CheckBox chkSsl;
    Button btnSave;
    UserSessionManager userSessionManager;
    SqliteDataHelper sqliteDataHelper;
    private float fontSize;

    private void initSharedPreferences() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        Resources resources = getResources();
        fontSize = Float.parseFloat(preferences.getString(resources.getString(R.string.app_font_size), resources.getString(R.string.default_font_size)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apikeyurl);

        initSharedPreferences();
        userSessionManager = new UserSessionManager(this);
        sqliteDataHelper = new SqliteDataHelper(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.ui_pref_server);
            actionBar.setDisplayHomeAsUpEnabled(getIntent().getBooleanExtra(SettingPage.INTENT_KEY_IS_BEFORE_LOGIN, false));
        }

        edtServer = (CustomEditText) findViewById(R.id.edt_server);
        edtServer.setTextSize(fontSize);
        edtServer.setText(preferences.getString(getString(R.string.pref_key_server), ""));
        edtServer.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    saveServer();
                    return true;
                }
                return false;
            }
        });

        chkSsl = (CheckBox) findViewById(R.id.chk_ssl);
        chkSsl.setTextSize(fontSize - 4);
        chkSsl.setChecked(userSessionManager.isSSLEnable());

        btnSave = (Button) findViewById(R.id.btn_save_server);
        btnSave.setTextSize(fontSize);
        btnSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_save_server) {
            saveServer();
        }
    }

    private void saveServer() {
        String server = edtServer.getText().toString().trim();
        if (server.equals("")) {
            toastmessage(getString(R.string.err_msg_enter_server));
            return;
        }
        preferences.edit().putString(getString(R.string.pref_key_server), server).commit();
        userSessionManager.setSslEnable(chkSsl.isChecked());
        sqliteDataHelper.insertApi(server);
        userSessionManager.setFirstTimeServer(false);

        Intent intent = new Intent(getApplicationContext(), LoginPage.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opened from the settings (which finished itself), Back returns there; on first set-up it
     * leaves the app.
     */
    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra(SettingPage.INTENT_KEY_IS_BEFORE_LOGIN, false)) {
            Intent intent = new Intent(getApplicationContext(), SettingPage.class);
            intent.putExtra(SettingPage.INTENT_KEY_IS_BEFORE_LOGIN, true);
            startActivity(intent);
        }
        finish();
        overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
    }
}
