// Stand-in for infinite-banner's com.github.infinitebanner.AbsBannerAdapter: the item source of InfiniteBannerView.
package com.github.infinitebanner;

import android.content.Context;
import android.view.View;

/** Subclasses give the item count and build a fresh view for a position (0 <= position < getCount()). */
public abstract class AbsBannerAdapter {
    public abstract int getCount();
    public abstract View makeView(Context context, int position);
}
