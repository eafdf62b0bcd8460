/*
 * RecyclerView adapter that shows a fixed list of cloud camera rows. It inflates view_item_cloud
 * for each row and labels the row from its position alone; it holds no data source.
 */
package com.priveria.wisenetlife.android.activity;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.priveria.wisenetlife.android.R;

import java.util.Locale;

public class CustomRecyclerViewAdapterCloudList extends RecyclerView.Adapter<CustomRecyclerViewAdapterCloudList.ViewHolder> {

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_cloud, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Locale.US keeps ASCII digits, and %03d pads the position to three digits. For example,
        // position 7 becomes "Camera 007", and positions 0 to 15 give "Camera 000" to "Camera
        // 015".
        holder.tvCameraName.setText(String.format(Locale.US, "Camera %03d", position));
    }

    @Override
    public int getItemCount() {
        // The count is constant, so the list always shows sixteen rows no matter what data exists.
        return 16;
    }

    /**
     * Caches the row's views when the holder is created so binding does not repeat the lookups;
     * the adapter only writes tvCameraName.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final ImageView ivCloudCamera;
        private final TextView tvCameraName;
        private final ImageButton ibEditCamera;

        private ViewHolder(View view) {
            super(view);
            this.mView = view;
            this.ivCloudCamera = view.findViewById(R.id.ivCloudCamera);
            this.tvCameraName = view.findViewById(R.id.tvCameraName);
            this.ibEditCamera = view.findViewById(R.id.ibEditCamera);
        }
    }
}
