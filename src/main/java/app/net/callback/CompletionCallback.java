package app.net.callback;

/**
 * Callback run once a request finishes, passing its finish event.
 */
public interface CompletionCallback extends BaseCallback {

    /**
     * 完成回调
     *
     * @param finishEvent 完成任务事件
     */
    void onCompletion(FinishEvent finishEvent,Object context);
}
