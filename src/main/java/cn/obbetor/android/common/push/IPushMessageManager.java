/*
 * Exposes the token binder, the message handler and the current device token.
 */
package cn.obbetor.android.common.push;

public interface IPushMessageManager {

    IPushDeviceTokenBinder getDeviceTokenBinder();

    IPushMessageHandler getPushMessageHandler();

    String getDeviceToken();

}
