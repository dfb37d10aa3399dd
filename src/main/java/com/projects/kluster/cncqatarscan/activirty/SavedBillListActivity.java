/*
 * Lists the orders saved in the local SQLite database and lets the user share the selected ones as
 * text files or upload them to a SOAP service. Order headers come from CustomerRackDb and order
 * lines from BillingCNCDB. getSavedBillData rebuilds both the list and its adapter whenever the
 * data changes. Sharing writes one text file per rack number and hands the files to another app.
 * Uploading turns each selected order into XML and starts one UploadSavedBill task per order; each
 * task marks its header as status "1" when the server replies with a positive number.
 */
package com.projects.kluster.cncqatarscan.activirty;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.projects.kluster.cncqatarscan.R;
import com.projects.kluster.cncqatarscan.adapter.SavedBillListAdapter;
import com.projects.kluster.cncqatarscan.contentProvider.LocalDbProvider;
import com.projects.kluster.cncqatarscan.contentProvider.SQLiteConnector;
import com.projects.kluster.cncqatarscan.model.SavedListHeader;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SavedBillListActivity extends AppCompatActivity {
    String branchCode;


    /**
     * Header rows in cursor order. List positions index straight into this list, so it must be the
     * same list the current adapter was built on; each call to getSavedBillData replaces it.
     */
    ArrayList<SavedListHeader> billmodel_array;
    ListView lv;
    /**
     * Number of orders in the latest upload batch. Each task compares it with its own 1-based
     * place in the batch.
     */
    int count_=0;
    /**
     * SOAP endpoint read from preferences in onCreate. It is static, so every UploadSavedBill task
     * reads the same value.
     */
    private static String URL ;
    private static final int REQUEST_WRITE_PERMISSION = 786;
    /**
     * Set from the tapped row just before ViewSavedListItem is started. That intent carries no
     * extras, so these static fields are what this class hands over for the chosen order.
     */
    public static String ordid_ = "";
    public static String rackno_ = "";
    public static String status_ = "";

    ProgressDialog pDialog;
    /**
     * SOAP_ACTION, METHOD_NAME and NAMESPACE are used together by UploadSavedBill to build and
     * send the Add_Wpdt request.
     */
    private static String SOAP_ACTION = "http://tempuri.org/Add_Wpdt";
    private static String METHOD_NAME = "Add_Wpdt";
    private static String NAMESPACE = "http://tempuri.org/";

    /**
     * Sent as the "sc" property on every upload request.
     */
    String connstr;
    String loginUser;
    SharedPreferences preferences;
    SQLiteConnector dbhandlr;

    SavedBillListAdapter adapter;

    ImageView imageView_list;
    Button share_bill;
    Button upload_bill;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.savedbilllist_layout);
        lv=findViewById(R.id.bill_list_view);
        getSupportActionBar().setTitle("Saved Items");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // This call must come after lv is found, because it sets the list's adapter. It uses no
        // preference values, so it can run before they are loaded.
        getSavedBillData();
        preferences = getSharedPreferences("kluster_app_preference_appstock", Context.MODE_PRIVATE);
        URL= preferences.getString("URL", "");
        connstr = preferences.getString("app_stock_con_stringinventory", "");
        loginUser= preferences.getString("appstock_login_user", "");
        // branchCode is written into every uploaded line by getOrderXml, so preferences must be
        // loaded before any upload.
        branchCode= preferences.getString("BranchCode", "");

        share_bill=(Button)findViewById(R.id.bill_share_btn);
        upload_bill=(Button)findViewById(R.id.bill_upload_btn);
        share_bill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing takes its ids from the adapter's getOrderidsAll, while uploading uses
                // getOrderids.
                ArrayList<String> orderIDS=adapter.getOrderidsAll();
                // From Android M onward, writing to external storage needs a runtime permission.
                // Without it, the permission is requested and the user has to tap again, because
                // onRequestPermissionsResult does not resume sharing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        if(orderIDS.size()==0){
                            Toast.makeText(getApplicationContext(),"Nothing selected",Toast.LENGTH_SHORT).show();
                        }else {

                            // The export folder is emptied before each share so that only this
                            // selection's files are in it. Only its direct children are deleted.
                            File root = new File(Environment.getExternalStorageDirectory(), "CncScanApp");
                            if (!root.exists()) {
                                root.mkdirs();
                            } else {
                                String[] children = root.list();
                                for (int i = 0; i < children.length; i++) {
                                    File myFile = new File(root, children[i]);
                                    myFile.delete();

                                }
                            }
                            ArrayList<File> fileList = new ArrayList<>();
                            for (String orderID : orderIDS) {
                                String racks = getOrderDetailsById(orderID).getORD_RACK();
                                try {
                                    // Files are named after the rack number. Two selected orders
                                    // with the same rack write to the same file, the later one
                                    // appended, and the file is listed once when it is written.
                                    File rackFile = new File(root, racks + ".txt");
                                    // The folder was just emptied, so the file already exists only
                                    // when an earlier order in this loop had the same rack.
                                    // Example: orders A and B on rack R5 give one R5.txt with A's
                                    // lines followed by B's.
                                    FileWriter writer = new FileWriter(rackFile, rackFile.exists());
                                    writer.append(getOrderdetails(orderID));
                                    writer.flush();
                                    writer.close();
                                    if (!fileList.contains(rackFile)) {
                                        fileList.add(rackFile);
                                    }
                                } catch (Exception e) {
                                }
                            }
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                            intent.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
                            intent.setType("text/*");
                            ArrayList<Uri> arrayfile = new ArrayList<>();
                            for (File path : fileList) {
                                // FileProvider turns each file into a content URI. The authority
                                // string has to match a FileProvider declared for the app.
                                Uri uri = FileProvider.getUriForFile(SavedBillListActivity.this, "com.projects.kluster.cncqatarscan.provider", path);
                                // Read and write access to each URI is granted to every app that
                                // can handle this send intent, because the user's choice is not
                                // known yet. The query uses the action and type already set on the
                                // intent.
                                List<ResolveInfo> resInfoList =  getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                                for (ResolveInfo resolveInfo : resInfoList) {
                                    String packageName = resolveInfo.activityInfo.packageName;
                                    grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                }
                                arrayfile.add(uri);
                            }
                            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayfile);

                            // onActivityResult only acts on 1232, so nothing is refreshed after
                            // sharing.
                            startActivityForResult(Intent.createChooser(intent, "Sending multiple attachment"), 12345);

                        }
                    } else {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION);
                    }
                } else {
                    // Below Android M the permission is granted at install. Plain file URIs are
                    // sent with startActivity, without a chooser or URI grants.
                    if(orderIDS.size()==0){
                        Toast.makeText(getApplicationContext(),"Nothing selected",Toast.LENGTH_SHORT).show();
                    }else {

                        File root = new File(Environment.getExternalStorageDirectory(), "CncScanApp");
                        if (!root.exists()) {
                            root.mkdirs();
                        } else {
                            String[] children = root.list();
                            for (int i = 0; i < children.length; i++) {
                                File myFile = new File(root, children[i]);
                                myFile.delete();

                            }
                        }
                        ArrayList<File> fileList = new ArrayList<>();
                        for (String orderID : orderIDS) {
                            String racks = getOrderDetailsById(orderID).getORD_RACK();
                            try {
                                File rackFile = new File(root, racks + ".txt");
                                FileWriter writer = new FileWriter(rackFile, rackFile.exists());
                                writer.append(getOrderdetails(orderID));
                                writer.flush();
                                writer.close();
                                if (!fileList.contains(rackFile)) {
                                    fileList.add(rackFile);
                                }
                            } catch (Exception e) {
                            }
                        }

                        ArrayList<Uri> files = new ArrayList<Uri>();
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
                        intent.setType("text/*");
                        for (File path : fileList) {
                            Uri uri = Uri.fromFile(path);
                            files.add(uri);
                        }
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                        startActivity(intent);

                    }
                }
            }
        });

        upload_bill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<String> orderIDS=adapter.getOrderids();
                int count=orderIDS.size();
                // count_ must be set before any task is queued, because each task's onPostExecute
                // compares against it.
                count_ = orderIDS.size();

                if(count>0){
                    new AlertDialog.Builder(SavedBillListActivity.this).setTitle("Upload").setMessage("Are you really want to upload the data?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    upload_bill.setEnabled(false);
                                    pDialog = new ProgressDialog(SavedBillListActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
                                    pDialog.setIndeterminate(false);
                                    pDialog.setMessage("Uploading Data...");
                                    pDialog.show();
                                    // Tasks are numbered 1 to n in selection order. With three
                                    // orders they get 1, 2 and 3, and the one numbered 3 matches
                                    // count_.
                                    int flgData = 0;
                                    for(String orderID:orderIDS) {
                                        // getOrderXml runs on the UI thread and returns null on
                                        // any exception. A null result is still sent as the Xs
                                        // property.
                                        String xml = getOrderXml(orderID);
                                        flgData++;
                                        new UploadSavedBill(xml,orderID,flgData).execute();
                                    }
                                    // execute only queues a task, so the button comes back as soon
                                    // as all tasks are queued, while the uploads may still be
                                    // running.
                                    upload_bill.setEnabled(true);

                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).show();

                }else{
                    Toast.makeText(getApplicationContext(),"Select any bill for upload ",Toast.LENGTH_SHORT).show();
                }
            }
        });
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // The position is valid for billmodel_array because the adapter was built on this
                // same list.
                final SavedListHeader model = billmodel_array.get(position);
                RemoveItemAlert(model.getORD_ID());

                return true;
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // Installs an empty VM policy, which clears any VM-level StrictMode checks for the
                // whole process.
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                SavedListHeader model = billmodel_array.get(position);
                ordid_=model.getORD_ID();
                rackno_=model.getORD_RACK();
                status_ = model.getORD_STAT();
                Intent i = new Intent(getApplicationContext(), ViewSavedListItem.class);
                // Request code 1232 makes onActivityResult reload the list when the detail screen
                // returns, whatever its result code.
                startActivityForResult(i, 1232);

            }
        });


    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode==1232)
        {
            getSavedBillData();
        }

    }
    /**
     * Builds comma-separated text with one line per BillingCNCDB row of the order, taken from
     * columns 1, 2, 3 and 6. These are the same columns getOrderXml sends as CW_PMCOD, CW_EXP,
     * CW_BOXQTY and CW_LQTY. Returns "" when the order has no lines. Example row: "P1,2025,4,2\n".
     */
    public String getOrderdetails(String ordid){
        String data = "";
        dbhandlr = new SQLiteConnector(getApplicationContext());
        SQLiteDatabase db = dbhandlr.getWritableDatabase();
        String query = "SELECT * FROM BillingCNCDB WHERE prod_orderid=?";
        Log.e("query", query);
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(ordid)});
        int count = cursor.getCount();
        Log.e("dfsd", Integer.toString(count));
        if (cursor != null && count != 0) {
            if (cursor.moveToFirst()) {
                do {
                    data+=cursor.getString(1)+","+cursor.getString(2)+","+cursor.getString(3)+","+cursor.getString(6)+"\n";
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return data;
    }
    /**
     * Puts the order's lines in a JSON object shaped DocumentElement → Table → array, then
     * org.json.XML converts it to XML. Each array entry becomes its own Table element. Example:
     * two lines give <DocumentElement> holding two <Table> elements, with CW_SLNO values 1 and 2.
     */
    public String getOrderXml(String ordid){
        try{
            JSONObject finalObject = new JSONObject();
            JSONObject jsonObject = new JSONObject();

            dbhandlr = new SQLiteConnector(getApplicationContext());
            SQLiteDatabase db = dbhandlr.getWritableDatabase();
            String query = "SELECT * FROM BillingCNCDB WHERE prod_orderid=?";
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(ordid)});
            int count = cursor.getCount();
            // CW_USR is filled with the order's rack number from CustomerRackDb, not the login
            // user.
            String rackk= getOrderDetailsById(ordid).getORD_RACK();
            JSONArray productArray = new JSONArray();
            if (cursor != null && count != 0) {
                if (cursor.moveToFirst()) {
                    // j numbers the lines from 1 in cursor order and becomes CW_SLNO.
                    int j = 1;

                    do
                    {
                        JSONObject productObj = new JSONObject();
                        productObj.put("CW_BRCOD",branchCode);
                        productObj.put("CW_USR",rackk);
                        productObj.put("CW_PMCOD",cursor.getString(1));
                        productObj.put("CW_EXP",cursor.getString(2));
                        productObj.put("CW_BOXQTY",cursor.getString(3));
                        productObj.put("CW_LQTY",cursor.getString(6));
                        productObj.put("CW_SLNO",Integer.toString(j));
                        productArray.put(productObj);
                        j++;
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
            db.close();

            jsonObject.put("Table", productArray);
            finalObject.put("DocumentElement", jsonObject);
            String xmlData = org.json.XML.toString(finalObject);
            return xmlData;
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Asks for confirmation, then deletes the order's lines from the product table by prod_orderid
     * and its header from the customer table by _id. Both deletes use the same order id and go
     * through LocalDbProvider. The list is then rebuilt from the database.
     */
    public void RemoveItemAlert(final String orderid){
        new AlertDialog.Builder(this).setTitle("Remove").setMessage("Are you really want to remove the item?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String where = "prod_orderid=?";
                        String[] args = {orderid};
                        getContentResolver().delete(LocalDbProvider.PRODUCT_URI, where, args);
                        String where1 = "_id=?";
                        String[] args1 = {orderid};
                        getContentResolver().delete(LocalDbProvider.CUSTOMER_URI, where1, args1);
                        getSavedBillData();

                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only a denial is reported. A grant does nothing further, so the user has to press share
        // again.
        if (requestCode != REQUEST_WRITE_PERMISSION || grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onBackPressed() {
        finish();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId()==android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the CustomerRackDb header with this _id, mapping column 0 to id, 1 to rack, 2 to
     * customer and 3 to status. If several rows match, the last one wins. If none match, a model
     * is returned whose setters were never called.
     */
    public SavedListHeader getOrderDetailsById(String ordid){
        dbhandlr = new SQLiteConnector(getApplicationContext());
        SQLiteDatabase db = dbhandlr.getWritableDatabase();

        String query = "SELECT * FROM CustomerRackDb WHERE _id=?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(ordid)});
        SavedListHeader model=new SavedListHeader();
        int count = cursor.getCount();
        if (cursor != null && count != 0) {
            if (cursor.moveToFirst()) {

                do {

                    model.setORD_CUS(cursor.getString(2));
                    model.setORD_RACK(cursor.getString(1));
                    model.setORD_ID(cursor.getString(0));
                    model.setORD_STAT(cursor.getString(3));

                } while (cursor.moveToNext());
            }

        }
        cursor.close();
        db.close();
        return model;

    }
    /**
     * Reloads every header row and always builds a new adapter on a new list. All three branches
     * set the adapter, so the list has one even when the table is empty.
     */
    public void getSavedBillData() {
        billmodel_array = new ArrayList<SavedListHeader>();
        dbhandlr = new SQLiteConnector(getApplicationContext());
        SQLiteDatabase db = dbhandlr.getWritableDatabase();
        String query = "SELECT * FROM CustomerRackDb";
        Cursor cursor = db.rawQuery(query, null);
        int count = cursor.getCount();
        if (cursor != null && count != 0) {
            if (cursor.moveToFirst()) {
                do {

                    SavedListHeader model=new SavedListHeader();
                    model.setORD_CUS(cursor.getString(2));
                    model.setORD_RACK(cursor.getString(1));
                    model.setORD_ID(cursor.getString(0));
                    model.setORD_STAT(cursor.getString(3));

                    billmodel_array.add(model);
                } while (cursor.moveToNext());
                adapter = new SavedBillListAdapter(SavedBillListActivity.this,billmodel_array);
                lv.setAdapter(adapter);

            }else{
                adapter = new SavedBillListAdapter(SavedBillListActivity.this,billmodel_array);
                lv.setAdapter(adapter);
            }

        }else{
            adapter = new SavedBillListAdapter(SavedBillListActivity.this,billmodel_array);
            lv.setAdapter(adapter);
        }
        cursor.close();
        db.close();
    }
    /**
     * Sends one order's XML to the Add_Wpdt SOAP method. stat_ is the task's 1-based place in its
     * batch, and orderId_ is the header to mark as uploaded.
     */
    private class UploadSavedBill extends AsyncTask<Void, Void, String> {
        String xmlData_;
        String orderId_;
        int stat_;
        public UploadSavedBill(String xmlDataa,String ordidd,int stat) {
            xmlData_=xmlDataa;
            orderId_=ordidd;
            stat_=stat;
        }
        @Override
        protected void onPreExecute() {
        }

        protected String doInBackground(Void... arg0) {
            System.out.println("In DoIn Background...outs");
            String re;

            try {
                // The request carries the order XML as Xs and the preference connection string as
                // sc. It uses a SOAP 1.1 envelope with dotNet set, which ksoap2 uses for
                // .NET-style services.
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                request.addProperty("Xs", xmlData_);
                request.addProperty("sc", connstr);
                Log.e("data", String.valueOf(xmlData_));
                Log.e("url", URL);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // The response's text becomes the result. Any exception, such as a network failure
                // or a SOAP fault, returns "".
                Object result = envelope.getResponse();
                re=result.toString();
                Log.e("result",re);
            } catch (Exception e) {
                re="";
                Log.e("error",String.valueOf(e.getMessage()));
            }
            return re;
        }

        @Override
        protected void onPostExecute(String re) {
            try {
                // the last queued upload closes the progress dialog
                if(count_==stat_){
                    pDialog.dismiss();
                }
                // The reply must parse as an integer, and anything above zero counts as success.
                // "0" gives "Failed to upload". An empty or non-numeric reply throws and is shown
                // as "Connection error".
                if(Integer.parseInt(re)>0)
                {
                    Toast.makeText(getApplicationContext(), "Uploaded", Toast.LENGTH_SHORT).show();
                    ContentValues values = new ContentValues();
                    // cust_stat "1" marks the header as uploaded in CustomerRackDb. The list is
                    // then rebuilt so it shows the new status.
                    values.put("cust_stat","1");
                    String where = "_id=?";
                    String[] args = {orderId_};
                    getContentResolver().update(LocalDbProvider.CUSTOMER_URI, values, where, args);
                    getSavedBillData();
                    adapter.notifyDataSetChanged();
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "Failed to upload",Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Connection error", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
