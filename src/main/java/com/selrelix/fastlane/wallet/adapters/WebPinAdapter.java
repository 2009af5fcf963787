/*
 * Lists text options with one checkbox each and keeps at most one checked by remembering a single
 * selected position. Binding checks only the row whose position equals lastCheckedPos. A checkbox
 * tap reports to the listener, records the position and rebinds every row. A row tap reports and
 * records but does not rebind until selectedItem is called. The selection is static, so every
 * instance shares it and it carries over to a new adapter until reset.
 */
package com.selrelix.fastlane.wallet.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrelix.fastlane.wallet.R;

import java.util.ArrayList;

public class WebPinAdapter extends RecyclerView.Adapter<WebPinAdapter.ViewHolder> {
    ArrayList<String> alPaymentOptions = new ArrayList<String>();
    private LayoutInflater mInflater;
    public DataAdapterListner onClickListener;
    CheckBox chkBox;
    /**
     * -1 means no row is checked; because it is public and static, callers can read or reset it
     * directly.
     */
    public static int lastCheckedPos = -1;
    private static CheckBox lastChecked = null;

    public WebPinAdapter(Context context, ArrayList<String> alPaymentOptions) {
        this.mInflater = LayoutInflater.from(context);
        this.alPaymentOptions = alPaymentOptions;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.web_pin_list, parent, false);
        return new ViewHolder(view);
    }

    @Override

    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.description.setText(alPaymentOptions.get(position));

        // Every row is set explicitly, checked or unchecked, so a recycled view never keeps a
        // stale checkmark.
        if (lastCheckedPos == position) {
            holder.chkBox.setChecked(true);
        } else {
            holder.chkBox.setChecked(false);
        }

        holder.chkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setClickListener must be called before any checkbox tap, because this call has
                // no null check; isChecked is the box's state after the tap toggled it.
                onClickListener.chkBoxOnClick(v, position, holder.chkBox.isChecked());
                lastCheckedPos = position;
                notifyDataSetChanged();  // update all list items
            }
        });
    }

    /**
     * Rebinds all rows, so a position recorded by a row tap shows as checked.
     */
    public void selectedItem() {
        notifyDataSetChanged();  // update all list items
    }

    @Override
    public int getItemCount() {
        return alPaymentOptions.size();
    }

    public void setClickListener(DataAdapterListner onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface DataAdapterListner {
        void itemViewOnClick(View v, int position);

        void chkBoxOnClick(View v, int position, boolean isChecked);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView description;

        public TextView tvIDProofSelector;
        CheckBox chkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            try {
                description = (TextView) itemView.findViewById(R.id.tvValidity);
                chkBox = (CheckBox) itemView.findViewById(R.id.chkBox);
                itemView.setOnClickListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View view) {
            // Unlike the checkbox handler, this path tolerates a missing listener.
            if (onClickListener != null) {
                onClickListener.itemViewOnClick(view, getAdapterPosition());
            }
            // Records the tapped row as selected, but the checkmarks only update on the next
            // rebind.
            lastCheckedPos = getAdapterPosition();

        }
    }
}
