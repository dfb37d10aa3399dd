/*
 * Drives BillingActivity under Robolectric against the real content provider. Two products are
 * inserted before each test, cart rows are written directly through LocalDbProvider, and rows()
 * reads the cart table back as one string, so each test can check the whole table in a single
 * assertion. A row with an empty order id and status 0 belongs to the open cart, while a saved
 * order's rows carry its id and status 1. Dialogs are looked up by fragment tag after the main
 * looper is idled, and the activity is reopened whenever it must load rows inserted after it
 * started.
 */
package com.projects.kluster.cncqatarscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.projects.kluster.cncqatarscan.activirty.BillingActivity;
import com.projects.kluster.cncqatarscan.activirty.SimpleScannerActivity;
import com.projects.kluster.cncqatarscan.contentProvider.LocalDbProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The open cart of BillingActivity. */
@RunWith(RobolectricTestRunner.class)
public class CartJobsTest {

    /**
     * The activity last opened by open(); the helpers that read its views use it.
     */
    private BillingActivity billing;

    @Before
    public void products() {
        // Product codes are stored in upper case; one test types a code in lower case to show that
        // the lookup ignores case.
        product("PCM500", "Paracetamol 500mg");
        product("VITC1000", "Vitamin C 1000mg");
    }

    static void product(String code, String name) {
        ContentValues values = new ContentValues();
        values.put("prod_code", code);
        values.put("prod_name", name);
        RuntimeEnvironment.getApplication().getContentResolver().insert(LocalDbProvider.ALLPRODUCT_URI, values);
    }

    static void cartRow(String barcode, String status, String orderId) {
        ContentValues values = new ContentValues();
        values.put("prod_barcode", barcode);
        // Every helper row gets expiry 0127, quantity 1 and loose quantity 0, which is why those
        // values appear in the expected strings.
        values.put("prod_expiry", "0127");
        values.put("prod_quantity", "1");
        values.put("prod_orderid", orderId);
        values.put("prod_orderstat", status);
        values.put("prod_looseqty", "0");
        RuntimeEnvironment.getApplication().getContentResolver().insert(LocalDbProvider.PRODUCT_URI, values);
    }

    /** Rows of BillingCNCDB as "barcode,expiry,qty,loose,orderid,status", in insertion order. */
    static String rows() {
        StringBuilder text = new StringBuilder();
        // Sorting by _id gives insertion order, so an edit made in place keeps the row's position
        // and new rows come last.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(LocalDbProvider.PRODUCT_URI,
                null, null, null, "_id")) {
            while (c.moveToNext()) {
                // The loose quantity sits in column 6 but is printed fourth, right after quantity,
                // following the field order in the javadoc.
                text.append(c.getString(1)).append(',').append(c.getString(2)).append(',').append(c.getString(3)).append(',')
                        .append(c.getString(6)).append(',').append(c.getString(4)).append(',').append(c.getString(5)).append(';');
            }
        }
        return text.toString();
    }

    private BillingActivity open() {
        // setup runs create, start and resume, so the activity loads the cart rows that exist at
        // this moment.
        billing = Robolectric.buildActivity(BillingActivity.class).setup().get();
        return billing;
    }

    static DialogFragment dialog(FragmentActivity activity, String tag) {
        // Idling the main looper runs the pending fragment transaction; without it,
        // findFragmentByTag would not yet see the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private DialogFragment typeBarcode(String code) {
        EditText barcode = billing.findViewById(R.id.id_billing_barcode);
        barcode.setText(code);
        // Sends the Done action as the soft keyboard would; the code is looked up on that action.
        barcode.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Null when no add dialog opened, as happens for an unknown code.
        return dialog(billing, "MyDialogFragmentTag");
    }

    private static String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.getDialog().findViewById(id)).getText().toString();
    }

    private static void add(DialogFragment dialog, String expiry, String qty, String loose) {
        ((EditText) dialog.getDialog().findViewById(R.id.id_add_exp)).setText(expiry);
        ((EditText) dialog.getDialog().findViewById(R.id.id_add_qty)).setText(qty);
        ((EditText) dialog.getDialog().findViewById(R.id.id_add_loose)).setText(loose);
        // The add button saves the row; idling afterwards lets the dialog close and the list
        // refresh before the caller checks.
        dialog.getDialog().findViewById(R.id.id_addlist_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int listed() {
        return ((ListView) billing.findViewById(R.id.product_list_view)).getAdapter().getCount();
    }

    /**
     * Presses the positive button of the latest AlertDialog, which is how the clear, save and
     * remove steps are confirmed here.
     */
    static void yes() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void typedBarcodeAddsTheProductToTheCart() {
        open();
        assertNull(typeBarcode("NOPE1"));
        assertEquals("Barcode does not exist", ShadowToast.getTextOfLatestToast());

        // Lower-case input still finds PCM500, and the dialog shows the stored code and the
        // product name.
        DialogFragment add = typeBarcode("pcm500");
        assertEquals("PCM500", text(add, R.id.addto_product_name));
        assertEquals("Paracetamol 500mg", text(add, R.id.label12));
        // An empty loose quantity is stored as 0, so the row reads PCM500, expiry 0726, quantity
        // 2, loose 0, no order id, status 0.
        add(add, "0726", "2", "");
        assertEquals("PCM500,0726,2,0,,0;", rows());
        assertEquals(1, listed());
    }

    @Test
    public void expiryMustBeEmptyOrAMonthAndYear() {
        open();
        DialogFragment add = typeBarcode("VITC1000");
        // Month 13, month 00 and a three-digit value are each refused with a toast, and nothing is
        // written.
        for (String wrong : new String[] {"1326", "0026", "072"}) {
            add(add, wrong, "1", "1");
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Invalied"));
            assertEquals("", rows());
        }
        // Empty expiry, quantity and loose quantity are accepted and each is stored as 0, giving
        // "VITC1000,0,0,0,,0;".
        add(add, "", "", "");
        assertEquals("VITC1000,0,0,0,,0;", rows());
    }

    @Test
    public void productNameSearchOffersMatchingProducts() {
        open();
        AutoCompleteTextView name = billing.findViewById(R.id.id_prod_auto);
        name.requestFocus();
        name.setText("vitamin");
        // Filtering runs off the main thread, so the test polls until the single match for
        // "vitamin" is published.
        Wait.until(() -> name.getAdapter().getCount() == 1);
        name.showDropDown();
        // The popup is private to AutoCompleteTextView, so reflection is used to reach its list
        // and click the first suggestion.
        ListView suggestions = ((ListPopupWindow) ReflectionHelpers.getField(name, "mPopup")).getListView();
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
        assertEquals("VITC1000", text(dialog(billing, "MyDialogFragmentTag"), R.id.addto_product_name));
    }

    private static byte[] frame(String text, int width, int height) throws Exception {
        // An NV21 frame holds width*height luminance bytes followed by half as many chroma bytes;
        // filling with 128 makes the chroma neutral.
        byte[] frame = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        // With null text the BitMatrix has no set modules, so the frame is plain white and holds
        // no barcode.
        BitMatrix code = text == null ? new BitMatrix(width, height)
                : new MultiFormatWriter().encode(text, BarcodeFormat.CODE_128, width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Set modules become black (0) and the rest white (255) in the luminance plane
                // that the scanner reads.
                frame[y * width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }

    @Test
    public void cameraScanFillsTheCodeAndExpiry() throws Exception {
        open().findViewById(R.id.id_scanner).performClick();
        // The first tap only asks for the camera permission; once it is granted, the second tap
        // starts the scanner for a result.
        assertEquals(Manifest.permission.CAMERA, shadowOf(billing).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        billing.findViewById(R.id.id_scanner).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(billing).getNextStartedActivityForResult();
        assertEquals(SimpleScannerActivity.class.getName(), scan.intent.getComponent().getClassName());

        ActivityController<SimpleScannerActivity> scanner = Robolectric.buildActivity(SimpleScannerActivity.class, scan.intent).setup();
        // The camera is read from the private field so that the test can feed frames through
        // Robolectric's shadow camera.
        Camera camera = ReflectionHelpers.getField(scanner.get(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frame(null, size.width, size.height));
        // The blank frame is skipped and the scanner keeps running; the encoded frame makes it
        // finish, with the text as SCAN_RESULT.
        assertFalse(scanner.get().isFinishing());
        shadowOf(camera).invokePreviewCallback(frame("PCM500-0726", size.width, size.height));
        assertTrue(scanner.get().isFinishing());
        Intent result = shadowOf(scanner.get()).getResultIntent();
        assertEquals("PCM500-0726", result.getStringExtra("SCAN_RESULT"));

        // The result is split at "-": "PCM500-0726" gives code PCM500 and expiry 0726.
        shadowOf(billing).receiveResult(scan.intent, Activity.RESULT_OK, result);
        DialogFragment add = dialog(billing, "MyDialogFragmentTag");
        assertEquals("PCM500", text(add, R.id.addto_product_name));
        assertEquals("0726", text(add, R.id.id_add_exp));

        // With nothing after "-", the expiry field stays empty.
        shadowOf(billing).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "VITC1000-"));
        add = dialog(billing, "MyDialogFragmentTag");
        assertEquals("VITC1000", text(add, R.id.addto_product_name));
        assertEquals("", text(add, R.id.id_add_exp));

        // An unknown code shows the toast and clears the barcode field.
        shadowOf(billing).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "NOPE-0726"));
        assertEquals("Barcode does not exist", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) billing.findViewById(R.id.id_billing_barcode)).getText().toString());
    }

    @Test
    public void tapEditsARowAndLongPressRemovesIt() {
        cartRow("PCM500", "0", "");
        cartRow("VITC1000", "0", "");
        ListView list = open().findViewById(R.id.product_list_view);
        // Tapping a row opens the "Add Quantity" dialog filled with that row's values, here
        // quantity 1.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        DialogFragment edit = dialog(billing, "Add Quantity");
        assertEquals("1", text(edit, R.id.id_add_qty));
        add(edit, "0228", "5", "3");
        // The edit rewrites row 0 in place with expiry 0228, quantity 5 and loose 3, and leaves
        // the second row untouched.
        assertEquals("PCM500,0228,5,3,,0;VITC1000,0127,1,0,,0;", rows());

        // The listener is called directly for position 1; the row is removed only after the
        // confirmation.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        yes();
        assertEquals("PCM500,0228,5,3,,0;", rows());
        assertEquals(1, listed());
    }

    @Test
    public void clearEmptiesOnlyTheOpenCart() {
        // On an empty cart the clear button shows a toast instead of asking for confirmation.
        open().findViewById(R.id.bill_clear_btn).performClick();
        assertEquals("No Item Found", ShadowToast.getTextOfLatestToast());
        cartRow("PCM500", "0", "");
        cartRow("VITC1000", "1", "4");
        // A fresh activity is opened so that it loads both rows; only the status-0 row is removed,
        // and the saved order's row with id 4 stays.
        open().findViewById(R.id.bill_clear_btn).performClick();
        yes();
        assertEquals("VITC1000,0127,1,0,4,1;", rows());
        assertEquals(0, listed());
    }

    @Test
    public void saveTurnsTheCartIntoAnOrder() {
        // Saving an empty cart only shows the toast.
        open().findViewById(R.id.bill_save_btn).performClick();
        assertEquals("No data found", ShadowToast.getTextOfLatestToast());
        cartRow("PCM500", "0", "");
        cartRow("VITC1000", "0", "");
        EditText name = open().findViewById(R.id.id_billing_cus);
        EditText rack = billing.findViewById(R.id.id_billing_rack);
        // The name is checked before the rack number, so each missing field produces its own
        // toast, in that order.
        billing.findViewById(R.id.bill_save_btn).performClick();
        assertEquals("Name required", ShadowToast.getTextOfLatestToast());
        name.setText("Ahmed");
        billing.findViewById(R.id.bill_save_btn).performClick();
        assertEquals("Rack No. required", ShadowToast.getTextOfLatestToast());
        rack.setText("R7");
        billing.findViewById(R.id.bill_save_btn).performClick();
        yes();

        try (Cursor order = billing.getContentResolver().query(LocalDbProvider.CUSTOMER_URI, null, null, null, null)) {
            assertTrue(order.moveToFirst());
            // The order row holds rack, name and status 0, and its _id becomes the order id of
            // every cart row.
            assertEquals("R7,Ahmed,0", order.getString(1) + "," + order.getString(2) + "," + order.getString(3));
            String id = order.getString(0);
            // Saving moves both cart rows to the order with status 1, which leaves the open cart,
            // the list and both fields empty.
            assertEquals("PCM500,0127,1,0," + id + ",1;VITC1000,0127,1,0," + id + ",1;", rows());
        }
        assertEquals(0, listed());
        assertEquals("", name.getText().toString() + rack.getText());
    }
}
