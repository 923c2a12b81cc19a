/*
 * Holds the application context and lazily builds one NetworkManager from it; the account, push
 * and config getters return null here. init must run before the first getNetworkManager, because
 * the manager is built from the context set at that moment.
 */
package cn.obbetor.android.common.app;

import android.content.Context;

import cn.obbetor.android.common.account.IAccountManager;
import cn.obbetor.android.common.network.INetworkManager;
import cn.obbetor.android.common.network.NetworkManager;
import cn.obbetor.android.common.push.IPushMessageManager;

/**
 * 应用功能代理
 */
public class AppProxy implements IAppProxy {

    // 网络管理器
    private NetworkManager mNetworkManager;
    private Context mContext;

    @Override
    public void init(Context ctx) {
        mContext = ctx;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public INetworkManager getNetworkManager() {
        if (mNetworkManager == null) {
            // Created only on the first call; a later init does not rebuild the manager with the
            // new context.
            mNetworkManager = new NetworkManager(mContext);
        }
        return mNetworkManager;
    }

    @Override
    public IAccountManager getAccountManager() {
        return null;
    }

    @Override
    public IPushMessageManager getPushManager() {
        return null;
    }

    @Override
    public IAppConfig getAppConfig() {
        return null;
    }
}
