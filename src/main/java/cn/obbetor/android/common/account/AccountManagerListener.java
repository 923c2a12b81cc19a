/*
 * Callbacks fired by AccountManager; login and update pass the current account.
 */
package cn.obbetor.android.common.account;

public interface AccountManagerListener {
    void onAccountDidLogin(IAccount account);

    void onAccountDidLogout();

    void onAccountProfileUpdate(IAccount account);
}
