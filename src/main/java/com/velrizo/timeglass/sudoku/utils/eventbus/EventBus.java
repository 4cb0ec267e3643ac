/*
 * Wraps one process-wide Otto bus held in a static field, so activities registered here receive
 * MessageEvent posts made from anywhere through their Otto subscriber methods.
 */
package com.velrizo.timeglass.sudoku.utils.eventbus;

import android.app.Activity;

import com.squareup.otto.Bus;

public class EventBus {

    private static final Bus EVENT_BUS = new Bus();

    public static void register(final Activity activity) {
        EVENT_BUS.register(activity);
    }

    public static void unregister(final Activity activity) {
        EVENT_BUS.unregister(activity);
    }

    public static void post(final MessageEvent event) {
        EVENT_BUS.post(event);
    }
}
