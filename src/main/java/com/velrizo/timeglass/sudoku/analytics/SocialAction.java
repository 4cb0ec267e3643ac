/*
 * Names three social actions, each with a lowercase display text returned by getText.
 */
package com.velrizo.timeglass.sudoku.analytics;

public enum SocialAction {

    SHARE("share"), RATE("rate"), MORE_GAMES("more games");

    private final String text;

    SocialAction(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
