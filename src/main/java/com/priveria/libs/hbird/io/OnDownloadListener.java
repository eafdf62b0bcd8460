/*
 * Callbacks for download progress, failure and completion.
 */
package com.priveria.libs.hbird.io;

public interface OnDownloadListener {
	void onDownloading(int progress);

	void onDownloadFail();

	void onDownloadComplete();
}
