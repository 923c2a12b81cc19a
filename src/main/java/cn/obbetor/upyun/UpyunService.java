/*
 * Runs Upyun bucket uploads on the IntentService worker thread, one Intent at a time.
 * onHandleIntent reads the bucket, secret, reply Messenger and paths from the Intent. It then
 * either walks a local path through uploadLocalPath, or sends one image through uploadFile with
 * resize parameters. uploadFile builds a signed policy from the file info and hands the file to
 * UploaderManager with progress and completion listeners that receive this service. Results reach
 * the caller only through sendProgress and sendResult, which post Messages to the supplied
 * Messenger.
 */
package cn.obbetor.upyun;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import com.upyun.block.api.main.UploaderManager;
import com.upyun.block.api.utils.UpYunUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
* @ClassName: UpyunService 
* @Description: 处理指定目录文件上传的Service 
*/
public class UpyunService extends IntentService {
	/** 上传连接发出的Intent中的Action Key. */
	public static final String SERVICE_MESSENGER_KEY = "SERVICE_MESSENGER";
	/**
	 * Extras keys the caller sets on the Intent; bucket and secret are read only from the extras
	 * Bundle, the two paths through getStringExtra.
	 */
	public static final String UPY_BUCKET_KEY = "UPY_BUCKET";
	public static final String UPY_API_SECRET_KEY = "UPY_API_SECRET";
	public static final String UPLOAD_PATH_KEY = "UPLOAD_PATH";
	public static final String LOCAL_PATH_KEY = "LOCAL_PATH";

	/**
	 * Target size for ACTION_UPLOAD_IMAGE; both must be above zero for resizing to be requested.
	 */
	public static final String IMAGE_WIDTH_KEY = "IMAGE_WIDTH";
	public static final String IMAGE_HEIGHT_KEY = "IMAGE_HEIGHT";

	/** 上传连接发出的Intent中的消息对象的what值. */
	public static final int MSG_RESULT_WHAT = 200;
	/**
	 * what value of progress Messages; the keys below name the Bundle entries of progress and
	 * result Messages.
	 */
	public static final int MSG_PROGRESS_WHAT = 300;
	public static final String MSG_TRANSFEREDBYTES_KEY = "MSG_TRANSFEREDBYTES_KEY";
	public static final String MSG_TOTALBYTES_KEY = "MSG_TOTALBYTES_KEY";
	public static final String MSG_COMPLETE_KEY = "MSG_COMPLETE_KEY";
	public static final String MSG_RESULT_KEY = "MSG_RESULT_KEY";
	public static final String MSG_ERROR_KEY = "MSG_ERROR_KEY";
	/**
	 * 调用方通过Intent传入的Messenger, 用于回传上传进度和结果.
	 * */
	private Messenger replyMessenger;

	/**
	 * Intent actions, matched ignoring case; an Intent with any other action gets no reply.
	 */
	public static final String ACTION_UPLOAD_FILE = "ACTION_UPLOAD_FILE";
	public static final String ACTION_UPLOAD_IMAGE = "ACTION_UPLOAD_IMAGE";

	/**
	 * Set on each onHandleIntent call that carries extras; otherwise the values from an earlier
	 * Intent stay.
	 */
	private String bucketName, apiSecret;

	/**
	 * localPath is the path the Intent asked for; uploadLocalPath compares against it to tell the
	 * top folder from subfolders met on the walk.
	 */
	String localPath, uploadPath;
	/**
	 * pendingFiles gets each regular file found under the requested folder in listFiles order,
	 * with a subfolder's files inserted where that subfolder was met; batchUpload is set true once
	 * a folder walk found files.
	 */
	boolean batchUpload = false;
	List<String> pendingFiles = new ArrayList<String>();

	public UpyunService() {
		super("UpyunUploadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Intents without an action are dropped without any reply.
		if (intent != null && intent.getAction() != null) {

			Bundle extras = intent.getExtras();
			if (extras != null) {
				this.bucketName = extras.getString(UPY_BUCKET_KEY);
				this.apiSecret = extras.getString(UPY_API_SECRET_KEY);
				// Without extras the messenger keeps its earlier value, which is null if no Intent
				// supplied one.
				this.replyMessenger = (Messenger) extras
						.get(SERVICE_MESSENGER_KEY);
			}

			String action = intent.getAction();
			// Stored before dispatch because uploadLocalPath reads this.localPath to recognise its
			// top call.
			this.localPath = intent.getStringExtra(LOCAL_PATH_KEY);
			this.uploadPath = intent.getStringExtra(UPLOAD_PATH_KEY);

			if (ACTION_UPLOAD_FILE.equalsIgnoreCase(action)) {
				uploadLocalPath(localPath);
			} else if (ACTION_UPLOAD_IMAGE.equalsIgnoreCase(action)) {
				int image_width = intent.getIntExtra(IMAGE_WIDTH_KEY, 0);
				int image_height = intent.getIntExtra(IMAGE_HEIGHT_KEY, 0);
				if (image_width > 0 && image_height > 0) {
					HashMap<String, Object> optionParams = new HashMap<String, Object>();
					// For example width 200 and height 100 give the value 200x100, paired with
					// type fix_both; both enter the signed parameters.
					String imageType = String.valueOf(image_width) + "x"
							+ String.valueOf(image_height);
					optionParams.put("x-gmkerl-type", "fix_both");
					optionParams.put("x-gmkerl-value", imageType);
					uploadFile(localPath, uploadPath, optionParams);
				} else {
					// A missing or non-positive size uploads the image unchanged.
					uploadFile(localPath, uploadPath, null);
				}
			}
		}
	}

	/**
	 * Sum in bytes of each file added to pendingFiles by the folder walk.
	 */
	long totalBytes = 0;

	/**
	 * A directory is walked recursively into pendingFiles, and only the first pending file is
	 * started, by the folder that was asked for. Any other path, including a missing one, is
	 * treated as a single file.
	 */
	private void uploadLocalPath(String localPath) {

		File localFile = new File(localPath);
		// A subfolder met on the walk only adds its files.
		boolean subFolder = !localPath.equals(this.localPath);

		if (localFile.isDirectory()) {
			File[] subFiles = localFile.listFiles();
			if (subFiles != null) {
				// An empty requested folder is reported as missing, while an empty subfolder is
				// skipped without a message.
				if (subFiles.length == 0 && !subFolder) {
					sendResult(localPath, false, "", "local file not exist");
				} else {
					for (File subFile : subFiles) {
						if (subFile != null && subFile.exists()) {
							if (subFile.isDirectory()) {
								uploadLocalPath(subFile.getPath());
							} else {
								totalBytes += subFile.length();
								pendingFiles.add(subFile.getPath());
							}
						}
					}

					// Recursive calls stop here, so only the top call starts an upload.
					if (subFolder) {
						return;
					}
					if (pendingFiles.size() > 0) {
						batchUpload = true;
						File curFile = new File(pendingFiles.get(0));
						// Only the file name is appended, so a file from a subfolder lands in the
						// same remote folder: uploadPath /imgs and local sub/b.jpg give
						// /imgs/b.jpg.
						String remoteFilePath = uploadPath + File.separator + curFile.getName();
						uploadFile(pendingFiles.get(0), remoteFilePath, null);

					} else {
						// Reached when the folder held only empty subfolders.
						sendResult(localPath, false, null,
								"no local files need upload");
					}
				}
			} else {
				// listFiles gives null when the folder can't be read; this is reported the same as
				// a missing path.
				sendResult(localPath, false, "", "local file not exist");
			}
		} else {
			batchUpload = false;
			uploadFile(localPath, uploadPath, null);
		}
	}

	void uploadFile(String localPath, String uploadPath,
			HashMap<String, Object> optionParams) {
		try {
			File localFile = new File(localPath);

			// Checked before any listener or manager is built, so nothing is sent for a missing
			// file.
			if (!localFile.exists()) {
				sendResult(localPath, false, "", "local file not exist");
				return;
			}

			UpyunProgressListener uploadProgress = new UpyunProgressListener(this);

			// The completion listener is also given the local path of the file it belongs to.
			UpyunCompleteListener uploadCompleteListener = new UpyunCompleteListener(this, localPath);

			UploaderManager uploaderManager = UploaderManager
					.getInstance(bucketName);
			// Applied to the bucket's manager instance again on each upload.
			uploaderManager.setConnectTimeout(60);
			uploaderManager.setResponseTimeout(60);

			Map<String, Object> paramsMap = uploaderManager
					.fetchFileInfoDictionaryWith(localFile, uploadPath);

			// Extra parameters are merged before the policy and signature are computed, so the
			// signature covers them.
			if (optionParams != null) {
				paramsMap.putAll(optionParams);
			}

			String policy = UpYunUtils.getPolicy(paramsMap);
			// The signature is computed over the same map as the policy, with the secret from the
			// Intent.
			String signature = UpYunUtils.getSignature(paramsMap, this.apiSecret);

			uploaderManager.upload(policy, signature, localFile,
					uploadProgress, uploadCompleteListener);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception while preparing or starting the upload becomes a failed result
			// carrying its text.
			sendResult(localPath, false, "", e.toString());
		}
	}

	void sendProgress(String localPath, long uploadedBytes,
			long totalBytes) {

		// Without a messenger the progress is dropped; a failed send is only printed.
		if (replyMessenger != null) {
			try {
				Message msg = Message.obtain();
				msg.what = MSG_PROGRESS_WHAT;
				Bundle bundle = new Bundle();
				bundle.putString(LOCAL_PATH_KEY, localPath);
				bundle.putLong(MSG_TRANSFEREDBYTES_KEY, uploadedBytes);
				bundle.putLong(MSG_TOTALBYTES_KEY, totalBytes);
				msg.setData(bundle);
				replyMessenger.send(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	final void sendResult(String localPath, boolean isComplete,
			String serverPath, String errorString) {
		if (replyMessenger != null) {
			try {
				Message msg = Message.obtain();
				msg.what = MSG_RESULT_WHAT;

				Bundle bundle = new Bundle();
				bundle.putString(LOCAL_PATH_KEY, localPath);
				// A failure is sent with isComplete false and the error text; serverPath goes
				// under MSG_RESULT_KEY.
				bundle.putBoolean(MSG_COMPLETE_KEY, isComplete);
				bundle.putString(MSG_RESULT_KEY, serverPath);
				bundle.putString(MSG_ERROR_KEY, errorString);

				msg.setData(bundle);
				replyMessenger.send(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
