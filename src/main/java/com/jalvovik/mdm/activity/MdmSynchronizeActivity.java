/*
 * Screen for sending event logs that are not yet synchronized. It shows how many are eligible and
 * enables the sync button only when that count is above zero and the app is not in demo mode.
 * syncClicked hands off to the inherited synchronizeData. onSyncTaskComplete closes the screen
 * once a TaskResponse comes back with no messages.
 */
package com.jalvovik.mdm.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.task.vo.TaskResponse;

import java.util.ArrayList;

public class MdmSynchronizeActivity extends MdmBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mdm_synchronize);

		Toolbar toolbar = (Toolbar) findViewById(R.id.delivery_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Offset the toolbar below the status bar on Lollipop and later
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
		}
		// Reads the count once, when the screen is created; nothing here refreshes it again.
		refreshCountAndButton();
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	private void refreshCountAndButton() {
		TextView recordCount = (TextView) findViewById(R.id.unsynchronizedRecordsTextView);
		int eventsToSyncCount = getEligibleNotSynchronizedEventLogsCount();
		String countString = eventsToSyncCount + " " + getString(R.string.event_log_records_to_synchronize);
		recordCount.setText(countString);

		Button syncButton = (Button) findViewById(R.id.syncButton);

		// Example: 5 pending records in demo mode still leave the button disabled, and the demo
		// notice is shown beneath it.
		if (eventsToSyncCount == 0 || isDemoMode()) {
			syncButton.setEnabled(false);
		} else {
			syncButton.setEnabled(true);
		}

		if (isDemoMode()) {
			TextView syncStatus = ((TextView) findViewById(R.id.syncButtonCommentsTextView));
			syncStatus.setText(getString(R.string.sync_unavailable_demo));
		} else {
			((TextView) findViewById(R.id.syncButtonCommentsTextView)).setText("");
		}
	}

	public void syncClicked(View view) {
		// These named locals only label the positional arguments passed to synchronizeData.
		boolean navigateTo = true;
		boolean ignoreDriverID = true;
		boolean finishAppOnSync = false;

		synchronizeData(navigateTo, ignoreDriverID, finishAppOnSync);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			// Returning true consumes the up event so the superclass does not handle it as well.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSyncTaskComplete(Object taskResponse) {
		// The base handling runs first. The screen stays open when the response carries messages
		// or is not a TaskResponse.
		super.onSyncTaskComplete(taskResponse);
		if ((taskResponse instanceof TaskResponse)) {
			TaskResponse response = (TaskResponse) taskResponse;
			ArrayList<String> messages = response.getMessages();

			if (messages == null || messages.isEmpty()) {
				finish();
			}
		}
	}
}
