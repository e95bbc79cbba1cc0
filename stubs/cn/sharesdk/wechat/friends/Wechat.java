/*
 * Stand-in for ShareSDK's WeChat platform (see cn.sharesdk.framework.ShareSDK in this folder): it
 * needs the WeChat app on the device.
 */
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

public class Wechat extends Platform {

	public static final String NAME = "Wechat";

	public Wechat(Context context) {
		super(context);
	}

	@Override
	protected String getClientPackage() {
		return "com.tencent.mm";
	}

	public static class ShareParams extends Platform.ShareParams {
		public int shareType;

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		@Override
		protected HashMap<String, Object> toMap() {
			HashMap<String, Object> map = super.toMap();
			map.put("shareType", shareType);
			return map;
		}
	}
}
