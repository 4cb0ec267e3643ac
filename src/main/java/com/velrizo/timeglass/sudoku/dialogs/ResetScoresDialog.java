/*
 * Confirms erasing stored results from the settings screen. On OK it resets results through
 * GameState.resetResults, queues a confirmation toast, and returns to the main menu.
 */
package com.velrizo.timeglass.sudoku.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.velrizo.timeglass.sudoku.MainMenuActivity;
import com.velrizo.timeglass.sudoku.R;
import com.velrizo.timeglass.sudoku.SettingsActivity;
import com.velrizo.timeglass.sudoku.game.GameState;
import com.velrizo.timeglass.sudoku.utils.EmptyAlertOnClickListener;
import com.velrizo.timeglass.sudoku.utils.toasts.ToastType;
import com.velrizo.timeglass.sudoku.utils.toasts.ToastUtils;

public class ResetScoresDialog extends BaseDialog {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast throws ClassCastException unless the host is a SettingsActivity.
        final SettingsActivity activity = (SettingsActivity) getActivity();
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setCustomTitle(getTitleView(R.string.reset_scores_title, activity))
                .setMessage(R.string.reset_scores_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GameState.resetResults(activity.getGameHelper());
                        // The message is queued through ToastUtils before navigation starts, not
                        // shown directly from this dialog.
                        ToastUtils.enqueueMessage(R.string.reset_scores_toast, ToastType.RESET);
                        Intent intent = new Intent(activity, MainMenuActivity.class);
                        // With CLEAR_TOP, if MainMenuActivity is already in the task, the
                        // activities above it, this settings screen included, are finished and it
                        // is brought to the front.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, EmptyAlertOnClickListener.instance)
                .create();
        return dialog;
    }
}
