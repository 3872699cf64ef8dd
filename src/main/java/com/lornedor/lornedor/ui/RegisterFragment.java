/*
 * Runs a two-step account form that either registers a new user or updates an existing one,
 * depending on whether the incoming UserInfo has a positive user id. Step one takes name, email
 * and gender, and step two takes birthday, state and city, with animated slides between the steps.
 * Loaders supply email suggestions from the device owner's profile, the list of states, and the
 * cities of the chosen state; choosing a state restarts the cities loader. Submitting validates
 * every field, packs the values into a Bundle and shows a VerifyDialogFragment. On confirmation
 * the request goes through a headless ServiceFragment, whose success and failure callbacks finish
 * the activity or show an error dialog. mUserInfo is the shared state: it holds the prefilled
 * values and the state and city ids picked in the spinners.
 */
package com.lornedor.lornedor.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.lornedor.lornedor.R;
import com.lornedor.lornedor.loaders.CitiesLoader;
import com.lornedor.lornedor.loaders.StatesLoader;
import com.lornedor.lornedor.service.data.FailResponse;
import com.lornedor.lornedor.service.data.OkResponse;
import com.lornedor.lornedor.service.data.UserInfo;
import com.lornedor.lornedor.service.data.UserInfoResponse;
import com.lornedor.lornedor.ui.dialogs.OkDialogFragment;
import com.lornedor.lornedor.ui.dialogs.VerifyDialogFragment;
import com.lornedor.lornedor.utils.ErrorUtils;
import com.lornedor.lornedor.utils.MaskUtils;
import com.lornedor.lornedor.utils.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

/**
 * Implements four callback interfaces: spinner selection, cursor loading, service results, and the
 * verify dialog's confirm or cancel.
 */
public class RegisterFragment extends Fragment implements
        AdapterView.OnItemSelectedListener, LoaderManager.LoaderCallbacks<Cursor>,
        ServiceFragment.ServiceFragmentListener<UserInfoResponse>,
        VerifyDialogFragment.VerifyDialogListener {

    /**
     * Keys of the Bundle built in submitForm and handed to VerifyDialogFragment; onPositiveClick
     * reads the same keys back from the dialog's arguments.
     */
    private static final String FIELD_FULLPHONE = "fullphone";
    private static final String FIELD_NAME = "name";
    private static final String FIELD_EMAIL = "email";
    private static final String FIELD_BIRTHDAY = "birthday";
    private static final String FIELD_GENDER = "gender";
    private static final String FIELD_STATE_ID = "state_id";
    private static final String FIELD_CITY_ID = "city_id";
    private static final String FIELD_SPOT = "spot";
    private static final String FIELD_PHONE = "phone";
    private static final String FIELD_PHOTO_URL = "photo_url";
    private static final String FIELD_SOCIAL_TYPE = "social_type";
    private static final String FIELD_SOCIAL_TOKEN = "social_token";

    /**
     * Intent extra holding an int read into mDDI, with a default of 0 when absent; it is passed to
     * PhoneNumberUtils.toInternationalFormat when the form is sent.
     */
    public static final String EXTRA_DDI = "DDI";

    /**
     * Used both as the cities loader argument key and as the saved-instance-state key for
     * mSpinnerState.
     */
    private static final String LOADER_ARG_STATE = "state";

    /**
     * Ids dispatched on in onCreateLoader, onLoadFinished and onLoaderReset; each loader needs its
     * own id.
     */
    private static final int LOADER_ID_EMAIL = 0;
    private static final int LOADER_ID_STATES = 1;
    private static final int LOADER_ID_CITIES = 2;

    /**
     * Values accepted by updateFormView and validateStep; any other value falls through their
     * switches unchanged.
     */
    private static final int WIZARD_STEP_ONE = 1;
    private static final int WIZARD_STEP_TWO = 2;

    /**
     * Raw number from the intent; it is shown formatted and is sent back unformatted in the result
     * intent on success.
     */
    private String mPhoneNumber;
    private int mDDI;
    /**
     * Validation and submission read the state and city ids from here rather than from the
     * spinners, so only the spinner callbacks keep them current.
     */
    private UserInfo mUserInfo;

    /**
     * State id the cities loader was last started for; -1 means no state has been chosen yet. It
     * is saved across recreation so the cities loader is not restarted needlessly.
     */
    private int mSpinnerState;

    /**
     * Both adapters start with a null cursor and get their data only through swapCursor in
     * onLoadFinished.
     */
    private SimpleCursorAdapter mStateAdapter;
    private SimpleCursorAdapter mCityAdapter;

    private FormViewHolder mForm;

    /**
     * Found by the tag "service" after recreation, so the fragment that made a pending request is
     * the one that receives its callback.
     */
    private ServiceFragment<OkResponse> mServiceFragment;

    /**
     * Caches the form's views once per inflated layout; mForm must be built before updateFormView
     * or the loader callbacks touch it.
     */
    private static class FormViewHolder {
        public final EditText nameEditText;
        public final AutoCompleteTextView emailEditText;
        public final Spinner genderSpinner;
        public final EditText birthdayEditText;
        public final Spinner stateSpinner;
        public final Spinner citySpinner;
        public final Button sendButton;
        public final TextView termsTextView;
        public final TextView phoneTextView;
        public final Button backButton;
        public final ViewGroup layoutStepOne;
        public final ViewGroup layoutStepTwo;
        public final Button buttonContinue;
        public final Button buttonVisitedPlaces;

        public FormViewHolder(View rootView) {
            nameEditText = (EditText) rootView.findViewById(R.id.field_name);
            emailEditText = (AutoCompleteTextView) rootView.findViewById(R.id.field_email);
            genderSpinner = (Spinner) rootView.findViewById(R.id.field_gender);
            birthdayEditText = (EditText) rootView.findViewById(R.id.field_birthday);
            stateSpinner = (Spinner) rootView.findViewById(R.id.field_state);
            citySpinner = (Spinner) rootView.findViewById(R.id.field_city);
            sendButton = (Button) rootView.findViewById(R.id.send_button);
            termsTextView = (TextView) rootView.findViewById(R.id.terms_text_view);
            phoneTextView = (TextView) rootView.findViewById(R.id.phone_number);
            backButton = (Button) rootView.findViewById(R.id.back_button);
            layoutStepOne = (LinearLayout) rootView.findViewById(R.id.layout_register_step_one);
            layoutStepTwo = (LinearLayout) rootView.findViewById(R.id.layout_register_step_two);
            buttonContinue = (Button) rootView.findViewById(R.id.continue_button);
            buttonVisitedPlaces = (Button) rootView.findViewById(R.id.visited_places_button);
        }
    }

    /**
     * Column order here fixes the indices below; ADDRESS is the index onLoadFinished reads for
     * each suggested email.
     */
    private interface ProfileQuery {
        String[] PROJECTION = {
                ContactsContract.CommonDataKinds.Email.DATA1,
                ContactsContract.CommonDataKinds.Email.IS_PRIMARY,
        };

        int ADDRESS = 0;
        int IS_PRIMARY = 1;
    }

    /**
     * Shows one step and rebinds its buttons each time. Alpha and translation are reset because a
     * previous slide-out animation leaves the layout transparent and off screen.
     */
    public void updateFormView(int step) {
        switch (step) {
            case WIZARD_STEP_ONE:
                mForm.phoneTextView.setVisibility(View.VISIBLE);
                mForm.layoutStepOne.setVisibility(View.VISIBLE);
                // Step one may have been slid out earlier, ending at alpha 0 and translated left
                // by its width, so it must be restored before it shows again.
                mForm.layoutStepOne.setAlpha(1.0f);
                mForm.layoutStepOne.setTranslationX(0);

                mForm.layoutStepTwo.setVisibility(View.GONE);
                mForm.backButton.setVisibility(View.GONE);
                mForm.buttonContinue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (validateStep(WIZARD_STEP_ONE)) {
                            // Only a valid step one slides out. For a 1080 px wide layout it moves
                            // to x = -1080 while fading, and step two is shown only when the
                            // animation ends.
                            mForm.layoutStepOne
                                    .animate()
                                    .translationX(-1 * mForm.layoutStepOne.getMeasuredWidth())
                                    .alpha(0.0f)
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            updateFormView(WIZARD_STEP_TWO);
                                        }
                                    });
                        }
                    }
                });
                break;
            // Step two is entered from the continue animation, from onCreateView when
            // isFirstStepFilled is true, or after a failed back-and-forth.
            case WIZARD_STEP_TWO:
                mForm.phoneTextView.setVisibility(View.VISIBLE);
                mForm.layoutStepOne.setVisibility(View.GONE);

                mForm.layoutStepTwo.setVisibility(View.VISIBLE);
                mForm.layoutStepTwo.setAlpha(1.0f);
                mForm.layoutStepTwo.setTranslationX(0);

                // The back button exists only in step two; step one hides it again.
                mForm.backButton.setVisibility(View.VISIBLE);
                mForm.backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Mirrors the forward slide but moves right by the layout's width, then
                        // returns to step one when the animation ends.
                        mForm.layoutStepTwo
                                .animate()
                                .translationX(mForm.layoutStepTwo.getMeasuredWidth())
                                .alpha(0.0f)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        updateFormView(WIZARD_STEP_ONE);
                                    }
                                });
                    }
                });
                // Step two's send runs submitForm, which checks every field again, including step
                // one's fields.
                mForm.sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        submitForm();
                    }
                });
                break;
        }
    }


    /**
     * Reads the launch values and creates or recovers the ServiceFragment; onCreateView relies on
     * mUserInfo having been set here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fragment arguments are turned into an Intent so the values can be read with the usual
        // intent extra getters.
        final Intent intent = BaseActivity.fragmentArgumentsToIntent(getArguments());

        mPhoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
        mDDI = intent.getIntExtra(EXTRA_DDI, 0);
        // An exception while reading the parcelable is ignored and leaves mUserInfo unchanged.
        try { //Catching possible class cast exception
            mUserInfo = intent.getParcelableExtra(UserInfo.EXTRA_USER_INFO);
        } catch (Exception ignore) { }

        FragmentManager fm = getFragmentManager();

        // On first creation a new ServiceFragment is added without a view under the tag "service",
        // with this fragment as its target; no state has been chosen yet, hence -1.
        if (savedInstanceState == null) {
            mServiceFragment = new ServiceFragment<>();
            mServiceFragment.setTargetFragment(this, 0);

            fm.beginTransaction().add(mServiceFragment, "service").commit();
            mSpinnerState = -1;
        } else {
            // After recreation the existing ServiceFragment is reused, and the saved UserInfo
            // replaces the intent copy so state and city ids picked before recreation survive.
            mServiceFragment = (ServiceFragment<OkResponse>) fm.findFragmentByTag("service");
            try { //Catching possible class cast exception
                mUserInfo = savedInstanceState.getParcelable(UserInfo.EXTRA_USER_INFO);
            } catch (Exception ignore) { }
            mSpinnerState = savedInstanceState.getInt(LOADER_ARG_STATE, -1);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Fills the form from mUserInfo, wires the spinners to their adapters, and chooses the
        // first step to show.
        final View rootView = inflater.inflate(R.layout.fragment_register, container, false);
        mForm = new FormViewHolder(rootView);

        // validateStep and submitForm read the phone back from this text view, so an empty value
        // here blocks every submission.
        mForm.phoneTextView.setText(PhoneNumberUtils.formatNumber(mPhoneNumber));

        mForm.nameEditText.setText(mUserInfo.getName());
        mForm.emailEditText.setText(mUserInfo.getEmail());

        mForm.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });

        mForm.termsTextView.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                startActivity(
                        new Intent(Intent.ACTION_VIEW,
                                Uri.parse(getString(R.string.register_terms_link))));
            }
        });

        // The date mask watcher is attached before the birthday text is set, so the prefilled
        // value also passes through it.
        mForm.birthdayEditText.addTextChangedListener(
                MaskUtils.newDateTextWatcher(mForm.birthdayEditText)
        );
        mForm.birthdayEditText.setText(mUserInfo.getLocalizedBirthday());

        final ArrayAdapter<CharSequence> genderAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.field_genders_values, android.R.layout.simple_spinner_item);
        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mForm.genderSpinner.setAdapter(genderAdapter);
        // Finds the position of the stored gender id in field_genders_ids, which is indexed in
        // parallel with the displayed values. The last match wins, and if none matches, -1 is
        // passed to setSelection.
        if(!TextUtils.isEmpty(mUserInfo.getGender())) {
            int genderPos = -1;
            final String[] genderIds =
                    getResources().getStringArray(R.array.field_genders_ids);
            for(int i = 0; i < genderIds.length; i++) {
                if(genderIds[i].equals(mUserInfo.getGender())) {
                    genderPos = i;
                }
            }
            mForm.genderSpinner.setSelection(genderPos);
        }

        // Displays each state's "shortname" column; the cursor arrives later from the states
        // loader.
        mStateAdapter = new SimpleCursorAdapter(getActivity(),
                android.R.layout.simple_spinner_item,
                null,
                new String[] { "shortname" },
                new int[] { android.R.id.text1 },
                0);
        mStateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mForm.stateSpinner.setAdapter(mStateAdapter);
        mForm.stateSpinner.setOnItemSelectedListener(this);

        // Displays each city's "name" column; the cursor is replaced whenever the cities loader is
        // restarted for a new state.
        mCityAdapter = new SimpleCursorAdapter(getActivity(),
                android.R.layout.simple_spinner_item,
                null,
                new String[] { "name" },
                new int[] { android.R.id.text1 },
                0);
        mCityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mForm.citySpinner.setAdapter(mCityAdapter);
        mForm.citySpinner.setOnItemSelectedListener(this);

        // A positive user id means an existing account: the buttons are relabeled, visited places
        // becomes reachable, and the form always starts at step one.
        if (mUserInfo.getUserId() > 0) {
            ((TextView) rootView.findViewById(R.id.send_button)).setText(R.string.user_info_action);
            ((TextView) rootView.findViewById(R.id.terms_text_view)).setText(R.string.user_info_terms);
            mForm.buttonVisitedPlaces.setVisibility(View.VISIBLE);
            mForm.buttonVisitedPlaces.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Intent intent = new Intent(getActivity(), VisitedPlacesActivity.class);
                    startActivity(intent);
                }
            });

            updateFormView(WIZARD_STEP_ONE);
        } else {
            // A new user whose phone, name and email are already known skips straight to step two.
            updateFormView(isFirstStepFilled()
                    ? WIZARD_STEP_TWO
                    : WIZARD_STEP_ONE);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The email and states loaders take no arguments; the cities loader takes the state id.
        super.onActivityCreated(savedInstanceState);
        final LoaderManager loaderManager = getLoaderManager();
        loaderManager.initLoader(LOADER_ID_EMAIL, null, this);
        loaderManager.initLoader(LOADER_ID_STATES, null, this);
        // Starts with the state saved before a restore, or -1, which has no cities, until setState
        // restarts it with the chosen state. On recreation initLoader reuses the existing loader
        // and its last arguments.
        final Bundle args = new Bundle();
        args.putInt(LOADER_ARG_STATE, mSpinnerState);
        loaderManager.initLoader(LOADER_ID_CITIES, args, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // mUserInfo carries the chosen state and city ids across recreation; mSpinnerState records
        // which state the cities belong to.
        super.onSaveInstanceState(outState);

        outState.putParcelable(UserInfo.EXTRA_USER_INFO, mUserInfo);
        outState.putInt(LOADER_ARG_STATE, mSpinnerState);
    }

    /**
     * Builds the loader for each id; any unknown id yields null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;

        switch (id) {
            case LOADER_ID_EMAIL:
                // Queries the data rows of the device owner's own profile contact, keeping only
                // email rows, with primary emails sorted first.
                loader = new CursorLoader(getActivity(),
                        Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
                                ContactsContract.Contacts.Data.CONTENT_DIRECTORY),
                        ProfileQuery.PROJECTION,
                        ContactsContract.Contacts.Data.MIMETYPE + " = ?", new String[] { ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE },
                        ContactsContract.Contacts.Data.IS_PRIMARY + " DESC");
                break;

            case LOADER_ID_STATES:
                loader = new StatesLoader(getActivity());
                break;

            case LOADER_ID_CITIES:
                // Without arguments the cities loader is built for state 0.
                loader = new CitiesLoader(getActivity(), args != null ? args.getInt(LOADER_ARG_STATE) : 0);
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Fills each adapter when its data arrives, and restores the stored state or city
        // selection.
        switch (loader.getId()) {
            case LOADER_ID_EMAIL:
                List<String> emails = new ArrayList<>();

                // On an empty cursor, moveToFirst fails and isAfterLast is already true, so the
                // list stays empty. A null cursor also gives an empty suggestion list.
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        emails.add(cursor.getString(ProfileQuery.ADDRESS));
                        cursor.moveToNext();
                    }
                }

                mForm.emailEditText.setAdapter(new ArrayAdapter<>(getActivity(),
                        android.R.layout.simple_dropdown_item_1line, emails));
                break;

            case LOADER_ID_STATES:
                // The stored state is selected only if the spinner has no selection yet. Column 1
                // of each row is compared with mUserInfo's state id, and selecting a row fires
                // onItemSelected, which starts the cities loader for that state.
                mStateAdapter.swapCursor(cursor);
                if(mForm.stateSpinner.getSelectedItem() == null) {
                    while(cursor.moveToNext()) {
                        if(cursor.getInt(1) == mUserInfo.getStateId()) {
                            mForm.stateSpinner.setSelection(cursor.getPosition());
                            break;
                        }
                    }
                }
                break;

            case LOADER_ID_CITIES:
                // The same restore as for states, matching column 1 against the stored city id. It
                // runs after each cities reload and only while the city spinner has no selection.
                mCityAdapter.swapCursor(cursor);
                if(mForm.citySpinner.getSelectedItem() == null) {
                    while(cursor.moveToNext()) {
                        if(cursor.getInt(1) == mUserInfo.getCityId()) {
                            mForm.citySpinner.setSelection(cursor.getPosition());
                            break;
                        }
                    }
                }

                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The two cursor adapters drop their cursors so they stop using them once the loader
        // resets them. The email adapter holds Strings copied out of its cursor, so it needs no
        // clearing.
        switch (loader.getId()) {
            case LOADER_ID_STATES:
                mStateAdapter.swapCursor(null);
                break;

            case LOADER_ID_CITIES:
                mCityAdapter.swapCursor(null);
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner is told apart by its view id; the adapter item at the given position is its
        // cursor moved to that row.
        switch (parent.getId()) {
            case R.id.field_state:
                setState((Cursor) mStateAdapter.getItem(position));
                break;

            case R.id.field_city:
                setCity((Cursor) mCityAdapter.getItem(position));
                break;

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Both setters ignore null, so losing the selection keeps the last stored ids.
        switch (parent.getId()) {
            case R.id.field_state:
                setState(null);
                break;

            case R.id.field_city:
                setCity(null);
                break;

        }
    }

    /**
     * Stores the selected state id in mUserInfo and reloads cities only when the state actually
     * changed. For example, with mSpinnerState 12, selecting 12 again does nothing, while
     * selecting 15 restarts the cities loader with 15 and sets mSpinnerState to 15.
     */
    public void setState(Cursor cursor) {
        if (cursor != null) {
            final int state_id = cursor.getInt(cursor.getColumnIndexOrThrow("state_id"));
            mUserInfo.setStateId(state_id);

            if (state_id != mSpinnerState) {
                mSpinnerState = state_id;

                final Bundle args = new Bundle();
                args.putInt(LOADER_ARG_STATE, state_id);

                getLoaderManager().restartLoader(LOADER_ID_CITIES, args, this);
            }
        }
    }

    /**
     * Stores the selected city's id; validation later requires it to be positive.
     */
    public void setCity(Cursor cursor) {
        if (cursor != null) {
            final int city_id = cursor.getInt(cursor.getColumnIndexOrThrow("city_id"));
            mUserInfo.setCityId(city_id);
        }
    }

    /**
     * Checks the values held in mUserInfo, not the edit fields, and is always false when hosted by
     * UserInfoActivity or when mUserInfo is null.
     */
    public boolean isFirstStepFilled() {
        return !(getActivity() instanceof UserInfoActivity) &&  mUserInfo != null
                && !TextUtils.isEmpty(mUserInfo.getPhone())
                && !TextUtils.isEmpty(mUserInfo.getName())
                && !TextUtils.isEmpty(mUserInfo.getEmail());
    }

    /**
     * Checks only the given step's fields and reports the first failure with a toast and focus.
     * The phone check runs for every step.
     */
    public boolean validateStep(int step) {
        final String phoneNumber = mForm.phoneTextView.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(getActivity(), R.string.error_message_invalid_phone,
                    Toast.LENGTH_LONG).show();
            return false;
        }

        switch (step) {
            case WIZARD_STEP_ONE:
                final String fieldName = mForm.nameEditText.getText().toString();
                if (TextUtils.isEmpty(fieldName)) {
                    mForm.nameEditText.requestFocus();
                    Toast.makeText(getActivity(), R.string.error_message_name_required,
                            Toast.LENGTH_LONG).show();
                    return false;
                }

                final String fieldEmail = MaskUtils.validateEmail(mForm.emailEditText);
                if (TextUtils.isEmpty(fieldEmail)) {
                    mForm.emailEditText.requestFocus();
                    Toast.makeText(getActivity(), R.string.error_message_invalid_email,
                            Toast.LENGTH_LONG).show();
                    return false;
                }

                // For this ArrayAdapter the selected item id equals the selected position, which
                // indexes field_genders_ids. An entry whose id is empty counts as no gender
                // chosen.
                final String[] gender_ids = getResources().getStringArray(R.array.field_genders_ids);
                final String fieldGender = gender_ids[(int) mForm.genderSpinner.getSelectedItemId()];
                if (TextUtils.isEmpty(fieldGender)) {
                    mForm.genderSpinner.requestFocus();
                    Toast.makeText(getActivity(), R.string.error_message_gender_required,
                            Toast.LENGTH_LONG).show();
                    return false;
                }
                break;
            case WIZARD_STEP_TWO:
                String fieldBirthday = MaskUtils.validateWithMask("##/##/####", mForm.birthdayEditText);
                if (TextUtils.isEmpty(fieldBirthday)) {
                    mForm.birthdayEditText.requestFocus();
                    Toast.makeText(getActivity(), R.string.error_message_invalid_birthday,
                            Toast.LENGTH_LONG).show();
                    return false;
                }

                // The ids come from mUserInfo, which the spinner callbacks or the prefilled data
                // set; a value of 0 or below fails, and focus goes to the state spinner.
                if (mUserInfo.getCityId() <= 0 || mUserInfo.getStateId() <= 0) {
                    mForm.stateSpinner.requestFocus();
                    Toast.makeText(getActivity(), R.string.error_message_state_city_required,
                            Toast.LENGTH_LONG).show();
                    return false;
                }
        }
        return true;
    }

    /**
     * Checks every field of both steps, in the order phone, name, email, birthday, gender, then
     * state and city, so it does not matter which step is showing. Only when all pass does it
     * build the Bundle and ask for confirmation.
     */
    public void submitForm() {
        final String phoneNumber = mForm.phoneTextView.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(getActivity(), R.string.error_message_invalid_phone,
                    Toast.LENGTH_LONG).show();
            return;
        }
        String fieldBirthday;

        final String fieldName = mForm.nameEditText.getText().toString();
        if (TextUtils.isEmpty(fieldName)) {
            mForm.nameEditText.requestFocus();
            Toast.makeText(getActivity(), R.string.error_message_name_required,
                    Toast.LENGTH_LONG).show();
            return;
        }

        final String fieldEmail = MaskUtils.validateEmail(mForm.emailEditText);
        if (TextUtils.isEmpty(fieldEmail)) {
            mForm.emailEditText.requestFocus();
            Toast.makeText(getActivity(), R.string.error_message_invalid_email,
                    Toast.LENGTH_LONG).show();
            return;
        }

        // A non-empty result is expected to match the ##/##/#### mask, because the reordering
        // below takes fixed character ranges.
        fieldBirthday = MaskUtils.validateWithMask("##/##/####", mForm.birthdayEditText);
        if (TextUtils.isEmpty(fieldBirthday)) {
            mForm.birthdayEditText.requestFocus();
            Toast.makeText(getActivity(), R.string.error_message_invalid_birthday,
                    Toast.LENGTH_LONG).show();
            return;
        }

        // dd/MM/yyyy -> yyyy-MM-dd
        fieldBirthday = fieldBirthday.substring(6,10) + "-" + fieldBirthday.substring(3,5) + "-" + fieldBirthday.substring(0,2);

        final String[] gender_ids = getResources().getStringArray(R.array.field_genders_ids);
        final String fieldGender = gender_ids[(int) mForm.genderSpinner.getSelectedItemId()];
        if (TextUtils.isEmpty(fieldGender)) {
            mForm.genderSpinner.requestFocus();
            Toast.makeText(getActivity(), R.string.error_message_gender_required,
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (mUserInfo.getCityId() <= 0 || mUserInfo.getStateId() <= 0) {
            mForm.stateSpinner.requestFocus();
            Toast.makeText(getActivity(), R.string.error_message_state_city_required,
                    Toast.LENGTH_LONG).show();
            return;
        }

        final Bundle formBundle = new Bundle();
        // Both phone keys get the same international form, built from mDDI and the displayed phone
        // text.
        formBundle.putString(FIELD_FULLPHONE, PhoneNumberUtils.toInternationalFormat(mDDI, phoneNumber));
        formBundle.putString(FIELD_NAME, fieldName);
        formBundle.putString(FIELD_EMAIL, fieldEmail);
        formBundle.putString(FIELD_BIRTHDAY, fieldBirthday);
        formBundle.putString(FIELD_GENDER, fieldGender);
        formBundle.putString(FIELD_PHONE, PhoneNumberUtils.toInternationalFormat(mDDI, phoneNumber));
        formBundle.putInt(FIELD_STATE_ID, mUserInfo.getStateId());
        formBundle.putInt(FIELD_CITY_ID, mUserInfo.getCityId());
        formBundle.putInt(FIELD_SPOT, 59);
        formBundle.putString(FIELD_PHOTO_URL, mUserInfo.getPhotoUrl());
        formBundle.putString(FIELD_SOCIAL_TYPE, mUserInfo.getSocialType());
        formBundle.putString(FIELD_SOCIAL_TOKEN, mUserInfo.getSocialToken());

        // The dialog shows the collected values; nothing is sent to the service until
        // onPositiveClick.
        final VerifyDialogFragment verifyDialog =
                VerifyDialogFragment.newInstance(formBundle);

        // Setting this fragment as target gives the dialog a way to reach its VerifyDialogListener
        // callbacks.
        verifyDialog.setTargetFragment(this, 0);
        verifyDialog.show(getFragmentManager(), "confirm_dialog");
    }

    @Override
    public void onPositiveClick(VerifyDialogFragment dialog) {
        // Reads the values back from the dialog's arguments rather than from the form, so edits
        // made while the dialog is open are not sent.
        final Bundle formBundle = dialog.getArguments();
        if (mUserInfo.getUserId() > 0) {
            // An existing account gets an update, which sends no phone, photo or social fields.
            mServiceFragment.update(
                formBundle.getString(FIELD_NAME),
                formBundle.getString(FIELD_EMAIL),
                "",
                formBundle.getString(FIELD_BIRTHDAY),
                formBundle.getString(FIELD_GENDER),
                formBundle.getInt(FIELD_STATE_ID),
                formBundle.getInt(FIELD_CITY_ID)
            );
        } else {
            // A new account is registered with the phone plus the photo URL and social login
            // values taken from mUserInfo.
            mServiceFragment.register(
                formBundle.getString(FIELD_NAME),
                formBundle.getString(FIELD_EMAIL),
                "",
                formBundle.getString(FIELD_BIRTHDAY),
                formBundle.getString(FIELD_GENDER),
                formBundle.getString(FIELD_PHONE),
                formBundle.getInt(FIELD_STATE_ID),
                formBundle.getInt(FIELD_CITY_ID),
                formBundle.getString(FIELD_PHOTO_URL),
                formBundle.getString(FIELD_SOCIAL_TYPE),
                formBundle.getString(FIELD_SOCIAL_TOKEN)
            );
        }
    }

    @Override
    public void onNegativeClick(VerifyDialogFragment dialog) {
        // Cancelling always returns to step one, whichever step was showing.
        updateFormView(WIZARD_STEP_ONE);
    }

    @Override
    public void onSuccess(int requestCode, UserInfoResponse responseBody) {
        // A null body is only logged; the activity stays open with no result set.
        if(responseBody == null) {
            Crashlytics.log("null response body received.");
        } else {
            // The activity may be gone when the response arrives, in which case nothing is stored
            // and nothing is finished.
            final Activity activity = getActivity();
            if (activity != null) {
                ((BaseActivity) activity).getAppHelper().setUserInfo(responseBody.getContent());

                // The caller receives RESULT_OK together with the phone number this fragment was
                // started with.
                final Intent data = new Intent()
                        .putExtra(Intent.EXTRA_PHONE_NUMBER, mPhoneNumber);
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        }
    }

    @Override
    public void onFailure(int requestCode, FailResponse responseBody, RetrofitError error) {
        // The title depends on whether an update or a registration failed. The message is the
        // network text for NETWORK errors, otherwise the server's message when a body exists,
        // otherwise the unknown-error text.
        final String messageTitle = mUserInfo.getUserId() > 0
            ? getString(R.string.user_info_error_message)
            : getString(R.string.register_error_message);

        String message = getString(R.string.unknown_error);
        if(error.getKind() == RetrofitError.Kind.NETWORK) {
            message = getString(R.string.connection_failed);
        } else if(responseBody != null) {
            message = responseBody.getMessage();
        }
        ErrorUtils.logRetrofitError(error, responseBody);
        // Any exception while creating or showing the error dialog is ignored, so the failure is
        // then only logged.
        try {
            final DialogFragment dialog = OkDialogFragment.newInstance(messageTitle, message);
            if (!dialog.isAdded()) {
                dialog.show(getFragmentManager(), "dialog");
            }
        } catch (Exception ignore) { }
    }
}
