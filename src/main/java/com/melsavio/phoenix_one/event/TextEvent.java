/*
 * Wraps one string as an event payload in a public field that anyone can change.
 */
package com.melsavio.phoenix_one.event;

public class TextEvent {

    public String text;

    public TextEvent(String text) {
        this.text = text;
    }
}
