/*
 * Receives a failure result together with the caller-supplied context object.
 */
package app.net.callback;

public interface ErrorCallback extends BaseCallback {

    /**
     * 异常回调
     *
     * @param result
     */
    void onError(ResultTag result,Object context);


}
