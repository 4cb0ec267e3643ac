/*
 * Shows the level-completed summary for a finished game. It lists difficulty, result time, average
 * time for that difficulty and move count, and shows a notice unless the result is genuine. Below
 * that is the results table for the difficulty, with this result bolded. The result travels as a
 * serialized string in the fragment arguments. The back key and the menu button both disable
 * resuming and finish BoardActivity, while play again starts a new game and recreates the
 * activity.
 */
package com.velrizo.timeglass.sudoku.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.velrizo.timeglass.sudoku.BoardActivity;
import com.velrizo.timeglass.sudoku.R;
import com.velrizo.timeglass.sudoku.game.GameState;
import com.velrizo.timeglass.sudoku.game.model.GameResult;
import com.velrizo.timeglass.sudoku.storage.SerializationUtils;
import com.velrizo.timeglass.sudoku.utils.Logger;
import com.velrizo.timeglass.sudoku.utils.Optional;
import com.velrizo.timeglass.sudoku.utils.TimeUtils;

import java.util.Collection;

public class GameResultDialog extends BaseResultsDialog {
    public static GameResultDialog levelResultsDialog(GameResult result) {
        GameResultDialog dialog = new GameResultDialog();
        Bundle args = new Bundle();
        args.putString("result", SerializationUtils.serialize(result));
        dialog.setArguments(args);
        // With the dialog non-cancelable, outside touches and the default back handling cannot
        // close it, so the key listener below has to handle back explicitly.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        GameResult result = SerializationUtils.deserializeToGameResult(getArguments().getString("result"));
        final BoardActivity activity = (BoardActivity) getActivity();

        return new AlertDialog.Builder(activity)
                .setCustomTitle(getTitleView(R.string.level_completed_header, activity))
                .setView(getContentView(result, activity))
                .setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
                    // Back leads to the menu just as the negative button does. Returning true
                    // stops any default handling of the key, and other keys return false so they
                    // are handled normally.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        returnToMenu(activity);
                        return true;
                    }
                    return false;
                })
                .setNegativeButton(R.string.level_completed_menu, (dialog, which) -> returnToMenu(activity))
                .setPositiveButton(R.string.level_completed_again, (dialog, which) -> {
                    playAgain(activity);
                    try {
                        dismiss();
                    } catch (Exception e) {
                        Logger.log("Exception on dialog dismiss", e);
                    }
                })
                .create();
    }

    private View getContentView(GameResult result, BoardActivity activity) {
        View contentView = activity.getLayoutInflater().inflate(R.layout.dialog_game_result, null);

        TextView resultsInfo = contentView.findViewById(R.id.results_table_info);
        resultsInfo.setText(getString(
                R.string.level_completed_message,
                getString(result.getDifficulty().getNameResId()),
                TimeUtils.formatToMinutesSeconds(result.getResultTime()),
                TimeUtils.formatToMinutesSeconds(GameState.getStatistics().getAverageTime(result.getDifficulty()).orElse(0L)),
                String.valueOf(result.getMoves())
        ));

        // The notice is hidden only when wasGenuine is true; otherwise its visibility stays as the
        // layout inflated it.
        if (result.wasGenuine()) {
            contentView.findViewById(R.id.results_table_not_genuine).setVisibility(View.GONE);
        }

        fillResults(contentView, activity, result);

        return contentView;
    }

    private void playAgain(BoardActivity activity) {
        // The new game state is set before recreate, so the rebuilt activity starts from that new
        // game.
        GameState.newGame(activity.getGameHelper());
        activity.recreate();
    }

    private void returnToMenu(BoardActivity activity) {
        GameState.disableResumeLevel();
        activity.finish();
    }

    private void fillResults(View contentView, Activity activity, GameResult result) {
        Collection<GameResult> results = GameState.getResults(result.getDifficulty());
        // Optional.of marks this result as current, so fillResultsTable bolds every row whose
        // result time equals this one.
        fillResultsTable(contentView.findViewById(R.id.results_table_level), activity, results, Optional.of(result));
    }
}
