package com.evsanex.sdk.login.result;

/**
 * 初始化(登录)结果. needGameId is true while no game user id is bound.
 */
public interface XgInitCallback {
    void onSuccess(LoginResult result, boolean needGameId);

    void onFailed(int code, String msg);
}
