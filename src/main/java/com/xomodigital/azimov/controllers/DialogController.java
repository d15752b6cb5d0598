package com.xomodigital.azimov.controllers;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

/**
 * Shows dialogs over the activity that is resumed.
 */
public class DialogController {

    private static FragmentActivity sActivity;

    /** The resumed activity, or null when none is. */
    public static void setActivity(FragmentActivity activity) {
        sActivity = activity;
    }

    /** A ProgressDialog with that message and style; shown only while an activity is resumed. */
    public static DialogFragment showLoadingDialog(String message, int style) {
        LoadingDialogFragment fragment = new LoadingDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString("message", message);
        arguments.putInt("style", style);
        fragment.setArguments(arguments);
        if (sActivity != null) {
            fragment.show(sActivity.getSupportFragmentManager(), "loading");
        }
        return fragment;
    }

    public static class LoadingDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setMessage(getArguments().getString("message"));
            dialog.setProgressStyle(getArguments().getInt("style"));
            dialog.setIndeterminate(true);
            return dialog;
        }
    }
}
