/*
 * Immutable message pairing a string resource id with a ToastType; ToastUtils.enqueueMessage posts
 * it on the EventBus and ToastUtils.showMessage turns it into a toast.
 */
package com.velrizo.timeglass.sudoku.utils.eventbus;

import com.velrizo.timeglass.sudoku.utils.toasts.ToastType;

public class MessageEvent {

    private final int messageId;
    private final ToastType toastType;

    public MessageEvent(final int messageId, final ToastType toastType) {
        this.messageId = messageId;
        this.toastType = toastType;
    }

    public int getMessageId() {
        return messageId;
    }

    public ToastType getToastType() {
        return toastType;
    }
}
