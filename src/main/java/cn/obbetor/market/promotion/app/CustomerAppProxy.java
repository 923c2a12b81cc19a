/*
 * App-wide service locator built on the common AppProxy; EDJApp registers it, and the rest of the
 * app reaches it through getProxy. It holds the AppConfig created in init, a lazily created
 * account manager, one Otto event bus shared by all screens, a static Handler and lazily built
 * image display options. init also installs the API error filter class.
 */
package cn.obbetor.market.promotion.app;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import cn.obbetor.android.common.app.AppProxy;
import cn.obbetor.android.common.app.AppProxyFactory;
import cn.obbetor.android.common.app.IAppConfig;
import cn.obbetor.android.common.network.ApiRequest;
import cn.obbetor.android.common.network.EDJError;
import cn.obbetor.market.promotion.account.CustomerAccountManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.otto.Bus;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class CustomerAppProxy extends AppProxy {

    private AppConfig mAppConfig;
    /**
     * A single bus for the whole app; under Otto's default thread enforcement, register,
     * unregister and post must happen on the main thread.
     */
    private Bus mEventBus = new Bus();

    private CustomerAccountManager mAccountManager;
    private DisplayImageOptions mDriverHeadDisplayOptions;


    public static CustomerAppProxy getProxy() {
        // The cast holds because EDJApp registers CustomerAppProxy.class with the factory before
        // any screen calls this.
        return (CustomerAppProxy) AppProxyFactory.getProxy();
    }

    @Override
    public CustomerAccountManager getAccountManager() {
        // Created on first use from the proxy's context; every later call returns the same
        // instance.
        if (mAccountManager == null) {
            mAccountManager = new CustomerAccountManager(getContext());
        }
        return mAccountManager;
    }

    public Bus getEventBus() {
        return mEventBus;
    }

    private static Handler sHandler = new Handler();

    public Handler getHandler() {
		return sHandler;
	}

    private static List<WeakReference<Activity>> sGlobalActivityStack = new LinkedList<WeakReference<Activity>>();

    @Override
    public void init(Context ctx) {
        super.init(ctx);
        // getAppConfig returns null until this runs.
        mAppConfig = new AppConfig(ctx);
        // The class is registered rather than an instance, so the common library decides when to
        // create the filter.
        ApiRequest.registerErrorFilter(ApiRequestErrorFilterImpl.class);

    }

    public static class ApiRequestErrorFilterImpl implements ApiRequest.ApiRequestErrorFilter {

        private boolean mAlertLogout = false;

        @Override
        public boolean shouldFilterError(EDJError error) {
            // No error is filtered.
            return false;
        }

    }

    @Override
    public IAppConfig getAppConfig() {
        return mAppConfig;
    }

    
    public DisplayImageOptions getDriverHeadDisplayOptions() {
        if (mDriverHeadDisplayOptions == null) {
            // Built once and shared; images are cached both in memory and on disk.
            mDriverHeadDisplayOptions =
                    new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                            .build();
        }
        return mDriverHeadDisplayOptions;
    }

}
