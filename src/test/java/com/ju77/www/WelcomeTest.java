/*
 * Tests the Welcome splash with Robolectric: its images, the front image's proportions, the
 * first-launch flag, caching of remote images, the Last-Modified check and the three-second
 * hand-off to MainActivity. A local server serves files from src/main/res/drawable by request
 * path, with a Last-Modified header the tests can change and no body for HEAD requests. launch
 * points frontURL and backURL at that server before setup runs onCreate. Because the splash
 * fetches in the background, await polls with real sleeps and idles the main looper each time.
 */
package com.ju77.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The splash: bundled images on first launch, cached remote ones later, then MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

	HttpServer server;
	String base;
	/**
	 * volatile because the server thread reads it while a test changes it.
	 */
	volatile String lastModified = "Tue, 01 Dec 2026 08:00:00 GMT";

	@Before
	public void serve() throws Exception {
		// a fresh process: the image loader is initialized by the splash itself
		ImageLoader.getInstance().destroy();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The request path picks the file, so /front.png serves
			// src/main/res/drawable/front.png. The path is resolved against the working directory.
			byte[] body = Files.readAllBytes(Paths.get("src/main/res/drawable" + exchange.getRequestURI().getPath()));
			exchange.getResponseHeaders().add("Last-Modified", lastModified);
			exchange.getResponseHeaders().add("Content-Type", "image/png");
			boolean head = "HEAD".equals(exchange.getRequestMethod());
			// A length of -1 tells the JDK server there is no body, which a HEAD reply requires.
			exchange.sendResponseHeaders(200, head ? -1 : body.length);
			if (!head) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	Welcome launch() {
		ActivityController<Welcome> controller = Robolectric.buildActivity(Welcome.class);
		// Set before setup, so onCreate already uses the local URLs.
		controller.get().frontURL = base + "/front.png";
		controller.get().backURL = base + "/back.png";
		return controller.setup().get();
	}

	static void await(BooleanSupplier condition) throws InterruptedException {
		// Up to 1000 rounds of 10 ms, about ten seconds, before the final assertion reports a
		// timeout as a failure.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(condition.getAsBoolean());
	}

	static boolean cached(String url) {
		File file = ImageLoader.getInstance().getDiskCache().get(url);
		return file != null && file.exists();
	}

	void assertFrontHalfWidthAspectKept(Welcome welcome) {
		ViewGroup.LayoutParams lp = welcome.findViewById(R.id.image_front).getLayoutParams();
		assertEquals(welcome.phonewidth / 2, lp.width);
		// With a phonewidth of 720, for example, the front image must be 360 wide and 180 high.
		assertEquals(lp.width / 2, lp.height);
	}

	void assertOpensMainAfterThreeSeconds(Welcome welcome) {
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void firstLaunchShowsBundledImagesAndFetchesRemoteOnes() throws Exception {
		Welcome welcome = launch();
		ImageView front = welcome.findViewById(R.id.image_front);
		ImageView back = welcome.findViewById(R.id.imageview);
		assertEquals(R.drawable.front, shadowOf(front.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.back, shadowOf(back.getDrawable()).getCreatedFromResId());
		assertFrontHalfWidthAspectKept(welcome);
		// The flag defaults to true when it is missing, so reading false means the first launch
		// recorded itself.
		assertFalse(welcome.getSharedPreferences("firstTime", 0).getBoolean("first", true));
		await(() -> cached(base + "/front.png") && cached(base + "/back.png"));

		// Back is swallowed during the splash and must not finish the activity early.
		welcome.onBackPressed();
		assertFalse(welcome.isFinishing());
		assertOpensMainAfterThreeSeconds(welcome);
	}

	@Test
	public void laterLaunchShowsTheCachedRemoteImages() throws Exception {
		launch();
		await(() -> cached(base + "/front.png") && cached(base + "/back.png"));
		// With the server stopped, the second launch can only show images from the disk cache.
		server.stop(0);

		Welcome welcome = launch();
		// The cached front image is applied asynchronously, so this waits until its width is set
		// to half the screen.
		await(() -> welcome.findViewById(R.id.image_front).getLayoutParams().width == welcome.phonewidth / 2);
		assertFrontHalfWidthAspectKept(welcome);
		assertNotNull(((ImageView) welcome.findViewById(R.id.imageview)).getDrawable());
		assertOpensMainAfterThreeSeconds(welcome);
	}

	@Test
	public void needFileUpdateFollowsLastModified() throws Exception {
		Welcome welcome = launch();
		String url = base + "/back.png";
		// The first check meets an unseen date and asks for an update, the second sees the same
		// date and does not, and a later Last-Modified asks again.
		assertTrue(welcome.needFileUpdate(url));
		assertFalse(welcome.needFileUpdate(url));
		lastModified = "Wed, 02 Dec 2026 08:00:00 GMT";
		assertTrue(welcome.needFileUpdate(url));
	}
}
