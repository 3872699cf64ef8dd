package com.lornedor.lornedor.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.lornedor.lornedor.R;

/**
 * Dialog with a title, a message and an OK button.
 */
public class OkDialogFragment extends DialogFragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";

    public static OkDialogFragment newInstance(int titleRes, int messageRes) {
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, titleRes);
        args.putInt(ARG_MESSAGE, messageRes);
        return newInstance(args);
    }

    public static OkDialogFragment newInstance(String title, String message) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        return newInstance(args);
    }

    private static OkDialogFragment newInstance(Bundle args) {
        OkDialogFragment f = new OkDialogFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setPositiveButton(R.string.alert_dialog_ok, null);
        // Resource ids are stored as ints, texts as strings.
        if (args.get(ARG_TITLE) instanceof Integer)
            builder.setTitle(args.getInt(ARG_TITLE)).setMessage(args.getInt(ARG_MESSAGE));
        else
            builder.setTitle(args.getString(ARG_TITLE)).setMessage(args.getString(ARG_MESSAGE));
        return builder.create();
    }
}
