/*
 * Stand-in for the scrambled name under which the UpYun block SDK uses android-async-http's
 * AsyncHttpResponseHandler; it hands on to the served com.loopj.android:android-async-http 1.4.6.
 */
package com.c.a.a;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpResponseHandler;

public abstract class h extends AsyncHttpResponseHandler {

    public h(Looper looper) {
        super(looper);
    }
}
