/*
 * Stand-in for the ad service's placement settings: names the placements the screens ask for.
 */
package com.minevan.bubbles.death.wallpapers.ads;

public enum AdConfig {
    CONTENT
}
