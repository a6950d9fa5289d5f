package com.ixteza;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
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

public class TermsActivity extends SherlockActivity implements
		ShareActionProvider.OnShareTargetSelectedListener
{
	private static final String fileNameOfImage = "tempest_terms.jpg";
	private ShareActionProvider m_actionProvider;

	/** Member holding the custom Roboto Light font that is used for the terms text */
	private Typeface RobotoLightFont;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		RobotoLightFont = Typeface.createFromAsset(getAssets(),
				"Roboto-Light.ttf");

		// The theme has to be set before super.onCreate, or it does not apply to the window.
		setTheme(R.style.Theme_Sherlock);

		super.onCreate(savedInstanceState);

		displayScreen();
	}

	private void displayScreen()
	{
		setContentView(R.layout.terms);

		// set up the action bar
		getSupportActionBar().setTitle(R.string.Title);
		getSupportActionBar().setSubtitle(R.string.Subtitle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		TextView tv = (TextView) this.findViewById(R.id.terms);
		tv.setTypeface(RobotoLightFont);
		tv.setTextSize(13);
		tv.setText(R.string.terms);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onResume()
	{
		// The provider is null until the menu has been created, so the first resume skips this.
		if (m_actionProvider != null)
		{
			m_actionProvider.setShareIntent(createShareIntent());
			m_actionProvider.setOnShareTargetSelectedListener(this);
		}

		super.onResume();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean bResult = true;
		Intent intent;

		// Handle item selection
		switch (item.getItemId())
		{

			// Refresh is accepted as handled but does nothing on this screen.
			case R.id.refresh:
				break;

			case R.id.settings:
				Intent prefIntent = new Intent(this, PrefsActivity.class);
				startActivity(prefIntent);
				break;

			case R.id.about:
				Intent aboutActivityIntent = new Intent(this,
						AboutActivity.class);
				startActivity(aboutActivityIntent);
				break;

			case android.R.id.home: // Respond to the action bar's Up/Home button
				intent = new Intent(this, MyMapActivity.class);
				startActivity(intent);
				break;

			default:
				bResult = super.onOptionsItemSelected(item);

		}
		return bResult;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getSupportMenuInflater().inflate(R.menu.terms_menu, menu);

		MenuItem actionItem = menu
				.findItem(R.id.menu_item_action_provider_action_bar);
		ShareActionProvider actionProvider = (ShareActionProvider) actionItem
				.getActionProvider();
		m_actionProvider = actionProvider;
		// Set the default or history fil name.
		actionProvider.setShareHistoryFileName("share_history.xml");
		// Set the intent with a UI for shared target.
		actionProvider.setShareIntent(createShareIntent());
		actionProvider.setOnShareTargetSelectedListener(this);

		return super.onCreateOptionsMenu(menu);
	}

	// Creates a sharing intent.

	private Intent createShareIntent()
	{
		// The URI names the cache file before it exists; getScreen only writes it once a share
		// target is picked. The receiver reads it through the FileProvider.
		File myPath = new File(getCacheDir(), fileNameOfImage);
		Uri uri = FileProvider.getUriForFile(this, "com.ixteza.fileprovider", myPath);

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/*");
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

		shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.CourtesyString));

		return shareIntent;
	}

	private void getScreen()
	{
		Bitmap bitmap;
		View v = this.findViewById(R.id.termssnapshot);
		// The root view is captured, so the snapshot covers the whole window and not only the
		// termssnapshot view.
		v = v.getRootView();

		if (v != null)
			v.setDrawingCacheEnabled(true);

		bitmap = null;
		if (v != null)
			bitmap = v.getDrawingCache();

		try
		{
			FileOutputStream fos;
			File file = new File(getCacheDir(), fileNameOfImage);
			fos = new FileOutputStream(file);
			BufferedOutputStream buf = new BufferedOutputStream(fos);

			// If no drawing cache was available, the file is still created but left empty.
			if (bitmap != null)
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, buf);

			buf.flush();
			buf.close();

		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	
	// handle sharing
	@Override
	public boolean onShareTargetSelected(ShareActionProvider source,
			Intent intent)
	{

		// The snapshot must be written here, before returning, because the launched intent's
		// stream URI points at this same cache file.
		getScreen(); // get a snapshot of the current screen

		// Returning false lets the provider launch the share intent itself.
		return false; // return false - so that the intent gets launched, true - if you handle target selection
	}

}
