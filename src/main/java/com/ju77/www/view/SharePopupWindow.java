/*
 * A bottom-anchored popup offers QZone, WeChat and WeChat Moments sharing of the static
 * MyApplication.shareContent. A click on an option starts the share and dismisses the popup. QZone
 * results come back through shareListener, which posts SUCCESS, ERROR, CANCEL or SHARE to a
 * Handler that shows toasts. When QZone is not yet authorized, a showUser call authorizes first.
 * Its completion posts SHARE, which runs shareToTencent again to perform the actual share.
 */
package com.ju77.www.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.ju77.www.R;
import com.ju77.www.application.MyApplication;

import java.util.HashMap;

@SuppressLint("InflateParams")
public class SharePopupWindow extends PopupWindow implements OnClickListener {
	Activity context;
	private Button btn_cancel;
	private View tencent_layout, wechat_layout, wechatmoments_layout;
	private View mMenuView;
	/**
	 * SUCCESS, ERROR and CANCEL are message codes for this class's handler. SHARE (-1) is an
	 * internal code that makes the handler retry the QZone share.
	 */
	public static final int SUCCESS = 0;
	public static final int ERROR = 1;
	public static final int CANCEL = 2;
	public static final int SHARE = -1;

	/**
	 * Only shareToTencent attaches this listener. It covers both the showUser authorization call
	 * and the share call.
	 */
	private PlatformActionListener shareListener = new PlatformActionListener() {

		@Override
		public void onError(Platform platform, int action, Throwable throwable) {
			handler.obtainMessage(ERROR, platform).sendToTarget();
		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> result) {
			// Completion with action 8 is treated as the end of the authorization step and not as
			// a finished share.
			if (8 == action) {
				// 获取用户信息（授权）完成后再去分享
				handler.sendEmptyMessage(SHARE);
			} else
				handler.obtainMessage(SUCCESS, platform).sendToTarget();
		}

		@Override
		public void onCancel(Platform platform, int action) {
			handler.obtainMessage(CANCEL, platform).sendToTarget();
		}
	};

	public SharePopupWindow(Activity context) {
		super(context);
		// 初始化上下文环境
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a null parent drops the root's layout params, so the window's size is set
		// explicitly below.
		mMenuView = inflater.inflate(R.layout.mmalert_dialog, null);
		tencent_layout = mMenuView.findViewById(R.id.tencent_layout);
		wechat_layout = mMenuView.findViewById(R.id.wechat_layout);
		wechatmoments_layout = mMenuView
				.findViewById(R.id.wechatmoments_layout);
		tencent_layout.setOnClickListener(this);
		wechat_layout.setOnClickListener(this);
		wechatmoments_layout.setOnClickListener(this);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体的动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 设置弹出窗体的背景
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				// Touch y is relative to mMenuView, so lifting a finger above pop_layout's top
				// dismisses. For example, with a top of 900 px, y=400 dismisses and y=1000 does
				// not. The listener consumes every touch.
				int height = mMenuView.findViewById(R.id.pop_layout)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

	}
	/**
	 * 调出选择窗口
	 */
	public void showPopupWindow(View view) {
		// The anchor view only supplies the window token. The popup sits at the bottom,
		// horizontally centered, with zero offset.
		showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tencent_layout:
			shareToTencent();
			break;
		case R.id.wechat_layout:
			shareToWx(ShareSDK.getPlatform(Wechat.NAME));
			break;
		case R.id.wechatmoments_layout:
			shareToWx(ShareSDK.getPlatform(WechatMoments.NAME));
			break;
		default:
			break;
		}
		// The popup closes right after any click, including unknown ids, before any share result
		// arrives.
		dismiss();

	}

	/**
	 * The authorized branch reads the fields of MyApplication.shareContent directly, so
	 * shareContent must already be set when it runs. A null QZone platform does nothing.
	 */
	private void shareToTencent() {
		Platform platform = ShareSDK.getPlatform(QZone.NAME);
		if (platform != null) {
			platform.SSOSetting(true);
			if (platform.isValid()) {
				// 如果授权就直接分享
				Toast.makeText(context, "\u6b63\u5728\u5206\u4eab...", Toast.LENGTH_LONG).show();
				Platform.ShareParams sp = new Platform.ShareParams();
				sp.setUrl(MyApplication.shareContent.url);
				sp.setTitle(MyApplication.shareContent.title);
				// The URL is appended to the text after a space, so content "Hi" with url "u"
				// gives the text "Hi u".
				sp.setText(MyApplication.shareContent.content + " "
						+ MyApplication.shareContent.url);
				sp.setImageUrl(MyApplication.shareContent.imgURL);
				platform.setPlatformActionListener(shareListener);
				platform.share(sp);
			} else {
				// 否则授权并且授权回调跟分享回调一样
				platform.setPlatformActionListener(shareListener);
				platform.showUser(null);
			}
		}
	}

	/**
	 * With no shareContent set, it silently does nothing. Unlike the QZone path, it attaches no
	 * listener of its own before sharing.
	 */
	private void shareToWx(Platform platform) {
		if (MyApplication.shareContent != null) {
			Toast.makeText(context, "\u6b63\u5728\u5206\u4eab...", Toast.LENGTH_LONG).show();
			Wechat.ShareParams sp = new Wechat.ShareParams();
			sp.setShareType(4);
			sp.url = MyApplication.shareContent.url;
			sp.title = MyApplication.shareContent.title;
			sp.text = MyApplication.shareContent.content;
			sp.imageUrl = MyApplication.shareContent.imgURL;
			platform.share(sp);
		}
	}

	/**
	 * Created during construction, so it handles messages on the Looper of the thread that built
	 * the popup. Only SUCCESS dismisses the window, while ERROR and CANCEL only show a toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				Toast.makeText(context, "\u5206\u4eab\u6210\u529f", Toast.LENGTH_SHORT).show();
				dismiss();
				break;
			case ERROR:
				Toast.makeText(context, "\u64cd\u4f5c\u5931\u8d25", Toast.LENGTH_SHORT).show();
				break;
			case CANCEL:
				Toast.makeText(context, "\u64cd\u4f5c\u53d6\u6d88", Toast.LENGTH_SHORT).show();
				break;
			case SHARE:
				// By the time SHARE arrives, authorization has completed, so this second call is
				// expected to take the direct-share branch.
				shareToTencent();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
