/*
 * AuthManager.handleAuthSuccess calls onSuccess only when this callback is non-null.
 */
package com.evsanex.sdk.login.result;

/**
 * 联运登录结果
 */
public interface XgLoginCallback {
    void onSuccess(UnionLoginResult result);

    void onFailed(int code, String msg);
}
