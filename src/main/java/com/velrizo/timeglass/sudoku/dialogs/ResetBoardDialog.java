/*
 * Confirms clearing the current board. On OK it resets the board, recreates the activity, and
 * notifies AchievementsHelper.onStartOver, in that order.
 */
package com.velrizo.timeglass.sudoku.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.velrizo.timeglass.sudoku.BoardActivity;
import com.velrizo.timeglass.sudoku.R;
import com.velrizo.timeglass.sudoku.gameservices.AchievementsHelper;
import com.velrizo.timeglass.sudoku.utils.EmptyAlertOnClickListener;
import com.velrizo.timeglass.sudoku.utils.Logger;

public class ResetBoardDialog extends BaseDialog {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final BoardActivity boardActivity = (BoardActivity) getActivity();
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setCustomTitle(getTitleView(R.string.menu_reset_title, boardActivity))
                .setMessage(R.string.menu_reset_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The reset happens before recreate, so the rebuilt activity is built from
                        // the cleared board.
                        boardActivity.getBoard().reset();
                        boardActivity.recreate();
                        // Runs after recreate is requested, using the game helper of this same
                        // activity instance.
                        AchievementsHelper.onStartOver(boardActivity.getGameHelper());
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
