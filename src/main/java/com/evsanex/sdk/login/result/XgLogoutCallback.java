/*
 * A logout ends in onSuccess with no data, or in onFailed with a code and message.
 */
package com.evsanex.sdk.login.result;

/**
 * 退出登录结果
 */
public interface XgLogoutCallback {
    void onSuccess();

    void onFailed(int code, String msg);
}
