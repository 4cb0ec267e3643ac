/*
 * Shows the player's local statistics: one summary row per real difficulty, followed by a table of
 * recent results. Each summary row draws its counts and times from GameState.getStatistics and its
 * best time from GameState.getTopResult. Missing averages and best times are shown as "--", and a
 * missing best date as an empty string. The recent-results table is filled by fillResultsTable
 * with GameState.getRecentResults.
 */
package com.velrizo.timeglass.sudoku.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.velrizo.timeglass.sudoku.R;
import com.velrizo.timeglass.sudoku.game.GameState;
import com.velrizo.timeglass.sudoku.game.Statistics;
import com.velrizo.timeglass.sudoku.game.model.Difficulty;
import com.velrizo.timeglass.sudoku.game.model.GameResult;
import com.velrizo.timeglass.sudoku.utils.EmptyAlertOnClickListener;
import com.velrizo.timeglass.sudoku.utils.Optional;
import com.velrizo.timeglass.sudoku.utils.TimeUtils;

public class LocalResultsDialog extends BaseResultsDialog {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setCustomTitle(getTitleView(R.string.local_results_title, getActivity()))
                .setView(getContentView())
                .setPositiveButton(R.string.back, EmptyAlertOnClickListener.instance)
                .create();
        return dialog;
    }

    private View getContentView() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_local_results, null);
        Activity activity = getActivity();

        LinearLayout modeTable = layout.findViewById(R.id.results_mode_view);
        fillDifficultiesTable(modeTable, activity);

        TableLayout tableLayout = layout.findViewById(R.id.results_table_recent);
        // No result is passed as the fourth argument, only an empty Optional.
        fillResultsTable(tableLayout, activity, GameState.getRecentResults(), Optional.<GameResult>empty());
        return layout;
    }

    /**
     * Inflates one include_results_mode_row per difficulty and appends it in the order
     * realDifficulties returns.
     */
    private void fillDifficultiesTable(LinearLayout modeTable, Activity activity) {
        Statistics statistics = GameState.getStatistics();
        for (Difficulty difficulty : Difficulty.realDifficulties()) {
            // played and completed are unboxed when passed to percentage, so a null here would
            // throw NullPointerException.
            Integer played = statistics.getGamesStarted(difficulty);
            Integer completed = statistics.getGamesCompleted(difficulty);
            Optional<GameResult> topResult = GameState.getTopResult(difficulty);
            LayoutInflater inflater = activity.getLayoutInflater();
            View modeRow = inflater.inflate(R.layout.include_results_mode_row, null);
            ((TextView) modeRow.findViewById(R.id.results_row_table_title)).setText(difficulty.getNameResId());
            ((TextView) modeRow.findViewById(R.id.results_mode_played)).setText(String.valueOf(played));
            ((TextView) modeRow.findViewById(R.id.results_mode_completed)).setText(String.valueOf(completed));
            ((TextView) modeRow.findViewById(R.id.results_mode_completed_percent)).setText(percentage(completed, played));
            ((TextView) modeRow.findViewById(R.id.results_mode_best)).setText(getTopResultString(topResult));
            ((TextView) modeRow.findViewById(R.id.results_mode_best_date)).setText(getTopResultDateString(topResult, activity));
            ((TextView) modeRow.findViewById(R.id.results_mode_avg)).setText(getAvgResultString(statistics.getAverageTime(difficulty)));
            ((TextView) modeRow.findViewById(R.id.results_mode_total_time)).setText(getTotalTimeString(statistics.getTotalTime(difficulty)));
            modeTable.addView(modeRow);
        }
    }

    /**
     * Seconds are truncated before minutes are split; for example 5,430,000 ms gives 5430 s, then
     * 90 min, shown as 1 h 30 min. A null Long throws on unboxing.
     */
    private String getTotalTimeString(Long totalTimeMs) {
        int totalMinutes = (int) (totalTimeMs / 1000L) / 60;
        int hours = totalMinutes / 60;
        int minutes = totalMinutes % 60;
        return getString(R.string.results_mode_total_hms, hours, minutes);
    }

    private String getAvgResultString(Optional<Long> avgResult) {
        return avgResult.isDefined() ? TimeUtils.formatToMinutesSeconds(avgResult.get()) :
                "--";
    }

    private String getTopResultString(Optional<GameResult> topResult) {
        return topResult.isDefined() ? 
                TimeUtils.formatToMinutesSeconds(topResult.get().getResultTime()) : "--";
    }

    private String getTopResultDateString(Optional<GameResult> topResult, Activity activity) {
        // An empty string, rather than "--", leaves the date column blank when there is no best
        // result.
        return topResult.isDefined() ? TimeUtils.formatToDate(topResult.get().getTimestamp(), activity) : "";
    }

    private String percentage(int completed, int played) {
        // Integer division truncates, so 2 of 3 games gives 66%; zero games played gives 0%
        // instead of dividing by zero.
        int percent = played == 0 ? 0 : 100 * completed / played;
        return String.format("%d%%", percent);
    }
}
