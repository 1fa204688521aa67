/*
 * Robolectric tests for the payment entry points of XgSdk by payType: 1, 2, 3 and 5, plus the
 * method chooser dialog, order checks, signing, the mini program launch and startSandPay. Before
 * each test a bound login is saved and init runs, and every message the SDK sends to handler h is
 * copied into msgs, where msg() waits for it. The test server supplies the order data that each
 * test compares with what the SDK sent on.
 */
package com.evsanex.sdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.content.pm.*;
import android.database.Cursor;
import android.net.Uri;
import android.os.*;
import android.widget.ImageView;
import androidx.core.content.FileProvider;
import com.evsanex.sdk.auth.AuthManager;
import com.evsanex.sdk.login.LoginData;
import com.evsanex.sdk.login.result.XgPayCallback;
import com.evsanex.sdk.pay.BottomViewDialog;
import com.pay.paytypelibrary.base.*;
import com.sand.sandbao.spsdock.SpsDock;
import java.util.*;
import org.json.JSONObject;
import org.junit.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

public class PayTest extends SdkTestBase {
    /**
     * Copies are kept because a Looper recycles each Message after dispatch, which would clear the
     * original.
     */
    final List<Message> msgs = new ArrayList<>();
    Handler h;
    Map<String, String> p;
    String[] mini;

    // Alipay's calls to its hosts, from its late threads too, hit a closed local port.
    @BeforeClass
    public static void offline() {
        for (String s : new String[]{"http", "https"}) {
            System.setProperty(s + ".proxyHost", "127.0.0.1");
            // Port 1 on the loopback has nothing listening, so every proxied connection fails at
            // once.
            System.setProperty(s + ".proxyPort", "1");
        }
    }

    @Before
    public void bound() {
        // A saved login with a game user id lets init finish, so the pay calls are allowed to go
        // on.
        activity.getSharedPreferences("login", 0).edit().putString("loginSuccessData",
                "{\"uniqueId\":\"u42\",\"authType\":1,\"gameUserId\":\"g7\"}").commit();
        XgSdk.init(activity, config(2), init);
        h = new Handler(getMainLooper()) {
            public void handleMessage(Message m) { msgs.add(Message.obtain(m)); }
        };
        // A mutable copy, because cashierPay expects the SDK to put keys into this map and Map.of
        // would refuse the put.
        p = new HashMap<>(Map.of("payMoney", "6", "payDesc", "d", "productId", "p1", "productName", "gem"));
        // Cleared so that the wait in cashierPay sees only this test's order.
        PayUtil.lastOrder = null;
    }

    @After
    public void quitLoopers() {
        // Handler threads that a test started would otherwise keep running into the next test.
        for (Looper l : ShadowLooper.getAllLoopers()) if (l != getMainLooper()) l.quit();
    }

    /**
     * n counts from 1; waits for the nth message, checks its what code and returns its data.
     */
    Bundle msg(int n, int what) {
        waitFor(() -> msgs.size() >= n);
        assertEquals(what, msgs.get(n - 1).what);
        return msgs.get(n - 1).getData();
    }

    // WeChat as the real open SDK looks for it.
    void weChat() throws Exception {
        PackageInfo wx = new PackageInfo();
        ApplicationInfo a = wx.applicationInfo = new ApplicationInfo();
        wx.packageName = a.packageName = "com.tencent.mm";
        (a.metaData = new Bundle()).putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.Pay");
        wx.signatures = new Signature[]{new Signature((String) ReflectionHelpers.getStaticField(
                Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"))};
        shadowOf(activity.getPackageManager()).installPackage(wx);
        ShadowContentResolver.registerProviderInternal("com.tencent.mm.sdk.comm.provider", new FileProvider() {
            public Cursor query(Uri u, String[] c, String s, String[] a, String o) {
                // Only queries on a "Mini" path keep their selection args, which hmHwWxAndSandPay
                // then checks.
                if (u.getPath().contains("Mini")) mini = a;
                return null;
            }
        });
        XgSdk.registerWX(activity, "wxapp", "secret");
    }

    String payReq(String... keys) {
        // The pay request is sent from another thread, so this waits for the started activity
        // before taking it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent i = shadowOf(activity).getNextStartedActivity();
        String r = i.getComponent().getPackageName();
        // Each named key is read from its _wxapi_payreq_ extra, and the values are joined after
        // the package name with single spaces.
        for (String k : keys) r += " " + i.getStringExtra("_wxapi_payreq_" + k);
        return r;
    }

    int icon(int id) {
        return shadowOf(((ImageView) ShadowDialog.getLatestDialog().findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The ids are clicked in order on the latest dialog, and the method reports whether that
     * dialog is still open.
     */
    boolean click(int... ids) {
        var d = ShadowDialog.getLatestDialog();
        for (int id : ids) d.findViewById(id).performClick();
        return d.isShowing();
    }

    @Test
    public void aliPay() throws Exception {
        XgSdk.pay(activity, 1, p, h);
        var b = msg(1, 1);
        // PayTask's 3 s repeat guard vs Robolectric's clock: 5000.
        assertEquals("5000", new JSONObject(b.getString("result")).getString("resultStatus"));
        assertEquals(server.lastOrder().getString("platformOrderId"), XgPay.orderParams.get("platformOrderId"));
        assertEquals(XgPay.orderParams.toString(), b.getString("orderInfo"));
        Thread.sleep(300);
        // The 300 ms pause shows that a 5000 result starts no order check.
        assertEquals(0, server.requestCount("/zfbpay/AliCheckOrder"));
        // A 9000 result sent to payMessageHandler is passed on to h and starts exactly one order
        // check.
        XgPay.payMessageHandler.obtainMessage(1, Map.of("resultStatus", "9000", "payType", "1")).sendToTarget();
        assertTrue(msg(2, 1).getString("result").contains("9000"));
        waitFor(() -> server.requestCount("/zfbpay/AliCheckOrder") > 0);
        assertEquals(1, server.requestCount("/zfbpay/AliCheckOrder"));
    }

    @Test
    public void weChatPay() throws Exception {
        weChat();
        XgSdk.pay(activity, 2, p, h);
        String req = payReq("partnerid", "prepayid", "noncestr", "timestamp", "sign");
        var o = server.lastOrder();
        // The server fields map to the request: MchId to partnerid, wxpay to prepayid, nonceStr to
        // noncestr, timestamp to timestamp and Sign to sign.
        assertEquals(String.join(" ", "com.tencent.mm", o.getString("MchId"), o.getString("wxpay"),
                o.getString("nonceStr"), o.getString("timestamp"), o.getString("Sign")), req);
    }

    @Test
    public void cashierPay() throws Exception {
        LoginData.getInstance().gameUserId = null;
        XgSdk.pay(activity, 3, p, h);
        // Without a game user id, the cashier pay leaves the map untouched.
        assertNull(p.get("userId"));
        LoginData.getInstance().setGameUserId("g7");
        XgSdk.pay(activity, 3, p, h);
        assertSame(p, AuthManager.payDataMap);
        // The SDK adds its fields to the caller's own map: the game id, the channel, the saved
        // uniqueId as openId, and deviceType 0.
        assertEquals("g7 TTtest u42 0", String.join(" ", p.get("userId"), p.get("channelKey"), p.get("openId"), p.get("deviceType")));
        waitFor(() -> PayUtil.lastOrder != null);
        var o = new JSONObject(PayUtil.lastOrder);
        assertEquals("", o.getString("mer_key"));
        assertEquals(server.lastOrder().getString("mer_order_no"), o.getString("mer_order_no"));
        // The built order carries the server's mer_order_no and an empty mer_key, after exactly
        // one preGenOrder request.
        assertEquals(1, server.requestCount("/sdbpay/preGenOrder"));
    }

    @Test
    public void h5Pay() {
        XgSdk.pay(activity, 5, p, h);
        waitFor(() -> XgPay.mWebView != null);
        var d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof BottomViewDialog && d.isShowing());
        var w = XgPay.mWebView;
        assertEquals(server.lastOrder().getString("h5Url"), shadowOf(w).getLastLoadedUrl());
        // The H5 page is loaded with a fixed Referer header.
        assertEquals("http://www.studio.example", shadowOf(w).getLastAdditionalHttpHeaders().get("Referer"));
        for (String url : new String[]{"weixin://wap/pay?p=1", "alipays://platformapi/startapp"}) {
            // Pay scheme URLs are taken over by the client (true) and handed to a VIEW intent, not
            // loaded in the WebView.
            assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url));
            var i = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW + url, i.getAction() + i.getDataString());
        }
        d.dismiss();
        var b = msg(1, 4);
        // Closing the page reports what 4 with code 1, "unpaid", and clears mWebView, so the next
        // pay builds a new dialog.
        assertEquals("1 unpaid", b.getInt("code") + " " + b.getString("payMsg"));
        assertNull(XgPay.mWebView);
        XgSdk.pay(activity, 5, p, h);
        waitFor(() -> XgPay.mWebView != null);
        assertNotSame(d, ShadowDialog.getLatestDialog());
    }

    @Test
    public void payDialog() {
        XgSdk.payDialog(activity, p, h);
        // The WeChat option starts out selected.
        assertEquals(R.mipmap.pay_select, icon(R.id.iv_buy_weichat_select));
        click(R.id.pay_ali);
        assertEquals(R.mipmap.pay_select, icon(R.id.iv_buy_alipay_select));
        assertEquals(R.mipmap.pay_unselect, icon(R.id.iv_buy_weichat_select));
        click(R.id.pay_weichat);
        assertEquals(R.mipmap.pay_unselect, icon(R.id.iv_buy_alipay_select));
        // Confirming closes the dialog, sends one what 1 message and makes one /zfbpay/preGenOrder
        // request.
        assertFalse(click(R.id.pay_ali, R.id.tv_confirm));
        assertEquals(2, XgPay.payType);
        msg(1, 1);
        assertEquals(1, server.requestCount("/zfbpay/preGenOrder"));
        XgSdk.payDialog(activity, p, h);
        // pay_dialog closes the chooser without paying, and payType keeps its earlier value.
        assertFalse(click(R.id.pay_ali, R.id.pay_dialog));
        assertEquals(2, XgPay.payType);
    }

    @Test
    public void checkOrderAndGetSign() throws Exception {
        weChat();
        XgSdk.pay(activity, 2, p, h);
        payReq();
        XgPay.wxCheckOrder();
        // Before the server marks the order paid, the check sends what 3 with "fail".
        assertEquals("fail", msg(1, 3).getString("result"));
        server.markPaid((String) XgPay.orderParams.get("platformOrderId"));
        XgPay.wxCheckOrder();
        assertEquals("success", msg(2, 3).getString("result"));
        XgPay.checkOrder(5);
        // checkOrder(5) reports what 4 with code 0.
        assertEquals(0, msg(3, 4).getInt("code"));
        XgPay.wxOrderParams.putAll(Map.of("mchId", "m1", "wxpay", "wx9", "nonceStr", "n1", "timeStamp", "1700000000"));
        XgPay.getSign("{\"data\":[{\"serial_no\":\"S1\"},{\"serial_no\":\"S2\"}]}", 2);
        // The sign is the serial_no of the first entry in data, and prepayid and partnerid come
        // from wxOrderParams' wxpay and mchId.
        assertEquals("com.tencent.mm S1 wx9 m1", payReq("sign", "prepayid", "partnerid"));
        XgPay.getSign("{\"code\":1,\"message\":\"sign failed\"}", 2);
        // A response without data starts no pay request.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void hmWxAndSandPay() throws Exception {
        weChat();
        var o = new OrderInfo();
        o.setWxAppId("wxgb"); o.setGhOriId("gh_1"); o.setPathUrl("pages/pay?");
        o.setTokenId("t9"); o.setMiniProgramType("2"); o.setSandTn("tn1");
        XgSdk.startHmWxpay(activity, o);
        // The token is added to the path as token_id=, and the fifth argument is always "".
        assertArrayEquals(new String[]{"wxgb", "gh_1", "pages/pay?token_id=t9", "2", ""}, mini);
        var got = new ArrayList<String>();
        XgPayCallback cb = new XgPayCallback() {
            public void onSuccess(String s) { got.add("ok" + s); }
            public void onFailed(String s) { got.add("no" + s); }
        };
        for (String a : new String[]{"0001", "0000", "0002", "9"}) {
            SpsDock.answer = a;
            XgSdk.startSandPay(activity, o, cb);
        }
        // Only "0000" counts as success; every other answer goes to onFailed with the answer
        // string.
        assertEquals(List.of("no0001", "ok0000", "no0002", "no9"), got);
        shadowOf(getMainLooper()).idle();
        // One of the failures also posts a toast, which shows once the main looper runs.
        assertEquals("支付异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aliAuth() throws Exception {
        new XgPay().authV2(activity);
        // authV2 works off the main thread, so this polls up to 1000 times at 10 ms, about 10 s,
        // for a what 2 message.
        for (int i = 0; i < 1000 && !XgPay.payMessageHandler.hasMessages(2); i++) Thread.sleep(10);
        assertTrue(XgPay.payMessageHandler.hasMessages(2));
        shadowOf(getMainLooper()).idle();
    }
}
