/*
 * Shows one alert that offers the store page of whichever of Play services or Maps is absent. The
 * result starts as RESULT_CANCELED and turns to RESULT_OK only after the store link is opened, and
 * any dismissal of the alert finishes the activity.
 */
package com.ixteza;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Tells the user that Google Play services and Google Maps are needed and offers the store page of
 * the one that is missing. Dismissing it answers RESULT_CANCELED, and MyMapActivity then quits.
 */
public class CheckGooglePlayDialog extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is set before the alert exists, so that cancel, back or an outside tap all leave
		// RESULT_CANCELED for the caller.
		setResult(RESULT_CANCELED);

		// Play services are checked first. When they are unavailable their package is offered;
		// otherwise Maps is taken to be the missing one.
		final String missing = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS ? "com.google.android.gms"
				: "com.google.android.apps.maps";

		new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.Title).setMessage(R.string.play_dialog_message)
				.setPositiveButton(R.string.play_dialog_get, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + missing)));
						// This is set after startActivity. The dismissal that follows the button
						// click then finishes the activity with RESULT_OK.
						setResult(RESULT_OK);
					}
				}).setNegativeButton(android.R.string.cancel, null).setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				}).show();
	}
}
