/*
 * Shows a splash screen with a foreground and a background image for three seconds, then starts
 * MainActivity. On the first run it shows the bundled drawables and queues a download of both
 * remote images into the image loader's disk cache. On later runs it displays the remote images
 * and, on a background thread, compares each image's Last-Modified header with the value stored in
 * preferences. Both paths post to a main-thread Handler: message 0 opens MainActivity and finishes
 * this screen, and message 1 clears the disk cache and downloads both images again.
 */
package com.ju77.www;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Welcome extends Activity {
	private ImageView image_front;
	private ImageView imageview;
	/**
	 * Shared loader; its init in onCreate must run before any loadImage or displayImage call.
	 */
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public int phonewidth;
	public int phoneheight;
	public DisplayImageOptions options;
	public String frontURL = "http://m.ju77.com/front.png";
	public String backURL = "http://m.ju77.com/back.png";

	 /***
	 * 在欢迎页面禁用返回操作
	 */
	 @Override
	 public void onBackPressed() {
	 }
	 
	 /**
	  * Created on the main thread, so the delayed runnable and the background update thread both
	  * deliver their messages here.
	  */
	 @SuppressLint("HandlerLeak")
	 private Handler handler = new Handler() {
		 public void handleMessage(Message msg) {
			 switch (msg.what) {
				 // 跳转
				 case 0:
					 // 跳转到MainActivity
					 Welcome.this.startActivity(new Intent(Welcome.this, MainActivity.class));
					 Welcome.this.finish();
					 break;
				 // 清除上次的图片并重新下载
				 case 1:
					 // 清除上一次下载的图片
					 imageLoader.clearDiskCache();
					 // 图片下载
					 imageLoader.loadImage(frontURL, options, null);
					 // With a null listener these calls only fill the caches that displayImage
					 // reads on later launches.
					 imageLoader.loadImage(backURL, options, null);
					 break;
			 }
			 super.handleMessage(msg);
		 }
	
	 };
	
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			// Posted with a 3000 ms delay in both branches of onCreate, so MainActivity starts
			// about three seconds after launch either way.
			handler.sendEmptyMessage(0);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		imageview = (ImageView) findViewById(R.id.imageview);
		image_front = (ImageView) findViewById(R.id.image_front);
		// Must run before the loader config and the image sizing, since both read phonewidth.
		getScreenSize();
		
		// 初始化imageLoader，参数图片缓存大小
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).memoryCacheExtraOptions(phonewidth, phonewidth).build();
		
		// The memory cache keeps decoded images no larger than phonewidth in either dimension.
		imageLoader.init(config);
		// Disk caching is what keeps downloaded images for later launches, which is why message 1
		// clears the disk cache before downloading again.
		options = new DisplayImageOptions.Builder().cacheOnDisc(true).resetViewBeforeLoading(true).build();
		
		SharedPreferences pref = getSharedPreferences("firstTime", MODE_APPEND);
		
		// Defaults to true when nothing is stored, so a fresh install takes the first-run branch.
		boolean first = pref.getBoolean("first", true);
		
		// 是不是首次打开APP
		if (first) {
			// 是
			image_front.setImageResource(R.drawable.front);
			imageview.setImageResource(R.drawable.back);
			handler.sendEmptyMessage(1);// 下载图片
			
			// The front image gets half the screen width and a height that keeps its aspect ratio:
			// a 1080-pixel screen and a 400x200 bitmap give 540 by 540*200/400 = 270. Multiplying
			// before dividing keeps integer precision.
			int width = phonewidth / 2;
			
			Bitmap bitmap = ((BitmapDrawable) image_front.getDrawable()).getBitmap();
			
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			
			ViewGroup.LayoutParams lp = image_front.getLayoutParams();
			lp.width = width;
			lp.height = width * h / w;
			
			image_front.setLayoutParams(lp);
			
			// 3秒后进入程序
			handler.postDelayed(runnable, 3000);
			
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("first", false);
			// commit writes synchronously, so the flag is stored before onCreate returns.
			editor.commit();
		} else {
			// 显示背景
			imageLoader.displayImage(backURL, imageview, options);
			imageLoader.displayImage(frontURL, image_front, options, new ImageLoadingListener(){
				@Override
				public void onLoadingCancelled(String imageUri, View view) {}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					// The downloaded front image gets the same half-width, aspect-preserving size
					// as the bundled one.
					if (loadedImage != null){
						int width = phonewidth / 2;
						
						int w = loadedImage.getWidth();
						int h = loadedImage.getHeight();
						
						ViewGroup.LayoutParams lp = view.getLayoutParams();
						lp.width = width;
						lp.height = width * h / w;
						
						view.setLayoutParams(lp);
					}
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {}

				@Override
				public void onLoadingStarted(String imageUri, View view) {}
			});
			
			// 3秒后进入程序
			handler.postDelayed(runnable, 3000);
			
			// 启动后台线程检查前景和背景是否更新
			new Thread() {
				public void run() {
					// If the front image changed, the back image is not checked on this launch, so
					// its stored timestamp waits for a later launch; message 1 downloads both
					// images anyway.
					if (needFileUpdate(frontURL)) {
						handler.sendEmptyMessage(1);
					} else if (needFileUpdate(backURL)) {
						handler.sendEmptyMessage(1);
					}
				}
			}.start();
		}
	}
	
	//判断图片是否需要更新
	public boolean needFileUpdate(final String link) {
		// Does network I/O, so it must run off the main thread, as onCreate arranges.
		boolean updateStatus = false;
		
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(link).openConnection();
			con.setRequestMethod("HEAD");
			// getLastModified returns 0 when the header is missing, which equals the stored
			// default, so such a response never triggers an update.
			long lastModified = con.getLastModified();
			con.disconnect();
			
			SharedPreferences prefs = getSharedPreferences("fileUpdates", MODE_APPEND);
			
			String lastModKey = link + "_lastModified";
			long lastModStored = prefs.getLong(lastModKey, 0);
			
			// Any difference, newer or older, counts. The new value is stored before returning
			// true, so each change is reported only once.
			if (lastModified != lastModStored){
				SharedPreferences.Editor edit = prefs.edit();
				edit.putLong(lastModKey, lastModified);
				edit.commit();
				updateStatus = true;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// On a network error nothing is stored and false is returned.
		return updateStatus;
	}
	
	// 获取屏幕尺寸
	private void getScreenSize() {
		Display display = getWindowManager().getDefaultDisplay();
		
		// Sizes are in pixels; phoneheight is stored but only phonewidth is read.
		phonewidth = display.getWidth();
		phoneheight = display.getHeight();
	}
}
