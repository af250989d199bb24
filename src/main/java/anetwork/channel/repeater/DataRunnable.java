/*
 * Delivers one received chunk of response body to the remote listener, either as a standalone
 * packet or by feeding a shared input stream kept on the Repeater. In packet mode each chunk
 * becomes its own ParcelableDataPacket. In stream mode the first chunk creates the Repeater's
 * stream and hands it to the client, and later chunks only append to it. The stream field is read
 * and written without a lock, so runs for one Repeater must not interleave.
 */
package anetwork.channel.repeater;

import android.os.RemoteException;

import anet.channel.bytes.ByteArray;

import anetwork.channel.aidl.ParcelableDataPacket;
import anetwork.channel.aidl.ParcelableNetworkListener;
import anetwork.channel.aidl.adapter.ParcelableInputStreamImpl;

class DataRunnable implements Runnable {

    final int streamId;
    final ByteArray data;
    final int index;
    final ParcelableNetworkListener listener;
    final Repeater repeater;


    DataRunnable(Repeater repeater, int streamId, ByteArray data, int index, ParcelableNetworkListener listener) {
        this.repeater = repeater;
        this.streamId = streamId;
        this.data = data;
        this.index = index;
        this.listener = listener;
    }


    @Override
    public void run() {
        // streamMode is fixed when the Repeater is built, from flag bit 8 of the listener.
        if (!repeater.streamMode) {
            // The packet carries the stream id, the byte count, the chunk index and the buffer.
            ParcelableDataPacket packet = new ParcelableDataPacket(streamId, data.getDataLength(), index, data.getBuffer());
            try {
                // A RemoteException means the remote client is gone, so the chunk is dropped.
                listener.onDataReceived(packet);
            } catch (RemoteException e) {
                // do nothing since the client is dead
            }
        } else {
            try {
                if (repeater.inputStream == null) {
                    // Created lazily on the first chunk, and init runs before any data is
                    // appended.
                    repeater.inputStream = new ParcelableInputStreamImpl();
                    repeater.inputStream.init(repeater.callback, index);
                    // The stream is handed to the client only here, once, with the first chunk
                    // already in it; later chunks reach the client through the same object.
                    repeater.inputStream.append(data);
                    //callback to client
                    listener.onStreamReceived(repeater.inputStream);
                } else {
                    repeater.inputStream.append(data);
                }
            } catch (Exception e) {
                // On any exception the stream is ended with onEnd, but only if it was already
                // assigned.
                if (repeater.inputStream != null) {
                    try {
                        repeater.inputStream.onEnd();
                    } catch (RemoteException e1) {
                        // do nothing since the client is dead
                    }
                }
            }
        }
    }
}
