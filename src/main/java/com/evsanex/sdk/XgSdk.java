/*
 * Static entry point of a game SDK. init checks the config and then either defers to the
 * GBCommonSDK union flow (union modes 0 and 1) or restores saved login data and shows a login
 * dialog on one of three pages. After login, uploadInit stores the role id, sends a device and
 * init log, flushes ad values and events queued while no gameUserId was known, and starts a
 * repeating 10‑second "o" event. All state is held in public static fields shared with
 * LoginHelper, AuthManager and LoginData, and most upload methods dereference config, so init must
 * have stored it first. Payment calls go to AuthManager, XgPay, an IWXAPI mini-program launch or
 * SpsDock.
 */
package com.evsanex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.optional.union.api.IUnionService;
import com.pay.paytypelibrary.base.OrderInfo;
import com.sand.sandbao.spsdock.ISpsListener;
import com.sand.sandbao.spsdock.SpsDock;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.evsanex.sdk.auth.AuthManager;
import com.evsanex.sdk.auth.AuthResultListener;
import com.evsanex.sdk.auth.PermissionAuthDialog;
import com.evsanex.sdk.common.Constants;
import com.evsanex.sdk.login.CommonSdkInitListener;
import com.evsanex.sdk.login.LoginData;
import com.evsanex.sdk.login.LogoutCallbackAdapter;
import com.evsanex.sdk.login.LoginDialog;
import com.evsanex.sdk.login.LoginPageHandler;
import com.evsanex.sdk.login.LoginHelper;
import com.evsanex.sdk.login.SwitchLoginCallback;
import com.evsanex.sdk.login.result.XgInitCallback;
import com.evsanex.sdk.login.result.XgLoginCallback;
import com.evsanex.sdk.login.result.XgLogoutCallback;
import com.evsanex.sdk.login.result.XgPayCallback;
import com.evsanex.sdk.login.result.XgPermissionAuthCallback;
import com.evsanex.sdk.login.result.XgSwitchCallback;
import com.evsanex.sdk.utils.Logger;
import com.evsanex.sdk.utils.Request;
import com.evsanex.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * sdk对外入口类
 * 1. 每个接口使用前必须调用 {@link #init( Activity, XgConfig, XgInitCallback )} 初始化支持
 * 2. 登录/退出
 * 3. 统计相关
 */
public final class XgSdk {

    /**
     * The Activity from the first accepted init; uploadInit uses it as the Context for the IMEI,
     * Android id and MAC lookups.
     */
    public static Activity appContext;
    /**
     * Stored only by the first accepted init; the log uploads, bindGameUserId and customerService
     * all read it.
     */
    public static XgConfig config;
    public static XgSdk sInstance;
    /**
     * Guards init against repeats; the non-union logout path resets it to false so init can run
     * again.
     */
    public static AtomicBoolean isInit = new AtomicBoolean();
    /**
     * Filled by OnIdsAvalid and sent as the "a" parameter of the init log; it stays empty until
     * that call.
     */
    public static String idsValue = "";
    /**
     * uploadInit, bindGameUserId and logout return early while this is false, and onResume only
     * sets isOnline when it is true; logout clears it.
     */
    public static boolean hasInit = false;
    /**
     * Ad values reported before a gameUserId exists, keyed by type, so a later value of the same
     * type replaces the earlier one; delayAdUpload sends and clears them.
     */
    public static Map<Constants.AdType, String> pendingAdValues = new HashMap<>();
    /**
     * Events reported before a gameUserId exists, kept in order with duplicates; delayEvent sends
     * and clears them.
     */
    public static List<String> pendingEvents = new ArrayList<>();
    /**
     * When false, the periodic tick in uploadInit skips its upload but keeps rescheduling itself.
     */
    public static boolean isOnline = true;
    /**
     * Set for union modes 0 and 1; logout uses it to choose the GBCommonSDK logout over clearing
     * local data.
     */
    public static boolean unionLogin = false;
    /**
     * Saved only in union mode and passed later by login() to CommonSdkInitListener; it stays null
     * otherwise.
     */
    public static XgInitCallback initCallback;
    /**
     * Created once by uploadInit; a non-null value means the 10‑second loop is already posted, so
     * later calls do not start a second one. new Handler() binds to the calling thread's Looper,
     * so uploadInit must run on a thread that has one.
     */
    public static Handler uploadHandler = null;
    public static Runnable uploadRunnable = null;
    //wx授权对象
    public static IWXAPI api;

    /**
     * 单例模式
     *
     * @return XgSdk实例
     */
    public static XgSdk getInstance() {
        // Lazy creation; the second check inside the lock stops two threads that both saw null
        // from each creating an instance.
        if (sInstance == null) {
            synchronized (XgSdk.class) {
                if (sInstance == null) {
                    sInstance = new XgSdk();
                }
            }
        }
        return sInstance;
    }

    /**
     * 初始化方法
     * 必须在其他方法前调用
     *
     * @param activity {@link Activity}
     * @param config {@link XgConfig}
     * @param callback {@link XgInitCallback}
     * @return sdk实例
     */
    public static XgSdk init(Activity activity, XgConfig config, XgInitCallback callback) {
        // With a null activity or config, or in the two checks below, init returns without setting
        // anything up and the callback is never invoked.
        if (activity == null || config == null) {
            return getInstance();
        }

        if (Utils.isEmpty(config.getPackageName())
                || Utils.isEmpty(config.getPackageVersion())
                || Utils.isEmpty(config.getChannel())) {
            Logger.e("必填参数缺失");
            return getInstance();
        }

        if (callback == null) {
            Logger.e("初始化回调不能为空");
            return getInstance();
        }

        // isInit is set before any setup, so a second call arriving while the login dialog is
        // still open takes the repeat branch.
        if (!isInit.get()) {
            isInit.set(true);
            XgSdk.appContext = activity;
            XgSdk.config = config;
            getInstance();
            Logger.i("XgSdk init begin");
            // 联运模式 0 和 1 走 GBCommonSDK 登录
            if (config.getUnionMode() == 0 || config.getUnionMode() == 1) {
                // In union mode nothing is shown and the callback is not called here; it waits for
                // login(), which starts GBCommonSDK.
                unionLogin = true;
                initCallback = callback;
            } else {
                String privacyLink = XgSdk.config.getPrivacyLink();
                LoginHelper.currentActivity = activity;
                LoginHelper.initCallback = callback;

                // Loads the saved request data into the LoginData singleton; the value this call
                // returns is not used, only the loginSuccessData load below is.
                LoginData.getInstance().loadFromPrefs(activity, "loginRequestData");
                LoginData loginSuccessData = LoginData.getInstance().loadFromPrefs(activity, "loginSuccessData");
                // Chooses the start page. No uniqueId and no loginType gives 1; no uniqueId but a
                // loginType such as "wx" gives 2; a uniqueId with authType 0 gives 3; a uniqueId
                // with any other authType stays 0.
                int initialPage = 0;
                if (Utils.isEmpty(loginSuccessData.uniqueId)) {
                    // 判断loginType
                    if (Utils.isEmpty(loginSuccessData.loginType)) {
                        initialPage = 1;
                    } else {
                        initialPage = 2;
                    }
                } else {
                    if (loginSuccessData.authType == 0) {
                        initialPage = 3;
                    }
                }
                // Page 0 means a stored login that needs no further step, so success is reported
                // at once and no dialog is built.
                if (initialPage == 0) {
                    LoginHelper.notifyInitSuccess();
                } else {
                    View dialogLoginBody = activity.getLayoutInflater().inflate(R.layout.dialog_sdk_login, null);
                    ImageView agreeIcon = dialogLoginBody.findViewById(R.id.agree_icon);
                    ImageView agreeIcon1 = dialogLoginBody.findViewById(R.id.agree_icon1);
                    ImageView agreeIcon2 = dialogLoginBody.findViewById(R.id.agree_icon2);
                    View agreeTip = dialogLoginBody.findViewById(R.id.agree_tip);
                    View agreeTip1 = dialogLoginBody.findViewById(R.id.agree_tip1);
                    View agreeTip2 = dialogLoginBody.findViewById(R.id.agree_tip2);
                    View loginSelect = dialogLoginBody.findViewById(R.id.login_select);
                    View loginPhone = dialogLoginBody.findViewById(R.id.login_phone);
                    EditText phoneNumber = dialogLoginBody.findViewById(R.id.phone_number);
                    EditText phoneCode = dialogLoginBody.findViewById(R.id.phone_code);
                    // Stored on LoginHelper rather than locally, so code outside this method can
                    // reach the verification-code button.
                    LoginHelper.codeView = dialogLoginBody.findViewById(R.id.phone_code_btn);
                    EditText userName = dialogLoginBody.findViewById(R.id.user_name);
                    EditText idCard = dialogLoginBody.findViewById(R.id.id_card);

                    // The inflated body and these button and link ids are handed to LoginDialog,
                    // which is stored statically on LoginHelper.
                    LoginHelper.loginView = new LoginDialog(activity, dialogLoginBody,
                            new int[] {
                                    R.id.apple_login,
                                    R.id.apple_login1,
                                    R.id.phone_login,
                                    R.id.dy_login,
                                    R.id.dy_login1,
                                    R.id.wx_login,
                                    R.id.wx_login1,
                                    R.id.agree_btn,
                                    R.id.agree_btn1,
                                    R.id.agree_btn2,
                                    R.id.privacy_link,
                                    R.id.privacy_link1,
                                    R.id.privacy_link2,
                                    R.id.phone_register,
                                    R.id.phone_code_btn,
                                    R.id.auth_btn
                            }
                    );
                    // The start page is assigned before show() and the page handler only after it.
                    LoginHelper.loginView.initialPage = initialPage;
                    if (!LoginHelper.loginView.isShowing()) {
                        LoginHelper.loginView.show();
                    }
                    LoginHelper.loginView.pageListener = new LoginPageHandler(agreeTip, agreeTip1, agreeTip2, loginSelect,
                            loginPhone, phoneNumber, phoneCode, userName, idCard, agreeIcon, activity, agreeIcon1, agreeIcon2, privacyLink);
                }
            }
        } else {
            // A repeat call never invokes the new callback; it only logs, and toasts if no game
            // user id is bound yet.
            Logger.e("请勿重复初始化sdk");

            if (Utils.isEmpty(LoginData.getInstance().gameUserId)) {
                Logger.e("请绑定游戏id");
                Utils.toast("请绑定游戏id");
            }
        }

        return getInstance();
    }

    /**
     * 统计设置角色id
     *
     * @param roleId 所设置的角色id
     */
    public static void uploadInit(String roleId) {
        // Requires a completed login (hasInit); otherwise it logs and nothing is stored or sent.
        if (!hasInit) {
            Logger.e("请先登录");
            return;
        }
        // Stored before the flushes below, so queued ads and events are sent with this role id.
        LoginData.getInstance().setGameUserId(roleId);

        // The IMEI is read only outside union modes 0 and 1 and is md5-hashed only when non-empty,
        // so an empty value is sent as empty rather than as the hash of "".
        String imei = (config.getUnionMode() != 0 && config.getUnionMode() != 1)
                ? XgNative.getIMEI(appContext) : "";
        if (!Utils.isEmpty(imei)) {
            imei = Utils.md5(imei);
        }
        // The Android id is always hashed, even when empty.
        String newAndroidId = Utils.md5(XgNative.getAndroidId(appContext));

        String channel = XgSdk.config.getChannel();
        String mac = XgNative.getMac(appContext, channel);
        String a = Utils.isEmpty(idsValue) ? "" : idsValue;
        // Every value is appended as-is, with no URL encoding, so the query shape depends on the
        // config and device strings.
        String requestUrl = "https://xxx/logstores/{logstore}/track?APIVersion=0.6.0"
                .replace("{logstore}", "init");
        requestUrl += "&u=" + LoginData.getInstance().gameUserId;
        requestUrl += ("&f=" + XgSdk.config.getPlatform_id());
        requestUrl += ("&i=" + imei);
        requestUrl += ("&n=" + newAndroidId);
        requestUrl += ("&p=" + XgSdk.config.getPackageName());
        requestUrl += ("&v=" + XgSdk.config.getPackageVersion());
        requestUrl += ("&c=" + channel);
        requestUrl += ("&o=" + 0);
        requestUrl += ("&a=" + a);
        requestUrl += ("&m=" + mac);
        requestUrl += ("&s=" + XgSdk.config.getSub_channel());
        // The new-user flag is always the last parameter, added at send time.
        Request.uploadLogStore(requestUrl + "&new=" + Utils.isNewUser());

        // Ad values are flushed before events; both run after the role id is set so they are no
        // longer queued.
        delayAdUpload();
        delayEvent();

        // 打开定时上报事件
        isOnline = true;
        // The first tick runs 10 s after the first uploadInit and then every 10 s, e.g. at 10 s,
        // 20 s and 30 s, each sending an "o" event when online.
        if (uploadHandler == null) {
            uploadHandler = new Handler();
            uploadRunnable = new Runnable() {
                @Override
                public void run() {
                    if (isOnline) {
                        uploadEvent("o");
                    }
                    // It reschedules whether or not it is online, so onPause and logout only mute
                    // the loop; nothing here removes the callback.
                    uploadHandler.postDelayed(this, 10000L);
                }
            };
            uploadHandler.postDelayed(uploadRunnable, 10000L);
        }
    }

    /**
     * 统计自定义事件
     *
     * @param event 事件名称
     */
    public static void uploadEvent(String event) {
        if (Utils.isEmpty(event))
            return;

        // Events are queued until a gameUserId exists; uploadInit sends them through delayEvent
        // after setting the id.
        if (Utils.isEmpty(LoginData.getInstance().gameUserId)) {
            pendingEvents.add(event);
            return;
        }

        String requestUrl = "https://xxx/logstores/{logstore}/track?APIVersion=0.6.0"
                .replace("{logstore}", "event");
        requestUrl += "&u=" + LoginData.getInstance().gameUserId;
        requestUrl += ("&p=" + XgSdk.config.getPackageName());
        requestUrl += ("&k=" + event);
        requestUrl += ("&s=" + XgSdk.config.getSub_channel());
        requestUrl += ("&c=" + XgSdk.config.getChannel());
        Request.uploadLogStore(requestUrl + "&new=" + Utils.isNewUser());
    }

    /**
     * 统计广告收益
     *
     * @param value 所上传的数据
     * @param type {@link Constants.AdType}
     */
    public static void uploadAdLog(Constants.AdType type, String value) {
        if (type == null || Utils.isEmpty(value)) {
            return;
        }
        try {
            // The value must parse as a float: "abc" throws and is only printed, "-1.5" is
            // dropped, and "0" and "2.35" are sent unchanged as text.
            if (Float.valueOf(value) < 0) {
                return;
            }
            if (Utils.isEmpty(LoginData.getInstance().gameUserId)) {
                // If "1.0" and then "2.0" arrive for the same type before login, only "2.0" is
                // later sent.
                pendingAdValues.put(type, value);
                return;
            }
            String requestUrl = "https://xxx/logstores/{logstore}/track?APIVersion=0.6.0"
                    .replace("{logstore}", "ad_log");
            requestUrl += "&u=" + LoginData.getInstance().gameUserId;
            requestUrl += ("&p=" + XgSdk.config.getPackageName());
            requestUrl += ("&c=" + XgSdk.config.getChannel());
            requestUrl += ("&t=" + type.getIndex());
            requestUrl += ("&e=" + value);
            requestUrl += ("&s=" + XgSdk.config.getSub_channel());
            Request.uploadLogStore(requestUrl + "&new=" + Utils.isNewUser());
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
    }

    /**
     * 统计广告激励验证
     */
    public static void uploadAdRewardVerify() {
        // Unlike the other uploads, a verification reported before a gameUserId exists is dropped,
        // not queued.
        if (Utils.isEmpty(LoginData.getInstance().gameUserId)) {
            return;
        }
        String requestUrl = "https://xxx/logstores/{logstore}/track?APIVersion=0.6.0"
                .replace("{logstore}", "ad_log");
        requestUrl += "&u=" + LoginData.getInstance().gameUserId;
        requestUrl += ("&p=" + XgSdk.config.getPackageName());
        requestUrl += ("&c=" + XgSdk.config.getChannel());
        requestUrl += ("&s=" + XgSdk.config.getSub_channel());
        requestUrl += ("&new=" + Utils.isNewUser());
        // Here t comes from string concatenation of the enum, so its toString() is sent, while
        // uploadAdLog and delayAdUpload send getIndex(); "new" is also placed before t.
        Request.uploadLogStore(requestUrl + "&t=" + Constants.AdType.REWARD_VERIFY);
    }

    /**
     * 绑定游戏角色id
     *
     * @param gameId 角色id
     */
    public static void bindGameUserId(String gameId) {
        // Silently ignored before login; an empty id also gets a toast.
        if (!hasInit) {
            return;
        }
        if (Utils.isEmpty(gameId)) {
            Utils.toast("游戏id不能为空");
            return;
        }

        // The reply goes to LoginHelper.LoginResponseHandler tagged BIND_GAME_ID; unique_id and
        // login_type come from the current LoginData.
        HashMap<String, String> params = new HashMap<>();
        params.put("game_appid", config.getGameAppId());
        params.put("unique_id", LoginData.getInstance().getLoginKey());
        params.put("game_userid", gameId);
        params.put("login_type", LoginData.getInstance().loginType);
        Request.https(
                "https://sdk.example/api/" + "user/Binding",
                "post",
                params,
                new LoginHelper.LoginResponseHandler(),
                Constants.MsgWhat.BIND_GAME_ID,
                null,
                null
        );
    }

    /**
     * 打开客服
     *
     * @param activity {@link Activity}
     */
    public static void customerService(Activity activity) {
        // The check is on the package name, but the URL carries the Base64 form of the game app id
        // in its gameAppId parameter.
        if (!Utils.isEmpty(config.getPackageName())) {
            String base = "http://xxx/index.html?gameAppId=%s";
            base = String.format(base, Utils.getBase64(config.getGameAppId()));
            Utils.openUrl(activity, base);
        }
    }

    /**
     * GBCommonSDK 登录
     *
     * @param activity {@link Activity}
     */
    public static void login(Activity activity, XgLoginCallback callback) {
        // GBCommonSDK is initialized on every login call; the listener receives the initCallback
        // saved by init, which is null unless union mode was chosen.
        GBCommonSDK.setGameActivity(activity);
        GBCommonSDK.init(activity, new CommonSdkInitListener(initCallback, activity, callback));
    }

    /**
     * GBCommonSDK 切换登录
     *
     * @param activity {@link Activity}
     */
    public static void switchLogin(Activity activity, XgSwitchCallback callback) {
        // AuthManager.activity is set before the switch, so code run from the switch result can
        // reach this Activity.
        AuthManager.activity = activity;
        IUnionService iUnionService = (IUnionService) GBCommonSDK.getService(IUnionService.class);
        iUnionService.switchLogin(activity, new SwitchLoginCallback(callback));
    }

    /**
     * GBCommonSDK 退出登录
     *
     * @param activity {@link Activity}
     */
    public static void logout(Activity activity, XgLogoutCallback callback) {
        // Does nothing before login, and then no callback is invoked.
        if (!hasInit)
            return;
        if (unionLogin) {
            IUnionService iUnionService = (IUnionService) GBCommonSDK.getService(IUnionService.class);
            iUnionService.logout(activity, new LogoutCallbackAdapter(callback));
        } else {
            try {
                // Clears the static login data and the whole "login" preference file, then resets
                // isInit, hasInit and isOnline so init can run again; any exception in these steps
                // is reported as onFailed(1, "logout error").
                LoginData.loginData = null;
                SharedPreferences sp =
                        activity.getSharedPreferences("login", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.clear();
                editor.apply();
                XgSdk.isInit.set(false);
                XgSdk.hasInit = false;
                // Only mutes the periodic loop; a later uploadInit sets isOnline back to true and
                // reuses the same loop.
                XgSdk.isOnline = false;

                callback.onSuccess();
            } catch (Exception e) {
                callback.onFailed(1, "logout error");
            }
        }
    }

    /**
     * 暂停APP调用
     */
    public static void onPause() {
        // Always mutes the periodic tick; onResume restores it only once hasInit is true.
        isOnline =  false;
    }

    /**
     * 恢复APP调用
     */
    public static void onResume() {
        if (hasInit) {
            isOnline =  true;
        }
    }

    public static void pay(Activity activity, int platformId, Map<String, String> params, Handler resultHandler) {
        // Direct payment with the caller's platform id; the result goes to the given Handler.
        AuthManager.startPay(activity, platformId, params, resultHandler);
    }

    /**
     * 支付入口
     *
     * @param activity {@link Activity}
     */
    public static void payDialog(Activity activity, Map<String, String> params, Handler resultHandler) {
        // Payment through XgPay's dialog; the result goes to the given Handler.
        XgPay.payDialog(activity, params, resultHandler);
    }

    public static void unionPay(Activity activity, Map<String, String> params, XgPayCallback payCallback) {
        // The params and callback are stored on AuthManager before startPay runs with platform 4
        // and no Handler.
        AuthManager.params = params;
        AuthManager.payCallback = payCallback;
        AuthManager.startPay(activity, 4, params, null);
    }

    /**
     * app隐私保护授权界面
     *
     * @param activity {@link Activity}
     * @param privacyPolicyUrl 隐私保护
     * @param userAgreementUrl 用户协议
     */
    public static void permissionAuthorize(Activity activity, String privacyPolicyUrl, String userAgreementUrl,
                                           XgPermissionAuthCallback permissionAuthCallback) {
        // A cached answer skips the dialog: "true" reports true, and any other non-empty text
        // reports false through Boolean.parseBoolean.
        String res = Utils.getLocalLoginData(activity, "permissionAuthorize");
        if (Utils.isEmpty(res)) {
            View dialogAuthBody = activity.getLayoutInflater().inflate(R.layout.dialog_sdk_auth, null);
            PermissionAuthDialog authDialog = new PermissionAuthDialog(activity, dialogAuthBody, userAgreementUrl, privacyPolicyUrl,
                    new int[] {
                            R.id.auth_agree,
                            R.id.auth_disagree
                    });
            if (!authDialog.isShowing()) {
                authDialog.show();
            }
            // The listener is assigned after show(); it gets the callback and the dialog itself.
            authDialog.listener = new AuthResultListener(activity, permissionAuthCallback, authDialog);
        } else {
            permissionAuthCallback.onSuccess(Boolean.parseBoolean(res));
        }
    }

    /**
     * An instance method that writes the static field, so only init logs sent after this call
     * carry the ids.
     */
    public void OnIdsAvalid(String ids) {
        idsValue = ids;
    }

    public static void delayAdUpload() {
        // Same URL shape as uploadAdLog; values were already checked as non-negative floats when
        // queued, so they are not checked again.
        for (Map.Entry<Constants.AdType, String> item : pendingAdValues.entrySet()) {
            Constants.AdType type = item.getKey();
            String value = item.getValue();
            String requestUrl = "https://xxx/logstores/{logstore}/track?APIVersion=0.6.0"
                    .replace("{logstore}", "ad_log");
            requestUrl += "&u=" + LoginData.getInstance().gameUserId;
            requestUrl += ("&p=" + XgSdk.config.getPackageName());
            requestUrl += ("&c=" + XgSdk.config.getChannel());
            requestUrl += ("&t=" + type.getIndex());
            requestUrl += ("&e=" + value);
            requestUrl += ("&s=" + XgSdk.config.getSub_channel());
            Request.uploadLogStore(requestUrl + "&new=" + Utils.isNewUser());
        }
        // The map is cleared only after every entry has been sent.
        pendingAdValues.clear();
    }

    public static void delayEvent() {
        // Sends the queued events in the order they were reported, then clears the list.
        for (String item : pendingEvents) {
            String requestUrl = "https://xxx/logstores/{logstore}/track?APIVersion=0.6.0"
                    .replace("{logstore}", "event");
            requestUrl += "&u=" + LoginData.getInstance().gameUserId;
            requestUrl += ("&p=" + XgSdk.config.getPackageName());
            requestUrl += ("&k=" + item);
            requestUrl += ("&s=" + XgSdk.config.getSub_channel());
            requestUrl += ("&c=" + XgSdk.config.getChannel());
            Request.uploadLogStore(requestUrl + "&new=" + Utils.isNewUser());
        }
        pendingEvents.clear();
    }

    public static void registerWX(Activity activity, String wxAppId, String wxAppSecret) {
        // Only the app id is required; an empty secret keeps whatever Constants.WX_APP_SECRET
        // already held.
        if (Utils.isEmpty(wxAppId)) {
            Logger.e("WX_APP_ID和WX_APP_SECRET不能为空");
            return;
        }
        //生成微信api对象
        Constants.WX_APP_ID = wxAppId;
        if (!Utils.isEmpty(wxAppSecret)) {
            Constants.WX_APP_SECRET = wxAppSecret;
        }
        // The created IWXAPI is kept in the static api field and registered with the same app id.
        api = WXAPIFactory.createWXAPI(activity, Constants.WX_APP_ID, false);
        // 将应用的appId注册到微信
        api.registerApp(Constants.WX_APP_ID);
    }

    public static void wxLogin(String code) {
        // Forwards the authorization code with login type "wx" and no other arguments.
        LoginHelper.requestOpenId("wx", code, null, null, null);
    }

    public static void startHmWxpay(Context context, OrderInfo orderInfo) {
        Logger.e("startHmWxpay---" + orderInfo);
        String wxAppId = orderInfo.getWxAppId();

        // A separate local IWXAPI, built from the order's own app id instead of the static api
        // registered in registerWX.
        IWXAPI api = WXAPIFactory.createWXAPI(context, wxAppId);
        api.registerApp(wxAppId);

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = orderInfo.getGhOriId(); //拉起的小程序的username
        // The token is appended straight onto pathUrl, so pathUrl must already end in "?" or "&":
        // "pages/pay?" with token "abc" gives "pages/pay?token_id=abc".
        req.path = orderInfo.getPathUrl()+"token_id="+ orderInfo.getTokenId();   //拉起小程序页面的可带参路径
        // Integer.parseInt throws NumberFormatException if the order's mini-program type is not
        // numeric, and then no request is sent.
        req.miniprogramType = Integer.parseInt(orderInfo.getMiniProgramType());//拉起小程序的类型
        api.sendReq(req);
    }

    public static void startSandPay(Context context, OrderInfo orderInfo, XgPayCallback payCallback) {
        Logger.e("startSandPay---" + orderInfo);
        // The result comes back asynchronously through spsReturn; each outcome calls the callback
        // once and then shows a toast.
        SpsDock spsDock = new SpsDock(context);
        spsDock.callSps(orderInfo.getSandTn(), new ISpsListener() {
            @Override
            public void spsReturn(String flag, String desc) {
                String payResult;
                Logger.i("startSandPay.spsReturn:" + flag + "," + desc);
                // Only desc is checked; flag is just logged. 0000 reports success; 0001, 0002 and
                // any other desc, including null, report failure with that desc.
                if (desc != null) {
                    if (desc.equalsIgnoreCase("0000")) {
                        payCallback.onSuccess("0000");
                        payResult = "支付成功";
                    } else if (desc.equalsIgnoreCase("0001")) {
                        payCallback.onFailed("0001");
                        payResult = "取消支付";
                    } else if (desc.equalsIgnoreCase("0002")) {
                        payCallback.onFailed("0002");
                        payResult = "支付流程无法进行";
                    } else {
                        payCallback.onFailed(desc);
                        payResult = "支付异常";
                    }
                } else {
                    payCallback.onFailed(desc);
                    payResult = "支付异常";
                }

                // The toast text follows the branch taken above, so a null desc shows the same
                // text as an unknown code.
                Utils.toast(payResult);
            }
        });
    }
}
