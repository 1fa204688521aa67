package com.evsanex.sdk.pay;

import java.util.Map;

/**
 * 支付宝授权结果, read from the map AuthTask.authV2 returns. Its "result" holds
 * key=value pairs joined by '&'; result_code is the one read.
 */
public class AliAuthResult extends AliPayResult {
    public String resultCode;

    /**
     * @param removeBrackets strip the quotes or braces the values may come wrapped in
     */
    public AliAuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        super(rawResult);
        if (result == null) {
            return;
        }
        for (String pair : result.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String value = pair.substring(eq + 1);
            if (removeBrackets) {
                value = value.replaceAll("^[\"{]+|[\"}]+$", "");
            }
            if (pair.substring(0, eq).equals("result_code")) {
                resultCode = value;
            }
        }
    }
}
