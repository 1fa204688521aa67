/*
 * A ContentObserver that re-queries the SMS provider on each change notification instead of
 * reading the changed row, so it works on whichever message sorts newest by date. The pattern
 * takes the first run of 4 to 6 digits that is not part of a longer number. Only a match reaches
 * the listener.
 */
package com.evsanex.sdk.login;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.evsanex.sdk.utils.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信监听: on each change of the SMS provider, reads the newest message, takes the verification
 * code (4 to 6 digits) out of it and hands it to the listener.
 */
public class SmsObserver extends ContentObserver {
    private static final Uri SMS_URI = Uri.parse("content://sms");
    /**
     * The lookarounds reject digit runs inside longer numbers: "code 123456789" gives no match,
     * while "code 4821." gives 4821.
     */
    private static final Pattern CODE = Pattern.compile("(?<!\\d)(\\d{4,6})(?!\\d)");

    public interface SmsListener {
        void onSmsCode(String code);
    }

    private final Context context;
    private final SmsListener listener;

    public SmsObserver(Context context, Handler handler, SmsListener listener) {
        super(handler);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onChange(boolean selfChange) {
        String body = null;
        // Only the body column is read, newest first; try-with-resources closes the cursor even
        // when an exception is thrown.
        try (Cursor cursor = context.getContentResolver().query(SMS_URI, new String[] {"body"}, null, null, "date desc")) {
            if (cursor != null && cursor.moveToFirst()) {
                body = cursor.getString(0);
            }
        } catch (SecurityException e) {
            Logger.e("SmsObserver: " + e.getMessage());
        }
        String code = getCode(body);
        if (code != null) {
            // Runs on the thread of the Handler given to the constructor, since ContentObserver
            // dispatches onChange there.
            listener.onSmsCode(code);
        }
    }

    private static String getCode(String body) {
        if (body == null) {
            return null;
        }
        Matcher matcher = CODE.matcher(body);
        return matcher.find() ? matcher.group(1) : null;
    }
}
