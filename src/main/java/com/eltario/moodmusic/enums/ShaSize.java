/*
 * SHA variants, each carrying the int that getValue returns: 1, 256, 384 or 512.
 */
package com.eltario.moodmusic.enums;

public enum ShaSize {
    SHA_1(1),
    SHA_256(256),
    SHA_384(384),
    SHA_512(512);

    private final int value;

    private ShaSize(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
