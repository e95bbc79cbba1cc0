/*
 * Tests MainActivity's page and its JZAppAndroid JavaScript bridge with Robolectric. Each test
 * builds a fresh activity, takes the Android WebView behind its webview field, and fetches the
 * bridge object registered under that name from the ShadowWebView. Messages go straight to the
 * bridge's handler, and the main looper is then idled, so that work the handler posts runs before
 * the assertions. Results are read from the shadow's last loaded URL, the title view, the progress
 * bar, toasts and the goBack count.
 */
package com.ju77.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.FutureTask;

/**
 * The main page and the JZAppAndroid bridge, as MainActivity builds them.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	MainActivity activity;
	WebView web;
	ShadowWebView shadowWeb;
	MainActivity.JZAppAndroid bridge;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		web = (WebView) activity.webview.getView();
		shadowWeb = shadowOf(web);
		bridge = (MainActivity.JZAppAndroid) shadowWeb.getJavascriptInterface("JZAppAndroid");
	}

	void send(String message) {
		bridge.handler(message);
		// Without this idle, work the handler passes to the main thread would not have run yet
		// when the test asserts.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void mainPageLoadsWithoutCacheAndMarkedUserAgent() {
		assertEquals("http://m.ju77.com/", shadowWeb.getLastLoadedUrl());
		assertTrue(web.getSettings().getUserAgentString().endsWith(" JZApp"));
		assertEquals(WebSettings.LOAD_NO_CACHE, web.getSettings().getCacheMode());
		assertTrue(web.getSettings().getJavaScriptEnabled());
	}

	@Test
	public void initHidesTitleAndCallsPageBack() {
		// A ju77 page is opened first, so the title is visible and init has something to hide.
		send("{\"func\":\"openURL\",\"url\":\"http://m.ju77.com/a\",\"title\":\"A\"}");
		send("init");
		assertEquals(View.GONE, activity.title_textview.getVisibility());
		assertEquals("javascript:JZApp_Android_Callback('init');", shadowWeb.getLastLoadedUrl());
	}

	@Test
	public void openUrlLoadsAndShowsTitle() {
		send("{\"func\":\"openURL\",\"url\":\"http://m.ju77.com/item\",\"title\":\"Item\"}");
		assertEquals("http://m.ju77.com/item", shadowWeb.getLastLoadedUrl());
		assertEquals(View.VISIBLE, activity.title_textview.getVisibility());
		assertEquals("Item", activity.title_textview.getText().toString());
	}

	@Test
	public void messagesFromTheBridgeThreadRunOnTheMainThread() throws Exception {
		FutureTask<Void> call = new FutureTask<Void>(new Runnable() {
			public void run() {
				bridge.handler("init");
			}
		}, null);
		// The thread is named like WebView's own bridge thread. call.get() waits until handler
		// returns on it, and only the idle that follows runs what it posted to the main looper.
		new Thread(call, "JavaBridge").start();
		call.get();
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, activity.title_textview.getVisibility());
		assertEquals("javascript:JZApp_Android_Callback('init');", shadowWeb.getLastLoadedUrl());
	}

	@Test
	public void pagesFromOtherSitesCannotUseTheBridge() {
		// The first message leaves ju77, so its page loads. The second then comes from that
		// foreign page and must be ignored, which leaves the URL and title from the first.
		send("{\"func\":\"openURL\",\"url\":\"http://other.example/\",\"title\":\"Other\"}");
		send("{\"func\":\"openURL\",\"url\":\"http://other.example/next\",\"title\":\"Next\"}");
		assertEquals("http://other.example/", shadowWeb.getLastLoadedUrl());
		assertEquals("Other", activity.title_textview.getText().toString());
	}

	@Test
	public void malformedMessagesChangeNothing() {
		send("not json");
		// This is valid JSON but has no title, and the whole message must be ignored rather than
		// the URL being loaded without a title.
		send("{\"func\":\"openURL\",\"url\":\"http://m.ju77.com/x\"}");
		assertEquals("http://m.ju77.com/", shadowWeb.getLastLoadedUrl());
		assertEquals("", activity.title_textview.getText().toString());
	}

	@Test
	public void progressBarFollowsThePage() {
		// Calls the clients MainActivity installed directly, as a real page load would, because
		// the shadow never loads anything.
		shadowWeb.getWebViewClient().onPageStarted(web, "http://m.ju77.com/", null);
		assertEquals(View.VISIBLE, activity.progressbar.getVisibility());
		shadowWeb.getWebChromeClient().onProgressChanged(web, 42);
		assertEquals(42, activity.progressbar.getProgress());
		shadowWeb.getWebViewClient().onPageFinished(web, "http://m.ju77.com/");
		assertEquals(View.INVISIBLE, activity.progressbar.getVisibility());
	}

	@Test
	public void callbackEscapesForAQuotedString() {
		// The input holds a single quote, a backslash, a newline and a carriage return. Each must
		// become a two-character escape so the text stays inside the single-quoted JavaScript
		// string.
		activity.callback("a'b\\c\nd\re");
		ShadowLooper.idleMainLooper();
		assertEquals("javascript:JZApp_Android_Callback('a\\'b\\\\c\\nd\\re');",
				shadowWeb.getLastLoadedUrl());
	}

	@Test
	public void backOnHomeAsksForASecondPress() {
		// There is no trailing slash here, so the home check must accept this form of the home
		// address too.
		shadowWeb.getWebViewClient().onPageFinished(web, "http://m.ju77.com");
		activity.onBackPressed();
		assertEquals(activity.getString(R.string.double_click_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertEquals(0, shadowWeb.getGoBackInvocations());
	}

	@Test
	public void backElsewhereGoesBackInHistory() {
		shadowWeb.getWebViewClient().onPageFinished(web, "http://m.ju77.com/item");
		shadowWeb.setCanGoBack(true);
		activity.onBackPressed();
		assertEquals(1, shadowWeb.getGoBackInvocations());
		// No toast at all, not even the exit hint.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}
}
