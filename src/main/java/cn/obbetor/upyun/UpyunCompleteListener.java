/*
 * Per-file completion callback for UpyunService. It reports each result, then in batch mode
 * removes the file from pendingFiles and uploads the next one, so a folder goes up one file at a
 * time.
 */
package cn.obbetor.upyun;

import com.upyun.block.api.listener.LoadingCompleteListener;

import java.io.File;

/**
 * Passes a file's result to the caller (what 200); in a folder upload it then starts the next
 * pending file.
 */
public class UpyunCompleteListener implements LoadingCompleteListener {

	private UpyunService mService;
	private String mLocalPath;

	public UpyunCompleteListener(UpyunService service, String localPath) {
		mService = service;
		mLocalPath = localPath;
	}

	@Override
	public void result(boolean isComplete, String result, String error) {
		mService.sendResult(mLocalPath, isComplete, result, error);
		if (mService.batchUpload) {
			// Removing first leaves the next file at the head of the list; once the list is empty
			// the chain stops.
			mService.pendingFiles.remove(mLocalPath);
			if (mService.pendingFiles.size() > 0) {
				File next = new File(mService.pendingFiles.get(0));
				mService.uploadFile(next.getPath(), mService.uploadPath + File.separator + next.getName(), null);
			}
		}
	}
}
