/*
 * Sends ApiRequests through one Volley request queue created from a context. Each request is
 * tagged with its own ApiRequest, given a 20-second timeout with no retries and added to the
 * queue. cancelAllRequest cancels every queued request whose tag is the constant string or an
 * ApiRequest.
 */
package cn.obbetor.android.common.network;

import android.content.Context;

import cn.obbetor.market.promotion.utils.Logger;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

/**
 * 网络管理实现类,利用volley框架实现网络管理。
 * 
 */
public class NetworkManager implements INetworkManager {

    public static final String REQUEST_TAG = "EDJ_API_REQUEST_TAG";

    // volley 请求队列
    private RequestQueue mRequestQueue;

    /**
     * Public constructor
     * 
     * @param ctx 应用上下文
     */
    public NetworkManager(Context ctx) {
        // Volley.newRequestQueue creates the queue and starts it.
        mRequestQueue = Volley.newRequestQueue(ctx);
    }

    // 获得Volley请求队列
    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    @Override
    public void enqueueRequest(ApiRequest request) {

        Logger.d("NETWORK",request.getUrl());
        // getRequest builds the Volley request on its first call, so the URL, method and params
        // must already be set.
        JsonObjectRequest volleyRequest = request.getRequest();
        // The ApiRequest tag is what lets the filter in cancelAllRequest match this request.
        volleyRequest.setTag(request); // 传递任意对象参数,以便后续使用
        // 超时20秒，不重试
        volleyRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 0.0F));
        mRequestQueue.add(volleyRequest);
    }

    @Override
    public void cancelAllRequest() {
        // 请求的tag是对应的ApiRequest，按tag类型取消
        mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // This cancels only the Volley requests; the ApiRequest's own cancel flag stays
                // unset.
                return REQUEST_TAG.equals(request.getTag()) || request.getTag() instanceof ApiRequest;
            }
        });
    }
}
