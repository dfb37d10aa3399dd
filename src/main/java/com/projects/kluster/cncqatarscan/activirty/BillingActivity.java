/*
 * Runs the screen where a pending bill is built from a local product table and then saved against
 * a customer and rack. Rows in BillingCNCDB whose prod_orderstat is '0' form the current cart.
 * Items enter the cart through three routes: a typed barcode, a camera scan returned under request
 * code 1, or a product picked from the name autocomplete. Each route opens AddBillingCartFragment,
 * and its callback reloads the cart through getSavedBillData. Saving inserts a customer row
 * through LocalDbProvider and stamps every pending row with the new order id and status "1", so
 * those rows leave the cart. The download button asks for a branch and then starts
 * SyncProductService when a network is available.
 */
package com.projects.kluster.cncqatarscan.activirty;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.projects.kluster.cncqatarscan.R;
import com.projects.kluster.cncqatarscan.adapter.BillListAdapter;
import com.projects.kluster.cncqatarscan.adapter.CusSpinAdapter;
import com.projects.kluster.cncqatarscan.contentProvider.LocalDbProvider;
import com.projects.kluster.cncqatarscan.contentProvider.SQLiteConnector;
import com.projects.kluster.cncqatarscan.fragments.AddBillingCartFragment;
import com.projects.kluster.cncqatarscan.fragments.FragmentBranch;
import com.projects.kluster.cncqatarscan.model.ProductModel;
import com.projects.kluster.cncqatarscan.model.SavedListModel;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * The list view's positions index straight into itemArray, because getSavedBillData builds the
 * adapter from that same list. Every click handler on the list depends on those two staying in
 * step.
 */
public class BillingActivity extends AppCompatActivity {


    /**
     * onRequestPermissionsResult switches on this code, so the scanner can launch once the user
     * grants the camera permission.
     */
    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 100;
    private EditText editText_barcode;
    private EditText editext_cusname;
    private EditText editText_RackNo;
    AutoCompleteTextView product_auto;
    private Button button_clear;
    private Button button_save;
    private Button button_view;
    private DecimalFormat decimal;
    private SQLiteConnector dbhandlr;
    private Toolbar toolbar;
    private ArrayList<String> arrayProName;
    /**
     * Replaced with a new list on every getSavedBillData call. The save and clear buttons read its
     * size to decide whether the cart is empty.
     */
    private ArrayList<SavedListModel> itemArray;
    ProgressDialog pDialog;
    private ArrayList<ProductModel> productArray;
    /**
     * Holds the last scan result. It is reset before each scan, and after a dash split it keeps
     * only the part before the '-'.
     */
    String barcode = "";
    String customerName = "";
    String rackNo = "";
    BillListAdapter dataAdapter;
    private Button button_download;
    private ImageView imageView_scanner;
    ListView listView;
    String expiry = "";
    String quantity = "";
    String looseqty = "";
    SharedPreferences preferences;
    String connStr = "";

    /**
     * The autocomplete's adapter is a CusSpinAdapter over productArray, which is why the selected
     * item can be cast to ProductModel. Unlike the typed and scanned routes, this one skips
     * getProductExist, because the item already comes from ProductDB.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {

            ProductModel obj = (ProductModel) adapterView.getItemAtPosition(position);
            product_auto.setText(obj.getITEM_NAME());

            // Opens the cart dialog with only the item code, flag 0 and an empty id. Tapping an
            // existing cart row instead passes that row's stored values, flag 1 and its row id.
            AddBillingCartFragment billingfragment = AddBillingCartFragment.newInstance(obj.getITEM_CODE(), "", "", "", 0, "");
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.add(billingfragment, "MyDialogFragmentTag");

            // The fragment is added by tag without a container. commitAllowingStateLoss lets the
            // same pattern work from onActivityResult, which can run after the activity state has
            // been saved.
            trans.commitAllowingStateLoss();

            // Setting the listener after commit still works, because commit only schedules the
            // transaction on the main thread. The fragment does not attach until this handler
            // returns.
            billingfragment.setOnClickListener(new AddBillingCartFragment.OnClickListener() {
                @Override
                public void onClickListener(String resourceId) {

                    // After the dialog reports back, both search fields are emptied and the cart
                    // list is rebuilt from the table.
                    editText_barcode.setText("");

                    product_auto.setText("");

                    getSavedBillData();

                }
            });
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.billinglayout);


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("AppStock");

        button_clear = (Button) findViewById(R.id.bill_clear_btn);
        button_save = (Button) findViewById(R.id.bill_save_btn);
        button_view = (Button) findViewById(R.id.bill_view);
        button_download = (Button) findViewById(R.id.download_products_but);
        imageView_scanner = (ImageView) findViewById(R.id.id_scanner);


        editText_RackNo = (EditText) findViewById(R.id.id_billing_rack);
        editext_cusname = (EditText) findViewById(R.id.id_billing_cus);
        editText_barcode = (EditText) findViewById(R.id.id_billing_barcode);
        product_auto = (AutoCompleteTextView) findViewById(R.id.id_prod_auto);

        decimal = new DecimalFormat("0.00");

        itemArray = new ArrayList<SavedListModel>();

        // listView must be found before getSavedBillData runs below, because that method sets the
        // list's adapter.
        listView = (ListView) findViewById(R.id.product_list_view);

        // Loads product suggestions first and then the pending cart, before any listener can fire.
        getProductData();
        getSavedBillData();


        product_auto.setOnItemClickListener(onItemClickListener);

        // preferences has to be assigned here because the logout menu item edits it later.
        preferences = getSharedPreferences("kluster_app_preference_appstock", Context.MODE_PRIVATE);

        connStr = preferences.getString("app_stock_con_stringinventory", "");


        button_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The branch dialog only collects the choice. Connectivity is checked in its
                // callback, when the user confirms.
                final FragmentBranch fragmentBranch = FragmentBranch.newInstance();

                FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                trans.add(fragmentBranch, "MyDialogFragmentBranch");
                trans.commitAllowingStateLoss();

                fragmentBranch.setOnClickListener(new FragmentBranch.OnClickListener() {
                    @Override
                    public void onClickListener(String resourceId) {

                        ConnectivityManager cm =
                                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                        // getActiveNetworkInfo is null when no network is active. A network that
                        // is still connecting counts as connected here.
                        boolean isConnected = activeNetwork != null &&
                                activeNetwork.isConnectedOrConnecting();

                        if (isConnected) {

                            // Skips startService while a sync is already running, so the running
                            // service is not sent another start command.
                            if (!isMyServiceRunning(SyncProductService.class)) {
                                Intent syncIntent = new Intent(BillingActivity.this, SyncProductService.class);
                                startService(syncIntent);
                            }
                        } else {

                            Toast.makeText(getApplicationContext(), "Connection Error", Toast.LENGTH_SHORT).show();
                        }

                    }
                });


            }
        });


        editText_barcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Only the Done action is handled. It returns true even for empty or unknown text,
                // so the editor's default Done handling is skipped, and other actions fall through
                // with false.
                if (id == EditorInfo.IME_ACTION_DONE) {
                    String textdata = editText_barcode.getText().toString();

                    if (textdata.length() > 0) {

                        // getProductExist counts ProductDB rows whose prod_code matches without
                        // regard to case, so 0 means the product is unknown.
                        if (getProductExist(textdata) == 0) {


                            Toast.makeText(getApplicationContext(), "Barcode does not exist", Toast.LENGTH_SHORT).show();

                        } else {

                            // The typed text goes to the dialog as-is, with no expiry split,
                            // unlike the scan route in onActivityResult.
                            AddBillingCartFragment billingfragment = AddBillingCartFragment.newInstance(textdata, "", "", "", 0, "");
                            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                            trans.add(billingfragment, "MyDialogFragmentTag");

                            trans.commitAllowingStateLoss();

                            billingfragment.setOnClickListener(new AddBillingCartFragment.OnClickListener() {
                                @Override
                                public void onClickListener(String resourceId) {


                                    editText_barcode.setText("");


                                    getSavedBillData();

                                }
                            });


                        }
                    }
                    return true;
                }
                return false;
            }
        });


        button_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The cart must be non-empty, then name and rack are checked in that order, so
                // only the first missing field is reported. Input of only spaces trims to "" and
                // counts as missing.
                if (itemArray.size() > 0) {

                    customerName = editext_cusname.getText().toString().trim();
                    rackNo = editText_RackNo.getText().toString().trim();

                    if (customerName.length() == 0) {

                        Toast.makeText(getApplicationContext(), "Name required", Toast.LENGTH_SHORT).show();

                    } else if (rackNo.length() == 0) {

                        Toast.makeText(getApplicationContext(), "Rack No. required", Toast.LENGTH_SHORT).show();

                    } else {

                        // Nothing is written until the user confirms in the dialog.
                        SaveAlert(customerName, rackNo);

                    }

                } else {
                    Toast.makeText(getApplicationContext(), "No data found", Toast.LENGTH_SHORT).show();
                }

            }
        });


        button_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(getApplicationContext(), SavedBillListActivity.class));

            }
        });

        button_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing an empty cart only shows a toast, so no confirmation dialog opens.
                if (itemArray.size() == 0) {

                    Toast.makeText(getApplicationContext(), "No Item Found", Toast.LENGTH_SHORT).show();

                } else {
                    DeleteAlert();
                }


            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Indexing itemArray by the list position relies on the adapter having been built
                // from this same list.
                SavedListModel savedmodel = itemArray.get(position);

                // Reopens the cart dialog filled with the stored barcode, expiry, quantity and
                // loose quantity, with flag 1 and the row id, so the dialog can tell which row it
                // came from. It uses show() rather than a state-loss commit.
                AddBillingCartFragment billingfragment = AddBillingCartFragment.newInstance(savedmodel.getITEM_barcode(), savedmodel.getITEM_expiry(), savedmodel.getITEM_qty(), savedmodel.getITEM_looseqty(), 1, savedmodel.getITEM_ID());
                FragmentManager fm = getSupportFragmentManager();
                billingfragment.show(fm, "Add Quantity");

                billingfragment.setOnClickListener(new AddBillingCartFragment.OnClickListener() {
                    @Override
                    public void onClickListener(String resourceId) {

                        // Only the list is reloaded here, because the barcode field was not used
                        // to open this dialog.
                        getSavedBillData();

                    }
                });


            }
        });


        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                SavedListModel model = itemArray.get(position);

                // The barcode and the row id are both passed, so the delete matches exactly one
                // pending row.
                RemoveItemAlert(model.getITEM_barcode(), model.getITEM_ID());

                // Returning true consumes the long press, so the ordinary item click does not fire
                // as well.
                return true;
            }
        });


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // A builder with nothing enabled produces an empty VM policy, which replaces any
                // VM-level StrictMode checks for the whole process from here on.
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        imageView_scanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old result is cleared, so a cancelled scan cannot reuse the previous code.
                barcode = "";

                if (ContextCompat.checkSelfPermission(getApplicationContext(),
                        android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                    // When the permission is missing, the scanner launch is deferred to
                    // onRequestPermissionsResult, which starts it only if the user grants it.
                    ActivityCompat.requestPermissions(BillingActivity.this,
                            new String[]{android.Manifest.permission.CAMERA},
                            MY_PERMISSIONS_REQUEST_CAMERA);

                } else {

                    Intent intent = new Intent(getApplicationContext(), SimpleScannerActivity.class);
                    // Request code 1 is the only case onActivityResult handles.
                    startActivityForResult(intent, 1);

                }


            }
        });


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_admin, menu);
        return true;
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        // Walks the running services and compares fully qualified class names. A match means the
        // service is already running.
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // A cancelled request delivers empty arrays, which the length check turns into the
            // denied branch.
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // user has allowed this permission


                    Intent intent = new Intent(getApplicationContext(), SimpleScannerActivity.class);
                    // Launches the same scanner with the same request code as the direct route in
                    // the scanner click handler.
                    startActivityForResult(intent, 1);


                } else {

                    // permission denied
                    Toast.makeText(this, "camera permission denied", Toast.LENGTH_LONG).show();
                }
                return;
            }

        }
    }


    /**
     * Ignores resultCode. A cancelled scan arrives with null data or no SCAN_RESULT extra, and the
     * else branch then clears the barcode field.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case 1: {


                barcode = data != null ? data.getStringExtra("SCAN_RESULT") : null;

                if (barcode != null && barcode.length() > 0) {

                    // The field shows the raw scan, including any expiry part, until the dialog
                    // callback or a failed lookup clears it.
                    editText_barcode.setText(barcode);

                    String expiryDt = "";

                    // a scanned code may carry its expiry date after a '-'
                    if (barcode.contains("-")) {

                        // A scanned value like "ABC-XYZ" gives barcode "ABC" and expiry "XYZ", and
                        // "ABC-" an empty expiry. Only the first two pieces are used, and the expiry
                        // is handed to the cart dialog.
                        expiryDt = barcode.split("-", -1)[1];
                        // expiryDt is read on the line above first, because this line overwrites
                        // barcode with its first piece.
                        barcode = barcode.split("-", -1)[0];


                    }

                    // Only the code before the dash is looked up. An unknown code clears the
                    // field, whereas the typed route leaves the text in place.
                    if (getProductExist(barcode) == 0) {

                        editText_barcode.setText("");

                        Toast.makeText(getApplicationContext(), "Barcode does not exist", Toast.LENGTH_SHORT).show();

                    } else {

                        AddBillingCartFragment billingfragment = AddBillingCartFragment.newInstance(barcode, expiryDt, "", "", 0, "");
                        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                        trans.add(billingfragment, "MyDialogFragmentTag");

                        trans.commitAllowingStateLoss();

                        billingfragment.setOnClickListener(new AddBillingCartFragment.OnClickListener() {
                            @Override
                            public void onClickListener(String resourceId) {


                                editText_barcode.setText("");


                                getSavedBillData();

                            }
                        });


                    }

                } else {

                    // An empty or missing result, such as a scan the user backed out of, just
                    // clears the field.
                    editText_barcode.setText("");
                }


            }
        }

    }


    /**
     * Fills the product autocomplete from every ProductDB row, taking column 1 as the item code
     * and column 2 as the display name. With a threshold of 1, suggestions appear after one typed
     * character.
     */
    public void getProductData() {

        // Dropping the adapter first means an empty ProductDB leaves the autocomplete with no
        // suggestions instead of stale ones.
        product_auto.setAdapter(null);

        productArray = new ArrayList<ProductModel>();

        arrayProName = new ArrayList<String>();

        dbhandlr = new SQLiteConnector(getApplicationContext());
        SQLiteDatabase db = dbhandlr.getWritableDatabase();
        String query = "SELECT * FROM ProductDB";
        Log.e("asfas", query);
        Cursor cursor = db.rawQuery(query, null);
        int iCount = cursor.getCount();

        // With zero rows the do-while is skipped entirely. Otherwise moveToFirst is required,
        // because the loop reads before its first moveToNext.
        if (cursor != null && iCount != 0) {
            productArray = new ArrayList<ProductModel>();
            arrayProName = new ArrayList<String>();
            cursor.moveToFirst();

            do {
                arrayProName.add(cursor.getString(2));

                ProductModel model = new ProductModel();

                model.setITEM_CODE(cursor.getString(1));
                model.setITEM_NAME(cursor.getString(2));

                productArray.add(model);

            } while (cursor.moveToNext());
            product_auto.setThreshold(1);
            product_auto.setAdapter(new CusSpinAdapter(getApplicationContext(), R.layout.auto_layout, productArray));
        }
        cursor.close();
        db.close();

    }


    /**
     * Deletes only pending rows (prod_orderstat "0"), so bills already saved with status "1" are
     * kept. The list is then rebuilt and shows empty.
     */
    public void DeleteAlert() {

        new AlertDialog.Builder(this)
                .setTitle("Clear")
                .setMessage("Are you really want to clear the data?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        getContentResolver().delete(LocalDbProvider.PRODUCT_URI, "prod_orderstat=?", new String[]{"0"});
                        getSavedBillData();

                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();

    }


    public void SaveAlert(final String nm, final String rack) {

        new AlertDialog.Builder(this)
                .setTitle("Save")
                .setMessage("Are you really want to save the data?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The arguments are passed as (rack, nm), which matches SaveBillListData's
                        // (rack, cusnm) order even though this method takes them the other way
                        // round.
                        SaveBillListData(rack, nm);

                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();

    }


    /**
     * The selection matches barcode, row id and pending status together, so a saved row with the
     * same barcode is never removed.
     */
    public void RemoveItemAlert(final String barcod, String id) {

        new AlertDialog.Builder(this)
                .setTitle("Remove")
                .setMessage("Are you really want to remove the item?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        getContentResolver().delete(LocalDbProvider.PRODUCT_URI, "prod_barcode=? AND _id=? AND prod_orderstat=?"
                                , new String[]{barcod, id, "0"});

                        getSavedBillData();

                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {

            // Home goes to the launcher and finishes this activity, rather than navigating up.
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
            finish();


        } else if (item.getItemId() == R.id.action_logout) {

            // A null selection passes no filter, so the delete covers everything behind
            // ALLPRODUCT_URI.
            getContentResolver().delete(LocalDbProvider.ALLPRODUCT_URI, null, null);

            SharedPreferences.Editor ed = preferences.edit();
            ed.putString("app_stockusertype", "");
            ed.putString("LoginSuccess", "");
            // commit writes synchronously, so the cleared login flags are stored before the firm
            // selection screen starts.
            ed.commit();

            startActivity(new Intent(getApplicationContext(), SelectfirmActivity.class));
            finish();


        }
        // super is called for every item, including the two handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // Back behaves like Home: it sends the user to the launcher and finishes.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
        finish();

    }


    /**
     * First inserts a customer row with status "0", then moves every pending cart row to that
     * customer. It sets prod_orderid to the new id and prod_orderstat to "1", so getSavedBillData
     * no longer picks those rows up.
     */
    public void SaveBillListData(String rack, String cusnm) {

        dbhandlr = new SQLiteConnector(getApplicationContext());
        SQLiteDatabase db = dbhandlr.getWritableDatabase();


        ContentValues values = new ContentValues();

        values.put("cust_rack", rack);
        values.put("cust_name", cusnm);
        values.put("cust_stat", "0");


        Uri uri = getContentResolver().insert(LocalDbProvider.CUSTOMER_URI, values);
        // Takes the id from the provider's returned URI. A returned path of table/id gives
        // segments [table, id], so a new row 12 yields "12".
        String contentid = uri.getPathSegments().get(1);

        ContentValues values1 = new ContentValues();

        values1.put("prod_orderid", contentid);
        values1.put("prod_orderstat", "1");

        String selection = "prod_orderstat=?";
        String[] args = {"0"};

        // The selection prod_orderstat=? with "0" limits the update to the current cart. Rows
        // saved by earlier bills keep their own order id.
        getContentResolver().update(LocalDbProvider.PRODUCT_URI, values1, selection, args);
        db.close();

        // Reloading after the update leaves the list empty. The three inputs are then cleared,
        // ready for the next bill.
        getSavedBillData();

        editText_barcode.setText("");
        editText_RackNo.setText("");
        editext_cusname.setText("");


    }


    /**
     * Returns the number of ProductDB rows whose prod_code equals pro_code without regard to case,
     * so "abc1" matches "ABC1". Callers treat 0 as not found.
     */
    public int getProductExist(String pro_code) {
        int iCount = -1;
        dbhandlr = new SQLiteConnector(getApplicationContext());
        SQLiteDatabase db = dbhandlr.getWritableDatabase();
        String query = "SELECT * FROM ProductDB WHERE prod_code=? COLLATE NOCASE";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(pro_code)});
        iCount = cursor.getCount();
        cursor.close();
        db.close();
        return iCount;
    }


    /**
     * Counts pending cart rows, those with prod_orderstat '0', whose barcode matches pro_code,
     * compared with NOCASE.
     */
    public int getProductExistInSaved(String pro_code) {
        int iCount = -1;
        dbhandlr = new SQLiteConnector(getApplicationContext());
        SQLiteDatabase db = dbhandlr.getWritableDatabase();
        String query = "SELECT * FROM BillingCNCDB WHERE prod_orderstat='0'" +
                "     AND  prod_barcode=? COLLATE NOCASE";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(pro_code)});
        iCount = cursor.getCount();
        return iCount;
    }


    /**
     * Rebuilds itemArray and the list adapter from the pending rows. Columns are read by position:
     * 0 id, 1 barcode, 2 expiry, 3 quantity and 6 loose quantity, so these depend on the
     * BillingCNCDB column order.
     */
    public void getSavedBillData() {

        itemArray = new ArrayList<SavedListModel>();

        dbhandlr = new SQLiteConnector(getApplicationContext());
        SQLiteDatabase db = dbhandlr.getWritableDatabase();
        String query = "SELECT * FROM BillingCNCDB WHERE prod_orderstat='0'";
        Cursor cursor = db.rawQuery(query, null);
        int iCount = cursor.getCount();

        Log.e("dfsd", Integer.toString(iCount));

        // With no pending rows the loop is skipped, and the empty list below clears the view.
        if (cursor != null && iCount != 0) {
            cursor.moveToFirst();

            do {


                SavedListModel model = new SavedListModel();

                model.setITEM_ID(cursor.getString(0));
                model.setITEM_barcode(cursor.getString(1));
                model.setITEM_expiry(cursor.getString(2));
                model.setITEM_looseqty(cursor.getString(6));
                model.setITEM_qty(cursor.getString(3));

                itemArray.add(model);

            } while (cursor.moveToNext());


        }
        cursor.close();
        db.close();

        // A new adapter is built on each call around the new itemArray, which keeps list positions
        // and itemArray indexes equal.
        dataAdapter = new BillListAdapter(this, itemArray);

        listView.setAdapter(dataAdapter);

    }


}
