package com.minevan.bubbles.death.wallpapers;

/** Told of a chosen value, such as the position of a tapped photo. */
public interface IntValueListener {
    void onValueChanged(int newValue);
}
