/*
 * Holds the Activity, the callback that receives the agreed flag and the dialog they belong to,
 * all set once in the constructor, so PermissionAuthDialog can reach them through AuthHost.
 */
package com.evsanex.sdk.auth;

import android.app.Activity;

import com.evsanex.sdk.login.result.XgPermissionAuthCallback;

/**
 * What PermissionAuthDialog needs to store and report the user's choice.
 */
public class AuthResultListener implements PermissionAuthDialog.AuthHost {
    public final Activity activity;
    public final XgPermissionAuthCallback callback;
    public final PermissionAuthDialog dialog;

    public AuthResultListener(Activity activity, XgPermissionAuthCallback callback, PermissionAuthDialog dialog) {
        this.activity = activity;
        this.callback = callback;
        this.dialog = dialog;
    }
}
