/*
 * Application base class that picks a delegate class from manifest meta-data, choosing one key for
 * the main process and another for other processes, and builds it by reflection with itself as the
 * only argument. onCreate then builds the activity monitor, hands it to a Statistics object as its
 * event registry, sets up crash handling, and finally calls the delegate's onCreate. Runtime
 * callbacks run the framework step first and then forward to the delegate. Activity delegates call
 * the dispatch methods, which reach the monitor.
 */
package cn.obbetor.market.base.app;

import android.annotation.TargetApi;
import android.os.Build;

import cn.obbetor.statistics.StatisticsStrategy;
import cn.obbetor.statistics.Statistics;
import cn.obbetor.statistics.StatisticsBuilder;
import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.market.base.exception.Exceptions;
import cn.obbetor.market.base.util.MetaDataResolver;
import cn.obbetor.market.base.util.Processes;

import com.activeandroid.Configuration;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;

public class Application extends BaseApplication {

	/**
	 * Meta-data names whose string values must be fully qualified class names of
	 * ApplicationDelegate implementations.
	 */
	private static final String KEY_SERVICE_APPLICATION_DELEGATE = "ServiceApplicationDelegate";
	private static final String KEY_MAIN_APPLICATION_DELEGATE = "MainApplicationDelegate";

	//==============================================================================================
	//	应用的全局实例
	//==============================================================================================

	private static Application sInstance;

	/**
	 * Returns null until onCreate has run.
	 */
	public static Application getInstance() {
		return sInstance;
	}

	//==============================================================================================
	//	真实地处理相关事情的地方
	//==============================================================================================

	private ApplicationDelegate mApplicationDelegate;

	@Override
	public void onCreate() {
		// Set first, so that delegate constructors and later steps can already reach the instance
		// through getInstance.
		sInstance = this;
		// getGson and the runtime callbacks dereference the delegate, so it must exist before
		// super.onCreate and any other step that might call them. A reflection failure yields null
		// here and becomes the exception below; missing meta-data throws NullPointerException
		// earlier.
		mApplicationDelegate = createApplicationDelegate();
		if (mApplicationDelegate == null) {
			throw new IllegalStateException("can not find application delegate meta data in the AndroidManifest.xml");
		}
		super.onCreate();
		// The monitor must exist before the statistics builder, which takes it as its event
		// registry, and before the first activity is created.
		mActivityLifecycleMonitor = new ActivityLifecycleMonitor(this);
		mStatistics = new StatisticsBuilder()
				.setEventRegistry(mActivityLifecycleMonitor)
				.setStrategy(onCreateStatisticsStrategy())
				.build();
		// Crash handling is set up before the delegate's own onCreate runs, so failures during the
		// delegate's start-up reach that handler.
		onInitializeCrashHandler();
		mApplicationDelegate.onCreate(); // 调用应用代理的初始化方法
	}

	//==============================================================================================
	//	Gson的入口
	//==============================================================================================

	@Override
	public Gson getGson() {
		// The default delegate returns null here. MainApplicationDelegate builds a Gson on first
		// use and caches it.
		return mApplicationDelegate.getGson();
	}
	
	//==============================================================================================
	//	持久化框架的入口
	//==============================================================================================

	@Override
	public Configuration getDB(){
		return null;
	}
	
	//==============================================================================================
	//	退出Activity，集中控制
	//==============================================================================================

	private ActivityLifecycleMonitor mActivityLifecycleMonitor;

	/**
	 * Only finishes the activities that are still alive; the process itself keeps running.
	 */
	public void exitApp() {
		mActivityLifecycleMonitor.finishAll();
	}

	public LinkedList<WeakReference<android.app.Activity>> getActivitiesList() {
		return mActivityLifecycleMonitor.getActivities();
	}

	//==============================================================================================
	//	应用运行时的一些回调
	//==============================================================================================

	@Override
	public void onTerminate() {
		super.onTerminate();
		mApplicationDelegate.onTerminate();
	}

	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mApplicationDelegate.onConfigurationChanged(newConfig);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mApplicationDelegate.onLowMemory();
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		mApplicationDelegate.onTrimMemory(level);
	}

	private ApplicationDelegate createApplicationDelegate() {
		// Processes decides which process is running, and that choice selects the main or the
		// service key.
		String className = null;
		if (Processes.isApplicationProcess(this)) {
			className = MetaDataResolver.resolveString(this, KEY_MAIN_APPLICATION_DELEGATE, null);
		} else {
			className = MetaDataResolver.resolveString(this, KEY_SERVICE_APPLICATION_DELEGATE, null);
		}

		// Missing meta-data surfaces as a bare NullPointerException, not the IllegalStateException
		// thrown in onCreate.
		if (className == null) {
			throw new NullPointerException();
		}
		try {
			Class<?> clazz = Class.forName(className);
			// getConstructor only finds public constructors, so DefaultApplicationDelegate, whose
			// constructor is package-private, cannot be named in the manifest directly.
			Constructor<?> constructor =  clazz.getConstructor(Application.class); // 只能构造含有一个Application参数的应用代理，不要尝试使用其他签名
			return (ApplicationDelegate) constructor.newInstance(this); // 应用代理实例化规定了只能有一个Application参数的构造函数
		} catch (ClassNotFoundException ex) {
			Exceptions.printStackTrace(ex);
		} catch (InstantiationException ex) {
			Exceptions.printStackTrace(ex);
		} catch (IllegalAccessException ex) {
			Exceptions.printStackTrace(ex);
		} catch (NoSuchMethodException ex) {
			Exceptions.printStackTrace(ex);
		} catch (InvocationTargetException ex) {
			Exceptions.printStackTrace(ex);
		}
		return null;
	}

	//==============================================================================================
	//	统计相关逻辑
	//==============================================================================================

	private Statistics mStatistics;

	/**
	 * Null before onCreate has built it.
	 */
	public Statistics getStatistics() {
		return mStatistics;
	}

	/**
	 * Subclasses may override this to supply a strategy without going through the delegate. The
	 * default delegate returns null.
	 */
	protected StatisticsStrategy onCreateStatisticsStrategy() {
		return mApplicationDelegate.onCreateStatisticsStrategy();
	}

	//==============================================================================================
	//	崩溃处理
	//==============================================================================================

	protected void onInitializeCrashHandler() {
		mApplicationDelegate.onInitializeCrashHandler();
	}

	//==============================================================================================
	//	处理Activity生命周期回调的地方
	//==============================================================================================

	void dispatchActivityCreated(Activity activity) {
		mActivityLifecycleMonitor.onCreate(activity);
	}

	void dispatchActivityStarted(Activity activity) {
		mActivityLifecycleMonitor.onStart(activity);
	}

	void dispatchActivityResumed(Activity activity) {
		mActivityLifecycleMonitor.onResume(activity);
	}

	void dispatchActivityPaused(Activity activity) {
		mActivityLifecycleMonitor.onPause(activity);
	}

	void dispatchActivityStopped(Activity activity) {
		mActivityLifecycleMonitor.onStop(activity);
	}

	void dispatchActivityDestroyed(Activity activity) {
		mActivityLifecycleMonitor.onDestroy(activity);
	}
}
