/*
 * The single font choice, whose getValue returns its display name.
 */
package com.eltario.moodmusic.enums;

public enum Font {
    EMOJIS("Emojis");

    private final String name;       

    private Font(String s) {
        name = s;
    }

    public String getValue() {
        return name;
    }
}
