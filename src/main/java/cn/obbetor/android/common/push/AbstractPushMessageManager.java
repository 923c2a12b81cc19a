/*
 * Keeps a push device token registered with the server in step with the account's login state, and
 * stores the token and its registration state in the push_cache SharedPreferences so both survive
 * restarts. The constructor restores the cached values, registers a binder listener and an account
 * listener, runs the subclass hook and then reconciles. A token change, a login and a logout each
 * ask the subclass-supplied binder to upload or unbind the token, always cancelling the binder's
 * tracked request first. Only the binder's success callbacks move DeviceState, and each change is
 * written back to preferences.
 */
package cn.obbetor.android.common.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cn.obbetor.android.common.account.AccountManagerListener;
import cn.obbetor.android.common.account.IAccount;
import cn.obbetor.android.common.app.AppProxyFactory;

public abstract class AbstractPushMessageManager implements IPushMessageManager {

    private static final String TAG = "PushMessageManager";

    private static final String PUSH_CACHE_PREFERENCE_NAME = "push_cache";

    private static final String PUSH_CACHE_KEY_DEVICE_ID   = "device_id";

    private static final String PUSH_CACHE_KEY_STATE       = "state";

    /**
     * Registration state, persisted as its int value. Per the upload success callback, Uploaded
     * means uploaded while logged out and Binded means uploaded while logged in.
     */
    private enum DeviceState {
        WaitingUpload(0), Uploaded(1), Binded(2), Unbinded(3);

        private DeviceState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Maps a stored int back to a state. Any value outside 0 to 3, such as 7, falls back to
         * WaitingUpload, so an unknown stored value is treated as not yet uploaded.
         */
        public static DeviceState valueOf(int value) {
            return value == 0
                   ? WaitingUpload
                   : value == 1
                     ? Uploaded
                     : value == 2 ? Binded : value == 3 ? Unbinded : WaitingUpload;
        }

        private int value;
    };

    /**
     * Login and logout act directly instead of going through updateTokenState, so they upload or
     * unbind whatever the cached state is. Nothing happens while no token is known.
     */
    private class AccountManagerListenerImpl implements AccountManagerListener {

        @Override
        public void onAccountDidLogin(IAccount account) {
            if (getDeviceToken() != null) {
                Log.d(TAG, "onAccountDidLogin uploadDevice");
                // Cancels a request still in flight, such as an unbind from an earlier logout,
                // before the upload replaces it.
                getDeviceTokenBinder().cancelProcess();
                getDeviceTokenBinder().uploadDeviceToken(getDeviceToken());
            }
        }


        @Override
        public void onAccountDidLogout() {
            if (getDeviceToken() != null) {
                Log.d(TAG, "onAccountDidLogout unbindDevice");
                getDeviceTokenBinder().cancelProcess();
                getDeviceTokenBinder().unbindDeviceToken(getDeviceToken());
            }
        }


        @Override
        public void onAccountProfileUpdate(IAccount account) {

        }

    }

    /**
     * Failures leave the state unchanged, so the next reconcile retries: a new token or the next
     * construction.
     */
    private class PushDeviceTokenBinderListenerImpl implements PushDeviceTokenBinderListener {

        @Override
        public void onUploadDeviceTokenSuccess() {
            // Login status is read when the response arrives, not when the request was sent. If
            // the user logs in between the two, the state becomes Binded.
            if (AppProxyFactory.getProxy().getAccountManager().isAccountLogin()) {
                Log.d(TAG, "onUploadDeviceTokenSuccess,binded");
                setDeviceState(DeviceState.Binded);
            } else {
                Log.d(TAG, "onUploadDeviceTokenSuccess,Uploaded");
                setDeviceState(DeviceState.Uploaded);
            }
        }


        @Override
        public void onUploadDeviceTokenFailed(Exception error) {

        }


        @Override
        public void onUnbindDeviceTokenSuccess() {
            Log.d(TAG, "onUnbindDeviceTokenSuccess");
            setDeviceState(DeviceState.Unbinded);
        }


        @Override
        public void onUnbindDeviceTokenFailed(Exception error) {

        }

    }

    /**
     * All setup runs inside the constructor, and it may enqueue a request. getDeviceTokenBinder
     * and onInit are called before any subclass constructor body runs, so they must not depend on
     * subclass fields assigned there.
     */
    public AbstractPushMessageManager(Context context) {
        mContext = context;
        init();
    }


    /**
     * The comparison ignores case, so a token that differs only in letter case is treated as
     * unchanged. A new token resets the state to WaitingUpload and is persisted before the
     * reconcile, so it is uploaded whether or not an account is logged in. A null token replaces
     * the stored id and sends no request.
     */
    public void setDeviceToken(String token) {
        Log.d(TAG, "setDeviceToken:" + token);
        if (mDeviceId == null || !mDeviceId.equalsIgnoreCase(token)) {
            mDeviceId = token;
            setDeviceState(DeviceState.WaitingUpload);
            cacheDeviceId(token);
            updateTokenState();
        }

    }


    @Override
    public String getDeviceToken() {
        return mDeviceId;
    }


    public DeviceState getDeviceState() {
        return mDeviceState;
    }


    /**
     * Writes to preferences only on a real change, using a synchronous commit.
     */
    public void setDeviceState(DeviceState deviceState) {
        if (mDeviceState != deviceState) {
            mDeviceState = deviceState;
            cacheDeviceState();

        }

    }

    /**
     * Subclass hook that runs after the cached token and state are loaded and before the first
     * reconcile.
     */
    protected abstract void onInit();


    private void init() {
        // Must be set before any request is enqueued below. The binder drops results when it has
        // no listener.
        getDeviceTokenBinder().setListener(new PushDeviceTokenBinderListenerImpl());
        // The account manager holds its listeners weakly, so this manager keeps its own.
        mAccountListener = new AccountManagerListenerImpl();
        AppProxyFactory.getProxy().getAccountManager().addListener(mAccountListener);

        mDeviceId = loadCachedDeviceId();
        mDeviceState = loadCachedDeviceState();
        Log.d(TAG, "init,deviceId:" + mDeviceId + ",state:" + mDeviceState);

        onInit();

        if (mDeviceId != null) {
            updateTokenState();
        }

    }


    /**
     * Reconciles the token with the login state. When logged in and not Binded, it uploads. When
     * logged out and Binded, it unbinds. When logged out and WaitingUpload, it uploads so the
     * state becomes Uploaded. Example: the cached state is Binded and the app starts logged out,
     * so an unbind is sent, and its success sets Unbinded. Uploaded or Unbinded while logged out
     * needs no request.
     */
    private void updateTokenState() {
        Log.d(TAG, "updateTokenState");

        boolean isAccountLogin = AppProxyFactory.getProxy().getAccountManager().isAccountLogin();

        if (getDeviceToken() != null && isAccountLogin && getDeviceState() != DeviceState.Binded) {
            Log.d(TAG, "uploadDeviceToken");
            getDeviceTokenBinder().cancelProcess();
            getDeviceTokenBinder().uploadDeviceToken(getDeviceToken());
        } else if (getDeviceToken() != null && !isAccountLogin && getDeviceState() == DeviceState.Binded) {
            Log.d(TAG, "unbindDeviceToken");
            getDeviceTokenBinder().cancelProcess();
            getDeviceTokenBinder().unbindDeviceToken(getDeviceToken());
        } else if (getDeviceToken() != null && !isAccountLogin && getDeviceState() == DeviceState.WaitingUpload) {
            Log.d(TAG, "uploadDeviceToken");
            getDeviceTokenBinder().cancelProcess();
            getDeviceTokenBinder().uploadDeviceToken(getDeviceToken());
        }
    }


    private void cacheDeviceId(String deviceId) {
        SharedPreferences sp = mContext.getSharedPreferences(PUSH_CACHE_PREFERENCE_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously on the calling thread.
        sp.edit().putString(PUSH_CACHE_KEY_DEVICE_ID, deviceId).commit();

    }


    private String loadCachedDeviceId() {
        SharedPreferences sp = mContext.getSharedPreferences(PUSH_CACHE_PREFERENCE_NAME, Context.MODE_PRIVATE);
        return sp.getString(PUSH_CACHE_KEY_DEVICE_ID, null);
    }


    private void cacheDeviceState() {
        SharedPreferences sp = mContext.getSharedPreferences(PUSH_CACHE_PREFERENCE_NAME, Context.MODE_PRIVATE);
        sp.edit().putInt(PUSH_CACHE_KEY_STATE, mDeviceState.getValue()).commit();

    }


    private DeviceState loadCachedDeviceState() {
        SharedPreferences sp = mContext.getSharedPreferences(PUSH_CACHE_PREFERENCE_NAME, Context.MODE_PRIVATE);
        // When nothing is cached, the default is WaitingUpload, matching the field's initial
        // value.
        int value = sp.getInt(PUSH_CACHE_KEY_STATE, DeviceState.WaitingUpload.getValue());
        return DeviceState.valueOf(value);
    }

    private Context     mContext;

    private AccountManagerListener mAccountListener;

    private String      mDeviceId;

    /**
     * Held in memory and mirrored to preferences by setDeviceState.
     */
    private DeviceState mDeviceState = DeviceState.WaitingUpload;

}
