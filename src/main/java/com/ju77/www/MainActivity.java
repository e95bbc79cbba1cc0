/*
 * Hosts a full-screen My5XWebView that loads the site's mobile home page and gives the page a
 * JavaScript bridge object for login, sharing, navigation and opening other apps. Bridge calls are
 * moved onto the main thread, ignored unless the loaded page is on the site's own host, and
 * dispatched on the message's "func" field. Results return to the page through callback, which
 * posts a Message to MainThreadHandler; the handler escapes the text and passes it to the page's
 * JZApp_Android_Callback function. onPageFinished records nowUrl, and onBackPressed uses it to
 * choose between going back in history and the two-press exit.
 */
package com.ju77.www;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.ju77.www.application.MyApplication;
import com.ju77.www.model.ShareContent;
import com.ju77.www.util.LoginUtil;
import com.ju77.www.util.Utils;
import com.ju77.www.view.My5XWebView;
import com.ju77.www.view.SharePopupWindow;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements My5XWebView.OnProgressListener {
	My5XWebView webview;
	TextView title_textview;
	ProgressBar progressbar;
	MainThreadHandler handler;
	/**
	 * Set only in onPageFinished, so it holds the last fully loaded URL; while it is null
	 * onBackPressed falls through to the canGoBack check.
	 */
	private String nowUrl;
	private static final String MAINURL = "http://m.ju77.com/";
	private static final String MAINURL_NO_SLASH = "http://m.ju77.com";
	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * only ever shows the toast.
	 */
	long time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialised before any login or share request can arrive through the bridge.
		ShareSDK.initSDK(this);
		setContentView(R.layout.main);

		ViewGroup mViewParent = (ViewGroup) findViewById(R.id.weblayout);
		webview = new My5XWebView(this);
		// Routes the web view's load progress to onProgressChanged, which drives the progress bar.
		webview.progressListener = this;

		mViewParent.addView(
				webview,
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));
		title_textview = (TextView) findViewById(R.id.title_textview);

		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		// 设置不用原生浏览器引擎打开网页
		webview.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				return super.shouldOverrideUrlLoading(view, url);
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressbar.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			public void onPageFinished(WebView view, String url) {
				nowUrl = url;
				progressbar.setVisibility(View.INVISIBLE);
				super.onPageFinished(view, url);
			}

		});

		// Created on the main thread, so messages sent from any thread are handled on the main
		// thread, where the web view may be used.
		handler = new MainThreadHandler();
		String userAgent = webview.getSettings().getUserAgentString();
		// The marker lets the page tell it runs inside this app; it and the bridge are set before
		// the first loadUrl so the first page already sees both.
		webview.getSettings().setUserAgent(userAgent + " JZApp");

		setJsCallBack();

		webview.loadUrl(MAINURL);
	}

	/***
	 * 注入JS
	 */
	private void setJsCallBack() {
		// The page reaches this object as window.JZAppAndroid and calls its handler method.
		webview.addJavascriptInterface(new JZAppAndroid(), "JZAppAndroid");
	}
	
	@SuppressLint("HandlerLeak")
	private class MainThreadHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Backslashes are doubled first so the backslashes added for quotes and line breaks
			// are not doubled again; for example it's becomes it\'s and no longer ends the
			// single-quoted literal early.
			try {
				// 转义后放入JS单引号字符串
				String result = String.valueOf(msg.obj).replace("\\", "\\\\")
						.replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
				// A null msg.obj reaches the page as the text "null" because of String.valueOf.
				webview.loadUrl("javascript:JZApp_Android_Callback('" + result
						+ "');");
			} catch (Exception e) {
				Log.e(e.toString(), e.toString());
				e.printStackTrace();
			}
		}
	}

	/***
	 * JS回调函数,用于控制可见性
	 * @param param
	 */
	private void setTopTitle(String param) {
		// Null or empty text hides the title bar; any other text shows it.
		title_textview.setVisibility(param == null || "".equals(param) ? View.GONE : View.VISIBLE);
		title_textview.setText(param);
	}

	/**
	 * Safe to call from a worker thread, because the Message is handled by handler on the main
	 * thread.
	 */
	public void callback(String param) {
		Message msg = new Message();
		msg.obj = param;
		handler.sendMessage(msg);
	}

	public void callback(JSONObject json) {
		callback(json.toString());
	}

	public class JZAppAndroid {
		/***
		 * 页面JS调用入口,根据func分发动作
		 * 
		 * @param messageJSON
		 */
		@JavascriptInterface
		public void handler(final String messageJSON) {
			// 页面JS在桥接线程调用，转到主线程执行
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isOwnPage()) {
						return;
					}
					// The bare string "init" is not JSON and is answered by echoing "init". Every
					// other message must be a JSON object with "func"; a missing key makes
					// getString throw JSONException, which ends the request after the stack trace
					// is printed.
					if (messageJSON.equals("init")) {
						setTopTitle(null);
						// 首页回调
						callback("init");
					} else {
						try {
							JSONObject message = new JSONObject(messageJSON);
							String func = message.getString("func");// 动作

							if (func.equals("wxlogin")) {
								// *登录
								setTopTitle(null);
								String state = message.getString("state");
								login(state);

							} else if (func.equals("openItem")) {
								// *打开客户端
								setTopTitle(null);
								String urlScheme = message.getString("urlScheme");
								Utils.openClient(MainActivity.this, urlScheme);

							} else if (func.equals("openURL")) {
								// *页面跳转加入导航栏
								String url = message.getString("url");
								String title = message.getString("title");
						
								// Only this branch sets a title, so the title bar appears for
								// navigations the page requests and is hidden by the other
								// actions.
								webview.loadUrl(url);
								setTopTitle(title);
							} else if (func.equals("tellShareInfo")){
								// 用户点击分享按钮的时候传入相关信息
								setTopTitle(null);
								String title = message.getString("title"), url = message.getString("url"), content = message.getString("content"), imgURL = message.getString("imgURL");
						
								if ((imgURL != null) && !imgURL.startsWith("http:") && !imgURL.startsWith("https:")) {
									// 补全协议头
									imgURL = "http:" + imgURL;
								}
						
								MyApplication.shareContent = new ShareContent(title, content, url, imgURL);
						
								// The "share" branch below stores no content, so whatever was last
								// stored here stays in MyApplication.shareContent.
								new SharePopupWindow(MainActivity.this).showPopupWindow(title_textview);
							} else if (func.equals("share")){
								// 由h5主动要求分享
								new SharePopupWindow(MainActivity.this).showPopupWindow(title_textview);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	// 只响应本站页面的调用
	private boolean isOwnPage() {
		// With nothing loaded, getUrl's null turns into the text "null", which has no host, so the
		// check returns false.
		String host = Uri.parse(String.valueOf(webview.getUrl())).getHost();
		// Accepts the bare domain and its subdomains, but not a host that ends with the same text
		// without a dot before it.
		return host != null && (host.equals("ju77.com") || host.endsWith(".ju77.com"));
	}

	private void login(final String state) {
		LoginUtil.getInstance().otherLogin(Wechat.NAME,
				new LoginUtil.OnLoginListener() {

					@Override
					public void onLogin(Platform platform, int errCode) {
						// Code 0 shows a failure toast. Code 1 sends JSON back to the page with
						// the page's state, the code and the exported platform data. Any other
						// code does nothing.
						switch (errCode) {
						case 0:// 登录失败
							Toast.makeText(MainActivity.this, R.string.login_no, Toast.LENGTH_SHORT).show();
							break;
						case 1:
							// The exported data is inserted without quotes, so the page can parse
							// the result only if that data is itself JSON.
							String resultStr = "{\"state\":\"" + state
									+ "\", \"ErrCode\":" + errCode
									+ ",\"code\":"
									+ platform.getDb().exportData() + "}";
							callback(resultStr);
							Utils.saveLog("{\"state\":\"" + state + "\", \"ErrCode\":" + errCode + "}");
							break;

						default:
							break;
						}

					}
				});
	}

	@Override
	public void onBackPressed() {

		// On the home page, with or without the trailing slash, back never walks the history; it
		// goes straight to the exit check.
		if (MAINURL.equals(nowUrl) || MAINURL_NO_SLASH.equals(nowUrl)) {
			// 判断为主页显示双击退出
			exit();
		} else if (webview.canGoBack()) {
			// 返回上一网页
			webview.goBack();
		} else {
			// 无法返回时双击退出
			exit();
		}
	}

	private void exit() {
		// Two presses less than 2000 ms apart close the app. Presses at 10000 and 11500 ms exit;
		// presses at 10000 and 12500 ms only reset the timer and show the toast again.
		if ((System.currentTimeMillis() - time) < 2000) {
			this.finish();
			System.exit(0);
		} else {
			time = System.currentTimeMillis();
			Toast.makeText(this, R.string.double_click_exit, Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onProgressChanged(int progress) {
		progressbar.setProgress(progress);
	}
}
