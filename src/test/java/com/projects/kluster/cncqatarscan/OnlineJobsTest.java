/*
 * Runs the online screens against a local HTTP web service that WebService starts from a data
 * file, a new one for each test on a free port. Sign-up stores the service URL and the
 * registration in the shared preferences file, the firm list loads firms from the service,
 * choosing a firm and a year leads to sign-in, and sign-in leads to billing. firmList and
 * chooseFirmAndYear chain these steps so that later tests start from a registered state. Network
 * calls run in the background, so their outcomes are awaited with Wait.until rather than read at
 * once.
 */
package com.projects.kluster.cncqatarscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.projects.kluster.cncqatarscan.activirty.BillingActivity;
import com.projects.kluster.cncqatarscan.activirty.SelectfirmActivity;
import com.projects.kluster.cncqatarscan.activirty.SigninActivity;
import com.projects.kluster.cncqatarscan.activirty.SignupActivity;
import com.projects.kluster.cncqatarscan.activirty.SyncProductService;
import com.projects.kluster.cncqatarscan.contentProvider.LocalDbProvider;
import com.sun.net.httpserver.HttpServer;

import webservice.WebService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

/** Sign-up, firm and year choice, sign-in and product download against the web-service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineJobsTest {

    private HttpServer server;
    private SharedPreferences prefs;
    /**
     * Host and port in the form typed into the sign-up ip field.
     */
    private String ip;

    @Before
    public void startService() throws Exception {
        // Port 0 lets the system choose a free port; the real port is read back to build ip.
        server = WebService.start(0, Paths.get("stubs/webservice/data.txt"));
        ip = "127.0.0.1:" + server.getAddress().getPort();
        // The same preferences file the activities write to; the tests read their results from it.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("kluster_app_preference_appstock", Context.MODE_PRIVATE);
    }

    @After
    public void stopService() {
        server.stop(0);
    }

    /**
     * Fills the three fields and taps register; the call returns before any network reply arrives.
     */
    private SignupActivity signUp(String ipText, String user, String password) {
        SignupActivity activity = Robolectric.buildActivity(SignupActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.signup_ip)).setText(ipText);
        ((EditText) activity.findViewById(R.id.signup_customer_code)).setText(user);
        ((EditText) activity.findViewById(R.id.signup_customerpass)).setText(password);
        activity.findViewById(R.id.signup_btn_register).performClick();
        return activity;
    }

    private static Intent awaitStarted(Activity activity) {
        // Polls until an activity start is recorded, then takes that intent off the queue.
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static DialogFragment awaitDialog(FragmentActivity activity, String tag) {
        // Polls because the dialog appears only after a background reply.
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static View row(ListView list, int position) {
        // Builds a fresh row view for a position, without a recycled view.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void signUpStoresTheRegistrationAndOpensTheFirmList() {
        Intent next = awaitStarted(signUp(ip, "manager", "manager123"));
        assertEquals(SelectfirmActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("success", prefs.getString("regdetails", ""));
        assertEquals("http://" + ip + "/webservice.asmx", prefs.getString("URL", ""));
        assertEquals("7", prefs.getString("rmcod", ""));
        // The connection string comes from the service reply and is stored as received.
        assertEquals("Server='127.0.0.1';Initial Catalog='ACCUNIT';uid='sa';pwd='accunit-pass'", prefs.getString("REGCONNSTR", ""));
    }

    @Test
    public void signUpRefusesMissingFieldsAndAWrongPassword() {
        // An empty ip is refused at once with a toast; an empty user or password instead sets an
        // error on that field.
        signUp("", "manager", "manager123");
        assertEquals("Ip Address Required", ShadowToast.getTextOfLatestToast());
        SignupActivity noUser = signUp(ip, "", "manager123");
        assertEquals("field required", ((EditText) noUser.findViewById(R.id.signup_customer_code)).getError());
        SignupActivity noPassword = signUp(ip, "manager", "");
        assertEquals("field required", ((EditText) noPassword.findViewById(R.id.signup_customerpass)).getError());

        SignupActivity wrong = signUp(ip, "manager", "wrong");
        // A wrong password reaches the service, so its toast is awaited; no screen opens and
        // nothing is registered.
        Wait.until(() -> "Error in getting user details".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(wrong).getNextStartedActivity());
        assertEquals("", prefs.getString("regdetails", ""));
    }

    @Test
    public void signUpReportsAConnectionStringNotGivenOrNotFetched() throws Exception {
        Path data = Files.createTempFile("no-account", ".txt");
        List<String> lines = Files.readAllLines(Paths.get("stubs/webservice/data.txt"));
        // Removing every line that starts with CS_SERVICE_USER gives a service that answers
        // without a connection string.
        lines.removeIf(line -> line.startsWith("CS_SERVICE_USER"));
        Files.write(data, lines);
        HttpServer noAccount = WebService.start(0, data);
        String address = "127.0.0.1:" + noAccount.getAddress().getPort();
        signUp(address, "manager", "manager123");
        // A reply without the string shows one message, and after the server stops the same
        // request shows another; the registration stays empty in both cases.
        Wait.until(() -> "Invalied Connection String".equals(ShadowToast.getTextOfLatestToast()));
        noAccount.stop(0);
        signUp(address, "manager", "manager123");
        Wait.until(() -> "Failed to get connection string".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", prefs.getString("regdetails", ""));
    }

    /** Signs up, then lists the firms. */
    private SelectfirmActivity firmList() {
        // Registration must finish before the firm list can reach the service, so the next
        // activity start is awaited first.
        awaitStarted(signUp(ip, "manager", "manager123"));
        SelectfirmActivity activity = Robolectric.buildActivity(SelectfirmActivity.class).setup().get();
        ListView firms = activity.findViewById(R.id.firmlist);
        // The adapter is set only once the firm reply arrives.
        Wait.until(() -> firms.getAdapter() != null);
        return activity;
    }

    @Test
    public void firmListShowsTheFirmsOfTheMasterCode() {
        ListView firms = firmList().findViewById(R.id.firmlist);
        assertEquals(2, firms.getAdapter().getCount());
        // Row 1 is the second firm in the reply and shows its name and place.
        assertEquals("CNC West", ((TextView) row(firms, 1).findViewById(R.id.firm_name)).getText().toString());
        assertEquals("Al Rayyan", ((TextView) row(firms, 1).findViewById(R.id.firm_place)).getText().toString());
        // The firms are also written to the AppStock database, one row per firm.
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("AppStock", 0, null);
        try (Cursor stored = db.rawQuery("select fmcode, fmname from appstockfirmtable", null)) {
            assertEquals(2, stored.getCount());
        }
    }

    /** Picks the first firm and the year 2026; returns the intent that the year list starts. */
    private Intent chooseFirmAndYear() {
        SelectfirmActivity activity = firmList();
        ListView firms = activity.findViewById(R.id.firmlist);
        // Tapping the first firm asks for a year in a dialog titled with the firm's name.
        firms.performItemClick(row(firms, 0), 0, 0);
        DialogFragment years = awaitDialog(activity, "dialog");
        assertEquals("CNC Main Store", ((TextView) years.getDialog().findViewById(R.id.chooseyear)).getText().toString());
        ListView list = years.getDialog().findViewById(R.id.listyear);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("2026", list.getAdapter().getItem(1));
        // The second year, 2026, is picked, and the intent it starts is returned for the caller to
        // check.
        list.performItemClick(row(list, 1), 1, 1);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void choosingAFirmAndAYearOpensSignIn() {
        Intent next = chooseFirmAndYear();
        assertEquals(SigninActivity.class.getName(), next.getComponent().getClassName());
        // Both the firm name and the chosen year are kept in the preferences.
        assertEquals("CNC Main Store", prefs.getString("appstock_firmname_", ""));
        assertEquals("2026", prefs.getString("appstock_yearselection", ""));
    }

    private SigninActivity signIn(String user, String password, boolean save) {
        SigninActivity activity = Robolectric.buildActivity(SigninActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_email)).setText(user);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        ((CheckBox) activity.findViewById(R.id.savepass)).setChecked(save);
        activity.findViewById(R.id.button).performClick();
        return activity;
    }

    @Test
    public void signInOpensBillingAndRemembersTheSavedPassword() {
        chooseFirmAndYear();
        // A wrong password only shows a toast: LoginSuccess stays unset and billing does not open.
        SigninActivity wrong = signIn("clerk", "wrong", false);
        Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNull(shadowOf(wrong).getNextStartedActivity());
        assertEquals("", prefs.getString("LoginSuccess", ""));

        // With save checked, sign-in succeeds and stores the login flag, user type 2 and the
        // connection string for the year's catalog INV2026.
        Intent next = awaitStarted(signIn("clerk", "clerk123", true));
        assertEquals(BillingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("true", prefs.getString("LoginSuccess", ""));
        assertEquals("2", prefs.getString("app_stockusertype", ""));
        assertEquals("Server='127.0.0.1';Initial Catalog='INV2026';uid='sa';pwd='year-pass'",
                prefs.getString("app_stock_con_stringinventory", ""));

        // A new sign-in screen fills both fields from the saved credentials.
        SigninActivity again = Robolectric.buildActivity(SigninActivity.class).setup().get();
        assertEquals("clerk", ((EditText) again.findViewById(R.id.login_email)).getText().toString());
        assertEquals("clerk123", ((EditText) again.findViewById(R.id.login_password)).getText().toString());
    }

    @Test
    public void productDownloadFillsTheProductTableForTheBranch() throws Exception {
        // Only the URL is set, so billing runs without the sign-up steps.
        prefs.edit().putString("URL", "http://" + ip + "/webservice.asmx").commit();
        BillingActivity billing = Robolectric.buildActivity(BillingActivity.class).setup().get();
        billing.findViewById(R.id.download_products_but).performClick();
        DialogFragment branch = awaitDialog(billing, "MyDialogFragmentBranch");
        branch.getDialog().findViewById(R.id.but_down).performClick();
        // An empty branch code is refused with a toast before anything starts.
        assertEquals("Enter Branch Code", ShadowToast.getTextOfLatestToast());
        ((EditText) branch.getDialog().findViewById(R.id.edit_brnch)).setText("B01");
        branch.getDialog().findViewById(R.id.but_down).performClick();
        assertEquals("B01", prefs.getString("BranchCode", ""));

        // The branch is stored and SyncProductService is started; Robolectric only records the
        // intent, so the test runs the service itself.
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SyncProductService.class.getName(), sync.getComponent().getClassName());
        // Flags 0 and start id 1; the service reports through a toast when the download ends.
        Robolectric.buildService(SyncProductService.class, sync).create().startCommand(0, 1);
        Wait.until(() -> "Product Sync Completed".equals(ShadowToast.getTextOfLatestToast()));
        try (Cursor products = billing.getContentResolver().query(LocalDbProvider.ALLPRODUCT_URI, null, null, null, null)) {
            // The data file yields three products for branch B01.
            assertEquals(3, products.getCount());
        }

        // a reply whose data set holds something other than product rows keeps the products
        HttpServer odd = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        odd.createContext("/", exchange -> {
            byte[] reply = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><GetPmdownloadResponse>"
                    + "<GetPmdownloadResult><schema/><diffgram><NewDataSet><Table><CODE>1</CODE><NAME>One</NAME></Table>"
                    + "<Message>more rows follow</Message></NewDataSet></diffgram></GetPmdownloadResult></GetPmdownloadResponse>"
                    + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        odd.start();
        prefs.edit().putString("URL", "http://127.0.0.1:" + odd.getAddress().getPort() + "/webservice.asmx").commit();
        Robolectric.buildService(SyncProductService.class, sync).create().startCommand(0, 1);
        // A reply like this is reported as a connection error, and the three stored products
        // remain.
        Wait.until(() -> "Connection Error".equals(ShadowToast.getTextOfLatestToast()));
        odd.stop(0);
        try (Cursor products = billing.getContentResolver().query(LocalDbProvider.ALLPRODUCT_URI, null, null, null, null)) {
            assertEquals(3, products.getCount());
        }

        EditText barcode = billing.findViewById(R.id.id_billing_barcode);
        barcode.setText("8904567890123");
        // A barcode from the downloaded products is found, so the add dialog opens.
        barcode.onEditorAction(EditorInfo.IME_ACTION_DONE);
        awaitDialog(billing, "MyDialogFragmentTag");
    }
}
