/*
 * Drives the account login flow through static state shared by the request methods and the
 * response handler. requestOpenId and requestLogin build a query map and a JSON body and post them
 * with Request.https, tagged with a MsgWhat. LoginResponseHandler turns each reply's Message.what
 * back into that MsgWhat. A WeChat open-id reply chains into requestLogin, and a Douyin one goes
 * to AuthManager with the callback saved by requestOpenId. Login, phone-binding and real-name
 * replies merge the server data into LoginData and move loginView to the page for the returned
 * auth_type, while a game-id binding reply ends in notifyInitSuccess. currentActivity and
 * loginView must be set before replies that use them arrive.
 */
package com.evsanex.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.ttgame.tob.optional.union.api.account.UserInfoResult;
import com.evsanex.sdk.R;
import com.evsanex.sdk.XgSdk;
import com.evsanex.sdk.auth.AuthManager;
import com.evsanex.sdk.common.Constants;
import com.evsanex.sdk.common.Constants.MsgWhat;
import com.evsanex.sdk.login.result.LoginResult;
import com.evsanex.sdk.login.result.UnionLoginResult;
import com.evsanex.sdk.login.result.XgInitCallback;
import com.evsanex.sdk.login.result.XgLoginCallback;
import com.evsanex.sdk.login.result.XgSwitchCallback;
import com.evsanex.sdk.utils.Logger;
import com.evsanex.sdk.utils.Request;
import com.evsanex.sdk.utils.Utils;

import java.util.HashMap;

public class LoginHelper {
    public static Activity currentActivity;
    public static XgLoginCallback loginCallback;
    public static XgSwitchCallback switchCallback;
    public static XgInitCallback initCallback;
    public static LoginDialog loginView;

    public static boolean smsSendEnabled = true;
    /**
     * Returns its argument so a caller can set and test in one expression; the handler calls it
     * with true after a failed SMS send.
     */
    public static boolean setSmsSendEnabled(boolean enabled) {
        smsSendEnabled = enabled;
        return enabled;
    }

    /**
     * Marks the SDK as initialised even when no game user id is bound yet. The second onSuccess
     * argument is true exactly when gameUserId is empty, which tells the caller a binding is still
     * needed.
     */
    public static void notifyInitSuccess() {
        XgSdk.hasInit = true;
        LoginData loginData = LoginData.getInstance();
        if (!Utils.isEmpty(loginData.gameUserId)) {
            Logger.i("XgSdk init success");
        } else {
            Logger.e("XgSdk 需要绑定游戏id");
        }
        if (initCallback != null) {
            LoginResult result = new LoginResult();
            result.setAuthType(loginData.authType);
            result.setIsAdult(loginData.isAdult);
            result.setSex(loginData.sex);
            result.setUniqueId(loginData.uniqueId);
            // The platform id is set from uniqueId only inside this callback branch, so it is not
            // updated when initCallback is null.
            XgSdk.config.setPlatform_id(loginData.uniqueId);
            result.setGameUserId(loginData.gameUserId);
            result.setCreateTime(loginData.createTime);
            result.setUnionid(loginData.unionid);
            result.setAge(loginData.age);
            initCallback.onSuccess(result,Utils.isEmpty(loginData.gameUserId));
        }
    }

    /**
     * Validation depends on loginType. Phone needs a non-empty number of exactly 11 characters and
     * a non-empty code, wx needs only a non-empty key, and any other type is sent unchecked. A
     * failure shows a toast (wx fails silently) and sends nothing.
     */
    public static void requestLogin(String loginKey, String verifyCode, String loginType, String unionid) {
        if ("phone".equals(loginType)) {
            if (Utils.isEmpty(loginKey) || Utils.isEmpty(verifyCode)) {
                Utils.toast("手机号或验证码不能为空");
                return;
            }
            if (loginKey.length() != 11) {
                Utils.toast("请输入正确的手机号");
                return;
            }
        } else if ("wx".equals(loginType)) {
            if (Utils.isEmpty(loginKey)) {
                return;
            }
        }
        // The body carries the keys that the handler reads back from the message's extra data.
        // Phone logins send only phoneNum and loginType; other logins send threeId and unionid.
        JSONObject body = new JSONObject();
        body.put("loginType",loginType);
        if ("phone".equals(loginType)) {
            body.put("phoneNum",loginKey);
        } else {
            body.put("threeId",loginKey);
            body.put("unionid",unionid);
        }
        String data = body.toString();
        HashMap<String,String> map = new HashMap<>();
        map.put("game_appid", XgSdk.config.getGameAppId());
        // unique_id is the phone number or the third-party id; code is empty for a wx login
        // chained from GET_OPENID.
        map.put("unique_id", loginKey);
        map.put("code", verifyCode);
        map.put("login_type", loginType);
        map.put("unionid", unionid);
        // Each request gets a new handler. Handler's no-argument constructor binds to the calling
        // thread's Looper, so this must run on a thread that has one, such as the main thread.
        Request.https("https://sdk.example/play-platform/" + "user/Login", "post", map, new LoginHelper.LoginResponseHandler(), Constants.MsgWhat.LOGIN, data,null);
    }

    /**
     * Saves both callbacks in static fields for the handler to use when the reply arrives,
     * replacing those from any earlier call.
     */
    public static void requestOpenId(String loginType,String loginKey, UserInfoResult userInfo,XgLoginCallback loginCallback, XgSwitchCallback switchCallback) {
        LoginHelper.loginCallback = loginCallback;
        LoginHelper.switchCallback = switchCallback;
        JSONObject body = new JSONObject();
        HashMap<String,String> params = new HashMap<>();
        // loginType is "login" when only a login callback is given and "switch" when only a switch
        // callback is given. With both or neither it is left out, and a Douyin reply then reaches
        // neither branch in the handler.
        if (loginCallback != null && switchCallback == null) {
            body.put("loginType","login");
        } else if (loginCallback == null && switchCallback != null) {
            body.put("loginType","switch");
        }
        String url = "";
        params.put("game_appid", XgSdk.config.getGameAppId());
        if ("wx".equals(loginType)) {
            url = "wx/getOpenId";
            params.put("wx_appid",Constants.WX_APP_ID);
            params.put("code",loginKey);
            body.put("type","wx");
        } else if ("dy".equals(loginType)) {
            url = "douyin/getOpenId";
            params.put("douyin_appid",XgSdk.config.getUnionAppId());
            params.put("access_token",loginKey);
            body.put("type","dy");
            body.put("nickName",userInfo.data.getExtraData().getNickname());
            body.put("avatarUrl",userInfo.data.getExtraData().getAvatarUrl());
        }
        String data = body.toString();
        Request.https("https://sdk.example/play-platform/" + url, "post", params, new LoginHelper.LoginResponseHandler(), Constants.MsgWhat.GET_OPENID, data,null);
    }

    /** 1 while the agreement is ticked in the login dialog, 0 otherwise. */
    public static int agreementState = 0;

    /**
     * Created after the first successful SMS send, running 60 s with 1 s ticks; while it is
     * non-null, later successes do not start another.
     */
    public static CountDownTimer smsCountdown;

    public static TextView codeView;
    public static class LoginResponseHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Resolved first but checked for null only after the error branch, so a reply with an
            // unknown code still shows its failure message.
            MsgWhat what = Constants.getWhatByValue(msg.what);
            Bundle bundle = msg.getData();
            // The server JSON sits under "result" and the request body sent with it under "extra";
            // a Code of 0 means success.
            JSONObject jsonObject = JSONObject.parseObject(bundle.getString("result"));
            String sendData = bundle.getString("extra");
            int code = jsonObject.getIntValue("Code");
            if (code != 0) {
                // Removes the "fail：" prefix, which uses a full-width colon, before showing the
                // server message.
                Utils.toast(jsonObject.getString("Msg").replace("fail：",""));
                if (what == MsgWhat.BIND_PHONE) {
                    ((EditText)loginView.findViewById(R.id.phone_code)).setText("");
                    return;
                }
                if (what == MsgWhat.SEND_SMS) {
                    setSmsSendEnabled(true);
                    return;
                }
                if (what == MsgWhat.LOGIN) {
                    // Code 1 on a login merges the identifying fields of the attempt into
                    // LoginData, caches them under "loginRequestData", then switches the dialog to
                    // the phone login page.
                    if (code == 1) {
                        if (sendData != null) {
                            JSONObject object = JSONObject.parseObject(sendData);
                            LoginData loginData = LoginData.getInstance();
                            loginData.setPhoneNum(object.getString("phoneNum"));
                            loginData.setThreeId(object.getString("threeId"));
                            loginData.setLoginType(object.getString("loginType"));
                            loginData.setUnionid(object.getString("unionid"));
                            // Keep the request data so the login can be resumed
                            if (currentActivity != null) {
                                String json = JSONObject.toJSONString(loginData);
                                SharedPreferences.Editor editor = currentActivity.getSharedPreferences("login", Context.MODE_PRIVATE).edit();
                                editor.putString("loginRequestData",json);
                                editor.apply();
                            }
                        }
                        loginView.showPhoneLogin();
                        return;
                    }
                    ((EditText)loginView.findViewById(R.id.phone_code)).setText("");
                }
                return;
            }
            // Replies with an unknown code are dropped once past the failure branch.
            if (what == null) {
                return;
            }
            JSONObject data = jsonObject.getJSONObject("Data");
            switch (what) {
                case LOGIN: {
                    Utils.toast("登录成功");
                    if (sendData != null) {
                        JSONObject object = JSONObject.parseObject(sendData);
                        // Copies the identifiers from the request into the reply before merging,
                        // so LoginData and the "loginSuccessData" cache record how the user logged
                        // in.
                        data.put("phoneNum", object.getString("phoneNum"));
                        data.put("threeId", object.getString("threeId"));
                        data.put("loginType", object.getString("loginType"));
                    }
                    LoginData.getInstance().updateFromJson(data,currentActivity,"loginSuccessData");
                    // Passes auth_type so the dialog moves to the page that matches the account's
                    // returned state.
                    loginView.showPage(data.getIntValue("auth_type"));
                    break;
                }
                case BIND_PHONE: {
                    Utils.toast("手机号绑定成功");
                    LoginData.getInstance().updateFromJson(data,currentActivity,"loginSuccessData");
                    loginView.showPage(data.getIntValue("auth_type"));
                    break;
                }
                case REAL_AUTH: {
                    Utils.toast("实名认证成功");
                    LoginData.getInstance().updateFromJson(data,currentActivity,"loginSuccessData");
                    loginView.showPage(data.getIntValue("auth_type"));
                    break;
                }
                case SEND_SMS: {
                    Utils.toast("短信发送成功");
                    if (smsCountdown == null) {
                        // Runs only when no timer exists yet; an existing timer is not replaced
                        // here.
                        smsCountdown = new SmsCountdownTimer(60000L,1000L);
                        smsCountdown.start();
                    }
                    break;
                }
                case GET_OPENID: {
                    if (sendData != null) {
                        JSONObject object = JSONObject.parseObject(sendData);
                        // The "type" echoed from requestOpenId's body picks the branch. A WeChat
                        // open id becomes a second request, a wx login with an empty verify code.
                        String loginType = object.getString("type");
                        if ("wx".equals(loginType)) {
                            LoginHelper.requestLogin(data.getString("open_id"), "", "wx", data.getString("unionid"));
                        }else if ("dy".equals(loginType)) {
                            XgSdk.config.setPlatform_id(data.getString("open_id"));
                            UnionLoginResult result = new UnionLoginResult();
                            result.setOpen_id(data.getString("open_id"));
                            result.setNickName(object.getString("nickName"));
                            result.setAvatarUrl(object.getString("avatarUrl"));
                            // Integer.parseInt throws on a missing or non-numeric age_type, which
                            // ends the handling before any callback runs.
                            result.setAgeType(Integer.parseInt(data.getString("age_type")));
                            // The "login" or "switch" value written by requestOpenId selects which
                            // saved callback is handed to AuthManager, with null passed in the
                            // other slot.
                            if ("login".equals(object.getString("loginType"))) {
                                Utils.toast("登录成功");
                                AuthManager.handleUnionLogin(result, loginCallback,null);
                            } else if ("switch".equals(object.getString("loginType"))) {
                                Utils.toast("切换账号成功");
                                AuthManager.handleUnionLogin(result,null,switchCallback);
                            }
                        }
                    }
                    break;
                }
                case BIND_GAME_ID: {
                    Utils.toast("游戏id绑定成功");
                    LoginData.getInstance().updateFromJson(data,currentActivity,"loginSuccessData");
                    // Merging first makes the newly bound gameUserId visible, so notifyInitSuccess
                    // then reports that no binding is needed.
                    notifyInitSuccess();
                    break;
                }
            }
        }
    }
}
