/*
 * Turns a photo of a puzzle into a 9x9 array of given digits by running ML Kit's Latin text
 * recognizer and placing each recognized digit by its position in the image. recognizeBoard starts
 * recognition asynchronously. On success, parseTextToBoard collects digit centres and fits them to
 * a grid, countDigits tallies the filled cells, and the callback receives both. On failure the
 * callback receives the exception message. The array is indexed board[col][row] throughout with 0
 * for an empty cell, and boardToString reads it the same way.
 */
package com.velrizo.timeglass.sudoku.ocr;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;
import com.velrizo.timeglass.sudoku.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import static com.velrizo.timeglass.sudoku.game.Constants.BOARD_SIZE;
import static com.velrizo.timeglass.sudoku.game.Constants.BOX_SIZE;

/**
 * Processes an image of a Sudoku puzzle and extracts the 9x9 digit grid
 * using Google ML Kit text recognition.
 */
public class SudokuImageImporter {

    public static final int MIN_DIGITS = 10;

    /**
     * Callback for the OCR import result.
     */
    public interface ImportCallback {
        /**
         * Called when recognition succeeds.
         *
         * @param board      the recognized 9x9 board (0 = empty)
         * @param digitCount number of recognized digits
         */
        void onSuccess(int[][] board, int digitCount);

        /**
         * Called when recognition fails.
         */
        void onError(String message);
    }

    /**
     * Asynchronously recognizes a Sudoku board from the given bitmap.
     */
    public static void recognizeBoard(Bitmap bitmap, ImportCallback callback) {
        // Rotation 0 means the bitmap must already be upright, as ImportCropActivity's EXIF
        // correction provides.
        InputImage inputImage = InputImage.fromBitmap(bitmap, 0);
        // A fresh client is created per call and released in the completion listener below.
        TextRecognizer recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
        recognizer.process(inputImage)
            .addOnSuccessListener(visionText -> {
                int[][] board = parseTextToBoard(visionText, bitmap.getWidth(), bitmap.getHeight());
                int count = countDigits(board);
                Logger.log("OCR recognized %d digits", count);
                callback.onSuccess(board, count);
            })
            .addOnFailureListener(e -> {
                Logger.log("OCR failed: %s", e.getMessage());
                // The message may be null when the exception carries none.
                callback.onError(e.getMessage());
            })
            .addOnCompleteListener(task -> recognizer.close());
    }

    /**
     * Renders a 9x9 board grid as a readable string.
     */
    public static String boardToString(int[][] board) {
        StringBuilder sb = new StringBuilder();
        for (int row = 0; row < BOARD_SIZE; row++) {
            // Inserts a separator before rows 3 and 6, splitting the output into the three box
            // bands.
            if (row > 0 && row % BOX_SIZE == 0) {
                sb.append("------+-------+------\n");
            }
            for (int col = 0; col < BOARD_SIZE; col++) {
                if (col > 0 && col % BOX_SIZE == 0) {
                    sb.append(" | ");
                } else if (col > 0) {
                    sb.append(" ");
                }
                // Rows are printed outer and columns inner, but the array is indexed [col][row]; a
                // middle dot marks an empty cell.
                sb.append(board[col][row] > 0 ? String.valueOf(board[col][row]) : "\u00B7");
            }
            sb.append("\n");
        }
        return sb.toString();
    }

    private static int countDigits(int[][] board) {
        int count = 0;
        for (int x = 0; x < BOARD_SIZE; x++) {
            for (int y = 0; y < BOARD_SIZE; y++) {
                if (board[x][y] > 0) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Maps recognized text elements to a 9x9 grid based on their bounding box positions.
     */
    private static int[][] parseTextToBoard(Text visionText, int imageWidth, int imageHeight) {
        // A fresh int array starts all zeros, so every cell is empty until a digit is placed.
        int[][] board = new int[BOARD_SIZE][BOARD_SIZE];

        // Collect all single-digit text elements with their bounding box positions
        List<DigitPosition> digits = new ArrayList<>();
        for (Text.TextBlock block : visionText.getTextBlocks()) {
            for (Text.Line line : block.getLines()) {
                for (Text.Element element : line.getElements()) {
                    String text = element.getText().trim();

                    // Handle single digit elements (columns separated by whitespace)
                    if (text.length() == 1 && Character.isDigit(text.charAt(0))) {
                        int digit = Integer.parseInt(text);
                        if (digit >= 1 && digit <= 9) {
                            Rect bbox = element.getBoundingBox();
                            if (bbox != null) {
                                digits.add(new DigitPosition(digit, bbox.centerX(), bbox.centerY()));
                            }
                        }
                    }
                    // Handle elements with multiple digits as one element
                    else if (text.length() > 1 && isAllSingleDigits(text)) {
                        Rect bbox = element.getBoundingBox();
                        if (bbox != null) {
                            int charWidth = bbox.width() / text.length();
                            for (int i = 0; i < text.length(); i++) {
                                int digit = Character.getNumericValue(text.charAt(i));
                                if (digit >= 1 && digit <= 9) {
                                    // With left 100 and width 60 for "530", charWidth is 20 and
                                    // the centres are 110, 130 and 150; the 0 at 150 is skipped.
                                    int cx = bbox.left + charWidth / 2 + i * charWidth;
                                    int cy = bbox.centerY();
                                    digits.add(new DigitPosition(digit, cx, cy));
                                }
                            }
                        }
                    }
                }
            }
        }

        // If no digits were found, an all-empty board is returned and the grid fit below is
        // skipped.
        if (digits.isEmpty()) {
            return board;
        }

        // Determine the bounding box of all digit positions
        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE;
        int minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
        for (DigitPosition dp : digits) {
            minX = Math.min(minX, dp.x);
            maxX = Math.max(maxX, dp.x);
            minY = Math.min(minY, dp.y);
            maxY = Math.max(maxY, dp.y);
        }

        // Compute cell size
        float cellWidth, cellHeight, originX, originY;
        // Assumes the outermost digits sit in the first and last columns and rows, so the span
        // covers eight cell steps. With minX 50 and maxX 850, cellWidth is 100 and originX is 0; a
        // digit at x 450 maps to (450−0−50)/100 = column 4.
        if (maxX != minX && maxY != minY) {
            cellWidth = (maxX - minX) / 8f;
            cellHeight = (maxY - minY) / 8f;
            originX = minX - cellWidth / 2f;
            originY = minY - cellHeight / 2f;
        } else {
            // Fallback: divide image into ninths
            cellWidth = imageWidth / 9f;
            cellHeight = imageHeight / 9f;
            originX = 0;
            originY = 0;
        }

        // Map each digit to the grid
        for (DigitPosition dp : digits) {
            int col = Math.round((dp.x - originX - cellWidth / 2f) / cellWidth);
            int row = Math.round((dp.y - originY - cellHeight / 2f) / cellHeight);
            // Clamping puts outlying centres on the edge cells instead of outside the array.
            col = Math.max(0, Math.min(8, col));
            row = Math.max(0, Math.min(8, row));
            // On a collision the first digit in recognition order keeps the cell and later ones
            // are discarded, so the count can be lower than the number of digits seen.
            if (board[col][row] == 0) {
                board[col][row] = dp.digit;
            }
        }

        return board;
    }

    /**
     * Accepts ASCII digits only; an empty string passes, but the only caller first requires a
     * length above 1.
     */
    private static boolean isAllSingleDigits(String text) {
        for (char c : text.toCharArray()) {
            if (!(c >= '0' && c <= '9')) {
                return false;
            }
        }
        return true;
    }

    /**
     * A recognized digit and the centre of its box, in image pixel coordinates.
     */
    private static class DigitPosition {
        final int digit;
        final int x;
        final int y;

        DigitPosition(int digit, int x, int y) {
            this.digit = digit;
            this.x = x;
            this.y = y;
        }
    }
}
