/*
 * Stand-in for ShareSDK's Platform (see ShareSDK in this folder). Authorizing stores a fresh token
 * in the db; nothing leaves the device. Listener callbacks run at once on the calling thread.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.UUID;

public abstract class Platform {

	private static final int ACTION_AUTHORIZING = 1;
	private static final int ACTION_USER_INFOR = 8;
	private static final int ACTION_SHARE = 9;

	protected final Context context;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	protected Platform(Context context) {
		this.context = context;
	}

	/**
	 * Package of the client app the platform needs on the device, or null when it needs none.
	 */
	protected String getClientPackage() {
		return null;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Does nothing here; in ShareSDK, passing true turns off single sign-on through the client
	 * app.
	 */
	public void SSOSetting(boolean disable) {
	}

	public boolean isValid() {
		return db.get("token") != null;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void authorize() {
		doAuthorize(ACTION_AUTHORIZING);
	}

	public void showUser(String account) {
		doAuthorize(ACTION_USER_INFOR);
	}

	public void share(ShareParams params) {
		if (clientReady(ACTION_SHARE) && listener != null) {
			listener.onComplete(this, ACTION_SHARE, params.toMap());
		}
	}

	/**
	 * Here authorizing finishes at once on the caller's thread with a random token; ShareSDK
	 * authorizes through the client or a web page and calls back later.
	 */
	private void doAuthorize(int action) {
		if (!clientReady(action)) {
			return;
		}
		db.put("token", UUID.randomUUID().toString());
		if (listener != null) {
			listener.onComplete(this, action, new HashMap<String, Object>());
		}
	}

	private boolean clientReady(int action) {
		String pkg = getClientPackage();
		if (pkg == null) {
			return true;
		}
		try {
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			if (listener != null) {
				listener.onError(this, action, e);
			}
			return false;
		}
	}

	public static class ShareParams {
		public String title;
		public String text;
		public String url;
		public String imageUrl;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		protected HashMap<String, Object> toMap() {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("title", title);
			map.put("text", text);
			map.put("url", url);
			map.put("imageUrl", imageUrl);
			return map;
		}
	}
}
