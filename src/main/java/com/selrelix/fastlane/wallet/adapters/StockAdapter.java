/*
 * Lists merchant stock from the first modelStock in the list, whose parallel lists are indexed by
 * row position. With strType "second" it lists tag numbers and their status. Otherwise it lists
 * stock types with description and count, and rows with a nonzero count open a follow-up fragment
 * through the given FragmentManager, passing that row's tag id under "TAGID". strWhichScreen
 * decides whether the status or count is shown and which fragment opens. strType, strWhichScreen
 * and manager are read in binding, counting and navigation but are only set by the five-argument
 * constructor.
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

import com.selrelix.fastlane.wallet.Merchant.Frag_Accept_Tag_Screem2;
import com.selrelix.fastlane.wallet.Merchant.Fragment_MyStock_SecPage;
import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.model.modelStock;

import java.util.ArrayList;

public class StockAdapter extends RecyclerView.Adapter<StockAdapter.ViewHolder> implements View.OnClickListener {
    String strType, strWhichScreen;
    Bundle tagBundle;
    FragmentManager manager;
    ArrayList<modelStock> arrayListTxnhist;
    private Context mContext;
    /**
     * Not read by any code in this class.
     */
    private int lastPosition = -1;

    public StockAdapter(Context context, ArrayList<modelStock> arrayListTxnhist) {
        this.mContext = context;
        this.arrayListTxnhist = arrayListTxnhist;
    }

    public StockAdapter(Context context, ArrayList<modelStock> arrayListTxnhist, FragmentManager childFragmentManager, String strType, String strWhichScreen) {
        this.mContext = context;
        this.arrayListTxnhist = arrayListTxnhist;
        this.manager = childFragmentManager;
        this.strType = strType;
        this.strWhichScreen = strWhichScreen;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.stock_item, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position)
    {
        // The mode is compared case-insensitively, so "Second" also gives tag rows.
        if (strType.equalsIgnoreCase("second"))
        {
            holder.tvTagNo.setVisibility(View.VISIBLE);
            holder.tvStockDesc.setVisibility(View.GONE);
            // The tag number goes into tvTypeStock, while tvTagNo is only made visible.
            holder.tvTypeStock.setText(arrayListTxnhist.get(0).getAlTagNo().get(position));
            if (strWhichScreen.equalsIgnoreCase("MYSTOCK"))
            {
                // A status of "Available" in any letter case is drawn in new_splash_bg; any other
                // status is drawn in red.
                if (arrayListTxnhist.get(0).getAlTagStatus().get(position).equalsIgnoreCase("Available"))
                    holder.tvStockCount.setTextColor(mContext.getResources().getColor(R.color.new_splash_bg));
                else
                    holder.tvStockCount.setTextColor(mContext.getResources().getColor(R.color.red));

                holder.tvStockCount.setText(arrayListTxnhist.get(0).getAlTagStatus().get(position));
            }
            else
                holder.tvStockCount.setVisibility(View.GONE);

        }
        else
        {
            // MYSTOCK and ACCEPTTAG1 fill the same three fields. Any other screen sets type and
            // description but leaves tvStockCount with its layout or recycled text.
            if (strWhichScreen.equalsIgnoreCase("MYSTOCK"))
            {
                holder.tvTypeStock.setText(arrayListTxnhist.get(0).getAlStockTYpe().get(position));
                holder.tvStockDesc.setText(arrayListTxnhist.get(0).getAlStockDesc().get(position));
                holder.tvStockCount.setText(arrayListTxnhist.get(0).getAlStockCount().get(position));
            }
            else if (strWhichScreen.equalsIgnoreCase("ACCEPTTAG1"))
            {
                holder.tvTypeStock.setText(arrayListTxnhist.get(0).getAlStockTYpe().get(position));
                holder.tvStockDesc.setText(arrayListTxnhist.get(0).getAlStockDesc().get(position));
                holder.tvStockCount.setText(arrayListTxnhist.get(0).getAlStockCount().get(position));
            }
            else
            {
                holder.tvTypeStock.setText(arrayListTxnhist.get(0).getAlStockTYpe().get(position));
                holder.tvStockDesc.setText(arrayListTxnhist.get(0).getAlStockDesc().get(position));
            }

            // only rows with stock open the next screen
            if (!arrayListTxnhist.get(0).getAlStockCount().get(position).toString().equalsIgnoreCase("0"))
                holder.view.setOnClickListener(new View.OnClickListener()
                {
                    // position is captured when the row is bound. If items shift without a rebind,
                    // the tag id from the old index is sent.
                    @Override
                    public void onClick(View v)
                    {
                        // MYSTOCK opens Fragment_MyStock_SecPage; every other screen, ACCEPTTAG1
                        // included, opens Frag_Accept_Tag_Screem2.
                        if (strWhichScreen.equalsIgnoreCase("MYSTOCK"))
                        {
                            tagBundle = new Bundle();
                            tagBundle.putString("TAGID", arrayListTxnhist.get(0).getAlTagId().get(position));
                            replaceScreen(new Fragment_MyStock_SecPage(), tagBundle);
                        }
                        else
                        {
                            tagBundle = new Bundle();
                            tagBundle.putString("TAGID", arrayListTxnhist.get(0).getAlTagId().get(position));
                            replaceScreen(new Frag_Accept_Tag_Screem2(), tagBundle);
                        }
                    }
                });
            else
                holder.view.setOnClickListener(null);


        }
    }

    @Override
    public int getItemCount()
    {
        // The row count comes from the tag number list in "second" mode and from the stock type
        // list otherwise. Every list indexed in onBindViewHolder for that mode must be at least
        // this long.
        if (strType.equalsIgnoreCase("second"))
            return arrayListTxnhist.get(0).getAlTagNo().size();
        else
            return arrayListTxnhist.get(0).getAlStockTYpe().size();
    }

    @Override
    public void onClick(View view) {
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout view;
        TextView tvTypeStock, tvStockDesc, tvStockCount, tvTagNo;

        public ViewHolder(View itemView) {
            super(itemView);
            view = (LinearLayout) itemView.findViewById(R.id.view);
            tvTypeStock = (TextView) itemView.findViewById(R.id.tvTypeStock);
            tvStockDesc = (TextView) itemView.findViewById(R.id.tvStockDesc);
            tvStockCount = (TextView) itemView.findViewById(R.id.tvStockCount);
            tvTagNo = (TextView) itemView.findViewById(R.id.tvTagNo);
        }

        @Override
        public void onClick(View view) {
        }
    }

    /**
     * Puts the bundle on the fragment, then replaces whatever is in R.id.container under the tag
     * "MyStock2", with a fade, and adds it to the back stack so Back returns to this list. Any
     * exception is caught and dropped, so the tap does nothing. That includes a null manager or
     * the IllegalStateException from committing after the host has saved its state.
     */
    public void replaceScreen(Fragment frag, Bundle bundle) {
        try {
            frag.setArguments(bundle);
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.container, frag, "MyStock2");
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.addToBackStack("MyStock2");
            transaction.commit();
        } catch (Exception e) {
        }
    }
}
