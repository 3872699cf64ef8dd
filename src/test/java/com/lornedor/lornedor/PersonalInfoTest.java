/*
 * Drives the personal-info edit end to end under Robolectric, starting from a user signed in
 * through the base class. The main screen's drawer action only records a started intent, so the
 * edit screen is built from that intent. The test then edits the name, passes the continue step
 * and waits for the send step to be ready. It confirms through the dialog found by its tag, then
 * checks the server's record for the signed-in phone and the user info the app stored locally.
 */
package com.lornedor.lornedor;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.Spinner;

import com.lornedor.lornedor.model.AppHelper;
import com.lornedor.lornedor.ui.MainActivity;
import com.lornedor.lornedor.ui.UserInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: editing the personal info. */
public class PersonalInfoTest extends AppTestCase {

    /** Job 15: drawer "Dados pessoais" -> change the name -> confirm -> updated on the server and stored. */
    @Test
    public void changedNameIsUpdatedOnTheServerAndStored() throws IOException {
        StandInServer.User user = signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_personal_info, 0);
        // Robolectric records started activities instead of launching them, so the edit screen has
        // to be built from this captured intent for any extras it carries to reach it.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
        UserInfoActivity edit = Robolectric.buildActivity(UserInfoActivity.class, next).setup().get();
        ((EditText) edit.findViewById(R.id.field_name)).setText("Ana Souza Lima");
        edit.findViewById(R.id.continue_button).performClick();
        Spinner city = (Spinner) edit.findViewById(R.id.field_city);
        // The send button is shown only after continue, and the wait also requires the city
        // spinner to hold the expected id, so the send click comes after both are in place.
        waitFor(() -> edit.findViewById(R.id.send_button).isShown() && city.getSelectedItemId() == 9668);
        edit.findViewById(R.id.send_button).performClick();
        // Running the main looper's queued work lets the confirm dialog fragment be added, so the
        // tag lookup below can find it.
        shadowOf(getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("confirm_dialog");
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Finishing marks the end of the save; only after it are the server record and the stored
        // info compared.
        waitFor(edit::isFinishing);
        assertEquals("Ana Souza Lima", server.user(user.phone).name);
        // The birthday is not touched here, so this checks that sending the edited form leaves the
        // server's birthday at this value.
        assertEquals("1990-05-21", server.user(user.phone).birthday);
        // The same name must also be in the locally stored user info, read back through a fresh
        // AppHelper.
        assertEquals("Ana Souza Lima", new AppHelper(app()).getUserInfo().getName());
    }
}
