/*
 * Robolectric tests that drive the account flows through XgSdk's public entry points: the WeChat
 * login button, WeChat login followed by binding a phone number, binding a game user id, logout,
 * the privacy consent dialog and the customer service page. The tests check side effects through
 * the test server's request counts and issued SMS codes, through the "login" shared preferences
 * that the SDK also writes, and through the toasts and intents that Robolectric records.
 */
package com.evsanex.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evsanex.sdk.login.LoginData;
import com.evsanex.sdk.login.LoginHelper;
import com.evsanex.sdk.login.result.XgLogoutCallback;
import com.evsanex.sdk.login.result.XgPermissionAuthCallback;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.Function;

public class AccountJobsTest extends SdkTestBase {
    private static final String PHONE = "13800000001", PRIVACY = "https://s.example/privacy",
            AGREEMENT = "https://s.example/agreement";

    private String prefs(String key) {
        // The default is null, unlike Utils.getLocalLoginData, so a removed key can be checked
        // with assertNull.
        return activity.getSharedPreferences("login", 0).getString(key, null);
    }

    private View view(int id) {
        // This works only after an init call has built LoginHelper.loginView.
        return LoginHelper.loginView.findViewById(id);
    }

    private void storeLogin(String id) {
        // commit writes synchronously, so the saved login is in place before the next init reads
        // it, as it would be for a returning user.
        activity.getSharedPreferences("login", 0).edit().putString("loginSuccessData",
                "{\"uniqueId\":\"" + id + "\",\"authType\":1,\"loginType\":\"phone\"}").commit();
    }

    private String post(String path, String form) throws Exception {
        // setDoOutput makes this a POST with a form body sent straight to the test server, outside
        // the SDK.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes());
        return new String(c.getInputStream().readAllBytes());
    }

    @Test
    public void wxButtonSendsAuthRequestOnlyWhenWeChatIsInstalled() {
        XgSdk.registerWX(activity, "", "s");
        // An empty app id registers nothing, so XgSdk.api stays null.
        assertNull(XgSdk.api);
        XgSdk.registerWX(activity, "wxid1", "s");
        XgSdk.init(activity, config(2), init);
        // The agreement box is ticked first, because without it the WeChat button only shows a
        // tip.
        view(R.id.agree_btn).performClick();
        view(R.id.wx_login).performClick();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        // Without the WeChat package, the button shows only the toast saying WeChat is missing and
        // starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(wx);
        view(R.id.wx_login).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        // The auth request is rebuilt from the intent extras to check the scope and state the SDK
        // sent.
        SendAuth.Req req = new SendAuth.Req(sent.getExtras());
        assertEquals("snsapi_userinfo", req.scope);
        assertEquals("wx_sdk", req.state);
    }

    @Test
    public void wxLoginWithoutPhoneBindsOneThenLogsInAtOnce() {
        XgSdk.registerWX(activity, "wxid1", "s");
        XgSdk.init(activity, config(2), init);
        XgSdk.wxLogin("c1");
        // A WeChat account with no phone number hides phone_hide and leaves the phone form open,
        // and the open id is kept as threeId in loginRequestData so the bind step can send it.
        waitFor(() -> view(R.id.phone_hide).getVisibility() == View.GONE);
        String openId = LoginData.getInstance().threeId;
        assertEquals(openId, JSON.parseObject(prefs("loginRequestData")).getString("threeId"));
        assertEquals(View.VISIBLE, view(R.id.login_phone).getVisibility());
        ((TextView) view(R.id.phone_number)).setText(PHONE);
        view(R.id.phone_code_btn).performClick();
        // Waits until the server has issued a code for the number, then types that code in.
        waitFor(() -> server.smsCode(PHONE) != null);
        ((TextView) view(R.id.phone_code)).setText(server.smsCode(PHONE));
        view(R.id.phone_register).performClick();
        waitFor(() -> view(R.id.authentication).getVisibility() == View.VISIBLE);
        // Binding sends exactly one bindPhone request and moves the dialog on to the real-name
        // page.
        assertEquals(1, server.requestCount("/play-platform/user/bindPhone"));
        // Once a phone number is bound, the same WeChat code logs in straight away, and the open
        // id is saved with the login.
        XgSdk.wxLogin("c1");
        waitFor(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(openId, JSON.parseObject(prefs("loginSuccessData")).getString("threeId"));
        assertEquals(View.VISIBLE, view(R.id.authentication).getVisibility());
    }

    @Test
    public void bindGameUserIdBindsStoresAndCallsInitAgain() throws Exception {
        // Logs in against the server directly, so the saved login holds a unique_id that the
        // server knows.
        post("/play-platform/sms/sendSms", "phone=" + PHONE);
        storeLogin(JSON.parseObject(post("/play-platform/user/Login", "login_type=phone&unique_id=" + PHONE
                + "&code=" + server.smsCode(PHONE))).getJSONObject("Data").getString("unique_id"));
        XgSdk.bindGameUserId("g0");
        XgSdk.init(activity, config(2), init);
        // A saved login without a game user id still ends init with needGameId set.
        assertTrue(init.needGameId);
        XgSdk.bindGameUserId("");
        assertEquals("游戏id不能为空", ShadowToast.getTextOfLatestToast());
        // Only one Binding request is counted at the end, so of the "g0", empty and "g7" calls,
        // only one reached the server.
        XgSdk.bindGameUserId("g7");
        // A successful bind calls the init callback a second time, with the new id in the result,
        // in LoginData and in the saved JSON.
        waitFor(() -> init.successes == 2);
        assertFalse(init.needGameId);
        assertEquals("g7", init.result.getGameUserId());
        assertEquals("g7", LoginData.getInstance().gameUserId);
        assertEquals("g7", JSON.parseObject(prefs("loginSuccessData")).getString("gameUserId"));
        assertEquals(1, server.requestCount("/api/user/Binding"));
    }

    @Test
    public void logoutClearsLoginAndInitShowsDialogAgain() {
        storeLogin("u1");
        int[] calls = {0};
        XgLogoutCallback cb = new XgLogoutCallback() {
            public void onSuccess() {
                calls[0]++;
            }

            public void onFailed(int code, String msg) {
                calls[0] += 10;
            }
        };
        XgSdk.logout(activity, cb);
        XgSdk.init(activity, config(2), init);
        XgSdk.logout(activity, cb);
        // onFailed adds 10, so a total of 1 means exactly one onSuccess and no failure across the
        // two logout calls.
        assertEquals(1, calls[0]);
        assertNull(prefs("loginSuccessData"));
        XgSdk.init(activity, config(2), init);
        assertTrue(LoginHelper.loginView.isShowing());
        // The first init succeeded from the saved login; after logout, init shows the dialog again
        // and adds no success.
        assertEquals(1, init.successes);
    }

    @Test
    public void privacyDialogOpensLinksAndStoresAnswer() {
        Boolean[] got = {null};
        XgPermissionAuthCallback cb = agreed -> got[0] = agreed;
        XgSdk.permissionAuthorize(activity, PRIVACY, AGREEMENT, cb);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView desc = dialog.findViewById(R.id.auth_desc);
        Spanned text = (Spanned) desc.getText();
        // Finds the first character of the label, clicks the ClickableSpan that covers it, and
        // returns the data of the activity that the click started.
        Function<String, String> open = label -> {
            int i = text.toString().indexOf(label);
            text.getSpans(i, i + 1, ClickableSpan.class)[0].onClick(desc);
            return shadowOf(activity).getNextStartedActivity().getDataString();
        };
        assertEquals(AGREEMENT, open.apply("《用户协议》"));
        assertEquals(PRIVACY, open.apply("《隐私政策》"));
        dialog.onBackPressed();
        // The back key does not close the consent dialog, so only an answer closes it.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.auth_disagree).performClick();
        assertFalse(got[0]);
        assertFalse(dialog.isShowing());
        got[0] = null;
        XgSdk.permissionAuthorize(activity, PRIVACY, AGREEMENT, cb);
        // A stored refusal is reported at once and no new dialog is built.
        assertFalse(got[0]);
        assertSame(dialog, ShadowDialog.getLatestDialog());
        // Clearing the preferences forgets the stored answer, so the dialog shows again.
        activity.getSharedPreferences("login", 0).edit().clear().commit();
        XgSdk.permissionAuthorize(activity, PRIVACY, AGREEMENT, cb);
        ShadowDialog.getLatestDialog().findViewById(R.id.auth_agree).performClick();
        assertTrue(got[0]);
        assertEquals("true", prefs("permissionAuthorize"));
    }

    @Test
    public void customerServiceOpensPageWithBase64AppId() {
        XgSdk.init(activity, config(2), init);
        XgSdk.customerService(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Checks the exact page the VIEW intent opens, including the encoded gameAppId value.
        assertEquals("http://xxx/index.html?gameAppId=Z2FtZTE=", intent.getDataString());
    }
}
