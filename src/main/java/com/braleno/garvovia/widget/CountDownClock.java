/*
 * Shows a seconds countdown as Chinese text on a Chronometer, using its tick callback to lower
 * remainingSeconds by one and rewrite the text. Callers set or start a count with setCountDownTime
 * or startCountDown, pause and resume through the Chronometer's stop and start, and get
 * OnTimeCompleteListener.onTimeComplete once the count is used up.
 */
package com.braleno.garvovia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Chronometer;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 倒计时时钟
 */
public class CountDownClock extends Chronometer {

    /**
     * Seconds left to show; each tick lowers it by one, and a negative value set from outside is
     * reset to 0 on the next tick without notifying.
     */
    private long remainingSeconds;
    /**
     * Last explicitly set starting count, reused when startCountDown receives -1.
     */
    private long savedTime;

    private SimpleDateFormat timeFormat;
    private OnTimeCompleteListener onTimeCompleteListener;

    public CountDownClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
        setOnChronometerTickListener(tickListener);
    }

    public CountDownClock(Context context) {
        super(context);
        setOnChronometerTickListener(tickListener);
    }

    public void startCountDown(long seconds) {
        // -1 is the value restartCountDown passes: it restores the last count instead of taking a
        // new one.
        if (seconds == -1) {
            remainingSeconds = savedTime;
        } else {
            remainingSeconds = seconds;
            savedTime = seconds;
        }
        start();
    }

    /**
     * 重新开始倒计时
     */
    public void restartCountDown() {
        startCountDown(-1);
    }

    /**
     * 继续倒计时
     */
    public void resume() {
        start();
    }

    /**
     * 暂停倒计时
     */
    public void pause() {
        stop();
    }

    /**
     * 设置时间格式
     */
    public void setTimeFormat(String timeFormat) {
        this.timeFormat = new SimpleDateFormat(timeFormat);
    }

    public void setOnTimeCompleteListener(OnTimeCompleteListener onTimeCompleteListener) {
        this.onTimeCompleteListener = onTimeCompleteListener;
    }

    /**
     * 设置倒计时的时间
     *
     * @param seconds 单位：秒
     */
    public void setCountDownTime(long seconds) {
        remainingSeconds = seconds;
        savedTime = seconds;
        updateText();
    }

    Chronometer.OnChronometerTickListener tickListener = new OnChronometerTickListener() {
        @Override
        public void onChronometerTick(Chronometer chronometer) {
            // Completion fires on the tick after the value reaches 0, not on the decrement itself:
            // starting from 2, ticks show 1, then 0, and the third tick stops the clock and
            // notifies.
            if (remainingSeconds <= 0) {
                if (remainingSeconds == 0) {
                    stop();
                    if (onTimeCompleteListener != null) {
                        onTimeCompleteListener.onTimeComplete();
                    }
                }
                remainingSeconds = 0;
                updateText();
                return;
            }
            remainingSeconds--;
            updateText();
        }
    };

    private void updateText() {
        // Splits the total into units, e.g. 90061 gives day 1, hour 25 - 24 = 1, minute 1501 -
        // 1440 - 60 = 1 and second 1, shown as 倒计时 1天1小时1分1秒.
        long day = (remainingSeconds / (24 * 60 * 60));
        long hour = ((remainingSeconds / (60 * 60)) - (day * 24));
        long minute = (remainingSeconds / 60) - (day * 24 * 60) - (hour * 60);
        long second = (remainingSeconds % 60);

        StringBuffer format = new StringBuffer();
        format.append("倒计时 ");
        // Leading zero units are dropped but inner ones are kept, so 3600 shows 1小时0分0秒.
        if (day == 0 && hour == 0 && minute == 0) {
            format.append(second+"秒");
        } else if (day == 0 && hour == 0) {
            format.append(minute+"分"+second+"秒");
        } else if (day == 0) {
            format.append(hour+"小时"+minute+"分"+second+"秒");
        } else {
            format.append(day+"天"+hour+"小时"+minute+"分"+second+"秒");
        }
        setText(format.toString());
    }

    public interface OnTimeCompleteListener {
        public void onTimeComplete();
    }
}
