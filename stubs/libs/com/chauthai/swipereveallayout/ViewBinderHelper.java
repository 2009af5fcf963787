// Stand-in for com.chauthai.swipereveallayout.ViewBinderHelper: no open/close state to restore, so bind and closeLayout are no-ops.
package com.chauthai.swipereveallayout;

public class ViewBinderHelper {
    public void bind(SwipeRevealLayout layout, String id) {}
    public void closeLayout(String id) {}
}
