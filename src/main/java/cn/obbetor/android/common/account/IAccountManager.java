package cn.obbetor.android.common.account;

/**
 * 账户管理器接口
 */
public interface IAccountManager {

    /**
     * 帐号是不是已经登录
     * 
     * @return 是否已经登录帐号
     */
    boolean isAccountLogin();

    /**
     * 返回当前帐号实例
     * 
     * @return 帐号实例，null表示未登录
     */
    IAccount getAccount();

    /**
     * 帐号登出
     */
    void logout();

    /**
     * 添加帐号监听器
     * 
     * @param listener 账号监听器
     */
    void addListener(AccountManagerListener listener);

    /**
     * 移除帐号监听器
     * 
     * @param listener 账号监听器
     */
    void removeListener(AccountManagerListener listener);
}
