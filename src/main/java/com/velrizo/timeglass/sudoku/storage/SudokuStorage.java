/*
 * Loads sudoku puzzles for each difficulty from raw text resources, one puzzle per non-blank line.
 * The constructor reads every file once to count its non-blank lines and remembers which resource
 * belongs to which difficulty. someSudoku then picks a random line index below that count and
 * reads the file again to fetch that line. It splits the line into its first 81 characters and the
 * rest, and returns them with the index.
 */
package com.velrizo.timeglass.sudoku.storage;

import android.content.res.Resources;

import com.velrizo.timeglass.sudoku.R;
import com.velrizo.timeglass.sudoku.game.model.Difficulty;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.RandomUtils;

public class SudokuStorage {

    /**
     * Each puzzle line starts with an 81-character part; the rest of the line is passed on as the
     * second part of the SudokuDefinition.
     */
    private static final int LENGTH = 81;
    private final Map<Difficulty, Integer> counters = new HashMap<>();
    private final Map<Difficulty, Integer> sources = new HashMap<>();
    private final Resources resources;

    public SudokuStorage(Resources resources) {
        this.resources = resources;
        // Each difficulty's file is read in full here to count its non-blank lines, so
        // construction costs four complete file reads.
        counters.put(Difficulty.EASY, count(resources.openRawResource(R.raw.easy)));
        counters.put(Difficulty.MEDIUM, count(resources.openRawResource(R.raw.medium)));
        counters.put(Difficulty.HARD, count(resources.openRawResource(R.raw.hard)));
        counters.put(Difficulty.EXPERT, count(resources.openRawResource(R.raw.expert)));

        sources.put(Difficulty.EASY, R.raw.easy);
        sources.put(Difficulty.MEDIUM, R.raw.medium);
        sources.put(Difficulty.HARD, R.raw.hard);
        sources.put(Difficulty.EXPERT, R.raw.expert);
    }

    /**
     * Blank lines are skipped the same way as in read, so the counts match the indices read
     * accepts; an IOException ends the loop and returns the count reached so far.
     */
    private int count(InputStream inputStream) {
        String s;
        int c = 0;
        // Closing the reader closes the stream too.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            while ((s = reader.readLine()) != null) {
                if (StringUtils.isNotBlank(s)) {
                    c++;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return c;
    }

    /**
     * Returns the index-th non-blank line (zero-based), or null if the file has fewer such lines
     * or reading fails.
     */
    private String read(InputStream inputStream, int index) {
        String s;
        int i = 0;
        // Closing the reader closes the stream too.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            while ((s = reader.readLine()) != null) {
                if (StringUtils.isNotBlank(s)) {
                    if (i++ == index) return s;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public SudokuDefinition someSudoku(Difficulty difficulty) {
        String s = null;
        int r = -1;
        // Keeps drawing a random index until a non-blank line comes back, so a null from read
        // causes another attempt.
        while (StringUtils.isBlank(s)) {
            r = RandomUtils.nextInt(counters.get(difficulty));
            s = read(resources.openRawResource(sources.get(difficulty)), r);
        }
        // For a 162-character line, the first part is characters 0 to 80 and the second is
        // characters 81 to 161; r is the chosen line index.
        return new SudokuDefinition(s.substring(0, LENGTH), s.substring(LENGTH), r);
    }
}
