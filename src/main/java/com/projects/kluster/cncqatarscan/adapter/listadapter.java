/*
 * Backs a list view with two parallel string arrays, showing the name and place at the same index
 * in each row; getView inflates or reuses a row and fills both text views from the arrays.
 */
package com.projects.kluster.cncqatarscan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.projects.kluster.cncqatarscan.R;

public class listadapter extends BaseAdapter {

    private final String[] fmname;
    private final String[] fmplace;
    private Context context;
    public listadapter(Context c, String[] custelistview_firmname, String[] custelistview_firmplace) {
        context = c;
        fmname = custelistview_firmname;
        fmplace = custelistview_firmplace;
    }

    @Override
    public int getCount() {
        // The row count comes from fmname alone, so fmplace must be at least as long or getView
        // throws ArrayIndexOutOfBoundsException for the extra positions.
        return fmname.length;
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
            rowView = inflater.inflate(R.layout.custemlistview_activity, null);

        } else {
            rowView = convertView;
        }

        TextView firms_name = (TextView) rowView.findViewById(R.id.firm_name);
        TextView firms_place = (TextView) rowView.findViewById(R.id.firm_place);

        // Both texts are set on each call so a recycled row never keeps an earlier position's
        // values.
        firms_name.setText(fmname[position]);
        firms_place.setText(fmplace[position]);

        return rowView;
    }


}
