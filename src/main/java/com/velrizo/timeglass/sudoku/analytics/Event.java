/*
 * Lists the analytics events the app reports, pairing each with an EventCategory and a text.
 * GoogleAnalyticsUtils.trackEvent reads both: the category text becomes the Analytics event
 * category and the Firebase event name, and the event text becomes the Analytics action and the
 * Firebase item name. The local log line prints the constant names of both enums instead of their
 * texts, so renaming a constant changes only the log, while changing a text changes what reports
 * show.
 */
package com.velrizo.timeglass.sudoku.analytics;

public enum Event {

    /**
     * Constants are grouped by category only for reading; the EventCategory argument alone decides
     * where an event is reported.
     */
    SUDOKU_STARTED(EventCategory.GAME, "Sudoku started"),
    SUDOKU_SOLVED(EventCategory.GAME, "Sudoku solved"),

    ACHIEVEMENT(EventCategory.GAME, "Achievement"),

    RATE(EventCategory.APPSTORE, "Rate"),
    RATE_ASKED(EventCategory.APPSTORE, "Rate asked"),
    RATE_AGREED(EventCategory.APPSTORE, "Rate agreed"),
    MORE_GAMES(EventCategory.APPSTORE, "More games"),
    LOG_IN_ASKED(EventCategory.APPSTORE, "Log in asked"),
    LOG_IN_AGREED(EventCategory.APPSTORE, "Log in agreed"),
    LOG_IN_DECLINED(EventCategory.APPSTORE, "Log in declined"),

    INSTALL_PROMPT(EventCategory.APPSTORE, "Install full prompt"),

    QR_CODE_PRESENTED(EventCategory.APPSTORE, "QR code presented"),

    /**
     * Share events come in separate sets per network and per kind, board or link, each with its
     * own text so reports can tell them apart.
     */
    FB_BOARD_SHARE(EventCategory.SHARE, "Facebook board share"),
    FB_BOARD_SHARE_ERROR(EventCategory.SHARE, "Facebook board share error"),
    FB_LINK_SHARE(EventCategory.SHARE, "Facebook link share"),
    FB_LINK_SHARE_ERROR(EventCategory.SHARE, "Facebook link share error"),
    PLUS_BOARD_SHARE_START(EventCategory.SHARE, "Google+ board share start"),
    PLUS_BOARD_SHARE_FINISHED(EventCategory.SHARE, "Google+ board share finished"),
    PLUS_BOARD_SHARE_CANCEL(EventCategory.SHARE, "Google+ board share cancelled"),
    PLUS_BOARD_SHARE_ERROR(EventCategory.SHARE, "Google+ board share error"),
    PLUS_LINK_SHARE_START(EventCategory.SHARE, "Google+ link share start"),
    PLUS_LINK_SHARE_FINISHED(EventCategory.SHARE, "Google+ link share finished"),
    PLUS_LINK_SHARE_CANCEL(EventCategory.SHARE, "Google+ link share cancelled"),
    PLUS_LINK_SHARE_ERROR(EventCategory.SHARE, "Google+ link share error"),
    TWITTER_BOARD_SHARE_START(EventCategory.SHARE, "Twitter board share start"),
    TWITTER_BOARD_SHARE_FINISHED(EventCategory.SHARE, "Twitter board share finished"),
    TWITTER_BOARD_SHARE_CANCEL(EventCategory.SHARE, "Twitter board share cancelled"),
    TWITTER_BOARD_SHARE_ERROR(EventCategory.SHARE, "Twitter board share error"),
    TWITTER_LINK_SHARE_START(EventCategory.SHARE, "Twitter link share start"),
    TWITTER_LINK_SHARE_FINISHED(EventCategory.SHARE, "Twitter link share finished"),
    TWITTER_LINK_SHARE_CANCEL(EventCategory.SHARE, "Twitter link share cancelled"),
    TWITTER_LINK_SHARE_ERROR(EventCategory.SHARE, "Twitter link share error"),
    GENERAL_BOARD_SHARE(EventCategory.SHARE, "General board share"),
    GENERAL_BOARD_SHARE_ERROR(EventCategory.SHARE, "General board share error"),
    GENERAL_LINK_SHARE(EventCategory.SHARE, "General link share"),
    GENERAL_LINK_SHARE_ERROR(EventCategory.SHARE, "General link share error"),

    /**
     * The only SETTINGS event; a label passed with it is sent as the Analytics label and the
     * Firebase item variant.
     */
    ORIENTATION(EventCategory.SETTINGS, "Game completed in orientation"),

    VALIDATE_SOLUTION_ASSIST(EventCategory.ASSIST, "Validate solution"),
    AUTO_FILL_CANDIDATES_ASSIST(EventCategory.ASSIST, "Auto fill candidates"),
    SHOW_SOLUTION_ASSIST(EventCategory.ASSIST, "Show solution"),
    REVEAL_ONE_NUMBER_ASSIST(EventCategory.ASSIST, "Reveal one number"),

    /**
     * UMPConsentHelper sends CONSENT_FORM_ERROR and CONSENT_FORM_RESULT after the form closes, and
     * CONSENT_FORM_LOAD_ERROR when loading fails. The label of CONSENT_FORM_RESULT is an
     * AdConfiguration constant name.
     */
    CONSENT_FORM_ERROR(EventCategory.CONSENT, "Consent form error"),
    CONSENT_FORM_LOAD_ERROR(EventCategory.CONSENT, "Consent form load error"),
    CONSENT_FORM_RESULT(EventCategory.CONSENT, "Consent form result"),

    /**
     * Facebook banner events have texts of their own, apart from the other banner events.
     */
    BANNER_LOADED(EventCategory.ADVERTISEMENT, "Ad banner loaded"),
    BANNER_ERROR(EventCategory.ADVERTISEMENT, "Ad banner error"),
    FB_BANNER_LOADED(EventCategory.ADVERTISEMENT, "Facebook ad banner loaded"),
    FB_BANNER_ERROR(EventCategory.ADVERTISEMENT, "Facebook ad banner error");


    /**
     * Decides the Analytics category and the Firebase event name this event is logged under.
     */
    private final EventCategory category;
    /**
     * Sent as the Analytics action and as the Firebase ITEM_NAME parameter.
     */
    private final String text;

    Event(EventCategory category, String text) {
        this.category = category;
        this.text = text;
    }

    public EventCategory getCategory() {
        return category;
    }

    public String getText() {
        return text;
    }
}
