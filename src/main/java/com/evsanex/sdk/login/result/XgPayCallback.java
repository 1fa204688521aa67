/*
 * On failure, TikTokPayTask passes only the message text and drops the numeric code.
 */
package com.evsanex.sdk.login.result;

/**
 * 支付结果
 */
public interface XgPayCallback {
    void onSuccess(String result);

    void onFailed(String result);
}
