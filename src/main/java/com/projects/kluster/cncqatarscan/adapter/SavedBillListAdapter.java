/*
 * Shows saved bill headers as rows with customer name, rack number and a checkbox, and tracks
 * which orders are ticked. The two id lists outlive the rows: each getView call restores the
 * checkbox from orderidsAll and attaches a new click listener bound to that row's header. Callers
 * read the selections through the two getters.
 */
package com.projects.kluster.cncqatarscan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.projects.kluster.cncqatarscan.R;
import com.projects.kluster.cncqatarscan.model.SavedListHeader;

import java.util.ArrayList;

public class SavedBillListAdapter extends BaseAdapter {

    private static final int REQUEST_WRITE_PERMISSION = 786;
    /**
     * Ids appear at most once in either list, since both add paths test contains first.
     */
    private ArrayList<String> orderids = new ArrayList<String>();
    private ArrayList<String> orderidsAll = new ArrayList<String>();
    ArrayList<SavedListHeader> billlist = new ArrayList<SavedListHeader>();

    private Context context;
    public SavedBillListAdapter(Context c, ArrayList<SavedListHeader> headerlist_array) {
        context = c;
        billlist = headerlist_array;
    }

    @Override
    public int getCount() {
        return billlist.size();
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
            rowView = inflater.inflate(R.layout.savedbilllistadapter_layout, null);

        } else {
            rowView = convertView;
        }
        final SavedListHeader model = billlist.get(position);

        TextView text_rack = (TextView) rowView.findViewById(R.id.id_text_rack);
        CheckBox check_list = (CheckBox) rowView.findViewById(R.id.id_check_list);
        TextView text_cusname = (TextView) rowView.findViewById(R.id.id_text_name);
        ImageView img_share = (ImageView) rowView.findViewById(R.id.id_img_share);


        // Status "1" gets one name color and every other value, including "0", gets the other;
        // getORD_STAT() must be non-null or equals throws.
        if(model.getORD_STAT().equals("1"))
        {
            text_cusname.setTextColor(Color.parseColor("#388e3c"));
        }
        else
        {
            text_cusname.setTextColor(Color.parseColor("#3F3844"));
        }
        text_cusname.setText(model.getORD_CUS());
        text_rack.setText("Rack No : " + model.getORD_RACK());
        // Rows are recycled, so the checkbox state is set from orderidsAll on every call; without
        // it a reused row would show the previous order's tick.
        check_list.setChecked(orderidsAll.contains(model.getORD_ID()));


        // orderidsAll collects every checked order; orderids only those with status "0"
        check_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkbox = (CheckBox) v;
                if (checkbox.isChecked()) {

                    if(!orderidsAll.contains(model.getORD_ID()))
                    {
                        orderidsAll.add(model.getORD_ID());
                    }

                    // Example: ticking order "A" with status "0" adds it to both lists, while
                    // ticking "B" with status "1" adds it only to orderidsAll; status is read at
                    // click time.
                    if (!orderids.contains(model.getORD_ID()) && model.getORD_STAT().equals("0")) {
                        orderids.add(model.getORD_ID());
                    }
                } else {

                    // Unticking removes the id from both lists whatever its status.
                    if(orderidsAll.contains(model.getORD_ID()))
                    {
                        orderidsAll.remove(model.getORD_ID());
                    }

                    if(orderids.contains(model.getORD_ID()))
                    {
                        orderids.remove(model.getORD_ID());
                    }


                }
            }
        });

        return rowView;
    }

    /**
     * Returns the live list, not a copy, so callers see later ticks and any change they make
     * alters the adapter's selection.
     */
    public ArrayList<String> getOrderids() {
        return orderids;
    }

    public ArrayList<String> getOrderidsAll()
    {
        return orderidsAll;
    }



}
