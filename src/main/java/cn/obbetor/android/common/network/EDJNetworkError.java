/*
 * Wraps a Volley error for transport failures and for replies that ApiRequest could not parse,
 * keeping the original for callers.
 */
package cn.obbetor.android.common.network;

import com.android.volley.VolleyError;

public class EDJNetworkError extends EDJError {

    private VolleyError mVolleyError;

    public EDJNetworkError(VolleyError error) {
        mVolleyError = error;
    }

    public VolleyError getVolleyError() {
        return mVolleyError;
    }
}
