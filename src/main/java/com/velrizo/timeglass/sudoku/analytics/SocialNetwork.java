/*
 * Names the social networks, plus an UNKNOWN_SOCIAL fallback, each with a display text returned by
 * getText.
 */
package com.velrizo.timeglass.sudoku.analytics;

public enum SocialNetwork {

    GOOGLE_PLAY("Google Play"), FACEBOOK("Facebook"), GOOGLE_PLUS("Google+"), TWITTER("Twitter"), UNKNOWN_SOCIAL("Unknown social");

    private final String text;

    SocialNetwork(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
