/*
 * Relays response callbacks to a ParcelableNetworkListener: the response code, data chunks and
 * finish. Each callback is wrapped in a task and passed through post, which runs it inline when
 * the renderer reports the main thread and otherwise queues it on a repeater executor keyed by the
 * tag. Callbacks from one listener always map to the same key, so they keep their order on that
 * executor's single thread. onFinish clears the listener after queueing its task, so callbacks
 * that arrive afterwards are dropped. Static accessors read and set the tag, renderer, flag and
 * input stream fields.
 */
package repeater;

import android.os.RemoteException;

import anet.channel.bytes.ByteArray;
import anet.channel.statist.RequestStatistic;
import anet.channel.util.ALog;

import anetwork.channel.aidl.ParcelableNetworkListener;
import anetwork.channel.aidl.adapter.ParcelableInputStreamImpl;

import app.executor.ResponseListener;
import app.net.callback.FinishEvent;

import java.util.List;
import java.util.Map;

public class RepeaterListener implements ResponseListener {
    public Renderer renderer = null;
    public ParcelableNetworkListener listener;
    public ParcelableInputStreamImpl inputStream = null;
    public String tag;
    public boolean flagged = false;

    public RepeaterListener(ParcelableNetworkListener listener2, Renderer renderer2) {
        this.listener = listener2;
        this.renderer = renderer2;
        if (listener2 != null) {
            try {
                // Bit 8 of the listener's reported value sets flagged. A RemoteException leaves it
                // false.
                if ((listener2.Kkkkkkkkkkkkkkkkkkkk() & 8) != 0) {
                    this.flagged = true;
                }
            } catch (RemoteException e) {
            }
        }
    }

    public void setTag(String tag2) {
        this.tag = tag2;
    }

    // Runs inline on the renderer's thread, otherwise on a repeater thread picked by the tag's hash
    public final void post(Runnable runnable) {
        if (this.renderer.isMainThread()) {
            runnable.run();
            return;
        }
        // Without a tag, this object's hash code is used instead, which still keeps every task
        // from this listener on one executor.
        RepeaterExecutor.submit(this.tag != null ? this.tag.hashCode() : hashCode(), runnable);
    }

    @Override
    public void onResponseCode(final int code, final Map<String, List<String>> headers) {
        if (ALog.isPrintLog(2)) {
            ALog.i("anet.Repeater", "[onResponseCode]", this.tag, new Object[0]);
        }
        // The field is read once into a local, so the task gets a non-null listener even if
        // onFinish clears the field in the meantime.
        ParcelableNetworkListener networkListener = this.listener;
        if (networkListener != null) {
            post(new ResponseCodeTask(this, networkListener, code, headers));
        }
    }

    @Override
    public void onData(final int index, final int length, final ByteArray byteArray) {
        ParcelableNetworkListener networkListener = this.listener;
        if (networkListener != null) {
            post(new DataTask(this, index, byteArray, length, networkListener));
        }
    }

    @Override
    public void onFinish(final FinishEvent finishEvent) {
        if (ALog.isPrintLog(2)) {
            ALog.i("anet.Repeater", "[onFinish] ", this.tag, new Object[0]);
        }
        ParcelableNetworkListener networkListener = this.listener;
        if (networkListener != null) {
            FinishTask runnable = new FinishTask(this, finishEvent, networkListener);
            RequestStatistic requestStatistic = finishEvent.statistic;
            if (requestStatistic != null) {
                // The dispatch time is stamped just before the finish task is handed to post.
                requestStatistic.rspCbDispatch = System.currentTimeMillis();
            }
            post(runnable);
        }
        // Cleared even when no listener was set, which ends delivery for this instance.
        this.listener = null;
    }

    public static String getTag(RepeaterListener repeaterListener) {
        return repeaterListener.tag;
    }

    public static Renderer getHost(RepeaterListener repeaterListener) {
        return repeaterListener.renderer;
    }

    public static ParcelableInputStreamImpl getInputStream(RepeaterListener repeaterListener) {
        return repeaterListener.inputStream;
    }

    public static boolean isFlagged(RepeaterListener repeaterListener) {
        return repeaterListener.flagged;
    }

    /**
     * Returns the stored stream, so a caller can assign it and use it in one expression.
     */
    public static ParcelableInputStreamImpl setInputStream(RepeaterListener repeaterListener, ParcelableInputStreamImpl stream) {
        repeaterListener.inputStream = stream;
        return stream;
    }
}
