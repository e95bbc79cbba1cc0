/*
 * A Tencent X5 WebView with JavaScript turned on. Its chrome client passes each progress value to
 * the public progressListener field when one is set, then runs the default handling.
 */
package com.ju77.www.view;

import android.annotation.SuppressLint;
import android.content.Context;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * X5内核WebView,向监听者报告页面加载进度
 */
public class My5XWebView extends WebView {

	/**
	 * 加载进度的监听
	 */
	public OnProgressListener progressListener;

	@SuppressLint("SetJavaScriptEnabled")
	public My5XWebView(Context context) {
		super(context);
		// 页面只通过JS接口与程序交互
		getSettings().setJavaScriptEnabled(true);
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// The listener can be assigned after construction; until then, progress values are
				// dropped.
				if (progressListener != null) {
					progressListener.onProgressChanged(progress);
				}
				super.onProgressChanged(view, progress);
			}
		});
	}

	/**
	 * 加载进度的监听接口
	 */
	public interface OnProgressListener {

		void onProgressChanged(int progress);
	}
}
