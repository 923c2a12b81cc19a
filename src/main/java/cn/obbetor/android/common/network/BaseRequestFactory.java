/*
 * Fills an ApiRequest's URL and params from the configured API host plus an API path. GET requests
 * get the params as a query string on the URL; any other method gets the plain URL and the params
 * for the body. It relies on the global proxy's app config being present.
 */
package cn.obbetor.android.common.network;

import cn.obbetor.android.common.app.AppProxyFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

public class BaseRequestFactory {

    /**
     * 全局配置请求使用的Method和请求URL以及Params
     * 
     * @param request 上层需要做数据加工时候，在实例化后生成相应方法的Request传过来
     * @param api 上层配置的请求API
     * @param params 上层给的参数
     */
    public static void configRequest(ApiRequest request, String api,
            Hashtable<String, Object> params) {

        String url = AppProxyFactory.getProxy().getAppConfig().getApiHostUrl() + api;

        // Null params become an empty table, so a GET then gets a URL ending in "?".
        if (params == null) {
            params = new Hashtable<String, Object>();
        }
        AppProxyFactory.getProxy().getAccountManager().getAccount();

        if (request.getMethod() == ApiRequest.Method.GET) {

            StringBuilder query = new StringBuilder();
            Enumeration<String> iterator = params.keys();
            while (iterator.hasMoreElements()) {
                String aKey = iterator.nextElement();
                Object aValue = params.get(aKey);
                try {
                    // Only values are encoded, not keys; if encoding fails, the trace is printed
                    // and the raw value is used.
                    aValue = URLEncoder.encode(String.valueOf(aValue), "utf-8");

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                query.append(aKey).append("=");
                query.append(aValue);
                // '&' goes only between pairs. For example {id=5, q=a b} gives "id=5&q=a+b", in
                // whatever order the Hashtable enumerates.
                if (iterator.hasMoreElements()) {
                    query.append("&");
                }
            }
            request.setUrl(url + "?" + query.toString());
        } else {
            request.setUrl(url);
            // These params are form-encoded later by VolleyJsonObjectRequest.getBody.
            request.setParams(params);
        }

    }
}
