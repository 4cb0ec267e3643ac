// Stand-in for ML Kit's Text result: blocks, lines and elements with their text and boxes.
// It is filled by the recognizer, which hands the work on to Tess4J / the system tesseract
// library.
package com.google.mlkit.vision.text;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Recognised text: blocks of lines of elements. Boxes are in the bitmap's pixel coordinates.
 */
public class Text {

    private final List<TextBlock> textBlocks;

    public Text(List<TextBlock> textBlocks) {
        this.textBlocks = Collections.unmodifiableList(new ArrayList<>(textBlocks));
    }

    public List<TextBlock> getTextBlocks() {
        return textBlocks;
    }

    /** A block of lines. */
    public static class TextBlock {

        private final List<Line> lines;

        public TextBlock(List<Line> lines) {
            this.lines = Collections.unmodifiableList(new ArrayList<>(lines));
        }

        public List<Line> getLines() {
            return lines;
        }
    }

    /** A line of elements, left to right. */
    public static class Line {

        private final List<Element> elements;

        public Line(List<Element> elements) {
            this.elements = Collections.unmodifiableList(new ArrayList<>(elements));
        }

        public List<Element> getElements() {
            return elements;
        }
    }

    /** One recognised piece of text (here: one digit) and its box. */
    public static class Element {

        private final String text;
        private final Rect boundingBox;

        public Element(String text, Rect boundingBox) {
            this.text = text;
            this.boundingBox = boundingBox == null ? null : new Rect(boundingBox);
        }

        public String getText() {
            return text;
        }

        /** The box in the bitmap's pixel coordinates, or null when unknown. */
        public Rect getBoundingBox() {
            return boundingBox == null ? null : new Rect(boundingBox);
        }
    }
}
