/*
 * Shows the dialog_app_qr_code layout under a title with a single OK button.
 */
package com.velrizo.timeglass.sudoku.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.velrizo.timeglass.sudoku.R;
import com.velrizo.timeglass.sudoku.utils.EmptyAlertOnClickListener;

public class QrCodeForAppStoreDialog extends BaseDialog {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setCustomTitle(getTitleView(R.string.install_from_qr_code_title, activity))
                .setView(activity.getLayoutInflater().inflate(R.layout.dialog_app_qr_code, null))
                .setPositiveButton(android.R.string.ok, EmptyAlertOnClickListener.instance)
                .create();
        return dialog;
    }
}
