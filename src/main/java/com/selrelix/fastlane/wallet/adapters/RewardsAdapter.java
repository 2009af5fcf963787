/*
 * Binds a list of ModelReward entries into reward_item_view rows, filling four text views per row.
 * It keeps the caller's list reference, so changes to that list appear only after the caller
 * notifies the adapter. No click handling is registered on the rows.
 */
package com.selrelix.fastlane.wallet.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.model.ModelReward;

import java.util.ArrayList;

public class RewardsAdapter extends RecyclerView.Adapter<RewardsAdapter.ViewHolder> {

    ArrayList<ModelReward> mRewards;
    Context mContext;

     public interface ItemListener{}
    protected ItemListener mListener;

    public RewardsAdapter(Context context, ArrayList<ModelReward> rewards) {
        this.mRewards = rewards;
        this.mContext = context;
    }

    @Override
    public RewardsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.reward_item_view, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)  {
        holder.textView.setText(mRewards.get(position).getDesc());
        // The amount line is the currency symbol string resource, a space, then
        // getTranAmount().toString(), for example symbol + " " + "250". getTranAmount must not be
        // null.
        holder.textView2.setText(mContext.getResources().getString(R.string.rup_sym)+" " +mRewards.get(position).getTranAmount().toString());
        holder.textView3.setText(mRewards.get(position).getRefferralUsersName());
        // The label is joined with no space after the colon, so a date "12-05" gives "Expiry
        // Date:12-05".
        holder.textView4.setText("Expiry Date:"+mRewards.get(position).getDate());
    }


    @Override
    public int getItemCount() {
        return mRewards.size();
    }

    /**
     * It declares View.OnClickListener, but the constructor never registers it on itemView, so
     * onClick is not called by the row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView textView,textView2, textView3,textView4;
        public ImageView imageView;
        public RelativeLayout relativeLayout;
        ModelReward item;

        public ViewHolder(View itemView) {
            super(itemView);
            textView =  itemView.findViewById(R.id.textView);
            textView2 =  itemView.findViewById(R.id.textView2);
            textView3 =  itemView.findViewById(R.id.textView3);
            textView4 =  itemView.findViewById(R.id.textView4);

            imageView = itemView.findViewById(R.id.imageView);
            relativeLayout = itemView.findViewById(R.id.relativeLayout);
        }

        @Override
        public void onClick(View v) {

        }
    }
}
