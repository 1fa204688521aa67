package com.evsanex.sdk.login;

import android.os.CountDownTimer;

/**
 * Shows the seconds left on LoginHelper.codeView while a sent code is fresh; at the end restores
 * the button's text and turns sending back on.
 */
public class SmsCountdownTimer extends CountDownTimer {
    private final CharSequence buttonText;

    public SmsCountdownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        buttonText = LoginHelper.codeView.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        LoginHelper.codeView.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        LoginHelper.codeView.setText(buttonText);
        LoginHelper.smsCountdown = null;
        LoginHelper.setSmsSendEnabled(true);
    }
}
