/*
 * Stand-in for the IndicatorSeekBar library, which no registry serves: what a move of the bar
 * reports.
 */
package com.warkiz.widget;

public class SeekParams {
    public int progress;

    SeekParams(int progress) {
        this.progress = progress;
    }
}
