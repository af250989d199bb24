package app.net.callback;

/**
 * 请求回调
 *
 */

public interface BaseCallback {
}
