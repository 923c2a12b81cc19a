/*
 * Keeps a weak set of account listeners and sends login, logout and profile-update events to each
 * of them. getAccount returns null here, so isAccountLogin is false unless a subclass overrides
 * getAccount. Subclasses call the protected notify methods when the account state changes. logout
 * here only sends the logout event.
 */
package cn.obbetor.android.common.account;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * 账户管理器
 */
public class AccountManager implements IAccountManager {
    /** 账户变化监听器列表 */
    private WeakHashMap<AccountManagerListener, Void> mListeners;

    /**
     * Public constructor
     */
    public AccountManager() {
        // Listeners are weak keys, so a listener that nothing else references can vanish from the
        // set; callers must keep their own strong reference.
        mListeners = new WeakHashMap<AccountManagerListener, Void>();
    }

    @Override
    public boolean isAccountLogin() {
        // The result depends only on getAccount, which returns null in this class.
        return getAccount() != null;
    }

    @Override
    public IAccount getAccount() {
        return null;
    }

    @Override
    public void logout() {
        notifyAccountDidLogout();
    }

    @Override
    public void addListener(AccountManagerListener listener) {
        // Adding the same listener twice keeps a single entry, because the listener is the map
        // key.
        mListeners.put(listener, null);
    }

    @Override
    public void removeListener(AccountManagerListener listener) {
        mListeners.remove(listener);
    }

    /**
     * 通知账号登陆状态
     */
    protected void notifyAccountDidLogin() {
        // The keys are copied first, so a listener may add or remove listeners during its callback
        // without breaking the loop.
        ArrayList<AccountManagerListener> allListeners = new ArrayList<AccountManagerListener>(
                mListeners.keySet());
        for (final AccountManagerListener aListener : allListeners) {
            // getAccount is called again for each listener rather than once for the whole loop.
            aListener.onAccountDidLogin(getAccount());
        }
    }

    /**
     * 通知帐号登出状态
     */
    protected void notifyAccountDidLogout() {
        ArrayList<AccountManagerListener> allListeners = new ArrayList<AccountManagerListener>(
                mListeners.keySet());
        for (final AccountManagerListener aListener : allListeners) {
            aListener.onAccountDidLogout();
        }
    }

    /**
     * 通知账号更新资料
     */
    protected void notifyAccountDidUpdate() {
        ArrayList<AccountManagerListener> allListeners = new ArrayList<AccountManagerListener>(
                mListeners.keySet());
        for (final AccountManagerListener aListener : allListeners) {
            aListener.onAccountProfileUpdate(getAccount());
        }
    }
}
