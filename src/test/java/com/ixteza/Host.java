/*
 * A test harness. launch prepares a simulated device and starts MyMapActivity. run plays the
 * system's part by alternately idling the main looper and executing every started IntentService
 * synchronously on the test thread. Because AsyncTasks run inline once their executor is replaced,
 * a single run call carries a request from start to screen. touch and unreadableServer add finger
 * input and a broken server on top of this.
 */
package com.ixteza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.WeatherServer;

/**
 * The host's part, for the tests and the start: a device with Google Maps installed and location
 * on, the stand-in server, and a run loop that lets the main looper, the started services and the
 * AsyncTasks run.
 */
public class Host {

	static ActivityController<MyMapActivity> launch(boolean mapsInstalled) throws Exception {
		WeatherServer.start();
		// Runnable::run makes every AsyncTask execute on the calling thread as soon as it is
		// started.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A new process: FileProvider's static cache holds no earlier test's cache folder.
		Field paths = FileProvider.class.getDeclaredField("sCache");
		paths.setAccessible(true);
		((Map<?, ?>) paths.get(null)).clear();
		Application app = RuntimeEnvironment.getApplication();
		// Without this package the app sees Google Maps as missing; launching with false reaches
		// the Play dialog.
		if (mapsInstalled) {
			PackageInfo maps = new PackageInfo();
			maps.packageName = "com.google.android.apps.maps";
			maps.applicationInfo = new ApplicationInfo();
			maps.applicationInfo.packageName = maps.packageName;
			shadowOf(app.getPackageManager()).installPackage(maps);
		}
		LocationManager locationManager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
		// Both providers are enabled, so a launch from here never meets the location-off dialog.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, MyMapActivity.class.getName());
		ActivityController<MyMapActivity> controller = Robolectric.buildActivity(MyMapActivity.class, launcher).setup();
		controller.windowFocusChanged(true);
		// 1.5 s of looper time lets the first requests and their answers finish before the caller
		// looks.
		run(1500);
		return controller;
	}

	/** Runs the app for the given time on the main looper's clock. */
	@SuppressWarnings("unchecked")
	static void run(long millis) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Steps are 100 ms and the bound is inclusive. So run(0) still makes one full pass, and
		// run(1500) makes sixteen.
		for (long t = 0; t <= millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idle();
			// Each started service is built and its intent handled at once. The looper is idled
			// after each one so that results posted to the main thread arrive before the next
			// service runs.
			for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
				Class<? extends IntentService> service = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
				Robolectric.buildIntentService(service, intent).create().handleIntent();
				shadowOf(Looper.getMainLooper()).idle();
			}
			// Moves the main looper's clock forward by 100 ms, so delayed messages become due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** The map's view, as the user touches it. */
	static View mapView(MyMapActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.MapFragment).getView();
	}

	/** A finger down at the point for the given time, then up. */
	static void touch(View view, Point point, long millis) throws Exception {
		// Both events share the down time, as Android requires for a single gesture. The hold is
		// looper time that passes between them.
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, point.x, point.y, 0));
		// run(0) then carries out whatever the gesture started.
		run(0);
	}

	/** Stops the stand-in server; another answers every request with a page that is neither JSON nor GIF. */
	static HttpServer unreadableServer() throws Exception {
		WeatherServer.stop();
		// Every path gets status 200 with the six bytes "<html>", which parse neither as JSON nor
		// as a GIF.
		HttpServer garbage = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		garbage.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 6);
			exchange.getResponseBody().write("<html>".getBytes());
			exchange.close();
		});
		garbage.start();
		return garbage;
	}
}
