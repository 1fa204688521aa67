package com.evsanex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.evsanex.sdk.login.LoginData;
import com.evsanex.sdk.login.result.LoginResult;
import com.evsanex.sdk.login.result.XgInitCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XgSdkInitTest {
    private Activity activity;
    private LoginResult result;
    private String failure;

    private final XgInitCallback callback = new XgInitCallback() {
        @Override
        public void onSuccess(LoginResult loginResult, boolean needGameId) {
            result = loginResult;
        }

        @Override
        public void onFailed(int code, String msg) {
            failure = code + msg;
        }
    };

    @Before
    public void setUp() {
        XgSdk.isInit.set(false);
        XgSdk.hasInit = false;
        LoginData.loginData = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static XgConfig config(String packageName) {
        XgConfig config = new XgConfig();
        config.setPackageName(packageName);
        config.setPackageVersion("1.0");
        config.setChannel("TTtest");
        config.setGameAppId("game1");
        config.setUnionMode(2);
        return config;
    }

    @Test
    public void storedLoginCallsBackAtOnce() {
        activity.getSharedPreferences("login", 0).edit()
                .putString("loginSuccessData", "{\"uniqueId\":\"u42\",\"authType\":1,\"age\":30}").commit();

        XgSdk.init(activity, config("com.game"), callback);

        assertEquals("u42", result.getUniqueId());
        assertEquals(1, result.getAuthType());
        assertEquals(30, result.getAge());
        assertEquals("u42", XgSdk.config.getPlatform_id());
    }

    @Test
    public void missingPackageNameCallsNothingBack() {
        XgSdk.init(activity, config(""), callback);

        assertNull(result);
        assertNull(failure);
        assertFalse(XgSdk.isInit.get());
    }
}
