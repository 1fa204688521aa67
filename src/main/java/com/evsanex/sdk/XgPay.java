/*
 * Places game payment orders with a payment server and then starts the matching payment route:
 * Alipay, WeChat app pay, an aggregated cashier, TikTokPayTask, or an H5 page shown in a WebView
 * dialog. pay(), or internalPay(), which first adds account fields, posts the order and names
 * orderResult as the method that receives the reply. orderResult stores the order identifiers in
 * the static orderParams and then branches on payType. Later status queries (the Alipay check
 * after a successful payV2, wxCheckOrder and checkOrder) send orderParams back and report to the
 * Handler that pay() stored, so pay() and a successful orderResult must come first. All state is
 * held in static fields, so one order is tracked at a time and a new order overwrites the
 * identifiers of the previous one.
 */
package com.evsanex.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.bytedance.ttgame.tob.optional.union.api.pay.PayInfo;
import com.pay.paytypelibrary.base.PayUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.evsanex.sdk.auth.AuthManager;
import com.evsanex.sdk.common.Constants;
import com.evsanex.sdk.login.LoginData;
import com.evsanex.sdk.login.TikTokPayTask;
import com.evsanex.sdk.login.result.XgPayCallback;
import com.evsanex.sdk.pay.AliAuthResult;
import com.evsanex.sdk.pay.AliPayResult;
import com.evsanex.sdk.pay.BottomViewDialog;
import com.evsanex.sdk.pay.PayResultBundle;
import com.evsanex.sdk.pay.PayTypeDialog;
import com.evsanex.sdk.utils.Logger;
import com.evsanex.sdk.utils.Request;
import com.evsanex.sdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XgPay {
    /**
     * Set by pay(). openWebView and the TikTokPayTask branch of orderResult dereference it
     * directly, so calling them before pay() throws a NullPointerException.
     */
    public static Activity payActivity;
    /**
     * Indexed by payType - 1, so only payTypes 1 to 5 are valid and any other value throws
     * ArrayIndexOutOfBoundsException. The second and fifth entries are the same base, which is why
     * WeChat app pay (2) and the H5 flow (5) use the same server path. For example, payType 5
     * gives index 4, and pay() appends "preH5Order" to that entry.
     */
    public static String[] payBaseUrls = {"https://pay.studio.example/zfbpay/",
            "https://pay.studio.example/wxpay/", "https://pay.studio.example/sdbpay/",
            "https://pay.studio.example/tiktokpay/", "https://pay.studio.example/wxpay/"};
    public static Handler payResultHandle;
    /**
     * Receives every payment outcome this class reports: Alipay results with what
     * ALI_SDK_PAY_FLAG, WeChat order checks with WX_SDK_PAY_FLAG and H5 checks with
     * WX_SDK_PAY_H5_FLAG. Each sender skips the message when this field is null.
     */
    public static Handler payCallbackHandler;
    /**
     * Created by the first openWebView call and reused by later calls, so its client, settings and
     * dialog are set up only once.
     */
    public static WebView mWebView;
    public static XgPayCallback payResultCallback;
    /**
     * Reassigned by payDialog each time it inflates the dialog, so that the click listener can
     * swap the selected and unselected images.
     */
    public static ImageView weChatSelectIcon;
    public static ImageView aliPaySelectIcon;
    /**
     * Holds the identifiers of the current order. orderResult fills them from the server reply,
     * and the AliCheckOrder, wxCheckOrder and checkOrder queries send them back. This class only
     * overwrites the entries; it does not clear them.
     */
    public static Map orderParams = new HashMap();
    /**
     * getSign reads this map to build the WeChat PayReq, so its mchId, wxpay, nonceStr and
     * timeStamp entries must be filled before getSign runs.
     */
    public static Map<String, String> wxOrderParams = new HashMap<String, String>();
    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that first loads XgPay, and handleMessage runs on that thread. The Alipay pay thread and the
     * auth thread post their result maps here.
     */
    public static Handler payMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.ALI_SDK_PAY_FLAG:
                    AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.resultStatus;
                    // The payV2 thread added payType to the result map as a string. For payType 1
                    // the check below uses index 0 of payBaseUrls.
                    String payType = ((Map<String, String>) msg.obj).get("payType");
                    // Only a resultStatus of "9000" triggers the AliCheckOrder query to the
                    // server; the caller's handler is informed whatever the status.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // No reply class or method is named, so nothing in this class handles the
                        // answer to this query.
                        Request.payHttps(payBaseUrls[Integer.parseInt(payType) - 1] + "AliCheckOrder", "post", orderParams, null, null, null, null);
                    }
                    if (payCallbackHandler != null) {
                        Message message = Message.obtain();
                        message.what = Constants.ALI_SDK_PAY_FLAG;
                        Bundle data = new Bundle();
                        // The Bundle carries the parsed result as text under "result" and the
                        // stored order identifiers under "orderInfo".
                        data.putString("result", new PayResultBundle(payResult).toString());
                        data.putString("orderInfo", orderParams.toString());
                        message.setData(data);
                        payCallbackHandler.sendMessage(message);
                    }
                    break;
                case Constants.ALI_SDK_AUTH_FLAG:
                    AliAuthResult aliAuthResult = new AliAuthResult((Map<String, String>) msg.obj, true);
                    if (TextUtils.equals(aliAuthResult.resultStatus, "9000")) {
                        TextUtils.equals(aliAuthResult.resultCode, "200");
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * orderResult sets this to true before each H5 order, and it is cleared after the first
     * redirect page is injected. As a result, on Android releases 4.4.3 and 4.4.4 the script
     * redirect to a tenpay URL happens once per order.
     */
    public static boolean firstH5Load = true;
    /**
     * Holds the current selection in payDialog (1 Alipay, 2 WeChat). Every method here that takes
     * a payType parameter shadows this field and does not read it.
     */
    public static int payType = 2;
    /**
     * payDialog resets payType to this value after confirming or dismissing, so the next dialog's
     * selection starts at 2.
     */
    public static int DEFAULT_PAY_TYPE = 2;

    /**
     * 在弹窗 WebView 中打开 H5 支付页面
     *
     * @param url     支付页面地址
     * @param payType 支付类型
     */
    public static void openWebView(final String url, final int payType) {
        // A fresh thread with its own Looper runs only long enough to hand the UI work to
        // payActivity's UI thread. Every WebView and dialog call happens inside runOnUiThread.
        new Thread() {
            public void run() {
                Looper.prepare();

                Handler handler = new Handler();
                handler.post(new Runnable() {
                    public void run() {
                        payActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.MATCH_PARENT);
                                // Only the first call builds the WebView, its BottomViewDialog and
                                // its URL routing. Later calls skip straight to loading url in the
                                // existing view and show no new dialog.
                                if (mWebView == null) {
                                    // The WebView itself is built with the application context,
                                    // while the dialog that contains it is tied to payActivity.
                                    mWebView = new WebView(payActivity.getApplicationContext());
                                    mWebView.setLayoutParams(webViewParams);
                                    View webViewLayout = payActivity.getLayoutInflater().inflate(R.layout.pay_webview, null);
                                    RelativeLayout webViewContainer = webViewLayout.findViewById(R.id.pay_h5_dialog);
                                    webViewContainer.addView(mWebView);
                                    Dialog dialog = new BottomViewDialog(payActivity, webViewLayout, payType);
                                    if (!dialog.isShowing()) {
                                        dialog.show();
                                    }
                                    // JavaScript and DOM storage are enabled for the H5 pay page;
                                    // the injected redirect script below also needs JavaScript.
                                    mWebView.getSettings().setJavaScriptEnabled(true);
                                    mWebView.getSettings().setDomStorageEnabled(true);
                                    mWebView.getSettings().setUseWideViewPort(true);
                                    mWebView.getSettings().setLoadWithOverviewMode(true);

                                    // Both overloads route URLs the same way. The String form,
                                    // which is used on older API levels, also leaves
                                    // openapi.alipay.com URLs to load normally even when they
                                    // contain the tenpay host.
                                    mWebView.setWebViewClient(new WebViewClient() {
                                        @Override
                                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                            // URLs in the WeChat app scheme are handed to the
                                            // system as ACTION_VIEW intents. If no app handles
                                            // them, startActivity throws and a toast says WeChat
                                            // is not installed. Returning true stops the WebView
                                            // from loading them itself.
                                            if (url.startsWith("weixin://")) {
                                                try {
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                    payActivity.startActivity(intent);
                                                } catch (Exception e) {
                                                    Utils.toast("手机没有安装微信");
                                                }

                                                return true;
                                            } else if (!url.startsWith("alipays://") && !url.startsWith("alipay")) {
                                                if (!url.startsWith("https://openapi.alipay.com") && !url.startsWith("http://openapi.alipay.com")
                                                        && url.contains("wx.tenpay.com")) {
                                                    if (!"4.4.3".equals(Build.VERSION.RELEASE) && !"4.4.4".equals(Build.VERSION.RELEASE)) {
                                                        Map<String, String> extraHeaders = new HashMap(1);
                                                        extraHeaders.put("Referer", "http://www.studio.example");
                                                        view.loadUrl(url, extraHeaders);
                                                        return true;
                                                    } else if (firstH5Load) {
                                                        view.loadDataWithBaseURL("http://www.studio.example", "<script>window.location.href=\"" + url + "\";</script>",
                                                                "text/html", "utf-8", null);
                                                        firstH5Load = false;
                                                    }
                                                }

                                                // Returning false lets the WebView load the URL
                                                // itself.
                                                return false;
                                            } else {
                                                try {
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                    payActivity.startActivity(intent);
                                                } catch (Exception e) {
                                                }

                                                return true;
                                            }
                                        }

                                        // Used on API 24 and later. This overload has the same
                                        // routing as the String overload, except that every
                                        // wx.tenpay.com URL gets the header treatment, with no
                                        // openapi.alipay.com check.
                                        @Override
                                        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                            String url = request.getUrl().toString();
                                            if (url.startsWith("weixin://")) {
                                                try {
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                    payActivity.startActivity(intent);
                                                } catch (Exception e) {
                                                    Utils.toast("手机没有安装微信");
                                                }

                                                return true;
                                            } else if (!url.startsWith("alipays://") && !url.startsWith("alipay")) {
                                                if (url.contains("wx.tenpay.com")) {
                                                    if (!"4.4.3".equals(Build.VERSION.RELEASE) && !"4.4.4".equals(Build.VERSION.RELEASE)) {
                                                        Map<String, String> extraHeaders = new HashMap(1);
                                                        extraHeaders.put("Referer", "http://www.studio.example");
                                                        view.loadUrl(url, extraHeaders);
                                                        return true;
                                                    } else if (firstH5Load) {
                                                        view.loadDataWithBaseURL("http://www.studio.example", "<script>window.location.href=\"" + url + "\";</script>",
                                                                "text/html", "utf-8", null);
                                                        firstH5Load = false;
                                                    }
                                                }

                                                return false;
                                            } else {
                                                try {
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                    payActivity.startActivity(intent);
                                                } catch (Exception e) {
                                                }

                                                return true;
                                            }
                                        }
                                    });
                                }

                                // Initial load. For a tenpay URL, the redirect page is loaded
                                // first and then url itself, with the Referer header except on
                                // Android 4.4.3 and 4.4.4. Any other URL is loaded directly.
                                if (url.contains("wx.tenpay.com")) {
                                    if (!"4.4.3".equals(Build.VERSION.RELEASE) && !"4.4.4".equals(Build.VERSION.RELEASE)) {
                                        Map<String, String> extraHeaders = new HashMap(1);
                                        extraHeaders.put("Referer", "http://www.studio.example");
                                        mWebView.loadDataWithBaseURL("http://www.studio.example", "<script>window.location.href=\"" + url + "\";</script>",
                                                "text/html", "utf-8", null);
                                        mWebView.loadUrl(url, extraHeaders);
                                    } else {
                                        mWebView.loadDataWithBaseURL("http://www.studio.example", "<script>window.location.href=\"" + url + "\";</script>",
                                                "text/html", "utf-8", null);
                                        mWebView.loadUrl(url);
                                    }
                                } else {
                                    mWebView.loadUrl(url);
                                }
                            }
                        });
                        // Ends loop() below once the page is handed to the UI thread, so the
                        // thread ends too.
                        Looper.myLooper().quit();
                    }
                });
                // Needed because the Handler above runs its Runnable only while this loop is
                // running.
                Looper.loop();
            }
        }.start();
    }

    /**
     * 下单请求结果回调,调起对应的支付方式(由 Request.payHttps 按方法名调用)
     *
     * @param response 订单支付信息
     * @param payType 支付类型
     */
    public static void orderResult(String response, int payType) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        // code must be a JSON integer, or the Integer cast throws ClassCastException. Any non-zero
        // code only logs msg and starts no payment.
        if ((Integer) jsonObject.get("code") == 0) {
            JSONObject payInfo = (JSONObject) jsonObject.get("data");

            Logger.i("payType----" + payType);
            // payType here is the parameter that pay() passed through Request.payHttps, not the
            // static dialog selection.
            if (payType == 3) {
                cashierPay(payInfo);
            } else if (payType == 4) {
                // payType 4 builds a PayInfo for TikTokPayTask. Only the order id and the notify
                // URL come from the reply; the amount, description and product come from
                // AuthManager.payDataMap.
                String platformOrderId = payInfo.getString("platformOrderId");
                payInfo.getString("orderId");
                String callbackUrl = payInfo.getString("notifyUrl");

                PayInfo tikTokPayInfo = new PayInfo();

                String gameAppId = XgSdk.config.getGameAppId();
                // payMoney must be a whole-number string, or parseInt throws. It is multiplied by
                // 100 for setAmountInCent, so "6" gives 600, and values above 21474836 overflow
                // the int.
                int payMoney = Integer.parseInt(AuthManager.payDataMap.get("payMoney"));
                String payDesc = AuthManager.payDataMap.get("payDesc");
                String productId = AuthManager.payDataMap.get("productId");
                String productName = AuthManager.payDataMap.get("productName");

                tikTokPayInfo.setAmountInCent(payMoney * 100);
                tikTokPayInfo.setCallbackUrl(callbackUrl);
                tikTokPayInfo.setCpOrderId(platformOrderId);
                tikTokPayInfo.setExtraInfo(gameAppId);     //游戏方的透传参数
                tikTokPayInfo.setProductDesc(payDesc);
                tikTokPayInfo.setProductId(productId);
                tikTokPayInfo.setProductName(productName);
                tikTokPayInfo.setSdkOpenId(XgSdk.config.getPlatform_id());

                payActivity.runOnUiThread(new TikTokPayTask(tikTokPayInfo));
            } else if (payType == 5) {
                // The H5 reply is read with the key "userId", while the branch below reads
                // "UserId".
                String platformOrderId = payInfo.getString("platformOrderId");
                String threeOrderId = payInfo.getString("threeOrderId");
                String gameAppId = payInfo.getString("GameAppId");
                String h5Url = payInfo.getString("h5Url");
                String userId = payInfo.getString("userId");
                // Reset so that the 4.4.3/4.4.4 redirect in openWebView runs once for this order.
                firstH5Load = true;
                orderParams.put("userId", userId);
                orderParams.put("threeOrderId", threeOrderId);
                orderParams.put("gameAppId", gameAppId);
                orderParams.put("platformOrderId", platformOrderId);
                openWebView(h5Url, payType);
            } else {
                // Every remaining payType stores the same four identifiers. Only 1 and 2 then
                // start a payment; any other value stops after storing them.
                String platformOrderId = payInfo.getString("platformOrderId");
                String threeOrderId = payInfo.getString("threeOrderId");
                String gameAppId = payInfo.getString("GameAppId");
                String userId = payInfo.getString("UserId");
                orderParams.put("userId", userId);
                orderParams.put("threeOrderId", threeOrderId);
                orderParams.put("gameAppId", gameAppId);
                orderParams.put("platformOrderId", platformOrderId);

                if (payType == 1) {
                    String aliPayOrder = payInfo.getString("alipay");

                    Logger.i("XgSdk aliPay---" + aliPayOrder);

                    // payV2 runs on its own thread, and its result map, tagged with payType, goes
                    // to payMessageHandler. That handler queries AliCheckOrder on success and
                    // notifies payCallbackHandler.
                    Runnable payAliPayRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(payActivity);
                            Map<String, String> result = alipay.payV2(aliPayOrder, true);
                            result.put("payType", String.valueOf(payType));

                            Logger.i(result.toString());

                            Message msg = Message.obtain();
                            msg.what = Constants.ALI_SDK_PAY_FLAG;
                            msg.obj = result;
                            payMessageHandler.sendMessage(msg);
                        }
                    };

                    Thread payThread = new Thread(payAliPayRunnable);
                    payThread.start();
                } else if (payType == 2) {
                    // WeChat app pay builds the PayReq directly from the reply fields, unlike
                    // getSign, which reads them from wxOrderParams.
                    PayReq req = new PayReq();
                    req.appId = Constants.WX_APP_ID;
                    req.packageValue = "Sign=WXPay";
                    req.partnerId = payInfo.getString("MchId");
                    req.prepayId = payInfo.getString("wxpay");
                    req.nonceStr = payInfo.getString("nonceStr");
                    req.timeStamp = payInfo.getString("timestamp");
                    req.sign = payInfo.getString("Sign");
                    XgSdk.api.sendReq(req);
                }
            }
        } else {
            Logger.i((String) jsonObject.get("msg"));
        }
    }

    /**
     * 发送下单请求
     *
     * @param activity              激活活动
     * @param payType 支付类型
     * @param orderParam            订单信息
     * @param callbackHandler       支付结果回调信息
     * @param orderResultMessageHandler   请求下单结果回调信息
     */
    public static void pay(Activity activity, final int payType, final Map<String, String> orderParam, Handler callbackHandler,
                           final Handler orderResultMessageHandler) {
        // These fields are stored first because the reply arrives later in orderResult, and every
        // later check reads them. A second call replaces them while the first order is still in
        // flight.
        payActivity = activity;
        payCallbackHandler = callbackHandler;
        payResultHandle = orderResultMessageHandler;

        // For example, payType 2 posts to the second base plus "preGenOrder"; only payType 5 uses
        // "preH5Order".
        String payUrl = payBaseUrls[payType - 1] + "preGenOrder";
        if (payType == 5) {
            payUrl = payBaseUrls[payType - 1] + "preH5Order";
        }

        // The reply handler is named by class and method strings, with payType as its extra
        // argument, so renaming orderResult breaks the link without a compile error.
        Request.payHttps(payUrl, "post", orderParam, "com.evsanex.sdk.XgPay", "orderResult", payType, null);
    }

    /**
     * 内部请求下单
     *
     * @param activity          激活活动
     * @param payType  支付类型
     * @param orderParam        订单信息
     * @param callbackHandler   支付结果回调信息
     * @param payMessageHandler 请求下单结果回调信息
     */
    public static void internalPay(Activity activity, int payType, final Map<String, String> orderParam, Handler callbackHandler,
                                   final Handler payMessageHandler) {
        // No order is placed until LoginData holds a non-empty gameUserId and orderParam is
        // non-null; both failures are only logged. The payMessageHandler parameter shadows the
        // static field of the same name and reaches pay() as the order-result handler.
        String gameUserId = LoginData.getInstance().gameUserId;
        if (!Utils.isEmpty(gameUserId)) {
            if (orderParam != null) {
                // Writes into the caller's map, so orderParam must be mutable. These values
                // replace any keys of the same name that the caller set.
                orderParam.put("gameAppId", XgSdk.config.getGameAppId());
                orderParam.put("userId", LoginData.getInstance().gameUserId);
                orderParam.put("channelKey", XgSdk.config.getChannel());
                orderParam.put("openId", XgSdk.config.getPlatform_id());
                orderParam.put("deviceType", "0");
                orderParam.put("openAppId", Constants.WX_APP_ID);
                pay(activity, payType, orderParam, callbackHandler, payMessageHandler);
            } else {
                Logger.i("订单参数不能为空");
            }
        } else {
            Logger.i("请先进行游戏id绑定");
        }
    }

    /**
     * 聚合支付
     *
     * @param cashierPayInfo 下单接口返回的支付信息
     */
    public static void cashierPay(JSONObject cashierPayInfo) {
        try {
            // Adds the mer_key field to the reply's data object. The whole object is then passed
            // as a JSON string to PayUtil.CashierPayMulti together with payActivity.
            cashierPayInfo.put("mer_key", "");
        } catch (Exception e) {
            e.getStackTrace();
        }

        PayUtil.CashierPayMulti(payActivity, cashierPayInfo.toString());
    }

    /**
     * 查询微信订单
     */
    public static void wxCheckOrder() {
        // Always queries the second (WeChat) base with the stored orderParams and names
        // wxCheckOrderResult as the reply handler, so it reports on whichever order orderResult
        // stored last.
        Request.payHttps(payBaseUrls[1] + "wxCheckOrder", "post", orderParams, "com.evsanex.sdk.XgPay",
                "wxCheckOrderResult", 2, null);
    }

    /**
     * Turns the check reply into a WX_SDK_PAY_FLAG message: code 0 gives "success" and any other
     * code gives "fail", and orderInfo carries the stored identifiers. code must be an integer and
     * msg a string, or the casts throw ClassCastException.
     */
    public static void wxCheckOrderResult(String response, int payType) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int responseCode = (int) jsonObject.get("code");
        String responseMsg = (String) jsonObject.get("msg");

        Logger.i(responseMsg);

        if (payCallbackHandler != null) {
            Message message = Message.obtain();
            message.what = Constants.WX_SDK_PAY_FLAG;
            Bundle data = new Bundle();
            String result = responseCode == 0 ? "success" : "fail";
            data.putString("result", result);
            data.putString("orderInfo", orderParams.toString());
            message.setData(data);
            payCallbackHandler.sendMessage(message);

        }
    }

    /**
     * 查询订单
     */
    public static void checkOrder(int payType) {
        // Only payType 5 maps to a query method, WxH5CheckOrder on the fifth base. For any other
        // payType, methodName stays empty and nothing is sent.
        String methodName = "";
        if (payType == 5) {
            methodName = "WxH5CheckOrder";
        }
        if (!Utils.isEmpty(methodName)) {
            Request.payHttps(payBaseUrls[payType - 1] + methodName, "post", orderParams, "com.evsanex.sdk.XgPay",
                    "checkOrderResult", payType, null);
        }
    }

    /**
     * 查询订单结果
     *
     * @param response 查询接口返回的数据
     * @throws JSONException 返回数据解析失败
     */
    public static void checkOrderResult(String response, int payType) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        Logger.i((String) jsonObject.get("msg"));

        // Unlike wxCheckOrderResult, this passes the raw code and msg on, under "code" and
        // "payMsg", instead of success or fail, along with the identifiers under
        // "checkOrderParam". getInt and getString throw if either field is missing.
        if (payCallbackHandler != null) {
            Message message = Message.obtain();
            message.what = Constants.WX_SDK_PAY_H5_FLAG;
            Bundle data = new Bundle();
            data.putInt("code", jsonObject.getInt("code"));
            data.putString("payMsg", jsonObject.getString("msg"));
            data.putString("checkOrderParam", orderParams.toString());
            message.setData(data);
            payCallbackHandler.sendMessage(message);
        }
    }

    /**
     * 获取微信调起支付信息
     *
     * @param response 签名接口返回的数据
     * @throws JSONException 返回数据解析失败
     */
    public static void getSign(String response, int payType) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        // A reply with a "data" array counts as success, and the serial_no of its first element
        // becomes the PayReq signature; an empty array makes getJSONObject(0) throw. Without
        // "data", any code and message are only logged.
        if (jsonObject.has("data")) {
            JSONArray responseData = jsonObject.getJSONArray("data");
            String sign = responseData.getJSONObject(0).getString("serial_no");
            Logger.i("sign---" + sign);
            Logger.i("wxOrderParam---" + wxOrderParams.toString());

            PayReq req = new PayReq();
            req.appId = Constants.WX_APP_ID;
            req.packageValue = "Sign=WXPay";
            req.partnerId = wxOrderParams.get("mchId");
            req.prepayId = wxOrderParams.get("wxpay");
            req.nonceStr = wxOrderParams.get("nonceStr");
            // String.valueOf turns a missing timeStamp entry into the text "null" rather than
            // null.
            req.timeStamp = String.valueOf(wxOrderParams.get("timeStamp"));
            req.sign = sign;
            XgSdk.api.sendReq(req);
        } else {
            if (jsonObject.has("code")) {
                Logger.i("code---" + (int) jsonObject.get("code"));
            }
            if (jsonObject.has("message")) {
                Logger.i("message---" + jsonObject.get("message"));
            }
        }
    }

    /**
     * 支付宝授权登录
     *
     * @param activity 当前活动
     */
    public void authV2(final Activity activity) {
        // Unlike the static methods, this is an instance method. It runs AuthTask.authV2 on a new
        // thread and posts the result map to payMessageHandler with ALI_SDK_AUTH_FLAG, where the
        // map is parsed into an AliAuthResult.
        Runnable authRunnable = new Runnable() {

            @Override
            public void run() {
                String authInfo = "";
                AuthTask authTask = new AuthTask(activity);
                Map<String, String> result = authTask.authV2(authInfo, true);
                Message msg = Message.obtain();
                msg.what = Constants.ALI_SDK_AUTH_FLAG;
                msg.obj = result;
                payMessageHandler.sendMessage(msg);
            }
        };
        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }

    /**
     * 支付弹窗
     * @param context 激活活动
     * @param orderParam 订单参数
     * @param payCallbackHandler 支付回调句柄
     */
    public static void payDialog(Activity context, Map<String, String> orderParam, Handler payCallbackHandler) {
        LayoutInflater inflater = context.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_pay_type, null);
        weChatSelectIcon = dialogView.findViewById(R.id.iv_buy_weichat_select);
        aliPaySelectIcon = dialogView.findViewById(R.id.iv_buy_alipay_select);
        // The click listener below handles the first four of these ids: the WeChat row, the Alipay
        // row, the confirm button and the pay_dialog view.
        PayTypeDialog payTypeDialog = new PayTypeDialog(context, dialogView,
                new int[]{R.id.pay_weichat, R.id.pay_ali, R.id.tv_confirm, R.id.pay_dialog, R.id.pay_title});

        if (!payTypeDialog.isShowing()) {
            payTypeDialog.show();
        }
        payTypeDialog.setCanceledOnTouchOutside(true);
        payTypeDialog.onBottomItemClickListener = new PayTypeDialog.BottomItemClickListener() {
            @Override
            public void onBottomItemClick(PayTypeDialog alertDialog, View v) {
                int viewId = v.getId();
                if (viewId == R.id.pay_weichat) {
                    // Clicking the row that is already selected does nothing. Otherwise the icons
                    // swap and the static payType changes, for example from 2 to 1 for the Alipay
                    // row.
                    if (2 != payType) {
                        weChatSelectIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.pay_select));
                        aliPaySelectIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.pay_unselect));
                        payType = 2;
                    }
                } else if (viewId == R.id.pay_ali) {
                    if (1 != payType) {
                        weChatSelectIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.pay_unselect));
                        aliPaySelectIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.pay_select));
                        payType = 1;
                    }
                } else if (viewId == R.id.tv_confirm) {
                    //发送请求
                    try {
                        // Exceptions from startPay are caught so that the reset and cancel below
                        // still run.
                        AuthManager.startPay(context, payType, orderParam, payCallbackHandler);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Resetting before cancel means the next payDialog starts at DEFAULT_PAY_TYPE,
                    // whatever was chosen here.
                    payType = DEFAULT_PAY_TYPE;
                    alertDialog.cancel();
                } else if (viewId == R.id.pay_dialog) {
                    payType = DEFAULT_PAY_TYPE;
                    alertDialog.cancel();
                }
            }
        };
    }
}
