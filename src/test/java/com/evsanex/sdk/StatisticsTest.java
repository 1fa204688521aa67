/*
 * Checks the SDK's log uploads against the records BackendServer keeps in each logstore. These
 * cover the init record with its device ids and new-user flag, ad logs, events queued before init,
 * the online timer's "o" event, and uploads that must be dropped. Each test writes a login record
 * into the "login" shared preferences before XgSdk.init, so the SDK starts from a stored login.
 * Uploads travel over HTTP on other threads. A test therefore either waits for a record count
 * through logs, or sleeps and then checks that no further records came.
 */
package com.evsanex.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.bytedance.ttgame.tob.optional.union.api.IUnionService;
import com.evsanex.sdk.common.Constants.AdType;
import com.evsanex.sdk.login.result.UnionLoginResult;
import com.evsanex.sdk.login.result.XgLoginCallback;
import com.evsanex.sdk.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class StatisticsTest extends SdkTestBase {

    /**
     * extra is spliced in just before the closing brace, so it must begin with a comma. commit()
     * writes synchronously, so the record is in place before init reads it.
     */
    private void login(String extra, String createTime) {
        activity.getSharedPreferences("login", 0).edit().putString("loginSuccessData",
                "{\"uniqueId\":\"u1\",\"authType\":1,\"createTime\":\"" + createTime + "\"" + extra + "}").commit();
    }

    /**
     * Uses the same pattern as the stored createTime. A createTime of now makes the init record's
     * new flag true, and a 2020 time makes it false.
     */
    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * Waits for at least n records, then returns a copy of all of them, which can hold more than
     * n.
     */
    private List<Map<String, String>> logs(String store, int n) {
        waitFor(() -> server.logs(store).size() >= n);
        return server.logs(store);
    }

    /**
     * Grants READ_PHONE_STATE and sets the device id so that an IMEI can be read. Its MD5 is
     * expected in field i outside union mode, and an empty i in union mode.
     */
    private void imei() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("imei1");
    }

    /**
     * Advances the main looper's clock by 10 seconds and runs the delayed tasks that fall due,
     * which is how the test drives the online timer. The sleep then lets the resulting upload
     * reach the server.
     */
    private static void tick() throws InterruptedException {
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        Thread.sleep(300);
    }

    @Test
    public void uploadInitSendsRecordQueuedItemsAndOnlineTimer() throws Exception {
        login("", now());
        // A MAC of aa:bb:cc:dd:ee:0f is expected in field m as the MD5 of AABBCCDDEE0F, upper case
        // with the colons removed.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("aa:bb:cc:dd:ee:0f");
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // The MD5 of this id is expected in field n.
        Settings.System.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "aid1");
        imei();
        // These calls come before init. Both lv events are expected to go out with the role id
        // once uploadInit runs. Of the two ad values, only the last one, 2.0, is expected, as a
        // single record.
        XgSdk.uploadEvent("lv");
        XgSdk.uploadEvent("lv");
        XgSdk.uploadAdLog(AdType.VIDEO, "1.5");
        XgSdk.uploadAdLog(AdType.VIDEO, "2.0");
        // Expected back unchanged in field a.
        XgSdk.getInstance().OnIdsAvalid("ids1");

        XgSdk.init(activity, config(2), init);
        XgSdk.uploadInit("role9");

        Map<String, String> r = logs("init", 1).get(0);
        assertEquals("role9", r.get("u"));
        assertEquals("com.game", r.get("p"));
        assertEquals("1.0", r.get("v"));
        assertEquals("TTtest", r.get("c"));
        assertEquals("sub1", r.get("s"));
        assertEquals("u1", r.get("f"));
        assertEquals(Utils.md5("aid1"), r.get("n"));
        assertEquals(Utils.md5("AABBCCDDEE0F"), r.get("m"));
        assertEquals(Utils.md5("imei1"), r.get("i"));
        assertEquals("ids1", r.get("a"));
        // createTime is now, so the user counts as new.
        assertEquals("true", r.get("new"));
        Map<String, String> ad = logs("ad_log", 1).get(0);
        assertEquals("2.0", ad.get("e"));
        // AdType.VIDEO is expected as t=1; BANNER in the next test gives t=3.
        assertEquals("1", ad.get("t"));
        assertEquals("role9", ad.get("u"));
        for (Map<String, String> e : logs("event", 2)) {
            assertEquals("lv", e.get("k"));
            assertEquals("role9", e.get("u"));
        }

        // The first 10-second tick adds the online event o as the third event.
        tick();
        assertEquals("o", logs("event", 3).get(2).get("k"));
        // While paused, a tick adds no o event; after onResume the next tick adds the fourth.
        XgSdk.onPause();
        tick();
        assertEquals(3, server.logs("event").size());
        XgSdk.onResume();
        tick();
        assertEquals("o", logs("event", 4).get(3).get("k"));
        // A second uploadInit sends a new init record with the new role. The counts after the
        // sleep show that it resends no queued event or ad log and adds no o event.
        XgSdk.uploadInit("role10");
        assertEquals("role10", logs("init", 2).get(1).get("u"));
        Thread.sleep(300);
        assertEquals(4, server.logs("event").size());
        assertEquals(1, server.logs("ad_log").size());
    }

    @Test
    public void uploadsCarryGameUserId() {
        // The stored gameUserId is expected in field u of every upload, without any uploadInit
        // call.
        login(",\"gameUserId\":\"g7\"", now());
        XgSdk.init(activity, config(2), init);

        XgSdk.uploadEvent("boss");
        XgSdk.uploadAdLog(AdType.BANNER, "0.3");
        // This call is expected to add its own ad_log record without an e value, beside the banner
        // record, so exactly one of the two records carries e.
        XgSdk.uploadAdRewardVerify();

        Map<String, String> e = logs("event", 1).get(0);
        assertEquals("boss", e.get("k"));
        assertEquals("g7", e.get("u"));
        List<Map<String, String>> ads = logs("ad_log", 2);
        for (Map<String, String> ad : ads) {
            assertEquals("g7", ad.get("u"));
            assertEquals("true", ad.get("new"));
            if (ad.containsKey("e")) {
                assertEquals("0.3", ad.get("e"));
                assertEquals("3", ad.get("t"));
            }
        }
        assertEquals(1, ads.stream().filter(a -> a.containsKey("e")).count());
    }

    @Test
    public void droppedUploadsAndOldUser() throws Exception {
        login("", "2020-01-01 09:00:00");
        // This call comes before init and is expected to be lost: only the later r1 record reaches
        // the server.
        XgSdk.uploadInit("early");
        XgSdk.init(activity, config(2), init);
        // The test expects none of these three calls, nor the -2 value after uploadInit, to
        // produce an ad_log record.
        XgSdk.uploadAdRewardVerify();
        XgSdk.uploadAdLog(AdType.VIDEO, "-1");
        XgSdk.uploadAdLog(AdType.BANNER, "abc");

        XgSdk.uploadInit("r1");
        Map<String, String> r = logs("init", 1).get(0);
        assertEquals("r1", r.get("u"));
        // A 2020 createTime makes the user old, so new is false.
        assertEquals("false", r.get("new"));
        XgSdk.uploadAdLog(AdType.VIDEO, "-2");
        // The sleep gives any stray upload time to arrive before the counts are checked.
        Thread.sleep(300);
        assertEquals(1, server.logs("init").size());
        assertEquals(0, server.logs("ad_log").size());
    }

    @Test
    public void unionModeSendsNoImei() {
        imei();
        // An account is signed in and verification passes, so XgSdk.login can succeed in union
        // mode 0.
        IUnionService.signIn("tok", "n", "a");
        IUnionService.realNameVerified = true;
        boolean[] in = {false};
        XgSdk.init(activity, config(0), init);
        XgSdk.login(activity, new XgLoginCallback() {
            public void onSuccess(UnionLoginResult r) {
                in[0] = true;
            }

            public void onFailed(int code, String msg) {
            }
        });
        waitFor(() -> in[0]);

        XgSdk.uploadInit("r2");
        // Even with READ_PHONE_STATE granted, the union-mode init record carries an empty i.
        assertEquals("", logs("init", 1).get(0).get("i"));
    }
}
