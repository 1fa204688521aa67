/*
 * AuthManager.handleAuthSuccess uses this only when no login callback is given.
 */
package com.evsanex.sdk.login.result;

/**
 * 联运切换账号结果
 */
public interface XgSwitchCallback {
    void onSuccess(UnionLoginResult result);

    void onFailed(int code, String msg);

    void onLogout();
}
