// Stand-in for the android-pdf-viewer library (com.github.barteksc.pdfviewer): counts pages, draws "Page N / M"; no PDF rendering.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Shows one page at a time; a vertical swipe or jumpTo moves between pages.
public class PDFView extends View {
    private static final String TAG = PDFView.class.getSimpleName();
    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    private interface DocumentSource {
        byte[] read() throws IOException;
    }

    private final Paint pagePaint = new Paint();
    private final Paint textPaint = new Paint();
    private int pageCount;
    private int currentPage;
    private float spacingPx;
    private float downY;
    private OnPageChangeListener onPageChangeListener;
    private OnPageScrollListener onPageScrollListener;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
        pagePaint.setColor(Color.WHITE);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
    }

    public Configurator fromAsset(final String assetName) {
        return new Configurator(new DocumentSource() {
            @Override
            public byte[] read() throws IOException {
                try (InputStream in = getContext().getAssets().open(assetName)) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    return out.toByteArray();
                }
            }
        });
    }

    public Configurator fromBytes(final byte[] bytes) {
        return new Configurator(new DocumentSource() {
            @Override
            public byte[] read() {
                return bytes;
            }
        });
    }

    public class Configurator {
        private final DocumentSource source;
        private int defaultPage;
        private int spacing;
        private boolean antialiasing;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnPageChangeListener onPageChangeListener;
        private OnPageScrollListener onPageScrollListener;

        private Configurator(DocumentSource source) {
            this.source = source;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoadCompleteListener = listener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChangeListener = listener;
            return this;
        }

        public Configurator onPageScroll(OnPageScrollListener listener) {
            onPageScrollListener = listener;
            return this;
        }

        // Nothing is rendered, so no page can fail.
        public Configurator onPageError(OnPageErrorListener listener) {
            return this;
        }

        /**
         * Annotation rendering, the scroll handle and auto spacing are accepted and ignored here,
         * while the library applies them.
         */
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public Configurator enableAntialiasing(boolean antialiasing) {
            this.antialiasing = antialiasing;
            return this;
        }

        public Configurator scrollHandle(ScrollHandle scrollHandle) {
            return this;
        }

        public Configurator spacing(int spacingDp) {
            spacing = spacingDp;
            return this;
        }

        public Configurator autoSpacing(boolean autoSpacing) {
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }

    /**
     * Unlike the library, which decodes the document on a background task and reports the result
     * later, this stub reads and counts pages at once, so the load listener fires before load()
     * returns; a read failure is only logged, leaving zero pages and a blank view.
     */
    private void load(Configurator config) {
        pageCount = 0;
        onPageChangeListener = null;
        onPageScrollListener = null;
        byte[] data;
        try {
            data = config.source.read();
        } catch (IOException e) {
            Log.e(TAG, "load pdf error", e);
            invalidate();
            return;
        }
        pageCount = countPages(data);
        currentPage = Math.max(0, Math.min(config.defaultPage, pageCount - 1));
        spacingPx = config.spacing * getResources().getDisplayMetrics().density;
        textPaint.setAntiAlias(config.antialiasing);
        onPageChangeListener = config.onPageChangeListener;
        onPageScrollListener = config.onPageScrollListener;
        if (config.onLoadCompleteListener != null) {
            config.onLoadCompleteListener.loadComplete(pageCount);
        }
        notifyPage();
        invalidate();
    }

    // Page objects are dictionaries typed /Page (the page-tree nodes are /Pages).
    private static int countPages(byte[] data) {
        // Pages are counted by matching the raw bytes, not by opening the PDF as the library does,
        // so pages inside compressed object streams are missed, and bytes with no match still
        // count as one page instead of failing to open.
        Matcher matcher = PAGE_OBJECT.matcher(new String(data, StandardCharsets.ISO_8859_1));
        int count = 0;
        while (matcher.find()) {
            count++;
        }
        return Math.max(1, count);
    }

    public void jumpTo(int page) {
        if (pageCount == 0) {
            return;
        }
        page = Math.max(0, Math.min(page, pageCount - 1));
        if (page != currentPage) {
            currentPage = page;
            notifyPage();
            invalidate();
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageCount() {
        return pageCount;
    }

    private void notifyPage() {
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageChanged(currentPage, pageCount);
        }
        if (onPageScrollListener != null) {
            onPageScrollListener.onPageScrolled(currentPage, pageCount > 1 ? currentPage / (float) (pageCount - 1) : 0f);
        }
    }

    // A swipe up shows the next page, a swipe down the previous one.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each swipe moves exactly one page, unlike the library's continuous scrolling and
        // flinging.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dy = downY - event.getY();
                if (Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    jumpTo(currentPage + (dy > 0 ? 1 : -1));
                } else {
                    performClick();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageCount == 0) {
            return;
        }
        canvas.drawColor(Color.LTGRAY);
        canvas.drawRect(spacingPx, spacingPx, getWidth() - spacingPx, getHeight() - spacingPx, pagePaint);
        canvas.drawText("Page " + (currentPage + 1) + " / " + pageCount, getWidth() / 2f, getHeight() / 2f, textPaint);
    }
}
