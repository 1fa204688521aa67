/*
 * Bundles the views and values that LoginDialog.onClick needs into final fields, filled once in
 * the constructor.
 */
package com.evsanex.sdk.login;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * The login dialog's views and settings that LoginDialog.onClick works on, one per page where the
 * pages repeat a control (select page, phone page, real-name page).
 */
public class LoginPageHandler implements LoginDialog.LoginPageListener {
    /**
     * selectAgreeTip, phoneAgreeTip and authAgreeTip are the agreement tip on the select, phone
     * and real-name pages, in that order.
     */
    public final View selectAgreeTip;
    public final View phoneAgreeTip;
    public final View authAgreeTip;
    public final View loginSelectView;
    public final View loginPhoneView;
    public final EditText phoneInput;
    public final EditText codeInput;
    public final EditText nameInput;
    public final EditText idCardInput;
    /**
     * agreeIcon, agreeIcon1 and agreeIcon2 are three separate ImageViews; updating one leaves the
     * others as they were.
     */
    public final ImageView agreeIcon;
    public final Activity context;
    public final ImageView agreeIcon1;
    public final ImageView agreeIcon2;
    public final String privacyUrl;

    /**
     * Fourteen parameters, with several Views and EditTexts in a row, are matched only by
     * position. Swapping two of the same type still compiles but wires the wrong view, so callers
     * must keep this exact order.
     */
    public LoginPageHandler(View selectAgreeTip, View phoneAgreeTip, View authAgreeTip, View loginSelectView,
                            View loginPhoneView, EditText phoneInput, EditText codeInput, EditText nameInput,
                            EditText idCardInput, ImageView agreeIcon, Activity context, ImageView agreeIcon1,
                            ImageView agreeIcon2, String privacyUrl) {
        this.selectAgreeTip = selectAgreeTip;
        this.phoneAgreeTip = phoneAgreeTip;
        this.authAgreeTip = authAgreeTip;
        this.loginSelectView = loginSelectView;
        this.loginPhoneView = loginPhoneView;
        this.phoneInput = phoneInput;
        this.codeInput = codeInput;
        this.nameInput = nameInput;
        this.idCardInput = idCardInput;
        this.agreeIcon = agreeIcon;
        this.context = context;
        this.agreeIcon1 = agreeIcon1;
        this.agreeIcon2 = agreeIcon2;
        this.privacyUrl = privacyUrl;
    }
}
