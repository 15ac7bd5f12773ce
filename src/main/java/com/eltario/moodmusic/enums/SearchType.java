/*
 * Three search kinds: free query, suggested videos, suggested small music videos.
 */
package com.eltario.moodmusic.enums;

public enum SearchType {
    QUERY,
    SUGGESTED_VIDEOS,
    SUGGESTED_SMALL_MUSIC_VIDEOS;
}
