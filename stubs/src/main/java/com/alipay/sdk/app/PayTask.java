// Stands for the Alipay SDK's PayTask (com.alipay.sdk.app): the cashier that takes the order string and answers how
// the payment ended. This stand-in answers unpaid, as a payer who backs out of the cashier (resultStatus 6001,
// cancelled), unless a test calls answerPaid(true); a paid answer first sends the order's notification to the
// notify_url that the order string names, as Alipay's servers notify the merchant's server.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean paid;

    /** Only a test's own call makes the cashier answer paid. */
    public static void answerPaid(boolean value) {
        paid = value;
    }

    /**
     * The activity is not kept and no cashier is shown, whereas Alipay's PayTask opens its cashier
     * over the activity it is given.
     */
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        Map<String, String> order = parse(orderInfo);
        if (paid && notifyMerchant(order.get("notify_url"), order.get("out_trade_no"))) {
            result.put("resultStatus", "9000");
            result.put("memo", "");
            // A paid answer's result holds only out_trade_no, whereas Alipay's is the signed
            // alipay_trade_app_pay_response JSON with its sign and sign_type.
            result.put("result", "{\"out_trade_no\":\"" + order.get("out_trade_no") + "\"}");
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "Payment cancelled");
            result.put("result", "");
        }
        return result;
    }

    private static Map<String, String> parse(String orderInfo) {
        Map<String, String> map = new HashMap<>();
        if (orderInfo == null) return map;
        for (String pair : orderInfo.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static boolean notifyMerchant(String notifyUrl, String orderId) {
        if (notifyUrl == null || orderId == null) return false;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(notifyUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(("{\"OrderId\":\"" + orderId + "\"}").getBytes(StandardCharsets.UTF_8));
            }
            boolean ok = connection.getResponseCode() == 200;
            connection.getInputStream().close();
            return ok;
        } catch (Exception e) {
            return false;
        }
    }
}
