package com.jalvovik.mdm.auth;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.activity.MdmBaseActivity;
import com.jalvovik.mdm.service.MdmService;

/**
 * Settings screen, opened from the login screen's drawer: the web service URL (preference
 * WebServicesUrl, used from the next server call on) and whether the server load test is offered
 * in the main menu (preference isLoadTestEnabled).
 */
public class JalvovikConfigurationActivity extends AppCompatActivity {
    private static final String WEB_SERVICES_URL = "WebServicesUrl";

    private SharedPreferences preferences;
    private EditText urlEditText;
    private CheckBox loadTestCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jalvovik_configuration);
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        urlEditText = (EditText) findViewById(R.id.webServicesUrlEditText);
        urlEditText.setText(preferences.getString(WEB_SERVICES_URL, ""));
        loadTestCheckBox = (CheckBox) findViewById(R.id.loadTestCheckBox);
        loadTestCheckBox.setChecked(preferences.getBoolean(MdmBaseActivity.IS_LOAD_TEST_ENABLED, false));

        findViewById(R.id.saveSettingsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSettings();
            }
        });
    }

    /**
     * Stores the settings, points the web services at the new URL and closes the screen.
     */
    private void saveSettings() {
        String url = urlEditText.getText().toString().trim();
        preferences.edit()
                .putString(WEB_SERVICES_URL, url)
                .putBoolean(MdmBaseActivity.IS_LOAD_TEST_ENABLED, loadTestCheckBox.isChecked())
                .commit();
        MdmService.setWsdlUrl(url);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
