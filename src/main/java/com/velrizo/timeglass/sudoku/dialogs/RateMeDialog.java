/*
 * Asks the user to rate the app, with three outcomes stored through GameState. Rate now opens the
 * store via Dialogs.doRateAppInMarket and marks the game rated only if that call returns true. No
 * thanks marks the game rated unconditionally. Remind later calls markNextRateMeThreshold. Each
 * button then dismisses, logging any exception.
 */
package com.velrizo.timeglass.sudoku.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.velrizo.timeglass.sudoku.BoardActivity;
import com.velrizo.timeglass.sudoku.R;
import com.velrizo.timeglass.sudoku.analytics.Event;
import com.velrizo.timeglass.sudoku.analytics.GoogleAnalyticsUtils;
import com.velrizo.timeglass.sudoku.game.GameState;
import com.velrizo.timeglass.sudoku.utils.Logger;

public class RateMeDialog extends BaseDialog {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final BoardActivity activity = (BoardActivity) getActivity();
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setCustomTitle(getTitleView(R.string.rate_me_title, activity))
                .setMessage(R.string.rate_me_message)
                .setPositiveButton(R.string.rate_me_rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // When doRateAppInMarket returns false, nothing is recorded, so the prompt
                        // state is left as it was.
                        if (Dialogs.doRateAppInMarket(activity)) {
                            GoogleAnalyticsUtils.trackEvent(Event.RATE_AGREED);
                            GameState.markGameRated();
                        }
                        try {
                            dismiss();
                        } catch (Exception e) {
                            Logger.log("Exception on dialog dismiss", e);
                        }
                    }
                })
                .setNegativeButton(R.string.rate_me_no_thanks, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining is recorded the same way as rating, through markGameRated.
                        GameState.markGameRated();
                        try {
                            dismiss();
                        } catch (Exception e) {
                            Logger.log("Exception on dialog dismiss", e);
                        }
                    }
                })
                .setNeutralButton(R.string.rate_me_remind_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Remind later records a new threshold instead of marking the game rated.
                        GameState.markNextRateMeThreshold();
                        try {
                            dismiss();
                        } catch (Exception e) {
                            Logger.log("Exception on dialog dismiss "
                                    + e.getMessage());
                        }
                    }
                })
                .create();
        // The buttons are stacked on this dialog, and the same dialog object is then returned.
        useStackedButtons(dialog);
        return dialog;
    }
}
