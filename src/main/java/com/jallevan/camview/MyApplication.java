/*
 * Keeps a static handle to the running Application, which is null until onCreate sets it, and a
 * list of activities that only grows. msgDialog is a static helper that shows a message given as a
 * resource id.
 */
package com.jallevan.camview;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {

	private static MyApplication instance;
	private List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/** Shows the string resource whose id the text holds, with an OK button. */
	public static void msgDialog(Context context, String text) {
		// A text that is not an integer throws NumberFormatException; for example,
		// String.valueOf(R.string.ok) shows the OK string.
		new AlertDialog.Builder(context)
				.setMessage(context.getString(Integer.parseInt(text)))
				.setPositiveButton(R.string.ok, null).show();
	}
}
