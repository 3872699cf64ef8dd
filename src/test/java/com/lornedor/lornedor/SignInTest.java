/*
 * Robolectric tests that build the login, registration and activation activities, type into their
 * views, click their buttons and read the intents they start. Results are handed back with
 * receiveResult, as the system would deliver them, so each screen's output feeds the next. Answers
 * arrive asynchronously, so the helpers wait for a started activity or a stored value rather than
 * asserting at once. Phone numbers come from newPhone, or from registered, which first posts a
 * registration so the login screen treats the number as already known.
 */
package com.lornedor.lornedor;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.Spinner;

import com.lornedor.lornedor.model.AppHelper;
import com.lornedor.lornedor.service.data.Ddi;
import com.lornedor.lornedor.service.data.UserInfo;
import com.lornedor.lornedor.ui.ActivateActivity;
import com.lornedor.lornedor.ui.LoginActivity;
import com.lornedor.lornedor.ui.MainActivity;
import com.lornedor.lornedor.ui.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2-6: phone, Facebook and Google+ sign-in, registration and activation. */
public class SignInTest extends AppTestCase {

    /**
     * setup() runs the activity through create, start and resume, so its views and listeners are
     * ready to use.
     */
    private static LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Types the number without its first four characters: "+55 (21) 98888-1234" is entered as
     * "(21) 98888-1234". The country code comes from the country spinner instead, so numbers must
     * begin with a three-character prefix and a space.
     */
    private static Intent press(Activity activity, int button, String phone) {
        ((EditText) activity.findViewById(R.id.phone)).setText(phone.substring(4));
        activity.findViewById(button).performClick();
        // peek leaves the started intent in place, so the wait does not consume it; getNext then
        // removes it, so the next press sees only the activity its own click starts.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Uses the same state 26 and city 9668 that the new-number routes expect, so registered and
     * unregistered users share one region.
     */
    private static String registered() throws IOException {
        String phone = newPhone();
        // The phone is URL-encoded because a raw "+" in a form body would be read as a space.
        post("/User/Register/", "name=Caio&email=caio@mail.example&birthday=1990-05-21&gender=m"
                + "&state_id=26&city_id=9668&phone=" + URLEncoder.encode(phone, "UTF-8"));
        return phone;
    }

    private static ActivateActivity activate(Intent intent) {
        ActivateActivity activate = Robolectric.buildActivity(ActivateActivity.class, intent).setup().get();
        // Returns only after AppHelper holds a non-empty registration id, so a token sent
        // afterwards does not race the activity's own start-up work.
        waitFor(() -> !new AppHelper(app()).getRegistrationId().isEmpty());
        return activate;
    }

    /**
     * Idling the main looper runs the handlers the click posted, such as toasts and dialogs,
     * before the caller asserts on them.
     */
    private static void click(Activity activity, int button) {
        activity.findViewById(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Job 2: a new number goes to registration, a known one to activation; an invalid one is refused. */
    @Test
    public void phoneSignInRoutesByRegistrationStatus() throws IOException {
        LoginActivity login = login();
        // Runs the work posted during start-up, so the country spinner holds its default selection
        // before it is read.
        shadowOf(getMainLooper()).idle();
        assertEquals(new Ddi(55, "Brasil"), ((Spinner) login.findViewById(R.id.spinner_country)).getSelectedItem());
        String phone = newPhone();
        Intent next = press(login, R.id.send_button, phone);
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        UserInfo info = next.getParcelableExtra(UserInfo.EXTRA_USER_INFO);
        assertEquals(phone, info.getPhone());
        // A number that is not yet registered reaches registration with state 26 and city 9668
        // already filled in.
        assertEquals(26, info.getStateId());
        assertEquals(9668, info.getCityId());

        next = press(login, R.id.send_button, registered());
        assertEquals(ActivateActivity.class.getName(), next.getComponent().getClassName());

        ((EditText) login.findViewById(R.id.phone)).setText("123");
        click(login, R.id.send_button);
        assertEquals(app().getString(R.string.error_message_invalid_phone), ShadowToast.getTextOfLatestToast());
    }

    /** Job 3, with the rules for an unguessed region (9668/26) and a female profile ("f"). */
    @Test
    public void facebookProfilePrefillsTheRegistration() {
        LoginActivity login = login();
        // The Facebook button starts the Facebook login intent instead of routing by phone. The
        // typed number does not decide where it leads.
        Intent facebook = press(login, R.id.login_facebook, "+55 (21) 98888-1234");
        assertEquals("com.facebook.LOGIN", facebook.getAction());
        // In the stubs, these extras become the AccessToken profile, and GraphRequest's me request
        // answers from that profile.
        shadowOf(login).receiveResult(facebook, Activity.RESULT_OK, new Intent().putExtra("id", "fb-77")
                .putExtra("name", "Ana Lima").putExtra("email", "ana@mail.example").putExtra("gender", "female")
                .putExtra("birthday", "03/07/1990").putExtra("picture", "http://img.example/ana.jpg"));
        // The profile request answers through a posted callback, so the register intent appears
        // only after the looper runs it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        UserInfo info = shadowOf(login).getNextStartedActivity().getParcelableExtra(UserInfo.EXTRA_USER_INFO);
        assertEquals("Ana Lima", info.getName());
        assertEquals("ana@mail.example", info.getEmail());
        // "female" arrives as "f", and "03/07/1990" arrives as "1990/03/07": the year moves to the
        // front and the other two parts keep their order.
        assertEquals("f", info.getGender());
        assertEquals("1990/03/07", info.getBirthday());
        assertEquals("http://img.example/ana.jpg", info.getPhotoUrl());
        assertEquals("facebook", info.getSocialType());
        assertEquals("fb-77", info.getSocialToken());
        assertEquals(26, info.getStateId());
        assertEquals(9668, info.getCityId());
    }

    /** Job 4: without an account the chooser opens; the chosen account's profile prefills registration. */
    @Test
    public void googleProfilePrefillsTheRegistrationAfterTheAccountIsChosen() {
        LoginActivity login = login();
        // There is no Google account yet, so the button opens the account chooser instead of
        // registration.
        Intent chooser = press(login, R.id.login_google, newPhone());
        // The account is added before the chooser's result is delivered, because the empty result
        // intent below carries no account. The activity has to find it through AccountManager.
        shadowOf(AccountManager.get(app())).addAccount(new Account("bia.rocha@mail.example", "com.google"));
        shadowOf(login).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        UserInfo info = next.getParcelableExtra(UserInfo.EXTRA_USER_INFO);
        // The name is the part of the account address before "@".
        assertEquals("bia.rocha", info.getName());
        assertEquals("bia.rocha@mail.example", info.getEmail());
        assertEquals("google", info.getSocialType());
        assertEquals("bia.rocha@mail.example", info.getSocialToken());
        assertTrue(info.getPhotoUrl().endsWith("sz=400"));
    }

    /** Job 5: two steps, state and city from the raw data (kept when the screen is restored), confirmation, register, then activation. */
    @Test
    public void registrationRegistersOnTheServerAndLeadsToActivation() {
        LoginActivity login = login();
        String phone = newPhone();
        Intent registerIntent = press(login, R.id.send_button, phone);
        // The controller is kept so that the form's instance state can be saved after registration
        // has finished.
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class, registerIntent).setup();
        RegisterActivity register = controller.get();
        ((EditText) register.findViewById(R.id.field_name)).setText("Bia Costa");
        EditText email = (EditText) register.findViewById(R.id.field_email);
        // "bia@" has no domain, so continuing is refused with the invalid-email toast and the form
        // stays on its first step.
        email.setText("bia@");
        click(register, R.id.continue_button);
        assertEquals(app().getString(R.string.error_message_invalid_email), ShadowToast.getTextOfLatestToast());
        email.setText("bia@mail.example");
        ((Spinner) register.findViewById(R.id.field_gender)).setSelection(2);
        click(register, R.id.continue_button);
        Spinner state = (Spinner) register.findViewById(R.id.field_state);
        Spinner city = (Spinner) register.findViewById(R.id.field_city);
        // The second step is ready once its send button shows and the city spinner, filled from
        // the raw state and city data, has selected 9668.
        waitFor(() -> register.findViewById(R.id.send_button).isShown() && city.getSelectedItemId() == 9668);
        assertEquals(26, state.getSelectedItemId());
        ((EditText) register.findViewById(R.id.field_birthday)).setText("21051990");
        click(register, R.id.send_button);
        // Sending first opens the confirmation dialog under the tag "confirm_dialog". The
        // registration request goes out only after its positive button is pressed.
        DialogFragment dialog = (DialogFragment) register.getSupportFragmentManager().findFragmentByTag("confirm_dialog");
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(register::isFinishing);
        StandInServer.User user = server.user(phone);
        assertEquals("Bia Costa", user.name);
        assertEquals("f", user.gender);
        assertEquals("1990-05-21", user.birthday);
        assertEquals(9668, user.city_id);
        // A new activity set up from the saved bundle must select city 9668 again, which shows the
        // selection survives a restore.
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        Spinner restoredCity = (Spinner) Robolectric.buildActivity(RegisterActivity.class, registerIntent)
                .setup(saved).get().findViewById(R.id.field_city);
        waitFor(() -> restoredCity.getSelectedItemId() == 9668);
        // Passing the register screen's result back to login makes login start activation for the
        // same phone, with the phone carried in EXTRA_PHONE_NUMBER.
        shadowOf(login).receiveResult(registerIntent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ActivateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(phone, next.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
    }

    /** Job 6: the typed token signs in; the result passes through login to the launcher, which stores it. */
    @Test
    public void typedTokenSignsInAndTheLauncherStoresTheSignIn() throws IOException {
        String phone = registered();
        // MainActivity, with no stored sign-in, starts the login screen. That intent is reused so
        // the login result can be returned to main later.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent loginIntent = shadowOf(main).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        Intent activateIntent = press(login, R.id.send_button, phone);
        ActivateActivity activate = activate(activateIntent);
        ((EditText) activate.findViewById(R.id.passtoken)).setText(server.lastToken(phone));
        click(activate, R.id.send_button);
        waitFor(activate::isFinishing);
        // The chain runs activation to login, then login to main. Login finishes once activation
        // succeeds, and main then stores the access token, the user info and user info version
        // "1".
        shadowOf(login).receiveResult(activateIntent, shadowOf(activate).getResultCode(), shadowOf(activate).getResultIntent());
        assertTrue(login.isFinishing());
        shadowOf(main).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        AppHelper helper = new AppHelper(app());
        assertEquals(server.user(phone).accessToken, helper.getAccessToken());
        assertEquals("Caio", helper.getUserInfo().getName());
        assertEquals("1", helper.getVersion(AppHelper.PREF_VERSION_USER_INFO));
        assertFalse(main.isFinishing());
    }

    /** Job 6: resend, a wrong token's error dialog, and "other phone" cancelling back to the login screen. */
    @Test
    public void activationResendsRefusesAWrongTokenAndCancelsForAnotherPhone() throws IOException {
        LoginActivity login = login();
        Intent activateIntent = press(login, R.id.send_button, registered());
        ActivateActivity activate = activate(activateIntent);
        // Resending shows its toast only after the request answers, so the test waits for the text
        // instead of reading it at once.
        click(activate, R.id.resend_token_textview);
        waitFor(() -> app().getString(R.string.activate_resending_passtoken).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) activate.findViewById(R.id.passtoken)).setText("12345");
        click(activate, R.id.send_button);
        // The wait dialog shows first; the error dialog follows the answer.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && app().getString(R.string.activate_error_title)
                .equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString()));
        // "Other phone" finishes activation with RESULT_CANCELED. Login then stays open, and a new
        // number routes to registration again.
        click(activate, R.id.activate_other_phone_textview);
        assertTrue(activate.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activate).getResultCode());
        shadowOf(login).receiveResult(activateIntent, shadowOf(activate).getResultCode(), shadowOf(activate).getResultIntent());
        assertFalse(login.isFinishing());
        Intent next = press(login, R.id.send_button, newPhone());
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Job 6: the token is read from an incoming SMS and sent. */
    @Test
    public void tokenFromAnIncomingSmsSignsIn() throws IOException {
        String phone = registered();
        // Only the phone extra is given. The token must come from the broadcast SMS, not from
        // typing.
        ActivateActivity activate = activate(new Intent().putExtra(Intent.EXTRA_PHONE_NUMBER, phone));
        // "Seu código: " has 12 characters, so it takes 24 bytes in UTF-16BE, plus 2 bytes for
        // each token character.
        byte[] text = ("Seu código: " + server.lastToken(phone)).getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // The 16-byte header ends with the text's byte length, and the text is written right after
        // it. The body must therefore stay within one byte's count.
        pdu.write(new byte[] {0, 4, 4, (byte) 0x81, 0x21, 0x43, 0, 8, 0x52, 0x50, 0x12, 0x21, 0x43, 0, 0,
                (byte) text.length}, 0, 16);
        pdu.write(text, 0, text.length);
        // The PDU array under "pdus" and the "format" extra are how an SMS_RECEIVED broadcast
        // carries a message. The activity must parse them, find the token and send it, finishing
        // with RESULT_OK.
        app().sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp"));
        waitFor(activate::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activate).getResultCode());
        assertTrue(server.user(phone).activated);
    }
}
