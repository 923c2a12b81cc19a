/*
 * Keeps a single process-wide IAppProxy: registerProxy builds and initializes it, and getProxy
 * hands that same instance to every caller afterwards.
 */
package cn.obbetor.android.common.app;

import android.content.Context;

/**
 * Holds the one app proxy. EDJApp registers it at start-up, before anything asks for it.
 */
public class AppProxyFactory {

    /**
     * Null until registerProxy succeeds. It is assigned only after init returns, so an init that
     * throws leaves any earlier proxy in place.
     */
    private static IAppProxy sProxy;

    /**
     * Creates the proxy through its no-arg constructor and initializes it with the context.
     */
    public static void registerProxy(Context ctx, Class<? extends IAppProxy> cls) {
        try {
            IAppProxy proxy = cls.newInstance();
            proxy.init(ctx);
            sProxy = proxy;
        } catch (InstantiationException e) {
            throw new IllegalArgumentException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static IAppProxy getProxy() {
        return sProxy;
    }
}
