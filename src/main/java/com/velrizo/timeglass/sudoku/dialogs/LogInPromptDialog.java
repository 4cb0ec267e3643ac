/*
 * Asks the user to sign in to Google Play, recording the answer as an analytics event. Agreeing
 * starts sign-in through the activity's game helper.
 */
package com.velrizo.timeglass.sudoku.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.velrizo.timeglass.sudoku.BoardActivity;
import com.velrizo.timeglass.sudoku.R;
import com.velrizo.timeglass.sudoku.analytics.Event;
import com.velrizo.timeglass.sudoku.analytics.GoogleAnalyticsUtils;

public class LogInPromptDialog extends BaseDialog {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final BoardActivity boardActivity = (BoardActivity) getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(boardActivity)
                .setCustomTitle(getTitleView(R.string.google_play_log_in_prompt_title, boardActivity))
                .setMessage(R.string.google_play_log_in_prompt_text)
                .setNegativeButton(R.string.google_play_log_in_prompt_skip, (dialog, which) -> {
                    GoogleAnalyticsUtils.trackEvent(Event.LOG_IN_DECLINED);
                    // This dismiss is not wrapped like the ones in the other dialogs, so an
                    // exception from it propagates.
                    dismiss();
                })
                .setPositiveButton(R.string.sign_in_button, (dialog, which) -> {
                    GoogleAnalyticsUtils.trackEvent(Event.LOG_IN_AGREED);
                    // No explicit dismiss here; a standard AlertDialog button closes the dialog
                    // after its click handler returns.
                    boardActivity.getGameHelper().beginUserInitiatedSignIn();
                });
        return builder.create();
    }
}
