package com.evsanex.sdk.auth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.optional.union.api.IUnionService;
import com.evsanex.sdk.XgPay;
import com.evsanex.sdk.XgSdk;
import com.evsanex.sdk.login.LoginData;
import com.evsanex.sdk.login.RealAuthCallback;
import com.evsanex.sdk.login.result.UnionLoginResult;
import com.evsanex.sdk.login.result.XgLoginCallback;
import com.evsanex.sdk.login.result.XgPayCallback;
import com.evsanex.sdk.login.result.XgSwitchCallback;

import java.util.Map;

/**
 * Union login results, their real-name step, and the start of a pay.
 */
public class AuthManager {
    public static Activity activity;
    public static Map<String, String> params;
    public static XgPayCallback payCallback;
    public static Map<String, String> payDataMap;

    /**
     * Keeps the params for the order answer (TikTok pay reads them), then places the order.
     */
    public static void startPay(Activity activity, int platformId, Map<String, String> params, Handler resultHandler) {
        AuthManager.activity = activity;
        payDataMap = params;
        XgPay.internalPay(activity, platformId, params, resultHandler, XgPay.payMessageHandler);
    }

    /**
     * ageType 0 means no real-name on record: verification runs first and only its success ends the
     * login.
     */
    public static void handleUnionLogin(UnionLoginResult result, XgLoginCallback loginCallback, XgSwitchCallback switchCallback) {
        if (result.getAgeType() == 0) {
            IUnionService iUnionService = (IUnionService) GBCommonSDK.getService(IUnionService.class);
            iUnionService.realNameVerify(activity, new RealAuthCallback(result, loginCallback, switchCallback));
        } else {
            handleAuthSuccess(result, loginCallback, switchCallback);
        }
    }

    public static void handleAuthSuccess(UnionLoginResult result, XgLoginCallback loginCallback, XgSwitchCallback switchCallback) {
        XgSdk.hasInit = true;
        if (loginCallback != null) {
            loginCallback.onSuccess(result);
        } else if (switchCallback != null) {
            switchCallback.onSuccess(result);
        }
    }

    /**
     * Resets the login state as XgSdk.logout's local branch does.
     */
    public static void clearLogin() {
        LoginData.loginData = null;
        if (activity != null) {
            activity.getSharedPreferences("login", Context.MODE_PRIVATE).edit().clear().apply();
        }
        XgSdk.isInit.set(false);
        XgSdk.hasInit = false;
        XgSdk.isOnline = false;
    }

    public static void handleLogoutSuccess() {
        clearLogin();
    }
}
