package com.velrizo.timeglass.sudoku.ocr;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Rect;

import com.google.mlkit.vision.text.Text;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SudokuImageImporterTest {

    @Test
    public void digitsGoOnTheGridTheOuterDigitsSpanOrOnImageNinthsForOneRow() throws Exception {
        // A 1200 px image with the grid's cells 100 px wide from x, y = 150: cell k is centred
        // at 200 + 100k. "503" is one element over columns 2 to 4 of row 1.
        int[][] board = parse(1200, 1200,
                digit("5", 200, 200), digit("7", 1000, 200), digit("1", 200, 1000),
                digit("9", 1000, 1000), new Text.Element("503", new Rect(350, 270, 650, 330)));
        int[][] expected = new int[9][9]; // [col][row]
        expected[0][0] = 5;
        expected[8][0] = 7;
        expected[0][8] = 1;
        expected[8][8] = 9;
        expected[2][1] = 5;
        expected[4][1] = 3;
        assertArrayEquals(expected, board);

        // One row only: no grid to fit, so the image is cut in ninths (cells 100 x 30 here).
        board = parse(900, 270, digit("4", 50, 140), digit("6", 450, 140), digit("8", 880, 140));
        expected = new int[9][9];
        expected[0][4] = 4;
        expected[4][4] = 6;
        expected[8][4] = 8;
        assertArrayEquals(expected, board);
    }

    private static Text.Element digit(String text, int centerX, int centerY) {
        return new Text.Element(text,
                new Rect(centerX - 10, centerY - 15, centerX + 10, centerY + 15));
    }

    private static int[][] parse(int width, int height, Text.Element... elements) throws Exception {
        Text text = new Text(Collections.singletonList(new Text.TextBlock(
                Collections.singletonList(new Text.Line(Arrays.asList(elements))))));
        Method parse = SudokuImageImporter.class.getDeclaredMethod("parseTextToBoard",
                Text.class, int.class, int.class);
        parse.setAccessible(true);
        return (int[][]) parse.invoke(null, text, width, height);
    }
}
