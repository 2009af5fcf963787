/*
 * Supplies a banner slider with a fixed set of three images, mapping slide positions 0, 1 and 2 to
 * the first, second and third banner drawables.
 */
package com.selrelix.fastlane.wallet.adapters;

import com.selrelix.fastlane.wallet.R;

import ss.com.bannerslider.adapters.SliderAdapter;
import ss.com.bannerslider.viewholder.ImageSlideViewHolder;

public class MainSliderAdapter extends SliderAdapter {

    @Override
    public int getItemCount() {
        return 3;
    }

    @Override
    public void onBindImageSlide(int position, ImageSlideViewHolder imageSlideViewHolder) {
        // Any other position binds no image; getItemCount returns 3, so the slider asks only for
        // these three.
        switch (position) {
            case 0:
                imageSlideViewHolder.bindImageSlide(R.drawable.banner_1);
                break;
            case 1:
                imageSlideViewHolder.bindImageSlide(R.drawable.banner_2);
                break;
            case 2:
                imageSlideViewHolder.bindImageSlide(R.drawable.banner_3);
                break;
        }

    }

}
