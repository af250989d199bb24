/*
 * Forwards a response code and its header map to the remote listener, wrapping both in a
 * ParcelableResponseHeader.
 */
package anetwork.channel.repeater;

import android.os.RemoteException;

import anetwork.channel.aidl.ParcelableNetworkListener;
import anetwork.channel.aidl.ParcelableResponseHeader;

import java.util.Map;

class ResponseCodeRunnable implements Runnable {

    final Repeater repeater;
    final ParcelableNetworkListener listener;
    final int responseCode;
    /**
     * The caller's map is held as given, not copied, so the listener sees it as it is when run
     * executes.
     */
    final Map headers;

    ResponseCodeRunnable(Repeater repeater, ParcelableNetworkListener listener, int responseCode, Map headers) {
        this.repeater = repeater;
        this.listener = listener;
        this.responseCode = responseCode;
        this.headers = headers;
    }

    @Override
    public void run() {
        try {
            // A RemoteException means the client is dead, so the event is dropped and not retried.
            listener.onResponseCode(responseCode, new ParcelableResponseHeader(responseCode, headers));
        } catch (RemoteException e) {
            // do nothing since the client is dead
        }
    }
}
