/*
 * Base for API requests: it holds the method, URL and params, builds one Volley JsonObjectRequest
 * from them on demand and turns the reply into listener callbacks. A reply whose "code" is 1 hands
 * its "message" to the subclass's processJsonResponse and reports the result as success; any other
 * code becomes an EDJApiError. Volley failures and exceptions thrown while parsing become
 * EDJNetworkError. cancel sets a flag that stops every later callback, and one static filter,
 * shared by all requests, can suppress error callbacks. The setters must run before getRequest,
 * since the Volley request is built only once.
 */
package cn.obbetor.android.common.network;

import android.util.Log;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * 代驾API请求类。处理代驾API请求响应，错误。处理响应代码。客户端需要订阅此类，以便获得返回数据的操作。 此类为手机快呼API请求的基类。，封装相关的请求对象，处理请求的后续响应和错误代码处理。
 * API请求成功后返回成功数据，错误返回错误代码。
 */
public abstract class ApiRequest<T> {
    /**
     * Log tag for the request, response and error messages below.
     */
    public static final String TAG = "ApiRequest";

    public interface ApiRequestErrorFilter {
        /**
         * 某些错误不需要通知，不通知则返回true
         * 
         * @param error 错误
         * @return 如果某类错误不需要回调监听器则标记为true，否则为false
         */
        boolean shouldFilterError(EDJError error);
    }

    /**
     * 数据请求监听器，由注册者实现。
     */
    public interface ApiRequestListener<T> {
        /**
         * 请求成功
         * 
         * @param data 请求返回服务器获得的数据对象
         */
        void onRequestSuccess(T data);

        /**
         * 请求失败
         * 
         * @param error 错误对象
         */
        void onRequestError(EDJError error);
    }

    /**
     * Mapped to Volley's methods in getRequest; any value other than GET is sent as POST.
     */
    public enum Method {
        // 目前处理GET方法和POST方法
        GET, POST
    }

    /** 错误过滤器 */
    private static ApiRequestErrorFilter sErrorFilter;

    private Method mMethod;
    /**
     * Once set it is never cleared; both notify methods check it and return early.
     */
    private boolean mCanceled;
    // 执行请求时所携带的参数
    private Map<String, Object> mParams;
    private String mUrl;

    private ApiRequestListener<T> mListener;

    // volley request object
    JsonObjectRequest mRequest;

    /**
     * 注册一个错误过滤器
     * 
     * @param cls 类
     */
    public static void registerErrorFilter(Class cls) {
        // The class needs an accessible no-argument constructor; if it cannot be built, the trace
        // is printed and the earlier filter stays. A class that does not implement the filter
        // interface throws ClassCastException to the caller.
        try {
            sErrorFilter = (ApiRequestErrorFilter) cls.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Public constructor
     * 
     * @param method 请求的方法
     */
    public ApiRequest(Method method) {
        mMethod = method;
    }

    public Method getMethod() {
        return mMethod;
    }

    public void setMethod(Method method) {
        mMethod = method;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public Map<String, Object> getParams() {
        return mParams;
    }

    public void setParams(Map<String, Object> params) {
        mParams = params;
    }

    JsonObjectRequest getRequest() {
        // Built once and cached, so later changes to the method, URL or params do not reach the
        // Volley request.
        if (mRequest == null) {
            Response.Listener<JSONObject> listener = new VolleyListenerImpl();
            Response.ErrorListener errorListener = new VolleyErrorListenerImpl();
            // Any method other than GET becomes a Volley POST.
            int methodCode = getMethod() == Method.GET
                    ? com.android.volley.Request.Method.GET
                    : com.android.volley.Request.Method.POST;
            mRequest = new VolleyJsonObjectRequest(methodCode, getUrl(), getParams(), listener,
                    errorListener);
            Log.d(TAG, "make request:" + getMethod() + "," + mRequest.getOriginUrl() + ",params:"
                    + getParams());
            Log.d(TAG, "volley req:" + mRequest.toString());
        }
        return mRequest;
    }

    public ApiRequestListener<T> getListener() {
        return mListener;
    }

    /**
     * 注册请求监听器
     * 
     * @param listener 请求结果监听器
     */
    public void setListener(ApiRequestListener<T> listener) {
        mListener = listener;
    }

    /**
     * 取消请求
     */
    public void cancel() {
        // 设置标志位,使请求完成后不再回调,并取消volley请求
        mCanceled = true;
        // mRequest is null if the request was never built; the flag alone then stops the
        // callbacks.
        if (mRequest != null) {
            mRequest.cancel();
        }
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    /**
     * 收到服务器响应
     * 
     * @param message 响应
     */
    protected abstract T processJsonResponse(Object message);

    /**
     * 异步请求返回错误，通知给客户端
     * 
     * @param error 错误
     */
    protected void notifyError(final EDJError error) {
        // A cancelled request or one with no listener drops the error silently.
        if (isCanceled() || getListener() == null) {
            return;
        }

        // The listener hears the error only when no filter is registered or the filter returns
        // false.
        if (sErrorFilter == null || sErrorFilter.shouldFilterError(error) == false) {
            // sErrorFilter为空，或者错误没有被过滤掉，则需要回调
            getListener().onRequestError(error);
        }
    }

    /**
     * 异步请求数据成功，通知给客户端
     * 
     * @param data 内存的数据
     */
    protected void notifySuccess(final T data) {
        if (isCanceled() || getListener() == null) {
            return;
        }

        getListener().onRequestSuccess(data);
    }

    /**
     * 异步数据请求处理，伴随状态通知给侦听器，错误码定义在EDJApiError对象中。
     * 
     * @param response JSON对象
     */
    private void handleJsonResponse(JSONObject response) {
        // A missing code reads as 0 and counts as an error, and only 1 is success. Example:
        // {"code":1,"message":{...}} goes to processJsonResponse, while {"code":3,"message":"x"}
        // becomes EDJApiError(3, "x").
        int errorCode = response.optInt("code", 0);
        if (errorCode != 1) { // 请求发生错误
            // 服务器端错误则包装成EDJApiError对象
            String errorMessage = response.optString("message");
            EDJApiError apiError = new EDJApiError(errorCode, errorMessage);
            notifyError(apiError);
        } else { // 请求成功，返回正确结果
            // opt returns null when "message" is absent; each subclass decides whether that is
            // valid.
            Object message = response.opt("message");
            T data;
            try {
                // Subclasses may throw on bad input; the catch turns any RuntimeException into a
                // network error wrapping a Volley ParseError.
                data = processJsonResponse(message);
            } catch (RuntimeException e) {
                // A payload this request cannot read, or none where one is needed, is an error.
                notifyError(new EDJNetworkError(new ParseError(e)));
                return;
            }
            notifySuccess(data);
        }
    }

    /**
     * 错误监听器
     */
    private class VolleyErrorListenerImpl implements Response.ErrorListener {
        @Override
        public void onErrorResponse(final VolleyError error) {
            // The error body is decoded as UTF-8 only for the log line below.
            StringBuffer sb = new StringBuffer();
            if (error.networkResponse != null && error.networkResponse.data != null) {
                try {
                    sb.append(new String(error.networkResponse.data, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            Log.d(TAG, "error:" + error + ",response:" + sb.toString());
            // The decoded body is not passed on; the listener gets only the wrapped Volley error.
            notifyError(new EDJNetworkError(error));
        }
    }

    /**
     * 成功返回监听器
     */
    private class VolleyListenerImpl implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {
            Log.d(TAG, "json response:" + response);
            handleJsonResponse(response);
        }
    }

    /**
     * volley请求
     */
    public class VolleyJsonObjectRequest extends JsonObjectRequest {

        private Map<String, Object> mParams;
        private Map<String, String> mHeaders;

        public VolleyJsonObjectRequest(int method, String url, Map<String, Object> params,
                Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            // The JSON body given to super is null; getBody below sends the params as a form
            // instead.
            super(method, url, (JSONObject) null, listener, errorListener);
            mParams = params;
        }

        public VolleyJsonObjectRequest(String url, Map<String, Object> params,
                Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            // This constructor lets Volley pick the method from the null body.
            super(url, null, listener, errorListener);
            mParams = params;
        }

        @Override
        public byte[] getBody() {
            // Null or empty params give a request with no body.
            if (mParams != null && mParams.size() > 0) {
                return encodeParameters(mParams, getParamsEncoding());
            }
            return null;
        }

        @Override
        public String getBodyContentType() {
            // Replaces the JSON content type, to match the form-encoded body from
            // encodeParameters.
            return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
        }

        /**
         * Keys and values are URL-encoded, and each pair is followed by '&'. Example: {name=a b}
         * gives "name=a+b&".
         */
        private byte[] encodeParameters(Map<String, Object> params, String paramsEncoding) {
            StringBuilder encodedParams = new StringBuilder();
            try {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                    encodedParams.append('=');
                    // String.valueOf turns a null value into the text "null".
                    encodedParams.append(URLEncoder.encode(String.valueOf(entry.getValue()),
                            paramsEncoding));
                    encodedParams.append('&');
                }
                return encodedParams.toString().getBytes(paramsEncoding);
            } catch (UnsupportedEncodingException uee) {
                // Turned into an unchecked exception, since getBody declares no checked one.
                throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
            }
        }
    }

    @Override
    public String toString() {
        return "ApiRequest{" + ", mMethod=" + mMethod + ", mUrl='" + mUrl + '\'' + '\'' + '}';
    }
}
