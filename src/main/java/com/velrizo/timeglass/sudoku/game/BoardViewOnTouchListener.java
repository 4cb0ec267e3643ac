/*
 * Turns touches on the board view into focus changes and digit-first moves. Each event is mapped
 * to the field under the finger. While the finger is down or moving, that field takes the focus
 * and the view is redrawn. On release, a move is attempted. The listener holds the activity, the
 * board and the view, and acts only through them.
 */
package com.velrizo.timeglass.sudoku.game;

import android.view.MotionEvent;
import android.view.View;

import com.velrizo.timeglass.sudoku.BoardActivity;
import com.velrizo.timeglass.sudoku.game.model.GameBoard;
import com.velrizo.timeglass.sudoku.game.model.GameField;
import com.velrizo.timeglass.sudoku.utils.Optional;
import com.velrizo.timeglass.sudoku.utils.toasts.ToastUtils;
import com.velrizo.timeglass.sudoku.view.BoardView;

public class BoardViewOnTouchListener implements View.OnTouchListener {

    private final BoardActivity activity;
    private final GameBoard board;
    private final BoardView boardView;

    public BoardViewOnTouchListener(BoardActivity activity, GameBoard board, BoardView boardView) {
        this.activity = activity;
        this.board = board;
        this.boardView = boardView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ToastUtils.cancelLastToast();
        GameField gameField = boardView.findField(event.getX(), event.getY());

        if (event.getAction() != MotionEvent.ACTION_UP) {
            focus(gameField);
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            selectionFinished(gameField);
        }
        // Returning true consumes the event, which keeps the following MOVE and UP events of the
        // same gesture coming to this listener.
        return true;
    }

    private void selectionFinished(GameField gameField) {
        // The value is read before the move so that endMove receives both the new value of the
        // focused field and the value it replaced.
        final Optional<String> oldValue = gameField.getValue();
        if (board.isDigitFirst()) {
            if (board.hasDigitSelected()) {
                // Moves happen only in digit-first mode with a digit chosen, and endMove runs only
                // when makeDigitFirstMove reports that the field changed.
                boolean fieldChanged = board.makeDigitFirstMove(gameField);
                if (fieldChanged) {
                    activity.endMove(board.getFocus().getValue(), oldValue);
                }
            }
        }
    }

    private void focus(GameField gameField) {
        board.setFocus(gameField);
        boardView.invalidate();
    }
}
