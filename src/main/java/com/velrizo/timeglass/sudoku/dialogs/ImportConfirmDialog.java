/*
 * Shows a board read from an image as monospaced text and lets the user accept it, retry the crop,
 * or cancel. The board travels in the fragment arguments as one flat row-major int array.
 * newInstance flattens it, and onCreateDialog rebuilds it with unflattenBoard before rendering it
 * through SudokuImageImporter.boardToString. OK passes the rebuilt board to the host
 * BoardActivity's applyImportedBoard. The neutral button calls its retryCrop, and both buttons
 * dismiss first.
 */
package com.velrizo.timeglass.sudoku.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velrizo.timeglass.sudoku.BoardActivity;
import com.velrizo.timeglass.sudoku.R;
import com.velrizo.timeglass.sudoku.ocr.SudokuImageImporter;
import com.velrizo.timeglass.sudoku.utils.EmptyAlertOnClickListener;
import com.velrizo.timeglass.sudoku.utils.Logger;

import static com.velrizo.timeglass.sudoku.game.Constants.BOARD_SIZE;

public class ImportConfirmDialog extends BaseDialog {

    private static final String ARG_BOARD = "board";

    /**
     * board must be non-null with at least BOARD_SIZE rows and columns, or the loop throws
     * NullPointerException or ArrayIndexOutOfBoundsException.
     */
    public static ImportConfirmDialog newInstance(int[][] board) {
        ImportConfirmDialog dialog = new ImportConfirmDialog();
        Bundle args = new Bundle();
        // Cell (r, c) goes to index r * BOARD_SIZE + c; with a size of 9, row 2 column 3 lands at
        // 21, so unflattenBoard must use the same formula.
        int[] flat = new int[BOARD_SIZE * BOARD_SIZE];
        for (int r = 0; r < BOARD_SIZE; r++)
            for (int c = 0; c < BOARD_SIZE; c++)
                flat[r * BOARD_SIZE + c] = board[r][c];
        args.putIntArray(ARG_BOARD, flat);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Rebuilds the grid from the arguments on every call, so the same board comes back after the
     * fragment is recreated with its saved arguments.
     */
    private int[][] unflattenBoard() {
        int[] flat = getArguments().getIntArray(ARG_BOARD);
        int[][] board = new int[BOARD_SIZE][BOARD_SIZE];
        // A missing or wrong-length array yields a board left at Java's default zeros rather than
        // an exception.
        if (flat != null && flat.length == BOARD_SIZE * BOARD_SIZE) {
            for (int r = 0; r < BOARD_SIZE; r++)
                for (int c = 0; c < BOARD_SIZE; c++)
                    board[r][c] = flat[r * BOARD_SIZE + c];
        }
        return board;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast throws ClassCastException unless the host activity is a BoardActivity.
        final BoardActivity boardActivity = (BoardActivity) getActivity();
        final int[][] parsedBoard = unflattenBoard();
        String boardText = SudokuImageImporter.boardToString(parsedBoard);
        TextView preview = new TextView(boardActivity);
        preview.setTypeface(Typeface.MONOSPACE);
        preview.setTextSize(16);
        preview.setPadding(48, 32, 48, 16);
        preview.setText(boardText);

        TextView hint = new TextView(boardActivity);
        hint.setText(R.string.import_confirm_hint);
        hint.setTextSize(13);
        hint.setPadding(48, 8, 48, 16);
        hint.setAlpha(0.7f);

        LinearLayout layout = new LinearLayout(boardActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(preview);
        layout.addView(hint);

        ScrollView scrollView = new ScrollView(boardActivity);
        scrollView.addView(layout);

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setCustomTitle(getTitleView(R.string.import_confirm_title, boardActivity))
                .setView(scrollView)
                .setPositiveButton(android.R.string.ok, (dialogInterface, which) -> {
                    // A failing dismiss is only logged, so the board is still applied.
                    try {
                        dismiss();
                    } catch (Exception e) {
                        Logger.log("Exception on dialog dismiss", e);
                    }
                    boardActivity.applyImportedBoard(parsedBoard);
                })
                .setNeutralButton(R.string.import_retry, (dialogInterface, which) -> {
                    try {
                        dismiss();
                    } catch (Exception e) {
                        Logger.log("Exception on dialog dismiss", e);
                    }
                    boardActivity.retryCrop();
                })
                .setNegativeButton(android.R.string.cancel, EmptyAlertOnClickListener.instance)
                .create();

        // The dialog returned by useStackedButtons, not the built one, is what the fragment shows.
        return useStackedButtons(dialog);
    }
}
