/*
 * Tests WeChat login and sharing as the page drives them through MainActivity's JZAppAndroid
 * bridge, using the ShareSDK classes on the test classpath. Adding a com.tencent.mm package to the
 * shadow package manager makes the WeChat platforms usable. The share sheet is the newest
 * PopupWindow the application shadow recorded, and each click on it is followed by a main-looper
 * idle. recordShares swaps in a listener on one platform to capture the map a share reports.
 */
package com.ju77.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.PopupWindow;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.ju77.www.application.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

/**
 * WeChat login and the share sheet, driven through the JZAppAndroid bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/**
	 * imgURL starts with //, a scheme-relative address; the tests expect it stored with http: in
	 * front.
	 */
	static final String SHARE_INFO = "{\"func\":\"tellShareInfo\",\"title\":\"T\",\"url\":\"http://m.ju77.com/s\","
			+ "\"content\":\"C\",\"imgURL\":\"//img.ju77.com/x.png\"}";

	MainActivity activity;
	WebView web;
	/**
	 * Filled by the listener that recordShares installs; it stays null until a share completes.
	 */
	HashMap<String, Object> shared;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		web = (WebView) activity.webview.getView();
	}

	void send(String message) {
		((MainActivity.JZAppAndroid) shadowOf(web).getJavascriptInterface("JZAppAndroid")).handler(message);
		ShadowLooper.idleMainLooper();
	}

	void installWechat() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.tencent.mm";
		// The WeChat platforms look for this package before they authorize or share. Without it,
		// they report an error instead.
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	PopupWindow sheet() {
		// Gives the PopupWindow created last, so after a reopen it is the new sheet rather than
		// the first one.
		return shadowOf(activity.getApplication()).getLatestPopupWindow();
	}

	void click(int id) {
		sheet().getContentView().findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	void recordShares(String platform) {
		ShareSDK.getPlatform(platform).setPlatformActionListener(new PlatformActionListener() {
			public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
				shared = result;
			}

			public void onError(Platform platform, int action, Throwable throwable) {
			}

			public void onCancel(Platform platform, int action) {
			}
		});
	}

	@Test
	public void wxloginCallsPageBackAndLogsTheResultWithoutTheCode() throws Exception {
		installWechat();
		send("{\"func\":\"wxlogin\",\"state\":\"S1\"}");
		// Reads back the token that authorizing put into the platform's db, so the test can check
		// where it may and may not appear.
		String token = new org.json.JSONObject(ShareSDK.getPlatform(Wechat.NAME).getDb().exportData())
				.getString("token");
		String url = shadowOf(web).getLastLoadedUrl();
		// The page receives state, ErrCode and a code object, and that code object carries the
		// token.
		assertTrue(url, url.startsWith("javascript:JZApp_Android_Callback('{\"state\":\"S1\", \"ErrCode\":1,\"code\":{"));
		assertTrue(url.contains(token));
		File log = new File(Environment.getExternalStorageDirectory(), "ju77/log.txt");
		String logged = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		// The log keeps state and ErrCode, but the token-bearing code object must be left out.
		assertTrue(logged, logged.contains("{\"state\":\"S1\", \"ErrCode\":1}"));
		assertFalse(logged.contains(token));
	}

	@Test
	public void wxloginWithoutWechatToastsFailure() {
		send("{\"func\":\"wxlogin\",\"state\":\"S1\"}");
		assertEquals(activity.getString(R.string.login_no), ShadowToast.getTextOfLatestToast());
		// The URL is still the first one, which shows no callback reached the page when WeChat is
		// missing.
		assertEquals("http://m.ju77.com/", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void tellShareInfoKeepsContentAndOpensTheSheet() {
		send(SHARE_INFO);
		assertEquals("T", MyApplication.shareContent.title);
		assertEquals("http://img.ju77.com/x.png", MyApplication.shareContent.imgURL);
		assertTrue(sheet().isShowing());
	}

	@Test
	public void qzoneAuthorizesThenSharesAndCloses() {
		send(SHARE_INFO);
		// QZone needs no client app here, so one click authorizes, shares, shows a toast and
		// closes the sheet.
		click(R.id.tencent_layout);
		assertTrue(ShareSDK.getPlatform(QZone.NAME).isValid());
		assertEquals("\u5206\u4eab\u6210\u529f", ShadowToast.getTextOfLatestToast());
		assertFalse(sheet().isShowing());
	}

	@Test
	public void wechatRowSharesTheContentAsAWebPage() {
		installWechat();
		send(SHARE_INFO);
		recordShares(Wechat.NAME);
		click(R.id.wechat_layout);
		assertEquals("T", shared.get("title"));
		assertEquals("http://m.ju77.com/s", shared.get("url"));
		assertEquals("C", shared.get("text"));
		assertEquals("http://img.ju77.com/x.png", shared.get("imageUrl"));
		// shareType only appears in the captured map when the params were the Wechat subclass, so
		// this also shows which params class was used.
		assertEquals(4, shared.get("shareType"));
	}

	@Test
	public void cancelClosesTheSheet() {
		send(SHARE_INFO);
		click(R.id.btn_cancel);
		assertFalse(sheet().isShowing());
	}

	@Test
	public void shareReopensTheSheetForTheLastContent() {
		installWechat();
		send(SHARE_INFO);
		PopupWindow first = sheet();
		click(R.id.btn_cancel);
		// share carries no content of its own; it reopens the sheet with what tellShareInfo stored
		// earlier.
		send("{\"func\":\"share\"}");
		assertNotSame(first, sheet());
		assertTrue(sheet().isShowing());
		recordShares(WechatMoments.NAME);
		click(R.id.wechatmoments_layout);
		assertEquals("C", shared.get("text"));
	}
}
