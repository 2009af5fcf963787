// Stand-in for bannerslider's ss.com.bannerslider.adapters.SliderAdapter: supplies image slides.
package ss.com.bannerslider.adapters;

import ss.com.bannerslider.viewholder.ImageSlideViewHolder;

public abstract class SliderAdapter {
    public abstract int getItemCount();
    public abstract void onBindImageSlide(int position, ImageSlideViewHolder imageSlideViewHolder);
}
