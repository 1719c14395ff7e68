/*
 * Error screen that offers to mail a report. The report text comes from the EXTRA_EMAIL_TEXT extra
 * and is sent through a chooser of apps that handle a mailto link with no recipient; exitApp just
 * closes the screen.
 */
package com.jalvovik.mdm.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.jalvovik.mdm.R;

public class MdmUnexpectedErrorActivity extends Activity {
    
	public static String EXTRA_EMAIL_TEXT = "com.jalvovik.mdm.EXTRA_EMAIL_TEXT";
	private String emailText = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mdm_unexpected_error);
	
        emailText = getIntent().getStringExtra(EXTRA_EMAIL_TEXT);
	}
	
	public void sendEmail(View view){
		// The empty mailto address leaves the recipient for the user to fill in. emailText is null
		// if the extra was missing.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(	"mailto",
																				"",
																				null));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.unexpected_error_email_subject));
		emailIntent.putExtra(Intent.EXTRA_TEXT, emailText);
		startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
	}
	
	public void exitApp(View view){
		finish();
	}
}
