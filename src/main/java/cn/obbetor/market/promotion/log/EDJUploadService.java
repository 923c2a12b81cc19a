/*
 * Runs the upload jobs queued by EDJLogManager, one Intent at a time on the IntentService worker
 * thread. Each ACTION_UPLOAD_PROMOTION_LOG Intent names either a path in "file" or raw text in
 * "content"; raw text is first saved to a local file. Folders are walked depth-first, and every
 * file goes through uploadFiles. Files of type FILE_UPLOAD_PROMOTION are signed and sent to UpYun,
 * and are removed locally only when the upload returns a result, so failed files stay for a later
 * run. Files of any other type are deleted without being uploaded.
 */
package cn.obbetor.market.promotion.log;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import cn.obbetor.android.common.app.AppProxyFactory;
import cn.obbetor.market.promotion.app.AppConfig;
import cn.obbetor.market.promotion.utils.FileUtils;
import cn.obbetor.market.promotion.utils.Logger;

import com.upyun.api.Uploader;
import com.upyun.api.utils.UpYunException;
import com.upyun.api.utils.UpYunUtils;

import java.io.File;

public class EDJUploadService extends IntentService {
    private static int SINGLE_UPLOAD_LIMIT = 3;
    private static final String ACTION_PREFIX = "cn.obbetor.market.promotion";
    public static final String ACTION_UPLOAD_PROMOTION_LOG = ACTION_PREFIX + ".ACTION_UPLOAD_PROMOTION_LOG";
    /**
     * This is the only type the service uploads. Any other type, including the default 0, gets its
     * files deleted.
     */
    public static final int FILE_UPLOAD_PROMOTION = 1;
	
    public EDJUploadService() {
        super("EDJUploadService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        AppConfig appConfig = (AppConfig) AppProxyFactory.getProxy().getAppConfig();
        final String gotActon = intent.getAction();
        if (ACTION_UPLOAD_PROMOTION_LOG.equals(gotActon)) {
            String path = intent.getStringExtra("file");
            // No "file" extra means a content job. A missing logType defaults to 0, which
            // getBugDomain files under "obbetor".
            if(path == null){
            	String content = intent.getStringExtra("content");
                int logType = intent.getIntExtra("logType", 0);
                path = EDJLogManager.saveBugAtLocalDevice(logType, content);
            }
            // The path is empty when saving the content failed. A missing "type" extra defaults to
            // 0, so uploadFiles would delete that file rather than upload it.
            if (!TextUtils.isEmpty(path)) {
            	int type = intent.getIntExtra("type", 0);
                uploadFilesOrDirs(path, type);
            }
        }
    }

    private void uploadFilesOrDirs(String path, int type) {
        File file = new File(path);
        if (file.exists()) {
            if (file.isDirectory()) {
                checkUnUploadedFiles(path, type);
            } else {
                uploadFiles(path, type);
            }
        }
    }

    private void checkUnUploadedFiles(String dirPath, int type) {
        Logger.d("checkUnUploadOrderTracks begin=%s", dirPath);
        File trackDir = new File(dirPath);
        if (trackDir.exists()) {
            // listFiles returns null when the folder cannot be read. Such a folder, like an empty
            // one, is skipped without the end log.
            File[] orderTrackLogFiles = trackDir.listFiles();
            if (orderTrackLogFiles != null && orderTrackLogFiles.length != 0) {
                for (File orderTrackFile : orderTrackLogFiles) {
                	if (orderTrackFile != null && orderTrackFile.exists()) {
                		if(orderTrackFile.isDirectory()){
                			checkUnUploadedFiles(orderTrackFile.getPath(), type);
                		} else {
                			uploadFiles(orderTrackFile.getPath(), type);
                		}
                    }
                }

                Logger.d("checkUnUploadOrderTracks end");
            }
        }
    }

    private void uploadFiles(String filePath, int type) {
        Logger.d("uploadFiles begin=%s", filePath);

        long currentTime = System.currentTimeMillis();
        File file = new File(filePath);
        if (file.exists()) {
        	// The remote date folder comes from when the file was last written, not from when it
        	// is uploaded.
        	long time = file.lastModified();
        	String upload_dir;
            switch (type){
            	case FILE_UPLOAD_PROMOTION:
            		upload_dir = "promotion" + File.separator + EDJLogManager.getCommonUPYPathOrderedByVersionDateID(time);
            		uploadToUPY(filePath, upload_dir);
            		break;
            	default:
            		FileUtils.deleteFile(filePath);
            		break;
            }
            Logger.d("uploadFiles end");
        }
    }

    /**
     * 上传文件到又拍云
     */
    private void uploadToUPY(String filePath, String upload_dir) {
        Logger.d("///////// try to upload file at " + filePath);
        if (!TextUtils.isEmpty(filePath)) {
            // The policy expiry is in Unix seconds, 50000 seconds (about 13.9 hours) from now.
            long expiration = System.currentTimeMillis() / 1000 + 50000;
            File file = null;
            String result = null;
            try {
                file = new File(filePath);
                if (!file.exists()) {
                    Logger.w("filepath " +filePath + " get file empty");
                    return;
                }
                AppConfig appConfig = (AppConfig) AppProxyFactory.getProxy().getAppConfig();
                // The remote key is /<upload_dir>/<local name>, for example
                // /promotion/<version>/<date>/<user>/<millis>.txt for a saved log.
                String SAVE_KEY = File.separator + upload_dir + File.separator + file.getName();
                String policy = UpYunUtils.makePolicy(SAVE_KEY, expiration, appConfig.getUPYBucket());
                // The signature covers the policy joined to the configured key with "&".
                String signature = UpYunUtils.signature(policy + "&" + appConfig.getUPYKey());
                result = Uploader.upload(policy, signature, appConfig.getUPYBucket(), file.getPath());
            } catch (UpYunException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.d("upyun upload result = " + result);
            // 上传成功后删除文件
            if (result != null) {
                FileUtils.deleteFile(file);
            }
            Logger.d("uploadToUPY end");
        }
    }
}
