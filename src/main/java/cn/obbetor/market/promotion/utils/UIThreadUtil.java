/*
 * Posts a Runnable to the main looper through one shared Handler. The runnable runs later, even
 * when this is called from the main thread.
 */
package cn.obbetor.market.promotion.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread from any thread.
 */
public class UIThreadUtil {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void run(Runnable runnable) {
        sHandler.post(runnable);
    }
}
