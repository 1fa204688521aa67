/*
 * Stand-in for the cashier library's entry point (a billing service not served by any registry).
 * It takes the order as the real cashier would and keeps it; it pays nothing, so every order stays
 * unpaid.
 */
package com.pay.paytypelibrary.base;

import android.app.Activity;

public final class PayUtil {
    public static Activity lastActivity;
    public static String lastOrder;

    private PayUtil() {
    }

    public static void CashierPayMulti(Activity activity, String order) {
        lastActivity = activity;
        lastOrder = order;
    }
}
