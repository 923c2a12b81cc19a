/*
 * Base delegate in which every callback is empty and every provider returns null, so subclasses
 * override only what they need. It keeps the Application it was built for, which subclasses can
 * read through mApplication or getApplication.
 */
package cn.obbetor.market.base.app;

import android.content.res.Configuration;

import cn.obbetor.statistics.StatisticsStrategy;

import com.google.gson.Gson;

public class DefaultApplicationDelegate implements ApplicationDelegate {

	protected Application mApplication;

	//==============================================================================================
	//	初始化在Constructor里面
	//==============================================================================================

	DefaultApplicationDelegate(Application application) {
		// The constructor is package-private, so only classes in this package can extend this
		// class, and reflection in Application cannot build it directly.
		mApplication = application;
	}

	//==============================================================================================
	//	onXXX方法，仅提供实现，不作限制
	//==============================================================================================

	@Override
	public void onCreate() {
	}

	@Override
	public void onTerminate() {
		// NOTE: 普通设备不调用 ，只在模拟器中调用
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public void onLowMemory() {
	}

	@Override
	public void onTrimMemory(int level) {
	}

	@Override
	public Gson getGson() {
		// A null result flows straight out of Application.getGson.
		return null;
	}

	@Override
	public com.activeandroid.Configuration getDB() {
		return null;
	}

	@Override
	public void onInitializeCrashHandler() {
	}

	@Override
	public StatisticsStrategy onCreateStatisticsStrategy() {
		// This null is passed to the StatisticsBuilder as its strategy.
		return null;
	}

	public Application getApplication() {
		return mApplication;
	}
}
