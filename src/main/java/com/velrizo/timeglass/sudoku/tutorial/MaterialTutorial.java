/*
 * Builds a one-time guided tour of the board screen from showcase overlays on seven controls. The
 * constructor adds the steps in order to a SudokuShowcaseSequence and counts them. show() attaches
 * listeners that pause the activity's stopwatch whenever a step appears and resume it once the
 * last step is dismissed. Skipping is handled by the sequence subclass, and the static reset
 * clears the single-use record so the tour can appear again.
 */
package com.velrizo.timeglass.sudoku.tutorial;

import android.content.Context;
import android.graphics.Color;

import com.velrizo.timeglass.sudoku.BoardActivity;
import com.velrizo.timeglass.sudoku.R;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class MaterialTutorial {

    /**
     * The same id names the sequence and its single-use record, so reset() and hasFired() both
     * refer to this one tour.
     */
    private static final String BOARD_TUTORIAL_ID = "Board tutorial";
    private final BoardActivity activity;
    private final SudokuShowcaseSequence sequence;
    /**
     * Incremented once per addStep call; steps keeps the final total (7) so the dismiss listener
     * can recognise the last item.
     */
    private int count = 0;
    private final int steps;

    public MaterialTutorial(BoardActivity boardActivity) {
        this.activity = boardActivity;
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(500L); // half second between each showcase view
        config.setRenderOverNavigationBar(true);
        this.sequence = new SudokuShowcaseSequence(boardActivity, BOARD_TUTORIAL_ID);
        this.sequence.setConfig(config);

        addStep(R.id.game_board_view, R.string.tutorial_step_1_board, R.string.tutorial_confirm, R.string.tutorial_skip);
        addStep(R.id.board_button_1, R.string.tutorial_step_2_numbers, R.string.tutorial_confirm, R.string.tutorial_skip);
        addStep(R.id.board_button_delete, R.string.tutorial_step_3_delete, R.string.tutorial_confirm, R.string.tutorial_skip);
        addStep(R.id.board_button_switch_numbers_type, R.string.tutorial_step_4_candidates, R.string.tutorial_confirm, R.string.tutorial_skip);
        addStep(R.id.board_button_switch_input_mode, R.string.tutorial_step_5_mode, R.string.tutorial_confirm, R.string.tutorial_skip);
        addStep(R.id.board_button_bookmark, R.string.tutorial_step_6_bookmark, R.string.tutorial_confirm, R.string.tutorial_skip);
        // The last step passes 0 as its skip text id, which addStep turns into an empty skip
        // label.
        addStep(R.id.board_buttons_undo_redo, R.string.tutorial_step_7_undo, R.string.tutorial_finish, 0);

        steps = count;
    }

    public MaterialTutorial show() {
        // Every shown step pauses the stopwatch, so time does not count while the tour covers the
        // board.
        sequence.setOnItemShownListener((itemView, position) -> activity.pauseStopWatch());
        sequence.setOnItemDismissedListener((itemView, position) -> {
            // Positions start at 0, so with 7 steps only position 6 satisfies this and resumes the
            // stopwatch.
            if (position >= steps - 1) activity.resumeStopWatchOnTutorialEnd();
        });

        sequence.start();
        return this;
    }

    private void addStep(int viewId, int contentTextId, int dismissTextId, int skipTextId) {

        MaterialShowcaseView.Builder builder = new MaterialShowcaseView.Builder(activity)
                .setTarget(activity.findViewById(viewId))
                .setContentText(activity.getString(contentTextId))
                .setContentTextColor(Color.WHITE)
                .setDismissText(activity.getString(dismissTextId))
                .setDismissTextColor(Color.LTGRAY)
                .setSkipTextColor(Color.LTGRAY)
                .withCircleShape()
                .setDismissOnTouch(true);

        // 0 works as a "no skip button" marker; any other value is used as a string resource id.
        if (skipTextId != 0)
            builder.setSkipText(skipTextId);
        else
            builder.setSkipText("");

        // The order of addStep calls sets the order of the tour, and each call adds one to count.
        sequence.addSequenceItem(builder.build());
        count++;
    }

    /**
     * Clears the stored single-use state for this tour id, so the next sequence built with it can
     * show again.
     */
    public static void reset(Context context) {
        MaterialShowcaseView.resetSingleUse(context, BOARD_TUTORIAL_ID);
    }

    public boolean hasFired() {
        return sequence.hasFired();
    }

}
