package com.tormelin.ereader.pay.base;

/**
 * Exactly one of these callbacks reports how a payment attempt ended.
 */
public interface PayListener {

    /**
     * 支付成功
     */
    void onPaySuccess();

    /**
     * 支付取消
     */
    void onPayCancel();

    /**
     * 支付错误
     *
     * @param errorType 错误类型
     * @param msg       附加信息
     */
    void onPayFailed(int errorType, String msg);
}
