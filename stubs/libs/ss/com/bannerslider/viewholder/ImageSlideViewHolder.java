// Stand-in for bannerslider's ss.com.bannerslider.viewholder.ImageSlideViewHolder: holds one slide's ImageView.
package ss.com.bannerslider.viewholder;

import android.widget.ImageView;

public class ImageSlideViewHolder {
    public final ImageView imageView;

    public ImageSlideViewHolder(ImageView imageView) { this.imageView = imageView; }

    public void bindImageSlide(int imageResourceId) { imageView.setImageResource(imageResourceId); }
}
