/*
 * Saves a View or a Bitmap as a PNG file on a background thread. Back on the main thread, it posts
 * a saved or failed notification through NotificationAgent and passes the result, with its channel
 * index, to the listener. The target path is the shared root folder joined with the file name, and
 * both are fixed at construction. execute must get the View or Bitmap as its first argument.
 */
package com.priveria.libs.hbird.io;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.view.SurfaceView;
import android.view.View;
import android.widget.VideoView;

import com.priveria.libs.hbird.util.AppUtil;
import com.priveria.libs.hbird.util.LOG;

import java.io.File;
import java.io.FileOutputStream;

public class CaptureManager extends AsyncTask<Object, Long, Boolean> {

	private final int notificationId = 99000;
	private View[] args;
	private int channelIndex;
	private String root;
	private Context context;
	private int icon;
	private String filePath;
	private String videoPath;
	private OnIOManagerListener listener;

	public CaptureManager(Context context, int icon, String fileName, int channelIndex, OnIOManagerListener listener) {
		setInit(context, icon, fileName, channelIndex, listener);
	}

	public CaptureManager(Context context, int icon, String fileName, OnIOManagerListener listener) {
		setInit(context, icon, fileName, 0, listener);
	}

	private void setInit(Context context, int icon, String fileName, int channelIndex, OnIOManagerListener listener) {
		this.context = context;
		this.icon = icon;
		this.filePath = fileName;
		this.listener = listener;
		this.channelIndex = channelIndex;
		root = AppUtil.getRootFolder();
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
	}

	/**
	 * 저장 위치를 반환
	 * 
	 * @return 저장 위치
	 */
	public String getFilePath() {
		LOG.e(root + "/" + filePath);
		return root + "/" + filePath;
	}

	public String getContentUri() {
		return Uri.fromFile(new File(root + "/" + filePath)).toString();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		LOG.e("download begin");
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Boolean isSendNoti) {
		super.onPostExecute(isSendNoti);
		// The notification shows the bare file name, uses the full path for the media scan and the
		// view intent, and takes DownloadType.PNG's id.
		NotificationAgent.sendNotification(DownloadType.PNG, context, icon, filePath, getFilePath(), isSendNoti);
		listener.resultIsSuccess(isSendNoti, channelIndex);
	}

	@Override
	protected void onProgressUpdate(Long... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected Boolean doInBackground(Object... view) {
		boolean result = false;
		Bitmap bitmap = null;
		// Only a View or a Bitmap first argument yields an image; anything else leaves bitmap
		// null, so the file is still created but left empty and false is returned.
		if (view[0] instanceof View)
			bitmap = viewToBitmap((View)view[0]);
		else if (view[0] instanceof Bitmap)
			bitmap = (Bitmap)view[0];

		try {
			FileOutputStream out = new FileOutputStream(getFilePath());

			if (bitmap != null) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				result = true;
			}
			out.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


	public Bitmap viewToBitmap(View view) {
		Bitmap returnedBitmap = null;

		// For a VideoView the bitmap is the view's own drawing cache, taken while its z-order is
		// raised and lowered again afterwards.
		if (view instanceof VideoView) {
			SurfaceView sur = (SurfaceView) view;
			sur.setZOrderMediaOverlay(true);
			sur.setZOrderOnTop(true);
			sur.buildDrawingCache();
			returnedBitmap = sur.getDrawingCache();
			Canvas canvas = new Canvas(returnedBitmap);
			sur.draw(canvas);			
			sur.setZOrderOnTop(false);
			sur.setZOrderMediaOverlay(false);
		} else {
		    // Create a bitmap with the exact size of your view
			returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
			        Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(returnedBitmap);
			view.draw(canvas);        
		}

		return returnedBitmap;
	}

	/**
	 * The notifications this class sends do not use this id; they take theirs from
	 * DownloadType.PNG.
	 */
	public int getNotificationId() {
		return notificationId;
	}
}
