/*
 * Static helpers for process checks and analytics. isNamedProcess finds the running-process entry
 * whose pid is the current process and compares its name with the one asked for. The onEvent
 * overloads forward event ids, labels or parameter maps to TCAgent, using the context captured
 * once at class load, and each is guarded by isAnalysisDataEnabled.
 */
package cn.obbetor.market.promotion.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import cn.obbetor.market.promotion.app.EDJApp;

import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.List;

public class AppUtils {

    /**
     * Evaluated once when the class first loads, so every onEvent call uses whatever
     * EDJApp.getInstance returned at that moment.
     */
    static Context mContext = EDJApp.getInstance();

    /**
     * 判断是否程序在 某一进程运行，包括主进程
     * 
     * @param context
     * @param processName
     * @return true 程序在对应进程运行
     */
    public static boolean isNamedProcess(Context context, String processName) {
        // Stays false when context is null, so a null context never matches.
        boolean isNamedProcess = false;
        if (context != null) {
            int pid = android.os.Process.myPid();

            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            List<RunningAppProcessInfo> processInfoList = manager.getRunningAppProcesses();
            // With a list present, the result is true only if the entry for our own pid has a name
            // that ObjectUtils.isEquals accepts as processName; otherwise it is false.
            if (processInfoList != null) {
                for (RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                    if (processInfo.pid == pid) {
                        if (ObjectUtils.isEquals(processName, processInfo.processName)) {
                            return true;
                        }
                    }
                }
                return false;
            }

            // process list unavailable: assume we are in the named process
            isNamedProcess = true;
        }
        return isNamedProcess;
    }

    /*
     * 是否上传统计数据开关
     */
    public static boolean isAnalysisDataEnabled() {
        // Hard-wired to true, so every onEvent overload always reports.
        return true;
    }

    /**
     * 上传事件
     * 
     * @param eventId
     */
    public static void onEvent(String eventId) {
        if (isAnalysisDataEnabled()) {
            TCAgent.onEvent(mContext, eventId);
        }
    }

    public static void onEvent(String event_id, String label) {
        if (isAnalysisDataEnabled()) {
            TCAgent.onEvent(mContext, event_id, label);
        }
    }

    public static void onEvent(String key, HashMap<String, String> map) {
        if (isAnalysisDataEnabled()) {
            // key is passed as both the event id and the label, with map as the extra parameters.
            TCAgent.onEvent(mContext, key, key, map);
        }

    }
}
