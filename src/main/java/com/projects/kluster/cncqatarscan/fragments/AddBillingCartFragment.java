/*
 * Shows a dialog that takes a quantity, a loose quantity and a four-digit expiry for a scanned
 * barcode, then saves the entry to the local product table through the content provider.
 * onCreateView reads the factory arguments, looks up the barcode in ProductDB to fill the two
 * labels, prefills the fields and wires the two buttons. The add button checks the expiry, then
 * updates the existing cart row when edit is 1 or inserts a new one otherwise. After a save it
 * calls the listener with "1" and dismisses, so the listener is expected to be set before the user
 * can save.
 */
package com.projects.kluster.cncqatarscan.fragments;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.projects.kluster.cncqatarscan.R;
import com.projects.kluster.cncqatarscan.contentProvider.LocalDbProvider;
import com.projects.kluster.cncqatarscan.contentProvider.SQLiteConnector;

public class AddBillingCartFragment extends DialogFragment {

    private EditText editText_qty;
    private EditText editText_looseqty;
    private EditText editText_expiry;
    private TextView textView_barcode;
    private TextView textView_proname;
    OnClickListener mListener;
    /**
     * Stores the values in the argument bundle, so they are still there when the fragment is
     * re-created. An edit value of 1 updates the row whose _id is itemid; any other value inserts
     * a new row.
     */
    public static AddBillingCartFragment newInstance(String barcode,String expDate,
                                              String qty,String looseQty,int editdata,String itemid) {
        AddBillingCartFragment fragmentFirst = new AddBillingCartFragment();
        Bundle args = new Bundle();
        args.putString("barcode_data",barcode);
        args.putString("expdate",expDate);
        args.putString("qty",qty);
        args.putString("looseqty",looseQty);
        args.putInt("edit",editdata);
        args.putString("itemids",itemid);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    /**
     * The callback passed here is called with "1" after every successful save, so the host can
     * refresh its list.
     */
    public void setOnClickListener(OnClickListener listener){
        this.mListener = listener;
    }
    public interface  OnClickListener{
        void onClickListener(String adress);
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.billing_add_qty, container, false);
        String barcode = getArguments().getString("barcode_data");
        String expiry_data = getArguments().getString("expdate");
        String qty_data = getArguments().getString("qty");
        String looseqty_data = getArguments().getString("looseqty");
        String itemid_ = getArguments().getString("itemids");

        int edit = getArguments().getInt("edit");
        editText_qty = (EditText) rootView.findViewById(R.id.id_add_qty);
        editText_looseqty = (EditText) rootView.findViewById(R.id.id_add_loose);
        editText_expiry = (EditText) rootView.findViewById(R.id.id_add_exp);
        textView_barcode = (TextView) rootView.findViewById(R.id.addto_product_name);
        textView_proname = (TextView) rootView.findViewById(R.id.label12);
        editText_expiry.requestFocus();
        SQLiteConnector dbhandlr = new SQLiteConnector(getActivity());
        SQLiteDatabase db = dbhandlr.getWritableDatabase();

        // COLLATE NOCASE makes the lookup ignore case, so "abc123" matches a stored "ABC123". If
        // several rows match, each pass of the loop overwrites the labels, so the last row's
        // columns 1 and 2 are what is shown.
        String query = "SELECT * FROM ProductDB WHERE prod_code=? COLLATE NOCASE";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(barcode)});
        int count = cursor.getCount();
        String val_find = Integer.toString(count);
        Log.e("dfsd",val_find);
        if (cursor != null) {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                do {
                    textView_barcode.setText(cursor.getString(1));

                    textView_proname.setText(cursor.getString(2));

                } while (cursor.moveToNext());
            }
        }
        // The cursor and connection are closed before the dialog appears. The later save goes
        // through the content resolver, not through this connection.
        cursor.close();
        db.close();
        // An expiry of "0" means no expiry was entered, so it is shown as an empty field rather
        // than as "0". Edit mode also restores the saved quantities.
        if (edit == 1) {

            editText_qty.setText(qty_data);
            editText_looseqty.setText(looseqty_data);
            if (expiry_data.length() > 0) {
                if (expiry_data.equals("0")) {
                    editText_expiry.setText("");
                } else {
                    editText_expiry.setText(expiry_data);
                }
            }

        } else {
            // In add mode only the expiry is prefilled. When a real date is already there, focus
            // moves on to quantity, since the expiry needs no typing.
            if (expiry_data.length() > 0) {
                if (expiry_data.equals("0")) {
                    editText_expiry.setText("");
                } else {
                    editText_expiry.setText(expiry_data);
                    editText_qty.requestFocus();
                }
            }
        }
        // Opens the soft keyboard with the dialog, so the focused field can be typed into at once.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);


        Button button_addtolist = (Button) rootView.findViewById(R.id.id_addlist_btn);
        Button button_cancel = (Button) rootView.findViewById(R.id.id_cancel_btn);
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        button_addtolist.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                // Blank quantity fields are saved as "0". A blank expiry is saved as "0" too, the
                // same marker that onCreateView turns back into an empty field.
                String quantity = editText_qty.getText().toString().trim();
                String looseqty = editText_looseqty.getText().toString().trim();
                String exp_date = editText_expiry.getText().toString().trim();
                if (looseqty.length() == 0) {
                    looseqty = "0";
                }
                if (quantity.length() == 0) {
                    quantity = "0";
                }
                // flg becomes 1 only when the entry may be saved. On an invalid expiry it stays 0,
                // a toast is shown, and the dialog stays open with its input.
                int flg = 0;
                if (exp_date.length() == 0) {
                    flg = 1;
                    exp_date = "0";
                } else {
                    // A non-empty expiry must be exactly four characters, read as month then year.
                    // Tracing the month check: "0626" gives month 6 and passes, while "1326" and
                    // "0026" fail. The last two characters are not checked.
                    if (exp_date.length() != 4) {
                        flg = 0;
                        Toast.makeText(getContext(), "Invalied Expiry Date", Toast.LENGTH_SHORT).show();

                    } else if (exp_date.length() == 4) {
                        String month = exp_date.substring(0, 2);

                        if (Integer.parseInt(month) <= 12 && Integer.parseInt(month) != 00) {
                            flg = 1;
                        } else {
                            Toast.makeText(getContext(), "Invalied Month in expiry date", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                if (flg == 1) {
                    ContentValues values = new ContentValues();
                    // The barcode saved is the label text, which the product lookup filled from
                    // column 1 of the matching row.
                    values.put("prod_barcode",textView_barcode.getText().toString());
                    values.put("prod_orderid","");
                    values.put("prod_orderstat","0");
                    // Edit mode changes only the row with this _id whose prod_orderstat is still
                    // "0", so a row already attached to an order is left alone.
                    String selection = "_id=? AND prod_orderstat=?";
                    String[] args = {itemid_,"0"};
                    if (edit == 1) {
                        values.put("prod_quantity",quantity);
                        values.put("prod_looseqty",looseqty);
                        values.put("prod_expiry",exp_date);
                        getActivity().getContentResolver().update(LocalDbProvider.PRODUCT_URI,values,selection,args);

                    } else {
                        values.put("prod_quantity",quantity);
                        values.put("prod_looseqty",looseqty);
                        values.put("prod_expiry",exp_date);
                        Log.e("new item",values.toString());
                        // A new cart row has prod_orderstat "0" and an empty prod_orderid, which
                        // marks it as not yet part of an order.
                        getActivity().getContentResolver().insert(LocalDbProvider.PRODUCT_URI,values);
                    }
                    mListener.onClickListener("1");
                    dismiss();
                }
            }
        });
        getDialog().setTitle("Quantity");
        return rootView;
    }

}
