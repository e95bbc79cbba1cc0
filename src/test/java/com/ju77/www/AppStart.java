/*
 * Finds the launcher activity through the manifest instead of naming it, runs it, and follows the
 * intent it starts. After three seconds of main-looper time, the splash must have started an
 * activity and be finishing. The started component is then built with that same intent, and the
 * test prints the URL and user agent its web view loaded. It finally requires that activity to be
 * MainActivity.
 */
package com.ju77.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app as the device would: the manifest's launcher activity, then the activity it
 * hands on to after its splash, and prints what the web view loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launch, 0).get(0);
		Class<? extends Activity> launcher = Class.forName(info.activityInfo.name)
				.asSubclass(Activity.class);
		Activity splash = Robolectric.buildActivity(launcher).setup().get();

		// Moves the paused main looper's clock ahead three seconds, so the splash's delayed
		// messages run.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertTrue(splash.isFinishing());

		Activity main = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		// The cast throws before the assertEquals below if the started activity is not a
		// MainActivity.
		WebView view = (WebView) ((MainActivity) main).webview.getView();
		System.out.println("Started " + main.getClass().getName() + ", loaded "
				+ shadowOf(view).getLastLoadedUrl() + " as " + view.getSettings().getUserAgentString());
		assertEquals(MainActivity.class, main.getClass());
	}
}
