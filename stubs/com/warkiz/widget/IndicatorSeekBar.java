/*
 * Stand-in for the IndicatorSeekBar library, which no registry serves: a seek bar from a float
 * min to a float max with a text indicator above it ("${PROGRESS}" in its format stands for the
 * value), mirrored when right-to-left. The listener hears each move of the bar.
 */
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Wraps a platform SeekBar counting whole steps from the rounded min, shows the progress above it
 * in the text format, and forwards the bar's events to one listener.
 */
public class IndicatorSeekBar extends LinearLayout {

    private final SeekBar seekBar;
    private final TextView indicator;
    private float min = 0;
    private float max = 100;
    private String indicatorTextFormat = "${PROGRESS}";
    private OnSeekChangeListener listener;

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        indicator = new TextView(context);
        indicator.setGravity(Gravity.CENTER);
        addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        seekBar = new SeekBar(context);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
                showIndicator();
                // Only the progress is reported here, while the library's SeekParams also carries
                // fromUser and the float progress.
                if (listener != null) listener.onSeeking(new SeekParams(getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (listener != null) listener.onStartTrackingTouch(IndicatorSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (listener != null) listener.onStopTrackingTouch(IndicatorSeekBar.this);
            }
        });
        showIndicator();
    }

    public void setMin(float min) {
        int progress = getProgress();
        this.min = min;
        applyRange(progress);
    }

    public void setMax(float max) {
        int progress = getProgress();
        this.max = max;
        applyRange(progress);
    }

    private void applyRange(int progress) {
        seekBar.setMax(Math.max(0, Math.round(max - min)));
        setProgress(progress);
    }

    public void setProgress(float progress) {
        seekBar.setProgress(Math.round(Math.max(min, Math.min(max, progress)) - min));
        showIndicator();
    }

    public int getProgress() {
        return Math.round(min) + seekBar.getProgress();
    }

    public void setR2L(boolean isR2L) {
        seekBar.setLayoutDirection(isR2L ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
    }

    public void setIndicatorTextFormat(String format) {
        this.indicatorTextFormat = format;
        showIndicator();
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    private void showIndicator() {
        indicator.setText(indicatorTextFormat.replace("${PROGRESS}", String.valueOf(getProgress())));
    }
}
