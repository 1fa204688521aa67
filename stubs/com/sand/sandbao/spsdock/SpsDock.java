/*
 * Stand-in for the Sand pay library (a billing service not served by any registry). It answers
 * every order with `answer`: "0001" (not paid) unless a test's own call sets another answer.
 */
package com.sand.sandbao.spsdock;

import android.content.Context;

public class SpsDock {
    public static String answer = "0001";
    public static String lastTn;

    private final Context context;

    public SpsDock(Context context) {
        this.context = context;
    }

    public void callSps(String tn, ISpsListener listener) {
        lastTn = tn;
        listener.spsReturn(tn, answer);
    }
}
