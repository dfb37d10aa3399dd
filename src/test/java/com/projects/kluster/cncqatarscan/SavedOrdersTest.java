/*
 * Tests the saved-order screens: the list of orders, a single order's rows, sharing them as files,
 * uploading them to the local web service, removal and logout. Each test starts with two orders
 * written directly through the provider: the first is open (status 0) with two rows, and the
 * second is uploaded (status 1) with one row. A branch code and an inventory connection string are
 * also set in the preferences. Helpers from CartJobsTest and OnlineJobsTest read the cart table,
 * confirm dialogs and build row views, and status reports an order's state, or "gone" once its row
 * is deleted.
 */
package com.projects.kluster.cncqatarscan;

import static com.projects.kluster.cncqatarscan.CartJobsTest.cartRow;
import static com.projects.kluster.cncqatarscan.CartJobsTest.dialog;
import static com.projects.kluster.cncqatarscan.CartJobsTest.product;
import static com.projects.kluster.cncqatarscan.CartJobsTest.rows;
import static com.projects.kluster.cncqatarscan.CartJobsTest.yes;
import static com.projects.kluster.cncqatarscan.OnlineJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.projects.kluster.cncqatarscan.activirty.BillingActivity;
import com.projects.kluster.cncqatarscan.activirty.SavedBillListActivity;
import com.projects.kluster.cncqatarscan.activirty.SelectfirmActivity;
import com.projects.kluster.cncqatarscan.activirty.SimpleScannerActivity;
import com.projects.kluster.cncqatarscan.activirty.ViewSavedListItem;
import com.projects.kluster.cncqatarscan.contentProvider.LocalDbProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Map;
import java.util.Scanner;

import webservice.WebService;

/** Saved orders, one order, share, upload, remove, logout. */
@RunWith(RobolectricTestRunner.class)
public class SavedOrdersTest {

    private SharedPreferences prefs;
    private String first;
    private String uploaded;

    /**
     * FileProvider keeps its path setup in a static cache, and clearing it stops a setup built
     * against an earlier test's storage from being reused; the recorded uploads are static too, so
     * they are emptied to hold only this test's records.
     */
    @Before
    public void orders() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        WebService.uploads.clear();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("kluster_app_preference_appstock", Context.MODE_PRIVATE);
        // Uploads send this branch code, and the connection string lets an upload run without
        // signing in.
        prefs.edit().putString("BranchCode", "B01").putString("app_stock_con_stringinventory", "Server='127.0.0.1';Initial Catalog='INV2026'").commit();
        // Ids of the two orders, used to check their status and the order id on their rows.
        first = order("Ahmed", "R1", "0", "PCM500", "VITC1000");
        uploaded = order("Sara", "R2", "1", "PCM500");
    }

    private static String order(String name, String rack, String status, String... barcodes) {
        ContentValues values = new ContentValues();
        values.put("cust_rack", rack);
        values.put("cust_name", name);
        values.put("cust_stat", status);
        // The provider returns the table Uri with the new _id as its second path segment.
        String id = RuntimeEnvironment.getApplication().getContentResolver().insert(LocalDbProvider.CUSTOMER_URI, values).getPathSegments().get(1);
        for (String barcode : barcodes) {
            // The rows of a saved order carry its id and status 1.
            cartRow(barcode, "1", id);
        }
        return id;
    }

    private static String status(String id) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(LocalDbProvider.CUSTOMER_URI,
                new String[] {"cust_stat"}, "_id=?", new String[] {id}, null)) {
            // "gone" marks a deleted order, so tests can tell a removal apart from a status
            // change.
            return c.moveToFirst() ? c.getString(0) : "gone";
        }
    }

    private static void check(ListView list, int position) {
        row(list, position).findViewById(R.id.id_check_list).performClick();
    }

    private static ListView list(Activity activity) {
        // The saved-order list and a single order's row list use different view ids.
        return activity.findViewById(activity instanceof SavedBillListActivity ? R.id.bill_list_view : R.id.product_list_view);
    }

    private void useService(HttpServer server) {
        // Points the app at the real port of the given server.
        prefs.edit().putString("URL", "http://127.0.0.1:" + server.getAddress().getPort() + "/webservice.asmx").commit();
    }

    private static String read(Uri uri) throws Exception {
        try (Scanner in = new Scanner(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri), "UTF-8")) {
            // "\\A" matches only at the start of input, so the scanner returns the whole stream as
            // one token.
            return in.useDelimiter("\\A").next();
        }
    }

    @Test
    public void savedListShowsOrdersAndCheckBoxesSelectThem() {
        BillingActivity billing = Robolectric.buildActivity(BillingActivity.class).setup().get();
        billing.findViewById(R.id.bill_view).performClick();
        Intent next = shadowOf(billing).getNextStartedActivity();
        assertEquals(SavedBillListActivity.class.getName(), next.getComponent().getClassName());

        SavedBillListActivity saved = Robolectric.buildActivity(SavedBillListActivity.class, next).setup().get();
        ListView list = list(saved);
        // Both orders are listed in insertion order, each showing its name and rack.
        assertEquals(2, list.getAdapter().getCount());
        TextView name = row(list, 0).findViewById(R.id.id_text_name);
        assertEquals("Ahmed", name.getText().toString());
        assertEquals("Rack No : R1", ((TextView) row(list, 0).findViewById(R.id.id_text_rack)).getText().toString());
        // Text colour marks the state: the open order is shown in #3F3844 and the uploaded one in
        // #388e3c.
        assertEquals(Color.parseColor("#3F3844"), name.getCurrentTextColor());
        assertEquals(Color.parseColor("#388e3c"), ((TextView) row(list, 1).findViewById(R.id.id_text_name)).getCurrentTextColor());

        View first = row(list, 0);
        first.findViewById(R.id.id_check_list).performClick();
        // Row 0's view is reused for row 1 and shows unchecked, then reused for row 0 again and
        // shows checked, so the checked state is kept by position, not in the view.
        assertFalse(((CheckBox) list.getAdapter().getView(1, first, list).findViewById(R.id.id_check_list)).isChecked());
        assertTrue(((CheckBox) list.getAdapter().getView(0, first, list).findViewById(R.id.id_check_list)).isChecked());
    }

    @Test
    public void shareWritesOneRackFilePerCheckedOrder() throws Exception {
        // A third open order with the same rack, R1, as the first.
        order("Omar", "R1", "0", "CS100");
        SavedBillListActivity saved = Robolectric.buildActivity(SavedBillListActivity.class).setup().get();
        saved.findViewById(R.id.bill_share_btn).performClick();
        // The first tap only asks for the storage permission; the second, with nothing checked,
        // only shows a toast.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(saved).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        saved.findViewById(R.id.bill_share_btn).performClick();
        assertEquals("Nothing selected", ShadowToast.getTextOfLatestToast());

        check(list(saved), 0);
        View second = row(list(saved), 1);
        second.findViewById(R.id.id_check_list).performClick();
        // Row 1 is checked and then unchecked again, so only rows 0 and 2 are selected.
        second.findViewById(R.id.id_check_list).performClick();
        check(list(saved), 2);
        saved.findViewById(R.id.bill_share_btn).performClick();
        File folder = new File(Environment.getExternalStorageDirectory(), "CncScanApp");
        // Both checked orders share rack R1, so their rows go into a single file, R1.txt, one line
        // per row in the form barcode,expiry,quantity,loose.
        assertEquals("R1.txt", String.join(",", folder.list()));
        // Sharing starts a chooser for a result, and the actual send intent, carrying several
        // streams, is wrapped inside it.
        Intent send = shadowOf(saved).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, files.size());
        // The file is sent as a FileProvider content Uri, and reading it back gives all three
        // rows.
        assertEquals("com.projects.kluster.cncqatarscan.provider", files.get(0).getAuthority());
        assertEquals("PCM500,0127,1,0\nVITC1000,0127,1,0\nCS100,0127,1,0\n", read(files.get(0)));
    }

    @Test
    public void uploadSendsCheckedOrdersNotYetUploaded() throws Exception {
        HttpServer server = WebService.start(0, Paths.get("stubs/webservice/data.txt"));
        try {
            useService(server);
            SavedBillListActivity saved = Robolectric.buildActivity(SavedBillListActivity.class).setup().get();
            // Only the already-uploaded order is checked, so there is nothing to upload and a
            // toast says so.
            check(list(saved), 1);
            saved.findViewById(R.id.bill_upload_btn).performClick();
            assertEquals("Select any bill for upload ", ShadowToast.getTextOfLatestToast());

            check(list(saved), 0);
            // With the open order also checked, confirming uploads it in the background, and its
            // status turning to 1 marks the end.
            saved.findViewById(R.id.bill_upload_btn).performClick();
            yes();
            Wait.until(() -> status(first).equals("1"));
            // Each row is sent as one record: branch B01, the rack as user, code, expiry, box and
            // loose quantity, and a serial number starting at 1 within the order.
            assertEquals("[{CW_BRCOD=B01, CW_USR=R1, CW_PMCOD=PCM500, CW_EXP=0127, CW_BOXQTY=1, CW_LQTY=0, CW_SLNO=1}, "
                    + "{CW_BRCOD=B01, CW_USR=R1, CW_PMCOD=VITC1000, CW_EXP=0127, CW_BOXQTY=1, CW_LQTY=0, CW_SLNO=2}]",
                    WebService.uploads.toString());
            // The uploaded order's name turns green once its status changes.
            assertEquals(Color.parseColor("#388e3c"), ((TextView) row(list(saved), 0).findViewById(R.id.id_text_name)).getCurrentTextColor());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void uploadWithoutTheServiceLeavesTheOrderOpen() throws Exception {
        HttpServer server = WebService.start(0, Paths.get("stubs/webservice/data.txt"));
        useService(server);
        // The URL points at a stopped server, so the upload fails with a toast and the order stays
        // open.
        server.stop(0);
        SavedBillListActivity saved = Robolectric.buildActivity(SavedBillListActivity.class).setup().get();
        check(list(saved), 0);
        saved.findViewById(R.id.bill_upload_btn).performClick();
        yes();
        Wait.until(() -> "Connection error".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", status(first));
    }

    @Test
    public void longPressRemovesTheOrderAndItsRows() {
        SavedBillListActivity saved = Robolectric.buildActivity(SavedBillListActivity.class).setup().get();
        // Called directly for position 0; confirming deletes the first order and both of its rows,
        // leaving only the uploaded order's row.
        list(saved).getOnItemLongClickListener().onItemLongClick(list(saved), null, 0, 0);
        yes();
        assertEquals("gone", status(first));
        assertEquals("PCM500,0127,1,0," + uploaded + ",1;", rows());
        assertEquals(1, list(saved).getAdapter().getCount());
    }

    private ViewSavedListItem openOrder(int position) {
        SavedBillListActivity saved = Robolectric.buildActivity(SavedBillListActivity.class).setup().get();
        list(saved).performItemClick(row(list(saved), position), position, position);
        // Tapping an order opens ViewSavedListItem for a result.
        Intent next = shadowOf(saved).getNextStartedActivityForResult().intent;
        assertEquals(ViewSavedListItem.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ViewSavedListItem.class, next).setup().get();
    }

    @Test
    public void oneOrderEditsAndAddsRows() {
        ViewSavedListItem order = openOrder(0);
        assertEquals(2, list(order).getAdapter().getCount());
        // Tapping row 1 opens the edit dialog with the product field locked, and saving sets
        // quantity 6 in place.
        list(order).performItemClick(row(list(order), 1), 1, 1);
        DialogFragment edit = dialog(order, "Add Quantity");
        assertFalse(edit.getDialog().findViewById(R.id.addto_product_name).isEnabled());
        ((EditText) edit.getDialog().findViewById(R.id.id_add_qty)).setText("6");
        edit.getDialog().findViewById(R.id.id_addlist_btn).performClick();

        // The add button opens the same dialog empty, and saving without a barcode only shows a
        // toast.
        order.findViewById(R.id.bill_add_btn).performClick();
        DialogFragment add = dialog(order, "Add Quantity");
        add.getDialog().findViewById(R.id.id_addlist_btn).performClick();
        assertEquals("Barcode required", ShadowToast.getTextOfLatestToast());
        // The scan button starts the scanner, and its SCAN_RESULT fills the barcode field of the
        // open dialog.
        add.getDialog().findViewById(R.id.id_button_scan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(order).getNextStartedActivityForResult();
        assertEquals(SimpleScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(order).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "CS100"));
        assertEquals("CS100", ((EditText) add.getDialog().findViewById(R.id.addto_product_name)).getText().toString());
        ((EditText) add.getDialog().findViewById(R.id.id_add_exp)).setText("0930");
        // The new row gets expiry 0930, quantity 0 from the empty field, the first order's id and
        // status 1.
        add.getDialog().findViewById(R.id.id_addlist_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Rows are read in _id order, so the added row comes after the uploaded order's row even
        // though it belongs to the first order.
        assertEquals("PCM500,0127,1,0," + first + ",1;VITC1000,0127,6,0," + first + ",1;PCM500,0127,1,0," + uploaded
                + ",1;CS100,0930,0,0," + first + ",1;", rows());
        assertEquals(3, list(order).getAdapter().getCount());

        ViewSavedListItem done = openOrder(1);
        // An uploaded order opens with add and upload turned off.
        assertFalse(done.findViewById(R.id.bill_add_btn).isEnabled());
        assertFalse(done.findViewById(R.id.bill_upload_btn).isEnabled());
    }

    @Test
    public void oneOrderSharesAndUploads() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ViewSavedListItem order = openOrder(0);
        // The save button writes the order's rows to R1.txt in the app's folder and starts a
        // chooser to share it.
        order.findViewById(R.id.bill_save_btn).performClick();
        File file = new File(Environment.getExternalStorageDirectory(), "CncScanApp/R1.txt");
        assertEquals("PCM500,0127,1,0\nVITC1000,0127,1,0\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(order).getNextStartedActivity().getAction());

        HttpServer server = WebService.start(0, Paths.get("stubs/webservice/data.txt"));
        try {
            useService(server);
            order = openOrder(0);
            // After confirmation the upload runs in the background, and the screen finishes when
            // it is done, having sent both rows.
            order.findViewById(R.id.bill_upload_btn).performClick();
            yes();
            ViewSavedListItem uploading = order;
            Wait.until(uploading::isFinishing);
            assertEquals("1", status(first));
            assertEquals(2, WebService.uploads.size());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void logoutEmptiesProductsAndOpensTheFirmList() {
        product("PCM500", "Paracetamol 500mg");
        // Marks a signed-in user so that billing opens normally.
        prefs.edit().putString("LoginSuccess", "true").putString("app_stockusertype", "2").commit();
        BillingActivity billing = Robolectric.buildActivity(BillingActivity.class).setup().get();
        // Logout empties the product table and opens the firm list.
        shadowOf(billing).clickMenuItem(R.id.action_logout);
        try (Cursor products = billing.getContentResolver().query(LocalDbProvider.ALLPRODUCT_URI, null, null, null, null)) {
            assertEquals(0, products.getCount());
        }
        // Both keys read back as "" rather than the default "x", so logout writes empty strings
        // instead of removing the keys.
        assertEquals("", prefs.getString("LoginSuccess", "x") + prefs.getString("app_stockusertype", "x"));
        assertEquals(SelectfirmActivity.class.getName(), shadowOf(billing).getNextStartedActivity().getComponent().getClassName());
    }
}
