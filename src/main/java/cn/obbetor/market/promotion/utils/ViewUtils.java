/*
 * Feedback helpers: toasts posted to the main thread, and the choice of text to show for a failed
 * request.
 */
package cn.obbetor.market.promotion.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.obbetor.android.common.network.EDJApiError;
import cn.obbetor.android.common.network.EDJError;

/**
 * 界面提示
 */
public class ViewUtils {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Shows the message as a toast. Callers on worker threads are served too: the toast is posted
     * to the main thread.
     */
    public static void showOnlyMessageToast(final Context context, final String message) {
        // Always posted, even from the main thread, so the toast appears after the current work
        // returns.
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The server's own message for an API error; anything else failed on the way.
     */
    public static String getErrorMessage(EDJError error) {
        // Only EDJApiError carries the server's text. Every other EDJError, and null, gets the
        // fixed network-failure text.
        if (error instanceof EDJApiError) {
            return error.getMessage();
        }
        return "网络连接失败，请检查您的网络";
    }
}
