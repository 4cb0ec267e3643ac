// Stand-in for ML Kit's Latin-script TextRecognizerOptions. It carries no settings: the
// recognizer hands the work on to Tess4J / the system tesseract library with fixed settings.
package com.google.mlkit.vision.text.latin;

/**
 * Options for a text recognizer. Only the default options exist.
 */
public class TextRecognizerOptions {

    public static final TextRecognizerOptions DEFAULT_OPTIONS = new TextRecognizerOptions();

    private TextRecognizerOptions() {
    }
}
