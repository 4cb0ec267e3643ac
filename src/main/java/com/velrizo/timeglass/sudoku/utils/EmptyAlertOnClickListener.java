/*
 * Shared dialog click listener that only closes the dialog.
 */
package com.velrizo.timeglass.sudoku.utils;

import android.content.DialogInterface;

public class EmptyAlertOnClickListener implements DialogInterface.OnClickListener {

    /**
     * One shared instance; the private constructor means callers always use this field.
     */
    public static final EmptyAlertOnClickListener instance = new EmptyAlertOnClickListener();

    private EmptyAlertOnClickListener() {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // An exception from dismiss is logged and swallowed, so a failed dismissal never reaches
        // the dialog's caller.
        try {
            dialog.dismiss();
        } catch (Exception e) {
            Logger.log("Exception on dialog dismiss", e);
        }
    }
}
