/*
 * A TextView that counts down in whole seconds from remainTime, 3000 ms by default. It shows the
 * formatted skip text once at start, then a Timer thread lowers the time each second and reports
 * ticks and the finish to the listener.
 */
package com.welbefen.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welbefen.client.R;

import java.util.Timer;
import java.util.TimerTask;

public class CustomCountDownTextView extends TextView {

    /**
     * A new Timer is created on each start.
     */
    private Timer timer;
    private CountdownListener timerListener;
    private int remainTime = 3000;

    public CustomCountDownTextView(Context context) {
        super (context);
    }

    public CustomCountDownTextView(Context context, AttributeSet attrs) {
        super (context, attrs);
    }

    public CustomCountDownTextView(Context context, AttributeSet attrs, int defStyle) {
        super (context, attrs, defStyle);
    }

    public void startCountDown() {
        // Less than one second left, including a finished countdown at 0, restarts from 3000.
        if (remainTime < 1000) {
            remainTime = 3000;
        }

        // 3000 ms shows as 3 because of integer division.
        this.setText(String.format(this.getContext().getString(R.string.client_loading_skip), remainTime / 1000));
        timer = new Timer();
        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's thread, so listener callbacks arrive off the UI thread; the
                // view's text is set only at start.
                remainTime -= 1000;
                if (null != timerListener) {
                    // From 3000 the listener gets ticks for 2 and 1, then the finish at 0; with no
                    // listener the timer keeps running.
                    if (remainTime <= 0) {
                        timerListener.onCountdownFinished();
                        stopCountDown();
                    } else {
                        timerListener.onCountdownTick(String.format(getContext().getString(R.string.client_loading_skip), remainTime / 1000));
                    }
                }
            }
        };
        // First tick after one second, then one every second.
        timer.scheduleAtFixedRate(timerTask, 1000, 1000);
    }

    public void stopCountDown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void setOnTimerListener(CountdownListener countdownListener) {
        this.timerListener = countdownListener;
    }

    /**
     * In milliseconds; values below 1000 are replaced by 3000 at the next start.
     */
    public void setRemainTime(int remainTime) {
        this.remainTime = remainTime;
    }

    public interface CountdownListener {

        void onCountdownFinished();

        void onCountdownTick(String progressTips);
    }
}
