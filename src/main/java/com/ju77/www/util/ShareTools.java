/*
 * Shows a cancelable progress dialog, downloads an image through Utils.downLoadFile on an
 * AsyncTask worker thread, and closes the dialog when the task finishes.
 */
package com.ju77.www.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public class ShareTools {

	ProgressDialog progressDialog;

	/**
	 * Only image is used. title, content and shareUrl are accepted but not read. The dialog is
	 * created on the calling thread before the task starts.
	 */
	public void readyShareNeedDownloadPic(final Context context,
			final String image, final String title, final String content,
			final String shareUrl) {
		final Dialog dialog = initDialog(context, "\u59dd\uff45\ufffd\u3125\ufffd\ufffd\u6fb6\ufffd\ufffd\ufffd\ufffd\u6d5c\ufffd...");
		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {

				return Utils.downLoadFile(image);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				closeDialog(dialog);
			}
		}.execute("");
	}

	/**
	 * Back press can cancel the dialog, but a touch outside it cannot.
	 */
	protected Dialog initDialog(Context context, String value) {
		ProgressDialog pDialog = ProgressDialog.show(context, null, value);
		pDialog.setCancelable(true);
		pDialog.setCanceledOnTouchOutside(false);
		return pDialog;
	}

	/**
	 * A null dialog is ignored.
	 */
	protected void closeDialog(Dialog dialog) {
		if (dialog != null)
			dialog.cancel();
	}
}
