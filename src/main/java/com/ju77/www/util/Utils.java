/*
 * Static helpers that open another app by URL, append lines to a log and download a URL into a
 * ju77 folder on external storage. The log and downloads both get that folder from getAppDir,
 * which creates it on first use. Every failure is printed and swallowed, so callers see only a
 * missing file or a null result.
 */
package com.ju77.www.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 工具类：打开客户端、保存日志、下载文件
 */
public class Utils {

	/**
	 * 程序在外部存储上的文件夹
	 */
	private static File getAppDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), "ju77");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 打开注册了该URL Scheme的客户端
	 */
	public static void openClient(Activity activity, String urlScheme) {
		try {
			// If no installed app handles the scheme, startActivity throws
			// ActivityNotFoundException; the catch below absorbs it, so nothing opens and the
			// caller is not told.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlScheme)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 把一行日志追加到日志文件
	 */
	public static void saveLog(String log) {
		try {
			// The true argument opens the file in append mode, so each call adds one line after
			// the earlier ones.
			FileWriter writer = new FileWriter(new File(getAppDir(), "log.txt"), true);
			writer.write(log + "\n");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下载文件,返回文件的绝对路径,失败返回null
	 */
	public static String downLoadFile(String url) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			// Any status but 200, such as 404 for a missing file, returns null before any file is
			// created.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				con.disconnect();
				return null;
			}
			// The file takes the URL's last path segment as its name: .../pic/x.png becomes
			// ju77/x.png. A later download with the same name truncates and replaces it.
			File file = new File(getAppDir(), Uri.parse(url).getLastPathSegment());
			InputStream in = con.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			con.disconnect();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
