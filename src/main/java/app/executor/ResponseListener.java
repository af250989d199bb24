/*
 * Declares the callbacks a request's result is delivered through: response code with headers,
 * indexed data chunks, and a finish event.
 */
package app.executor;

import anet.channel.bytes.ByteArray;
import app.net.callback.FinishEvent;

import java.util.List;
import java.util.Map;

public interface ResponseListener {

    void onFinish(FinishEvent event);

    void onResponseCode(int code, Map<String, List<String>> headers);

    void onData(int index, int size, ByteArray data);
}
