/*
 * Gives every SDK test a fresh Robolectric Activity, a local BackendServer that Request.serverUrl
 * points at, and fixed start values for the SDK's static fields, which would otherwise carry state
 * from one test into the next in the same JVM. setUpSdk runs before each test. tearDownSdk runs
 * after each test, clearing the URL and stopping the server. Subclasses build an XgConfig with
 * config and pass init as the game's init callback. They then call waitFor, which pumps the main
 * looper until the outcome they expect has shown up.
 */
package com.evsanex.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.optional.union.api.IUnionService;
import com.evsanex.sdk.auth.AuthManager;
import com.evsanex.sdk.login.LoginData;
import com.evsanex.sdk.login.LoginHelper;
import com.evsanex.sdk.login.result.LoginResult;
import com.evsanex.sdk.login.result.XgInitCallback;
import com.evsanex.sdk.stubs.BackendServer;
import com.evsanex.sdk.utils.Request;
import com.sand.sandbao.spsdock.SpsDock;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/**
 * A game's Activity, the back-end stand-in with Request pointed at it, and the SDK's static state
 * reset before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected Activity activity;
    protected BackendServer server;
    /**
     * JUnit builds a new test instance for each test method, so this recorder starts empty in
     * every test.
     */
    protected final InitRecorder init = new InitRecorder();

    /** What the game's XgInitCallback heard last. */
    public static class InitRecorder implements XgInitCallback {
        public LoginResult result;
        /**
         * Boxed so that it stays null when onSuccess never ran; failedCode works the same way for
         * onFailed, which lets a test prove that no callback came by asserting null.
         */
        public Boolean needGameId;
        public Integer failedCode;
        /**
         * Counts onSuccess calls, so a test can tell one success from a repeated one.
         */
        public int successes;

        @Override
        public void onSuccess(LoginResult loginResult, boolean needGameId) {
            result = loginResult;
            this.needGameId = needGameId;
            successes++;
        }

        @Override
        public void onFailed(int code, String msg) {
            // Only the code is kept; the message is dropped.
            failedCode = code;
        }
    }

    @Before
    public void setUpSdk() {
        // Each static field that holds SDK state is put back here. A new stateful static field in
        // XgSdk, LoginHelper, XgPay or AuthManager needs its own reset line, or one test's state
        // leaks into the next.
        XgSdk.isInit.set(false);
        XgSdk.hasInit = false;
        XgSdk.unionLogin = false;
        XgSdk.isOnline = true;
        XgSdk.idsValue = "";
        XgSdk.initCallback = null;
        XgSdk.uploadHandler = null;
        XgSdk.api = null;
        XgSdk.pendingEvents.clear();
        XgSdk.pendingAdValues.clear();
        LoginData.loginData = null;
        LoginHelper.loginView = null;
        LoginHelper.smsCountdown = null;
        LoginHelper.smsSendEnabled = true;
        LoginHelper.agreementState = 0;
        XgPay.mWebView = null;
        XgPay.payType = XgPay.DEFAULT_PAY_TYPE;
        XgPay.payCallbackHandler = null;
        XgPay.orderParams.clear();
        AuthManager.payCallback = null;
        // With these values the IUnionService class has no account signed in and no switch
        // account. Real-name verification fails and pay answers unpaid until a test sets
        // otherwise.
        IUnionService.account = null;
        IUnionService.switchAccount = null;
        IUnionService.realNameVerified = false;
        IUnionService.paid = false;
        IUnionService.lastPayInfo = null;
        // While initError is null, GBCommonSDK.init reports success.
        GBCommonSDK.initError = null;
        SpsDock.answer = "0001";
        // Port 0 lets the server pick a free port, so the real port is read back through url().
        server = BackendServer.start(0);
        // This is set before the Activity is built and before any SDK call, so every request a
        // test makes goes to this server.
        Request.serverUrl = server.url();
        // setup() drives the Activity through create, start and resume before the test uses it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Runs after each test, failed ones included, so the server's port is always released.
     */
    @After
    public void tearDownSdk() {
        Request.serverUrl = null;
        server.stop();
    }

    /**
     * The fixed strings here are what the upload tests check against, for example p=com.game,
     * v=1.0, c=TTtest and s=sub1. unionMode is passed through unchanged: the tests use 2 where
     * they start from a stored login, and 0 or 1 where they sign in through IUnionService.
     */
    protected static XgConfig config(int unionMode) {
        XgConfig config = new XgConfig();
        config.setPackageName("com.game");
        config.setPackageVersion("1.0");
        config.setChannel("TTtest");
        config.setSub_channel("sub1");
        config.setGameAppId("game1");
        config.setUnionAppId("union1");
        config.setUnionMode(unionMode);
        return config;
    }

    /** Runs the main looper until the condition holds (replies arrive on worker threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // A 5000 ms deadline bounds the wait; when it passes, the loop ends and the final
        // assertTrue fails the test.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Idling runs the tasks that worker threads posted to the main looper, so callbacks
            // delivered on the main thread get to run.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives worker threads time to finish between idles.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
        // One last idle runs anything posted just as the condition turned true, before the final
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out waiting", condition.getAsBoolean());
    }
}
