/*
 * Downloads one URL to a file under the shared root folder on a background thread and drives a
 * progress notification through NotificationAgent as bytes arrive. execute takes the file name
 * first and the URL second. doInBackground stores them in args, which getFilePath and the later
 * callbacks read, so getFilePath fails before execution starts. onProgressUpdate and onPostExecute
 * share completionSent so the success notice is posted once, and the optional listener gets the
 * result with channel index -1.
 */
package com.priveria.libs.hbird.io;

import android.content.Context;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.util.Log;

import com.priveria.libs.hbird.BaseApplication;
import com.priveria.libs.hbird.util.AppUtil;
import com.priveria.libs.hbird.util.LOG;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 다운로드
 */
public class DownloadManager extends AsyncTask<String, Long, Boolean> {
	private final int BUFFER_SIZE = 1024 * 16;
	private final int BUFFER_READ = 1024 * 8;
	private Context context;
	private int icon;
	private DownloadType downloadType;
	private String[] args;
	private String root;
	private OnIOManagerListener listener;
	private int NONE = -1;
	/**
	 * Set once a progress value of 100 or more has produced the success notification, so
	 * onPostExecute skips its own success notice.
	 */
	private boolean completionSent = false;

	public DownloadManager(Context context, int icon, DownloadType downloadType, OnIOManagerListener listener) {
		this.listener = listener;
		this.context = context;
		this.icon = icon;
		this.downloadType = downloadType;
		root = AppUtil.getRootFolder();
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
	}

	public DownloadManager(Context context, int icon, DownloadType downloadType) {
		this(context, icon, downloadType, null);
	}

	/**
	 * 저장 위치를 반환
	 * 
	 * @return 저장 위치
	 */
	public String getFilePath() {
		LOG.e(root + "/" + args[0]);
		return root + "/" + args[0];
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		NotificationAgent.sendNotificationProgressStart(downloadType, BaseApplication.getContext(), icon, 0, "");
		LOG.e("download begin");
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Boolean isSendNoti) {
		super.onPostExecute(isSendNoti);
		if (listener != null) {
			listener.resultIsSuccess(isSendNoti, NONE);
		}
		// A failure always posts the failure notice; a success posts only if onProgressUpdate has
		// not already done so.
		if (!isSendNoti || !completionSent) {
			NotificationAgent.sendNotification(downloadType, BaseApplication.getContext(), icon, args[0], getFilePath(), isSendNoti);
		}
	}

	@Override
	protected void onProgressUpdate(Long... values) {
		super.onProgressUpdate(values);
		try {
			if (values[0] >= 100) {
				if (!completionSent) {
					completionSent = true;
					NotificationAgent.sendNotification(downloadType, BaseApplication.getContext(), icon, args[0], getFilePath(), true);
				}
			} else {
				NotificationAgent.sendNotificationProgress(downloadType, BaseApplication.getContext(), icon, values[0].intValue(), args[0]);
			}
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}

	}

	@Override
	protected Boolean doInBackground(String... params) {
		int count;
		InputStream input = null;
		OutputStream output = null;
		boolean result = true;
		args = params;

		try {
			String fileName = params[0];
			String url_str = params[1];
			URL url = new URL(url_str);
			URLConnection conection = url.openConnection();
			conection.connect();
			// getContentLength returns -1 when the length is unknown; no percentages are then
			// published until the final 100.
			int total = conection.getContentLength();

			// The stream is read from the same connection that reported the length above.
			input = new BufferedInputStream(conection.getInputStream(), BUFFER_SIZE);
			output = new FileOutputStream(getFilePath());

			byte data[] = new byte[BUFFER_READ];

			long readTotal = 0;
			while ((count = input.read(data)) > 0) {
				readTotal += count;
				output.write(data, 0, count);
				if (total > 0) {
					// Integer percentage: 500 of 2000 bytes gives 100*500/2000 = 25. Multiplying
					// before dividing keeps small fractions from truncating to 0.
					publishProgress(100 * readTotal / total);
				}
			}
			// Ensures a 100 after the loop even when the length was unknown, and that value
			// triggers the success notification.
			publishProgress(100L);

			output.flush();

		} catch (Exception e) {
			Log.e("Error: ", e.getMessage());
			result = false;
		} finally {
			try {
				if (output != null) {
					output.close();
				}
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
