/*
 * Shows the terms of service or the privacy policy as a PDF from assets, chosen by the CLAUSE_TYPE
 * extra. The user's choice goes back as a boolean CLAUSE_AGREE extra. Accept stays disabled until
 * the PDF viewer reports the last page, so the user must page to the end before agreeing. Both
 * buttons set RESULT_OK and finish, so the caller has to read CLAUSE_AGREE rather than the result
 * code.
 */
package com.priveria.wisenetlife.android.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.priveria.wisenetlife.android.R;
import com.priveria.wisenetlife.android.activity.RootActivity;

public class MembershipClauseActivity extends RootActivity implements OnLoadCompleteListener, OnPageChangeListener, OnPageErrorListener {
	public final static int CLAUSE_TYPE_TERMS_OF_SERVICES = 1;
	public final static int CLAUSE_TYPE_PRIVACY_POLICY = 2;

	TextView tvClauseTitle;
	PDFView tvClauseContent;
	Button btnClauseAccept;
	Button btnClauseCancel;

	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch(v.getId()) {
			case R.id.btnClauseAccept: {
				intent.putExtra("CLAUSE_AGREE", true);
				setResult(Activity.RESULT_OK, intent);
				break;
			}
			case R.id.btnClauseCancel: {
				intent.putExtra("CLAUSE_AGREE", false);
				setResult(Activity.RESULT_OK, intent);
				break;
			}
			}
			finish();
		}
	};
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_membership_clause);
		
		tvClauseTitle = findViewById(R.id.tvClauseTitle);
		btnClauseAccept = findViewById(R.id.btnClauseAccept);
		btnClauseAccept.setOnClickListener(onClick);
		// Stays disabled until onPageChanged sees the last page.
		btnClauseAccept.setEnabled(false);
		btnClauseCancel = findViewById(R.id.btnClauseCancel);
		btnClauseCancel.setOnClickListener(onClick);
		tvClauseContent = findViewById(R.id.tvClauseContent);
		
		Intent intent = getIntent();
		// A missing or unknown type (0) sets no title and loads no PDF, so Accept never becomes
		// enabled.
		int clauseType = intent.getIntExtra("CLAUSE_TYPE", 0);
		
		switch (clauseType) {
		case CLAUSE_TYPE_TERMS_OF_SERVICES:
			tvClauseTitle.setText(getResources().getString(R.string.terms_of_service));
			loadPDF("Terms_of_Use_en.pdf");
			break;
		case CLAUSE_TYPE_PRIVACY_POLICY:
			tvClauseTitle.setText(getResources().getString(R.string.privacy_policy));
			loadPDF("Privacy_Policy_en.pdf");
			break;
		default:
			break;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		setButtonEnable();
	}

	private void setButtonEnable() {
	}

	private void loadPDF(String assetName)
	{
		// The viewer reports page changes, load completion and page errors back to this activity;
		// page 0 opens first, with 10 dp between pages and no scroll handle.
		tvClauseContent.fromAsset(assetName)
				.defaultPage(0)
				.onPageChange(this)
				.enableAnnotationRendering(true)
				.onLoad(this)
				.enableAntialiasing(true)
				.scrollHandle(null)
				.spacing(10) // in dp
				.onPageError(this)
				.onPageScroll(new OnPageScrollListener() {
					@Override
					public void onPageScrolled(int page, float positionOffset) {
					}
				})
				.load();
	}

	/**
	 * Called when the current page of the PDF has changed
	 *
	 * @param page if this is the first page to be displayed, the value will be 0
	 * @param pageCount total page count
	 */
	@Override
	public void onPageChanged(int page, int pageCount) {
		// Pages are 0-based, so in a 5-page document Accept enables at page 4; nothing disables it
		// again afterwards.
		if(page == pageCount -1){
			btnClauseAccept.setEnabled(true);
		}
	}

	@Override
	public void loadComplete(int nbPages) {

	}

	@Override
	public void onPageError(int page, Throwable t) {

	}
}
