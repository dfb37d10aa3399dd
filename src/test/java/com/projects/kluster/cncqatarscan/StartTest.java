/*
 * Each launch stores one preference, builds the manifest's launcher activity under Robolectric and
 * reports which activity it then started, so routing can be checked for three stored states in
 * turn.
 */
package com.projects.kluster.cncqatarscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.projects.kluster.cncqatarscan.activirty.BillingActivity;
import com.projects.kluster.cncqatarscan.activirty.SelectfirmActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest's launcher routes to sign-up, firm choice or billing. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Stores key=value in the app's private preference file before the launcher activity is
     * created, so the activity sees that value.
     */
    private Intent launch(String key, String value) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the value is stored before setup() runs.
        context.getSharedPreferences("kluster_app_preference_appstock", Context.MODE_PRIVATE).edit().putString(key, value).commit();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        assertNotNull(activity.findViewById(R.id.signup_btn_register));
        // Null when the launcher started no other activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launcherShowsSignUpThenRoutesByStoredState() throws Exception {
        assertNull(launch("none", ""));
        assertEquals(SelectfirmActivity.class.getName(), launch("regdetails", "success").getComponent().getClassName());
        // Preferences are not cleared between launches, so regdetails=success is still stored
        // here; expecting billing shows that LoginSuccess=true takes precedence over it.
        assertEquals(BillingActivity.class.getName(), launch("LoginSuccess", "true").getComponent().getClassName());
    }
}
