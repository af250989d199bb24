/*
 * Callback handing a received ParcelableInputStream to the caller with its context object.
 */
package app.net.callback;

import anetwork.channel.aidl.ParcelableInputStream;

public interface StreamCallback extends BaseCallback {

    /**
     * 接收流
     */
    void onStream(ParcelableInputStream inputStream,Object context);
}
