/*
 * Builds the notification_msg layout as RemoteViews with the message placed in tv_only_message,
 * ready for a caller to attach to a notification.
 */
package cn.obbetor.market.promotion.utils;

import android.content.Context;
import android.widget.RemoteViews;

import cn.obbetor.market.promotion.R;

/**
 * 通知栏视图
 */
public class NotificationUtils {

    public static RemoteViews createMsgNotificationView(Context context, String message) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_msg);
        views.setTextViewText(R.id.tv_only_message, message);
        return views;
    }
}
