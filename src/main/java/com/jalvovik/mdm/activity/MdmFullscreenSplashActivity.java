package com.jalvovik.mdm.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Entry screen of the app: goes straight on to the main menu, which has the user sign in when
 * no one is signed in.
 */
public class MdmFullscreenSplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MdmMainMenuActivity.class));
        finish();
    }
}
