// Stand-in for com.chauthai.swipereveallayout.ViewBinderHelper: no open/close state to restore, so bind is a no-op.
package com.chauthai.swipereveallayout;

public class ViewBinderHelper {
    public void bind(SwipeRevealLayout layout, String id) {}
}
