/*
 * Asks whether to resume the game already in progress for a chosen difficulty or to start a new
 * one, then calls back into MainMenuActivity. The factory stores the difficulty in the fragment
 * arguments as its enum name, and onCreateDialog reads it back, so it survives the fragment being
 * recreated. Resume is the negative button, new game the positive one and cancel the neutral one.
 * Both action handlers dismiss afterwards and only log a failed dismissal.
 */
package com.velrizo.timeglass.sudoku.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.velrizo.timeglass.sudoku.MainMenuActivity;
import com.velrizo.timeglass.sudoku.R;
import com.velrizo.timeglass.sudoku.game.model.Difficulty;
import com.velrizo.timeglass.sudoku.gameservices.AchievementsHelper;
import com.velrizo.timeglass.sudoku.utils.EmptyAlertOnClickListener;
import com.velrizo.timeglass.sudoku.utils.Logger;

public class GameInProgressDialog extends BaseDialog {
    public static GameInProgressDialog gameInProgressDialog(Difficulty difficulty){
        GameInProgressDialog dialog = new GameInProgressDialog();
        Bundle args = new Bundle();
        // Stored as the constant's name and restored with Difficulty.valueOf. Arguments without
        // this key give a null name, and valueOf then throws.
        args.putString("difficulty", difficulty.name());
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast limits hosting to MainMenuActivity; any other host throws ClassCastException.
        final MainMenuActivity activity = (MainMenuActivity) getActivity();
        Difficulty difficulty = Difficulty.valueOf(getArguments().getString("difficulty"));

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setCustomTitle(getTitleView(R.string.game_in_progress_header, activity))
                .setMessage(getString(R.string.game_in_progress_message, getString(difficulty.getNameResId())))
                .setNegativeButton(R.string.game_in_progress_resume, (dialogInterface, which) -> {
                    activity.resumeGame(difficulty);
                    try {
                        dismiss();
                    } catch (Exception e) {
                        Logger.log("Exception on dialog dismiss", e);
                    }
                })
                .setPositiveButton(R.string.game_in_progress_new, (dialogInterface, which) -> {
                    // The new game is started first. Only then is AchievementsHelper told, through
                    // the activity's game helper, that the earlier game was not resumed.
                    activity.startNewGame(difficulty);
                    //do not resume achievement
                    AchievementsHelper.onGameNotResumed(activity.getGameHelper());
                    try {
                        dismiss();
                    } catch (Exception e) {
                        Logger.log("Exception on dialog dismiss", e);
                    }
                })
                .setNeutralButton(android.R.string.cancel, EmptyAlertOnClickListener.instance)
                .create();

        return dialog;
    }
}
