/*
 * Shows a given view as a full-width sheet at the bottom of the screen, in the dialog_full style.
 * Clicks on the listed child views are forwarded to a listener that the caller sets after
 * construction.
 */
package com.evsanex.sdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.evsanex.sdk.R;

/**
 * 支付方式选择弹窗: full width at the bottom; clicks on the given ids go to
 * onBottomItemClickListener.
 */
public class PayTypeDialog extends Dialog implements View.OnClickListener {
    public interface BottomItemClickListener {
        void onBottomItemClick(PayTypeDialog dialog, View view);
    }

    public View contentView;
    public int[] clickableIds;
    /**
     * A public field set by the caller; it can also be replaced after the dialog is shown.
     */
    public BottomItemClickListener onBottomItemClickListener;

    public PayTypeDialog(Activity activity, View contentView, int[] clickableIds) {
        super(activity, R.style.dialog_full);
        this.contentView = contentView;
        this.clickableIds = clickableIds;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // With height WRAP_CONTENT the sheet is only as tall as its content, unlike
        // BottomViewDialog, which fills the screen.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Ids are looked up after setContentView, so each id must exist inside contentView or
        // findViewById returns null.
        for (int id : clickableIds) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // A click that arrives before a listener is set is ignored.
        if (onBottomItemClickListener != null) {
            onBottomItemClickListener.onBottomItemClick(this, v);
        }
    }
}
