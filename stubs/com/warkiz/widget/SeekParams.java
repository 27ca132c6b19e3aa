/*
 * Replacement for the IndicatorSeekBar library's progress report (see IndicatorSeekBar).
 */
package com.warkiz.widget;

/**
 * Holds only progress and fromUser, while the library's report also carries the seek bar and the
 * float progress.
 */
public class SeekParams {
    public final int progress;
    public final boolean fromUser;

    SeekParams(int progress, boolean fromUser) {
        this.progress = progress;
        this.fromUser = fromUser;
    }
}
