/*
 * Static, app-wide state and helpers: the active context mode, the brand list, version and device
 * strings, and short toasts.
 */
package cn.obbetor.market.promotion.app;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import cn.obbetor.market.promotion.network.api.PromoteTypeInfo;
import cn.obbetor.market.promotion.upgrade.UpgradeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide facts: the brand list fetched at start-up, the version and the device.
 */
public class AppInfo {

    public enum ContextMode {
        ONLINE, TEST
    }

    /**
     * Mutable and shared by every reader; it holds ONLINE until something assigns TEST.
     */
    public static ContextMode currentContextMode = ContextMode.ONLINE;

    /**
     * Filled from pomo/shopType; replaced whole on each successful fetch.
     */
    public static List<PromoteTypeInfo> promteTypeList = new ArrayList<PromoteTypeInfo>();

    /**
     * Reads the version from UpgradeManager rather than computing it here.
     */
    public static String getAppVersion() {
        return UpgradeManager.getAppVersion();
    }

    /**
     * The manufacturer string, one space, then the model string.
     */
    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * Both overloads show a short toast; this one resolves its text from a string resource.
     */
    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
