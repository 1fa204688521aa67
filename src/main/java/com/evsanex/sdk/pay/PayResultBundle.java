package com.evsanex.sdk.pay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Alipay result as the game receives it: a JSON text with resultStatus, result and memo.
 */
public class PayResultBundle {
    public final AliPayResult payResult;

    public PayResultBundle(AliPayResult payResult) {
        this.payResult = payResult;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("resultStatus", payResult.resultStatus);
            json.put("result", payResult.result);
            json.put("memo", payResult.memo);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
