/*
 * Lists two rows, terms of service and privacy policy. Each opens TermsContentsActivity with the
 * "CLAUSE_TYPE" extra that selects the document. Both rows share one click listener, which picks
 * the extra from the tapped view's id.
 */
package com.priveria.wisenetlife.android.activity.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.priveria.wisenetlife.android.R;
import com.priveria.wisenetlife.android.activity.RootActivity;

/**
 * 약관 및 정책
 */
public class TermsInfoActivity extends RootActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms_info);

		findViewById(R.id.layUserTermsOfServices).setOnClickListener(mOnClickListener);
		findViewById(R.id.layPrivacyPolicy).setOnClickListener(mOnClickListener);
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(TermsInfoActivity.this, TermsContentsActivity.class);
			// The tapped row's id chooses the constant; a view matching neither case would start
			// the activity with no extra, which TermsContentsActivity reads as 0.
			switch (v.getId()) {
				case R.id.layUserTermsOfServices:
					intent.putExtra("CLAUSE_TYPE", TermsContentsActivity.CLAUSE_TYPE_TERMS_OF_SERVICES);
					break;

				case R.id.layPrivacyPolicy:
					intent.putExtra("CLAUSE_TYPE", TermsContentsActivity.CLAUSE_TYPE_PRIVACY_POLICY);
			}
			startActivity(intent);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}
}
