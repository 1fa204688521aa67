/*
 * Stand-in for the union partner SDK's entry point (sign-in and pay service host). The real SDK is
 * not served by any registry; this plain replacement only lets the SDK's union code run. It holds
 * one service, the stand-in IUnionService, and answers init with success unless a test's own call
 * sets initError.
 */
package com.bytedance.ttgame.tob.common.host.api;

import android.app.Activity;

import com.bytedance.ttgame.tob.optional.union.api.IUnionService;

public final class GBCommonSDK {

    /** The result of init, reported to the caller's listener. */
    public interface InitListener {
        void onSuccess();

        void onFailed(int code, String message);
    }

    /** Set by a test's own call to make init fail with this message. */
    public static String initError;
    public static Activity gameActivity;
    private static final IUnionService unionService = new IUnionService();

    private GBCommonSDK() {
    }

    public static void setGameActivity(Activity activity) {
        gameActivity = activity;
    }

    public static void init(Activity activity, InitListener listener) {
        gameActivity = activity;
        if (initError == null) {
            listener.onSuccess();
        } else {
            listener.onFailed(-1, initError);
        }
    }

    public static Object getService(Class<?> serviceClass) {
        return serviceClass == IUnionService.class ? unionService : null;
    }
}
