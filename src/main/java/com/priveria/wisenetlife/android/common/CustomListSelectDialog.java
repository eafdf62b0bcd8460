/*
 * Shows a single-choice list dialog of SharedDataInfo rows with a title, a left action button and
 * a right button that dismisses. onCreate copies the caller's list into the adapter's list. On
 * each item, boolItem1 marks whether it can be selected and boolItem2 marks whether it is checked.
 * A tap on a selectable row checks it alone and enables the left button, which starts disabled
 * until some row is checked. The caller's left listener can read the choice through
 * getCheckedIndex.
 */
package com.priveria.wisenetlife.android.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.priveria.wisenetlife.android.R;

import java.util.ArrayList;

public class CustomListSelectDialog extends Dialog {
    private TextView txTitle;
    private ListView lvDevice;
    /**
     * Adapter-backed list that holds the same SharedDataInfo objects as infos, so check-state
     * changes also show up in the caller's objects.
     */
    private ArrayList<SharedDataInfo> mContent;
    private Button btnLeft;
    private Button btnRight;

    private Context mContext;
    private Object mTitle;
    private View.OnClickListener mLeftClickListener;
    private View.OnClickListener mRightClickListener;

    private CustomAdapter cAdapter;
    /**
     * Caller's list; setListInfo reads its size in onCreate, so it must be non-null by then, which
     * the four-argument constructor ensures.
     */
    private ArrayList<SharedDataInfo> infos;
    private boolean isOneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flags assignment drops FLAG_WATCH_OUTSIDE_TOUCH and keeps only the dim-behind
        // effect.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_listselect_dialog);

        txTitle = (TextView)findViewById(R.id.txTitle);
        lvDevice = (ListView)findViewById(R.id.lvDevice);
        btnLeft = (Button)findViewById(R.id.btnLeft);
        btnRight = (Button)findViewById(R.id.btnRight);

        if ( mTitle == null ) {
            txTitle.setVisibility(View.GONE);
        } else if ( mTitle instanceof String ) {
            txTitle.setText((String)mTitle);
        } else if ( mTitle instanceof Integer ) {
            txTitle.setText((Integer)mTitle);
        }

        // A fresh list is built on every onCreate and refilled from infos by setListInfo, so the
        // adapter never shares the caller's list object.
        mContent = new ArrayList<>();
        cAdapter = new CustomAdapter(mContext, mContent);
        lvDevice.setAdapter(cAdapter);
        lvDevice.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        lvDevice.setOnItemClickListener(mOnItemClickListener);
        setListInfo();

        btnLeft.setOnClickListener(mLeftClickListener);
        // No shown constructor sets isOneButton to true, so the right dismiss button is always
        // shown.
        if (isOneButton) {
            btnRight.setVisibility(View.GONE);
        }
        else {
            btnRight.setOnClickListener(mRightClickListener);
        }

        // Items that arrive with boolItem2 already set count as checked, so a preselected row
        // starts the dialog with the left button enabled.
        if ( getCheckedIndex() == -1 ){
            btnLeft.setEnabled(false);
        } else {
            btnLeft.setEnabled(true);
        }
    }

    private void setListInfo() {
        // An empty infos leaves mContent empty, and the adapter is still notified.
        if ( infos.size() > 0 ) {
            mContent.clear();
            for (int i = 0; i < infos.size(); i++) {
                SharedDataInfo info = infos.get(i);
                mContent.add(info);
            }
        }

        cAdapter.notifyDataSetChanged();
    }

    /**
     * Delegates to the adapter, which exists only after onCreate, so this must not be called
     * before the dialog has been created.
     */
    public int getCheckedIndex() {
        return cAdapter.getCheckedIndex();
    }

    public CustomListSelectDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    public CustomListSelectDialog(Context context, Object title, ArrayList<SharedDataInfo> info, View.OnClickListener clickListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        mContext = context;
        mTitle = title;
        infos =  info;
        mLeftClickListener = clickListener;
        // The right button always just closes the dialog without reporting a choice.
        mRightClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        isOneButton = false;
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        public TextView tvRowText1;
        public TextView tvRowText2;
        public ImageButton ibrow;
    }

    class CustomAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context mContext;
        /**
         * Refers to the dialog's mContent itself, so setListInfo's refill is what this adapter
         * shows.
         */
        ArrayList<SharedDataInfo> mContent;

        public CustomAdapter(Context context, ArrayList<SharedDataInfo> info) {
            this.mContext = context;
            mContent = info;
        }

        @Override
        public int getCount() {
            return mContent.size();
        }

        @Override
        public Object getItem(int position) {
            return mContent.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; selection relies on position instead.
            return 0;
        }

        /**
         * Taps on rows with boolItem1 false are ignored. Otherwise every item's boolItem2 is
         * cleared before the tapped one is set, so at most one row is checked. For example,
         * tapping row 2 while row 0 is checked moves the check to row 2.
         */
        public void setCheckChange(int pos) {
            boolean chk = mContent.get(pos).isBoolItem1();
            if (chk) {
                for (SharedDataInfo info : mContent) {
                    info.setBoolItem2(false);
                }

                mContent.get(pos).setBoolItem2(true);
                notifyDataSetChanged();
            }
        }

        /**
         * Returns the first row whose boolItem2 is set, or -1 when no row is checked or the list
         * is empty.
         */
        public int getCheckedIndex(){
            for (int i = 0; i < mContent.size(); i++) {
                if (mContent.get(i).isBoolItem2()) {
                    return i;
                }
            }

            return -1;
        }

        public View getView(int pos, View convertView, ViewGroup parent) {
            SharedDataInfo info = mContent.get(pos);
            ViewHolder viewHolder;

            // Inflates and tags a new row only when there is no recycled view to reuse.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.view_item_dialog_row, null);
                viewHolder.tvRowText1 = (TextView)convertView.findViewById(R.id.tvRowText1);
                viewHolder.tvRowText2 = (TextView)convertView.findViewById(R.id.tvRowText2);
                viewHolder.ibrow = (ImageButton)convertView.findViewById(R.id.ibCheck);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // A null item leaves a recycled row showing its previous data.
            if ( info != null ) {
                viewHolder.tvRowText1.setText(info.getItem1());
                // Unselectable rows are greyed and disabled, matching the click listener's refusal
                // to check them.
                if (info.isBoolItem1()) {
                    viewHolder.tvRowText1.setTextColor(mContext.getResources().getColor(R.color.TextBlack));
                    viewHolder.tvRowText1.setEnabled(true);
                }
                else {
                    viewHolder.tvRowText1.setTextColor(mContext.getResources().getColor(R.color.colorCharcoalGrayDensity20));
                    viewHolder.tvRowText1.setEnabled(false);
                }

                // The second line appears only for non-empty text; otherwise it is removed from
                // the layout.
                if (info.getItem2() != null && !"".equals(info.getItem2())) {
                    viewHolder.tvRowText2.setText(info.getItem2());
                    viewHolder.tvRowText2.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tvRowText2.setVisibility(View.GONE);
                }

                // The check icon is visible only on the checked row.
                if (info.isBoolItem2()) {
                    viewHolder.ibrow.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.ibrow.setVisibility(View.GONE);
                }
            }


            return convertView;
        }
    }

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads infos rather than the adapter's list. The two hold the same objects in the
            // same order after setListInfo, so position refers to the same item in both.
            if (infos.get(position).isBoolItem1()) {
                cAdapter.setCheckChange(position);
                btnLeft.setEnabled(true);
            }
        }
    };
}
