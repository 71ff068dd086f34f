// Stand-in for the SpinKit spinner view: the library is not served by the registry here. The
// platform's indeterminate (spinning) ProgressBar.
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SpinKitView extends ProgressBar {
    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Draws the platform spinner, not SpinKit's styled sprite.
        setIndeterminate(true);
    }
}
