// Stand-in for ML Kit's InputImage: it only holds a Bitmap and its rotation. The text
// recognition behind it hands the work on to Tess4J / the system tesseract library.
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

/**
 * An image to recognise text in, made from a Bitmap.
 */
public class InputImage {

    private final Bitmap bitmap;
    private final int rotationDegrees;

    private InputImage(Bitmap bitmap, int rotationDegrees) {
        this.bitmap = bitmap;
        this.rotationDegrees = rotationDegrees;
    }

    /**
     * Wraps a bitmap.
     *
     * @param rotationDegrees 0, 90, 180 or 270; only 0 (the bitmap is upright) can be read by
     *                        the recognizer of this stand-in
     */
    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        if (bitmap == null) {
            throw new IllegalArgumentException("bitmap must not be null");
        }
        if (rotationDegrees != 0 && rotationDegrees != 90 && rotationDegrees != 180
                && rotationDegrees != 270) {
            throw new IllegalArgumentException(
                "rotationDegrees must be 0, 90, 180 or 270, not " + rotationDegrees);
        }
        return new InputImage(bitmap, rotationDegrees);
    }

    /** The wrapped bitmap (used by the recognizer). */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The rotation given to {@link #fromBitmap}. */
    public int getRotationDegrees() {
        return rotationDegrees;
    }
}
