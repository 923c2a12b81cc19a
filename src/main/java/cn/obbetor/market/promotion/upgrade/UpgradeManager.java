/*
 * Checks a server for a newer app version, then downloads the APK with resume support, reports
 * progress through one status-bar notification and launches the installer. Static check and
 * checkAndNotify compare version strings and then either show a forced-upgrade dialog or send an
 * action intent to EDJService; the singleton's onHandleIntent then acts on that action. Download
 * state lives in two places that must agree: SharedPreferences hold the target version, URL,
 * expected total length and a downloading flag, while the byte count of upgrade.apk on disk is the
 * resume offset. A connectivity receiver stops the transfer when the network drops and restarts it
 * on a new thread when it returns.
 */
package cn.obbetor.market.promotion.upgrade;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.TextView;

import cn.obbetor.android.common.network.ApiObjectRequest;
import cn.obbetor.android.common.network.ApiRequest;
import cn.obbetor.android.common.network.EDJError;
import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.app.CustomerAppProxy;
import cn.obbetor.market.promotion.app.EDJApp;
import cn.obbetor.market.promotion.network.api.PromoteVersionInfo;
import cn.obbetor.market.promotion.network.api.RequestFactory;
import cn.obbetor.market.promotion.service.EDJService;
import cn.obbetor.market.promotion.utils.FileUtils;
import cn.obbetor.market.promotion.utils.Logger;
import cn.obbetor.market.promotion.utils.NotificationUtils;
import cn.obbetor.market.promotion.utils.StringUtils;
import cn.obbetor.market.promotion.utils.UIThreadUtil;
import cn.obbetor.market.promotion.utils.actions.Action1;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * One instance per process, reached through getInstance; its fields are shared by the thread
 * running download, the work posted through UIThreadUtil and the connectivity receiver, and only
 * the downloading flag is guarded by a lock.
 */
@SuppressWarnings("deprecation")
public class UpgradeManager {
    /**
     * Prefix for the four actions onHandleIntent dispatches on; each notification built here sends
     * one of them back to EDJService.
     */
    public final static String ACTION_HEADER = "cn.obbetor.android.UpgradeManager";
    public final static String ACTION_SHOW_DOWNLOAD = ACTION_HEADER + ".ACTION_SHOW_DOWNLOAD";
    public final static String ACTION_SHOW_INSTALL = ACTION_HEADER + ".ACTION_SHOW_INSTALL";
    public final static String ACTION_CLEAR_CACHE = ACTION_HEADER + ".ACTION_CLEAR_CACHE";
    public final static String ACTION_SHOW_NOTIFY = ACTION_HEADER + ".ACTION_SHOW_NOTIFY";
    /**
     * Extras carried by every action except ACTION_CLEAR_CACHE; onHandleIntent compares them with
     * the stored values to decide whether to discard a partial download.
     */
    public final static String INTENT_KEY_DOWNLOAD_URL = "downloadUrl";
    public final static String INTENT_KEY_NEW_VERSION = "newVersion";
    /**
     * Name of the SharedPreferences file and prefix of its keys; the stored version, URL, length
     * and flag outlive the process, so a later run can resume.
     */
    private final static String PRE_KEY_UPGRADE_MANAGER = "obbetor.PRE_KEY_UPGRADE_MANAGER";
    private final static String PRE_CURRENT_VERSION = PRE_KEY_UPGRADE_MANAGER + ".PRE_CURRENT_VERSION";
    private final static String PRE_HAS_DOWNLOADING = PRE_KEY_UPGRADE_MANAGER + ".PRE_HAS_DOWNLOADING";
    private final static String PRE_FILE_LENGTH = PRE_KEY_UPGRADE_MANAGER + ".PRE_FILE_LENGTH";
    private final static String PRE_DOWNLOAD_URL = PRE_KEY_UPGRADE_MANAGER + ".PRE_DOWNLOAD_URL";
    /**
     * Lock object guarding the check and set of downloading.
     */
    private static final String SYNC_DOWNLOADING_KEY = "SYNC_DOWNLOADING_KEY";
    
    /**
     * Every notification here uses this one ID, so each new one replaces whatever upgrade
     * notification is showing.
     */
    private static final int UPGRADE_NOTIFICATION_ID = 43210;
    private static final String SYNC_GET_INSTANCE_KEY = "SYNC_GET_INSTANCE_KEY";
    /**
     * Server version from the last successful check; it stays null until one succeeds.
     */
    static public String theLatestVersion;

	private static UpgradeManager instance = null;
    private SharedPreferences preferences;
    /**
     * Expected total size of the APK in bytes, or 0 when unknown; a download counts as finished
     * only when the file on disk has exactly this length.
     */
    private long fileLength;
    private String currentVersion;
    /**
     * Target file for the APK; download only appends to it, so its length doubles as the resume
     * offset.
     */
    private File file;
    private Context context;
    private String downloadUrl;
    /**
     * The progress notification and its view are built once and then changed in place by
     * updateProgress at each percent step.
     */
    private Notification updateProcessNotification;
    private NotificationManager notifiManager;
    private HttpGet httpGet;
    RemoteViews updateView;
    private HttpClient httpClient;
    /**
     * True while a transfer runs in this process; the receiver reads it without taking the lock.
     */
    private boolean downloading = false;
    private BroadcastReceiver networkStatusReceiver;
    /**
     * Last install mode passed to showDownloading, reused when the receiver restarts a download
     * after the network returns.
     */
    private boolean autoInstall = false;
    private boolean receiverRegistered = false;
    /**
     * Held in fields rather than locals, so release, which the receiver also calls, can close the
     * streams of the running transfer.
     */
    private BufferedInputStream inputStream = null;
    private BufferedOutputStream outputStream = null;

    /**
     * Keeps the given context for the life of the singleton; initParams needs preferences, so
     * preferences must be set first.
     */
    private UpgradeManager(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PRE_KEY_UPGRADE_MANAGER, Context.MODE_PRIVATE);
        initParams();
        initFile();
        notifiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void initParams() {
        // Empty-string defaults keep the equals calls in onHandleIntent from failing on a first
        // run.
        currentVersion = preferences.getString(PRE_CURRENT_VERSION, "");
        fileLength = preferences.getLong(PRE_FILE_LENGTH, 0);
        downloadUrl = preferences.getString(PRE_DOWNLOAD_URL, "");
    }

    private void initFile() {
        if (file == null) {
            // Creates the directory and an empty file ahead of time, so getDownloadedLength reads
            // 0; a creation error is only printed and the file reference is kept.
            File dir = new File(FileUtils.getBaseDataDir(context), "obbetorPromotion/photos");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            file = new File(dir, "upgrade.apk");
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 单例，确保只有一个实例
     *
     * @param context 上下文环境
     * @return 返回UpgradeManager实例对象
     */
    public static UpgradeManager getInstance(Context context) {
        // The lock makes creation happen once even when threads race; only the first context
        // passed is kept, and later ones are ignored.
        synchronized (SYNC_GET_INSTANCE_KEY) {
            if (instance == null) {
                instance = new UpgradeManager(context);
            }
            return instance;
        }
    }

    /**
     * Runs on the caller's thread; for download actions it blocks there until the transfer ends,
     * because download is synchronous.
     */
    public void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if (ACTION_CLEAR_CACHE.equals(action)) {
            //跟现用版本一致，清除缓存
            clearData();
        } else {
            String newVersion = intent.getStringExtra(INTENT_KEY_NEW_VERSION);
            String url = intent.getStringExtra(INTENT_KEY_DOWNLOAD_URL);
            //新版本号或URL有所变化
            if (!currentVersion.equals(newVersion) || !downloadUrl.equals(url)) {
                // Any change, including an intent missing either extra (null never equals the
                // stored string), wipes the partial file and stores the new target with length 0,
                // so bytes of an older APK are never resumed into a newer one.
                clearData();
                setParams(newVersion, 0, url);
            }

            // Reached from the new-version notice, the failure notice or the forced-upgrade
            // dialog; it downloads with auto-install and does nothing when no URL is stored.
            if (ACTION_SHOW_DOWNLOAD.equals(action)) {
                //显示开始下载
                if (!StringUtils.isEmpty(downloadUrl)) {
                    showDownloading(true);
                }
            } else if (ACTION_SHOW_NOTIFY.equals(action)) {
                //如果正在下载，直接显示进度，否则提示有新版本
                if (getHasDownloadingFlag()) {
                    // Passes false, so a finished download only shows the completed notice instead
                    // of opening the installer.
                    showDownloading(false);
                } else {
                    showHasNew();
                }
            } else if (ACTION_SHOW_INSTALL.equals(action)) {
                //显示开始安装
                install();
            }
        }
    }


    /**
     * 显示发现新版本通知
     */
    private void showHasNew() {
        // Tapping this notice sends ACTION_SHOW_DOWNLOAD with the stored version and URL; since
        // they match the stored values, onHandleIntent keeps any partial file and resumes it.
        Notification notification = new Notification();

        notification.icon = R.drawable.small_icon;
        notification.tickerText = context.getString(R.string.notifation_new_app_found);
        notification.when = System.currentTimeMillis();
        //声音+亮灯
        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;

        Intent intent = new Intent(context, EDJService.class);
        intent.setAction(ACTION_SHOW_DOWNLOAD);
        intent.putExtra(INTENT_KEY_NEW_VERSION, currentVersion);
        intent.putExtra(INTENT_KEY_DOWNLOAD_URL, downloadUrl);

        // A time-based request code gives each PendingIntent its own identity, so an older one
        // with other extras is not reused; the cast keeps only the low 32 bits of the millisecond
        // count.
        int requestCode = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getService(context, requestCode, intent, 0);

        notification.contentIntent = pendingIntent;
        notification.contentView = NotificationUtils.createMsgNotificationView(context,
                context.getString(R.string.notifation_new_app_found));
        notifiManager.notify(UPGRADE_NOTIFICATION_ID, notification);
    }


    /**
     * 显示下载中通知
     *
     * @param autoInstall 当下载完成后，是否自动安装
     */
    private void showDownloading(boolean autoInstall) {
        // Stored before branching, so a restart by the receiver uses the same mode.
        this.autoInstall = autoInstall;
        //判断是否结束
        if (getDownloadedLength() == fileLength && fileLength != 0) {
            //判断是否要自动安装
            if (autoInstall)
                install();
            //显示下载完成
            showCompleted();
        } else {
            //判断通知是否初始化
            if (updateProcessNotification == null) {
                // Built only once per instance; later calls reuse it, so progress updates keep
                // editing the same view.
                updateProcessNotification = new Notification();
                updateProcessNotification.icon = R.drawable.small_icon;
                updateProcessNotification.tickerText = context.getString(R.string.update_title);
                updateProcessNotification.defaults = Notification.DEFAULT_LIGHTS;
                updateView = new RemoteViews(context.getPackageName(), R.layout.notification_download);
                updateView.setTextViewText(R.id.update_id_tvProcess, String.format(context.getString(R.string.download_process), 0));
                updateView.setProgressBar(R.id.update_id_pbDownload, 100, 0, false);
                updateProcessNotification.contentView = updateView;
                //单独用一个Pending Intent
                Intent intent = new Intent(context, EDJService.class);
                PendingIntent pi = PendingIntent.getService(context,
                        (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                updateProcessNotification.contentIntent = pi;
            }

            // Posted before beginDownload because the download then blocks this thread until it
            // ends.
            notifiManager.notify(UPGRADE_NOTIFICATION_ID, updateProcessNotification);

            // Returns at once when another transfer is already running, leaving that one to update
            // this notification.
            beginDownload(autoInstall);

        }
    }


    /**
     * 显示下载完成
     */
    private void showCompleted() {
        //不占用全局变量
        Notification completeNotification = new Notification();
        completeNotification.icon = R.drawable.small_icon;
        completeNotification.tickerText = context.getString(R.string.update_title);
        completeNotification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;

        RemoteViews completeView = new RemoteViews(context.getPackageName(), R.layout.notification_download);
        completeView.setTextViewText(R.id.update_id_tvProcess, String.format(context.getString(R.string.download_completed), 0));
        completeView.setTextViewText(R.id.update_id_tvProcess, String.format(context.getString(R.string.download_process), 100));
        completeView.setTextViewText(R.id.update_id_tvDescription, context.getString(R.string.download_completed));
        completeView.setProgressBar(R.id.update_id_pbDownload, 100, 100, false);
        completeNotification.contentView = completeView;

        // Tapping sends ACTION_SHOW_INSTALL with the stored version and URL; they match, so
        // onHandleIntent goes straight to install without clearing the file.
        Intent intent = new Intent(context, EDJService.class);
        intent.setAction(ACTION_SHOW_INSTALL);
        intent.putExtra(UpgradeManager.INTENT_KEY_NEW_VERSION, currentVersion);
        intent.putExtra(UpgradeManager.INTENT_KEY_DOWNLOAD_URL, downloadUrl);

        PendingIntent pi = PendingIntent.getService(context, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        completeNotification.contentIntent = pi;
        notifiManager.notify(UPGRADE_NOTIFICATION_ID, completeNotification);
    }

    /**
     * 下载失败
     */
    private void showFailed() {
        //不占用全局变量
        Notification notification = new Notification();
        notification.icon = R.drawable.small_icon;
        notification.tickerText = context.getString(R.string.notifation_new_app_failed);
        notification.when = System.currentTimeMillis();
        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;

        // Tapping retries through ACTION_SHOW_DOWNLOAD; the partial file is kept, so the next
        // request resumes from its current length.
        Intent intent = new Intent(context, EDJService.class);
        intent.setAction(ACTION_SHOW_DOWNLOAD);
        intent.putExtra(INTENT_KEY_NEW_VERSION, currentVersion);
        intent.putExtra(INTENT_KEY_DOWNLOAD_URL, downloadUrl);
        int requestCode = (int) System.currentTimeMillis();

        PendingIntent pendingIntent = PendingIntent.getService(context, requestCode, intent, 0);

        notification.contentIntent = pendingIntent;
        notifiManager.notify(UPGRADE_NOTIFICATION_ID, notification);
    }

    /**
     * Needs updateView and updateProcessNotification to exist; that holds because the first
     * beginDownload call in an instance always comes from showDownloading, which builds them.
     */
    private void updateProgress(int downloadPercent) {
        updateView.setTextViewText(R.id.update_id_tvProcess, String.format(context.getString(R.string.download_process), downloadPercent));
        updateView.setProgressBar(R.id.update_id_pbDownload, 100, downloadPercent, false);
        updateProcessNotification.contentView = updateView;
        updateProcessNotification.defaults = Notification.DEFAULT_LIGHTS;
        notifiManager.notify(UPGRADE_NOTIFICATION_ID, updateProcessNotification);
    }

    /**
     * 开始下载
     *
     * @param autoInstall 当下载完成后，是否自动安装。
     */
    private void beginDownload(boolean autoInstall) {
        // Check and set happen under one lock, so onHandleIntent and the receiver's thread cannot
        // both start a transfer; download clears the flag in its finally block.
        synchronized (SYNC_DOWNLOADING_KEY) {
            if (downloading) {
                return;
            }
            downloading = true;
        }
        // The receiver is registered before the transfer, so a network drop during it is noticed.
        registerReceiver();
        // Persisted so a later ACTION_SHOW_NOTIFY shows progress instead of the new-version
        // notice; only clearData sets it back to false.
        setHasDownloadingFlag(true);
        download(downloadUrl, autoInstall);
    }

    /**
     * 执行下载
     *
     * @param url         下载的URL
     * @param autoInstall 当下载完成后，是否自动安装。
     */
    private void download(String url, final boolean autoInstall) {
        // Recreates the file if the size check below deleted it, so the append stream starts from
        // an empty file.
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            // The resume offset is whatever is on disk; 2000 bytes present sends the header
            // bytes=2000- .
            final long downloadedLength = getDownloadedLength();

            // Ten-second limits on connecting and on each socket read make a stalled connection
            // throw instead of blocking the thread indefinitely.
            final BasicHttpParams httpParameters = new BasicHttpParams();
            final int timeoutConnection = 10000;
            HttpConnectionParams.setConnectionTimeout(httpParameters,
                    timeoutConnection);
            final int timeoutSocket = 10000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            httpClient = new DefaultHttpClient(httpParameters);

            httpGet = new HttpGet(url);
            //支持续传
            httpGet.addHeader("Range", "bytes=" + downloadedLength + "-");

            Logger.d("UPGRADE", "url:" + url);
            HttpResponse execute;
            try {
                execute = httpClient.execute(httpGet);
            } catch (Exception e) {
                // Logs and rethrows, so the outer catch still shows the failure notice.
                Logger.d("UPGRADE", "e:" + e.toString());
                throw e;
            }
            final HttpEntity entity = execute.getEntity();
            final int statusCode = execute.getStatusLine().getStatusCode();
            //HTTP_PARTIAL:支持续传的下载返回值
            if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_PARTIAL_CONTENT) {
                // Counts only the bytes sent in this response, not the whole file, and is negative
                // when the server omits the length.
                long contentLength = entity.getContentLength();

                //第一次下载
                if (downloadedLength == 0) {
                    // Stores the size of a fresh download as the expected total, so later resumes
                    // can be checked against it.
                    setParams(currentVersion, contentLength, downloadUrl);
                }

                //续传时判断要下载的文件是否跟要下载的一致。
                if (fileLength != contentLength + downloadedLength) {
                    release();
                    if (file.exists())
                        file.delete();
                    download(url, autoInstall);
                    return;
                }

                // A null stream skips writing and all notices; the finally block still clears the
                // flag and releases resources.
                InputStream content = entity.getContent();
                if (content != null) {
                    inputStream = new BufferedInputStream(content);
                    // Opened in append mode, so new bytes follow those already on disk.
                    outputStream = new BufferedOutputStream(new FileOutputStream(file, true));
                    byte[] data = new byte[1024];
                    int len = 0;
                    long total = 0;
                    double percent = 0;
                    // Starts from the share already on disk, so a resumed transfer does not post
                    // every percent from 0; 2500 of 10000 bytes gives 25.
                    int prePercent = (int) (((double) downloadedLength / fileLength) * 100);
                    int curPercent = 0;
                    while ((len = inputStream.read(data)) > 0) {
                        outputStream.write(data, 0, len);
                        total += len;
                        // Of the whole file, as prePercent is, so a resume goes on from its share.
                        percent = (double) (downloadedLength + total) / fileLength;
                        curPercent = (int) (percent * 100);
                        // Posts at most once per whole-percent step; with a 10000-byte total and
                        // 2500 resumed, reaching 2620 bytes gives 26 and one update.
                        if (curPercent - prePercent >= 1) {
                            prePercent = curPercent;
                            // Copied into a final local because the Runnable may run after
                            // curPercent has moved on.
                            final int progress = curPercent;
                            UIThreadUtil.run(new Runnable() {
                                @Override
                                public void run() {
                                    updateProgress(progress);
                                }
                            });
                        }
                    }
                    // Flushed before the length check, so the buffered tail reaches the file even
                    // when the transfer is short and is resumed later.
                    outputStream.flush();
                    // A connection closed before the announced length leaves the file unfinished.
                    if (total < contentLength) {
                        showFailed();
                        return;
                    }
                    // Only a complete transfer removes the receiver, so after a failure it stays
                    // registered and can resume when the network returns.
                    UIThreadUtil.run(new Runnable() {
                        @Override
                        public void run() {
                            unregisterReceiver();
                            if (autoInstall)
                                install();
                            showCompleted();
                        }
                    });

                }
            } else {
                // Any other status shows the failure notice and leaves the partial file in place.
                showFailed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showFailed();
        } finally {
            // Always clears the flag and releases the connection, also after a recursive restart
            // already did so; release tolerates that because it nulls what it closes.
            synchronized (SYNC_DOWNLOADING_KEY) {
                downloading = false;
            }
            release();
        }
    }

    private void registerReceiver() {
        // Prevents registering the same receiver twice while one is active; the receiver object is
        // created once and reused.
        if (!receiverRegistered) {
            receiverRegistered = true;
            if (networkStatusReceiver == null) {
                networkStatusReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context arg0, Intent intent) {
                        // True when the broadcast reports that no network is left.
                        boolean isBreak = intent.getBooleanExtra(
                                ConnectivityManager.EXTRA_NO_CONNECTIVITY,
                                false);
                        //如果断网，则停止下载 ，否则续传一个未完成的下载（下载阻塞，不在主线程运行）
                        if (downloading || getHasDownloadingFlag()) {
                            if (isBreak) {
                                // Closing the streams and aborting the request stop the running
                                // transfer; bytes already written stay on disk for the next
                                // resume.
                                release();
                                showFailed();
                            } else {
                                // A new thread is needed because receivers run on the main thread
                                // and beginDownload blocks; if a transfer is still running,
                                // beginDownload returns at once.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        beginDownload(autoInstall);
                                    }
                                }).start();
                            }
                        }
                    }
                };
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.setPriority(1000);
            context.registerReceiver(networkStatusReceiver, filter);
        }
    }

    private void unregisterReceiver() {
        // Guarded so a second call does not unregister a receiver that is no longer registered.
        if (receiverRegistered && networkStatusReceiver != null) {
            context.unregisterReceiver(networkStatusReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * 释放下载所使用的一些资源。
     */
    private void release() {
        // Each resource is closed and nulled separately, so one failing close does not skip the
        // rest and repeated calls do nothing.
        try {
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (httpGet != null) {
            httpGet.abort();
            httpGet = null;
        }
        if (httpClient != null) {
            // Frees the client's connections; a new client is built for every download.
            httpClient.getConnectionManager().shutdown();
            httpClient = null;
        }
    }


    /**
     * 把数据写会首选项
     *
     * @param currentVersion 新版本
     * @param fileLength     文件长度
     * @param url            下载路径
     */
    private void setParams(String currentVersion, long fileLength, String url) {
        // Nulls become empty strings, so the fields can always be compared with equals; commit
        // writes synchronously, so the values are stored before a download starts.
        this.currentVersion = currentVersion == null ? "" : currentVersion;
        this.fileLength = fileLength;
        this.downloadUrl = url == null ? "" : url;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PRE_CURRENT_VERSION, this.currentVersion);
        editor.putString(PRE_DOWNLOAD_URL, this.downloadUrl);
        editor.putLong(PRE_FILE_LENGTH, fileLength);
        editor.commit();
    }

    /**
     * 是否有下载端执行
     */
    private boolean getHasDownloadingFlag() {
        // Read from preferences rather than a field, so it also reflects a download begun in an
        // earlier process.
        return preferences.getBoolean(PRE_HAS_DOWNLOADING, false);
    }


    /**
     * 设置当前是否有下载端执行
     */
    private void setHasDownloadingFlag(boolean hasDownloading) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PRE_HAS_DOWNLOADING, hasDownloading);
        editor.commit();
    }

    /**
     * 清除数据
     */
    private void clearData() {
        // Deleting and recreating leaves an empty file, so the next resume offset is 0; the reset
        // params and flag make the next request a fresh download.
        if (file.exists()) {
            file.delete();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setParams("", 0, "");
        setHasDownloadingFlag(false);
    }

    /**
     * 获取已下载长度
     */
    private long getDownloadedLength() {
        // Takes the file length as the number of valid bytes, which holds because download only
        // appends to this file.
        if (file.exists()) {
            return file.length();
        }
        return 0;
    }


    /**
     * 安装升级文件
     */
    private void install() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because startActivity from a non-Activity context, such as a service, requires a
        // new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * 检测新版本：请求服务器版本信息，与本地版本比较，标记是否建议升级或强制升级。
     */
    public static void check(final Action1<PromoteVersionInfo> callback) {
        // Asynchronous: the request is enqueued and the callback runs only on success; on error
        // nothing is called.
        ApiObjectRequest<PromoteVersionInfo> req = RequestFactory.creatGetVersionInfoRequest();
        req.setListener(new ApiRequest.ApiRequestListener<PromoteVersionInfo>() {
            @Override
            public void onRequestSuccess(PromoteVersionInfo data) {
                // Saved before comparing, so isHaveNewVersion can use it later.
                theLatestVersion = data.current_version;//服务器的版本号
                String currtent_version = getAppVersion();//本地版本号
                data.isForceUpgrade = false;
                data.isAdviceUpgrade = false;
                //标记是否有新版本
                if (isNewVersion(currtent_version, data.current_version)) {
                    data.isAdviceUpgrade = true;
                    data.isForceUpgrade = false;
                }
                // The forced check runs second, so it overrides the advice-only result; with local
                // 3.3.0, current 3.4.0 and force 3.3.0, advice is true and force false, while
                // force 3.3.1 would make both true.
                if (isNewVersion(currtent_version, data.force_version)) {
                    data.isAdviceUpgrade = true;
                    data.isForceUpgrade = true;
                }
                callback.run(data);
            }

            @Override
            public void onRequestError(EDJError error) {
            }
        });

        CustomerAppProxy.getProxy().getNetworkManager().enqueueRequest(req);
    }

    /**
     * 检测并提示
     */
    public static void checkAndNotify(final Context context) {
        // Turns the check result into one of three actions; in the forced case the context must be
        // able to show a dialog.
        check(new Action1<PromoteVersionInfo>() {
            @Override
            public void run(PromoteVersionInfo item) {
                if (item.isAdviceUpgrade) {
                    //检测强制升级！
                    if (item.isForceUpgrade) {
                        notifyForcedUpdate(context, item);
                    } else {
                        //建议升级。
                        notifyHasNew(context, item);
                    }
                } else {
                    //清理升级缓存
                    notifyNoUpdate(context);
                }
            }
        });
    }

    /**
     * 清理升级缓存
     */
    private static void notifyNoUpdate(Context context) {
        // ACTION_CLEAR_CACHE makes onHandleIntent delete any downloaded file when no newer version
        // exists.
        Intent intent = new Intent(ACTION_CLEAR_CACHE);
        intent.setClass(context, EDJService.class);
        context.startService(intent);
    }

    /**
     * 建议升级
     */
    private static void notifyHasNew(Context context, PromoteVersionInfo upgradeInfo) {
        // ACTION_SHOW_NOTIFY shows progress if a download is already flagged, otherwise the
        // new-version notice.
        Intent intent = new Intent(ACTION_SHOW_NOTIFY);
        intent.setClass(context, EDJService.class);
        intent.putExtra(INTENT_KEY_NEW_VERSION, upgradeInfo.current_version);
        intent.putExtra(INTENT_KEY_DOWNLOAD_URL, upgradeInfo.url);
        context.startService(intent);
    }

    /**
     * 强制升级：确认后开始下载并退出，取消则直接退出
     */
    private static void notifyForcedUpdate(final Context context, final PromoteVersionInfo upgradeInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        TextView txt = new TextView(context);
        txt.setPadding(10, 10, 10, 10);
        txt.setTextSize(15);
        txt.setTextColor(Color.WHITE);
        txt.setText("e代驾已全面更新，请升级到最新版本");
        builder.setView(txt);

        // Not cancelable, so back cannot dismiss it; both buttons end the app, and confirming
        // first starts the download through EDJService.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.commom_affirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(ACTION_SHOW_DOWNLOAD);
                intent.putExtra(INTENT_KEY_NEW_VERSION, upgradeInfo.current_version);
                intent.putExtra(INTENT_KEY_DOWNLOAD_URL, upgradeInfo.url);
                intent.setClass(context, EDJService.class);
                context.startService(intent);
                EDJApp.getInstance().exit();
            }
        });
        builder.setNegativeButton(R.string.common_cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EDJApp.getInstance().exit();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 获取当前客户端版本信息
     */
    public static String getAppVersion() {
        PackageManager manager;
        PackageInfo info = null;
        String versionName = "";
        try {
            // Reads this package's versionName; if the package is not found, the fixed fallback
            // string below is returned instead.
            manager = EDJApp.getInstance().getPackageManager();
            info = manager.getPackageInfo(EDJApp.getInstance().getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "3.3.0";
        }
        return versionName;
    }

    public static Boolean isHaveNewVersion() {
        // False until check has succeeded once; afterwards compares the installed version with the
        // saved server version.
        if (null != theLatestVersion) {
            if (isNewVersion(getAppVersion(), theLatestVersion)) {
                return true;
            }
            return false;
        }else{
        	  return false;
        }
    }

    /**
     * Returns true only when the server is newer, comparing dot-separated numeric parts in order;
     * three-part strings get a trailing .0, so they line up with four-part ones.
     */
    private static boolean isNewVersion(String client, String server) {
        Log.e("client,server", client + "  " + server);
        boolean rlt = false;
        try {
            String[] ori = client.split("\\.");
            String[] tar = server.split("\\.");

            if (ori.length == 3) {
                ori = (client + ".0").split("\\.");
            }
            if (tar.length == 3) {
                tar = (server + ".0").split("\\.");
            }

            // Loops over the server's parts; if the client has fewer, the index error is caught
            // and the result is false, and equal versions also give false.
            final int len = tar.length;
            for (int i = 0; i < len; i++) {
                if (Integer.valueOf(ori[i]) > Integer.valueOf(tar[i])) {
                    return false;
                } else if (Integer.valueOf(ori[i]) < Integer.valueOf(tar[i])) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Any parse failure, such as a null or non-numeric part, ends here and the method
            // returns false.
            e.printStackTrace();
        }
        return rlt;
    }
}
