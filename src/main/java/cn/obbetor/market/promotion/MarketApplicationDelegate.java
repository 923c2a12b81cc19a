/*
 * Runs the promotion app's startup. On create it first resets interrupted uploads and registers
 * the API client with the network layer. It then configures image loading, the task manager, both
 * upload clients, crash reporting and the map SDK, and it uploads pending promotions only when an
 * account is logged in. It also supplies the local database configuration for the PromotionInfo
 * and CompeteItem models, a statistics strategy, and an empty crash-handler hook.
 */
package cn.obbetor.market.promotion;

import android.util.Log;

import cn.obbetor.android.net.core.NetworkManager;
import cn.obbetor.market.base.app.Application;
import cn.obbetor.market.base.app.MainApplicationDelegate;
import cn.obbetor.market.promotion.api.upyun.UpYunAuthHelper;
import cn.obbetor.market.promotion.common.ApiClient;
import cn.obbetor.market.promotion.data.HistoryManager;
import cn.obbetor.market.promotion.manager.Managers;
import cn.obbetor.market.promotion.model.local.CompeteItem;
import cn.obbetor.market.promotion.model.local.PromotionInfo;
import cn.obbetor.market.promotion.stats.PromotionStatisticsStrategy;
import cn.obbetor.market.promotion.upload.UpImageUtil;
import cn.obbetor.stats.StatisticsStrategy;
import cn.obbetor.upyun.UpYunClient;

import com.activeandroid.Configuration;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

public class MarketApplicationDelegate extends MainApplicationDelegate {

    private static final String DB_NAME = "obbetor_promotion.db";

    public MarketApplicationDelegate(cn.obbetor.market.base.app.Application application) {
        super(application);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // initApp runs before the upload call below, so records left at uploadState 1 by an
        // earlier run are back at state 0 with zero progress before any upload starts here.
        initApp();

        // 图片加载配置
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(Application.getGlobalContext())
                .threadPriority(Thread.NORM_PRIORITY)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // Initialize the image loader with the configuration.
        ImageLoader.getInstance().init(config);

        // The task manager and both upload helpers are set up ahead of the logged-in check and
        // upload call below.
        Managers.taskManager.init();

        UpYunAuthHelper.init(Application.getGlobalContext());

        UpYunClient.init(Application.getGlobalContext(), "YOUR_UPYUN_BUCKET", "YOUR_UPYUN_SECRET");

        // 上传图片信息
            if (Managers.accountManager.isLoggedIn()) {
                UpImageUtil.uploadPromotions();
                Log.d("uploadPromotionToUPY", "success");
            } else {
                Log.d("uploadPromotionToUPY", "account = null or account.getToken() = null");
            }
        
        CrashReport.initCrashReport(Application.getGlobalContext(), "YOUR_BUGLY_APP_ID", false);

        /**  百度地图api **/
        SDKInitializer.initialize(Application.getGlobalContext());
     
    }

    @Override
    protected Configuration onCreateDatabaseConfiguration() {
        Configuration.Builder configurationBuilder = new Configuration.Builder(Application.getGlobalContext());
        // ActiveAndroid compares this version number with the installed database to decide whether
        // to run migrations. Only the two listed model classes get tables.
        configurationBuilder.setDatabaseName(DB_NAME).setDatabaseVersion(11)
                .addModelClass(PromotionInfo.class)
                .addModelClass(CompeteItem.class).create();
        return configurationBuilder.create();
    }

    /**
     * Has no body, so this delegate installs no crash handler of its own. Crash reports go through
     * CrashReport, which is set up in onCreate.
     */
    @Override
    public void onInitializeCrashHandler() {
        // NONE
    }

    @Override
    public StatisticsStrategy onCreateStatisticsStrategy() {
        // Builds the statistics strategy from the owning application, which was passed to the
        // constructor.
        return new PromotionStatisticsStrategy(getApplication());
    }

    private void initApp() {
        NetworkManager.init(Application.getGlobalContext(), ApiClient.class);
        HistoryManager historyManager = HistoryManager.getInstance();
        List<PromotionInfo> promotions = historyManager.getPromotions();
        // Only records in state 1 are changed. Each one is saved separately, so the loop makes one
        // database write per reset record.
        for (PromotionInfo promotionInfo : promotions) {
            // 重置上次启动时未完成的上传状态
            if (promotionInfo.uploadState == 1) {
                promotionInfo.uploadState = 0;
                promotionInfo.uploadProgress = 0;
                promotionInfo.uploading = false;
                promotionInfo.save();
            }
        }
    }
}
