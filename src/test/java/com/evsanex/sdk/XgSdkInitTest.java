/*
 * Covers the two outcomes XgSdk.init reaches at once. A login record already in the "login"
 * preferences is expected to reach onSuccess within the init call itself, with its uniqueId
 * becoming the platform id. An empty package name is expected to end init with no callback at all
 * and isInit left false.
 */
package com.evsanex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class XgSdkInitTest extends SdkTestBase {

    @Test
    public void storedLoginCallsBackAtOnce() {
        activity.getSharedPreferences("login", 0).edit()
                .putString("loginSuccessData", "{\"uniqueId\":\"u42\",\"authType\":1,\"age\":30}").commit();

        XgSdk.init(activity, config(2), init);

        assertEquals("u42", init.result.getUniqueId());
        assertEquals(1, init.result.getAuthType());
        assertEquals(30, init.result.getAge());
        assertEquals("u42", XgSdk.config.getPlatform_id());
    }

    @Test
    public void missingPackageNameCallsNothingBack() {
        XgConfig config = config(2);
        config.setPackageName("");

        XgSdk.init(activity, config, init);

        assertNull(init.result);
        assertNull(init.failedCode);
        assertFalse(XgSdk.isInit.get());
    }
}
