package com.evsanex.sdk.pay;

import java.util.Map;

/**
 * 支付宝支付结果, read from the map PayTask.payV2 returns.
 */
public class AliPayResult {
    public final String resultStatus;
    public final String result;
    public final String memo;

    public AliPayResult(Map<String, String> rawResult) {
        resultStatus = rawResult == null ? null : rawResult.get("resultStatus");
        result = rawResult == null ? null : rawResult.get("result");
        memo = rawResult == null ? null : rawResult.get("memo");
    }
}
