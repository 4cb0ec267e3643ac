/*
 * Fills a board with random cell contents on top of a freshly generated solution, with no check
 * against that solution.
 */
package com.velrizo.timeglass.sudoku.game.solution;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrizo.timeglass.sudoku.game.model.Difficulty;
import com.velrizo.timeglass.sudoku.game.model.GameField;
import com.velrizo.timeglass.sudoku.utils.Optional;

import java.util.Collections;

import org.apache.commons.lang.math.RandomUtils;

public class RandomInitializer extends BaseInitializer {
    public RandomInitializer() {
        this.solution = new Solution();
    }

    @Override protected GameField getGameField(Solution solution, int row, int col) {
        GameField field = new GameField(row, col);
        // Gives a die roll from 1 to 30. Rolls 1 to 9 set that value, and rolls 10 to 18 add a
        // single pencil mark of roll minus 9, so 12 gives "3". Rolls 19 to 25 leave the field
        // empty.
        int dice = RandomUtils.nextInt(30) + 1;
        if (1 <= dice && dice <= 9) {
            field.setValue(Optional.of(String.valueOf(dice)));
        } else if (10 <= dice && dice <= 18) {
            field.addHelpValues(Collections.singleton(String.valueOf(dice - 9)));
        }
        // Rolls 26 to 30 replace the field with a given of roll minus 21, so only "5" through "9"
        // appear as givens.
        if (26 <= dice) {
            field = new GameField(row, col, String.valueOf(dice - 21));
        }
        return field;
    }

    @Override public Difficulty getDifficulty() {
        return Difficulty.RANDOM;
    }

    /**
     * Nothing is read from the parcel; each restore builds a new instance, which generates a new
     * solution and later new random fields.
     */
    public static final Parcelable.Creator<RandomInitializer> CREATOR = new Parcelable.Creator<RandomInitializer>() {
        public RandomInitializer createFromParcel(Parcel in) {
            return new RandomInitializer();
        }

        public RandomInitializer[] newArray(int size) {
            return new RandomInitializer[size];
        }
    };


}
