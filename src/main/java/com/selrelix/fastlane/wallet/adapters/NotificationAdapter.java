/*
 * Shows a swipeable list of notifications from two string lists, descriptions and dates, matched
 * by position. Each row is bound through ViewBinderHelper under its position as a key, so its
 * swipe-open state is tracked across recycling. Tapping a row's delete area reports the row's
 * adapter position to the ItemClickListener given to setClickListener. removeItem drops a
 * description and animates its row out.
 */
package com.selrelix.fastlane.wallet.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.selrelix.fastlane.wallet.R;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> implements View.OnClickListener {

    FragmentManager manager;
    ArrayList<String> alDesc;
    ArrayList<String> alDate;
    private Context mContext;
    private int lastPosition = -1;
    private ItemClickListener mClickListener;

    /**
     * Holds the open or closed swipe state per key; this adapter uses the row position in string
     * form as that key.
     */
    private final ViewBinderHelper binderHelper = new ViewBinderHelper();

    public NotificationAdapter(Context mContext, ArrayList<String> alDesc, ArrayList<String> alDate) {
        this.mContext = mContext;
        this.alDesc = alDesc;
        this.alDate = alDate;
    }

    public NotificationAdapter(Context mContext, ArrayList<String> alDesc, ArrayList<String> alDate, FragmentManager manager) {
        this.mContext = mContext;
        this.alDesc = alDesc;
        this.alDate = alDate;
        this.manager = manager;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.notify_list_item, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The row position is the key the helper uses to remember each row's swipe-open state.
        // This runs outside the try, so it applies even if setting the text fails.
        binderHelper.bind(holder.swipeLayout, String.valueOf(position));

        try {
            holder.tvDesc.setText(alDesc.get(position));
            // Only the part before the first "T" is shown, so "dayTtime" shows "day" and a date
            // with no "T" shows whole. If either list is short or holds null here, the failure is
            // printed and any text not yet set keeps what the recycled row showed.
            holder.tvDate.setText(alDate.get(position).split("T")[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        try {


            // The row count follows alDesc only, so alDate needs at least as many entries; a null
            // alDesc is caught and gives 0 rows.
            return alDesc.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void removeItem(int position) {
        // Removes the description first, then closes the swipe state stored under that position's
        // key, then notifies RecyclerView so only this row animates out instead of the whole list
        // rebinding.
        alDesc.remove(position);
        binderHelper.closeLayout(String.valueOf(position));
        notifyItemRemoved(position);
    }

    @Override
    public void onClick(View view) {

    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public void replaceScreen(Fragment fragment, Bundle bundle) {
        // Sets the arguments, puts the fragment into R.id.container tagged "receipt" with a fade,
        // and adds it to the back stack under the same name so Back returns to this list. Any
        // exception is swallowed; built with the three-argument constructor, manager is null and
        // the call does nothing.
        try {
            fragment.setArguments(bundle);
            FragmentTransaction ft = manager.beginTransaction();

            ft.replace(R.id.container, fragment, "receipt");
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.addToBackStack("receipt");
            ft.commit();
        } catch (Exception e) {

        }
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout view_foreground;
        View deleteLayout;
        SwipeRevealLayout swipeLayout;
        TextView tvDate, tvDesc;

        public ViewHolder(View itemView) {
            super(itemView);

            view_foreground = itemView.findViewById(R.id.view_foreground);
            swipeLayout = itemView.findViewById(R.id.swipe_layout);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvDesc = itemView.findViewById(R.id.tvDesc);

            deleteLayout = itemView.findViewById(R.id.delete_layout);
            // Only the delete area is wired to the click handler; taps elsewhere on the row are
            // not reported.
            deleteLayout.setOnClickListener(ViewHolder.this);

        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's position at click time, not the one it was bound
            // with, and can be RecyclerView.NO_POSITION (-1) while the adapter is updating.
            if (mClickListener != null)
                mClickListener.onItemClick(v, getAdapterPosition());
        }
    }
}
