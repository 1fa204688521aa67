/* Stand-in for the union partner SDK's pay callback (see IUnionService). */
package com.bytedance.ttgame.tob.optional.union.api.pay;

public interface IPayCallback {
    void onSuccess(String cpOrderId);

    void onFailed(int code, String message);
}
