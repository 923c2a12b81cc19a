/*
 * Replaces the process-wide default uncaught-exception handler and keeps the previous one. On a
 * crash it logs a report with device, version, time and the stack traces of the exception and
 * every cause, optionally saves it to a file, and shows a toast from a new Looper thread. It then
 * waits three seconds and calls EDJApp.exit. The previous handler gets the crash only when
 * handleException declines it, which happens for a null throwable.
 */
package cn.obbetor.market.promotion.utils;

import android.content.Context;
import android.os.Looper;

import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.app.AppInfo;
import cn.obbetor.market.promotion.app.EDJApp;

/**
 * UncaughtException处理类, 当程序发生Uncaught异常的时候,有该类来接管程序,并记录错误报告.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * 是否把程序peng掉的log写到文件里
     */
    public static boolean isSaveCrashLog = true;

    /** 系统默认的UncaughtException处理类 */
    public static Thread.UncaughtExceptionHandler mDefaultHandler;

    private Context mContext;

    private static EDJApp sApp;

    /**
     * If context is not an EDJApp, the failed cast is swallowed and sApp stays null, so no exit
     * call follows a crash.
     */
    private CrashHandler(Context context) {
        try {
            if (sApp == null) {
                sApp = (EDJApp) context;
            }
        } catch (Exception e) {
        }
        mContext = context;

        // The previous handler is captured before replacing it so that it can still be delegated
        // to. init only constructs while mDefaultHandler is null, so if there was no previous
        // default, each init call installs a new instance.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static void init(Context context) {
        if (mDefaultHandler == null) {
            new CrashHandler(context);
        }
    }

    /**
     * 当UncaughtException发生时会转入该函数来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Because of the short-circuit, when no previous handler exists handleException never
        // runs: nothing is logged and the process just sleeps and exits.
        if (mDefaultHandler != null && !handleException(ex)) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // The toast thread runs concurrently, so this pause is the window in which its
                // message can appear before sApp.exit.
                Thread.sleep(3 * 1000);
            } catch (InterruptedException e) {
                Logger.d("error : " + e);
            }

            if (sApp != null)
                sApp.exit();
        }
    }

    /**
     * 
     * @param ex
     * @return true:如果处理了该异常信息;否则返回false
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            Logger.d("no crash ?");
            return false;
        } else {
            Logger.e(ex.toString());
            Logger.e(createCrashMessage(ex));
            // The full stack trace goes to stderr only in TEST mode.
            if (AppInfo.currentContextMode == AppInfo.ContextMode.TEST) {
                ex.printStackTrace();
            }

            if (isSaveCrashLog) {
                String strError = createCrashMessage(ex);
                Logger.d(strError);
                FileUtils.saveCrashLog(strError);
            }

            // Toast needs a thread with a Looper; this thread prepares one and loops so that the
            // message can show while the crashing thread sleeps.
            new Thread() {
                public void run() {
                    Looper.prepare();
                    if (mContext != null) {
                        AppInfo.showToast(mContext, R.string.error_crash);
                    }
                    Looper.loop();
                }
            }.start();

            return true;
        }
    }

    /**
     * 
     * @param ex
     * @return 错误报告字符串
     */
    private String createCrashMessage(Throwable ex) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("device: ").append(AppInfo.getDeviceName()).append("\n");
        buffer.append("app_ver: ").append(AppInfo.getAppVersion()).append("\n");
        buffer.append("crashtime: ").append(TimeUtil.getcurrentTimes()).append("\n");

        // add error info
        buffer.append(getCrashInfo(ex));

        // add post Error info
        Throwable cause = ex.getCause();
        // Walks getCause until null, so the report lists every nested cause in order, outermost
        // first.
        while (cause != null) {
            buffer.append(getCrashInfo(cause));
            cause = cause.getCause();
        }

        return buffer.toString();
    }

    private String getCrashInfo(Throwable cause) {
        if (cause == null) {
            return "";
        } else {
            StringBuilder buffer = new StringBuilder();
            buffer.append(cause.getClass().getName()).append(": ").append(cause.getLocalizedMessage()).append("\n");
            final StackTraceElement[] stackTrace = cause.getStackTrace();
            for (StackTraceElement ste : stackTrace) {
                // Each frame is written as "\tat: Class.method(File:line)".
                buffer.append("\tat: ").append(ste.getClassName()).append(".").append(ste.getMethodName()).append("(").append(ste.getFileName()).append(":")
                        .append(ste.getLineNumber()).append(")\n");
            }
            return buffer.toString();
        }
    }
}
