/*
 * Mutable holder for the signed-in promoter's id, session token and phone number. Setters fill it,
 * and getToken serves the token through IAccount.
 */
package cn.obbetor.market.promotion.account;

import cn.obbetor.android.common.account.IAccount;

/**
 * The signed-in promoter: id is the server's pid, mobile the phone number logged in with.
 */
public class CustomerAccount implements IAccount {

    private long mId;
    /**
     * Session token exposed through IAccount; it stays null until setToken is called.
     */
    private String mToken;
    private String mMobile;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    @Override
    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public String getMobile() {
        return mMobile;
    }

    public void setMobile(String mobile) {
        mMobile = mobile;
    }
}
