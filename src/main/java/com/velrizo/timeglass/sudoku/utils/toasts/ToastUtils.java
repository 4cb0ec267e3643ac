/*
 * Routes game messages to styled toasts in two steps: enqueueMessage posts a MessageEvent on the
 * shared EventBus, and a registered screen hands the event to showMessage, which shows it only
 * when that screen reports it can. At most one toast is tracked, in the static lastToast, and each
 * new one cancels the previous one first. Failures while building a toast are reported to
 * analytics instead of thrown, and on API levels N_MR1 and O_MR1 no toast is shown.
 */
package com.velrizo.timeglass.sudoku.utils.toasts;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;

import com.muddzdev.styleabletoastlibrary.StyleableToast;
import com.velrizo.timeglass.sudoku.analytics.GoogleAnalyticsUtils;
import com.velrizo.timeglass.sudoku.utils.Logger;
import com.velrizo.timeglass.sudoku.utils.eventbus.EventBus;
import com.velrizo.timeglass.sudoku.utils.eventbus.MessageEvent;

public class ToastUtils {

    /**
     * Toast shown most recently, or null after cancelLastToast; shared by all callers.
     */
    private static StyleableToast lastToast;

    public static void enqueueMessage(final int messageId, final ToastType toastType) {
        Logger.log("Enqueued message %s", messageId, toastType);
        EventBus.post(new MessageEvent(messageId, toastType));
    }

    public static void showMessage(final ShowingToasts toasts, final MessageEvent event) {
        if (toasts.canShowMessage()) {
            Logger.log("Showing message %s on %s", toasts.getActivity().getText(event.getMessageId()),
                    toasts.getActivity().getComponentName().getShortClassName());
            // Cancelling first makes the new message replace the current toast rather than wait
            // behind it.
            cancelLastToast();
            toast(toasts.getActivity(), event.getMessageId(), event.getToastType());
        }
    }

    /**
     * Cancel the current toast
     */
    public static void cancelLastToast() {
        if (null != lastToast) {
            lastToast.cancel();
            lastToast = null;
        }
    }

    private static void toast(final Context context, final int messageId, final ToastType toastType) {
        if (null == context) {
            return;
        }
        try {
            showToast(context, context.getString(messageId), toastType);
        } catch (Throwable t) {
            GoogleAnalyticsUtils.trackBug("toast exception for msgId %d", messageId, t);
        }
    }

    private static void showToast(final Context context, final String text, final ToastType toastType) {
        // On these two API levels nothing is shown and lastToast is left unchanged.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1 && Build.VERSION.SDK_INT != Build.VERSION_CODES.N_MR1) {
            lastToast = new StyleableToast.Builder(context.getApplicationContext())
                    .text(text).gravity(Gravity.TOP).solidBackground()
                    .backgroundColor(ToastColors.getTransparentColor(toastType.getColor()))
                    .length(toastType.getDuration()).iconStart(toastType.getIcon())
                    .setCancellable(toastType.isCancellable())
                    .show();
        }
    }
}
