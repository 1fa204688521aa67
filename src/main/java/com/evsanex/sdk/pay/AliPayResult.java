/*
 * Copies three entries from the raw result map into final fields. A null map is treated as empty,
 * so each field ends up null instead of the constructor throwing.
 */
package com.evsanex.sdk.pay;

import java.util.Collections;
import java.util.Map;

/**
 * 支付宝支付结果, read from the map PayTask.payV2 returns.
 */
public class AliPayResult {
    public final String resultStatus;
    public final String result;
    public final String memo;

    public AliPayResult(Map<String, String> rawResult) {
        Map<String, String> raw = rawResult == null ? Collections.<String, String>emptyMap() : rawResult;
        resultStatus = raw.get("resultStatus");
        result = raw.get("result");
        memo = raw.get("memo");
    }
}
