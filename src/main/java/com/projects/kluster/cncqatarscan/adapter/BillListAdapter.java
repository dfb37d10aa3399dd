/*
 * Feeds a list view with one row per SavedListModel, showing its barcode, expiry, quantity and
 * loose quantity in four text views. The adapter keeps the caller's list rather than a copy, so
 * row count and content follow that list each time the view asks for them. getView either inflates
 * the row layout or reuses a recycled row, then overwrites every field, so no stale text carries
 * over.
 */
package com.projects.kluster.cncqatarscan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.projects.kluster.cncqatarscan.R;
import com.projects.kluster.cncqatarscan.model.SavedListModel;

import java.util.ArrayList;

public class BillListAdapter extends BaseAdapter {

    /**
     * The initial empty list is replaced by the constructor argument; a null argument makes
     * getCount throw.
     */
    ArrayList<SavedListModel> productData = new ArrayList<SavedListModel>();

    private Context context;
    public BillListAdapter(Context c, ArrayList<SavedListModel> model_array) {
        context = c;
        productData = model_array;
    }

    @Override
    public int getCount() {
        return productData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        Context con = parent.getContext();
        LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView;

        if (convertView == null) {
            rowView = inflater.inflate(R.layout.billlistadapter, null);

        } else {
            rowView = convertView;
        }
        final SavedListModel model = productData.get(position);

        TextView text_barcode = (TextView) rowView.findViewById(R.id.id_billlist_barcode);
        TextView text_expiry = (TextView) rowView.findViewById(R.id.id_billlist_expiry);
        TextView text_qty = (TextView) rowView.findViewById(R.id.id_billlist_qty);
        TextView text_qtyloose = (TextView) rowView.findViewById(R.id.id_billlist_qtyloose);

        // All four setters run on every call, including for recycled rows, so each row shows only
        // its own model.
        text_barcode.setText(model.getITEM_barcode());
        text_expiry.setText(model.getITEM_expiry());
        text_qty.setText(model.getITEM_qty());
        text_qtyloose.setText(model.getITEM_looseqty());


        return rowView;
    }


}
