/*
 * Tests openItem and the share-picture download with Robolectric, each against a fresh
 * MainActivity and a local HTTP server on a free loopback port. The server answers /pic/x.png with
 * five fixed bytes, and the JDK server answers every other path with 404. One test checks that the
 * downloaded file lands in ju77 under its last path segment, byte for byte. Another checks that
 * the failed request gives null.
 */
package com.ju77.www;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;

import com.ju77.www.util.ShareTools;
import com.ju77.www.util.Utils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * openItem through the bridge, and the share picture download.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	static final byte[] PICTURE = {1, 2, 3, 4, 5};

	MainActivity activity;
	HttpServer server;
	String base;

	@Before
	public void start() throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Port 0 lets the system pick a free port, which is read back into base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/pic/x.png", exchange -> {
			exchange.sendResponseHeaders(200, PICTURE.length);
			exchange.getResponseBody().write(PICTURE);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void openItemStartsTheAppForTheScheme() {
		// Builds a JZAppAndroid directly instead of fetching it from the web view; as an inner
		// class, it needs the activity instance.
		activity.new JZAppAndroid().handler("{\"func\":\"openItem\",\"urlScheme\":\"weixin://\"}");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("weixin://", intent.getDataString());
	}

	@Test
	public void sharePictureDownloadShowsDialogUntilDone() throws Exception {
		new ShareTools().readyShareNeedDownloadPic(activity, base + "/pic/x.png", "T", "C", "U");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Polls for up to about five seconds, idling the main looper each time, so the dismissal
		// the background download posts gets to run.
		for (int i = 0; i < 500 && dialog.isShowing(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertFalse(dialog.isShowing());
		File file = new File(Environment.getExternalStorageDirectory(), "ju77/x.png");
		assertArrayEquals(PICTURE, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void downloadOfAMissingFileGivesNull() {
		assertNull(Utils.downLoadFile(base + "/pic/none.png"));
	}
}
