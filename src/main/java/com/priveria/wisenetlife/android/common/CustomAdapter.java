/*
 * Shows one row per SharedDataInfo, with Item1 as a title and Item2 in an editable field, and
 * writes every edit straight back into that item. getEditTextContent later turns the edited items
 * into CameraNickname entries. Each row view's EditText carries its current item as a tag, so the
 * one watcher attached to a recycled view always updates whichever item the view now shows.
 */
package com.priveria.wisenetlife.android.common;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.priveria.libs.hbird.device.model.CameraNickname;
import com.priveria.wisenetlife.android.R;

import java.util.ArrayList;

public class CustomAdapter extends ArrayAdapter<SharedDataInfo> {
	final String TAG = "CustomAdapter";
	private Context mContext;
	private ArrayList<SharedDataInfo> mList;
	private int layoutResource = 0;
	private LayoutInflater mInflater;

	public CustomAdapter(Context context, int resId, ArrayList<SharedDataInfo> list) {
		super(context, resId, list);
		this.mContext = context;
		this.layoutResource = resId;
		this.mList = list;
	}

	// Item1 holds the channel label ("CH n"), Item2 the nickname entered for it
	public CameraNickname[] getEditTextContent() {
		// Labels must read "CH " plus a number from 1 to the list size; "CH 3" fills slot 2 with
		// id "3". Any other label makes parseInt throw or puts the slot outside the array.
		CameraNickname[] mNicknames = new CameraNickname[mList.size()];
		for (SharedDataInfo s : mList) {
			int index = Integer.parseInt(s.getItem1().replace("CH ", ""));
			mNicknames[index - 1] = new CameraNickname(index + "", s.getItem2());
		}

		return mNicknames;
	}
	
	private class MyWatcher implements TextWatcher {
		private EditText edit;
		private SharedDataInfo sharedDataInfo;

		public MyWatcher(EditText edit) {
			super();
			this.edit = edit;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The tag is read on every change rather than kept, because getView retags the field
			// whenever the view is reused.
			sharedDataInfo = (SharedDataInfo)edit.getTag();
			if (sharedDataInfo != null) {
				sharedDataInfo.setItem2(s.toString());
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		ViewHolder holder = null;
			SharedDataInfo sDataInfo = mList.get(position);
			if(rowView == null) {
				holder = new ViewHolder();
				mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = mInflater.inflate(layoutResource, null);

				holder.tvrow = (TextView) rowView.findViewById(R.id.tvTitle);
				holder.etrow = (EditText) rowView.findViewById(R.id.etContent);
				
				// The watcher is attached only when the view is first inflated; attaching it again
				// on reuse would stack watchers on one field.
				holder.etrow.addTextChangedListener(new MyWatcher(holder.etrow));
				holder.etrow.setTag(sDataInfo);
				rowView.setTag(holder);
			}else {
				holder = (ViewHolder)rowView.getTag();
			}
			
			if (sDataInfo != null) {
				holder.tvrow.setText(sDataInfo.getItem1());
				// The field is retagged before setText because setText fires the watcher, which
				// must already see the new item, or the previous item would take this item's text.
				holder.etrow.setTag(sDataInfo);
				holder.etrow.setText(sDataInfo.getItem2());
			}

		return rowView;
	}

	static class ViewHolder {
		public TextView		tvrow;
		public EditText 	etrow;
	}

}
