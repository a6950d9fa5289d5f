/*
 * Shows an about screen with the app's version and credits in a Roboto Light font, and lets the
 * user share a screenshot of it. onCreate loads the font and theme, then builds the screen once.
 * onCreateOptionsMenu sets up a ShareActionProvider whose intent points at a fixed JPEG in the
 * cache directory, which a FileProvider exposes. The image is written only when a share target is
 * picked: onShareTargetSelected calls getScreen, which renders the window into that same file.
 * onResume re-sets the share intent when the provider already exists, and onStart/onStop report
 * the activity to EasyTracker.
 */
package com.ixteza;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class AboutActivity extends SherlockActivity implements ShareActionProvider.OnShareTargetSelectedListener{
	/**
	 * createShareIntent and getScreen both resolve this name inside getCacheDir(), so the shared
	 * Uri and the written image are the same file.
	 */
	private static String fileNameOfImage     = "tempest_about.jpg";
	/**
	 * Null until onCreateOptionsMenu runs, which is why onResume checks it before use.
	 */
	private ShareActionProvider m_actionProvider;
	/**
	 * Loaded in onCreate before displayScreen, which applies it to every text view on the screen.
	 */
	private Typeface RobotoLightFont;
	
	@Override
	public void onStart() {
	    super.onStart();
	    // Paired with activityStop in onStop so EasyTracker sees the span in which the activity is
	    // visible.
	    EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance().activityStop(this);
	}
	@Override
	protected void onResume() {

		// The provider exists only after onCreateOptionsMenu has run; until then that method sets
		// the intent and listener itself.
		if (m_actionProvider != null) {
			m_actionProvider.setShareIntent(createShareIntent());
			m_actionProvider.setOnShareTargetSelectedListener(AboutActivity.this);
		}
		super.onResume();
	}
	private void displayScreen() {
		setContentView(R.layout.about);
		getSupportActionBar().setTitle(R.string.Title);
		getSupportActionBar().setSubtitle(R.string.Subtitle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Stays "?" when the package lookup fails, so the label then reads "Version ?".
		String mVersionNumber = "?";

		try {
		    // Flags of 0 request no extra package details; only versionName is read.
		    PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(),
		            0);
		    mVersionNumber = pi.versionName;	    
		} catch (PackageManager.NameNotFoundException nnfe) {
		}

		TextView tv = (TextView) findViewById(R.id.name);
		tv.setTypeface(RobotoLightFont);
		// setTextSize(float) takes scaled pixels: 16 for the name and company, 12 for the version
		// and warning, and 13 for the other text.
		tv.setTextSize(16);
		TextView title = (TextView) findViewById(R.id.version);
		title.setTypeface(RobotoLightFont);
		title.setTextSize(12);
		title.setText("Version " + mVersionNumber);
		
		title = (TextView) findViewById(R.id.TornadicThunderstorm);
		title.setTypeface(RobotoLightFont);
		title.setTextSize(13);
		title = (TextView) findViewById(R.id.RotatingThunderstorm);
		title.setTypeface(RobotoLightFont);
		title.setTextSize(13);
		title = (TextView) findViewById(R.id.Thunderstorm);
		title.setTypeface(RobotoLightFont);
		title.setTextSize(13);
		title = (TextView) findViewById(R.id.SevereHailstorm);
		title.setTypeface(RobotoLightFont);
		title.setTextSize(13);
		title = (TextView) findViewById(R.id.Hailstorm);
		title.setTypeface(RobotoLightFont);
		title.setTextSize(13);
		title = (TextView) findViewById(R.id.warning);
		title.setTypeface(RobotoLightFont);
		title.setTextSize(12);
		
		title = (TextView) findViewById(R.id.abouttext);
		title.setTypeface(RobotoLightFont);
		title.setTextSize(13);
	    title.setText(R.string.abouttext);
	    title = (TextView) findViewById(R.id.companyname);
		title.setTypeface(RobotoLightFont);
		title.setTextSize(16);
	    title = (TextView) findViewById(R.id.email);
		title.setTypeface(RobotoLightFont);
		title.setTextSize(13);
	    // Makes web URLs and email addresses in this text clickable; the same call follows each
	    // credit view below.
	    Linkify.addLinks(title,Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
	    title = (TextView) findViewById(R.id.wunderground);
		title.setTypeface(RobotoLightFont);
		title.setTextSize(13);
		Linkify.addLinks(title,Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
	    title = (TextView) findViewById(R.id.google);
		title.setTypeface(RobotoLightFont);
		title.setTextSize(13);
		Linkify.addLinks(title,Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
	    title = (TextView) findViewById(R.id.iconartwork);
		title.setTypeface(RobotoLightFont);
		title.setTextSize(13);
		Linkify.addLinks(title,Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
	    title = (TextView) findViewById(R.id.iconartwork2);
		title.setTypeface(RobotoLightFont);
		title.setTextSize(13);
		Linkify.addLinks(title,Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
	    title = (TextView) findViewById(R.id.iconartwork3);
		title.setTypeface(RobotoLightFont);
		title.setTextSize(13);
		Linkify.addLinks(title,Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
	    title = (TextView) findViewById(R.id.iconartwork4);
		title.setTypeface(RobotoLightFont);
		title.setTextSize(13);
		Linkify.addLinks(title,Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
	    title = (TextView) findViewById(R.id.iconartwork5);
		title.setTypeface(RobotoLightFont);
		title.setTextSize(13);
		Linkify.addLinks(title,Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
	    title = (TextView) findViewById(R.id.copyright);
		title.setTypeface(RobotoLightFont);
		title.setTextSize(13);
	}

	
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		// The font is loaded first because displayScreen reads it. The theme is set before
		// super.onCreate so that it applies when the layout is inflated.
		RobotoLightFont =  Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");
		this.setTheme(R.style.Theme_Sherlock);

		super.onCreate(savedInstanceState);
		displayScreen();

	}
	/**
	 * Returns true for the ids handled here, including refresh, which does nothing. Any other id
	 * is passed to the superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		Intent intent;
		boolean handled = true;

		switch (item.getItemId()) 
		{
			case android.R.id.home:
				// Up navigation starts MyMapActivity with a plain intent instead of finishing this
				// screen.
				intent = new Intent(this, MyMapActivity.class);
				startActivity(intent);
				break;

			case R.id.refresh:
				break;

			case R.id.settings:
				Intent prefIntent = new Intent(this, PrefsActivity.class);
				startActivity(prefIntent);
				break;

			case R.id.terms:
				Intent termsActivityIntent = new Intent(this, TermsActivity.class);
				startActivity(termsActivityIntent);
				break;

			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}  
		return handled;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuItem item;

		getSupportMenuInflater().inflate(R.menu.about_menu, menu);

		// Casts this item's action provider to ShareActionProvider, so about_menu must declare one
		// on this item.
		item = menu.findItem(R.id.menu_item_action_provider_action_bar);
		m_actionProvider = (ShareActionProvider)item.getActionProvider();
		// Set file with share history to the provider and set the share intent.
		m_actionProvider.setShareHistoryFileName(ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
		m_actionProvider.setShareIntent(createShareIntent());
		m_actionProvider.setOnShareTargetSelectedListener(this);

		return super.onCreateOptionsMenu(menu);
	}
	// Creating the intent to pass the share file Uri to the Share Action Provider   
    private Intent createShareIntent() {   
        // The intent is built before any capture. It carries only this file's content Uri, so the
        // receiver gets whatever getScreen last wrote to the file, read through the FileProvider.
        File myPath = new File(getCacheDir(), fileNameOfImage);  
        // The authority must match the FileProvider declared for the app, or getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, "com.ixteza.fileprovider", myPath);  
  
        Intent shareIntent = new Intent(Intent.ACTION_SEND);  
        shareIntent.setType("image/*");  
        // Lets the receiving app read the content Uri without holding a storage permission of its
        // own.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);  
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);  
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Courtesy, Tempest Weather Radar");  
        return shareIntent;  
    }
	/**
	 * Writes the window's drawing cache as a JPEG at quality 90, overwriting the cached file. If
	 * no bitmap is available, the file is still opened and closed, which leaves it empty.
	 * Exceptions are printed and swallowed, so sharing goes on with whatever the file holds.
	 */
	private void getScreen() {
		Bitmap mBitmap;
		View mView;

		mView = findViewById(R.id.aboutsnapshot);
		// The root view is the top of the window's view tree, so the capture covers the whole
		// window and not only the aboutsnapshot view.
		View rootView = mView.getRootView();
		if (rootView != null) {
			rootView.setDrawingCacheEnabled(true);
		}

		mBitmap = rootView != null ? rootView.getDrawingCache() : null;

		try {
			File mFile = new File(getCacheDir(), fileNameOfImage);
			BufferedOutputStream bos =  new BufferedOutputStream(new FileOutputStream(mFile));
			if (mBitmap != null) {
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
			}
			bos.flush();
			bos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
    @Override
    public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
            // Capture the screen into the shared image file before sharing.
            getScreen();
            // The capture has already run synchronously when this returns false.
            return false;
    }
}
