// Stand-in for com.chauthai.swipereveallayout.SwipeRevealLayout: a plain FrameLayout (last child on top), no swiping.
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeRevealLayout extends FrameLayout {
    public SwipeRevealLayout(Context context) { super(context); }
    public SwipeRevealLayout(Context context, AttributeSet attrs) { super(context, attrs); }
}
