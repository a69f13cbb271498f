package com.welravel.skystore.player.drm;

import android.os.AsyncTask;
import android.os.Handler;

import com.welravel.skystore.player.listener.DrmContentFetchListener;
import com.welravel.skystore.player.util.DrmUtils;
import com.welravel.skystore.support.arrow.collections.Iterables;
import com.welravel.skystore.support.arrow.collections.Lists;
import com.lannebex.drmagent.DRMCacheInfo;
import com.lannebex.drmagent.DRMContent;
import com.lannebex.drmagent.DRMContentListener;
import com.lannebex.drmagent.DRMError;
import com.lannebex.drmagent.download.DownloadManager;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Handles one DRM download at a time. It fetches content through the wrapper, enables
 * download-and-play, and starts the download on the serial AsyncTask executor. Progress,
 * completion and errors go to the callback. The listener and content fields are volatile because
 * background threads and DRM callbacks write them.
 */
public class AsyncDrmContentDownloader implements DrmContentDownloader, DRMContentListener, DrmContentFetchListener,
		DownloadManager.DownloadEventListener {
	private final DrmAgentWrapper drmAgentWrapper;
	private final Handler handler;

	/**
	 * Starts as NO_OP, so events before startDownload or after release go nowhere.
	 */
	private volatile DrmContentDownloader.Callback listener = DrmContentDownloader.Callback.NO_OP;
	private volatile DRMContent drmContent;

	public AsyncDrmContentDownloader(DrmAgentWrapper drmAgentWrapper, Handler handler) {
		this.drmAgentWrapper = drmAgentWrapper;
		this.handler = handler;
	}

	@Override
	public void startDownload(String dashManifestUrl, boolean toExternalStorage, List<String> audioTrackNames,
                              Callback listener) {
		// Set before fetching, so a fetch failure reported synchronously already reaches this
		// listener.
		this.listener = listener;
		drmAgentWrapper.getDrmContent(dashManifestUrl, toExternalStorage, true, audioTrackNames, this);
	}

	@Override
	public void onDrmContentFetched(DRMContent drmContent, boolean toExternalStorage, List<String> audioTrackNames) {
		this.drmContent = drmContent;
		drmContent.setDownloadEventListener(this);
		doDownload(drmContent, toExternalStorage, audioTrackNames);
	}

	@Override
	public void onDrmContentFetchingFailure(DRMError drmError) {
		// The fetch error is not passed on: callers always get UNEXPECTED_CONTENT_ERROR, even when
		// drmError is null.
		listener.onDownloadFailed(DRMError.UNEXPECTED_CONTENT_ERROR);
	}

	private void doDownload(DRMContent content, boolean toExternalStorage, List<String> audioTrackNames) {
		//Start download in background
		new AsyncTask<Void, Void, UUID>() {
			@Override
			protected UUID doInBackground(Void... params) {
				// Registered before download-and-play is enabled, so events raised during setup
				// reach this object.
				content.setDRMContentListener(AsyncDrmContentDownloader.this);
				try {
					// if content is already configured for download, do not re-enable
					if (!content.isDownloadAndPlay()) {
						DRMContent.VideoQualityLevel vql = DrmUtils.getHighestQualityLevel(content);
						// if content is already downloaded, re-use download
						// and play request from the initial download
						DRMContent.DownloadAndPlayRequest req;
						if (content.hasCachedData()) {
							req = content.getDRMCacheInfo().getDownloadAndPlayRequest();
						} else {
							req = new DRMContent.DownloadAndPlayRequest();
							// A null list leaves the request's default audio tracks. Otherwise
							// only tracks whose name is in the list are kept.
							if (audioTrackNames != null) {
								req.mAudioTracks = Lists.newArrayList(Iterables.filter(content.getAudioTracks(),
										audioTrack -> audioTrackNames.contains(audioTrack.mName)));
							}
							req.mVideoQualityLevel = vql;
							req.mSubtitleTracks = content.getSubtitleTracks();
						}
						content.enableDownloadAndPlay(req);
					}
					return drmAgentWrapper.download(content, toExternalStorage);
				} catch (Exception ignored) {
					// Any exception cancels every pending download, not only this one, and null
					// marks the failure.
					drmAgentWrapper.cancelAllPendingDownloads();
					return null; //null as download uuid to indicate error
				}
			}

			@Override
			protected void onPostExecute(UUID downloadUuid) {
				// Only failure is reported here. Progress and completion arrive through the
				// download event callbacks.
				if (downloadUuid == null) {
					listener.onDownloadFailed(DRMError.GENERAL_DRM_ERROR);
				}
			}
		}.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}

	@Override
	public void deleteDownloads(Map<URI, Boolean> downloadedItemsByUri) {
		drmAgentWrapper.clearCachedData(downloadedItemsByUri);
	}

	@Override
	public void deleteAll() {
		cancelCurrentDownloads();
		drmAgentWrapper.cleanupAll();
	}

	@Override
	public void deleteLicenses() {
		drmAgentWrapper.cleanLicenses();
	}

	@Override
	public void cancelCurrentDownloads() {
		// With no content held (never fetched, or already complete or failed), nothing is
		// cancelled and onDownloadCanceled is not sent.
		DRMContent content = drmContent;
		if (content != null) {
			//cancel pending downloads in background
			content.setDRMContentListener(null);
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					drmAgentWrapper.cancelAllPendingDownloads();
					drmContent = null;
					return null;
				}

				@Override
				protected void onPostExecute(Void param) {
					// When reached from release, the listener is already NO_OP, so the former
					// caller gets no cancel event.
					listener.onDownloadCanceled();
				}
			}.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
		}
	}

	//Final Callback
	@Override
	public void complete(final DRMContent content, int segmentIdx, int retry) {
		//DRM is fully downloaded
		//Release DRMContent to avoid resource leaks
		content.release();
		drmContent = null;
		// Posted to the handler so the listener runs on the handler's thread, not the download
		// thread.
		handler.post(() -> listener.onDownloadFinished());
	}

	//Start callback
	@Override
	public void started(DRMContent content, int segmentIdx, int retry, int downloadAndPlay) {
		//Instead of ignoring 'started' callback we will process it like callback for first video segment downloaded
		segmentDownloaded(content, 0, segmentIdx, retry, downloadAndPlay);
	}

	@Override
	public void segmentDownloaded(DRMContent content, int toDownloadIdx, int downloadedIdx, int segmentIdx,
                                  int downloadAndPlay) {
		// Read on the callback thread; the posted runnable uses this snapshot.
		DRMCacheInfo info = content.getDRMCacheInfo();
		// segmentIdx is used as the total segment count. A total of zero or less posts nothing,
		// which avoids dividing by zero.
		if (segmentIdx > 0) {
			// Example: 25 of 100 segments with 40 MB cached reports 25% and predicts 40 * 100 / 25
			// = 160 MB.
			handler.post(() -> {
				if (info == null) { //no cache info available
					listener.onDownloadProgressChanged(downloadedIdx * 100 / segmentIdx, 0, 0);
				} else {
					//predicting full size based on size downloaded so far
					//skipping downloadedIdx == 0 as we would get potential division by 0
					long predictedFullSize = downloadedIdx > 0 ? info.getCachedDataSize(true) * segmentIdx / downloadedIdx : 0;
					listener.onDownloadProgressChanged(downloadedIdx * 100 / segmentIdx, info.getCachedDataSize(true), predictedFullSize);
				}
			});
		}
	}

	@Override
	public void stopped(DRMContent content, int toDownloadIdx, int downloadedIdx, int segmentIdx) {
		//Not used by us
	}

	@Override
	public void error(DRMContent content, DRMError error) {
		//Download failed / some error occurred during DRM download
		//Cancel pending downloads
		drmAgentWrapper.cancelAllPendingDownloads();
		// Clearing the content makes a later cancelCurrentDownloads a no-op.
		drmContent = null;
		handler.post(() -> listener.onDownloadFailed(error));
	}

	@Override
	public void error(DRMContent content, DRMContentListener.DRMErrorReport errorReport) {
		//Download failed / some error occurred during DRM download
		//Cancel pending downloads
		drmAgentWrapper.cancelAllPendingDownloads();
		drmContent = null;
		// A null report falls back to GENERAL_DRM_ERROR.
		handler.post(() -> listener.onDownloadFailed(null != errorReport ? errorReport.mDRMError : DRMError.GENERAL_DRM_ERROR));
	}

	@Override
	public void licenseAcquisitionInitiated(DRMContent content, DRMContent.AcquireRightsContext requestContext) {
		//We are not interested here
	}

	@Override
	public void licenseAcquisitionCompleted(DRMContent content, DRMContent.AcquireRightsResult result) {
		//We are not interested here
	}

	@Override
	public void release() {
		// Swapped to NO_OP before cancelling, so the cancel result and any late callbacks are
		// dropped.
		listener = DrmContentDownloader.Callback.NO_OP;
		cancelCurrentDownloads();
	}
}
