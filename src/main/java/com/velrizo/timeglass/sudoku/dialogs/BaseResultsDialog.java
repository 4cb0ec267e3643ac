/*
 * Shared by the dialogs that list game results. It appends one inflated row per result to a
 * TableLayout, showing rank, difficulty short name, time and date, and bolds the rows that match
 * the current result. An empty collection gets a single no-results row instead. It also overrides
 * the header inflation to use the resource-id setText overload, and on each resume forces the
 * dialog window height to wrap its content.
 */
package com.velrizo.timeglass.sudoku.dialogs;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.WindowManager;
import android.widget.TableLayout;
import android.widget.TextView;

import com.velrizo.timeglass.sudoku.R;
import com.velrizo.timeglass.sudoku.game.model.GameResult;
import com.velrizo.timeglass.sudoku.utils.Optional;
import com.velrizo.timeglass.sudoku.utils.TimeUtils;

import java.util.Collection;

abstract class BaseResultsDialog extends BaseDialog {
    protected void fillResultsTable(TableLayout tableLayout, Activity activity, Collection<GameResult> results, Optional<GameResult> currentResult) {
        if (results.isEmpty()) {
            View resultsRow = activity.getLayoutInflater().inflate(R.layout.include_results_row_no_results, null);
            tableLayout.addView(resultsRow);
        } else {
            // Ranks start at 1 and follow the collection's iteration order, so the displayed
            // ranking is whatever order the caller supplies.
            int index = 0;
            for (GameResult result : results) {
                index++;
                // Rows are matched to the current result by result time alone. Every result with
                // an equal time is bolded, and an empty Optional bolds none.
                boolean current = currentResult.isDefined() && currentResult.get().getResultTime() == result.getResultTime();
                View resultsRow = makeResultsRow(activity, result, index, current);
                tableLayout.addView(resultsRow);
            }
        }
    }

    private View makeResultsRow(Activity activity, GameResult result, int index, boolean current) {
        View resultsRow = activity.getLayoutInflater().inflate(R.layout.include_results_row, null);
        setText(resultsRow.findViewById(R.id.results_row_rank), String.valueOf(index), current);
        setText(resultsRow.findViewById(R.id.results_row_level), activity.getString(result.getDifficulty().getShortNameResId()), current);
        setText(resultsRow.findViewById(R.id.results_row_result), TimeUtils.formatToMinutesSeconds(result.getResultTime()), current);
        setText(resultsRow.findViewById(R.id.results_row_date), TimeUtils.formatToDate(result.getTimestamp(), activity), current);
        return resultsRow;
    }

    private void setText(View view, String text, boolean bold) {
        TextView textView = (TextView) view;
        textView.setText(text);
        if (bold) {
            // Keeps the view's existing typeface family and only adds the bold style.
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        }
    }

    @Override
    protected View getTitleView(int titleId, Activity activity) {
        View titleView = activity.getLayoutInflater().inflate(R.layout.dialog_header, null);
        ((TextView) titleView.findViewById(R.id.dialog_header)).setText(titleId);
        return titleView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs in onResume, after the dialog and its window have been created, so
        // getDialog().getWindow() can be used here.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
    }
}
