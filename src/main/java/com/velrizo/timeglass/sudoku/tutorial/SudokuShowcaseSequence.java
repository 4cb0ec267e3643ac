/*
 * Showcase sequence bound to the board activity that also restarts the stopwatch when the user
 * skips the tour. The base class handles each step's detachment first, then a skip triggers the
 * same resume call MaterialTutorial uses after the last step.
 */
package com.velrizo.timeglass.sudoku.tutorial;

import com.velrizo.timeglass.sudoku.BoardActivity;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class SudokuShowcaseSequence extends MaterialShowcaseSequence {

    private BoardActivity boardActivity;

    public SudokuShowcaseSequence(BoardActivity boardActivity, String userId) {
        super(boardActivity, userId);
        this.boardActivity = boardActivity;
    }

    @Override
    public void onShowcaseDetached(MaterialShowcaseView showcaseView, boolean wasDismissed, boolean bySkip) {
        super.onShowcaseDetached(showcaseView, wasDismissed, bySkip);
        // A skip ends the tour before the last step can be dismissed, so without this the
        // stopwatch paused by the shown-item listener would stay paused.
        if (bySkip) boardActivity.resumeStopWatchOnTutorialEnd();
    }
}
