/*
 * Confirms a Google sign-out from the main menu. The positive button calls googleSignOut on the
 * hosting MainMenuActivity, and the negative No button is wired to
 * EmptyAlertOnClickListener.instance. The host is cast when the dialog is built, so any other
 * activity throws ClassCastException.
 */
package com.velrizo.timeglass.sudoku.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.velrizo.timeglass.sudoku.MainMenuActivity;
import com.velrizo.timeglass.sudoku.R;
import com.velrizo.timeglass.sudoku.utils.EmptyAlertOnClickListener;

public class GoogleSignOutBoardDialog extends BaseDialog {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final MainMenuActivity mainMenuActivity = (MainMenuActivity) getActivity();

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setCustomTitle(getTitleView(R.string.sign_out_alert_title, mainMenuActivity))
                .setMessage(R.string.sign_out_warning)
                .setPositiveButton(R.string.sign_out_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The handler does not call dismiss itself; AlertDialog closes after a
                        // button click by default.
                        mainMenuActivity.googleSignOut();
                    }
                })
                .setNegativeButton(android.R.string.no, EmptyAlertOnClickListener.instance)
                .create();
        return dialog;
    }
}
