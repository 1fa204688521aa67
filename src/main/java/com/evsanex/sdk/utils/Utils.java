/*
 * Small static helpers that the rest of the SDK shares: string checks, Base64 and md5 encoding,
 * toasts posted to the UI thread, opening a URL through an ACTION_VIEW intent, a device id built
 * only from Build fields, and string reads and writes in the private "login" shared preferences.
 * isNewUser reads the create time held by LoginData, and toast shows its message only when
 * XgSdk.appContext is set.
 */
package com.evsanex.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.widget.Toast;

import com.evsanex.sdk.XgSdk;
import com.evsanex.sdk.login.LoginData;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /**
     * Only null and zero length count as empty; a string of spaces is not empty.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Shown on the UI thread of XgSdk.appContext; without one the message is only logged.
     */
    public static void toast(final String msg) {
        // Logged before the null check, so a message still reaches the log when no activity exists
        // to show it.
        Logger.i("toast: " + msg);
        final Activity activity = XgSdk.appContext;
        if (activity == null) {
            return;
        }
        // Toast.makeText needs a thread with a Looper, so the call is posted to the UI thread and
        // the method may be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Lower-case hex md5 of the UTF-8 bytes; null gives "".
     */
    public static String md5(String str) {
        if (str == null) {
            return "";
        }
        try {
            // Each byte is masked with 0xff and written with %02x, so every byte gives exactly two
            // digits: byte -1 gives "ff" and byte 10 gives "0a", and the result is always 32
            // characters long.
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // The checked exception is rethrown as an unchecked one, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    public static String getBase64(String str) {
        if (isEmpty(str)) {
            return "";
        }
        // NO_WRAP keeps the output on one line, so it can go into a URL query value; null and ""
        // both return "" without encoding.
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or Android refuses the start.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * A user counts as new on the day it was created (create_time "yyyy-MM-dd HH:mm:ss").
     */
    public static boolean isNewUser() {
        String createTime = LoginData.getInstance().createTime;
        // Locale.US keeps the digits ASCII, so the prefix test works whatever the device locale
        // is; the date uses the device's default time zone.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // This is a plain prefix match, so a create time written in any other layout never counts
        // as today.
        return !isEmpty(createTime) && createTime.startsWith(today);
    }

    /**
     * An id built from Build fields, the same on every start of the same device.
     */
    public static String getUniquePsuedoID() {
        // Each Build string adds one digit, its length mod 10 (a BOARD of 12 characters gives 2),
        // so this part is always "35" plus six digits.
        String devIdShort = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
                + Build.DEVICE.length() % 10 + Build.MANUFACTURER.length() % 10
                + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10;
        String serial = Build.FINGERPRINT + Build.HARDWARE + Build.ID;
        // The first 16 hex digits of the md5 are appended, so the id is always 24 characters long.
        return devIdShort + md5(serial).substring(0, 16);
    }

    public static String getLocalLoginData(Activity activity, String key) {
        // A missing key gives "" rather than null.
        return activity.getSharedPreferences("login", Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setLocalLoginData(Activity activity, String key, String value) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("login", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // apply writes to disk asynchronously; the new value can be read back from the same
        // preferences at once.
        editor.apply();
    }
}
