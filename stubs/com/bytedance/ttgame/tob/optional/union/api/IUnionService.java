/*
 * Stand-in for the union partner SDK's sign-in and pay service. No registry serves the real one;
 * this plain replacement answers from what a test's (or the example's) own call set:
 * sign-in fails until an account is signed in, real-name verification answers as set (failed by
 * default), and pay answers unpaid (failed) unless a test marks it paid.
 */
package com.bytedance.ttgame.tob.optional.union.api;

import android.app.Activity;

import com.bytedance.ttgame.tob.optional.union.api.account.IAccountCallback;
import com.bytedance.ttgame.tob.optional.union.api.account.ISwitchCallback;
import com.bytedance.ttgame.tob.optional.union.api.account.UserInfoResult;
import com.bytedance.ttgame.tob.optional.union.api.pay.IPayCallback;
import com.bytedance.ttgame.tob.optional.union.api.pay.PayInfo;

public class IUnionService {
    /** The signed-in account; null until a test's own call signs one in. */
    public static UserInfoResult account;
    /** The account a person picks on the switch screen; null means they log out there instead. */
    public static UserInfoResult switchAccount;
    public static boolean realNameVerified;
    public static boolean paid;
    public static PayInfo lastPayInfo;

    /** A signed-in account with this token, nickname and avatar. */
    public static UserInfoResult signIn(String token, String nickname, String avatarUrl) {
        account = UserInfoResult.success(token, nickname, avatarUrl);
        return account;
    }

    public void login(Activity activity, IAccountCallback<UserInfoResult> callback) {
        if (account != null) {
            callback.onSuccess(account);
        } else {
            callback.onFailed(UserInfoResult.failure(-1, "not signed in"));
        }
    }

    public void switchLogin(Activity activity, ISwitchCallback<UserInfoResult> callback) {
        if (switchAccount != null) {
            account = switchAccount;
            switchAccount = null;
            callback.onSuccess(account);
        } else if (account != null) {
            account = null;
            callback.onLogout(UserInfoResult.failure(0, "logged out"));
        } else {
            callback.onFailed(UserInfoResult.failure(-1, "not signed in"));
        }
    }

    public void logout(Activity activity, IAccountCallback<UserInfoResult> callback) {
        account = null;
        callback.onSuccess(UserInfoResult.failure(0, "logged out"));
    }

    public void realNameVerify(Activity activity, IAccountCallback<UserInfoResult> callback) {
        if (realNameVerified) {
            callback.onSuccess(account);
        } else {
            callback.onFailed(UserInfoResult.failure(-2, "real-name verification failed"));
        }
    }

    public void pay(Activity activity, PayInfo payInfo, IPayCallback callback) {
        lastPayInfo = payInfo;
        if (paid) {
            callback.onSuccess(payInfo.getCpOrderId());
        } else {
            callback.onFailed(-3, "unpaid");
        }
    }
}
