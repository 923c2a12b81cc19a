/*
 * Contract for uploading or unbinding a device token on the server, cancelling the current
 * request, and reporting results to one listener.
 */
package cn.obbetor.android.common.push;

public interface IPushDeviceTokenBinder {

    void uploadDeviceToken(String deviceToken);

    void unbindDeviceToken(String deviceToken);

    void cancelProcess();

    PushDeviceTokenBinderListener getListener();

    void setListener(PushDeviceTokenBinderListener listener);

}
