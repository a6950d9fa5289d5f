/*
 * Shows a plain activity using R.layout.alert and fills its text view with the dialog_content
 * string when created.
 */
package com.ixteza;

import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

public class MyDialog extends SherlockActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.alert);
	    TextView messageText = (TextView)findViewById(R.id.text);
	    messageText.setText(R.string.dialog_content);
	}
	

}
