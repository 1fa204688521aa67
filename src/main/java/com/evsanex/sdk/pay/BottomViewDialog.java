package com.evsanex.sdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.View;
import android.view.Window;

import com.evsanex.sdk.R;
import com.evsanex.sdk.XgPay;

/**
 * H5 支付弹窗 holding XgPay.mWebView. Closing it releases the WebView, so the next H5 order opens a
 * new dialog, and asks the server what the closed pay did.
 */
public class BottomViewDialog extends Dialog {
    public View contentView;
    public int payType;

    public BottomViewDialog(Activity activity, View contentView, int payType) {
        super(activity, R.style.dialog_full);
        this.contentView = contentView;
        this.payType = payType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (XgPay.mWebView != null) {
            XgPay.mWebView.destroy();
            XgPay.mWebView = null;
        }
        XgPay.checkOrder(payType);
    }
}
