/*
 * Shows the installed app's version name and the server version MdmService reports, filling two
 * text views once in onCreate; the toolbar's up arrow closes the screen.
 */
package com.jalvovik.mdm.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.service.MdmService;

/**
 * About screen: the app's version and the version of the server it last talked to.
 */
public class MdmAboutActivity extends MdmBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mdm_about);
        Toolbar toolbar = (Toolbar) findViewById(R.id.delivery_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Pads the toolbar's top by the height getStatusBarHeight() returns, so its content starts
        // below the status bar.
        toolbar.setPadding(0, getStatusBarHeight(), 0, 0);

        // Stays empty when the own-package lookup fails, so the text view then shows nothing
        // rather than null.
        String appVersion = "";
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("MdmAboutActivity", "Own package not found", e);
        }
        ((TextView) findViewById(R.id.appVersionTextView)).setText(appVersion);
        ((TextView) findViewById(R.id.serverVersionTextView)).setText(
                MdmService.getVersion() == null ? "" : MdmService.getVersion().toString());
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
