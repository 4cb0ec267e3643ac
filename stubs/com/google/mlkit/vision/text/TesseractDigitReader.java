// Stand-in helper for the on-device text recognition model: it prepares the picture of a
// Sudoku grid and hands the digit reading on to Tess4J / the system tesseract library.
// It uses no Android types, so it also runs on a plain JVM.
package com.google.mlkit.vision.text;

import net.sourceforge.tess4j.ITessAPI;
import net.sourceforge.tess4j.Tesseract;
import net.sourceforge.tess4j.Word;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the digits 1 to 9 from an image and returns each one with its box in the image's pixel
 * coordinates.
 *
 * <p>Steps: grey, Otsu binarisation (light digits on a dark background are turned around),
 * long dark runs (grid lines) erased to white, specks and line remains dropped, the image scaled
 * so digits are about {@link #TARGET_DIGIT_HEIGHT} pixels tall, then tesseract in single block
 * mode with a 1-9 whitelist, read at symbol level so each digit has its own box. Each symbol
 * is then put on the ink it covers, which gives exact boxes and drops reads where there is no
 * ink.
 */
public final class TesseractDigitReader {

    /** Where Debian's tesseract-ocr-eng puts its data. */
    public static final String DEFAULT_TESSDATA_DIR = "/usr/share/tesseract-ocr/5/tessdata";

    /** System property naming the tessdata directory; it wins over TESSDATA_PREFIX. */
    public static final String TESSDATA_PROPERTY = "tessdata.dir";

    private static final String LANGUAGE = "eng";
    /** Digit height tesseract reads best at. */
    static final int TARGET_DIGIT_HEIGHT = 32;
    /** White border added around the image given to tesseract. */
    private static final int PADDING = 10;

    private TesseractDigitReader() {
    }

    /** One recognised digit and its box, right and bottom exclusive. */
    public static final class Symbol {
        public final String text;
        public final float confidence;
        public final int left;
        public final int top;
        public final int right;
        public final int bottom;
        /** Index of the ink component the symbol sits on. */
        final int component;

        Symbol(String text, float confidence, int left, int top, int right, int bottom,
                int component) {
            this.text = text;
            this.confidence = confidence;
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.component = component;
        }

        public int centerY() {
            return (top + bottom) / 2;
        }
    }

    /**
     * Returns the tessdata directory to use: the system property {@value #TESSDATA_PROPERTY} if
     * set, else the environment variable TESSDATA_PREFIX if set, else
     * {@link #DEFAULT_TESSDATA_DIR}.
     *
     * @throws FileNotFoundException when that directory has no eng.traineddata (calling
     *                               tesseract without it crashes the whole process)
     */
    public static File findTessdataDir() throws FileNotFoundException {
        String path = System.getProperty(TESSDATA_PROPERTY);
        if (path == null || path.isEmpty()) {
            path = System.getenv("TESSDATA_PREFIX");
        }
        if (path == null || path.isEmpty()) {
            path = DEFAULT_TESSDATA_DIR;
        }
        File dir = new File(path);
        File data = new File(dir, LANGUAGE + ".traineddata");
        if (!data.isFile()) {
            throw new FileNotFoundException("Tesseract language data not found: " + data
                + " (install tesseract-ocr-eng, or point TESSDATA_PREFIX or -D"
                + TESSDATA_PROPERTY + " at a tessdata directory)");
        }
        return dir;
    }

    /**
     * Reads the digits of an image given as ARGB pixels, one row after another.
     *
     * @throws FileNotFoundException when the tesseract data is missing
     */
    public static List<Symbol> read(int[] argb, int width, int height)
            throws FileNotFoundException {
        if (width <= 0 || height <= 0 || argb.length < width * height) {
            throw new IllegalArgumentException("Bad image size " + width + "x" + height);
        }
        File tessdata = findTessdataDir();

        Prepared prepared = prepare(argb, width, height);
        if (prepared == null) {
            return Collections.emptyList();
        }

        Tesseract tesseract = new Tesseract();
        tesseract.setDatapath(tessdata.getAbsolutePath());
        tesseract.setLanguage(LANGUAGE);
        tesseract.setPageSegMode(ITessAPI.TessPageSegMode.PSM_SINGLE_BLOCK);
        tesseract.setVariable("tessedit_char_whitelist", "123456789");
        tesseract.setVariable("user_defined_dpi", "300");
        tesseract.setVariable("debug_file", "/dev/null");
        List<Word> words = tesseract.getWords(Collections.singletonList(prepared.image),
            ITessAPI.TessPageIteratorLevel.RIL_SYMBOL);

        // Tesseract's symbol boxes are rough and now and then it reads a digit where there is no
        // ink. So each symbol is moved onto the ink it covers most, and symbols on no ink, or
        // on ink that a surer symbol already has, are dropped.
        Map<Integer, Symbol> byComponent = new HashMap<>();
        for (Word word : words) {
            String text = word.getText() == null ? "" : word.getText().trim();
            if (text.length() != 1 || text.charAt(0) < '1' || text.charAt(0) > '9') {
                continue;
            }
            Rectangle box = word.getBoundingBox();
            if (box == null) {
                continue;
            }
            int left = clamp((int) Math.floor((box.x - PADDING) / prepared.scaleX), 0, width);
            int top = clamp((int) Math.floor((box.y - PADDING) / prepared.scaleY), 0, height);
            int right = clamp((int) Math.ceil((box.x + box.width - PADDING) / prepared.scaleX),
                0, width);
            int bottom = clamp((int) Math.ceil((box.y + box.height - PADDING) / prepared.scaleY),
                0, height);
            Symbol symbol = prepared.snapToInk(text, word.getConfidence(),
                left, top, right, bottom);
            if (symbol == null) {
                continue;
            }
            Integer key = symbol.component;
            Symbol other = byComponent.get(key);
            if (other == null || other.confidence < symbol.confidence) {
                byComponent.put(key, symbol);
            }
        }
        List<Symbol> symbols = new ArrayList<>(byComponent.values());
        Collections.sort(symbols, (a, b) -> a.top != b.top
            ? Integer.compare(a.top, b.top) : Integer.compare(a.left, b.left));
        return symbols;
    }

    /**
     * Groups symbols into lines by the height of their centres, top to bottom, each line left to
     * right.
     */
    public static List<List<Symbol>> groupIntoLines(List<Symbol> symbols) {
        List<List<Symbol>> lines = new ArrayList<>();
        if (symbols.isEmpty()) {
            return lines;
        }
        int[] heights = new int[symbols.size()];
        for (int i = 0; i < heights.length; i++) {
            heights[i] = symbols.get(i).bottom - symbols.get(i).top;
        }
        Arrays.sort(heights);
        double tolerance = Math.max(1, heights[heights.length / 2] / 2.0);

        List<Symbol> byY = new ArrayList<>(symbols);
        Collections.sort(byY, (a, b) -> Integer.compare(a.centerY(), b.centerY()));
        List<Symbol> line = new ArrayList<>();
        double sumY = 0;
        for (Symbol symbol : byY) {
            if (!line.isEmpty() && Math.abs(symbol.centerY() - sumY / line.size()) > tolerance) {
                lines.add(line);
                line = new ArrayList<>();
                sumY = 0;
            }
            line.add(symbol);
            sumY += symbol.centerY();
        }
        lines.add(line);
        for (List<Symbol> l : lines) {
            Collections.sort(l, (a, b) -> Integer.compare(a.left, b.left));
        }
        return lines;
    }

    /** The cleaned, scaled picture handed to tesseract. */
    static final class Prepared {
        final BufferedImage image;
        /** Width of the tesseract image (less padding) over the original width. */
        final double scaleX;
        /** Height of the tesseract image (less padding) over the original height. */
        final double scaleY;
        /** Typical digit height in the original image. */
        final double digitHeight;
        /** Ink left after cleaning, in the original image. */
        final boolean[] dark;
        final Components components;
        final int width;

        Prepared(BufferedImage image, double scaleX, double scaleY, double digitHeight,
                boolean[] dark, Components components, int width) {
            this.image = image;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.digitHeight = digitHeight;
            this.dark = dark;
            this.components = components;
            this.width = width;
        }

        /**
         * Returns the symbol placed on the ink component it covers most, with that ink's box
         * (joined with other ink mostly inside the box and touching it), or null when the box
         * covers no ink or not the most of any component.
         */
        Symbol snapToInk(String text, float confidence, int left, int top, int right,
                int bottom) {
            Map<Integer, Integer> inside = new HashMap<>();
            for (int y = top; y < bottom; y++) {
                for (int x = left; x < right; x++) {
                    int p = y * width + x;
                    if (dark[p]) {
                        inside.merge(components.labels[p] - 1, 1, Integer::sum);
                    }
                }
            }
            int best = -1;
            int bestCount = 0;
            for (Map.Entry<Integer, Integer> e : inside.entrySet()) {
                if (e.getValue() > bestCount) {
                    best = e.getKey();
                    bestCount = e.getValue();
                }
            }
            if (best < 0 || bestCount * 2 < components.area[best]) {
                return null;
            }
            Components c = components;
            int boxLeft = c.minX[best];
            int boxTop = c.minY[best];
            int boxRight = c.maxX[best] + 1;
            int boxBottom = c.maxY[best] + 1;
            int reach = (int) Math.ceil(0.2 * digitHeight);
            for (Map.Entry<Integer, Integer> e : inside.entrySet()) {
                int i = e.getKey();
                if (i == best || e.getValue() * 2 < c.area[i]) {
                    continue;
                }
                boolean near = c.minX[i] <= c.maxX[best] + reach
                    && c.maxX[i] >= c.minX[best] - reach
                    && c.minY[i] <= c.maxY[best] + reach
                    && c.maxY[i] >= c.minY[best] - reach;
                if (near) {
                    boxLeft = Math.min(boxLeft, c.minX[i]);
                    boxTop = Math.min(boxTop, c.minY[i]);
                    boxRight = Math.max(boxRight, c.maxX[i] + 1);
                    boxBottom = Math.max(boxBottom, c.maxY[i] + 1);
                }
            }
            // Much lower than a digit: a mark read as "1" or the like.
            if (boxBottom - boxTop < 0.4 * digitHeight) {
                return null;
            }
            return new Symbol(text, confidence, boxLeft, boxTop, boxRight, boxBottom, best);
        }
    }

    /**
     * Binarises, erases grid lines and noise, and scales. Returns null when nothing that looks
     * like a digit is left.
     */
    static Prepared prepare(int[] argb, int width, int height) {
        int size = width * height;

        // Grey, with transparent pixels laid over white.
        int[] grey = new int[size];
        int[] histogram = new int[256];
        for (int i = 0; i < size; i++) {
            int p = argb[i];
            int a = (p >>> 24) & 0xff;
            int r = (p >> 16) & 0xff;
            int g = (p >> 8) & 0xff;
            int b = p & 0xff;
            int lum = (299 * r + 587 * g + 114 * b) / 1000;
            int v = (lum * a + 255 * (255 - a)) / 255;
            grey[i] = v;
            histogram[v]++;
        }

        int threshold = otsuThreshold(histogram, size);
        if (threshold < 0) {
            return null; // one flat colour
        }
        boolean[] dark = new boolean[size];
        int darkCount = 0;
        for (int i = 0; i < size; i++) {
            if (grey[i] <= threshold) {
                dark[i] = true;
                darkCount++;
            }
        }
        // Light digits on a dark background (a dark theme screenshot): turn it around.
        if (darkCount > size / 2) {
            for (int i = 0; i < size; i++) {
                dark[i] = !dark[i];
            }
        }

        eraseLongRuns(dark, width, height, Math.max(20, Math.min(width, height) / 15));

        Components components = Components.find(dark, width, height);
        double digitHeight = components.typicalDigitHeight(Math.min(width, height));
        if (digitHeight <= 0) {
            return null;
        }
        components.removeNonDigits(dark, digitHeight, components.typicalInkRatio(digitHeight));

        double scale = TARGET_DIGIT_HEIGHT / digitHeight;
        if (scale > 0.85 && scale < 1.2) {
            scale = 1.0;
        }
        scale = Math.max(0.05, Math.min(4.0, scale));

        float[] plain = new float[size];
        for (int i = 0; i < size; i++) {
            plain[i] = dark[i] ? 0f : 255f;
        }
        int scaledWidth = Math.max(1, (int) Math.round(width * scale));
        int scaledHeight = Math.max(1, (int) Math.round(height * scale));
        float[] scaled = resample(plain, width, height, scaledWidth, scaledHeight);
        // Use the scales actually reached so boxes map back exactly.
        double scaleX = scaledWidth / (double) width;
        double scaleY = scaledHeight / (double) height;

        int outWidth = scaledWidth + 2 * PADDING;
        int outHeight = scaledHeight + 2 * PADDING;
        BufferedImage image = new BufferedImage(outWidth, outHeight, BufferedImage.TYPE_BYTE_GRAY);
        byte[] data = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
        Arrays.fill(data, (byte) 0xff);
        for (int y = 0; y < scaledHeight; y++) {
            int row = (y + PADDING) * outWidth + PADDING;
            for (int x = 0; x < scaledWidth; x++) {
                int v = Math.round(scaled[y * scaledWidth + x]);
                data[row + x] = (byte) clamp(v, 0, 255);
            }
        }
        return new Prepared(image, scaleX, scaleY, digitHeight, dark, components, width);
    }

    /** Otsu's threshold: values at or below it are dark. Returns -1 for a one-colour image. */
    static int otsuThreshold(int[] histogram, int total) {
        long sumAll = 0;
        for (int i = 0; i < 256; i++) {
            sumAll += (long) i * histogram[i];
        }
        long sumBelow = 0;
        int countBelow = 0;
        double best = -1;
        int bestThreshold = -1;
        for (int t = 0; t < 255; t++) {
            countBelow += histogram[t];
            sumBelow += (long) t * histogram[t];
            int countAbove = total - countBelow;
            if (countBelow == 0 || countAbove == 0) {
                continue;
            }
            double meanBelow = sumBelow / (double) countBelow;
            double meanAbove = (sumAll - sumBelow) / (double) countAbove;
            double diff = meanBelow - meanAbove;
            double between = (double) countBelow * countAbove * diff * diff;
            if (between > best) {
                best = between;
                bestThreshold = t;
            }
        }
        return bestThreshold;
    }

    /**
     * Turns to white every horizontal or vertical dark run at least minRun long. A run goes on
     * over gaps of a few light pixels, and a row's run also counts the rows just above and
     * below it (a column's likewise), so that noisy, faint or slightly tilted lines still count.
     */
    static void eraseLongRuns(boolean[] dark, int width, int height, int minRun) {
        int maxGap = Math.max(3, minRun / 5);
        int size = dark.length;
        boolean[] band = new boolean[size];
        boolean[] erase = new boolean[size];

        for (int i = 0; i < size; i++) {
            band[i] = dark[i] || (i >= width && dark[i - width])
                || (i + width < size && dark[i + width]);
        }
        for (int y = 0; y < height; y++) {
            markRuns(band, erase, y * width, 1, width, minRun, maxGap);
        }
        for (int i = 0; i < size; i++) {
            int x = i % width;
            band[i] = dark[i] || (x > 0 && dark[i - 1]) || (x + 1 < width && dark[i + 1]);
        }
        for (int x = 0; x < width; x++) {
            markRuns(band, erase, x, width, height, minRun, maxGap);
        }
        for (int i = 0; i < size; i++) {
            if (erase[i]) {
                dark[i] = false;
            }
        }
    }

    /** Marks the long runs of one row or column: pixels start, start + step, ... (n of them). */
    private static void markRuns(boolean[] dark, boolean[] erase, int start, int step, int n,
            int minRun, int maxGap) {
        int k = 0;
        while (k < n) {
            if (!dark[start + k * step]) {
                k++;
                continue;
            }
            int first = k;
            int last = k;
            int gap = 0;
            k++;
            while (k < n && gap <= maxGap) {
                if (dark[start + k * step]) {
                    last = k;
                    gap = 0;
                } else {
                    gap++;
                }
                k++;
            }
            if (last - first + 1 >= minRun) {
                for (int i = first; i <= last; i++) {
                    erase[start + i * step] = true;
                }
            }
            k = last + 1;
        }
    }

    /** 8-connected dark components with their boxes. */
    static final class Components {
        final int[] labels;
        final int width;
        int count;
        int[] minX = new int[64];
        int[] minY = new int[64];
        int[] maxX = new int[64];
        int[] maxY = new int[64];
        int[] area = new int[64];

        private Components(int width, int height) {
            this.width = width;
            this.labels = new int[width * height];
        }

        static Components find(boolean[] dark, int width, int height) {
            Components c = new Components(width, height);
            int[] stack = new int[1024];
            for (int start = 0; start < dark.length; start++) {
                if (!dark[start] || c.labels[start] != 0) {
                    continue;
                }
                int id = c.add(start % width, start / width);
                c.labels[start] = id + 1;
                int top = 0;
                stack[top++] = start;
                while (top > 0) {
                    int p = stack[--top];
                    int px = p % width;
                    int py = p / width;
                    c.grow(id, px, py);
                    for (int dy = -1; dy <= 1; dy++) {
                        int ny = py + dy;
                        if (ny < 0 || ny >= height) {
                            continue;
                        }
                        for (int dx = -1; dx <= 1; dx++) {
                            int nx = px + dx;
                            if (nx < 0 || nx >= width) {
                                continue;
                            }
                            int q = ny * width + nx;
                            if (dark[q] && c.labels[q] == 0) {
                                c.labels[q] = id + 1;
                                if (top == stack.length) {
                                    stack = Arrays.copyOf(stack, stack.length * 2);
                                }
                                stack[top++] = q;
                            }
                        }
                    }
                }
            }
            return c;
        }

        private int add(int x, int y) {
            if (count == area.length) {
                int n = count * 2;
                minX = Arrays.copyOf(minX, n);
                minY = Arrays.copyOf(minY, n);
                maxX = Arrays.copyOf(maxX, n);
                maxY = Arrays.copyOf(maxY, n);
                area = Arrays.copyOf(area, n);
            }
            minX[count] = x;
            maxX[count] = x;
            minY[count] = y;
            maxY[count] = y;
            area[count] = 0;
            return count++;
        }

        private void grow(int id, int x, int y) {
            area[id]++;
            if (x < minX[id]) {
                minX[id] = x;
            }
            if (x > maxX[id]) {
                maxX[id] = x;
            }
            if (y < minY[id]) {
                minY[id] = y;
            }
            if (y > maxY[id]) {
                maxY[id] = y;
            }
        }

        /** Median height of the digit-shaped components, or 0 when there are none. */
        double typicalDigitHeight(int imageSize) {
            List<Integer> heights = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                int w = maxX[i] - minX[i] + 1;
                int h = maxY[i] - minY[i] + 1;
                boolean digitShaped = h >= 6 && h <= imageSize / 4
                    && h >= 0.9 * w && h <= 8 * w
                    && area[i] >= 0.08 * w * h;
                if (digitShaped) {
                    heights.add(h);
                }
            }
            if (heights.isEmpty()) {
                return 0;
            }
            Collections.sort(heights);
            return heights.get(heights.size() / 2);
        }

        /**
         * Median ink per box side (area / (width + height), about the stroke width) of the
         * digit-shaped components about one digit high and more than a sliver wide.
         */
        double typicalInkRatio(double digitHeight) {
            List<Double> ratios = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                int w = maxX[i] - minX[i] + 1;
                int h = maxY[i] - minY[i] + 1;
                boolean digitShaped = h >= 0.7 * digitHeight && h <= 1.3 * digitHeight
                    && h >= 0.9 * w && w > Math.max(2, 0.1 * digitHeight);
                if (digitShaped) {
                    ratios.add(area[i] / (double) (w + h));
                }
            }
            if (ratios.isEmpty()) {
                return 0;
            }
            Collections.sort(ratios);
            return ratios.get(ratios.size() / 2);
        }

        /** Whitens specks, remains of lines and blobs far larger than a digit. */
        void removeNonDigits(boolean[] dark, double digitHeight, double inkRatio) {
            boolean[] remove = new boolean[count];
            for (int i = 0; i < count; i++) {
                int w = maxX[i] - minX[i] + 1;
                int h = maxY[i] - minY[i] + 1;
                boolean speck = h < 0.45 * digitHeight && w < 0.45 * digitHeight;
                boolean tooBig = h > 2.2 * digitHeight || w > 2.2 * digitHeight;
                boolean flatLine = w > 1.5 * digitHeight && h < 0.3 * digitHeight;
                boolean thinLine = h > 1.5 * digitHeight && w < 0.3 * digitHeight;
                // No digit is a stroke one or two pixels thick: remains of a tilted line.
                double thin = Math.max(2, 0.1 * digitHeight);
                boolean sliver = w <= thin || (h <= thin && w > 0.45 * digitHeight);
                // Pieces of thin lines joined at a crossing: far less ink for their size than
                // the digits have.
                boolean hairline = area[i] < 0.5 * inkRatio * (w + h);
                remove[i] = speck || tooBig || flatLine || thinLine || sliver || hairline;
            }
            for (int p = 0; p < labels.length; p++) {
                int label = labels[p];
                if (label != 0 && remove[label - 1]) {
                    dark[p] = false;
                }
            }
        }
    }

    /** Resizes a grey image: box averaging to shrink, linear interpolation to grow. */
    static float[] resample(float[] src, int width, int height, int newWidth, int newHeight) {
        if (newWidth == width && newHeight == height) {
            return src;
        }
        // Rows first, then columns.
        float[] rows = new float[newWidth * height];
        float[] line = new float[Math.max(width, height)];
        float[] out = new float[Math.max(newWidth, newHeight)];
        for (int y = 0; y < height; y++) {
            System.arraycopy(src, y * width, line, 0, width);
            resample1d(line, width, out, newWidth);
            System.arraycopy(out, 0, rows, y * newWidth, newWidth);
        }
        float[] result = new float[newWidth * newHeight];
        for (int x = 0; x < newWidth; x++) {
            for (int y = 0; y < height; y++) {
                line[y] = rows[y * newWidth + x];
            }
            resample1d(line, height, out, newHeight);
            for (int y = 0; y < newHeight; y++) {
                result[y * newWidth + x] = out[y];
            }
        }
        return result;
    }

    private static void resample1d(float[] src, int n, float[] dst, int m) {
        double ratio = n / (double) m;
        if (m < n) {
            for (int i = 0; i < m; i++) {
                int from = (int) Math.floor(i * ratio);
                int to = Math.max(from + 1, Math.min(n, (int) Math.floor((i + 1) * ratio)));
                float sum = 0;
                for (int k = from; k < to; k++) {
                    sum += src[k];
                }
                dst[i] = sum / (to - from);
            }
        } else {
            for (int i = 0; i < m; i++) {
                double s = (i + 0.5) * ratio - 0.5;
                int k = (int) Math.floor(s);
                double f = s - k;
                int k0 = clamp(k, 0, n - 1);
                int k1 = clamp(k + 1, 0, n - 1);
                dst[i] = (float) (src[k0] * (1 - f) + src[k1] * f);
            }
        }
    }

    private static int clamp(int v, int min, int max) {
        return v < min ? min : (v > max ? max : v);
    }
}
