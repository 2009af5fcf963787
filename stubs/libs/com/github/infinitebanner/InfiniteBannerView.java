// Stand-in for infinite-banner's com.github.infinitebanner.InfiniteBannerView: shows one item at a time, advancing every 3 s in a loop.
package com.github.infinitebanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class InfiniteBannerView extends FrameLayout {
    public interface OnItemClickListener { void click(InfiniteBannerView view, int position); }

    private AbsBannerAdapter adapter;
    private OnItemClickListener listener;
    private int position;
    private final Runnable next = () -> show(position + 1);

    public InfiniteBannerView(Context context) { super(context); }
    public InfiniteBannerView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setAdapter(AbsBannerAdapter adapter) { this.adapter = adapter; show(0); }

    public void setOnItemClickListener(OnItemClickListener l) { listener = l; }

    private void show(int p) {
        removeCallbacks(next);
        removeAllViews();
        int n = adapter == null ? 0 : adapter.getCount();
        if (n == 0) return;
        position = p % n;
        View v = adapter.makeView(getContext(), position);
        v.setOnClickListener(x -> { if (listener != null) listener.click(this, position); });
        addView(v);
        if (n > 1) postDelayed(next, 3000);
    }

    @Override protected void onDetachedFromWindow() { removeCallbacks(next); super.onDetachedFromWindow(); }
}
