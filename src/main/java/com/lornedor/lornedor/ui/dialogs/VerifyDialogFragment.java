/*
 * Shows a confirmation dialog built from the phone and email in its arguments and reports which
 * button was pressed. onAttach binds the listener from the target fragment, or from the activity
 * when none is set; onClick later forwards each press to it.
 */
package com.lornedor.lornedor.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lornedor.lornedor.R;
import com.lornedor.lornedor.utils.PhoneNumberUtils;

public class VerifyDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    private VerifyDialogListener mListener;

    /**
     * Arguments need the keys "phone" and "email", which onCreateDialog reads.
     */
    public static VerifyDialogFragment newInstance(final Bundle args) {
        VerifyDialogFragment f = new VerifyDialogFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * The framework recreates fragments through a public no-argument constructor, so state travels
     * in the arguments.
     */
    public VerifyDialogFragment() {}

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // A host of the wrong type fails here with a message naming it, not later on a click.
        final Fragment fragment = getTargetFragment();
        if (fragment != null) {
            try {
                mListener = (VerifyDialogListener) fragment;
            } catch (ClassCastException e) {
                throw new ClassCastException(fragment.toString() + " must implement VerifyDialogListener");
            }
        } else {
            try {
                mListener = (VerifyDialogListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement VerifyDialogListener");
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final String phone = args.getString("phone");
        final String email = args.getString("email");
        // formatNumber turns the stored digits into "(AA) NNNNN-NNNN" or "(AA) NNNN-NNNN"; both
        // buttons route to this fragment's onClick.
        String phoneNumber = PhoneNumberUtils.formatNumber(phone);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_fragment_verify_title)
                .setMessage(getString(R.string.dialog_fragment_verify_message, phoneNumber, email))
                .setPositiveButton(R.string.dialog_fragment_verify_positive, this)
                .setNegativeButton(R.string.dialog_fragment_verify_negative, this)
                .create();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog exists here because DialogFragment builds it through onCreateDialog before
        // onCreateView.
        getDialog().setCanceledOnTouchOutside(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Only the positive and negative buttons reach the listener.
        if (which == AlertDialog.BUTTON_POSITIVE) {
            mListener.onPositiveClick(this);
        } else if (which == AlertDialog.BUTTON_NEGATIVE) {
            mListener.onNegativeClick(this);
        }
    }

    /**
     * Each callback receives the fragment whose button was pressed.
     */
    public interface VerifyDialogListener {
        public void onPositiveClick(final VerifyDialogFragment dialog);
        public void onNegativeClick(final VerifyDialogFragment dialog);
    }
}
