package com.eltario.moodmusic.utils;

/**
 * Constants shared by the classes that implement it.
 */
public interface ConstantHolder {
}
