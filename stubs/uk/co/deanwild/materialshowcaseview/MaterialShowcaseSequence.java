// Stands in for the showcase library's MaterialShowcaseSequence: a small working replacement that
// shows its items one after another over an activity and remembers, per sequence id, that it has
// finished.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Each item is shown after the configured delay. Dismissing an item (its dismiss control, or a
 * touch when dismiss on touch is set) moves on to the next one; dismissing the last one or
 * skipping any one finishes the sequence, which is then remembered as fired until
 * MaterialShowcaseView.resetSingleUse is called with the same id.
 */
public class MaterialShowcaseSequence {

    public interface OnSequenceItemShownListener {
        void onShow(MaterialShowcaseView itemView, int position);
    }

    public interface OnSequenceItemDismissedListener {
        void onDismiss(MaterialShowcaseView itemView, int position);
    }

    private final Activity activity;
    private final String sequenceId;
    private final List<MaterialShowcaseView> items = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ShowcaseConfig config;
    private OnSequenceItemShownListener shownListener;
    private OnSequenceItemDismissedListener dismissedListener;

    /**
     * Index of the item showing or about to be shown.
     */
    private int position = 0;
    /**
     * True from start() until the sequence ends or its item is taken away with the activity.
     */
    private boolean running = false;

    private final Runnable showNext = new Runnable() {
        @Override
        public void run() {
            showCurrent();
        }
    };

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        this.sequenceId = sequenceId;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public void addSequenceItem(MaterialShowcaseView item) {
        item.setDetachListener(new MaterialShowcaseView.DetachListener() {
            @Override
            public void onDetached(MaterialShowcaseView view, boolean wasDismissed, boolean bySkip) {
                onShowcaseDetached(view, wasDismissed, bySkip);
            }
        });
        items.add(item);
    }

    public void setOnItemShownListener(OnSequenceItemShownListener listener) {
        this.shownListener = listener;
    }

    public void setOnItemDismissedListener(OnSequenceItemDismissedListener listener) {
        this.dismissedListener = listener;
    }

    public boolean hasFired() {
        return MaterialShowcaseView.isFired(activity, sequenceId);
    }

    /**
     * Shows the items from the current one on. Does nothing when the sequence has fired, has no
     * items left, or is already running.
     */
    public void start() {
        if (running || hasFired() || position >= items.size()) return;
        running = true;
        scheduleCurrent();
    }

    private void scheduleCurrent() {
        long delay = config != null ? config.getDelay() : 0L;
        handler.removeCallbacks(showNext);
        handler.postDelayed(showNext, delay);
    }

    private void showCurrent() {
        if (!running) return;
        if (position >= items.size()) {
            running = false;
            return;
        }
        MaterialShowcaseView item = items.get(position);
        if (!item.show(activity)) {
            // The activity is going away; a later start() may try again.
            running = false;
            return;
        }
        if (shownListener != null) shownListener.onShow(item, position);
    }

    /**
     * Called when an item goes away: wasDismissed for its dismiss control or a dismissing touch,
     * bySkip for its skip control, neither when it went away with its window. Only a dismissal
     * is reported to the dismissed listener.
     */
    public void onShowcaseDetached(MaterialShowcaseView showcaseView, boolean wasDismissed, boolean bySkip) {
        int index = items.indexOf(showcaseView);
        if (!running || index != position) return;

        if (bySkip) {
            running = false;
            position = items.size();
            MaterialShowcaseView.setFired(activity, sequenceId);
            return;
        }
        if (!wasDismissed) {
            running = false;
            return;
        }

        position++;
        boolean last = position >= items.size();
        if (last) {
            running = false;
            // Recorded before the listener runs, so hasFired() is already true inside it.
            MaterialShowcaseView.setFired(activity, sequenceId);
        }
        if (dismissedListener != null) dismissedListener.onDismiss(showcaseView, index);
        if (!last && running) scheduleCurrent();
    }
}
