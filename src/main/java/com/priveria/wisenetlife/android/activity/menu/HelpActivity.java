/*
 * Shows an online help page in a WebView and, from the title-bar right button, switches to a PDF
 * manual that is downloaded in the background and drawn in a PDFView. The WebView client shows the
 * progress dialog when a page starts and closes it when the page finishes. PDFAsync opens the same
 * dialog, reads the whole manual into memory, then either hands the bytes to the PDF view or shows
 * a connection-error toast. The pdfAsync field holds the latest download so a new switch or
 * onDestroy can cancel it. Whether pdfView is GONE decides which view the button switches to.
 */
package com.priveria.wisenetlife.android.activity.menu;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.priveria.wisenetlife.android.R;
import com.priveria.wisenetlife.android.activity.RootActivity;
import com.priveria.wisenetlife.android.common.ErrorInfo;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HelpActivity extends RootActivity implements OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener {

    WebView webView;
    PDFView pdfView;
    PDFAsync pdfAsync;
    /**
     * Opens the progress dialog with a key listener that closes it on any key event; returning
     * false leaves the key event unconsumed, so it still gets its normal handling.
     */
    public void showProgress() {
        startProgressBack(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                stopProgress();
                return false;
            }
        }, true);
    }

    boolean isHelpPage = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        webView = findViewById(R.id.wvHelp);
        // Shared by the help page and every page reached from it, so the progress dialog follows
        // each navigation inside the WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showProgress();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                stopProgress();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Loads each link the user follows in this same WebView; returning true stops the
                // default handling of the navigation.
                view.loadUrl(request.getUrl().toString());
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        // Pages loaded from file URLs cannot read other file URLs.
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        // Fills the language code into the help list query; the result is captured by the button
        // listener below to reload the help page when switching back.
        String helpPageAddress = String.format("https://www.vendor.example/appl/cloud/help_list.do?langCd=%s", "EN");
        webView.loadUrl(helpPageAddress);
        isHelpPage = true;

        pdfView = findViewById(R.id.pdfView);
        findViewById(R.id.btnTitleRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String manualAddress = "https://www.vendor.example/manual/product-cloud/Manual_1_0_en_Android_AIO.pdf";
                // If the PDF view is showing, the button returns to the help page; if it is GONE,
                // the button hides the WebView and starts a new manual download.
                if(pdfView.getVisibility() != View.GONE) {
                    webView.setVisibility(View.VISIBLE);
                    pdfView.setVisibility(View.GONE);
                    webView.loadUrl(helpPageAddress);
                } else {
                    webView.setVisibility(View.GONE);
                    pdfView.setVisibility(View.VISIBLE);
                    try {
                        // Cancels the previous download first, because a cancelled AsyncTask runs
                        // onCancelled instead of onPostExecute, so a stale download cannot load
                        // into pdfView.
                        if(pdfAsync != null) {
                            pdfAsync.cancel(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // An AsyncTask instance can execute only once, so every switch to the manual
                    // needs a new task.
                    pdfAsync = new PDFAsync();
                    pdfAsync.execute(manualAddress);
                }
            }
        });
    }

    /**
     * Takes a single URL, returns the full response body as bytes, or null on any failure.
     */
    class PDFAsync extends AsyncTask<String, Void, byte[]> {
        /**
         * Size in bytes of each read chunk.
         */
        final int BUFFER = 1024;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected byte[] doInBackground(String... address) {
            InputStream input = null;
            HttpURLConnection connection = null;
            byte[] buffer = null;
            try {
                URL url = new URL(address[0]);
                connection = (HttpURLConnection)url.openConnection();
                // Turns off caching and sends Cache-Control: no-cache, so each switch downloads
                // the manual again rather than reusing a stored copy.
                connection.setUseCaches(false);
                connection.setDefaultUseCaches(false);
                connection.addRequestProperty("Cache-Control", "no-cache"); // No cache
                if (connection == null) {
                    return null;
                }
                input = new BufferedInputStream(connection.getInputStream());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] data = new byte[BUFFER];
                int current = 0;
                // read returns how many bytes it placed in data, which can be fewer than 1024, so
                // only that many are copied; for example a 2500-byte body may arrive as 1024, 1024
                // and 452. The loop ends when read returns -1.
                while((current = input.read(data)) != -1){
                    baos.write(data, 0, current);
                }
                buffer = baos.toByteArray();
                baos.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return buffer;
        }
        @Override
        protected void onPostExecute(byte[] buffer) {
            super.onPostExecute(buffer);
            // Closes the dialog before branching, so it closes on success and on failure alike.
            stopProgress();
            if(buffer != null) {
                // Renders from the in-memory bytes, starting at page 0, with no scroll handle and
                // automatic page spacing; this activity receives the page-change, load and
                // page-error callbacks.
                pdfView.fromBytes(buffer)
                        .defaultPage(0)
                        .onPageChange(HelpActivity.this)
                        .enableAnnotationRendering(true)
                        .onLoad(HelpActivity.this)
                        .enableAntialiasing(true)
                        .scrollHandle(null)
                        .autoSpacing(true)
                        .onPageError(HelpActivity.this)
                        .load();
            } else {
                showToastErrorMsg(ErrorInfo.ErrorType.CONNERROR.getErrNum());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a running download so its result is not delivered after the activity is gone,
        // then closes any dialog still open.
        if (pdfAsync != null) {
            pdfAsync.cancel(true);
        }
        stopProgress();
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
