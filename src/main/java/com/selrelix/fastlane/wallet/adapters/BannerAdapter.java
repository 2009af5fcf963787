/*
 * Gives the banner base class one ImageView per bitmap. The base class asks getCount for the page
 * count and makeView for each page.
 */
package com.selrelix.fastlane.wallet.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.github.infinitebanner.AbsBannerAdapter;

import java.util.ArrayList;

/**
 * Offer banner over the images decoded from the OFFERIMAGES reply: one full-width ImageView per
 * image.
 */
public class BannerAdapter extends AbsBannerAdapter {

    ArrayList<Bitmap> images;

    public BannerAdapter(Context context, ArrayList<Bitmap> images) {
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        this.images = images == null ? new ArrayList<Bitmap>() : images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public View makeView(Context context, int position) {
        ImageView imageView = new ImageView(context);
        // FIT_XY stretches each image to the view's full size and ignores its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageBitmap(images.get(position));
        return imageView;
    }
}
