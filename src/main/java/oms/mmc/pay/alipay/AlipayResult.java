/*
 * Pulls only the resultStatus value out of the raw text Alipay returns.
 */
package oms.mmc.pay.alipay;

import android.text.TextUtils;

/**
 * 支付宝返回的结果，形如 resultStatus={9000};memo={...};result={...}
 */
public class AlipayResult {
    private String resultStatus;

    public AlipayResult(String raw) {
        if (TextUtils.isEmpty(raw)) {
            return;
        }
        // Every ';'-separated part that starts with resultStatus sets the value, so the last such
        // part wins. Empty or null input leaves the status null.
        for (String part : raw.split(";")) {
            if (part.startsWith("resultStatus")) {
                resultStatus = valueOf(part, "resultStatus");
            }
        }
    }

    private static String valueOf(String part, String key) {
        String prefix = key + "={";
        // The value is the text between "key={" and the part's last '}'. For "resultStatus={9000}"
        // the prefix is 14 characters long, so the result is "9000".
        return part.substring(part.indexOf(prefix) + prefix.length(), part.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
