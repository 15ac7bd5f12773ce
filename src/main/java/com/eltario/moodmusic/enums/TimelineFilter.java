/*
 * Timeline tab filters; a filter's name also builds its tab title key and its analytics value.
 */
package com.eltario.moodmusic.enums;

public enum TimelineFilter {
    HOME,
    NEAR_TO_ME,
    ON_MY_MOOD,
    TOP_LIKED,
    LIKED_BY_ME,
    SHARED_BY_USER;
}
