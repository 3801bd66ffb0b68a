/*
 * Turns a button into a countdown. startTimer disables it and shows the remaining seconds, and the
 * saved label and enabled state come back when the timer ends or stopTimer runs.
 */
package com.bradara.sdk.view.customwidget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button that counts 60 s down after startTimer, disabled until the end or stopTimer.
 */
public class CustomTimerButton extends Button {
    private CountDownTimer mTimer;
    private CharSequence mText;

    public CustomTimerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startTimer() {
        // On a restart the running timer is cancelled and the label saved at the first start is
        // kept, so a countdown text is never saved as the label.
        if (mTimer != null) {
            mTimer.cancel();
        } else {
            mText = getText();
        }
        setEnabled(false);
        mTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up, so 59400 ms left shows 60秒 rather than 59秒.
                setText((millisUntilFinished + 999) / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                setText(mText);
                setEnabled(true);
            }
        }.start();
    }

    public void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            // onFinish is called directly because cancel alone would leave the button disabled
            // with a countdown label.
            mTimer.onFinish();
        }
    }
}
