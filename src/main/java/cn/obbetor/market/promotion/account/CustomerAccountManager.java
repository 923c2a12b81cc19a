/*
 * Keeps the signed-in customer account in memory and mirrors its id, token and mobile in the
 * private "account_cache" preferences, so a login outlives the process. The constructor reads the
 * cache once. setAccount stores a non-null account and notifies login listeners, or logs out on
 * null. logout empties both the field and the stored keys before handing on to the base class.
 * Every cache step opens the preferences through the context given at construction, so that
 * context must stay usable for the manager's lifetime.
 */
package cn.obbetor.market.promotion.account;

import android.content.Context;
import android.content.SharedPreferences;

import cn.obbetor.android.common.account.AccountManager;

public class CustomerAccountManager extends AccountManager {

	private static final String ACCOUNT_CACHE_PREFERENCE_NAME = "account_cache";
	private static final String ACCOUNT_CACHE_KEY_MOBILE = "account_mobile";
	private static final String ACCOUNT_CACHE_KEY_TOKEN = "account_token";
	private static final String ACCOUNT_CACHE_KEY_ID = "account_id";

	private Context mContext;
	private CustomerAccount mAccount;

	public CustomerAccountManager(Context context) {
		mContext = context;
		loadAccountCache();
	}

	@Override
	public CustomerAccount getAccount() {
		return mAccount;
	}

	/**
	 * mAccount must be assigned before cacheAccount runs, because that method reads the field
	 * rather than the argument.
	 */
	public void setAccount(CustomerAccount account) {
		mAccount = account;

		if (account == null) {
			logout();

		} else {
			cacheAccount();
			notifyAccountDidLogin();
		}
	}

	@Override
	public void logout() {
		mAccount = null;
		clearAccountCache();

		super.logout();
	}

	private void clearAccountCache() {
		SharedPreferences sp = mContext.getSharedPreferences(
				ACCOUNT_CACHE_PREFERENCE_NAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sp.edit();
		editor.remove(ACCOUNT_CACHE_KEY_MOBILE);
		editor.remove(ACCOUNT_CACHE_KEY_TOKEN);
		editor.remove(ACCOUNT_CACHE_KEY_ID);
		// commit writes synchronously, so the keys are already gone when super.logout runs.
		editor.commit();
	}

	private void loadAccountCache() {
		SharedPreferences sp = mContext.getSharedPreferences(
				ACCOUNT_CACHE_PREFERENCE_NAME, Context.MODE_PRIVATE);
		long userId = sp.getLong(ACCOUNT_CACHE_KEY_ID, 0);
		String token = sp.getString(ACCOUNT_CACHE_KEY_TOKEN, "");
		String mobile = sp.getString(ACCOUNT_CACHE_KEY_MOBILE, "");

		// An account is restored only when both token and mobile are non-empty; the id is not
		// checked, so a stored id of 0 still loads. After clearAccountCache the defaults make both
		// strings empty, and mAccount stays null.
		if (token.length() > 0 && mobile.length() > 0) {
			CustomerAccount account = new CustomerAccount();
			account.setId(userId);
			account.setToken(token);
			account.setMobile(mobile);

			mAccount = account;
		}
	}

	private void cacheAccount() {
		SharedPreferences sp = mContext.getSharedPreferences(
				ACCOUNT_CACHE_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		editor.putLong(ACCOUNT_CACHE_KEY_ID, mAccount.getId());
		editor.putString(ACCOUNT_CACHE_KEY_TOKEN, mAccount.getToken());
		editor.putString(ACCOUNT_CACHE_KEY_MOBILE, mAccount.getMobile());

		editor.commit();

	}
}
