/*
 * Binds a list of SharedDataInfo search results into a RecyclerView and adds one trailing progress
 * row while appending. Each result row shows text, a confidence percentage, a time and a
 * thumbnail. The thumbnail comes from a shared LruCache, or else from a Utils.BitmapWorkerTask
 * started for that row. In delete mode, a Boolean list indexed by adapter position tracks which
 * rows are selected; each click toggles a flag and reports all checked positions through
 * ItemClickCallback.onItemCheck. Outside delete mode, a click passes the row's tag to onItemPlay
 * instead. Before rows are bound in delete mode, the flag list must be sized with
 * setDeleteMode(true, count) or setCheckedListCount.
 */
package com.priveria.wisenetlife.android.activity.simplisearch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.util.LruCache;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.priveria.libs.hbird.util.LOG;
import com.priveria.wisenetlife.android.R;
import com.priveria.wisenetlife.android.common.SharedDataInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class SearchListRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, so changes made by the caller show up at positions 0 to size-1 after the
     * next notify.
     */
    private ArrayList<SharedDataInfo> searchList;
    /**
     * Selection flags indexed by adapter position. Only setCheckedListCount and
     * setDeleteMode(true, count) add entries, so while delete mode is on the list must have an
     * entry for every position that gets bound.
     */
    private ArrayList<Boolean> checkedlist = new ArrayList<>();
    private Context mContext;
    private ItemClickCallback callback;
    /**
     * Thumbnail cache shared with the caller, keyed by String.valueOf(item.getItem4()).
     */
    private LruCache<String, Bitmap> mMemoryCache;
    private boolean isDeleteMode = false;
    /**
     * When true, one extra progress row follows the last result.
     */
    private boolean mIsAppending = false;

    public SearchListRecyclerViewAdapter(@NonNull Context context, @NonNull ArrayList<SharedDataInfo> searchList, LruCache<String, Bitmap> mMemoryCache, ItemClickCallback callback) {
        this.mContext = context;
        this.searchList = searchList;
        this.mMemoryCache = mMemoryCache;
        this.callback = callback;
    }
    public interface ItemClickCallback {
        void onItemPlay(int channelNo);
        void onItemCheck(ArrayList<Integer> list);
    }
    public void setCallbackListener(ItemClickCallback callback) {
        this.callback = callback;
    }
    /**
     * Leaving delete mode clears every flag; entering it here adds none, so the list must be sized
     * separately.
     */
    public void setDeleteMode(boolean isDeleteMode) {
        this.isDeleteMode = isDeleteMode;
        if(!isDeleteMode) {
            checkedlist.clear();
        }
    }
    /**
     * Appends itemcount false entries after any that already exist; nothing is cleared first.
     */
    public void setCheckedListCount(int itemcount) {
        for (int i = 0; i < itemcount; i++) {
            checkedlist.add(false);
        }
    }
    /**
     * Entering appends itemcount false entries to whatever is already present; leaving clears them
     * all.
     */
    public void setDeleteMode(boolean isDeleteMode, int itemcount) {
        this.isDeleteMode = isDeleteMode;
        if(isDeleteMode) {
            for (int i = 0; i < itemcount; i++) {
                checkedlist.add(false);
            }
        } else {
            checkedlist.clear();
        }
    }
    public boolean isDeleteMode() {
        return isDeleteMode;
    }
    /**
     * Selecting all counts the rows still unchecked as itemcount minus the checked total, then
     * walks from index 0 and sets false entries to true until that count reaches zero. For
     * example, flags [true,false,false] with itemcount 3 give a count of 2, and indices 1 and 2
     * are set. Deselecting sets every entry to false.
     */
    public void setAllCheckedListCount(boolean isSelectMode, int itemcount) {
        if(isSelectMode) {
            int index = 0;
            int to_select_cnt = itemcount - getCheckedList().size();
            while (to_select_cnt > 0 ) {
                boolean isChecked = checkedlist.get(index);
                if (!isChecked) {
                    checkedlist.set(index, true);
                    to_select_cnt--;
                }
                index++;
            }
        } else {
            for (int i = 0; i < checkedlist.size(); i++) {
                checkedlist.set(i, false);
            }
        }
    }
    /**
     * Builds a new list of the positions whose flag is true, for example [false,true,true] gives
     * [1,2].
     */
    public ArrayList<Integer> getCheckedList() {
        ArrayList<Integer> checkedlist2 = new ArrayList<>();
        for (int i = 0; i < checkedlist.size(); i++) {
            boolean isChecked = checkedlist.get(i);
            if (isChecked) {
                checkedlist2.add(i);
            }
        }
        return checkedlist2;
    }
    /**
     * Sets each listed position to true and skips positions at or beyond the flag count; unlisted
     * flags keep their value, so this only adds to a selection.
     */
    public void setCheckedList(ArrayList<Integer> checkedlist2) {
        for (int i = 0; i < checkedlist2.size(); i++) {
            if(checkedlist2.get(i) < checkedlist.size()) {
                checkedlist.set(checkedlist2.get(i), true);
            }
        }
    }

    public boolean isAppending() {
        return mIsAppending;
    }
    public void setIsAppending(boolean appending) {
        this.mIsAppending = appending;
    }

    @Override
    public int getItemCount() {
        // For example, appending with 5 results reports 6 rows, and the sixth is the progress row.
        return isAppending() ? searchList.size() + 1 : searchList.size();
    }
    public Object getItem(int arg0) {
        return searchList.get(arg0);
    }

    //-- Progress Bar
    protected static final int VIEW_TYPE_PROGRESS = 11111;
    @Override
    public int getItemViewType(int position) {
        // Only positions past the last result get the progress type; all others use the
        // superclass's default type.
        return (isAppending() && position >= searchList.size()) ?  VIEW_TYPE_PROGRESS : super.getItemViewType(position);
    }
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressViewHolder(View view) {
            super(view);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // The type from getItemViewType picks the layout: custom_progressdialog for the progress
        // row, view_item_search for results.
        if (viewType == VIEW_TYPE_PROGRESS) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_progressdialog, parent, false);
            holder = new ProgressViewHolder(view);
        } else {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_search, parent, false);
            holder = new SearchViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Progress Bar
        if (holder instanceof ProgressViewHolder) {
        } else {
            // Progress rows need no binding; every other holder here is a SearchViewHolder.
            final SearchViewHolder cHolder = (SearchViewHolder) holder;
            //dataset
            final SharedDataInfo item = (SharedDataInfo) getItem(position);
            cHolder.tvSearchText.setText(item.getItem2());
            cHolder.tvSearchConfidence.setText(item.getIntItem2() + " %");
            cHolder.tvVideoTime.setText(item.getItem3());

            //Thumbnail
            final String imageKey = String.valueOf(item.getItem4());
            // A cache hit sets the bitmap at once with no background work.
            final Bitmap bitmap = mMemoryCache.get(imageKey);
            if (bitmap != null) {
                cHolder.ivThumbnail.setImageBitmap(bitmap);
            } else {
                // BitmapWorkerTask task to load the image:
                if (Utils.cancelPotentialWork(imageKey, cHolder.ivThumbnail)) {
                    // A new task is built only when Utils.cancelPotentialWork returns true. The
                    // drawable wrapping the task is set on the view before execute() starts it.
                    final Utils.BitmapWorkerTask task = new Utils.BitmapWorkerTask(mContext, mMemoryCache,
                            cHolder.ivThumbnail, item.getItem1(), imageKey, item.getItem5());
                    final Utils.AsyncDrawable asyncDrawable = new Utils.AsyncDrawable(task);
                    cHolder.ivThumbnail.setImageDrawable(asyncDrawable);
                    task.execute();
                }
            }
            if (!isDeleteMode) {
                cHolder.cbChecked.setVisibility(View.GONE);
            } else {
                cHolder.cbChecked.setVisibility(View.VISIBLE);
                // Reads the flag for this position, so delete mode needs the flag list sized to
                // cover it; the same value drives the checkbox and the row's selected state.
                boolean isChecked = checkedlist.get(position);
                cHolder.cbChecked.setChecked(isChecked);
                cHolder.mView.setSelected(isChecked);
            }

            // The tag carries getIntItem1, which the click handler reads back as the channel
            // number.
            cHolder.mView.setTag(item.getIntItem1());
            // A recycled row may still be marked selected from delete mode, so the mark is cleared
            // here.
            if (!isDeleteMode)
                cHolder.mView.setSelected(false);
            cHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isDeleteMode) {
                        // Toggles this position's flag and keeps the row selection and checkbox in
                        // step, then sends the full list of checked positions to the callback.
                        boolean checked = !checkedlist.get(position);
                        view.setSelected(checked);
                        checkedlist.set(position, checked);
                        cHolder.cbChecked.setChecked(checked);
                        callback.onItemCheck(getCheckedList());
                    } else {
                        int channelNo = (int) view.getTag();
                        callback.onItemPlay(channelNo);
                    }
                }
            });
        }
    }

    /**
     * Downloads a bitmap from urls[0] in the background and sets it on the given ImageView when
     * done.
     */
    class ImageLoadAsync extends AsyncTask<String, Void, Bitmap> {
        ImageView iv;
        String thumbnailUrl;
        public ImageLoadAsync(ImageView iview) {
            this.iv = iview;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap bitmap = null;
            HttpURLConnection connection = null;
            InputStream inputStream = null;

            try {
                LOG.d("Event List Thumbnail Test : 4 : ");
                    URL url = new URL(urls[0]);
                    // Any exception during connect or decode is swallowed, leaving bitmap null,
                    // and onPostExecute then sets a null image.
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    inputStream = connection.getInputStream();

                    bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception ex) {
            } finally {
                // Runs on both success and failure, closing the stream before disconnecting.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception ignored) {
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            LOG.d("Event List Thumbnail Test : 5 : ");
            iv.setImageBitmap(result);
            super.onPostExecute(result);
        }
    }

    private class SearchViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView tvSearchText;
        private final TextView tvSearchConfidence;
        private final TextView tvVideoTime;
        private final ImageView ivThumbnail;
        private final CheckBox cbChecked;

        private SearchViewHolder(View view) {
            super(view);
            mView = view;

            tvSearchText = (TextView) view.findViewById(R.id.tvSearchText);
            tvSearchConfidence = (TextView) view.findViewById(R.id.tvSearchConfidence);
            tvVideoTime = (TextView) view.findViewById(R.id.tvVideoTime);
            ivThumbnail = (ImageView) view.findViewById(R.id.ivThumbnail);
            cbChecked = (CheckBox) view.findViewById(R.id.cbChecked);
            // With the checkbox neither focusable nor clickable, taps fall through to mView's
            // click listener, which toggles the flag and updates the checkbox.
            cbChecked.setFocusable(false);
            cbChecked.setClickable(false);
        }
    }
}
