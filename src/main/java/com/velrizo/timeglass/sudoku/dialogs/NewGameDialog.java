/*
 * Confirms starting a new game; on confirmation it resets the game state through GameState.newGame
 * and rebuilds the board screen.
 */
package com.velrizo.timeglass.sudoku.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.velrizo.timeglass.sudoku.BoardActivity;
import com.velrizo.timeglass.sudoku.R;
import com.velrizo.timeglass.sudoku.game.GameState;
import com.velrizo.timeglass.sudoku.utils.EmptyAlertOnClickListener;

public class NewGameDialog extends BaseDialog {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final BoardActivity boardActivity = (BoardActivity) getActivity();
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setCustomTitle(getTitleView(R.string.menu_new_game_title, boardActivity))
                .setMessage(R.string.menu_new_game_message)
                .setPositiveButton(R.string.button_new_game, (dialogInterface, which) -> {
                    // The new game is created before recreate, so the rebuilt activity is built
                    // after the new game state exists.
                    GameState.newGame(boardActivity.getGameHelper());
                    boardActivity.recreate();
                    dismiss();
                })
                .setNegativeButton(android.R.string.cancel, EmptyAlertOnClickListener.instance)
                .create();
        return dialog;
    }
}
