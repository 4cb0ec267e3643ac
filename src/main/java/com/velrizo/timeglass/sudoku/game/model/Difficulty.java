/*
 * Lists the game modes, each tied to its full name, short name and leaderboard string resources
 * and to the BoardInitializer that builds its starting board. Each constant overrides
 * getInitializer: the four real levels ask NewLevelInitializer for a preset, while EMPTY and
 * RANDOM build their own initializers. A leaderboard id of 0 means the mode has no leaderboard,
 * and only EASY, MEDIUM, HARD and EXPERT count as real difficulties, which GameBoard uses to
 * decide whether a new board starts locked.
 */
package com.velrizo.timeglass.sudoku.game.model;

import com.velrizo.timeglass.sudoku.R;
import com.velrizo.timeglass.sudoku.game.solution.BoardInitializer;
import com.velrizo.timeglass.sudoku.game.solution.EmptyInitializer;
import com.velrizo.timeglass.sudoku.game.solution.NewLevelInitializer;
import com.velrizo.timeglass.sudoku.game.solution.RandomInitializer;

import java.util.Arrays;
import java.util.Collection;

public enum Difficulty {

    EASY(R.string.difficulty_easy, R.string.short_difficulty_easy, R.string.leaderboard_level_easy) {
        @Override
        public BoardInitializer getInitializer() {
            return NewLevelInitializer.easy();
        }
    },
    MEDIUM(R.string.difficulty_medium, R.string.short_difficulty_medium, R.string.leaderboard_level_normal) {
        @Override
        public BoardInitializer getInitializer() {
            return NewLevelInitializer.medium();
        }
    },
    HARD(R.string.difficulty_hard, R.string.short_difficulty_hard, R.string.leaderboard_level_challenging) {
        @Override
        public BoardInitializer getInitializer() {
            return NewLevelInitializer.hard();
        }

    },
    EXPERT(R.string.difficulty_expert, R.string.short_difficulty_expert, R.string.leaderboard_level_master) {
        @Override
        public BoardInitializer getInitializer() {
            return NewLevelInitializer.expert();
        }
    },
    /**
     * Leaderboard id 0 makes hasLeaderBoard false for this mode. RANDOM below uses the same
     * marker.
     */
    EMPTY(R.string.difficulty_empty, R.string.short_difficulty_empty, 0) {
        @Override
        public BoardInitializer getInitializer() {
            return new EmptyInitializer();
        }
    },
    RANDOM(R.string.difficulty_random, R.string.short_difficulty_random, 0) {
        @Override
        public BoardInitializer getInitializer() {
            return new RandomInitializer();
        }
    };

    public abstract BoardInitializer getInitializer();

    private final int nameResId;
    private final int shortNameResId;
    private final int leaderBoard;

    private Difficulty(int nameResId, int shortNameResId, int leaderBoard) {
        this.nameResId = nameResId;
        this.shortNameResId = shortNameResId;
        this.leaderBoard = leaderBoard;
    }

    public int getNameResId() {
        return nameResId;
    }

    public int getShortNameResId() {
        return shortNameResId;
    }

    public int getLeaderBoard() {
        return leaderBoard;
    }

    /**
     * Membership in realDifficulties is the test, so EMPTY and RANDOM return false. A new
     * GameBoard starts locked only when this is true.
     */
    public boolean isRealDifficulty() {
        return realDifficulties().contains(this);
    }

    public boolean hasLeaderBoard() {
        return leaderBoard != 0;
    }

    /**
     * A new list is built on each call, in order from easiest to hardest.
     */
    public static Collection<Difficulty> realDifficulties() {
        return Arrays.asList(EASY, MEDIUM, HARD, EXPERT);
    }

}
