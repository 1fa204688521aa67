/*
 * Adapts the union account SDK's login callback to an XgLoginCallback: a failure is forwarded as
 * code and message, and a success is passed on to LoginHelper.requestOpenId under the "dy" login
 * type.
 */
package com.evsanex.sdk.login;

import com.bytedance.ttgame.tob.optional.union.api.account.IAccountCallback;
import com.bytedance.ttgame.tob.optional.union.api.account.UserInfoResult;
import com.evsanex.sdk.login.result.XgLoginCallback;

public final class DyLoginCallback implements IAccountCallback<UserInfoResult> {
    public final XgLoginCallback callback;

    public DyLoginCallback(XgLoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailed(UserInfoResult result) {
        if (result != null) {
            callback.onFailed(result.code, result.message);
        } else {
            callback.onFailed(1, "登录失败");
        }


    }

    @Override
    public void onSuccess(UserInfoResult data) {
        if (data != null) {
            // Passes the login callback and null for the switch callback, the mirror of
            // SwitchLoginCallback's call; a null data notifies nothing.
            LoginHelper.requestOpenId("dy", data.data.getToken(), data, callback, null);
        }


    }
}
