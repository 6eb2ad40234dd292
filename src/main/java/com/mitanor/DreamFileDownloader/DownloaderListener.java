/*
 * Callbacks a Downloader makes for one URL: start, bytes done out of total, success with the local
 * file, failure.
 */
package com.mitanor.DreamFileDownloader;

public interface DownloaderListener
{
	void onStartDownload(Downloader downloader, String url);

	void onDownloadProgress(Downloader downloader, String url, int completeSize, int fileSize);

	void onDownloadSuccess(Downloader downloader, String url, String localFile);

	void onDownloadFail(Downloader downloader, String url);
}
