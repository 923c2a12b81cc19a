/*
 * Application settings handed to the common library through IAppConfig: the API host, the HTTP
 * timeout and the version and key values, plus the upload bucket settings and the local folder for
 * promotion logs. The host URL is read from shared preferences on each call. The data directory is
 * fixed in the constructor unless setBaseDataDir replaces it.
 */
package cn.obbetor.market.promotion.app;

import android.content.Context;

import cn.obbetor.android.common.app.IAppConfig;
import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.utils.FileUtils;

import java.io.File;

public class AppConfig implements IAppConfig {


    @Override
    public String getApiHostUrl() {
        // The address chosen in EnvironmentActivity, reread on every call; online until one is
        // chosen.
        Context context = CustomerAppProxy.getProxy().getContext();
        mApiHostUrl = context.getSharedPreferences("environment_setting", Context.MODE_PRIVATE)
                .getString("environment_url", context.getString(R.string.api_online_url));
        return mApiHostUrl;
    }

    @Override
    public String getAppVersion() {
        return "";
    }

    @Override
    public String getAppKey() {
        return "";
    }

    @Override
    public String getSecureKey() {
        return "";
    }

    @Override
    public int getHttpTimeout() {
        return HTTP_TIMEOUT;
    }

    private static final int HTTP_TIMEOUT = 20;

    private String mApiHostUrl;
    private String mBaseDataDir = "";


    public AppConfig(Context context) {
        // For example, a base dir of /sdcard/app gives /sdcard/app/.promotion_log.
        mBaseDataDir = FileUtils.getBaseDataDir(context) + File.separator + ".promotion_log";
    }

    public String getUPYKey(){
        return "UPY_KEY_PLACEHOLDER";
    }
    public String getUPYBucket(){
        return "dituilog";
    }
    /**
     * 设置应用的缓存根目录
     * 
     * @param dir
     */
    public void setBaseDataDir(String dir) {
        // This replaces the whole path, including the .promotion_log part the constructor
        // appended.
        mBaseDataDir = dir;
    }

    public String getBaseDataDir() {
        return mBaseDataDir;
    }

    public String getPromotionLogFolder() {
        // Built on each call from the current base dir, so after setBaseDataDir("/tmp/d") this
        // returns /tmp/d/upload_promotion_log.
        return mBaseDataDir + File.separator + "upload_promotion_log";
    }

}
