/*
 * A Runnable that hands the stored PayInfo to IUnionService.pay, with XgPay.payActivity as the
 * host, and maps the union result to the game's XgPayCallback. The callback is read from
 * AuthManager.payCallback when the answer arrives, not when the task is built. Whichever callback
 * is set at that moment gets the result, and with none set the result is dropped.
 */
package com.evsanex.sdk.login;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.optional.union.api.IUnionService;
import com.bytedance.ttgame.tob.optional.union.api.pay.IPayCallback;
import com.bytedance.ttgame.tob.optional.union.api.pay.PayInfo;
import com.evsanex.sdk.XgPay;
import com.evsanex.sdk.auth.AuthManager;
import com.evsanex.sdk.login.result.XgPayCallback;
import com.evsanex.sdk.utils.Logger;

/**
 * 联运支付: pays the order through the union service and tells AuthManager.payCallback.
 */
public final class TikTokPayTask implements Runnable {
    public final PayInfo payInfo;

    public TikTokPayTask(PayInfo payInfo) {
        this.payInfo = payInfo;
    }

    @Override
    public void run() {
        IUnionService iUnionService = (IUnionService) GBCommonSDK.getService(IUnionService.class);
        // XgPay.payActivity must already be set when run() is called.
        iUnionService.pay(XgPay.payActivity, payInfo, new IPayCallback() {
            @Override
            public void onSuccess(String cpOrderId) {
                XgPayCallback callback = AuthManager.payCallback;
                if (callback != null) {
                    callback.onSuccess(cpOrderId);
                }
            }

            @Override
            public void onFailed(int code, String message) {
                Logger.e("TikTok pay fail:" + code + "," + message);
                XgPayCallback callback = AuthManager.payCallback;
                if (callback != null) {
                    // Only the message is forwarded; XgPayCallback.onFailed takes a single string,
                    // so the numeric code appears only in the log.
                    callback.onFailed(message);
                }
            }
        });
    }
}
