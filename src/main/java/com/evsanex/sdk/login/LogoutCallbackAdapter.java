/*
 * Adapts the account library's logout callback to XgLogoutCallback. A failure forwards the
 * result's code and message, or code 1 with a fixed message when the result is null. A success
 * runs AuthManager.handleLogoutSuccess before the caller's onSuccess.
 */
package com.evsanex.sdk.login;

import com.bytedance.ttgame.tob.optional.union.api.account.IAccountCallback;
import com.bytedance.ttgame.tob.optional.union.api.account.UserInfoResult;
import com.evsanex.sdk.auth.AuthManager;
import com.evsanex.sdk.login.result.XgLogoutCallback;

public final class LogoutCallbackAdapter implements IAccountCallback<UserInfoResult> {
    public final XgLogoutCallback callback;

    /**
     * The callback is called on every outcome, so it must be non-null.
     */
    public LogoutCallbackAdapter(XgLogoutCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailed(UserInfoResult result) {
        if (result != null) {
            callback.onFailed(result.code,result.message);
        } else {
            callback.onFailed(1,"登出失败");
        }
    }

    @Override
    public void onSuccess(UserInfoResult result) {
        AuthManager.handleLogoutSuccess();
        callback.onSuccess();
    }
}
