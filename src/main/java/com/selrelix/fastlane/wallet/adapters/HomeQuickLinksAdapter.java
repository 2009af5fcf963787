/*
 * Shows the home screen's quick-link tiles in a RecyclerView, each built from a name and a
 * drawable resource id kept at the same index in two parallel lists. Taps on a tile go through its
 * ViewHolder to a registered ItemClickListener with the tile's position. The count follows the
 * name list, so the drawable list must be at least as long.
 */
package com.selrelix.fastlane.wallet.adapters;

import android.content.Context;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.selrelix.fastlane.wallet.R;

import java.util.ArrayList;

public class HomeQuickLinksAdapter extends RecyclerView.Adapter<HomeQuickLinksAdapter.ViewHolder> {

    ArrayList<String> arrayListOptionName;
    ArrayList<Integer> arrayListOptionDrawable;
    LocationManager lm;
    boolean gps_enabled;
    boolean network_enabled;
    FragmentManager manager;
    AppCompatActivity activity;
    Location location1;
    private ItemClickListener mClickListener;
    private Context mContext;
    OnBottomReachedListener onBottomReachedListener;

    /**
     * Keeps references to the caller's lists, so later changes to them reach the screen only after
     * the caller notifies the adapter.
     */
    public HomeQuickLinksAdapter(Context context, ArrayList<String> arrayListOptionName, ArrayList<Integer> arrayListOptionDrawable, FragmentManager manager, AppCompatActivity activity) {
        this.mContext = context;
        this.arrayListOptionName = arrayListOptionName;
        this.arrayListOptionDrawable = arrayListOptionDrawable;
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.frag_home_view, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // Runs once per created holder rather than once per adapter, so the location service is
        // fetched again and both enabled flags reset to false each time.
        lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        gps_enabled = false;
        network_enabled = false;
        return viewHolder;
    }

    // binds the image and the text in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

            // The drawable list holds resource ids, which setImageResource loads by id.
            holder.ivImage.setImageResource(arrayListOptionDrawable.get(position));
            holder.tvImage.setText(arrayListOptionName.get(position));
    }

    @Override
    public int getItemCount() {
        return arrayListOptionName.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvImage;
        ImageView ivImage;
        RelativeLayout RLMain;

        public ViewHolder(View itemView) {
            super(itemView);
            tvImage = itemView.findViewById(R.id.tvImage);
            ivImage = itemView.findViewById(R.id.ivImage);
            itemView.setOnClickListener(this);
        }

        /**
         * Starts the drawable only if it is an animated vector, either the platform class or the
         * compat class; other drawables are left as they are. A view that is not an ImageView
         * makes the cast throw ClassCastException.
         */
        public void animate(View view) {
            Drawable drawable = ((ImageView) view).getDrawable();
            if (drawable instanceof AnimatedVectorDrawable) {
                ((AnimatedVectorDrawable) drawable).start();
            } else if (drawable instanceof AnimatedVectorDrawableCompat) {
                ((AnimatedVectorDrawableCompat) drawable).start();
            }
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) {
                // getAdapterPosition can be NO_POSITION (-1) while adapter updates are pending,
                // and that value reaches the listener unchanged; with no listener registered, taps
                // do nothing.
                mClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }
    public void setOnBottomReachedListener(OnBottomReachedListener onBottomReachedListener){
        this.onBottomReachedListener = onBottomReachedListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
    public interface OnBottomReachedListener {
        void onBottomReached(int position);
    }

}
