/*
 * Checks a first launch of MainActivity with no sign-in stored: it forwards to LoginActivity, adds
 * one sync account of the app's type and obtains a push registration id that is not yet synced.
 */
package com.lornedor.lornedor;

import android.accounts.AccountManager;
import android.content.Intent;

import com.lornedor.lornedor.model.AppHelper;
import com.lornedor.lornedor.ui.LoginActivity;
import com.lornedor.lornedor.ui.MainActivity;
import com.lornedor.lornedor.utils.SyncUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: opening the app. */
public class LaunchTest extends AppTestCase {

    @Test
    public void launcherAsksForLoginCreatesTheSyncAccountAndRegistersForPush() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Exactly one account of the type exists after a single launch.
        assertEquals(1, AccountManager.get(app()).getAccountsByType(SyncUtils.ACCOUNT_TYPE).length);
        AppHelper helper = new AppHelper(app());
        // The registration id arrives asynchronously, so waitFor pumps the main looper until a
        // non-empty id is stored.
        waitFor(() -> !helper.getRegistrationId().isEmpty());
        assertFalse(helper.isRegistrationIdSync());
    }
}
