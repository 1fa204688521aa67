/*
 * Full-screen dialog that hosts the SDK login flow: a login-type selection page, a phone and
 * SMS-code page and a real-name authentication page, switched by changing visibility on views
 * inside contentView. onCreate wires every id in clickableIds to onClick, resets the shared
 * LoginHelper.agreementState flag, registers an SmsObserver whose codes arrive through onSmsCode,
 * and picks the starting page from initialPage. onClick casts pageListener to LoginPageHandler and
 * reads its inputs and views, so that listener must be set before any click. Requests go through
 * Request.https with a LoginHelper.LoginResponseHandler and a Constants.MsgWhat code, and onStop
 * undoes the observer and countdown and reports an unfinished init.
 */
package com.evsanex.sdk.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.evsanex.sdk.R;
import com.evsanex.sdk.XgSdk;
import com.evsanex.sdk.common.Constants;
import com.evsanex.sdk.utils.Request;
import com.evsanex.sdk.utils.Utils;

import java.util.HashMap;
import java.util.Objects;

public class LoginDialog extends Dialog implements View.OnClickListener, SmsObserver.SmsListener {
    /**
     * The activity from the constructor; onCreate and onStop use it for resources and the content
     * resolver, while onClick uses the handler's own context instead.
     */
    public Context context;
    /**
     * 登录页布局
     */
    public View contentView;
    /**
     * 默认进入的页面
     */
    public int initialPage;
    /**
     * 具有点击事件的控件ID
     */
    public int[] clickableIds;
    /**
     * Must hold a LoginPageHandler: onClick casts it, so another type throws ClassCastException
     * and null fails requireNonNull.
     */
    public LoginPageListener pageListener;
    /**
     * Registered in onCreate and unregistered in onStop, so each create and stop pair keeps one
     * registration.
     */
    public SmsObserver smsObserver;
    /**
     * Looked up in onCreate, so an onSmsCode call before onCreate would find it null.
     */
    public TextView phoneCodeView;


    /**
     * initialPage and pageListener are not set here; the caller assigns them before the dialog is
     * shown, since onCreate reads initialPage, and with the default 0 no starting-page branch
     * runs.
     */
    public LoginDialog(Activity context, View contentView, int[] clickableIds) {
        super(context, R.style.dialog_full);
        this.context = context;
        this.contentView = contentView;
        this.clickableIds = clickableIds;
    }

    /**
     * Besides switching to the phone page it hides phone_hide, which onClick reads as the sign
     * that phone_register binds a phone after a third-party login rather than logging in.
     */
    public void showPhoneLogin() {
        View loginSelectView = findViewById(R.id.login_select);
        View loginPhoneView = findViewById(R.id.login_phone);
        View authenticationView = findViewById(R.id.authentication);
        View phoneHideView = findViewById(R.id.phone_hide);

        loginSelectView.setVisibility(View.GONE);
        loginPhoneView.setVisibility(View.VISIBLE);
        authenticationView.setVisibility(View.GONE);
        phoneHideView.setVisibility(View.GONE);
    }

    @Override
    public void onSmsCode(String code) {
        // Called by SmsObserver with the received code, filling it in so the user need not type
        // it.
        phoneCodeView.setText(code);
    }

    @Override
    public void onClick(View v) {
        // The cast comes before the null check, so a null listener is caught by requireNonNull,
        // not by the cast.
        LoginPageHandler handler = (LoginPageHandler) pageListener;
        Objects.requireNonNull(handler);
        int id = v.getId();

        //未勾选协议时，登录、注册、认证按钮只显示勾选提示
        if ((id == R.id.apple_login || id == R.id.apple_login1 || id == R.id.dy_login || id == R.id.dy_login1
                || id == R.id.wx_login || id == R.id.wx_login1 || id == R.id.phone_register || id == R.id.auth_btn)
                && LoginHelper.agreementState == 0) {
            // With the agreement unchecked, select-page buttons show selectAgreeTip, the "1"
            // phone-page buttons and phone_register show phoneAgreeTip, and auth_btn shows
            // authAgreeTip; handled stays false only for phone_register in bind mode, which then
            // falls through to the binding code.
            boolean handled;
            if (id == R.id.apple_login || id == R.id.dy_login || id == R.id.wx_login) {
                handler.selectAgreeTip.setVisibility(View.VISIBLE);
                handled = true;
            } else if (id == R.id.apple_login1 || id == R.id.dy_login1 || id == R.id.wx_login1) {
                handler.phoneAgreeTip.setVisibility(View.VISIBLE);
                handled = true;
            } else if (id == R.id.phone_register) {
                //绑定手机号时不需要勾选协议
                if (findViewById(R.id.phone_hide).getVisibility() == View.GONE) {
                    handled = false;
                } else {
                    handler.phoneAgreeTip.setVisibility(View.VISIBLE);
                    handled = true;
                }
            } else {
                if (id == R.id.auth_btn) {
                    handler.authAgreeTip.setVisibility(View.VISIBLE);
                }
                // Only auth_btn reaches this branch, given the outer id list, so the click always
                // stops here.
                handled = true;
            }
            if (handled) {
                return;
            }
        }

        // Both the apple and dy buttons only show a not-yet-available toast.
        if (id == R.id.apple_login || id == R.id.apple_login1) {
            Utils.toast("功能暂未开放");
        } else if (id == R.id.dy_login || id == R.id.dy_login1) {
            Utils.toast("功能暂未开放");
        } else if (id == R.id.wx_login || id == R.id.wx_login1) {
            // The WeChat SDK request is sent through the shared XgSdk.api and its authorization
            // result is not handled in this class; with a null api the click does nothing.
            IWXAPI api = XgSdk.api;
            if (api != null) {
                if (api.isWXAppInstalled()) {
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wx_sdk";
                    XgSdk.api.sendReq(req);
                } else {
                    Utils.toast("您还未安装微信客户端");
                }
            }
        } else if (id == R.id.phone_login) {
            // Unlike showPhoneLogin, this leaves phone_hide visible, so phone_register keeps its
            // login behaviour.
            handler.loginSelectView.setVisibility(View.GONE);
            handler.loginPhoneView.setVisibility(View.VISIBLE);
        } else if (id == R.id.phone_code_btn) {
            //发送验证码
            if (LoginHelper.smsSendEnabled) {
                // Sending is disabled before validation so repeated taps cannot send twice; it is
                // re-enabled directly when the number is rejected, for example a 10-digit input,
                // and otherwise stays off until the countdown ends or onStop resets it.
                LoginHelper.setSmsSendEnabled(false);
                String phone = handler.phoneInput.getText().toString();
                // Only the length is checked, so any 11 characters pass.
                if (phone.length() != 11) {
                    Utils.toast("请输入正确的手机号");
                    LoginHelper.smsSendEnabled = true;
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("game_appid", XgSdk.config.getGameAppId());
                    params.put("phone", phone);
                    Request.https("https://api.example/play-platform/sms/sendSms", "post", params,
                            new LoginHelper.LoginResponseHandler(), Constants.MsgWhat.SEND_SMS, null, null);
                }
            }
        } else if (id == R.id.phone_register) {
            // Binding needs both a stored threeId and the hidden phone_hide; failing either, the
            // click is a plain phone login.
            if (!Utils.isEmpty(LoginData.getInstance().threeId)
                    && findViewById(R.id.phone_hide).getVisibility() == View.GONE) {
                //第三方登录后绑定手机号
                String phone = handler.phoneInput.getText().toString();
                String code = handler.codeInput.getText().toString();
                if (!Utils.isEmpty(phone) && !Utils.isEmpty(code)) {
                    // The length check runs only once both fields are non-empty, so an empty field
                    // gets the empty-field toast first.
                    if (phone.length() != 11) {
                        Utils.toast("请输入正确的手机号");
                    } else {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("game_appid", XgSdk.config.getGameAppId());
                        params.put("unique_id", LoginData.getInstance().threeId);
                        params.put("phone", phone);
                        params.put("code", code);
                        params.put("login_type", LoginData.getInstance().loginType);
                        Request.https("https://api.example/play-platform/user/bindPhone", "post", params,
                                new LoginHelper.LoginResponseHandler(), Constants.MsgWhat.BIND_PHONE, null, null);
                    }
                } else {
                    Utils.toast("手机号或验证码不能为空");
                }
            } else {
                // Inputs are passed without local checks, with login type "phone" and an empty
                // fourth argument.
                LoginHelper.requestLogin(handler.phoneInput.getText().toString(), handler.codeInput.getText().toString(),
                        "phone", "");
            }
        } else if (id == R.id.auth_btn) {
            //实名认证
            String name = handler.nameInput.getText().toString();
            // Both fields must be non-empty; their format is not checked here.
            String idCard = handler.idCardInput.getText().toString();
            if (!Utils.isEmpty(name) && !Utils.isEmpty(idCard)) {
                HashMap<String, String> params = new HashMap<>();
                params.put("game_appid", XgSdk.config.getGameAppId());
                // Authentication uses uniqueId, not the third-party id used when binding.
                params.put("unique_id", LoginData.getInstance().uniqueId);
                params.put("user_name", name);
                params.put("idcard", idCard);
                params.put("login_type", LoginData.getInstance().loginType);
                Request.https("https://api.example/play-platform/auth/realAuth", "post", params,
                        new LoginHelper.LoginResponseHandler(), Constants.MsgWhat.REAL_AUTH, null, null);
            } else {
                Utils.toast("姓名或身份证号不能为空");
            }
        } else if (id == R.id.agree_btn || id == R.id.agree_btn1 || id == R.id.agree_btn2) {
            //切换协议勾选状态
            if (LoginHelper.agreementState == 0) {
                LoginHelper.agreementState = 1;
                handler.agreeIcon.setImageDrawable(handler.context.getResources().getDrawable(R.mipmap.icon_decide));
                handler.agreeIcon1.setImageDrawable(handler.context.getResources().getDrawable(R.mipmap.icon_decide));
                handler.agreeIcon2.setImageDrawable(handler.context.getResources().getDrawable(R.mipmap.icon_decide));
                handler.selectAgreeTip.setVisibility(View.INVISIBLE);
                handler.phoneAgreeTip.setVisibility(View.INVISIBLE);
                handler.authAgreeTip.setVisibility(View.INVISIBLE);
            } else {
                LoginHelper.agreementState = 0;
                handler.agreeIcon.setImageDrawable(handler.context.getResources().getDrawable(R.mipmap.nodecide_bg));
                handler.agreeIcon1.setImageDrawable(handler.context.getResources().getDrawable(R.mipmap.nodecide_bg));
                handler.agreeIcon2.setImageDrawable(handler.context.getResources().getDrawable(R.mipmap.nodecide_bg));
            }
        } else if (id == R.id.privacy_link || id == R.id.privacy_link1 || id == R.id.privacy_link2) {
            // An empty handler.privacyUrl falls back to a built-in default address.
            String url = Utils.isEmpty(handler.privacyUrl) ? "https://xxx/secret/index.html" : handler.privacyUrl;
            Utils.openUrl(handler.context, url);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must run before the findViewById calls below, which all search
        // contentView.
        super.onCreate(savedInstanceState);
        if (contentView != null) {
            setContentView(contentView);
        }

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Touches outside do not close the dialog, so it leaves only through code such as
        // showPage.
        setCanceledOnTouchOutside(false);

        //设置监听
        if (clickableIds != null) {
            for (int i = 0; i < clickableIds.length; i++) {
                // Every id must exist in contentView; a missing one makes findViewById return null
                // and throws here.
                findViewById(clickableIds[i]).setOnClickListener(this);
            }
        }

        //协议按钮初始化
        ImageView agreeIcon = findViewById(R.id.agree_icon);
        agreeIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.nodecide_bg));
        //协议勾选状态初始化
        LoginHelper.agreementState = 0;
        //手机验证码
        phoneCodeView = findViewById(R.id.phone_code);
        //短信监听
        smsObserver = new SmsObserver(context, new Handler(), this);
        // With notifyForDescendants true, changes under any sub-URI of the SMS provider also reach
        // the observer.
        context.getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, smsObserver);
        //认证文案
        TextView authRichView = findViewById(R.id.auth_rich_text);
        // Builds HTML with font tags so the regulation titles render in a second colour through
        // Html.fromHtml.
        StringBuffer buffer = new StringBuffer();
        buffer.append("<font color='#303030'>");
        buffer.append("您的游戏账户需要进行实名注册，按照文化部");
        buffer.append("</font>");
        buffer.append("<font color='#dc414f'>");
        buffer.append("《网络文化管理暂行规定》《网络游戏管理暂行办法》");
        buffer.append("</font>");
        buffer.append("<font color='#303030'>");
        buffer.append("的有关要求及您个人权益保障，网络游戏用户需要使用有效身份证进行实名注册，确保安全登录游戏。");
        buffer.append("</font>");
        authRichView.setText(Html.fromHtml(buffer.toString()));

        // When WeChat login is off, the phone page is shown directly and the third-party buttons
        // are hidden.
        if (!XgSdk.config.isNeedWxLogin()) {
            //不需要微信登录，按钮隐藏，且登录选择页隐藏
            findViewById(R.id.login_select).setVisibility(View.GONE);
            findViewById(R.id.login_phone).setVisibility(View.VISIBLE);
            findViewById(R.id.third_hide).setVisibility(View.GONE);
        }
        // Runs after the WeChat check so initialPage can override it: 2 opens the phone page in
        // bind mode, 3 the authentication page, and any other value keeps the layout as set above.
        if (initialPage == 2) {
            showPhoneLogin();
        } else if (initialPage == 3) {
            showPage(0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistered here so the observer does not outlive the dialog.
        context.getContentResolver().unregisterContentObserver(smsObserver);
        // A pending countdown is cancelled and sending re-enabled so the next showing starts
        // fresh.
        if (LoginHelper.smsCountdown != null) {
            LoginHelper.smsCountdown.cancel();
            LoginHelper.smsCountdown = null;
            LoginHelper.smsSendEnabled = true;
        }
        // If the dialog stops before XgSdk.hasInit is set, isInit is cleared and initCallback gets
        // code 1; showPage calls LoginHelper.notifyInitSuccess before dismiss, which also ends
        // here.
        if (!XgSdk.hasInit) {
            XgSdk.isInit.set(false);
            if (LoginHelper.initCallback != null) {
                LoginHelper.initCallback.onFailed(1, "XgSdk init fail");
            }
        }

    }

    /**
     * 0 shows the authentication page; any other value reports init success and closes the dialog.
     */
    public void showPage(int page) {
        if (page == 0) {
            View loginSelectView = findViewById(R.id.login_select);
            View loginPhoneView = findViewById(R.id.login_phone);
            View authenticationView = findViewById(R.id.authentication);

            loginSelectView.setVisibility(View.GONE);
            loginPhoneView.setVisibility(View.GONE);
            authenticationView.setVisibility(View.VISIBLE);
        } else {
            LoginHelper.notifyInitSuccess();
            dismiss();
        }
    }

    /**
     * Empty marker type; onClick only works when its implementation is a LoginPageHandler.
     */
    public interface LoginPageListener {

    }

}
