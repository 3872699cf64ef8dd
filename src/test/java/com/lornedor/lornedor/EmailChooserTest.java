/*
 * Checks LoginActivity.startEmailActivity, which wraps a send intent in a chooser. When no app
 * resolves mailto, the source goes in unchanged with no initial intents. Once two activities
 * handle ACTION_SENDTO mailto, the chooser targets one of them and lists the other as its single
 * initial intent, and both carry the source's text.
 */
package com.lornedor.lornedor;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Parcelable;

import com.lornedor.lornedor.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 19: the e-mail chooser. */
public class EmailChooserTest extends AppTestCase {

    /** Job 19: the chooser offers the source itself without mail apps, else one copy per mail app. */
    @Test
    public void chooserIsPinnedToTheMailApps() throws PackageManager.NameNotFoundException {
        // setup() takes the activity through create, start and resume before the chooser is
        // requested.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent source = new Intent(Intent.ACTION_SEND).setType("message/rfc822").putExtra(Intent.EXTRA_TEXT, "Olá");
        activity.startEmailActivity(source);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(source, chooser.getParcelableExtra(Intent.EXTRA_INTENT));
        // No mail app is registered yet, so the chooser gets no initial intents.
        assertNull(chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS));

        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        for (String app : new String[] {"org.mail.one", "org.mail.two"}) {
            ComponentName compose = new ComponentName(app, app + ".Compose");
            // The component plus a SENDTO filter with scheme mailto and CATEGORY_DEFAULT lets the
            // package manager resolve it for implicit mailto intents. Without the default
            // category, implicit resolution would skip it.
            pm.addActivityIfNotPresent(compose);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
            filter.addDataScheme("mailto");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addIntentFilterForActivity(compose, filter);
        }
        activity.startEmailActivity(source);
        chooser = shadowOf(activity).getNextStartedActivity();
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Parcelable[] initial = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(1, initial.length);
        // Either app may become the target while the other goes into the extra, so the two
        // packages are compared as a set.
        assertEquals(new HashSet<>(Arrays.asList("org.mail.one", "org.mail.two")),
                new HashSet<>(Arrays.asList(target.getPackage(), ((Intent) initial[0]).getPackage())));
        // The EXTRA_TEXT of the source is copied into both the target and the initial intent.
        assertEquals("Olá", target.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Olá", ((Intent) initial[0]).getStringExtra(Intent.EXTRA_TEXT));
    }
}
