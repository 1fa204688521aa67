package com.evsanex.sdk.login.result;

/**
 * 隐私授权结果: true when the user agreed.
 */
public interface XgPermissionAuthCallback {
    void onSuccess(boolean agreed);
}
