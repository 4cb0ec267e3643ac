// Stands in for the showcase library's MaterialShowcaseView: a small working replacement. One
// tutorial step drawn over the whole activity: a dark overlay with a hole and outline around the
// target view, the content text, a dismiss control and an optional skip control.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The content, dismiss and skip controls are plain child TextViews. The dismiss and skip ones
 * carry the tags "showcase_dismiss" and "showcase_skip" (findViewWithTag) and react to
 * performClick(). With setDismissOnTouch(true) a click on the item view itself dismisses too.
 */
public class MaterialShowcaseView extends FrameLayout {

    static final String PREFS_NAME = "material_showcaseview_prefs";
    private static final String STATUS_PREFIX = "status_";
    private static final int STATUS_FIRED = -1;

    private static final int OVERLAY_COLOR = 0xCC000000;
    private static final int BOX_COLOR = 0xE0202020;

    /**
     * Told once when the item goes away, however that happens.
     */
    interface DetachListener {
        void onDetached(MaterialShowcaseView view, boolean wasDismissed, boolean bySkip);
    }

    private final LinearLayout contentBox;
    private final TextView contentView;
    private final TextView dismissView;
    private final TextView skipView;

    private final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path overlayPath = new Path();
    private final RectF targetRect = new RectF();
    private final RectF lastTargetRect = new RectF();
    private final int[] targetLocation = new int[2];
    private final int[] ownLocation = new int[2];

    private View target;
    private boolean circleShape;
    private boolean dismissOnTouch;
    private boolean detachNotified;
    private DetachListener detachListener;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Follow the target if it moved or changed size since the last layout.
                    RectF now = new RectF();
                    boolean has = computeTargetRect(now);
                    if (has && !now.equals(lastTargetRect)) {
                        requestLayout();
                        invalidate();
                    }
                }
            };

    private MaterialShowcaseView(Context context) {
        super(context);
        setWillNotDraw(false);
        // Always clickable, so touches never reach the screen underneath.
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissOnTouch) dismiss();
            }
        });

        overlayPaint.setColor(OVERLAY_COLOR);
        overlayPaint.setStyle(Paint.Style.FILL);
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(dp(3));
        overlayPath.setFillType(Path.FillType.EVEN_ODD);

        contentBox = new LinearLayout(context);
        contentBox.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(20);
        contentBox.setPadding(pad, pad, pad, dp(8));
        GradientDrawable box = new GradientDrawable();
        box.setColor(BOX_COLOR);
        box.setCornerRadius(dp(8));
        contentBox.setBackground(box);

        contentView = new TextView(context);
        contentView.setTextColor(Color.WHITE);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        contentBox.addView(contentView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonsParams.topMargin = dp(12);
        contentBox.addView(buttons, buttonsParams);

        skipView = makeButton(context, "showcase_skip");
        skipView.setVisibility(GONE);
        skipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                skip();
            }
        });
        buttons.addView(skipView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dismissView = makeButton(context, "showcase_dismiss");
        dismissView.setVisibility(GONE);
        dismissView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        buttons.addView(dismissView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        addView(contentBox, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private TextView makeButton(Context context, String tag) {
        TextView button = new TextView(context);
        button.setTag(tag);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setAllCaps(true);
        int pad = dp(12);
        button.setPadding(pad, pad, pad, pad);
        button.setClickable(true);
        button.setFocusable(true);
        return button;
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    // ---- single-use state, shared with MaterialShowcaseSequence ----

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    static boolean isFired(Context context, String id) {
        return prefs(context).getInt(STATUS_PREFIX + id, 0) == STATUS_FIRED;
    }

    static void setFired(Context context, String id) {
        prefs(context).edit().putInt(STATUS_PREFIX + id, STATUS_FIRED).apply();
    }

    /**
     * Forgets that the sequence with this id has finished, so it shows again on its next start.
     */
    public static void resetSingleUse(Context context, String id) {
        prefs(context).edit().remove(STATUS_PREFIX + id).apply();
    }

    // ---- showing and hiding ----

    void setDetachListener(DetachListener listener) {
        this.detachListener = listener;
    }

    /**
     * Adds this item over the activity's decor view. Does nothing and returns false when the
     * activity is finishing or destroyed, or the item is already showing.
     */
    boolean show(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return false;
        if (getParent() != null) return false;
        detachNotified = false;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The item is added at once and shows straight away, with no fade-in, unlike the library's
        // view, which by default fades in when shown.
        decor.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return true;
    }

    /**
     * What the dismiss control and, with dismiss on touch, a touch on the item do.
     */
    void dismiss() {
        hide(true, false);
    }

    /**
     * What the skip control does.
     */
    void skip() {
        hide(false, true);
    }

    private void hide(boolean wasDismissed, boolean bySkip) {
        if (detachNotified) return;
        detachNotified = true;
        ViewParent parent = getParent();
        // The view is removed at once, with no fade-out, unlike the library's view, which by
        // default fades out before it is taken off the window.
        if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(this);
        if (detachListener != null) detachListener.onDetached(this, wasDismissed, bySkip);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.onDetachedFromWindow();
        // Taken away with its window (e.g. the activity went away) without dismiss or skip.
        if (!detachNotified) {
            detachNotified = true;
            if (detachListener != null) detachListener.onDetached(this, false, false);
        }
    }

    // ---- layout and drawing ----

    /**
     * The target's rect in this view's coordinates, padded a little; false when there is none.
     */
    private boolean computeTargetRect(RectF out) {
        if (target == null || !target.isAttachedToWindow()) return false;
        if (target.getWidth() == 0 && target.getHeight() == 0) return false;
        target.getLocationInWindow(targetLocation);
        getLocationInWindow(ownLocation);
        float left = targetLocation[0] - ownLocation[0];
        float top = targetLocation[1] - ownLocation[1];
        out.set(left, top, left + target.getWidth(), top + target.getHeight());
        float pad = dp(6);
        out.inset(-pad, -pad);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int boxWidth = contentBox.getMeasuredWidth();
        int boxHeight = contentBox.getMeasuredHeight();
        int margin = dp(16);
        int boxLeft = (width - boxWidth) / 2;
        int boxTop;
        if (computeTargetRect(targetRect)) {
            lastTargetRect.set(targetRect);
            RectF shape = shapeBounds(targetRect);
            if (shape.centerY() <= height / 2f) {
                // Target in the upper half: text below it.
                boxTop = Math.min((int) shape.bottom + margin, height - boxHeight - margin);
            } else {
                boxTop = Math.max((int) shape.top - margin - boxHeight, margin);
            }
        } else {
            lastTargetRect.setEmpty();
            boxTop = (height - boxHeight) / 2;
        }
        boxTop = Math.max(0, boxTop);
        contentBox.layout(boxLeft, boxTop, boxLeft + boxWidth, boxTop + boxHeight);
    }

    /**
     * The outline's bounds: the padded target rect, or the circle around it.
     */
    private RectF shapeBounds(RectF rect) {
        if (!circleShape) return new RectF(rect);
        float radius = circleRadius(rect);
        return new RectF(rect.centerX() - radius, rect.centerY() - radius,
                rect.centerX() + radius, rect.centerY() + radius);
    }

    private float circleRadius(RectF rect) {
        return (float) Math.hypot(rect.width(), rect.height()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        overlayPath.reset();
        overlayPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        boolean hasTarget = computeTargetRect(targetRect);
        if (hasTarget) {
            if (circleShape) {
                overlayPath.addCircle(targetRect.centerX(), targetRect.centerY(),
                        circleRadius(targetRect), Path.Direction.CW);
            } else {
                overlayPath.addRect(targetRect, Path.Direction.CW);
            }
        }
        // Even-odd fill leaves the target's shape uncovered.
        canvas.drawPath(overlayPath, overlayPaint);
        if (hasTarget) {
            if (circleShape) {
                canvas.drawCircle(targetRect.centerX(), targetRect.centerY(),
                        circleRadius(targetRect), outlinePaint);
            } else {
                canvas.drawRect(targetRect, outlinePaint);
            }
        }
    }

    // ---- builder ----

    public static class Builder {

        private final MaterialShowcaseView view;

        public Builder(Activity activity) {
            this.view = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        public Builder setContentText(CharSequence text) {
            view.contentView.setText(text);
            view.contentView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
            return this;
        }

        public Builder setContentTextColor(int color) {
            view.contentView.setTextColor(color);
            return this;
        }

        /**
         * An empty text shows no dismiss control.
         */
        public Builder setDismissText(CharSequence text) {
            view.dismissView.setText(text);
            view.dismissView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
            return this;
        }

        public Builder setDismissTextColor(int color) {
            view.dismissView.setTextColor(color);
            return this;
        }

        public Builder setSkipTextColor(int color) {
            view.skipView.setTextColor(color);
            return this;
        }

        public Builder setSkipText(int resId) {
            return setSkipText(view.getContext().getString(resId));
        }

        /**
         * An empty text shows no skip control.
         */
        public Builder setSkipText(CharSequence text) {
            view.skipView.setText(text);
            view.skipView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
            return this;
        }

        public Builder withCircleShape() {
            view.circleShape = true;
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            view.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public MaterialShowcaseView build() {
            return view;
        }
    }
}
