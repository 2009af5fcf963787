// Stand-in for com.github.florent37.viewtooltip.ViewTooltip: the builder shows its text as a Toast.
package com.github.florent37.viewtooltip;

import android.view.View;
import android.widget.Toast;
import androidx.fragment.app.Fragment;

/** Colours, corner and position are accepted and ignored. */
public class ViewTooltip {
    public enum Position { LEFT, RIGHT, TOP, BOTTOM }

    private final View view;
    private String text = "";
    private long duration;

    private ViewTooltip(View view) { this.view = view; }

    public static ViewTooltip on(Fragment fragment, View view) { return new ViewTooltip(view); }

    public ViewTooltip autoHide(boolean autoHide, long durationMs) { duration = autoHide ? durationMs : Long.MAX_VALUE; return this; }
    public ViewTooltip color(int color) { return this; }
    public ViewTooltip textColor(int color) { return this; }
    public ViewTooltip corner(int corner) { return this; }
    public ViewTooltip position(Position position) { return this; }
    public ViewTooltip text(String text) { this.text = text; return this; }

    public void show() {
        // A Toast has only two lengths: up to 2000 ms gives LENGTH_SHORT, anything longer or no
        // auto-hide gives LENGTH_LONG.
        Toast.makeText(view.getContext(), text, duration <= 2000 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }
}
