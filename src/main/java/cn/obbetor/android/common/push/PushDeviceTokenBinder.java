/*
 * Turns upload and unbind calls into network requests built by subclasses and enqueues them on the
 * app's network manager. Each request's success or error is passed on to the single registered
 * listener. Only the latest request is tracked, so cancelProcess can cancel that one. Starting a
 * new request without cancelling first only replaces the reference, and the earlier request stays
 * enqueued.
 */
package cn.obbetor.android.common.push;

import cn.obbetor.android.common.app.AppProxyFactory;
import cn.obbetor.android.common.network.ApiJsonRequest;
import cn.obbetor.android.common.network.ApiRequest;
import cn.obbetor.android.common.network.EDJError;

import org.json.JSONObject;

public abstract class PushDeviceTokenBinder implements IPushDeviceTokenBinder {

    private class UnbindTokenApiRequestListenerImpl implements ApiRequest.ApiRequestListener<JSONObject> {

        @Override
        public void onRequestSuccess(JSONObject response) {
            // Results are silently dropped when no listener is set.
            if (getListener() != null) {
                getListener().onUnbindDeviceTokenSuccess();
            }
        }


        @Override
        public void onRequestError(EDJError error) {
            if (getListener() != null) {
                getListener().onUnbindDeviceTokenFailed(error);
            }
        }

    }

    private class UploadTokenApiRequestListenerImpl implements ApiRequest.ApiRequestListener<JSONObject> {

        @Override
        public void onRequestSuccess(JSONObject response) {
            if (getListener() != null) {
                getListener().onUploadDeviceTokenSuccess();
            }
        }


        @Override
        public void onRequestError(EDJError error) {
            if (getListener() != null) {
                getListener().onUploadDeviceTokenFailed(error);
            }
        }

    }

    @Override
    public void uploadDeviceToken(String deviceToken) {
        // Overwrites mApiRequest even if an earlier request is still pending. Callers cancel
        // first, as AbstractPushMessageManager does.
        mApiRequest = createUploadTokenRequest(deviceToken);
        mApiRequest.setListener(new UploadTokenApiRequestListenerImpl());
        AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(mApiRequest);
    }

    @Override
    public void unbindDeviceToken(String deviceToken) {
        mApiRequest = createUnbindDeviceTokenRequest(deviceToken);
        mApiRequest.setListener(new UnbindTokenApiRequestListenerImpl());
        AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(mApiRequest);
    }

    @Override
    public void cancelProcess() {
        // Clearing the field after cancel makes repeated calls no-ops.
        if (mApiRequest != null) {
            mApiRequest.cancel();
            mApiRequest = null;
        }
    }


    /**
     * Subclasses build the server request for the token. The result listener is attached
     * afterwards by the caller.
     */
    protected abstract ApiJsonRequest createUploadTokenRequest(String deviceToken);


    protected abstract ApiJsonRequest createUnbindDeviceTokenRequest(String deviceToken);


    @Override
    public PushDeviceTokenBinderListener getListener() {
        return mListener;
    }


    @Override
    public void setListener(PushDeviceTokenBinderListener listener) {
        mListener = listener;
    }

    /**
     * Not cleared when a request completes, so a later cancelProcess calls cancel on the finished
     * request.
     */
    private ApiJsonRequest          mApiRequest;

    /**
     * Single listener. Setting a new one replaces the previous one.
     */
    private PushDeviceTokenBinderListener mListener;
}
