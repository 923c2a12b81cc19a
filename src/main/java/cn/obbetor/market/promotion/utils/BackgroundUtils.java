/*
 * Tracks foreground state with a single counter. Screens report start and stop, and the first
 * start after the count fell to zero sends the foreground broadcast through EDJApp.
 */
package cn.obbetor.market.promotion.utils;

import android.content.Intent;

import cn.obbetor.market.promotion.app.EDJApp;

/**
 * Counts the started screens to know whether the app is in front. When it comes back from the
 * background, APP_ENTER_FOREGROUND_BROADCAST is sent.
 */
public class BackgroundUtils {

    public static final String ACTION_ENTER_FOREGROUND = "APP_ENTER_FOREGROUND_BROADCAST";

    private static BackgroundUtils sInstance;

    /**
     * Counts screens started and not yet stopped. It never goes below 0, because the stop path
     * checks it before decrementing.
     */
    private int mStartedCount;
    /**
     * Set only when the count drops to 0. It starts false, so the first start after launch sends
     * nothing.
     */
    private boolean mInBackground;

    public static synchronized BackgroundUtils getInstance() {
        if (sInstance == null) {
            sInstance = new BackgroundUtils();
        }
        return sInstance;
    }

    /**
     * A screen started.
     */
    public void dealAppRunState(String from, boolean isStart) {
        // The post-increment compares the old count, so only the 0-to-1 step qualifies. A call
        // with isStart false changes nothing.
        if (isStart && mStartedCount++ == 0 && mInBackground) {
            mInBackground = false;
            EDJApp.getInstance().sendBroadcast(new Intent(ACTION_ENTER_FOREGROUND));
        }
    }

    /**
     * A screen stopped; with none left started the app is in the background.
     */
    public void dealAppRunState() {
        if (mStartedCount > 0 && --mStartedCount == 0) {
            mInBackground = true;
        }
    }
}
