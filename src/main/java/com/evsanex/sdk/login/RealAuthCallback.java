package com.evsanex.sdk.login;

import com.bytedance.ttgame.tob.optional.union.api.account.IAccountCallback;
import com.bytedance.ttgame.tob.optional.union.api.account.UserInfoResult;
import com.evsanex.sdk.auth.AuthManager;
import com.evsanex.sdk.login.result.UnionLoginResult;
import com.evsanex.sdk.login.result.XgLoginCallback;
import com.evsanex.sdk.login.result.XgSwitchCallback;
import com.evsanex.sdk.utils.Logger;
import com.evsanex.sdk.utils.Utils;

/**
 * Holds the pending login result and its callbacks until real-name verification finishes.
 */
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
        // Failures are only logged, so neither callback hears about them.
        if (result != null) {
            Logger.e("实名认证失败,errorCode:" + result.code + ",errorMsg:" + result.message);
        } else {
            Logger.e("实名认证失败");
        }


    }

    @Override
    public void onSuccess(UserInfoResult data) {
        Logger.i("实名认证成功");
        Utils.toast("实名认证成功");
        // The stored login result is passed on, and the data argument is not used.
        AuthManager.handleAuthSuccess(loginResult, loginCallback, switchCallback);
    }
}
