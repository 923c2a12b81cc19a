/*
 * Application entry point that sets the app up before any screen runs. onCreate stores the static
 * instance, starts the analytics SDK and registers CustomerAppProxy and ActiveAndroid. It then
 * resets promotion records left mid-upload, registers a foreground broadcast receiver, configures
 * the image loader, fetches the promotion type list into AppInfo and starts the log upload. It
 * also keeps a list of activities added through addActivity, so that exit can finish them all
 * before killing the process.
 */
package cn.obbetor.market.promotion.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import cn.obbetor.android.common.app.AppProxyFactory;
import cn.obbetor.android.common.network.ApiArrayRequest;
import cn.obbetor.android.common.network.ApiRequest;
import cn.obbetor.android.common.network.EDJError;
import cn.obbetor.market.promotion.database.EDJDataBaseHelper;
import cn.obbetor.market.promotion.database.PromotionBaseModel;
import cn.obbetor.market.promotion.log.EDJLogManager;
import cn.obbetor.market.promotion.network.UploadStatus;
import cn.obbetor.market.promotion.network.api.PromoteTypeInfo;
import cn.obbetor.market.promotion.network.api.RequestFactory;

import com.activeandroid.ActiveAndroid;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class EDJApp extends Application {


	private static EDJApp instance;

	public static Handler handler = new Handler();

    /**
     * Activities in the order they were added; getLastActivity returns the last one, or null when
     * the list is empty.
     */
    private List<Activity> mList = new LinkedList<Activity>();

	private AlarmManager am = null;
	private PendingIntent pendingIntent = null;

	public static EDJApp getInstance() {
		return instance;
	}


	@Override
	public void onCreate() {
		// Set before super.onCreate so getInstance returns this object to anything that runs
		// during startup.
		instance = this;
		super.onCreate();
		// 初始化统计SDK
        TCAgent.init(this);
        // 启用调试日志输出
        TCAgent.LOG_ON=true;
        //启动错误报告
        TCAgent.setReportUncaughtExceptions(true);
		ActivityManager activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		activityManager.getRunningAppProcesses();
		// initApp has to come before getNetType and the log upload, because getNetType reaches the
		// network manager through CustomerAppProxy.getProxy, which works only after initApp
		// registers the proxy.
		initApp();
		registerForgroudReceiver();
        // The image loader processes the newest display requests first (LIFO) and keeps only one
        // size of each image in the memory cache.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .threadPriority(Thread.NORM_PRIORITY)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // 初始化 ImageLoader 配置
        ImageLoader.getInstance().init(config);
        getNetType();
        EDJLogManager.uploadPromotionToUPY();
	}

	private void initApp() {
		// After this registration, CustomerAppProxy.getProxy returns a usable proxy for the rest
		// of the app.
		AppProxyFactory.registerProxy(getApplicationContext(), CustomerAppProxy.class);
		// ActiveAndroid has to be initialized before the EDJDataBaseHelper query below reads
		// records.
		ActiveAndroid.initialize(this);
		//如果因为网络或者其他原因，导致处在正在上传的数据没有上传完成退出应用
		//处在正在上传的都改成waingType为0的状态
		List<PromotionBaseModel> allUnUploadList = EDJDataBaseHelper.getInstance().getAllUploadPromotions();
		for (PromotionBaseModel model : allUnUploadList) {
		    // A record an interrupted upload left offering a cancel goes back to not uploaded,
		    // offering an upload again.
		    if(model.watingType == UploadStatus.OPERATION_CANCEL){
		        model.watingType = UploadStatus.OPERATION_UPLOAD;
		        model.status = UploadStatus.UN_UPLOAD_STATUS;
		        model.save();
		    }
        }
        
	}


    public void exit() {
        // Finishes every tracked activity, then ends the process; UserInfoActivity calls this on a
        // second back press within two seconds.
        finishAllActivities();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

	@Override
	public void onTerminate() {
		exit();
		ActiveAndroid.dispose();
		super.onTerminate();
	}

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    public void addActivity(Activity activity) {
        mList.add(activity);
    }

    public void removeActivity(Activity activity) {
        mList.remove(activity);
    }

    public Activity getLastActivity() {
        return mList.size() == 0 ? null : mList.get(mList.size() - 1);
    }

    private void finishAllActivities() {
        // An exception while finishing is printed and swallowed, so the list is still cleared
        // afterwards.
        try {
            for (Activity activity : mList) {
                if (activity != null)
                    activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mList.clear();
    }
    
    /**
     * 程序从后台show到前台时，收到广播
     */
    private BroadcastReceiver forgroudReceiver = new BroadcastReceiver() {
        // Receives the custom foreground action registered below; the handler does nothing with
        // it.
        public void onReceive(Context context, Intent intent) {
        }
    };
    
    /**
     * 注册广播
     */
    private void registerForgroudReceiver() 
    {
        IntentFilter intentfilter = new IntentFilter();
        // A custom action string, so only broadcasts sent with exactly this action reach the
        // receiver.
        intentfilter.addAction("APP_ENTER_FOREGROUND_BROADCAST");
        registerReceiver(forgroudReceiver, intentfilter);
    }
    //更新营销品牌信息
    public void getNetType(){
        // On success the server list replaces the shared AppInfo.promteTypeList; on error only a
        // debug log is written and the previous list stays.
        ApiArrayRequest<PromoteTypeInfo> request = RequestFactory.creatGetPromotionTypeRequest();
        request.setListener(new ApiRequest.ApiRequestListener<ArrayList<PromoteTypeInfo>>() {
            public void onRequestSuccess(ArrayList<PromoteTypeInfo> response) {
                Log.d("shopType", "success");
                // clear followed by addAll keeps the same list object, so code holding a reference
                // to it sees the new contents.
                AppInfo.promteTypeList.clear();
                AppInfo.promteTypeList.addAll(response);
            }
            public void onRequestError(EDJError error) {
                Log.d("shopType", "error");
            };
        });
        CustomerAppProxy.getProxy().getNetworkManager().enqueueRequest(request);
    }
}
