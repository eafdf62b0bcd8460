/*
 * Binds a list of SharedDataInfo records to rows that are all inflated from one plan-item layout,
 * one row per list entry. Each record's string slots fill the row's text views. Its first boolean
 * adds an extra label over an underlined name, and a non-null fourth string shows a second channel
 * block. Its second boolean enables a button that carries the ninth string as its tag and reports
 * clicks to the listener given at construction. The list is kept by reference, so later changes to
 * it appear only after the adapter is notified.
 */
package com.priveria.wisenetlife.android.activity.menu.myplan;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priveria.wisenetlife.android.R;
import com.priveria.wisenetlife.android.common.SharedDataInfo;

import java.util.ArrayList;

public class PlanListRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Held by reference, not copied; getItemCount and getItem index straight into it, so adapter
     * positions are list indices.
     */
    private ArrayList<SharedDataInfo> mContent;
    private View.OnClickListener mOnClickListener;

    protected boolean mEditMode;
    private int deviceCount = 0;

    public static final int ITEMTYPE_DEVICE = 1;
    public static final int ITEMTYPE_CHANNEL = 2;

    public PlanListRecyclerViewAdapter(Context context, @NonNull ArrayList<SharedDataInfo> content, @NonNull View.OnClickListener onClickListener) {
        mContext = context;
        mContent = content;
        mOnClickListener = onClickListener;
    }

    @Override
    public int getItemCount() {
        return this.mContent.size();
    }

    /**
     * Returns Object, so callers cast; ArrayList.get throws IndexOutOfBoundsException for a
     * position outside 0 to size minus one.
     */
    public Object getItem(int position) {
        return this.mContent.get(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the same layout; attachToRoot is false because
        // RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_myplan, parent, false);

        return new PlanViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SharedDataInfo info = (SharedDataInfo) getItem(position);
        // This cast holds because onCreateViewHolder only ever creates PlanViewHolder instances.
        PlanViewHolder planViewHolder = (PlanViewHolder) holder;

        planViewHolder.tvPlanName.setText(info.getItem1());
        // Both branches set the background and the label visibility because holders are recycled;
        // without the else, a reused row would keep the previous row's extra label and underline.
        if (info.isBoolItem1()){
            planViewHolder.tvPlanName.setBackgroundResource(R.drawable.xml_border_underline);
            planViewHolder.tvAdditionalPlanName.setText(R.string.myplan_simplisearch);
            planViewHolder.tvAdditionalPlanName.setVisibility(View.VISIBLE);
        } else {
            planViewHolder.tvPlanName.setBackgroundResource(android.R.color.transparent);
            planViewHolder.tvAdditionalPlanName.setVisibility(View.GONE);
        }
        planViewHolder.tvMyPlanItemDeviceName.setText(info.getItem2());
        planViewHolder.tvChannelFirst.setText(info.getItem3());
        // A null fourth string means a single channel, so the second channel row and the
        // layAndTimelapse block are hidden together.
        if (info.getItem4() != null){
            planViewHolder.tvChannelSecond.setText(info.getItem4());
            planViewHolder.layChannelSecond.setVisibility(View.VISIBLE);
            planViewHolder.layAndTimelapse.setVisibility(View.VISIBLE);
        } else {
            planViewHolder.layChannelSecond.setVisibility(View.GONE);
            planViewHolder.layAndTimelapse.setVisibility(View.GONE);
        }
        planViewHolder.tvRemainingStorage.setText(info.getItem5());
        planViewHolder.tvUsageStorage.setText(info.getItem6());
        planViewHolder.tvServicePeriod.setText(info.getItem7());
        planViewHolder.tvExpirationDate.setText(info.getItem8());
        // When disabled, a recycled button keeps any tag and listener from an earlier binding, but
        // a disabled button delivers no clicks.
        if (info.isBoolItem2()){
            planViewHolder.btnChannelChange.setEnabled(true);
            // The click listener tells rows apart by this tag rather than by adapter position.
            planViewHolder.btnChannelChange.setTag(info.getItem9());
            planViewHolder.btnChannelChange.setOnClickListener(mOnClickListener);
        } else {
            planViewHolder.btnChannelChange.setEnabled(false);
        }
    }

    /**
     * Looks up every child view once, when the row is created, so onBindViewHolder only sets
     * values and never searches the view tree.
     */
    private class PlanViewHolder extends RecyclerView.ViewHolder {
        public final View mView;

        public final TextView tvPlanName;
        public final TextView tvAdditionalPlanName;
        public final TextView tvMyPlanItemDeviceName;
        public final TextView tvChannelFirst;
        public final TextView tvChannelSecond;
        public final LinearLayout layChannelSecond;
        public final TextView tvRemainingStorage;
        public final TextView tvUsageStorage;
        public final TextView tvServicePeriod;
        public final RelativeLayout layAndTimelapse;
        public final TextView tvExpirationDate;
        public final Button btnChannelChange;

        private PlanViewHolder(View view) {
            super(view);
            this.mView = view;
            this.tvPlanName = (TextView) view.findViewById(R.id.tvPlanName);
            this.tvAdditionalPlanName = (TextView) view.findViewById(R.id.tvAdditionalPlanName);
            this.tvMyPlanItemDeviceName = (TextView) view.findViewById(R.id.tvMyPlanItemDeviceName);
            this.tvChannelFirst = (TextView) view.findViewById(R.id.tvChannelFirst);
            this.tvChannelSecond = (TextView) view.findViewById(R.id.tvChannelSecond);
            this.layChannelSecond = (LinearLayout) view.findViewById(R.id.layChannelSecond);
            this.tvRemainingStorage = (TextView) view.findViewById(R.id.tvRemainingStorage);
            this.tvUsageStorage = (TextView) view.findViewById(R.id.tvUsageStorage);
            this.tvServicePeriod = (TextView) view.findViewById(R.id.tvServicePeriod);
            this.layAndTimelapse = (RelativeLayout) view.findViewById(R.id.layAndTimelapse);
            this.tvExpirationDate = (TextView) view.findViewById(R.id.tvExpirationDate);
            this.btnChannelChange = (Button) view.findViewById(R.id.btnChannelChange);
        }
    }
}
