/*
 * Adapts the union SDK's switch callback to an XgSwitchCallback: failures forward code and
 * message, with code 1 when there is no result; a success resolves the open id under "dy" with
 * only the switch callback; a logout clears AuthManager's login state.
 */
package com.evsanex.sdk.login;

import com.bytedance.ttgame.tob.optional.union.api.account.ISwitchCallback;
import com.bytedance.ttgame.tob.optional.union.api.account.UserInfoResult;
import com.evsanex.sdk.auth.AuthManager;
import com.evsanex.sdk.login.result.XgSwitchCallback;

public final class SwitchLoginCallback implements ISwitchCallback<UserInfoResult> {
    public final XgSwitchCallback callback;

    public SwitchLoginCallback(XgSwitchCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailed(UserInfoResult data) {
        if (data != null) {
            callback.onFailed(data.code, data.message);
        } else {
            callback.onFailed(1, "切换登录失败");
        }

    }

    @Override
    public void onSuccess(UserInfoResult data) {
        if (data != null) {
            LoginHelper.requestOpenId("dy", data.data.getToken(), data, null, callback);
        }

    }

    @Override
    public void onLogout(UserInfoResult data) {
        // Cleared before the caller is told, whatever data holds.
        AuthManager.clearLogin();
        callback.onLogout();
    }
}
