/*
 * Lets the user activate a phone number by entering the SMS passcode, either typed in or filled in
 * from an incoming SMS. Calls go through a ServiceFragment kept in the fragment manager under the
 * tag "service". Each call carries a request code, and the service fragment hands that code back
 * to onSuccess or onFailure. While the fragment is started, a receiver reads incoming SMS and, if
 * it finds a 4-digit code, submits it itself. A successful validation finishes the host activity
 * with RESULT_OK and the response; choosing another phone finishes it with RESULT_CANCELED.
 */
package com.lornedor.lornedor.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.telephony.SmsMessage;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.lornedor.lornedor.R;
import com.lornedor.lornedor.service.data.FailResponse;
import com.lornedor.lornedor.service.data.OkResponse;
import com.lornedor.lornedor.service.data.ValidateResponse;
import com.lornedor.lornedor.ui.dialogs.OkDialogFragment;
import com.lornedor.lornedor.utils.ErrorUtils;

import retrofit.RetrofitError;

/**
 * Chain1: ActivateActivity <- ActivateFragment -- ServiceFragment (-> OkDialogFragment)
 *
 * ActivateFragment is attached to an Activity and sends the requests to ServiceFragment.
 * Will show OkDialogFragment in case of some failure in the flow.
 */
public class ActivateFragment extends Fragment implements View.OnClickListener,
        ServiceFragment.ServiceFragmentListener<OkResponse> {

    /**
     * These codes tell the callbacks which call finished; SERVICE_VALIDATE is also the target
     * request code set on a newly created service fragment.
     */
    private static final int SERVICE_VALIDATE = 0;
    private static final int SERVICE_RESEND_TOKEN = 1;

    private EditText mPasstokenView;
    private Button mSendButton;
    private String mPhoneNumber;
    private ServiceFragment<ValidateResponse> mServiceFragment;
    /**
     * Assigned in onStart and cleared in onStop, so it is non-null only while the fragment is
     * started.
     */
    private SmsReceiver mReceiver;

    public ActivateFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The phone number comes from the fragment arguments turned back into intent extras, and
        // it is sent unchanged with both the validate and resend calls.
        Intent intent = BaseActivity.fragmentArgumentsToIntent(getArguments());
        mPhoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

        // Manage the fragment that will make the calls to the service.
        FragmentManager fm = getFragmentManager();
        // A lookup by tag reuses a service fragment already in the manager instead of adding a
        // second one under the same tag.
        mServiceFragment = (ServiceFragment) fm.findFragmentByTag("service");

        // If is the first time, create the service fragment.
        if (savedInstanceState == null && mServiceFragment == null) {
            // Created only on a fresh start when none exists; the target fragment is set so the
            // service fragment's results reach this fragment.
            mServiceFragment = new ServiceFragment<>();
            mServiceFragment.setTargetFragment(this, SERVICE_VALIDATE);
            fm.beginTransaction()
                    .add(mServiceFragment, "service")
                    .commit();
        } else if (mServiceFragment == null) {
            mServiceFragment = (ServiceFragment) fm.findFragmentByTag("service");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_activate, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPasstokenView = (EditText) view.findViewById(R.id.passtoken);
        mSendButton = (Button) view.findViewById(R.id.send_button);
        mSendButton.setOnClickListener(this);

        View activateByOtherDevice = view.findViewById(R.id.activate_other_phone_textview);
        activateByOtherDevice.setOnClickListener(this);

        View resendToken = view.findViewById(R.id.resend_token_textview);
        resendToken.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        IntentFilter intentFilter;
        // Both branches listen for the same SMS-received action; KitKat added the public Telephony
        // constant, and older releases use the string kept in SmsReceiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            intentFilter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        } else {
            intentFilter = new IntentFilter(SmsReceiver.SMS_RECEIVED_ACTION);
        }
        mReceiver = new SmsReceiver();
        getActivity().registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering here matches the registration in onStart, so SMS are only handled while
        // the fragment is started.
        getActivity().unregisterReceiver(mReceiver);
        mReceiver = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_button:
                String passtoken = mPasstokenView.getText().toString();
                String gcmRegistrationId = ((BaseActivity) getActivity()).getAppHelper().getRegistrationId();
                // If the passcode is empty or no GCM registration id is stored yet, nothing is
                // sent and the user is not told.
                if (passtoken.length() > 0 && gcmRegistrationId != null && gcmRegistrationId.length() > 0) {
                    mServiceFragment.validate(mPhoneNumber, passtoken, gcmRegistrationId, SERVICE_VALIDATE);
                }
                break;
            case R.id.resend_token_textview:
                mServiceFragment.resendToken(mPhoneNumber, SERVICE_RESEND_TOKEN);
                break;
            case R.id.activate_other_phone_textview:
                final Activity activity = getActivity();
                // RESULT_CANCELED tells the caller that the user chose to activate with another
                // phone.
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(int requestCode, OkResponse data) {
        // A null body is only logged: no toast, no dialog and no activity result.
        if (data == null) {
            Crashlytics.log("null response body received.");
        } else {
            final Activity activity = getActivity();
            // The callback can arrive after the fragment has left its activity; then getActivity
            // returns null and the result is dropped.
            if (activity != null) {
                if (requestCode == SERVICE_RESEND_TOKEN) {
                    Toast.makeText(activity, R.string.activate_resending_passtoken, Toast.LENGTH_LONG).show();
                } else if (requestCode == SERVICE_VALIDATE) {
                    // The cast requires the service fragment to deliver a ValidateResponse for
                    // SERVICE_VALIDATE; it is returned to the caller under EXTRA_RETURN_RESULT.
                    final ValidateResponse payload = (ValidateResponse) data;
                    Intent intent = new Intent()
                            .putExtra(Intent.EXTRA_RETURN_RESULT, payload);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            }
        }
    }

    @Override
    public void onFailure(int requestCode, FailResponse data, RetrofitError error) {
        if (getActivity() != null) {
            DialogFragment dialogFragment = null;
            // An unknown request code gets no dialog, but the error is still logged below.
            if (requestCode == SERVICE_VALIDATE) {
                Crashlytics.setString("Service", "Validate");
                dialogFragment = OkDialogFragment.newInstance(R.string.activate_error_title, R.string.activate_error_message);
            } else if (requestCode == SERVICE_RESEND_TOKEN) {
                Crashlytics.setString("Service", "ResendToken");
                dialogFragment = OkDialogFragment.newInstance(R.string.activate_resend_token_error_title, R.string.activate_resend_token_error_message);
            }

            ErrorUtils.logRetrofitError(error, data);
            if (dialogFragment != null && !dialogFragment.isAdded()) {
                // show throws IllegalStateException once the fragment manager has saved its state;
                // the exception is logged so no crash follows.
                try {
                    dialogFragment.show(getFragmentManager(), "dialog");
                } catch (IllegalStateException e) {
                    Crashlytics.logException(e);
                }
            }
        }
    }

    private class SmsReceiver extends BroadcastReceiver {
        private static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

        @Override
        public void onReceive(Context context, Intent intent) {
            SmsMessage[] messages = getMessagesFromIntent(intent);
            for (SmsMessage message : messages) {
                String displayMessageBody = message.getDisplayMessageBody();
                if (displayMessageBody != null) {
                    // Every non-digit run is removed, so "Code: 12-34" gives "1234", while "Code
                    // 1234, valid 10 min" gives "123410" and is rejected by the length check.
                    String passtoken = displayMessageBody.replaceAll("\\D+","");
                    // Only a result of exactly four digits counts as a passcode; other messages in
                    // the same broadcast are still checked.
                    if (passtoken.length() == 4) {
                        mPasstokenView.setText(passtoken);
                        // performClick runs the send_button branch of onClick, so the same checks
                        // apply, including the need for a registration id.
                        mSendButton.performClick();
                        return;
                    }
                }
            }
        }

        private SmsMessage[] getMessagesFromIntent(Intent intent) {
            SmsMessage[] messages;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
            } else {
                // Before KitKat the raw PDUs sit in the "pdus" extra, and each byte array is
                // decoded into one SmsMessage.
                Object[] pdus = (Object[]) intent.getExtras().get("pdus");

                messages = new SmsMessage[pdus.length];
                for (int i = 0; i < pdus.length; i++) {
                    messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                }
            }
            return messages;
        }
    }
}
