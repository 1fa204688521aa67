/*
 * Shows a full-screen consent dialog that cannot be cancelled. Its text links to the user
 * agreement and privacy policy, and its buttons record the user's answer. The caller supplies the
 * layout view and the ids of the views to wire as buttons. onCreate installs the view, makes this
 * dialog their click listener and builds the description text with two clickable links. A tap on
 * the agree or disagree button reaches onClick, which stores "true" or "false" under the local key
 * "permissionAuthorize", reports the same boolean to the callback held by the listener and
 * dismisses the dialog the listener refers to.
 */
package com.evsanex.sdk.auth;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;

import com.evsanex.sdk.R;
import com.evsanex.sdk.utils.Utils;

/**
 * Full-screen dialog that asks the user to accept the user agreement and privacy policy
 * before permissions are requested.
 */

public class PermissionAuthDialog extends Dialog implements View.OnClickListener {

    /**
     * Context passed to Utils.openUrl when either link in the description is tapped.
     */
    public Activity activity;
    /**
     * Layout installed in onCreate; when null, setContentView is skipped.
     */
    public View contentView;
    /**
     * Ids of views in the layout that get this dialog as click listener; onClick acts only on the
     * agree and disagree ids, so other ids listed here are wired but do nothing.
     */
    public int[] buttonIds;

    /**
     * Declared as AuthHost, but onClick casts it to AuthResultListener and reads its activity,
     * callback and dialog fields, so it must hold an object of that type before a button is
     * tapped.
     */
    public AuthHost    listener;

    public String userAgreementUrl;
    public String privacyPolicyUrl;

    public interface AuthHost {
    }

    public PermissionAuthDialog(Activity activity, View contentView, String userAgreementUrl, String privacyPolicyUrl, int[] buttonIds) {
        super(activity, R.style.dialog_full);
        this.activity = activity;
        this.contentView = contentView;
        this.buttonIds = buttonIds;

        this.userAgreementUrl = userAgreementUrl;
        this.privacyPolicyUrl = privacyPolicyUrl;
    }

    @Override
    public void onClick(View v) {
        // The cast runs on every click, including clicks on ids that neither branch below handles.
        AuthResultListener authListener = (AuthResultListener) listener;
        int id = v.getId();
        // Remember the user's choice and report it back before closing
        if (id == R.id.auth_agree) {
            Utils.setLocalLoginData(authListener.activity, "permissionAuthorize", "true");
            authListener.callback.onSuccess(true);
            authListener.dialog.dismiss();
        } else if (id == R.id.auth_disagree) {
            Utils.setLocalLoginData(authListener.activity, "permissionAuthorize", "false");
            authListener.callback.onSuccess(false);
            authListener.dialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (contentView != null) {
            setContentView(contentView);
        }
        // Stretches the window to the full screen in both directions so the layout covers the
        // whole display.
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Neither outside taps nor the back key cancel the dialog: it closes only through
        // onClick, which stores the choice and calls the callback.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        if (buttonIds != null) {
            // Registers this dialog for every listed id, so all of them route into onClick, which
            // tells them apart by view id.
            for (int i=0;i<buttonIds.length;i++) {
                findViewById(buttonIds[i]).setOnClickListener(this);
            }
        }
        TextViewNotLongClick description = findViewById(R.id.auth_desc);
        // setText replaces any text from the layout. The appends below then add, in order, the
        // agreement link, a joining word, the policy link and the permission list.
        description.setText("感谢您信任并选择我们游戏！我们非常重视用户的个人信息和隐私保护，为了保障您的个人权益，再您进入游戏前，请务必审慎阅读");

        SpannableString clickableString = new SpannableString("《用户协议》");
        // Opens the user agreement URL when tapped. super.updateDrawState keeps the default link
        // styling, such as the underline, and the red set afterwards overrides the link colour.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Utils.openUrl(activity, userAgreementUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.RED);
            }
        };
        // The span covers the whole bracketed title, from 0 to its length, and EXCLUSIVE_EXCLUSIVE
        // keeps text appended right after it out of the link.
        clickableString.setSpan(clickableSpan, 0, clickableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        description.append(clickableString);
        description.append("与");

        clickableString = new SpannableString("《隐私政策》");

        // Same styling as the first span, but opens the privacy policy URL.
        clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Utils.openUrl(activity, privacyPolicyUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.RED);
            }
        };
        clickableString.setSpan(clickableSpan, 0, clickableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        description.append(clickableString);
        description.append("内容的有所条款。\n\n为了提供完整的游戏体验，我们可能会向您申请必要的权限和信息。您可以选择同意或拒绝权限申请，如果拒绝可能会导致部分体验异常。权限和信息包括：\n\n1、储存权限：" +
                "用于存放游戏数据、广告下载的应用，读取图片/视频用于分享。\n\n2、设备信息：读取Android-ID、硬件序列号、IMEI、Oaid、Mac地址，目的是为了保护账号安全。");
        // Without LinkMovementMethod the ClickableSpans would still be drawn, but taps on them
        // would never reach their onClick.
        description.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
