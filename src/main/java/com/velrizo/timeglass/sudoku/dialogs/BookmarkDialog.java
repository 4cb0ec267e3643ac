/*
 * Lets the player save the board as a bookmark or, when one exists, load it back, by calling the
 * hosting BoardActivity. Save is the positive button and cancel the neutral one. The load button
 * is added as the negative button only if hasBookmark is true when the dialog is built. Both
 * action handlers call the activity first and then dismiss, logging rather than propagating a
 * failed dismissal. The finished dialog gets vertically stacked buttons.
 */
package com.velrizo.timeglass.sudoku.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.velrizo.timeglass.sudoku.BoardActivity;
import com.velrizo.timeglass.sudoku.R;
import com.velrizo.timeglass.sudoku.utils.EmptyAlertOnClickListener;
import com.velrizo.timeglass.sudoku.utils.Logger;

public class BookmarkDialog extends BaseDialog {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast means this dialog can only be hosted by BoardActivity; any other host throws
        // ClassCastException here.
        final BoardActivity boardActivity = (BoardActivity) getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setCustomTitle(getTitleView(R.string.menu_load_bookmark_title, boardActivity))
                .setMessage(R.string.menu_load_bookmark_message)
                .setPositiveButton(R.string.menu_load_bookmark_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boardActivity.saveBookmark();
                        // DialogFragment.dismiss can throw IllegalStateException once the host has
                        // saved its state. Such failures are only logged, after the bookmark has
                        // already been saved.
                        try {
                            dismiss();
                        } catch (Exception e) {
                            Logger.log("Exception on dialog dismiss", e);
                        }
                    }
                })
                .setNeutralButton(android.R.string.cancel, EmptyAlertOnClickListener.instance);
        // hasBookmark is read once at build time, so a bookmark saved while the dialog exists does
        // not add the load button until the dialog is created again.
        if (boardActivity.hasBookmark()) {
            builder.setNegativeButton(R.string.menu_load_bookmark_load, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    boardActivity.loadBookmark();
                    try {
                        dismiss();
                    } catch (Exception e) {
                        Logger.log("Exception on dialog dismiss", e);
                    }
                }
            });
        }
        AlertDialog dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                //disable load bookmark button
                if (!boardActivity.hasBookmark()) {
                    ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
                }
            }
        });
        // Stacking is applied last, after the listener above, so the button bar is rearranged on
        // top of the built dialog.
        useStackedButtons(dialog);

        return dialog;
    }
}
