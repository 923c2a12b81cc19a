package cn.obbetor.android.common.account;

/**
 * 用户帐号接口
 */
public interface IAccount {
    /**
     * 获得用户验证token
     * 
     * @return token
     */
    String getToken();
}
