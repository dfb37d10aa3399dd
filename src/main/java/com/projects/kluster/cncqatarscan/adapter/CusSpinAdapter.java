/*
 * Suggests products by name for a text field. The adapter's own item list starts empty and holds
 * only the latest filter result, while the full product list passed to the constructor stays aside
 * as the source for every filter pass. performFiltering builds the matches off the UI thread, and
 * publishResults then swaps them into the adapter on the UI thread, so the rows shown follow the
 * typed text.
 */
package com.projects.kluster.cncqatarscan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.projects.kluster.cncqatarscan.model.ProductModel;

import java.util.ArrayList;

/**
 * Product suggestions for the product name field. Each row shows a product name, and the filter
 * keeps the products whose name holds the typed text, in any letter case.
 */
public class CusSpinAdapter extends ArrayAdapter<ProductModel> {

    private final int layout;
    private final ArrayList<ProductModel> products;

    public CusSpinAdapter(Context context, int layout, ArrayList<ProductModel> products) {
        // The adapter's items start empty, so nothing is shown until the filter publishes its
        // first result.
        super(context, layout, new ArrayList<ProductModel>());
        this.layout = layout;
        this.products = products;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is given; the root view of the layout must be a
        // TextView for this cast to hold.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layout, parent, false));
        row.setText(getItem(position).getITEM_NAME());
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence typed) {
                ArrayList<ProductModel> found = new ArrayList<ProductModel>();
                // Null input becomes "", and every name contains "", so an empty field matches all
                // products.
                String text = typed == null ? "" : typed.toString().toLowerCase();
                for (ProductModel product : products) {
                    // String.valueOf turns a null name into the text "null" instead of throwing.
                    // Example: typing "VIT" becomes "vit" and matches "Vitamin C 1000mg".
                    if (String.valueOf(product.getITEM_NAME()).toLowerCase().contains(text)) {
                        found.add(product);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence typed, FilterResults results) {
                // Old items are cleared before the new matches are added, so results from earlier
                // passes do not pile up.
                clear();
                addAll((ArrayList<ProductModel>) results.values);
                notifyDataSetChanged();
            }
        };
    }
}
