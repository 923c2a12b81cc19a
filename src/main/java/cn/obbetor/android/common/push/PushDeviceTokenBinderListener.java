/*
 * Results of token upload and unbind requests. The failure callbacks receive the network error as
 * an Exception.
 */
package cn.obbetor.android.common.push;

public interface PushDeviceTokenBinderListener {

    void onUploadDeviceTokenSuccess();

    void onUploadDeviceTokenFailed(Exception error);

    void onUnbindDeviceTokenSuccess();

    void onUnbindDeviceTokenFailed(Exception error);

}
