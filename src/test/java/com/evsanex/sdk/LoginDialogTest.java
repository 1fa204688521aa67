/*
 * Robolectric tests that drive the login dialog through its views. They cover the agreement boxes
 * that gate each step, checks on the phone number and the 60 second code countdown, filling in the
 * code from an incoming SMS, the real-name step that finishes init, a saved login reused after a
 * restart, and a closed dialog reporting failure. Each test reads state through
 * LoginHelper.loginView, the test server's counts and issued codes, and the init callback object.
 */
package com.evsanex.sdk;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evsanex.sdk.login.LoginData;
import com.evsanex.sdk.login.LoginHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;

public class LoginDialogTest extends SdkTestBase {
    static final String PHONE = "13800138000", SMS = "/play-platform/sms/sendSms";

    /**
     * Answers queries in place of the SMS store: it keeps only the last inserted body and returns
     * it as a single row; MatrixCursor rejects a row whose length differs from the projection, so
     * it serves one-column queries.
     */
    public static class SmsProvider extends ContentProvider {
        String body;
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            c.addRow(new Object[] {body});
            return c;
        }
        public Uri insert(Uri u, ContentValues v) { body = v.getAsString("body"); return u; }
        public String getType(Uri u) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Every helper looks inside LoginHelper.loginView, so it is valid only after init has built
     * the dialog.
     */
    static View v(int id) { return LoginHelper.loginView.findViewById(id); }
    static TextView t(int id) { return (TextView) v(id); }
    static int shown(int id) { return v(id).getVisibility(); }
    static void click(int id) { v(id).performClick(); }
    static String toast() { return ShadowToast.getTextOfLatestToast(); }
    /**
     * All three agreement icons must show the same image, which shows that one box switches every
     * box.
     */
    static void icons(int res) {
        for (int id : new int[] {R.id.agree_icon, R.id.agree_icon1, R.id.agree_icon2})
            assertEquals(res, shadowOf(((ImageView) v(id)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void agreementGatesLoginAndSwitchesAllIcons() {
        XgConfig c = config(2);
        c.setNeedWxLogin(true);
        XgSdk.init(activity, c, init);
        // When WeChat login is enabled, a page for choosing the login method comes first.
        assertEquals(VISIBLE, shown(R.id.login_select));
        click(R.id.wx_login);
        // Without agreement, the login buttons show a tip instead of going on.
        assertEquals(VISIBLE, shown(R.id.agree_tip));
        click(R.id.phone_login);
        assertEquals(VISIBLE, shown(R.id.login_phone));
        t(R.id.phone_number).setText(PHONE);
        t(R.id.phone_code).setText("1");
        click(R.id.phone_register);
        assertEquals(VISIBLE, shown(R.id.agree_tip1));
        icons(R.mipmap.nodecide_bg);
        // Ticking any one box ticks all three and hides that step's tip.
        click(R.id.agree_btn1);
        icons(R.mipmap.icon_decide);
        assertEquals(INVISIBLE, shown(R.id.agree_tip1));
        // A second box toggles all of them back off.
        click(R.id.agree_btn2);
        icons(R.mipmap.nodecide_bg);
        click(R.id.agree_btn);
        icons(R.mipmap.icon_decide);
        click(R.id.phone_register);
        waitFor(() -> toast() != null);
        assertEquals("验证码错误", toast());
        // The wrong code "1" reaches the server once; the error clears the code field and init
        // gets no result.
        assertEquals(1, server.requestCount("/play-platform/user/Login"));
        assertEquals("", t(R.id.phone_code).getText().toString());
        assertNull(init.result);
        click(R.id.privacy_link);
        assertEquals("https://xxx/secret/index.html", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void codeButtonSendsOnlyValidNumbersAndCountsDown() {
        XgSdk.init(activity, config(2), init);
        assertEquals(VISIBLE, shown(R.id.login_phone));
        // Without WeChat login, the phone form opens directly and the third-party section is
        // hidden.
        assertEquals(GONE, shown(R.id.third_hide));
        t(R.id.phone_number).setText("1380013800");
        click(R.id.phone_code_btn);
        // Ten digits fail a local check, with a toast and no request.
        assertEquals("请输入正确的手机号", toast());
        t(R.id.phone_number).setText("1380013800a");
        // A letter passes the local length check, so each of the two clicks asks the server, which
        // rejects the format.
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            click(R.id.phone_code_btn);
            waitFor(() -> "手机号格式错误".equals(toast()));
        }
        t(R.id.phone_number).setText(PHONE);
        click(R.id.phone_code_btn);
        waitFor(() -> LoginHelper.smsCountdown != null);
        assertEquals("60s", t(R.id.phone_code_btn).getText().toString());
        // A click during the countdown sends nothing, so the total stays at 3 requests: two
        // rejected numbers and one valid one.
        click(R.id.phone_code_btn);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("30s", t(R.id.phone_code_btn).getText().toString());
        // 30 plus 31 seconds passes the full 60, so the label goes back to its idle text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("获取验证码", t(R.id.phone_code_btn).getText().toString());
        assertEquals(3, server.requestCount(SMS));
    }

    @Test
    public void smsLoginThenRealNameEndsInitAndIsRemembered() {
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        XgSdk.init(activity, config(2), init);
        click(R.id.agree_btn1);
        t(R.id.phone_number).setText(PHONE);
        click(R.id.phone_code_btn);
        waitFor(() -> server.smsCode(PHONE) != null);
        ContentValues sms = new ContentValues();
        sms.put("body", server.smsText(PHONE));
        sms.put("date", System.currentTimeMillis());
        activity.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
        activity.getContentResolver().notifyChange(Uri.parse("content://sms"), null);
        waitFor(() -> server.smsCode(PHONE).equals(t(R.id.phone_code).getText().toString()));
        click(R.id.phone_register);
        waitFor(() -> shown(R.id.authentication) == VISIBLE);
        String uid = JSONObject.parseObject(activity.getSharedPreferences("login", 0)
                .getString("loginSuccessData", "{}")).getString("uniqueId");
        // Logging in alone does not finish init; the real-name step is still to come.
        assertNull(init.result);
        // The box is already ticked from agree_btn1, so this click clears it and auth_btn only
        // shows the tip.
        click(R.id.agree_btn2);
        click(R.id.auth_btn);
        assertEquals(VISIBLE, shown(R.id.agree_tip2));
        click(R.id.agree_btn2);
        click(R.id.auth_btn);
        assertEquals("姓名或身份证号不能为空", toast());
        t(R.id.user_name).setText("张三");
        t(R.id.id_card).setText("110101199001011234");
        click(R.id.auth_btn);
        waitFor(() -> init.result != null);
        assertEquals(uid, init.result.getUniqueId());
        assertTrue(uid.startsWith("u"));
        assertEquals(1, init.result.getAuthType());
        // The age comes from the birth date inside the ID number: digits 7 to 14 are 19900101,
        // which is the first day of 1990.
        assertEquals(Period.between(LocalDate.of(1990, 1, 1), LocalDate.now()).getYears(), init.result.getAge());
        assertTrue(init.needGameId);
        assertFalse(LoginHelper.loginView.isShowing());
        assertNull(init.failedCode);

        // A second init in the same run adds no success and asks for a game id to be bound.
        XgSdk.init(activity, config(2), init);
        assertEquals(1, init.successes);
        assertEquals("请绑定游戏id", toast());

        // Resetting these statics is like a cold start: init then succeeds from the saved login
        // without building any dialog.
        XgSdk.isInit.set(false);
        XgSdk.hasInit = false;
        LoginData.loginData = null;
        LoginHelper.loginView = null;
        XgSdk.init(activity, config(2), init);
        assertEquals(2, init.successes);
        assertEquals(uid, init.result.getUniqueId());
        assertNull(LoginHelper.loginView);
    }

    @Test
    public void closingBeforeSuccessFailsAndInitRunsAgain() {
        XgSdk.init(activity, config(2), init);
        LoginHelper.loginView.cancel();
        // The failure is posted, so the main looper must run before failedCode is set.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(1), init.failedCode);
        activity.getSharedPreferences("login", 0).edit()
                .putString("loginSuccessData", "{\"uniqueId\":\"u7\",\"authType\":0}").commit();
        XgConfig c = config(2);
        c.setPrivacyLink("https://game.example/privacy");
        XgSdk.init(activity, c, init);
        assertTrue(LoginHelper.loginView.isShowing());
        assertEquals(VISIBLE, shown(R.id.authentication));
        assertEquals(GONE, shown(R.id.login_phone));
        // A privacy link set in the config replaces the default one.
        click(R.id.privacy_link2);
        assertEquals("https://game.example/privacy", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
