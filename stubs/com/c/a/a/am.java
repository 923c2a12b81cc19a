/*
 * Stand-in for the scrambled name under which the UpYun block SDK uses android-async-http's
 * RequestParams; it hands on to the served com.loopj.android:android-async-http 1.4.6.
 */
package com.c.a.a;

import com.loopj.android.http.RequestParams;

import java.io.InputStream;
import java.util.Map;

public class am extends RequestParams {

    public am(Map<String, String> source) {
        super(source);
    }

    /** put(key, stream, name). */
    public void a(String key, InputStream stream, String name) {
        put(key, stream, name);
    }
}
