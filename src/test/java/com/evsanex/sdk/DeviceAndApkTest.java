/*
 * Robolectric tests for how XgNative builds device ids, which depend on the READ_PHONE_STATE grant
 * and on which ids exist, and for how it formats the MAC address for each channel. They also cover
 * XgApkUtils: it scans a Download folder of APKs built on the host with aapt, lists the ones from
 * today, saves their icons, opens the installer through a FileProvider URI and keeps an install
 * state for each package.
 */
package com.evsanex.sdk;

import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.FileProvider;

import com.evsanex.sdk.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeviceAndApkTest extends SdkTestBase {

    private TelephonyManager phone() {
        // Grants the permission before the manager is fetched, and the grant lasts for the rest of
        // the test.
        shadowOf(activity.getApplication()).grantPermissions(READ_PHONE_STATE);
        return activity.getSystemService(TelephonyManager.class);
    }

    @Test
    public void deviceIdsFollowPhoneStatePermission() {
        String pseudo = Utils.getUniquePsuedoID();
        // Without the permission, IMEI falls back to the pseudo id and UUID is its md5 with no
        // prefix.
        assertEquals(pseudo, XgNative.getIMEI(activity));
        assertEquals(Utils.md5(pseudo), XgNative.getUUID(activity));
        assertEquals("", XgNative.getAndroidId(activity));
        // The request must ask for READ_PHONE_STATE alone.
        XgNative.checkSelfPermission(activity);
        assertArrayEquals(new String[] {READ_PHONE_STATE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(phone()).setDeviceId("860001");
        assertEquals("860001", XgNative.getIMEI(activity));
        // A device id read with the permission gives the "i_" prefix on the md5.
        assertEquals("i_" + Utils.md5("860001"), XgNative.getUUID(activity));
    }

    @Test
    public void uuidFallsBackToSlotIdThenAndroidIdThenPseudoId() {
        TelephonyManager phone = phone();
        // With the permission but no id of any kind, UUID stays the md5 of the pseudo id.
        assertEquals(Utils.md5(Utils.getUniquePsuedoID()), XgNative.getUUID(activity));
        // Robolectric does not forward System's moved keys to Secure as Android does
        Settings.System.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
        assertEquals("a1", XgNative.getAndroidId(activity));
        // An Android id gives the "a_" prefix.
        assertEquals("a_" + Utils.md5("a1"), XgNative.getUUID(activity));
        shadowOf(phone).setDeviceId(0, "s1");
        // A slot 0 device id outranks the Android id set above and gives the "m_" prefix.
        assertEquals("m_" + Utils.md5("s1"), XgNative.getUUID(activity));
    }

    @Test
    public void macIsHashedForTtAndYybChannels() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("aa:bb:cc:00:11:2f");
        shadowOf(activity.getSystemService(WifiManager.class)).setConnectionInfo(info);
        // For a channel starting with "TT", the colons are removed, the letters upper-cased and
        // the result hashed: "aa:bb:cc:00:11:2f" becomes md5 of "AABBCC00112F".
        assertEquals(Utils.md5("AABBCC00112F"), XgNative.getMac(activity, "TTtest"));
        // A YYB channel hashes the lower-case form without colons, and any other channel gets the
        // raw address.
        assertEquals(Utils.md5("aabbcc00112f"), XgNative.getMac(activity, "YYB1"));
        assertEquals("aa:bb:cc:00:11:2f", XgNative.getMac(activity, "other"));
        assertEquals("aa:bb:cc:00:11:2f", XgNative.getMac(activity, "mi"));
        shadowOf(info).setMacAddress(null);
        // A missing MAC gives "" even on a channel that hashes it.
        assertEquals("", XgNative.getMac(activity, "TTtest"));
    }

    private void initWithApks() throws Exception {
        // Without a mounted state, external storage reads as unavailable and no Download folder
        // would be scanned.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(activity.getExternalFilesDir(null), "Download");
        dir.mkdirs();
        File manifest = new File(activity.getCacheDir(), "AndroidManifest.xml");
        for (String pkg : new String[] {"a", "b", "old"}) {
            // Each manifest gives package com.<name> and the label "App <name>", which later shows
            // up as appName.
            Files.writeString(manifest.toPath(), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"com."
                    + pkg + "\"><application android:label=\"App " + pkg + "\"/></manifest>");
            // aapt must exit with 0, so the test needs aapt and the framework resources at these
            // host paths.
            assertEquals(0, new ProcessBuilder("aapt", "package", "-M", manifest.getPath(), "-I",
                    "/usr/share/android-framework-res/framework-res.apk", "-F", dir + "/" + pkg + ".apk")
                    .inheritIO().start().waitFor());
        }
        // Three days is 259,200,000 ms, so old.apk falls outside today and must not be listed.
        new File(dir, "old.apk").setLastModified(System.currentTimeMillis() - 3 * 86400000L);
        // A text file with an .apk name must be skipped, not listed.
        Files.writeString(new File(dir, "part.apk").toPath(), "still downloading");
        // FileProvider keeps the roots of an earlier test's temp dirs
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        XgApkUtils.init(activity);
    }

    @Test
    public void initListsTodaysDownloadedApks() throws Exception {
        initWithApks();
        // Only the two valid APKs from today are listed.
        assertEquals(Set.of("com.a", "com.b"), new HashSet<>(XgApkUtils.getAllPackageName()));
        Map<String, String> a = XgApkUtils.getApkInfoByName("com.a");
        assertEquals("App a", a.get("appName"));
        assertEquals("0", a.get("appState"));
        File icon = new File(activity.getFilesDir(), "iconPic/com.a.png");
        assertEquals(icon.getPath(), a.get("iconPath"));
        // Bytes 1 to 3 of a PNG file are the letters "PNG", so this shows that a real image was
        // written.
        assertEquals("PNG", new String(Files.readAllBytes(icon.toPath()), 1, 3));

        XgApkUtils.installApk("com.b");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The URI goes through the provider's external_files root rather than a file path.
        assertEquals("content://com.evsanex.sdk.provider/external_files/Download/b.apk", intent.getData().toString());
    }

    @Test
    public void installStateIsKeptPerPackageAndDay() throws Exception {
        initWithApks();
        // Installed here means that a launcher activity is registered for the package.
        assertEquals("0", XgApkUtils.isAppInstalled("com.a"));
        XgApkUtils.launchApp("com.a");
        // With no launcher, launchApp falls back to a VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        ComponentName main = new ComponentName("com.a", "com.a.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, filter);
        assertEquals("1", XgApkUtils.isAppInstalled("com.a"));
        XgApkUtils.launchApp("com.a");
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());

        // A second scan keeps the state "1" that was recorded for com.a.
        XgApkUtils.init(activity);
        assertEquals("1", XgApkUtils.getApkInfoByName("com.a").get("appState"));
        // setApkState returns the packages that are still listed, which leaves out com.a once it
        // is set to "2".
        assertEquals(List.of("com.b"), XgApkUtils.setApkState("com.a", "2"));
        XgApkUtils.init(activity);
        assertEquals(List.of("com.b"), XgApkUtils.getAllPackageName());
        assertTrue(XgApkUtils.getApkInfoByName("com.a").isEmpty());
    }
}
