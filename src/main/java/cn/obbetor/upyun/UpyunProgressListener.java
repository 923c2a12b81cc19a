/*
 * Forwards byte progress to UpyunService, labelled with the service's current localPath rather
 * than a path captured for each file.
 */
package cn.obbetor.upyun;

import com.upyun.block.api.listener.LoadingProgressListener;

/**
 * Passes the upload's progress of the current file to the caller (what 300).
 */
public class UpyunProgressListener implements LoadingProgressListener {

	private UpyunService mService;

	public UpyunProgressListener(UpyunService service) {
		mService = service;
	}

	@Override
	public void onProgress(long bytesWritten, long totalSize) {
		// bytesWritten out of totalSize; for example, 512000 of 1024000 is half done.
		mService.sendProgress(mService.localPath, bytesWritten, totalSize);
	}
}
