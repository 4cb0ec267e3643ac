// Stand-in for ML Kit's TextRecognizer. It hands the work on to Tess4J / the system tesseract
// library (through TesseractDigitReader), which reads the digits 1 to 9 only.
package com.google.mlkit.vision.text;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Recognises text in images. Recognition runs on a background thread; the task completes on
 * the main thread. Each recognised digit is one element; all lines are in one block.
 */
public class TextRecognizer {

    /** One shared worker: tesseract runs one image at a time. */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "text-recognition");
        thread.setDaemon(true);
        return thread;
    });

    private volatile boolean closed;

    TextRecognizer(TextRecognizerOptions options) {
    }

    /**
     * Recognises the text of an image. The task fails with an exception saying why when the
     * image cannot be read or tesseract cannot run.
     */
    public Task<Text> process(InputImage image) {
        TaskCompletionSource<Text> source = new TaskCompletionSource<>();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        if (closed) {
            fail(mainHandler, source, new IllegalStateException("The text recognizer is closed"));
            return source.getTask();
        }
        if (image == null) {
            fail(mainHandler, source, new IllegalArgumentException("The image is null"));
            return source.getTask();
        }
        if (image.getRotationDegrees() != 0) {
            fail(mainHandler, source, new IllegalArgumentException("Only upright images"
                + " (rotation 0) can be read; rotate the bitmap first, not "
                + image.getRotationDegrees()));
            return source.getTask();
        }
        Bitmap bitmap = image.getBitmap();
        WORKER.execute(() -> {
            try {
                Text text = recognize(bitmap);
                mainHandler.post(() -> source.setResult(text));
            } catch (Exception | LinkageError e) {
                fail(mainHandler, source, new Exception(describe(e), e));
            }
        });
        return source.getTask();
    }

    /** Closes the recognizer; later calls to {@link #process} fail. */
    public void close() {
        closed = true;
    }

    private static void fail(Handler mainHandler, TaskCompletionSource<Text> source,
            Exception e) {
        mainHandler.post(() -> source.setException(e));
    }

    private static String describe(Throwable e) {
        if (e instanceof UnsatisfiedLinkError || e instanceof NoClassDefFoundError
                || e instanceof ExceptionInInitializerError) {
            return "Text recognition failed: the tesseract library could not be loaded ("
                + e + ")";
        }
        String message = e.getMessage();
        return "Text recognition failed: " + (message != null ? message : e.toString());
    }

    private static Text recognize(Bitmap bitmap) throws Exception {
        if (bitmap.isRecycled()) {
            throw new IllegalStateException("The bitmap is recycled");
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        List<TesseractDigitReader.Symbol> symbols = TesseractDigitReader.read(pixels, width, height);

        List<Text.Line> lines = new ArrayList<>();
        for (List<TesseractDigitReader.Symbol> row : TesseractDigitReader.groupIntoLines(symbols)) {
            List<Text.Element> elements = new ArrayList<>();
            for (TesseractDigitReader.Symbol symbol : row) {
                Rect box = new Rect(symbol.left, symbol.top, symbol.right, symbol.bottom);
                elements.add(new Text.Element(symbol.text, box));
            }
            lines.add(new Text.Line(elements));
        }
        List<Text.TextBlock> blocks = new ArrayList<>();
        if (!lines.isEmpty()) {
            blocks.add(new Text.TextBlock(lines));
        }
        return new Text(blocks);
    }
}
