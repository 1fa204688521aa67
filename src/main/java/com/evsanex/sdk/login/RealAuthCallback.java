/*
 * Receives the union SDK's real-name authentication result for a login or a switch that has
 * already produced a UnionLoginResult. A success shows a toast and hands the stored result and
 * both callbacks to AuthManager.handleAuthSuccess, and a failure is logged and forwarded with its
 * code and message.
 */
package com.evsanex.sdk.login;

import com.bytedance.ttgame.tob.optional.union.api.account.IAccountCallback;
import com.bytedance.ttgame.tob.optional.union.api.account.UserInfoResult;
import com.evsanex.sdk.auth.AuthManager;
import com.evsanex.sdk.login.result.UnionLoginResult;
import com.evsanex.sdk.login.result.XgLoginCallback;
import com.evsanex.sdk.login.result.XgSwitchCallback;
import com.evsanex.sdk.utils.Logger;
import com.evsanex.sdk.utils.Utils;

public final class RealAuthCallback implements IAccountCallback<UserInfoResult> {
    public final XgLoginCallback loginCallback;
    public final XgSwitchCallback switchCallback;
    public final UnionLoginResult loginResult;

    public RealAuthCallback(UnionLoginResult loginResult, XgLoginCallback loginCallback, XgSwitchCallback switchCallback) {
        this.loginResult = loginResult;
        this.loginCallback = loginCallback;
        this.switchCallback = switchCallback;
    }

    @Override
    public void onFailed(UserInfoResult result) {
        // The failure goes to the login or the switch callback, as a success would; a missing
        // result is reported with code 1.
        if (result != null) {
            Logger.e("实名认证失败,errorCode:" + result.code + ",errorMsg:" + result.message);
        } else {
            Logger.e("实名认证失败");
        }
        // Only one callback is told: loginCallback when set, else switchCallback; with both null
        // the failure is only logged.
        int code = result != null ? result.code : 1;
        String message = result != null ? result.message : "实名认证失败";
        if (loginCallback != null) {
            loginCallback.onFailed(code, message);
        } else if (switchCallback != null) {
            switchCallback.onFailed(code, message);
        }

    }

    @Override
    public void onSuccess(UserInfoResult data) {
        Logger.i("实名认证成功");
        Utils.toast("实名认证成功");
        // Both callbacks are passed unchanged, and choosing between them is left to AuthManager.
        AuthManager.handleAuthSuccess(loginResult, loginCallback, switchCallback);
    }
}
