/*
 * Confirmation dialog whose OK button calls autoFillCandidates on the BoardActivity and then
 * dismisses the dialog; its title and message come from the fill-candidates string resources.
 */
package com.velrizo.timeglass.sudoku.dialogs;

import android.content.DialogInterface;

import com.velrizo.timeglass.sudoku.BoardActivity;
import com.velrizo.timeglass.sudoku.R;
import com.velrizo.timeglass.sudoku.utils.Logger;

public class SolutionHelpFillCandidatesDialog extends SolutionHelpDialog {

    @Override
    protected DialogInterface.OnClickListener getConfirmListener(final BoardActivity boardActivity) {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                boardActivity.autoFillCandidates();
                // A failure while dismissing is logged instead of thrown, so the candidate fill
                // already applied stands and the click handler returns normally.
                try {
                    dismiss();
                } catch (Exception e) {
                    Logger.log("Exception on dialog dismiss", e);
                }
            }
        };
    }

    @Override
    protected int getTitleResId() {
        return R.string.menu_fill_candidates_title;
    }

    @Override
    protected int getMessageResId() {
        return R.string.menu_fill_candidates_message;
    }
}
