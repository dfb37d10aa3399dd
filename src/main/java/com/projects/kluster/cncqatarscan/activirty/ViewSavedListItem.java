/*
 * Shows the saved rows of one order and supports editing it, exporting it as a text file, and
 * uploading it. The order comes from static fields of SavedBillListActivity: ordid_ selects the
 * rows, rackno_ names the export file and fills CW_USR, and status_ controls the buttons. Add and
 * edit both open EditSavedBillListFragment, whose callback reloads the list through
 * getSavedBillData. The export writes comma-separated rows to external storage and offers them
 * through a share chooser. The upload converts the rows to XML, sends them in a SOAP call on a
 * background task, and on a positive reply sets the order's cust_stat to "1" through the content
 * provider, then closes. Each database read opens and closes its own connection.
 */
package com.projects.kluster.cncqatarscan.activirty;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.projects.kluster.cncqatarscan.R;
import com.projects.kluster.cncqatarscan.adapter.BillListAdapter;
import com.projects.kluster.cncqatarscan.contentProvider.LocalDbProvider;
import com.projects.kluster.cncqatarscan.contentProvider.SQLiteConnector;
import com.projects.kluster.cncqatarscan.fragments.EditSavedBillListFragment;
import com.projects.kluster.cncqatarscan.model.SavedListModel;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ViewSavedListItem extends AppCompatActivity {
    BillListAdapter dataAdapter;
    private ArrayList<SavedListModel> itemArray;
    private SQLiteConnector dbhandlr;
    ListView listView;
    Button button_share, button_addnew, button_Upload;
    /**
     * Static field set in onCreate from preferences; UploadSavedBill uses it as the transport
     * endpoint.
     */
    private static String URL;
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_WRITE_PERMISSION = 786;
    /**
     * The action, method name and namespace must match the remote service's operation exactly for
     * the call to be dispatched.
     */
    private static String SOAP_ACTION = "http://tempuri.org/Add_Wpdt";
    private static String METHOD_NAME = "Add_Wpdt";
    private static String NAMESPACE = "http://tempuri.org/";
    ProgressDialog pDialog;
    /**
     * Read once in onCreate; each defaults to an empty string when the preference is unset.
     */
    String connstr, loginUser, branchCode;
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_savedlist);
        preferences = getSharedPreferences("kluster_app_preference_appstock", MODE_PRIVATE);
        URL = preferences.getString("URL", "");
        connstr = preferences.getString("app_stock_con_stringinventory", "");
        loginUser = preferences.getString("appstock_login_user", "");
        branchCode = preferences.getString("BranchCode", "");
        listView = (ListView) findViewById(R.id.product_list_view);
        button_share = (Button) findViewById(R.id.bill_save_btn);
        button_addnew = (Button) findViewById(R.id.bill_add_btn);
        button_Upload = (Button) findViewById(R.id.bill_upload_btn);
        // ordid_ must already be set by SavedBillListActivity, because every query and action on
        // this screen filters by it.
        getSavedBillData(SavedBillListActivity.ordid_);
        getSupportActionBar().setTitle("Saved Details");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // When status_ is "1", upload and add are turned off. Tapping a list row still opens the
        // edit fragment.
        if (SavedBillListActivity.status_.equals("1")) {
            button_Upload.setEnabled(false);
            button_addnew.setEnabled(false);
        }
        button_Upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new android.app.AlertDialog.Builder(ViewSavedListItem.this)
                        .setTitle("Upload")
                        .setMessage("Are you really want to upload the data?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                button_Upload.setEnabled(false);
                                String xml = getOrderXml(SavedBillListActivity.ordid_);
                                // The upload runs asynchronously; success, failure and closing the
                                // screen are all handled in UploadSavedBill.onPostExecute.
                                new UploadSavedBill(xml, SavedBillListActivity.ordid_).execute();
                                button_Upload.setEnabled(true);
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .show();
            }
        });


        button_addnew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes blank fields and 0 here. The item-click handler passes 1 with the tapped
                // row's values and id.
                final EditSavedBillListFragment billingfragment = EditSavedBillListFragment.newInstance("", "", "", "", SavedBillListActivity.ordid_, 0, "");
                FragmentManager fm = getSupportFragmentManager();
                billingfragment.show(fm, "Add Quantity");


                // Re-queries the order after the fragment reports a click, so the list shows the
                // added or changed row.
                billingfragment.setOnClickListener(new EditSavedBillListFragment.OnClickListener() {
                    @Override
                    public void onClickListener(String resourceId) {

                        // Update
                        getSavedBillData(SavedBillListActivity.ordid_);
                    }
                });
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes itemArray directly. This works because getSavedBillData
                // builds the adapter from that same list.
                SavedListModel savedmodel = itemArray.get(position);
                final EditSavedBillListFragment billingfragment = EditSavedBillListFragment.newInstance(
                        savedmodel.getITEM_barcode(), savedmodel.getITEM_expiry(),
                        savedmodel.getITEM_qty(), savedmodel.getITEM_looseqty(),
                        SavedBillListActivity.ordid_, 1, savedmodel.getITEM_ID());
                FragmentManager fm = getSupportFragmentManager();
                billingfragment.show(fm, "Add Quantity");


                billingfragment.setOnClickListener(new EditSavedBillListFragment.OnClickListener() {
                    @Override
                    public void onClickListener(String resourceId) {

                        // Update
                        getSavedBillData(SavedBillListActivity.ordid_);
                    }
                });
            }
        });

        button_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runtime permission applies only on API 23 and later. After granting, the user
                // must tap share again, because the result handler does not start the export.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        CreateTextFile(SavedBillListActivity.rackno_, SavedBillListActivity.ordid_);
                    } else {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_WRITE_PERMISSION);
                    }
                } else {
                    CreateTextFile(SavedBillListActivity.rackno_, SavedBillListActivity.ordid_);
                }
            }
        });


    }

    /**
     * Builds {"DocumentElement":{"Table":[...]}} with one object per row, then converts it with
     * org.json XML.toString, which repeats a Table element for each array entry. Columns are read
     * by position (1, 2, 3, 6) from SELECT *, so they depend on the table's column order. CW_SLNO
     * numbers rows from 1; two rows get "1" and "2". Any exception makes the method return null.
     */
    public String getOrderXml(String ordid) {
        try {
            JSONObject finalObject = new JSONObject();
            JSONObject jsonObject = new JSONObject();

            dbhandlr = new SQLiteConnector(getApplicationContext());
            SQLiteDatabase db = dbhandlr.getWritableDatabase();

            String query = "SELECT * FROM BillingCNCDB WHERE prod_orderid=?";
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(ordid)});
            int rows = cursor.getCount();
            JSONObject productObj;
            JSONArray productArray = new JSONArray();
            // With no rows the Table array stays empty, so the XML carries the DocumentElement
            // wrapper with no row entries.
            if (cursor != null && rows != 0) {
                int i = 1;
                cursor.moveToFirst();
                do {
                    productObj = new JSONObject();
                    productObj.put("CW_BRCOD", branchCode);
                    productObj.put("CW_USR", SavedBillListActivity.rackno_);
                    productObj.put("CW_PMCOD", cursor.getString(1));
                    productObj.put("CW_EXP", cursor.getString(2));
                    productObj.put("CW_BOXQTY", cursor.getString(3));
                    productObj.put("CW_LQTY", cursor.getString(6));
                    productObj.put("CW_SLNO", Integer.toString(i));
                    productArray.put(productObj);
                    i++;
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
            jsonObject.put("Table", productArray);
            finalObject.put("DocumentElement", jsonObject);
            String xmlData = XML.toString(finalObject);
            return xmlData;

        } catch (Exception ex) {
            return null;
        }
    }

    public void CreateTextFile(String rackno, String orderid) {
        try {

            File root = new File(Environment.getExternalStorageDirectory(), "CncScanApp");
            if (!root.exists()) {
                root.mkdirs(); // this will create folder.
            } else {
                String[] children = root.list();//get list of files which are present in directory
                for (int i = 0; i < children.length; i++) {
                    File myFile = new File(root, children[i]);
                    myFile.delete();//delete all files one by one
                }
            }

            File rackFile = new File(root, rackno + ".txt");
            FileWriter writer = new FileWriter(rackFile);
            writer.append(getOrderdetails(orderid));
            writer.flush();
            writer.close();

            // Resolves to the same path as rackFile, written just above.
            File file = new File(Environment.getExternalStorageDirectory().toString() + "/CncScanApp/" + rackno + ".txt");
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/*");
            sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getAbsolutePath()));
            startActivity(Intent.createChooser(sharingIntent, "share file with"));
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only reports denial. A grant does nothing here, so the share must be retried by the
        // user.
        if (requestCode != REQUEST_WRITE_PERMISSION || grantResults.length == 0
                || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Sends the order XML with the connection string to the service and turns the reply into a
     * status. The progress dialog is a field of the activity, shown in onPreExecute and dismissed
     * in onPostExecute.
     */
    private class UploadSavedBill extends AsyncTask<Void, Void, String> {

        String orderId_, xmlData_;

        public UploadSavedBill(String xmlDataa, String ordidd) {
            xmlData_ = xmlDataa;
            orderId_ = ordidd;

        }

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(ViewSavedListItem.this, ProgressDialog.THEME_HOLO_LIGHT);
            pDialog.setIndeterminate(false);
            pDialog.setMessage("Uploading Data...");
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            System.out.println("In DoIn Background...outs");
            String re;
            try {
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                // The property names "Xs" and "sc" must match the service's parameter names, or
                // the values arrive empty.
                request.addProperty("Xs", xmlData_);
                request.addProperty("sc", connstr);
                Log.e("url", URL);
                // dotNet makes the request match .NET service expectations.
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                androidHttpTransport.call(SOAP_ACTION, envelope);
                Object result = envelope.getResponse();
                // Any failure, including a null response that makes toString throw, is turned into
                // "" by the catch block. onPostExecute then reports it as a connection error.
                re = result.toString();
                Log.e("result", re);


            } catch (Exception ex) {
                re = "";
                Log.e("error", String.valueOf(ex.getMessage()));
            }
            return re;
        }

        @Override
        protected void onPostExecute(String re) {
            try {
                pDialog.dismiss();
                // The reply must be an integer. For example, "3" counts as uploaded, "0" or a
                // negative number as failed, and "" or other text throws NumberFormatException and
                // shows "Connection error".
                int i = Integer.parseInt(re);
                if (i > 0) {
                    Toast.makeText(getApplicationContext(), "Uploaded", Toast.LENGTH_SHORT).show();
                    ContentValues values = new ContentValues();
                    // Marks the order as uploaded by setting cust_stat to "1" on the provider row
                    // whose _id equals the order id, then closes the screen.
                    values.put("cust_stat", "1");

                    String selection = "_id=?";
                    String[] selectionArgs = {orderId_};
                    getContentResolver().update(LocalDbProvider.CUSTOMER_URI, values, selection, selectionArgs);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Failed to upload", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), "Connection error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Produces one line per row in the form column1,column2,column3,column6 plus a newline; a row
     * A, B, C with loose quantity D gives "A,B,C,D\n". An order with no rows returns an empty
     * string.
     */
    public String getOrderdetails(String ordid) {
        String data = "";
        dbhandlr = new SQLiteConnector(getApplicationContext());
        SQLiteDatabase db = dbhandlr.getWritableDatabase();

        String query = "SELECT * FROM BillingCNCDB WHERE prod_orderid=?";
        Log.e("query", query);
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(ordid)});
        int rows = cursor.getCount();
        Log.e("dfsd", Integer.toString(rows));
        if (cursor != null && rows != 0) {

            cursor.moveToFirst();
            do {
                data = data + cursor.getString(1) + "," + cursor.getString(2) + "," + cursor.getString(3) + "," + cursor.getString(6) + "\n";
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return data;
    }


    /**
     * Rebuilds itemArray and a new adapter on every call. Both branches set the adapter, so an
     * order with no rows shows an empty list instead of stale items. Column 3 maps to qty and
     * column 6 to loose qty, the same order the export and XML use.
     */
    public void getSavedBillData(String ordid) {
        SavedListModel savedmodel;
        itemArray = new ArrayList<>();
        dbhandlr = new SQLiteConnector(getApplicationContext());
        SQLiteDatabase db = dbhandlr.getWritableDatabase();

        String query = "SELECT * FROM BillingCNCDB WHERE prod_orderid=?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(ordid)});
        int rows = cursor.getCount();
        Log.e("dfsd", Integer.toString(rows));
        if (cursor != null && rows != 0) {

            cursor.moveToFirst();
            do {
                savedmodel = new SavedListModel();
                savedmodel.setITEM_ID(cursor.getString(0));
                savedmodel.setITEM_barcode(cursor.getString(1));
                savedmodel.setITEM_expiry(cursor.getString(2));
                savedmodel.setITEM_looseqty(cursor.getString(6));
                savedmodel.setITEM_qty(cursor.getString(3));
                itemArray.add(savedmodel);

            } while (cursor.moveToNext());
            dataAdapter = new BillListAdapter(this,
                    itemArray);
            listView.setAdapter(dataAdapter);
        } else {
            dataAdapter = new BillListAdapter(this,
                    itemArray);
            listView.setAdapter(dataAdapter);
        }
        cursor.close();
        db.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen directly instead of navigating to a parent
        // activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Closes the activity without calling super.
        finish();
    }
}
