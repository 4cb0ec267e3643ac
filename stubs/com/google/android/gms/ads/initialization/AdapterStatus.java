package com.google.android.gms.ads.initialization;

/**
 * Stand-in for the Google Mobile Ads AdapterStatus (not rebuilt): the initialization state of
 * one adapter.
 */
public class AdapterStatus {

    public enum State {
        NOT_READY,
        READY
    }

    private final State initializationState;

    public AdapterStatus(State initializationState) {
        this.initializationState = initializationState;
    }

    public State getInitializationState() {
        return initializationState;
    }
}
