/*
 * Decides the perfectionist achievement from a board's move history. Walking the moves in reverse
 * of their stored order, each digit written must either be smaller than every digit seen so far or
 * repeat a digit already seen. analyzeOrderedSolution copies the history first, because
 * analyzeMoves reverses its list in place.
 */
package com.velrizo.timeglass.sudoku.gameservices;

import com.velrizo.timeglass.sudoku.game.model.GameBoard;
import com.velrizo.timeglass.sudoku.game.model.MainMove;
import com.velrizo.timeglass.sudoku.game.model.Move;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.velrizo.timeglass.sudoku.game.Constants.BOARD_SIZE;

class OrderedSolutionAchievementValidator {

    static boolean analyzeOrderedSolution(GameBoard sudokuBoard) {
        final List<Move> list = new ArrayList<>(sudokuBoard.getMovesHistory());
        return analyzeMoves(list, BOARD_SIZE);
    }

    static boolean analyzeMoves(List<Move> moves, int sudokuDimension) {
        Collections.reverse(moves);

        // Starts one above the largest digit, for example 10 when the dimension is 9, so any first
        // digit passes. The sequence 9,9,8,9,7 passes, but 8 then 9 fails because 9 is neither
        // below 8 nor already seen. Moves that are not MainMove, or that clear a cell, are
        // skipped, and an empty history returns true.
        int lowestPossibleDigit = sudokuDimension + 1;
        final Set<Integer> wroteOrderedDigits = new HashSet<>();
        for (Move move : moves) {
            if (move instanceof MainMove) {
                if (((MainMove) move).getNewValue().isDefined()) {
                    final int newDigit = Integer.parseInt(((MainMove) move).getNewValue().get());
                    if (newDigit < lowestPossibleDigit) {
                        //found lowest possible digit
                        wroteOrderedDigits.add(newDigit);
                        lowestPossibleDigit = newDigit;
                    } else {
                        if (!wroteOrderedDigits.contains(newDigit)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }
}
