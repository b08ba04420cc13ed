/*
 * Finishes any activity built on this class when an "ExitApp" broadcast arrives. onCreate
 * registers the receiver and onDestroy unregisters it, so each instance listens only while it
 * exists.
 */
package com.jallevan.camview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

/**
 * Finishes when the app broadcasts "ExitApp".
 */
public class BaseActivity extends Activity {

	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter("ExitApp");
		// From API 33 the flagged overload is used, and RECEIVER_NOT_EXPORTED keeps out broadcasts
		// sent by other apps.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(exitReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(exitReceiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(exitReceiver);
		super.onDestroy();
	}
}
