/*
 * Exposes three public mutable static settings, a flag, a Base64 RSA public key and the gateway
 * URL, which any code may reassign at run time.
 */
package com.alipay.sdk.config;

/**
 * Alipay SDK configuration holder: a static flag, an RSA public key and the
 * Alipay mobile gateway URL.
 */
public class AlipayConfig {

    /**
     * Starts false; nothing here sets it.
     */
    public static boolean debugMode = false;

    /**
     * Base64-encoded RSA public key.
     */
    public static String rsaPublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDENksAVqDoz5SMCZq0bsZwE+I3NjrANyTTwUVSf1+ec1PfPB4tiocEpYJFCYju9MIbawR8ivECbUWjpffZq5QllJg+19CB7V5rYGcEnb/M7CS3lFF2sNcRFJUtXUUAqyR3/l7PmpxTwObZ4DLG258dhE2vFlVGXjnuLs+FI2hg4QIDAQAB";

    /**
     * Full Alipay mobile payment gateway URL.
     */
    public static String gatewayUrl = "https://mobilegw.alipay.com/mgw.htm";
}
