/*
 * Stand-in for the scrambled name under which the UpYun block SDK uses android-async-http's
 * AsyncHttpClient; it hands on to the served com.loopj.android:android-async-http 1.4.6.
 */
package com.c.a.a;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

public class b extends AsyncHttpClient {

    /** setConnectTimeout, in milliseconds. */
    public void c(int timeout) {
        setConnectTimeout(timeout);
    }

    /** setResponseTimeout, in milliseconds. */
    public void d(int timeout) {
        setResponseTimeout(timeout);
    }

    /** post. */
    public RequestHandle c(String url, am params, ResponseHandlerInterface responseHandler) {
        return post(url, params, responseHandler);
    }
}
