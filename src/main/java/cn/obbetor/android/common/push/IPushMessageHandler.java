/*
 * Callback that handles one incoming push message delivered as a Bundle.
 */
package cn.obbetor.android.common.push;

import android.os.Bundle;

public interface IPushMessageHandler {

    void handleMessage(Bundle messageData);
}
