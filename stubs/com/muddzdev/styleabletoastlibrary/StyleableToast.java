// Stands in for the styleable toast library's StyleableToast: a small working replacement that
// shows an android.widget.Toast whose view, built in code, has a start icon and the text on a
// rounded background of the given colour.
package com.muddzdev.styleabletoastlibrary;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class StyleableToast {

    private final Toast toast;
    private final boolean cancellable;

    private StyleableToast(Builder builder) {
        Context context = builder.context;
        this.cancellable = builder.cancellable;

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int padH = dp(context, 16);
        int padV = dp(context, 10);
        layout.setPadding(padH, padV, padH, padV);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setColor(builder.backgroundColor);
        background.setCornerRadius(dp(context, 24));
        layout.setBackground(background);

        if (builder.iconStart != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(builder.iconStart);
            int size = dp(context, 24);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(size, size);
            iconParams.setMarginEnd(dp(context, 10));
            layout.addView(icon, iconParams);
        }

        TextView textView = new TextView(context);
        textView.setText(builder.text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        layout.addView(textView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        toast = new Toast(context);
        toast.setView(layout);
        toast.setDuration(builder.length);
        toast.setGravity(builder.gravity, 0, toast.getYOffset());
    }

    private static int dp(Context context, float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics()));
    }

    private void show() {
        toast.show();
    }

    /**
     * Hides the toast if it is showing, or keeps it from showing if it is still queued.
     */
    public void cancel() {
        toast.cancel();
    }

    public static class Builder {

        private final Context context;
        private CharSequence text = "";
        private int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        private int backgroundColor = 0xFF555555;
        private int length = Toast.LENGTH_SHORT;
        private int iconStart = 0;
        private boolean cancellable = false;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text == null ? "" : text;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * The background is always drawn solid in the given colour here, so this only keeps the
         * call valid.
         */
        public Builder solidBackground() {
            return this;
        }

        public Builder backgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        /**
         * Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
         */
        public Builder length(int length) {
            this.length = length;
            return this;
        }

        /**
         * A drawable resource shown before the text; 0 shows no icon.
         */
        public Builder iconStart(int iconRes) {
            this.iconStart = iconRes;
            return this;
        }

        /**
         * Stored only.
         */
        public Builder setCancellable(boolean cancellable) {
            this.cancellable = cancellable;
            return this;
        }

        public StyleableToast show() {
            StyleableToast styleableToast = new StyleableToast(this);
            styleableToast.show();
            return styleableToast;
        }
    }
}
