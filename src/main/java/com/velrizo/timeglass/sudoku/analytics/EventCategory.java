/*
 * Groups analytics events; its text becomes the Analytics category and the Firebase event name
 * when GoogleAnalyticsUtils.trackEvent sends an Event.
 */
package com.velrizo.timeglass.sudoku.analytics;

public enum EventCategory {

    GAME("Game"),
    APPSTORE("Appstore"),
    SHARE("Share"),
    SETTINGS("Settings"),
    ASSIST("Assist"),
    CONSENT("Consent"),
    ADVERTISEMENT("Advertisement");


    private final String text;

    EventCategory(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
