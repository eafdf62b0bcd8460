/*
 * Posts download, capture and recording notifications on the main thread through one lazily
 * created Handler, bound to the main looper of the first Context passed in. Each notification id
 * comes from the DownloadType, so the start, progress and result notices of one type replace each
 * other in place. On success the media scanner first indexes the file, and the notification is
 * posted only when the scan completes; tapping it opens the file by its MIME type. Progress
 * updates are throttled through a static timestamp shared by all callers, and every post first
 * ensures the notification channel exists.
 */
package com.priveria.libs.hbird.io;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.priveria.libs.hbird.R;
import com.priveria.libs.hbird.util.LOG;

import java.io.File;

public class NotificationAgent {

	/**
	 * This priority governs devices below Android O; from O on, the channel's importance decides
	 * instead.
	 */
	private static final int PRIORITY = NotificationCompat.PRIORITY_MAX;
	public static final String CHANNEL_ID = "CHANNEL_ID_TECWIN";
	public static final int COLOR_ICON = Color.parseColor("#303443");
	/**
	 * Created on first use from whichever Context arrives first; every later post reuses it.
	 */
	private static Handler handler;
	/**
	 * Time in milliseconds of the last progress update that was posted; it starts at 0, so the
	 * first update always passes.
	 */
	private static long lastTime;

	private static String getURI(String path) {
		return Uri.fromFile(new File(path)).toString();
	}

	public static void sendNotificationRecording(final DownloadType type, final Context context, final int icon, final String fileName, final String fullPath, final boolean isSuccess) {
		if (handler == null)
			handler = new Handler(context.getMainLooper());

		handler.post(new Runnable() {
			@Override
			public void run() {
				StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
				StrictMode.setVmPolicy(builder.build());

				final String notficationTitle = String.format("%s file saved.", type.name());
				final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
						.setVisibility(Notification.VISIBILITY_PUBLIC)
						.setDefaults(Notification.DEFAULT_ALL)
						.setPriority(PRIORITY)
						.setSmallIcon(icon)
						.setColorized(true)
						.setColor(COLOR_ICON)
						.setContentText(fileName);

				if (isSuccess) {
					// The notification is built only inside the scan callback, so it appears after
					// the file has been indexed.
					MediaScannerConnection.scanFile(context, new String[] { fullPath }, null, new MediaScannerConnection.OnScanCompletedListener() {

								@Override
								public void onScanCompleted(String path, Uri uri) {
									Log.i("ExternalStorage", "Scanned " + path + ":");
									Log.i("ExternalStorage", "-> uri=" + uri);

									final Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
									notificationIntent.setDataAndType(Uri.parse(getURI(fullPath)), type.getType());

									final PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
									mBuilder.setContentIntent(intent);
									mBuilder.setContentTitle(notficationTitle);
									notifyAlert(context, type.getId(), mBuilder.build());
								}
							}
					);
				}
				else {
					mBuilder.setContentTitle(context.getString(R.string.common_recording_fail));
					// A failure uses the type's id plus one, so it shows beside any notice under
					// the type's own id instead of replacing it.
					notifyAlert(context, type.getId()+1, mBuilder.build());
				}
			}
		});
	}

	/**
	 * Same flow as sendNotificationRecording, except that the failure title reports a failed
	 * download and reuses the type's own id, replacing the progress notice.
	 */
	public static void sendNotification(final DownloadType type, final Context context, final int icon, final String fileName, final String fullPath, final boolean isSuccess) {
		if (handler == null)
			handler = new Handler(context.getMainLooper());

		handler.post(new Runnable() {
			@Override
			public void run() {
				StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
				StrictMode.setVmPolicy(builder.build());

				String notficationTitle = String.format("%s file saved.", type.name());
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
						.setVisibility(Notification.VISIBILITY_PUBLIC)
						.setDefaults(Notification.DEFAULT_ALL)
						.setPriority(PRIORITY)
						.setSmallIcon(icon)
						.setColorized(true)
						.setColor(COLOR_ICON)
						.setContentText(fileName);
				if (isSuccess) {
					MediaScannerConnection.scanFile(context, new String[] { fullPath }, null, new MediaScannerConnection.OnScanCompletedListener() {

								@Override
								public void onScanCompleted(String path, Uri uri) {
									Log.i("ExternalStorage", "Scanned " + path + ":");
									Log.i("ExternalStorage", "-> uri=" + uri);

									Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
									notificationIntent.setDataAndType(Uri.parse(getURI(fullPath)), type.getType());

									PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
									mBuilder.setContentIntent(intent);
									mBuilder.setContentTitle(notficationTitle);
									notifyAlert(context, type.getId(), mBuilder.build());
								}
							}
					);
				}
				else {
					mBuilder.setContentTitle(String.format("%s download failed.", type.name()));
					notifyAlert(context, type.getId(), mBuilder.build());
				}
			}
		});

	}

	/**
	 * Used as the minimum gap, in milliseconds, between posted progress updates.
	 */
	private static final int NOTIFY_LIMIT_FILE_SIZE = 100;

	/**
	 * Posts the initial downloading notice, with sound and lights, under the type's id; later
	 * progress updates reuse that id and replace it.
	 */
	public static void sendNotificationProgressStart(final DownloadType type, final Context context, final int icon, final int progress, final String message) {
		if (handler == null)
			handler = new Handler(context.getMainLooper());

		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
							.setVisibility(Notification.VISIBILITY_PUBLIC)
							.setSmallIcon(icon)
							.setColorized(true)
							.setColor(COLOR_ICON)
							.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
							.setPriority(PRIORITY);

					mBuilder.setContentTitle(context.getString(R.string.common_downloading))
							.setProgress(100, progress, false)
							.setContentText(message);

					notifyAlert(context, type.getId(), mBuilder.build());
				}
				catch (Exception e) {
					LOG.e(e.getMessage());
				}
			}
		});

	}

	public static void sendNotificationProgress(final DownloadType type, final Context context, final int icon, final int progress, final String message) {
		if (handler == null)
			handler = new Handler(context.getMainLooper());

		LOG.e("sendNotificationProgress", lastTime - System.currentTimeMillis());

		// Drops updates that arrive within 100 ms of the last posted one. With lastTime at 1000, a
		// call at 1050 returns, while a call at 1120 posts and sets lastTime to 1120. lastTime is
		// shared by all types, so concurrent downloads throttle each other, and a dropped update
		// is never sent later.
		if (Math.abs(lastTime - System.currentTimeMillis()) < NOTIFY_LIMIT_FILE_SIZE)
			return;
		else
			lastTime = System.currentTimeMillis();

		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
							.setVisibility(Notification.VISIBILITY_PUBLIC)
							.setSmallIcon(icon)
							.setColorized(true)
							.setColor(COLOR_ICON)
							.setDefaults(Notification.DEFAULT_LIGHTS)
							.setPriority(PRIORITY);

					mBuilder.setContentTitle(context.getString(R.string.common_downloading))
							.setProgress(100, progress, false)
							.setContentText(message);

					if (Build.VERSION.SDK_INT >= 21) {
						mBuilder.setSmallIcon(icon);
					} else {
						mBuilder.setSmallIcon(icon);
					}

					notifyAlert(context, type.getId(), mBuilder.build());
				}
				catch (Exception e) {
					LOG.e(e.getMessage());
				}
			}
		});

	}

	/**
	 * From Android O a notification must name an existing channel; creating a channel whose id
	 * already exists does not duplicate it, so this runs before every post.
	 */
	public static void setChannel(NotificationManager manager) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Create the NotificationChannel
			final String NAME = "Wisenet Life";
			final String DESCRIPTION = "Wisenet Life Notification.";
			int IMPORTANCE = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, NAME, IMPORTANCE);
			mChannel.setDescription(DESCRIPTION);

			manager.createNotificationChannel(mChannel);
		}
	}

	private static void notifyAlert(Context context, int id, Notification notification) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager != null) {
			setChannel(manager);
			manager.notify(id, notification);
		}
	}
}
