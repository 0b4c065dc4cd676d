/*
 * Stand-in for the AVLoadingIndicatorView busy-indicator library (com.wang.avi), which no registry
 * here serves: an indeterminate ProgressBar does the work. Only what the app calls is here.
 */
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar {

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
