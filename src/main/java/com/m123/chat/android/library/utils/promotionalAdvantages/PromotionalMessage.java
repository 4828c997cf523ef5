/*
 * An immutable pair of a text and an int drawable resource id. Both fields are final and set only
 * by the constructor.
 */
package com.m123.chat.android.library.utils.promotionalAdvantages;

/**
 * A promotional message: its text and the id of its picture.
 */
public class PromotionalMessage {

    private final String text;
    private final int drawable;

    public PromotionalMessage(String text, int drawable) {
        this.text = text;
        this.drawable = drawable;
    }

    public String getText() {
        return text;
    }

    public int getDrawable() {
        return drawable;
    }
}
