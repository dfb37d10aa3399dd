/*
 * Shows a dialog for adding a line to a saved order or changing one of its lines, using the same
 * quantity layout as the cart dialog. In edit mode (edit value 1) the barcode is fixed and the
 * saved values are prefilled. Otherwise the barcode can be typed, or scanned with
 * SimpleScannerActivity, whose result arrives in onActivityResult and fills the barcode field. The
 * add button checks the barcode and expiry, then updates or inserts a row through the content
 * provider under the given order id. It then calls the listener with "1" and dismisses.
 */
package com.projects.kluster.cncqatarscan.fragments;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.projects.kluster.cncqatarscan.R;
import com.projects.kluster.cncqatarscan.activirty.SimpleScannerActivity;
import com.projects.kluster.cncqatarscan.contentProvider.LocalDbProvider;

public class EditSavedBillListFragment extends DialogFragment {

    private EditText editText_qty;
    private EditText editText_looseqty;
    private EditText editText_expiry;
    private EditText editText_barcode;
    OnClickListener mListener;
    private Button button_Scan;
    /**
     * Keeps all values in the argument bundle. orderid ties each saved or updated row to one
     * order, and itemid picks the row to change in edit mode.
     */
    public static EditSavedBillListFragment newInstance(String barcode, String expDate,
                                                     String qty, String looseQty, String orderid, int editstst, String itemid) {
        EditSavedBillListFragment fragmentFirst = new EditSavedBillListFragment();
        Bundle args = new Bundle();
        args.putString("barcode_data", barcode);
        args.putString("expdate", expDate);
        args.putString("qty",qty);
        args.putString("looseqty",looseQty);
        args.putString("orderid",orderid);
        args.putInt("edit",editstst);
        args.putString("itemids",itemid);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    public void setOnClickListener(OnClickListener listener) {
        this.mListener = listener;
    }
    public interface  OnClickListener{
        void onClickListener(String adress);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.billing_add_qty, container, false);
        String barcode = getArguments().getString("barcode_data");
        String expiry_data = getArguments().getString("expdate");
        String qty_data = getArguments().getString("qty");
        String looseqty_data = getArguments().getString("looseqty");
        String orderid = getArguments().getString("orderid");
        int editdata = getArguments().getInt("edit");
        String itemid_ = getArguments().getString("itemids");

        editText_qty = (EditText) rootView.findViewById(R.id.id_add_qty);
        editText_looseqty = (EditText) rootView.findViewById(R.id.id_add_loose);
        editText_expiry = (EditText) rootView.findViewById(R.id.id_add_exp);
        editText_barcode = (EditText) rootView.findViewById(R.id.addto_product_name);
        button_Scan = (Button) rootView.findViewById(R.id.id_button_scan);
        // Request code 2 is the one onActivityResult checks, so the scanned barcode is routed back
        // to this field.
        button_Scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SimpleScannerActivity.class);
                startActivityForResult(intent, 2);
            }
        });
        // When editing, the barcode is locked and the scan button hidden, since an update never
        // writes prod_barcode. An expiry of "0" is shown as an empty field.
        if (editdata == 1) {
            editText_barcode.setEnabled(false);
            button_Scan.setVisibility(View.GONE);

            editText_expiry.requestFocus();
            editText_barcode.setText(barcode);
            editText_qty.setText(qty_data);
            editText_looseqty.setText(looseqty_data);
            if (expiry_data.length() > 0) {
                if (expiry_data.equals("0")) {
                    editText_expiry.setText("");
                }else {
                    editText_expiry.setText(expiry_data);
                }
            }
        } else {
            editText_barcode.requestFocus();
            editText_barcode.setEnabled(true);
            button_Scan.setVisibility(View.VISIBLE);
        }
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
                String quantity = editText_qty.getText().toString().trim();
                String looseqty = editText_looseqty.getText().toString().trim();
                String exp_date = editText_expiry.getText().toString().trim();
                String barcode_ = editText_barcode.getText().toString().trim();
                // Blank quantities become "0". A blank expiry becomes "0", the marker that edit
                // mode turns back into an empty field.
                if (looseqty.length() == 0) {
                    looseqty = "0";
                }
                if (quantity.length() == 0) {
                    quantity = "0";
                }
                int flg = 0;
                // A missing barcode stops the save before the expiry is looked at, and flg stays
                // 0.
                if (barcode_.length() == 0) {
                    Toast.makeText(getContext(), "Barcode required", Toast.LENGTH_SHORT).show();
                }else  if (exp_date.length() == 0) {
                    flg = 1;
                    exp_date = "0";
                } else {
                    // The expiry must be four characters, with the first two read as a month from
                    // 1 to 12. For example "1126" passes, while "1526" and "00" followed by any
                    // year fail. The year part is not checked.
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
                    // Edit and add both write expiry and quantities. Only an insert also sets
                    // barcode, order id and status.
                    values.put("prod_expiry",exp_date);
                    values.put("prod_quantity",quantity);
                    values.put("prod_looseqty",looseqty);
                    if (editdata == 1) {
                        // The update is limited to the row with this _id inside this order, so a
                        // matching _id in another order is not touched.
                        String selection = "_id=? AND prod_orderid=?";
                        String[] args = {itemid_,orderid};
                        getActivity().getContentResolver().update(LocalDbProvider.PRODUCT_URI,values,selection,args);

                    } else {
                        values.put("prod_barcode", barcode_);
                        values.put("prod_orderid", orderid);
                        // Rows added here get prod_orderstat "1" and the order id, unlike cart
                        // rows, which use "0" and an empty id.
                        values.put("prod_orderstat","1");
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
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Fills the barcode field only from a non-empty SCAN_RESULT. Any other request code clears
        // the field instead.
        if (requestCode == 2) {
            // A cancelled scan returns no data
            if (intent != null) {
                String barcode_result = intent.getStringExtra("SCAN_RESULT");
                if (barcode_result != null && barcode_result.length() > 0) {
                    editText_barcode.setText(barcode_result);
                }
            }

        } else {
            editText_barcode.setText("");
        }

    }
}
