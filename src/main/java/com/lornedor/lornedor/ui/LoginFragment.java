/*
 * Shows the login screen, which takes a phone number and a country dialing code and asks a
 * retained service fragment for that number's registration status. A request starts from the send
 * button, the keyboard action, or a social login callback. Each one goes through submitForm, then
 * the service fragment, then onSuccess or onFailure. From there continueActivation opens the
 * registration or activation screen. onActivityResult chains registration into activation, and
 * finishes the host activity when activation succeeds. The shared state is mDDI, set by the
 * country spinner, and mSocialUser, which a social callback fills and a service response clears.
 */
package com.lornedor.lornedor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lornedor.lornedor.R;
import com.lornedor.lornedor.auth.social.FacebookAuth;
import com.lornedor.lornedor.auth.social.GooglePlusAuth;
import com.lornedor.lornedor.auth.social.SocialAuth;
import com.lornedor.lornedor.auth.social.SocialAuthListener;
import com.lornedor.lornedor.auth.social.model.SocialUser;
import com.lornedor.lornedor.service.data.Ddi;
import com.lornedor.lornedor.service.data.FailResponse;
import com.lornedor.lornedor.service.data.RegStatusResponse;
import com.lornedor.lornedor.service.data.UserInfo;
import com.lornedor.lornedor.utils.AnswersHelper;
import com.lornedor.lornedor.utils.ErrorUtils;
import com.lornedor.lornedor.utils.MaskUtils;
import com.lornedor.lornedor.utils.PhoneNumberUtils;
import com.lornedor.lornedor.utils.WiFiUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import retrofit.RetrofitError;

public class LoginFragment extends Fragment implements ServiceFragment.ServiceFragmentListener<RegStatusResponse>, View.OnClickListener, SocialAuthListener {

    /**
     * Request codes used to tell results apart in onActivityResult; the Google sign-in code is
     * checked separately, and any other code is forwarded to the Facebook provider.
     */
    static final int REQUEST_REGISTRATION = 0;
    static final int REQUEST_ACTIVATION = 1;

    /**
     * Headless fragment that performs the status request and reports back through onSuccess or
     * onFailure, because this fragment is set as its target.
     */
    private ServiceFragment<RegStatusResponse> mServiceFragment;
    private EditText mPhoneEditText;
    private Spinner mSpinnerCountry;
    private Button mSendButton;
    private ViewGroup mGoogleButton;
    private ViewGroup mFacebookButton;


    /**
     * Dialing code of the selected spinner entry; it stays 0 until a selection happens, and both
     * submitForm and the social buttons reject 0.
     */
    private int mDDI;
    String mState;
    /**
     * Active social provider; it is replaced on every social button click, after any connected
     * previous session is signed out.
     */
    private SocialAuth mSocialAuth;

    /**
     * Profile from the latest social login, waiting to be merged into the registration data;
     * onReceiveUserInfo accepts a new one only while this is null.
     */
    private SocialUser mSocialUser;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = BaseActivity.fragmentArgumentsToIntent(getArguments());
        mState = intent.getStringExtra(Intent.EXTRA_TEXT);

        FragmentManager fm = getFragmentManager();
        // The service fragment is created only on first creation; after recreation the fragment
        // manager restores it, so it is looked up by its "service" tag rather than added a second
        // time.
        if (savedInstanceState == null) {
            mServiceFragment = new ServiceFragment<>();
            // Making this the target lets the service fragment deliver its results to this
            // fragment's listener methods.
            mServiceFragment.setTargetFragment(this, 0);
            fm.beginTransaction().add(mServiceFragment, "service").commit();
        } else {
            mServiceFragment = (ServiceFragment<RegStatusResponse>) fm.findFragmentByTag("service");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_login, container, false);

        ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.login_scrollview);
        mPhoneEditText = (EditText) scrollView.findViewById(R.id.phone);
        mPhoneEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {

                // -1 means the action came from the IME without a key event
                int action = keyEvent != null ? keyEvent.getAction() : -1;
                boolean handled = false;

                // The keyboard's Done button arrives with a null KeyEvent, mapped to -1 above.
                if (action == -1 && id == EditorInfo.IME_ACTION_DONE) {
                    submitForm();
                    handled = true;
                }

                // A hardware Enter key arrives as IME_ACTION_UNSPECIFIED; matching only
                // ACTION_DOWN submits once per press, because the matching key-up is not handled.
                if (action == KeyEvent.ACTION_DOWN && id == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    submitForm();
                    handled = true;
                }
                return handled;
            }
        });


        mSpinnerCountry = (Spinner) scrollView.findViewById(R.id.spinner_country);
        mSendButton = (Button) rootView.findViewById(R.id.send_button);


        //social auth
        mFacebookButton = (ViewGroup) rootView.findViewById(R.id.login_facebook);
        mGoogleButton = (ViewGroup) rootView.findViewById(R.id.login_google);
        mFacebookButton.setOnClickListener(this);
        mGoogleButton.setOnClickListener(this);


        mSendButton.setOnClickListener(this);
        // Must run after mPhoneEditText is bound, because the phone mask watcher is attached to
        // that field.
        applySpinnerCountryAdapter();
        return rootView;
    }

    /**
     * Loads the dialing-code list from a JSON raw resource, sorts it by country name, binds it to
     * the spinner, and switches the phone mask as the selection changes.
     */
    private void applySpinnerCountryAdapter() {
        // A device locale with country BR uses the pt_br file; every other country uses en_us.
        int jsonResId = R.raw.ddi_pt_br;
        String country = getResources().getConfiguration().locale.getCountry();
        if (!country.equalsIgnoreCase("BR")) {
            jsonResId = R.raw.ddi_en_us;
        }

        InputStream inputStream = getResources().openRawResource(jsonResId);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        // One watcher instance is shared by every remove and add call below, so removing it always
        // detaches the same object that was attached.
        final TextWatcher mask = MaskUtils.newPhoneTextWatcher(mPhoneEditText);

        try {
            int ctr;
            // Copies the resource one byte at a time; toString later decodes the bytes with the
            // platform default charset.
            ctr = inputStream.read();

            while (ctr != -1) {
                byteArrayOutputStream.write(ctr);
                ctr = inputStream.read();
            }

            inputStream.close();

            // An anonymous TypeToken subclass keeps the generic element type, which Gson needs to
            // build Ddi objects instead of plain maps.
            Type listType = new TypeToken<ArrayList<Ddi>>() {
            }.getType();
            final List<Ddi> ddiList = new Gson().fromJson(byteArrayOutputStream.toString(), listType);

            Collections.sort(ddiList, new Comparator<Ddi>() {
                @Override
                public int compare(Ddi o1, Ddi o2) {
                    // Case-sensitive String comparison on country names.
                    return o1.getCountry().compareTo(o2.getCountry());
                }
            });

            ArrayAdapter<Ddi> ddiAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_country, ddiList);
            ddiAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinnerCountry.setAdapter(ddiAdapter);
            mSpinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    mDDI = ddiList.get(position).getCod();
                    // Removing before adding keeps at most one copy of the mask attached; for
                    // example, selecting code 55 twice in a row still leaves exactly one watcher.
                    mPhoneEditText.removeTextChangedListener(mask);
                    // Only the entry with code 55 gets the phone mask; every other code leaves the
                    // field unmasked.
                    if (mDDI == 55) {
                        mPhoneEditText.addTextChangedListener(mask);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    mPhoneEditText.removeTextChangedListener(mask);
                }
            });

            country = getResources().getConfiguration().locale.getCountry();
            if (country.equalsIgnoreCase("BR")) {
                try {
                    // Preselects the entry equal to code 55 with the name "Brasil"; any exception
                    // raised while selecting is ignored.
                    mSpinnerCountry.setSelection(ddiList.indexOf(new Ddi(55, "Brasil")));
                } catch (Exception ignored) {
                }

            } else {
                mPhoneEditText.removeTextChangedListener(mask);
            }


        } catch (IOException e) {
            // A read failure hides the spinner; mDDI then stays 0, so every submit shows the
            // invalid-country message.
            mSpinnerCountry.setVisibility(View.GONE);
        }

    }


    @Override
    public void onSuccess(int requestKey, RegStatusResponse response) {

        // A null body is only logged; the UI gets no feedback.
        if (response == null) {
            Crashlytics.log("null response body received.");
            return;
        }

        // If the fragment is detached, no activity is available to start the next screen.
        if (getActivity() == null)
            return;


        String phoneNumber = response.getContent().getPhone();

        // An unregistered number goes to registration with prefilled UserInfo; any other status
        // goes straight to activation.
        if (TextUtils.equals(response.getContent().getStatus(), RegStatusResponse.REG_STATUS_NOT_REGISTERED)) {

            int cityId = response.getContent().getGuessedCityId();
            int stateId = response.getContent().getGuessedStateId();


            UserInfo userInfo = new UserInfo();
            userInfo.setPhone(response.getContent().getPhone());
            // Guessed ids of 0 or less are replaced by fixed default ids.
            userInfo.setCityId(cityId > 0 ? cityId : 9668);
            userInfo.setStateId(stateId > 0 ? stateId : 26);

            if (mSocialUser != null) {
                userInfo.setEmail(mSocialUser.getEmail());
                userInfo.setName(mSocialUser.getDisplayName());
                // "f" only when the social gender equals the female constant, ignoring case; a
                // null or other gender gives "m".
                userInfo.setGender(mSocialUser.getGender() != null && mSocialUser.getGender().equalsIgnoreCase(SocialUser.SOCIAL_GENDER_FEMALE) ? "f" : "m");
                userInfo.setPhotoUrl(mSocialUser.getImageUrl());
                userInfo.setSocialToken(mSocialUser.getSocialID());
                // Any kind other than Facebook is reported as "google".
                userInfo.setSocialType(mSocialUser.getKind() == SocialUser.SOCIAL_KIND_FACEBOOK ? "facebook" : "google");
                if (mSocialUser != null && mSocialUser.getBirthDay() != null) {

                    // Birthday text has the form year/month/day, for example 1990/05/07, with
                    // digits in the default locale.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                    userInfo.setBirthday(simpleDateFormat.format(mSocialUser.getBirthDay()));
                }
                mSocialUser = null;
            } else {
                // Records a failed login event tagged NO_SOCIAL_ACCOUNT when a new number is
                // registered without a social profile.
                Answers.getInstance().logLogin(new LoginEvent().putMethod(AnswersHelper.NO_SOCIAL_ACCOUNT).putSuccess(false).putCustomAttribute(AnswersHelper.ERROR, AnswersHelper.NO_SOCIAL_ACCOUNT));
            }

            continueActivation(phoneNumber, true, userInfo);
        } else {
            continueActivation(phoneNumber, false, null);
        }

        // Clearing here lets onReceiveUserInfo accept the next social profile.
        mSocialUser = null;
    }

    @Override
    public void onFailure(int requestKey, FailResponse responseBody, RetrofitError error) {

        // On failure the pending profile is dropped and any connected social session is signed
        // out, so a fresh social login can follow. The connection-error event is logged only when
        // no social session was connected.
        ErrorUtils.logRetrofitError(error, responseBody);
        mSocialUser = null;
        if (mSocialAuth != null && mSocialAuth.isConnected()) {
            mSocialAuth.signOut();
        } else {
            Answers.getInstance().logLogin(new LoginEvent().putMethod(AnswersHelper.NO_SOCIAL_ACCOUNT).putSuccess(false).putCustomAttribute(AnswersHelper.ERROR, AnswersHelper.CONNECTION_ERROR));
        }

        if (getActivity() != null) {
            Toast.makeText(getActivity(), R.string.connection_failed, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Both screens receive the phone and mDDI; registration also receives the prefilled UserInfo.
     * The request code decides how onActivityResult continues.
     */
    private void continueActivation(String phone, boolean registerProfile, UserInfo userInfo) {
        if (registerProfile) {
            Intent intent = new Intent(getActivity(), RegisterActivity.class)
                    .putExtra(Intent.EXTRA_PHONE_NUMBER, phone)
                    .putExtra(RegisterFragment.EXTRA_DDI, mDDI);

            intent.putExtra(UserInfo.EXTRA_USER_INFO, userInfo);

            startActivityForResult(intent, REQUEST_REGISTRATION);

        } else {
            Intent intent = new Intent(getActivity(), ActivateActivity.class)
                    .putExtra(Intent.EXTRA_PHONE_NUMBER, phone)
                    .putExtra(RegisterFragment.EXTRA_DDI, mDDI);

            startActivityForResult(intent, REQUEST_ACTIVATION);
        }

    }

    /**
     * An empty result from MaskUtils.validatePhone means the number is invalid. This method is
     * reached from the send button, the keyboard action, and onReceiveUserInfo.
     */
    private void submitForm() {

        String phone = MaskUtils.validatePhone(mPhoneEditText);
        if (TextUtils.isEmpty(phone)) {
            mPhoneEditText.requestFocus();
            Toast.makeText(getActivity(), R.string.error_message_invalid_phone, Toast.LENGTH_LONG).show();
            return;
        }

        if (mDDI == 0) {
            Toast.makeText(getActivity(), R.string.error_message_invalid_country, Toast.LENGTH_LONG).show();
            return;
        }


        if (getActivity() == null)
            return;
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(mPhoneEditText.getWindowToken(), 0);

            // The number is combined with the dialing code before the status request is sent.
            mServiceFragment.regStatus(PhoneNumberUtils.toInternationalFormat(mDDI, phone));
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Registration returns the phone number in its extras; a non-empty value moves on to
        // activation, so a new user goes registration then activation.
        if (requestCode == REQUEST_REGISTRATION) {

            String phoneNumber = null;
            if (intent != null) {
                Bundle extras = intent.getExtras();
                phoneNumber = extras.getString(Intent.EXTRA_PHONE_NUMBER);
            }

            if (!TextUtils.isEmpty(phoneNumber)) {
                continueActivation(phoneNumber, false, null);
            }
        } else if (requestCode == REQUEST_ACTIVATION) {

            // A successful activation is passed to the host activity, which then finishes. A
            // cancelled one leaves this screen open so that another phone can be sent.
            if (resultCode == Activity.RESULT_OK) {
                Activity activity = getActivity();
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        } else if (requestCode == GooglePlusAuth.GOOGLE_PLUS_REQUEST_CODE) {

            // A successful Google resolution result reconnects the provider to finish signing in.
            if (mSocialAuth != null) {
                if (resultCode == Activity.RESULT_OK) {

                    mSocialAuth.connect();
                }
            }
        } else {

            // All remaining request codes are handed to the Facebook provider; any exception it
            // throws is swallowed.
            if (mSocialAuth != null && mSocialAuth instanceof FacebookAuth)
                try {

                    mSocialAuth.onActivityResult(requestCode, resultCode, intent);
                } catch (Exception e) {

                }
        }

    }

    @Override
    public void onClick(View view) {

        // Every button first checks connectivity and shows a dialog instead of acting when
        // offline.
        if (!WiFiUtils.isNetworkAvailable(getActivity())) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.connection_failed));
            builder.setMessage(getString(R.string.connection_failed_message));
            builder.setPositiveButton(getString(R.string.alert_dialog_ok), null);
            builder.show();
            return;
        }

        switch (view.getId()) {
            case R.id.login_facebook: {

                // Phone and country are checked before the social login starts, because the social
                // callback submits the form directly.
                String phone = MaskUtils.validatePhone(mPhoneEditText);
                if (TextUtils.isEmpty(phone)) {
                    mPhoneEditText.requestFocus();
                    Toast.makeText(getActivity(), R.string.error_message_invalid_phone, Toast.LENGTH_LONG).show();
                    return;
                }

                if (mDDI == 0) {
                    Toast.makeText(getActivity(), R.string.error_message_invalid_country, Toast.LENGTH_LONG).show();
                    return;
                }

                try {
                    // A connected earlier session is signed out before the provider object is
                    // replaced.
                    if (mSocialAuth != null && mSocialAuth.isConnected()) {
                        mSocialAuth.signOut();
                    }
                    mSocialAuth = new FacebookAuth(this, this);
                    mSocialAuth.connect();
                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.unable_to_retrieve_social_data, Toast.LENGTH_SHORT).show();
                }


            }
            break;
            // Same sequence as the Facebook case, using the Google provider.
            case R.id.login_google: {

                String phone = MaskUtils.validatePhone(mPhoneEditText);
                if (TextUtils.isEmpty(phone)) {
                    mPhoneEditText.requestFocus();
                    Toast.makeText(getActivity(), R.string.error_message_invalid_phone, Toast.LENGTH_LONG).show();
                    return;
                }

                if (mDDI == 0) {
                    Toast.makeText(getActivity(), R.string.error_message_invalid_country, Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    if (mSocialAuth != null && mSocialAuth.isConnected()) {
                        mSocialAuth.signOut();
                    }
                    mSocialAuth = new GooglePlusAuth(this, this);
                    mSocialAuth.connect();
                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.unable_to_retrieve_social_data, Toast.LENGTH_SHORT).show();
                }

            }
            break;

            case R.id.send_button:
                submitForm();

                break;
        }
    }

    @Override
    public void onReceiveUserInfo(SocialUser user) {

        // Only the first profile is taken while none is pending; a null user or a second profile
        // shows an error, clears the pending profile, and signs out.
        if (mSocialUser == null && user != null) {
            mSocialUser = user;
            // The profile is stored before submitting so that onSuccess can merge it into the
            // registration data.
            submitForm();

            Answers.getInstance().logLogin(new LoginEvent().putMethod(user.getKind() == SocialUser.SOCIAL_KIND_FACEBOOK ? "Facebook" : "Google").putSuccess(true));


        } else {
            Toast.makeText(getActivity(), R.string.unable_to_retrieve_social_data, Toast.LENGTH_SHORT).show();
            mSocialUser = null;
            if (mSocialAuth != null && mSocialAuth.isConnected()) {
                mSocialAuth.signOut();
            }
        }
    }

    @Override
    public void onConnectError(String errorMessage, int kind) {

        // A null message becomes an empty string for the event attribute.
        if (errorMessage == null)
            errorMessage = "";

        Answers.getInstance().logLogin(new LoginEvent().putMethod(kind == SocialUser.SOCIAL_KIND_FACEBOOK ? "Facebook" : "Google").putSuccess(false).putCustomAttribute(AnswersHelper.ERROR, errorMessage));
    }

}
