/*
 * Shows a plain message dialog with a single OK button, whose title and message come from resource
 * ids stored in the arguments.
 */
package com.velrizo.timeglass.sudoku.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.velrizo.timeglass.sudoku.utils.EmptyAlertOnClickListener;

public class InfoDialog extends BaseDialog {

    /**
     * title and message are string resource ids, not text; onCreateDialog reads them back under
     * the same keys.
     */
    public static InfoDialog infoDialog(int title, int message) {
        InfoDialog infoDialog = new InfoDialog();
        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putInt("message", message);
        infoDialog.setArguments(args);
        return infoDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setCustomTitle(getTitleView(this.getArguments().getInt("title"), getActivity()))
                .setMessage(this.getArguments().getInt("message"))
                .setPositiveButton(android.R.string.ok, EmptyAlertOnClickListener.instance)
                .create();
        return dialog;
    }
}
