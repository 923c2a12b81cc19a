/*
 * Work that the Application hands off: runtime callbacks, crash-handler setup, the statistics
 * strategy, and providers for Gson and the ActiveAndroid configuration.
 */
package cn.obbetor.market.base.app;

import cn.obbetor.statistics.StatisticsStrategy;

import com.activeandroid.Configuration;
import com.google.gson.Gson;

public interface ApplicationDelegate {

	void onCreate();

	void onTerminate();

	void onConfigurationChanged(android.content.res.Configuration newConfig);

	void onLowMemory();

	void onTrimMemory(int level);
	
	void onInitializeCrashHandler();

	StatisticsStrategy onCreateStatisticsStrategy();

	Gson getGson();

	Configuration getDB();
}
