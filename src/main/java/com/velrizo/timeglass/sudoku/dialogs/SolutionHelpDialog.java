/*
 * Builds a confirmation AlertDialog for a solving aid, with the title, message and OK action
 * supplied by subclass hooks. The host activity is cast to BoardActivity and passed to the title
 * view and to getConfirmListener, so this dialog works only inside that activity.
 */
package com.velrizo.timeglass.sudoku.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.velrizo.timeglass.sudoku.BoardActivity;
import com.velrizo.timeglass.sudoku.R;
import com.velrizo.timeglass.sudoku.utils.EmptyAlertOnClickListener;

public abstract class SolutionHelpDialog extends BaseDialog {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final BoardActivity activity = ((BoardActivity) getActivity());
        return new AlertDialog.Builder(getActivity())
                .setCustomTitle(getTitleView(getTitleResId(), activity))
                .setMessage(prepareMessage(activity))
                .setPositiveButton(android.R.string.ok, getConfirmListener(activity))
                .setNegativeButton(android.R.string.cancel, EmptyAlertOnClickListener.instance)
                .create();
    }

    protected abstract DialogInterface.OnClickListener getConfirmListener(BoardActivity boardActivity);

    protected abstract int getTitleResId();

    protected abstract int getMessageResId();

    private String prepareMessage(BoardActivity activity) {
        String additionalMessage = "";
        if (activity.getBoard().isGenuineSolution()) {
            additionalMessage = getString(R.string.menu_use_assist_warning);
        }
        // The message resource takes one format argument: the assist warning when
        // isGenuineSolution is true, otherwise an empty string.
        return getString(getMessageResId(), additionalMessage);
    }
}
