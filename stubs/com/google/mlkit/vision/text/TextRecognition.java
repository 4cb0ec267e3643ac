// Stand-in for ML Kit's TextRecognition entry point. The recognizers it gives out hand the
// work on to Tess4J / the system tesseract library.
package com.google.mlkit.vision.text;

import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

/**
 * Gives out text recognizers.
 */
public final class TextRecognition {

    private TextRecognition() {
    }

    /** Returns a new recognizer; close it when done. */
    public static TextRecognizer getClient(TextRecognizerOptions options) {
        if (options == null) {
            throw new IllegalArgumentException("options must not be null");
        }
        return new TextRecognizer(options);
    }
}
