/*
 * Lists the two ad kinds; as with `ADMessage`, renaming a constant changes the "type" text Unity
 * receives.
 */
package com.pridenor.ads;

/**
 * The kind of ad sent to Unity as "type": Insert for interstitials, Video for rewarded videos.
 */
public enum AdType {
    Insert,
    Video
}
