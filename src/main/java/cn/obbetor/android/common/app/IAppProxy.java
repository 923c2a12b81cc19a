package cn.obbetor.android.common.app;

import android.content.Context;

import cn.obbetor.android.common.account.IAccountManager;
import cn.obbetor.android.common.network.INetworkManager;
import cn.obbetor.android.common.push.IPushMessageManager;

/**
 * IAppProxy
 * 
 */
public interface IAppProxy {
    /**
     * 初始化
     * 
     * @param ctx 应用上下文
     */
    void init(Context ctx);

    /**
     * Context
     * 
     * @return
     */
    Context getContext();

    /**
     * 获取 网络管理 实例
     * 
     * @return
     */
    INetworkManager getNetworkManager();

    /**
     * 获取 帐号管理 实例
     * 
     * @return 帐号管理
     */
    IAccountManager getAccountManager();

    /**
     * 获取 推送管理 实例
     * 
     * @return
     */
    IPushMessageManager getPushManager();

    /**
     * BaseRequestFactory uses the result without a null check, so implementations used with it
     * must return a config.
     */
    IAppConfig getAppConfig();
}
