// Stand-in for the android-pdf-viewer library (com.github.barteksc.pdfviewer): counts pages, draws "Page N / M"; no PDF rendering.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
