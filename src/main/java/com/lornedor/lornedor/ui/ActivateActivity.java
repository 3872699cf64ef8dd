package com.lornedor.lornedor.ui;

import android.support.v4.app.Fragment;

import com.lornedor.lornedor.R;

/**
 * Activates an account. It involves receiving an SMS, ensuring the correctness of the
 * code and also providing support to the user whenever the SMS don't arrive in
 * one or other way.
 */
public class ActivateActivity extends SimpleSinglePaneActivity {

    @Override
    protected String getScreenLabel() {
        // Screen label, kept in the app's own language.
        return "Ativação";
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_singlepane_toolbar;
    }

    @Override
    protected Fragment onCreatePane() {
        // ActivateFragment reads the phone number from EXTRA_PHONE_NUMBER in the arguments.
        return new ActivateFragment();
    }
}
