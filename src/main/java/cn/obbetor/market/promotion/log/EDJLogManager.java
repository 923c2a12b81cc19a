/*
 * Writes log text to new timestamp-named files on the device and hands files or raw text to
 * EDJUploadService for upload to UpYun. saveBugAtLocalDevice and savePromotionAtLocal each pick a
 * folder from AppConfig and then call saveLogAtLocal. uploadContentToUPY and uploadFileToUPY only
 * pack extras into an Intent and start the service, which does the disk and network work on its
 * own worker thread. The path helpers build folder segments from the app version, an optional date
 * and the account's mobile number, with the literal "userId" when no mobile is known.
 */
package cn.obbetor.market.promotion.log;

import android.content.Intent;
import android.text.TextUtils;

import cn.obbetor.market.promotion.account.CustomerAccount;
import cn.obbetor.market.promotion.app.AppConfig;
import cn.obbetor.market.promotion.app.AppInfo;
import cn.obbetor.market.promotion.app.CustomerAppProxy;
import cn.obbetor.market.promotion.app.EDJApp;
import cn.obbetor.market.promotion.utils.FileUtils;
import cn.obbetor.market.promotion.utils.TimeUtil;

import java.io.File;
import java.io.IOException;

public class EDJLogManager {
	public static final String LOG_TYPE_KEY = "log_type_key";
	public static final String LOG_CONTENT = "log_content";
	public static final String LOG_EXTRA = "log_extra";
	public static final String ARN_FILE_UPLOAD_INDEX="ARN_FILE_UPLOAD_INDEX";
	/**
	 * Log type codes, passed as bugSourceType or as the service's logType extra. getBugDomain
	 * turns each into a folder name, and unknown codes such as 0 land in "obbetor".
	 */
	public static final int LOG_TYPE_BAIDU_MAP = 1;//百度地图
	public static final int LOG_TYPE_GETUI_PUSH = 2;//个推
	public static final int LOG_TYPE_SOURCE_ANR = 3;//ANR源
	public static final int LOG_TYPE_OBBETOR = 4;//e代驾
	public static final int LOG_TYPE_NETWORK = 5;//网络
	public static final int LOG_TYPE_UPPAY = 7;//UPPAY
	
	/**
	 * Maps a log type to the folder name under the local bug directory; any other type, including
	 * LOG_TYPE_OBBETOR, falls back to "obbetor".
	 */
	private static String getBugDomain(int bugSourceType){
		String bug_domain = "obbetor";
		switch(bugSourceType){
			case LOG_TYPE_BAIDU_MAP:
				bug_domain = "BaiDuMap";
				break;
			case LOG_TYPE_GETUI_PUSH:
				bug_domain = "GeTuiPush";
				break;
			case LOG_TYPE_SOURCE_ANR:
				bug_domain = "Anr";
				break;
			case LOG_TYPE_NETWORK:
				bug_domain = "NetWork";
				break;
			case LOG_TYPE_UPPAY :
				bug_domain = "UUPay";
				break;
			default:
				break;
		}
		return bug_domain;
	}

	public static String getProperANRFilePath(){
		//ANR文件目录：/data/anr
		File anrFileFolder = new File("/data/anr");
		if(!anrFileFolder.exists()){
			//文件夹不存在
		}
		return null;
	}

    public static String saveBugAtLocalDevice(int bugSourceType, String content){
        AppConfig appConfig = (AppConfig) CustomerAppProxy.getProxy().getAppConfig();
        // The local layout is <base data dir>/<app version>/<mobile or "userId">/<domain>, so each
        // account and version keeps its own bug folders. For LOG_TYPE_NETWORK the last segment is
        // "NetWork".
        String dir = appConfig.getBaseDataDir() + File.separator+getCommonUPYunPath() + File.separator + getBugDomain(bugSourceType);
        return saveLogAtLocal(dir, content);
    }
	
    public static String savePromotionAtLocal(String content){
		AppConfig appConfig = (AppConfig) CustomerAppProxy.getProxy().getAppConfig();
        return saveLogAtLocal(appConfig.getPromotionLogFolder(), content);
    }
    
    /**
     * Returns the path of the file written, or null when the file could not be created. A failed
     * mkdirs shows up here as an IOException from createNewFile, which is only printed.
     */
    public static String saveLogAtLocal(String dir, String content) {
		File fileDir = new File(dir);
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		// Names come from the current millisecond, so two saves into one folder within the same
		// millisecond share a name. createNewFile is then skipped, and the second content goes to
		// that same file.
		String filename = System.currentTimeMillis() + ".txt";
		File file = new File(fileDir, filename);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		String path = null;
		if (file.exists()) {
			FileUtils.writeFile(file.getPath(), content);
			path = file.getPath();
		}
		return path;
	}
    
    public static void uploadPromotionToUPY(){
		AppConfig appConfig = (AppConfig) CustomerAppProxy.getProxy().getAppConfig();
    	uploadFileToUPY(appConfig.getPromotionLogFolder(), EDJUploadService.FILE_UPLOAD_PROMOTION);
    }

    /**
     * Empty or null content starts nothing. The Intent carries no "file" extra, so the service
     * first saves the content through saveBugAtLocalDevice with logType and then uploads it using
     * fileDirectionType.
     */
    public static void uploadContentToUPY(String content, int logType, int fileDirectionType){
        if(content == null || content.length() <= 0){
            return;
        }
        EDJApp app = EDJApp.getInstance();
        Intent logIntent = new Intent(EDJUploadService.ACTION_UPLOAD_PROMOTION_LOG);
        logIntent.setClass(app, EDJUploadService.class);
        logIntent.putExtra("content", content);
        logIntent.putExtra("logType", logType);
        logIntent.putExtra("type", fileDirectionType);
        app.startService(logIntent);
    }

    /**
     * dirPath may name a single file or a folder; the service walks a folder and uploads the files
     * inside it recursively.
     */
    public static void uploadFileToUPY(String dirPath,int type){
        if(dirPath == null){
            return;
        }
        EDJApp app = EDJApp.getInstance();
        Intent logIntent = new Intent(EDJUploadService.ACTION_UPLOAD_PROMOTION_LOG);
        logIntent.setClass(app, EDJUploadService.class);
        logIntent.putExtra("file", dirPath);
        logIntent.putExtra("type", type);
        app.startService(logIntent);
    }

    /**
     * Used for local folders. Unlike the remote variant below, it has no date segment.
     */
    public static String getCommonUPYunPath(){
        CustomerAccount userInstance = CustomerAppProxy.getProxy().getAccountManager().getAccount() ;
        String userId = userInstance.getMobile();
        if(TextUtils.isEmpty(userId)){
            userId = "userId";
        }
        return AppInfo.getAppVersion() + File.separator + userId;
    }
    
    public static String getCommonUPYPathOrderedByVersionDateID(long time){
    	CustomerAccount userInstance = CustomerAppProxy.getProxy().getAccountManager().getAccount() ;
    	// Logs left from before a logout are uploaded with nobody logged in.
    	String userId = userInstance == null ? null : userInstance.getMobile();
        if(TextUtils.isEmpty(userId)){
            userId = "userId";
        }
        // The date comes from the time the caller passes, which is the file's last-modified time,
        // so remote keys read <version>/<date>/<user>.
        String YMD = TimeUtil.parseTime(TimeUtil.YMD, time);
        return AppInfo.getAppVersion() + File.separator + YMD + File.separator + userId;
    }
}
