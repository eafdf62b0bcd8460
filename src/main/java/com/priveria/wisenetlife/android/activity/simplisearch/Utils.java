package com.priveria.wisenetlife.android.activity.simplisearch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.priveria.libs.hbird.device.DeviceManager;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads search thumbnails off the UI thread for SearchListRecyclerViewAdapter. While a thumbnail
 * loads, its ImageView shows an AsyncDrawable that points at the loading task, so a recycled view
 * can tell which thumbnail it is waiting for.
 */
public class Utils {

    /**
     * Returns false when the view's current task already loads imageKey, so no new task is needed.
     * Otherwise cancels the view's task for another key, if any, and returns true.
     */
    public static boolean cancelPotentialWork(String imageKey, ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            if (TextUtils.equals(bitmapWorkerTask.imageKey, imageKey)) {
                return false;
            }
            bitmapWorkerTask.cancel(true);
        }
        return true;
    }

    /**
     * The task behind the view's AsyncDrawable, or null when the view shows anything else.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                return ((AsyncDrawable) drawable).getBitmapWorkerTask();
            }
        }
        return null;
    }

    /**
     * Transparent placeholder that holds its task only weakly, so a finished or dropped task can
     * be collected.
     */
    public static class AsyncDrawable extends ColorDrawable {
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(BitmapWorkerTask bitmapWorkerTask) {
            super(Color.TRANSPARENT);
            bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }

    /**
     * Downloads one thumbnail, puts it in the memory cache under imageKey and shows it if the view
     * still waits for this task. The address is thumbnailUrl (the result's thumbnailLocation) or,
     * when that is empty, the one the cloud gives for the image id (GetTextSearchThumb).
     */
    public static class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
        private final LruCache<String, Bitmap> memoryCache;
        private final WeakReference<ImageView> imageViewReference;
        private final String deviceId;
        private final String imageKey;
        private final String thumbnailUrl;

        /**
         * imageKey is the result's image id. context is not needed for the download.
         */
        public BitmapWorkerTask(Context context, LruCache<String, Bitmap> memoryCache, ImageView imageView,
                                String deviceId, String imageKey, String thumbnailUrl) {
            this.memoryCache = memoryCache;
            this.imageViewReference = new WeakReference<ImageView>(imageView);
            this.deviceId = deviceId;
            this.imageKey = imageKey;
            this.thumbnailUrl = thumbnailUrl;
        }

        /**
         * Any failure ends with null, which leaves the placeholder on the view.
         */
        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = null;
            try {
                String address = thumbnailUrl;
                if (TextUtils.isEmpty(address)) {
                    // Synchronous request; allowed here because this runs off the main thread.
                    address = DeviceManager.getInstance().getTextSearchThumbnail(deviceId, imageKey);
                }
                if (TextUtils.isEmpty(address) || isCancelled()) {
                    return null;
                }

                HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                try {
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream inputStream = connection.getInputStream();
                    try {
                        bitmap = BitmapFactory.decodeStream(inputStream);
                    } finally {
                        inputStream.close();
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (bitmap != null) {
                memoryCache.put(imageKey, bitmap);
            }
            return bitmap;
        }

        /**
         * Not called for a cancelled task. A view that was rebound to another thumbnail meanwhile
         * shows another task's AsyncDrawable and is left alone.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            final ImageView imageView = imageViewReference.get();
            if (bitmap != null && imageView != null && getBitmapWorkerTask(imageView) == this) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
