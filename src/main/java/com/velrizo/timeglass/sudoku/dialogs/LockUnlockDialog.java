/*
 * Confirms locking or unlocking the board. The factory picks the title and message from the
 * current lock state, and OK calls BoardActivity.switchLock.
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

public class LockUnlockDialog extends BaseDialog {

    public static LockUnlockDialog lockUnlockDialog(boolean locked) {
        LockUnlockDialog lockUnlockDialog = new LockUnlockDialog();
        Bundle args = new Bundle();
        // A locked board gets the unlock wording and an unlocked board gets the lock wording, so
        // the dialog always offers the opposite of the current state.
        int title = locked ? R.string.menu_unlock : R.string.menu_lock;
        int message = locked ? R.string.menu_unlock_message : R.string.menu_lock_message;
        args.putInt("title", title);
        args.putInt("message", message);
        lockUnlockDialog.setArguments(args);
        return lockUnlockDialog;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final BoardActivity boardActivity = (BoardActivity) getActivity();
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setCustomTitle(getTitleView(this.getArguments().getInt("title"), getActivity()))
                .setMessage(this.getArguments().getInt("message"))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The toggle runs before dismiss, so it takes effect even if dismissal
                        // throws and is only logged.
                        boardActivity.switchLock();
                        try {
                            dismiss();
                        } catch (Exception e) {
                            Logger.log("Exception on dialog dismiss", e);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, EmptyAlertOnClickListener.instance)
                .create();
        return dialog;
    }
}
