/*
 * Tells the user how many digits were recognised, with the count formatted into
 * import_too_few_digits. It offers a retry, which calls BoardActivity.retryCrop, or cancel.
 */
package com.velrizo.timeglass.sudoku.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.velrizo.timeglass.sudoku.BoardActivity;
import com.velrizo.timeglass.sudoku.R;
import com.velrizo.timeglass.sudoku.utils.EmptyAlertOnClickListener;
import com.velrizo.timeglass.sudoku.utils.Logger;

public class ImportTooFewDigitsDialog extends BaseDialog {

    public static ImportTooFewDigitsDialog newInstance(int digitCount) {
        ImportTooFewDigitsDialog dialog = new ImportTooFewDigitsDialog();
        Bundle args = new Bundle();
        // The count is stored in the arguments, so it survives recreation of the fragment.
        args.putInt("digitCount", digitCount);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final BoardActivity boardActivity = (BoardActivity) getActivity();
        // Bundle.getInt returns 0 when the key is absent, for example if the dialog was created
        // without newInstance.
        int digitCount = getArguments().getInt("digitCount");
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setCustomTitle(getTitleView(R.string.import_source_title, boardActivity))
                .setMessage(getString(R.string.import_too_few_digits, digitCount))
                .setPositiveButton(R.string.import_retry, (dialogInterface, which) -> {
                    try {
                        dismiss();
                    } catch (Exception e) {
                        Logger.log("Exception on dialog dismiss", e);
                    }
                    // Runs after dismiss, even when dismissal throws, because that exception is
                    // caught and logged.
                    boardActivity.retryCrop();
                })
                .setNegativeButton(android.R.string.cancel, EmptyAlertOnClickListener.instance)
                .create();
        return dialog;
    }
}
