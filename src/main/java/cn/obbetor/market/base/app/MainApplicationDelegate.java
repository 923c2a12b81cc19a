/*
 * Delegate for the main process that initializes ActiveAndroid when a subclass supplies a database
 * configuration, and builds Gson and that configuration lazily, caching each non-null result.
 */
package cn.obbetor.market.base.app;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.google.gson.Gson;

public class MainApplicationDelegate extends DefaultApplicationDelegate {

	private Gson mGson;
	public MainApplicationDelegate(Application application) {

		super(application);

	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 当持久化配置存在时，自动初始化
		Configuration conf = onCreateDatabaseConfiguration();
		// onCreate does not use the getDB cache, so an overriding onCreateDatabaseConfiguration
		// runs again on the first getDB call.
		if(conf != null){
			ActiveAndroid.initialize(conf);
		}

	}

	@Override
	public Gson getGson(){
		// A null result is not cached, so an override returning null is called again on every
		// getGson call.
		if(mGson == null){
			mGson = onCreateGson();
		}
		return mGson;
	}

	private Configuration mConfiguration;

	@Override
	public Configuration getDB(){
		if(mConfiguration == null){
			mConfiguration = onCreateDatabaseConfiguration();
		}
		return mConfiguration;
	}
	protected Configuration onCreateDatabaseConfiguration(){
		return null;
	}
	
	protected Gson onCreateGson(){
		return new Gson();
	}
}
