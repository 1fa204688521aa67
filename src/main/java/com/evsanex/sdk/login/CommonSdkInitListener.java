/*
 * Links the union platform's init to its login. Success goes straight to IUnionService.login, with
 * a DyLoginCallback wrapping the game's login callback. Failure is logged and passed to the init
 * callback.
 */
package com.evsanex.sdk.login;

import android.app.Activity;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.optional.union.api.IUnionService;
import com.evsanex.sdk.auth.AuthManager;
import com.evsanex.sdk.login.result.XgInitCallback;
import com.evsanex.sdk.login.result.XgLoginCallback;
import com.evsanex.sdk.utils.Logger;

/**
 * GBCommonSDK 初始化结果: on success signs in through the union service, on failure tells the
 * init callback.
 */
public final class CommonSdkInitListener implements GBCommonSDK.InitListener {
    public final XgInitCallback initCallback;
    public final Activity activity;
    public final XgLoginCallback loginCallback;

    public CommonSdkInitListener(XgInitCallback initCallback, Activity activity, XgLoginCallback loginCallback) {
        this.initCallback = initCallback;
        this.activity = activity;
        this.loginCallback = loginCallback;
    }

    @Override
    public void onSuccess() {
        // Must be set before login, because AuthManager later runs real-name verification on this
        // Activity and clearLogin reads preferences through it.
        AuthManager.activity = activity;
        IUnionService iUnionService = (IUnionService) GBCommonSDK.getService(IUnionService.class);
        iUnionService.login(activity, new DyLoginCallback(loginCallback));
    }

    @Override
    public void onFailed(int code, String message) {
        Logger.e("GBCommonSDK init fail:" + code + "," + message);
        // initCallback may be null; a failure is then only logged.
        if (initCallback != null) {
            initCallback.onFailed(code, message);
        }
    }
}
