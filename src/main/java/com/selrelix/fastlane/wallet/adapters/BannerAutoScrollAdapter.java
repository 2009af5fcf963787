package com.selrelix.fastlane.wallet.adapters;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * The banner set on the home screen's InfiniteBannerView, which does the scrolling; the views are
 * BannerAdapter's.
 */
public class BannerAutoScrollAdapter extends BannerAdapter {

    public BannerAutoScrollAdapter(Context context, ArrayList<Bitmap> images) {
        super(context, images);
    }
}
