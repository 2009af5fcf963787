/*
 * Feeds a grid view with one label per entry of the first list, inflating a new item layout only
 * when no recycled view is offered. When convertView is reused, only its text is reset for the new
 * position.
 */
package com.selrelix.fastlane.wallet.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrelix.fastlane.wallet.R;

import java.util.ArrayList;

public class GridviewAdapter extends BaseAdapter {
    private Context context;
    private ArrayList mobileValues = new ArrayList();
    private final ArrayList mobileValues1;

    public GridviewAdapter(Context context, ArrayList mobileValues, ArrayList mobileValues1) {
        this.context = context;
        this.mobileValues = mobileValues;
        this.mobileValues1 = mobileValues1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View gridView = convertView;

        if (gridView == null) {

            gridView = new View(context);

            gridView = inflater.inflate(R.layout.gridview_item, null);
        }

        // set value into textview
        TextView textView = (TextView) gridView
                .findViewById(R.id.grid_item_label);
        // toString is called on the entry, so any object type works, but a null entry throws.
        textView.setText(mobileValues.get(position).toString());

        mobileValues.get(position).toString();

        return gridView;
    }

    @Override
    public int getCount() {
        return mobileValues.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
