/*
 * Drives the SDK's union sign-in, switch, logout and pay flows against the IUnionService and
 * GBCommonSDK classes shown here and the local BackendServer. Those classes answer from static
 * fields. Before calling XgSdk, a test signs an account in, sets whether real-name verification
 * passes, picks the account for the switch screen, or marks pay as paid. It then checks the Rec
 * object, which records every callback.
 */
package com.evsanex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.optional.union.api.IUnionService;
import com.bytedance.ttgame.tob.optional.union.api.account.UserInfoResult;
import com.evsanex.sdk.login.result.UnionLoginResult;
import com.evsanex.sdk.login.result.XgLoginCallback;
import com.evsanex.sdk.login.result.XgLogoutCallback;
import com.evsanex.sdk.login.result.XgPayCallback;
import com.evsanex.sdk.login.result.XgSwitchCallback;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class UnionModeTest extends SdkTestBase {

    /**
     * One recorder serves all four callback types. Its fields are never cleared, and both onFailed
     * overloads write msg. A later check on msg therefore sees whichever failure came last.
     */
    static class Rec implements XgLoginCallback, XgSwitchCallback, XgLogoutCallback, XgPayCallback {
        UnionLoginResult result;
        Integer code;
        String msg, paid;
        boolean out, done;

        public void onSuccess(UnionLoginResult r) { result = r; }
        public void onFailed(int c, String m) { code = c; msg = m; }
        public void onLogout() { out = true; }
        public void onSuccess() { done = true; }
        public void onSuccess(String id) { paid = id; }
        public void onFailed(String m) { msg = m; }
    }

    private final Rec rec = new Rec();

    /**
     * Always inits in mode 0 and signs in with token tok, then waits for the platform id. With
     * verified false the wait still ends, because the id is set before login fails, as the next
     * test relies on.
     */
    private void login(boolean verified) {
        IUnionService.realNameVerified = verified;
        XgSdk.init(activity, config(0), init);
        IUnionService.signIn("tok", "Nick", "http://img/a.png");
        XgSdk.login(activity, rec);
        waitFor(() -> XgSdk.config.getPlatform_id() != null);
    }

    /**
     * Posts a form straight to the server, outside the SDK, and asserts Code 0 in the reply;
     * setDoOutput makes the request a POST.
     */
    private void post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/play-platform/" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes());
        assertTrue(new String(c.getInputStream().readAllBytes()).contains("\"Code\":0"));
    }

    @Test
    public void loginVerifiesRealNameThenSucceeds() {
        login(true);
        assertEquals(XgSdk.config.getPlatform_id(), rec.result.getOpen_id());
        // The server builds these open ids as dy plus the first 16 hex digits of the token's MD5.
        assertTrue(rec.result.getOpen_id().startsWith("dy"));
        assertEquals("Nick", rec.result.getNickName());
        assertEquals("http://img/a.png", rec.result.getAvatarUrl());
        // No real-name data is stored for this open id yet, so the server answers age_type 0.
        assertEquals(0, rec.result.getAgeType());
        assertTrue(XgSdk.hasInit);
    }

    @Test
    public void failedVerificationFailsLoginRealNameOnRecordSkipsItAndFailuresReport() throws Exception {
        login(false);
        assertNull(rec.result);
        // With verification failing, IUnionService's -2 code and message reach the game's callback
        // unchanged, and hasInit stays false.
        assertEquals("-2 real-name verification failed", rec.code + " " + rec.msg);
        assertFalse(XgSdk.hasInit);

        String openId = XgSdk.config.getPlatform_id();
        // The next three posts bind a phone to the open id and store real-name data for it. The id
        // card's birth date 19900101 makes the user an adult, so is_adult is 1 and the server
        // answers age_type 2.
        post("sms/sendSms", "phone=13800000000");
        post("user/bindPhone", "unique_id=" + openId + "&phone=13800000000&code=" + server.smsCode("13800000000"));
        post("auth/realAuth", "unique_id=" + openId + "&user_name=Li&idcard=110101199001011234");
        // realNameVerified is still false, yet login is expected to succeed, because the server
        // now holds real-name data for this user.
        XgSdk.login(activity, rec);
        waitFor(() -> rec.result != null);
        assertEquals(2, rec.result.getAgeType());
        assertTrue(XgSdk.hasInit);

        // With no account signed in, IUnionService.login fails and its message lands in msg.
        IUnionService.account = null;
        XgSdk.login(activity, rec);
        assertEquals("not signed in", rec.msg);
        // An init error makes GBCommonSDK.init fail with code -1. That code is expected at the
        // game's init callback, not at rec.
        GBCommonSDK.initError = "down";
        XgSdk.login(activity, rec);
        assertEquals(-1, (int) init.failedCode);
    }

    @Test
    public void switchLoginSignsInTheChosenAccount() {
        IUnionService.realNameVerified = true;
        XgSdk.init(activity, config(1), init);
        // In mode 1, IUnionService.switchLogin takes this account, clears switchAccount and
        // reports success.
        IUnionService.switchAccount = UserInfoResult.success("tok2", "Neo", "av2");
        XgSdk.switchLogin(activity, rec);
        waitFor(() -> rec.result != null);
        assertEquals("Neo", rec.result.getNickName());
        assertEquals(XgSdk.config.getPlatform_id(), rec.result.getOpen_id());
        assertTrue(XgSdk.hasInit);
    }

    @Test
    public void logoutInsideSwitchClearsLoginAndNoAccountFails() {
        login(true);
        // No switch account is set but one is signed in, so IUnionService logs out on the switch
        // screen. The SDK is expected to call onLogout and clear both init flags.
        XgSdk.switchLogin(activity, rec);
        assertTrue(rec.out);
        assertFalse(XgSdk.hasInit);
        assertFalse(XgSdk.isInit.get());

        // Now no account is signed in, so the second switch fails.
        XgSdk.switchLogin(activity, rec);
        assertEquals("not signed in", rec.msg);
    }

    @Test
    public void logoutResetsLogin() {
        login(true);
        // IUnionService.logout clears the account and answers through onSuccess, which the SDK is
        // expected to pass on as the done callback.
        XgSdk.logout(activity, rec);
        assertTrue(rec.done);
        assertNull(IUnionService.account);
        assertFalse(XgSdk.hasInit);
        assertFalse(XgSdk.isInit.get());
    }

    @Test
    public void unionPayOrdersAndPaysInCents() {
        login(true);
        // The role id from uploadInit is expected as the order's UserId.
        XgSdk.uploadInit("g1");
        Map<String, String> params = new HashMap<>(Map.of("payMoney", "6", "productName", "Gem", "productId", "p1"));
        // payMoney 6 is expected as 600 cents in PayInfo, with the server's platform order id as
        // the cp order id. The first pay answers unpaid because IUnionService.paid is false.
        XgSdk.unionPay(activity, params, rec);
        waitFor(() -> rec.msg != null);
        assertEquals("unpaid", rec.msg);
        assertEquals(600, IUnionService.lastPayInfo.getAmountInCent());
        assertEquals("g1", server.lastOrder().getString("UserId"));
        assertEquals(server.lastOrder().getString("platformOrderId"), IUnionService.lastPayInfo.getCpOrderId());

        // The second pay makes a new order, P2 in a fresh server's numbering, and succeeds with
        // that order id. The request count confirms that two orders were made.
        IUnionService.paid = true;
        XgSdk.unionPay(activity, params, rec);
        waitFor(() -> rec.paid != null);
        assertEquals(server.lastOrder().getString("platformOrderId"), rec.paid);
        assertEquals(2, server.requestCount("/tiktokpay/preGenOrder"));
    }
}
