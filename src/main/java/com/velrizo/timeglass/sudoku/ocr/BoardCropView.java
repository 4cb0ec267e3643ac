/*
 * Shows a bitmap scaled to fit and centred in the view, with a square selection that the user
 * drags or resizes by its corners, and returns the part of the bitmap under that square.
 * imageMatrix maps bitmap pixels to view pixels. It is rebuilt, together with a fresh centred
 * selection, whenever the bitmap, its rotation or the view size changes. onTouchEvent picks a drag
 * mode on touch-down, and later move events reshape the selection through handleDrag; onDraw then
 * repaints it with a dimmed surround, a 9x9 guide grid and corner dots. getCroppedBitmap inverts
 * imageMatrix to turn the view-space selection back into bitmap pixels.
 */
package com.velrizo.timeglass.sudoku.ocr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * View with a draggable/resizable crop rectangle overlay for Sudoku board cropping.
 */
public class BoardCropView extends View {

    private static final int BORDER_COLOR = 0xFFFFFFFF;
    private static final float BORDER_WIDTH_DP = 2f;
    private static final int HANDLE_RADIUS_DP = 18;
    private static final int HANDLE_COLOR = 0xFFFFFFFF;
    private static final int OVERLAY_COLOR = 0x88000000;
    private static final int GRID_COLOR = 0x66FFFFFF;
    private static final float GRID_WIDTH_DP = 0.8f;
    private static final int MIN_SIZE_DP = 80;

    private Bitmap sourceBitmap;
    /**
     * Maps bitmap pixel coordinates to view coordinates; only fitImageToView sets it, and until
     * then it is the identity.
     */
    private final Matrix imageMatrix = new Matrix();

    /**
     * Crop square in view coordinates, not bitmap coordinates. Every path that sets it keeps the
     * width equal to the height.
     */
    private final RectF selection = new RectF();
    private final Paint overlayPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private enum DragMode { NONE, MOVE, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT }

    /**
     * Chosen on ACTION_DOWN and reset to NONE on up or cancel. While it is NONE, move events leave
     * the selection unchanged.
     */
    private DragMode dragMode = DragMode.NONE;
    /**
     * Touch radius in pixels for grabbing a corner; corners are drawn at 40% of it, so the grab
     * area is wider than the dot.
     */
    private float handleRadius;
    /**
     * Smallest selection side in pixels, although resizing also caps the side at the view's
     * shorter side.
     */
    private float minSize;
    /**
     * Pointer offset from the selection's top-left at touch-down, so a moved square stays under
     * the finger instead of snapping its corner to it.
     */
    private float touchOffsetX, touchOffsetY;

    public BoardCropView(Context context) {
        super(context);
        init();
    }

    public BoardCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BoardCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Density converts the dp constants to pixels; e.g. 18dp at density 2.0 gives a 36px
        // handle radius.
        float density = getResources().getDisplayMetrics().density;
        handleRadius = HANDLE_RADIUS_DP * density;
        minSize = MIN_SIZE_DP * density;

        overlayPaint.setColor(OVERLAY_COLOR);
        overlayPaint.setStyle(Paint.Style.FILL);

        borderPaint.setColor(BORDER_COLOR);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(BORDER_WIDTH_DP * density);

        handlePaint.setColor(HANDLE_COLOR);
        handlePaint.setStyle(Paint.Style.FILL);

        gridPaint.setColor(GRID_COLOR);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(GRID_WIDTH_DP * density);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        // A view already laid out keeps its size, so onSizeChanged would not fit the new image.
        if (getWidth() > 0 && getHeight() > 0) {
            fitImageToView(getWidth(), getHeight());
            initializeSelection(getWidth(), getHeight());
        }
        requestLayout();
        invalidate();
    }

    public void rotateImage90() {
        if (sourceBitmap == null) return;

        Matrix rotateMatrix = new Matrix();
        rotateMatrix.postRotate(90);
        // The rotated copy swaps width and height, so the fit and the selection must be rebuilt
        // from it.
        sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
                sourceBitmap.getWidth(), sourceBitmap.getHeight(), rotateMatrix, true);

        int w = getWidth();
        int h = getHeight();
        if (w > 0 && h > 0) {
            fitImageToView(w, h);
            initializeSelection(w, h);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Without a bitmap there is nothing to fit; setImageBitmap does the fit if the bitmap
        // arrives after layout.
        if (sourceBitmap == null || w <= 0 || h <= 0) return;
        fitImageToView(w, h);
        initializeSelection(w, h);
    }

    /**
     * Scales by the smaller ratio so the whole bitmap fits, then centres it. E.g. a 2000x1000
     * bitmap in a 1000x800 view gives ratios 0.5 and 0.8, scale 0.5, size 1000x500 and offset
     * (0,150). Callers must ensure sourceBitmap is non-null.
     */
    private void fitImageToView(int viewW, int viewH) {
        float scaleX = (float) viewW / sourceBitmap.getWidth();
        float scaleY = (float) viewH / sourceBitmap.getHeight();
        float scale = Math.min(scaleX, scaleY);

        float scaledW = sourceBitmap.getWidth() * scale;
        float scaledH = sourceBitmap.getHeight() * scale;
        float dx = (viewW - scaledW) / 2f;
        float dy = (viewH - scaledH) / 2f;

        imageMatrix.reset();
        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate(dx, dy);
    }

    /**
     * Centres a square whose side is 70% of the shorter view side, e.g. 1000x800 gives side 560
     * and (220,120)-(780,680). It is based on the view, not the fitted image, so it can reach into
     * the empty bands around the image.
     */
    private void initializeSelection(int w, int h) {
        float inset = Math.min(w, h) * 0.7f;
        float cx = w / 2f;
        float cy = h / 2f;
        selection.set(cx - inset / 2, cy - inset / 2, cx + inset / 2, cy + inset / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sourceBitmap == null) return;

        canvas.drawBitmap(sourceBitmap, imageMatrix, null);

        int w = getWidth();
        int h = getHeight();

        // Dimmed overlay outside selection
        canvas.drawRect(0, 0, w, selection.top, overlayPaint);
        // The side strips span only the selection's rows, so no area is dimmed twice.
        canvas.drawRect(0, selection.top, selection.left, selection.bottom, overlayPaint);
        canvas.drawRect(selection.right, selection.top, w, selection.bottom, overlayPaint);
        canvas.drawRect(0, selection.bottom, w, h, overlayPaint);

        // Selection border
        canvas.drawRect(selection, borderPaint);

        // Grid lines
        float cellW = selection.width() / 9f;
        float cellH = selection.height() / 9f;
        // i runs from 1 to 8 for the eight inner lines on each axis. Every third line is drawn at
        // 2dp to mark the 3x3 boxes, and the width is set on each pass because the paint is
        // shared.
        for (int i = 1; i < 9; i++) {
            float x = selection.left + i * cellW;
            float y = selection.top + i * cellH;
            if (i % 3 == 0) {
                gridPaint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
            } else {
                gridPaint.setStrokeWidth(GRID_WIDTH_DP * getResources().getDisplayMetrics().density);
            }
            canvas.drawLine(x, selection.top, x, selection.bottom, gridPaint);
            canvas.drawLine(selection.left, y, selection.right, y, gridPaint);
        }

        // Corner handles
        float hr = handleRadius * 0.4f;
        canvas.drawCircle(selection.left, selection.top, hr, handlePaint);
        canvas.drawCircle(selection.right, selection.top, hr, handlePaint);
        canvas.drawCircle(selection.left, selection.bottom, hr, handlePaint);
        canvas.drawCircle(selection.right, selection.bottom, hr, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragMode = detectDragMode(x, y);
                if (dragMode == DragMode.MOVE) {
                    touchOffsetX = x - selection.left;
                    touchOffsetY = y - selection.top;
                }
                // Returning false for a touch that hits neither a corner nor the inside lets the
                // gesture go elsewhere, and this view then receives no further events of it.
                return dragMode != DragMode.NONE;

            case MotionEvent.ACTION_MOVE:
                handleDrag(x, y);
                invalidate();
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragMode = DragMode.NONE;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private DragMode detectDragMode(float x, float y) {
        float r = handleRadius;
        // Corners are tested before the interior, so a touch near a corner resizes even when it
        // also lies inside; this order also decides between corner circles that overlap.
        if (dist(x, y, selection.left, selection.top) < r) return DragMode.TOP_LEFT;
        if (dist(x, y, selection.right, selection.top) < r) return DragMode.TOP_RIGHT;
        if (dist(x, y, selection.left, selection.bottom) < r) return DragMode.BOTTOM_LEFT;
        if (dist(x, y, selection.right, selection.bottom) < r) return DragMode.BOTTOM_RIGHT;
        if (selection.contains(x, y)) return DragMode.MOVE;
        return DragMode.NONE;
    }

    private void handleDrag(float x, float y) {
        int w = getWidth();
        int h = getHeight();

        switch (dragMode) {
            case MOVE: {
                float newLeft = x - touchOffsetX;
                float newTop = y - touchOffsetY;
                // selection is kept square, so its width serves for both sides
                float sw = selection.width();
                // Clamps so the square stays inside the view; e.g. w=1000, side 560 and newLeft
                // 500 give min(440,500)=440.
                newLeft = Math.max(0, Math.min(w - sw, newLeft));
                newTop = Math.max(0, Math.min(h - sw, newTop));
                selection.set(newLeft, newTop, newLeft + sw, newTop + sw);
                break;
            }
            case TOP_LEFT:
            case TOP_RIGHT:
            case BOTTOM_LEFT:
            case BOTTOM_RIGHT:
                // anchor is the corner opposite to the dragged one
                resizeFromAnchor(
                        dragMode == DragMode.TOP_LEFT || dragMode == DragMode.BOTTOM_LEFT ? selection.right : selection.left,
                        dragMode == DragMode.TOP_LEFT || dragMode == DragMode.TOP_RIGHT ? selection.bottom : selection.top,
                        x, y, w, h);
                break;
        }
    }

    /**
     * Builds a square of side max(|dx|, |dy|, minSize), at most the view's shorter side, on
     * whichever side of the anchor the pointer is. Dragging past the anchor flips it. For example,
     * anchor (100,100), pointer (300,180) and minSize 240 give (100,100)-(340,340).
     */
    private void resizeFromAnchor(float anchorX, float anchorY, float x, float y, int w, int h) {
        float dx = x - anchorX;
        float dy = y - anchorY;
        float size = Math.min(Math.max(Math.max(Math.abs(dx), Math.abs(dy)), minSize), Math.min(w, h));

        // A pointer exactly level with the anchor counts as the positive side.
        float signX = dx >= 0 ? 1 : -1;
        float signY = dy >= 0 ? 1 : -1;

        float left, top, right, bottom;

        if (signX > 0) {
            left = anchorX;
        } else {
            left = anchorX - size;
        }
        if (signY > 0) {
            top = anchorY;
        } else {
            top = anchorY - size;
        }
        right = left + size;
        bottom = top + size;

        // Clamp to view bounds
        if (left < 0) { right = size; left = 0; }
        if (top < 0) { bottom = size; top = 0; }
        if (right > w) { left = w - size; right = w; }
        if (bottom > h) { top = h - size; bottom = h; }

        selection.set(left, top, right, bottom);
    }

    public Bitmap getCroppedBitmap() {
        if (sourceBitmap == null) return null;

        // Map selection rectangle from view coordinates back to image coordinates
        Matrix inverse = new Matrix();
        // Before any fit, imageMatrix is the identity and the selection is empty, so the crop size
        // comes out zero and the whole bitmap is returned.
        imageMatrix.invert(inverse);

        float[] pts = new float[]{selection.left, selection.top, selection.right, selection.bottom};
        inverse.mapPoints(pts);

        // Rounding and clamping to the bitmap trims parts that lie outside the image, which can
        // make the result non-square. With the fit above (scale 0.5, offset (0,150)), the
        // selection (220,120)-(780,680) maps to x 440..1560 and y -60..1060, which clamps to a
        // 1120x1000 crop.
        int srcLeft = Math.max(0, Math.round(pts[0]));
        int srcTop = Math.max(0, Math.round(pts[1]));
        int srcRight = Math.min(sourceBitmap.getWidth(), Math.round(pts[2]));
        int srcBottom = Math.min(sourceBitmap.getHeight(), Math.round(pts[3]));

        int cropW = srcRight - srcLeft;
        int cropH = srcBottom - srcTop;

        // A selection lying wholly outside the image has no area, and the full bitmap is returned
        // instead.
        if (cropW <= 0 || cropH <= 0) return sourceBitmap;

        return Bitmap.createBitmap(sourceBitmap, srcLeft, srcTop, cropW, cropH);
    }

    /**
     * Euclidean distance, used for the corner hit tests.
     */
    private static float dist(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
