/*
 * Shows either the terms of service or the privacy policy as a PDF read from the app's assets,
 * picked by the integer extra "CLAUSE_TYPE". The caller sets that extra from the two constants
 * defined here. The branch sets the title text from a string resource and loads the matching asset
 * file. Any other value, including the default 0 when the extra is missing, leaves both the title
 * and the PDF view as the layout defines them.
 */
package com.priveria.wisenetlife.android.activity.menu;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.priveria.wisenetlife.android.R;
import com.priveria.wisenetlife.android.activity.RootActivity;
import com.priveria.wisenetlife.android.common.TitleBarBack;

public class TermsContentsActivity extends RootActivity implements OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener {

    /**
     * Values of the "CLAUSE_TYPE" extra; TermsInfoActivity sends them and onCreate compares
     * against them.
     */
    public static final int CLAUSE_TYPE_TERMS_OF_SERVICES = 1;
    public static final int CLAUSE_TYPE_PRIVACY_POLICY = 2;

    TitleBarBack titleBar;
    TextView tvTitleText;
    PDFView tvTermsContents;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temrs_of_services);

        titleBar = findViewById(R.id.titleBar);
        tvTitleText = titleBar.findViewById(R.id.tvTitleText);

        tvTermsContents = findViewById(R.id.tvTermsContents);
        int type = getIntent().getIntExtra("CLAUSE_TYPE", 0);
        if(type == CLAUSE_TYPE_TERMS_OF_SERVICES) {
            tvTitleText.setText(getResources().getString(R.string.terms_of_service));
            loadPDF("Terms_of_Use_en.pdf");
        } else if(type == CLAUSE_TYPE_PRIVACY_POLICY) {
            tvTitleText.setText(getResources().getString(R.string.privacy_policy));
            loadPDF("Privacy_Policy_en.pdf");
        }
    }

    /**
     * Reads fileName from the assets, starts at page 0, puts 10 units of spacing between pages and
     * uses no scroll handle; this activity receives the page-change, load and page-error
     * callbacks.
     */
    private void loadPDF(String fileName) {
        tvTermsContents.fromAsset(fileName)
                .defaultPage(0)
                .onPageChange(this)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .enableAntialiasing(true)
                .scrollHandle(null)
                .spacing(10)
                .onPageError(this)
                .load();
    }
    @Override
    public void onPageChanged(int page, int pageCount) {
    }

    @Override
    public void loadComplete(int nbPages) {

    }

    @Override
    public void onPageError(int page, Throwable t) {

    }
}
