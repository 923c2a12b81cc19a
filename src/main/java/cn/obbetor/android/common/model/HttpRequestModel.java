/*
 * Loads model data through one ApiRequest at a time. loadData cancels any request still in flight,
 * asks the subclass for a new one, attaches an inner listener, queues it on the network manager of
 * the global proxy and then reports the start. The inner listener routes success and failure to
 * onLoadSuccess and onLoadFailed, which clear the request before notifying.
 */
package cn.obbetor.android.common.model;

import cn.obbetor.android.common.app.AppProxyFactory;
import cn.obbetor.android.common.network.ApiRequest;
import cn.obbetor.android.common.network.EDJError;

public abstract class HttpRequestModel extends AbstractModel {

    /**
     * The request in flight, or null when idle.
     */
    private ApiRequest<?> mApiRequest;

    @Override
    @SuppressWarnings("unchecked")
    public void loadData() {
        super.loadData();

        // 取消当前请求
        if (mApiRequest != null) {
            // Cancelling sets the request's flag, so a late reply from the old request reaches no
            // listener.
            mApiRequest.cancel();
            mApiRequest = null;
        }

        mApiRequest = onCreateLoadDataRequest();
        // Without this listener the results would never reach onLoadSuccess or onLoadFailed.
        mApiRequest.setListener(new ApiRequestListenerImpl());
        AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(mApiRequest);
        // The start is reported after the request is queued.
        notifyModelStartLoad();
    }

    @Override
    public void cancelLoad() {
        super.cancelLoad();
        if (mApiRequest != null) {
            mApiRequest.cancel();
            mApiRequest = null;
        }
    }

    /**
     * 异步请求数据成功
     * 
     * @param data 内存的数据
     */
    protected void onLoadSuccess(final Object data) {
        // Cleared before notifying, so a listener that calls loadData again does not cancel a
        // request that has already finished.
        mApiRequest = null;
        notifyModelFinishLoad();
    }

    /**
     * 异步请求数据失败
     * 
     * @param error 错误
     */
    protected void onLoadFailed(EDJError error) {
        mApiRequest = null;
        notifyModelLoadFailed(error);
    }

    /**
     * 创建请求对象。可以实现分页
     * 
     * @return 请求对象
     */
    protected abstract ApiRequest onCreateLoadDataRequest();

    /**
     * 请求的内部监听器
     */
    private class ApiRequestListenerImpl implements ApiRequest.ApiRequestListener {
        @Override
        public void onRequestSuccess(Object data) {
            onLoadSuccess(data);
        }

        @Override
        public void onRequestError(EDJError error) {
            onLoadFailed(error);
        }
    }
}
