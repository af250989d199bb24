/*
 * Receives network response callbacks and forwards each one to a remote ParcelableNetworkListener
 * as a Runnable. Packet or stream delivery is chosen once, from the listener's flags. An event
 * runs at once if the dispatcher reports that the current thread is its callback thread. Otherwise
 * it is queued on a single-thread executor picked by key hash, so events with the same key keep
 * their order. After onFinished the listener is cleared and later events are ignored.
 */
package anetwork.channel.repeater;

import android.os.RemoteException;

import anet.channel.bytes.ByteArray;
import anet.channel.util.ALog;

import anetwork.channel.aidl.ParcelableFinishEvent;
import anetwork.channel.aidl.ParcelableNetworkListener;
import anetwork.channel.aidl.adapter.ParcelableInputStreamImpl;
import anetwork.channel.callback.ResponseCallback;

import java.util.List;
import java.util.Map;

public class Repeater implements ResponseCallback {
    /**
     * Becomes null after finish, and every callback checks it before submitting work.
     */
    private ParcelableNetworkListener listener;
    /**
     * DataRunnable creates this in stream mode when the first chunk arrives.
     */
    ParcelableInputStreamImpl inputStream = null;
    boolean streamMode = false;

    /**
     * Picks the executor and tags log lines; when it is null, the object's own hashCode picks the
     * executor instead.
     */
    String key;
    /**
     * Must not be null: submitTask calls isInCallbackThread on it without a check.
     */
    CallbackDispatcher callback = null;


    public Repeater(ParcelableNetworkListener listener,CallbackDispatcher callback) {
        this.listener = listener;
        this.callback = callback;
        if (listener != null) {
            // If getFlags throws, streamMode stays false and packet delivery is used.
            try {
                // flag bit 8 selects stream mode
                if ((listener.getFlags() & 8) != 0) {
                    streamMode = true;
                }
            } catch (RemoteException e) {
                //do nothing since listener is dead
            }
        }
    }


    @Override
    public void onResponseCode(int responseCode, Map<String, List<String>> map) {
        if (ALog.isPrintLog(2)) {
            ALog.i("anet.Repeater", "[onResponseCode]", key);
        }
        if (listener != null) {
            submitTask(new ResponseCodeRunnable(this, listener, responseCode, map));
        }
    }

    @Override
    public void onDataReceived(int streamId, int offset, ByteArray data) {
        if (listener != null) {
            // The offset is passed on as the chunk index.
            submitTask(new DataRunnable(this, streamId, data, offset, listener));
        }
    }

    @Override
    public void onFinished(ParcelableFinishEvent finishEvent) {
        if (ALog.isPrintLog(2)) {
            ALog.i("anet.Repeater", "[onFinish] ", key);
        }
        if (listener != null) {
            submitTask(new FinishRunnable(this, finishEvent, listener));
        }
        // Cleared after the finish task is queued. That task keeps its own reference and still
        // runs, while any later callback is dropped.
        listener = null;
    }


    private void submitTask(Runnable task) {
        if (callback.isInCallbackThread()) {
            task.run();
        } else {
            // For example, key "a" has hash 97, and 97 % 2 = 1, so the task goes to executor 1.
            int hashcode = key != null ? key.hashCode() : Repeater.this.hashCode();
            RepeaterExecutors.submit(hashcode, task);
        }
    }

    public void setKey(String key) {
        this.key = key;
    }
}
